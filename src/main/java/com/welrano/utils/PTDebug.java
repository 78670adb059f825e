/*
 * Logs through android.util.Log at the debug, info, warning and error levels. The fixed tag
 * "Tellano" is used where no tag is passed.
 */
package com.welrano.utils;

import android.util.Log;

/**
 * Static loggers over android.util.Log, one per kind of message.
 */
public class PTDebug implements PTNotProguard {
	private static final String TAG = "Tellano";

	public static void log_networkData(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.d(tag, String.valueOf(msg));
	}

	public static void log_operation(String msg) {
		log_operation(TAG, msg);
	}

	public static void log_operation(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log_warning(String msg) {
		log_warning(TAG, msg);
	}

	public static void log_warning(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void log_warning(Throwable throwable) {
		Log.w(TAG, throwable);
	}

	public static void log_error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
