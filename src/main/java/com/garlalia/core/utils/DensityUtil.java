/*
 * Rounds to whole pixels or dp using the display metrics of the given context.
 */
package com.garlalia.core.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp, sp and pixels with the screen's density.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds half up for non-negative values: 3 dp at density 1.5
		// gives 4.5 + 0.5, which is 5 px.
		return (int) (dpValue * density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
}
