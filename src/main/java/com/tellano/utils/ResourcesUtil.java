/*
 * Maps resource names to ids at run time through Resources.getIdentifier, always in the context's
 * own package. This lets the code reach layouts, ids, strings and other resources without
 * compile-time R fields. Each public method only fixes the resource type.
 */
package com.tellano.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package.
 */
public class ResourcesUtil {

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 for an unknown name, and the wrappers pass that 0 on unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}
}
