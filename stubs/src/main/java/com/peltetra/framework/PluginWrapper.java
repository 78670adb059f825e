/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs plug-in work on the main thread and forwards the host activity's lifecycle to the
 * plug-in's activity callback.
 */
public class PluginWrapper {
	private static IActivityCallback activityCallback;

	/**
	 * Runs the runnable on the main looper, after what is already queued there.
	 */
	public static void postOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Keeps the plug-in's callback; the forwarders below hand it the host activity's lifecycle.
	 */
	public static synchronized void setActivityCallback(IActivityCallback callback) {
		activityCallback = callback;
	}

	private static synchronized IActivityCallback callback() {
		return activityCallback;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityCallback callback = callback();
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onDestroy() {
		IActivityCallback callback = callback();
		if (callback != null) {
			callback.onDestroy();
		}
	}

	public static void onPause() {
		IActivityCallback callback = callback();
		if (callback != null) {
			callback.onPause();
		}
	}

	public static void onResume() {
		IActivityCallback callback = callback();
		if (callback != null) {
			callback.onResume();
		}
	}

	public static void onStart() {
		IActivityCallback callback = callback();
		if (callback != null) {
			callback.onStart();
		}
	}

	public static void onStop() {
		IActivityCallback callback = callback();
		if (callback != null) {
			callback.onStop();
		}
	}

}
