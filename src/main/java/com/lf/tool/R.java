package com.lf.tool;

import android.content.Context;

/** Looks up the app's resource ids by name, in the app's own package. */
public final class R {

	public static int layout(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int id(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int string(Context context, String name) {
		return getId(context, name, "string");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
