package com.garlalia.core.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A EditText whose sizes in XML are design-screen pixels, scaled to the screen by ScaleCalculator.
 */
public class ScaleEditText extends EditText {
	/**
	 * Set when inflated from XML: the first layout params, which the inflater sets, are scaled.
	 */
	private boolean mScaleParams;

	public ScaleEditText(Context context) {
		super(context);
	}

	public ScaleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale();
	}

	public ScaleEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scale();
	}

	private void scale() {
		ScaleCalculator.getInstance(getContext()).scaleContent(this);
		mScaleParams = true;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (mScaleParams) {
			mScaleParams = false;
			ScaleCalculator.getInstance(getContext()).scaleLayoutParams(params);
		}
		super.setLayoutParams(params);
	}
}
