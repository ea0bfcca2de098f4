/*
 * Callbacks to show behind or above views, or refresh behind by course name.
 */
package com.zalrono.listener;

public interface SlideMenuListener {
	public void showBehind();
	public void showAbove();
	public void refreshBehind(String courseName);
}
