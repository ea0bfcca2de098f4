package com.zalrono.view.wheel;

/**
 * Called when an item of a WheelView is tapped.
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
