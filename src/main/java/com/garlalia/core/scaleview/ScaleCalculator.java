package com.garlalia.core.scaleview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales pixel sizes given for the design screen, 720 x 1280 px portrait, to the real screen:
 * widths by the ratio of the widths, heights by the ratio of the heights, text by the smaller one.
 */
public class ScaleCalculator {
	private static final float DESIGN_WIDTH = 720f;
	private static final float DESIGN_HEIGHT = 1280f;
	private static ScaleCalculator sInstance = null;
	private final float mWidthScale;
	private final float mHeightScale;
	private final float mScaledDensity;

	private ScaleCalculator(Context context) {
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		mWidthScale = dm.widthPixels / DESIGN_WIDTH;
		mHeightScale = dm.heightPixels / DESIGN_HEIGHT;
		mScaledDensity = dm.scaledDensity;
	}

	public static synchronized ScaleCalculator getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ScaleCalculator(context);
		}
		return sInstance;
	}

	public float scaleWidth(float px) {
		return px * mWidthScale;
	}

	public float scaleHeight(float px) {
		return px * mHeightScale;
	}

	private float scaleText(float px) {
		return px * Math.min(mWidthScale, mHeightScale);
	}

	/**
	 * A design text size in px, scaled and returned in sp, as TextView.setTextSize(float) takes.
	 */
	public int scaleTextSize(float px) {
		return Math.round(scaleText(px) / mScaledDensity);
	}

	/**
	 * Scales a view and everything in it: layout size and margins, padding and text size.
	 */
	public void scaleView(View view) {
		scaleLayoutParams(view.getLayoutParams());
		scaleContent(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleView(group.getChildAt(i));
			}
		}
	}

	/**
	 * Scales a view's padding and, for a TextView, its text size.
	 */
	void scaleContent(View view) {
		view.setPadding(Math.round(scaleWidth(view.getPaddingLeft())),
				Math.round(scaleHeight(view.getPaddingTop())),
				Math.round(scaleWidth(view.getPaddingRight())),
				Math.round(scaleHeight(view.getPaddingBottom())));
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleText(textView.getTextSize()));
		}
	}

	/**
	 * Scales fixed sizes (not MATCH_PARENT or WRAP_CONTENT) and margins.
	 */
	void scaleLayoutParams(ViewGroup.LayoutParams params) {
		if (params == null) {
			return;
		}
		if (params.width > 0) {
			params.width = Math.round(scaleWidth(params.width));
		}
		if (params.height > 0) {
			params.height = Math.round(scaleHeight(params.height));
		}
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			margins.setMargins(Math.round(scaleWidth(margins.leftMargin)),
					Math.round(scaleHeight(margins.topMargin)),
					Math.round(scaleWidth(margins.rightMargin)),
					Math.round(scaleHeight(margins.bottomMargin)));
		}
	}
}
