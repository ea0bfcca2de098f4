package com.zalrono.view.wheel;

/**
 * Called when a WheelView starts and stops scrolling.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
