/*
 * Stand-in for the host game framework (not the real one): just enough for TellanoWrapper to
 * compile and run outside the host.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs plug-in work on the main thread and forwards the host activity's lifecycle to the
 * registered callbacks.
 */
public class PluginWrapper {
	private static final List<IActivityCallback> callbacks = new ArrayList<IActivityCallback>();
	private static Handler mainHandler;

	public static synchronized void postOnMainThread(Runnable runnable) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}

	public static synchronized void setActivityCallback(IActivityCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	private static synchronized List<IActivityCallback> snapshot() {
		return new ArrayList<IActivityCallback>(callbacks);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback callback : snapshot()) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onBackPressed() {
		for (IActivityCallback callback : snapshot()) {
			callback.onBackPressed();
		}
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		for (IActivityCallback callback : snapshot()) {
			callback.onConfigurationChanged(newConfig);
		}
	}

	public static void onCreate(Bundle savedInstanceState) {
		for (IActivityCallback callback : snapshot()) {
			callback.onCreate(savedInstanceState);
		}
	}

	public static void onDestroy() {
		for (IActivityCallback callback : snapshot()) {
			callback.onDestroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		for (IActivityCallback callback : snapshot()) {
			callback.onNewIntent(intent);
		}
	}

	public static void onPause() {
		for (IActivityCallback callback : snapshot()) {
			callback.onPause();
		}
	}

	public static void onRestart() {
		for (IActivityCallback callback : snapshot()) {
			callback.onRestart();
		}
	}

	public static void onResume() {
		for (IActivityCallback callback : snapshot()) {
			callback.onResume();
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		for (IActivityCallback callback : snapshot()) {
			callback.onSaveInstanceState(outState);
		}
	}

	public static void onStart() {
		for (IActivityCallback callback : snapshot()) {
			callback.onStart();
		}
	}

	public static void onStop() {
		for (IActivityCallback callback : snapshot()) {
			callback.onStop();
		}
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		for (IActivityCallback callback : snapshot()) {
			callback.onWindowFocusChanged(hasFocus);
		}
	}
}
