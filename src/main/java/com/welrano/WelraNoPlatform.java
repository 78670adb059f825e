/*
 * Holds one process-wide Context for the rest of the code. init creates or replaces the single
 * instance, and getInstance returns null until init has run.
 */
package com.welrano;

import android.content.Context;

import com.welrano.utils.PTNotProguard;

public class WelraNoPlatform implements PTNotProguard {
	private static WelraNoPlatform instance = null;
	private Context context = null;
	
	private WelraNoPlatform(Context context) {
		this.context = context;
	}
	
	public static void init(Context context) {
		instance = new WelraNoPlatform(context);
	}
	
	public static WelraNoPlatform getInstance() {
		return instance;
	}
	
	public Context getContext() {
		return this.context;
	}
}
