package com.lf.tool;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenParameter {

	/** @return {width, height} of the display in pixels */
	public static int[] getDisplayWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
