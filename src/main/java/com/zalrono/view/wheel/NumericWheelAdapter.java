package com.zalrono.view.wheel;

import android.content.Context;

/**
 * Wheel items min..max; item i is min + i, written with the format if one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = min + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
