package com.zalrono.view.wheel;

import android.content.Context;

/**
 * Items of a WheelView as text. The item at the selected index is drawn highlighted.
 */
public abstract class AbstractWheelTextAdapter {

	protected final Context context;
	private int selectedIndex = -1;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
