package com.garlalia.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemUtil {

	/**
	 * {width, height} of the screen in pixels.
	 */
	public static int[] getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
