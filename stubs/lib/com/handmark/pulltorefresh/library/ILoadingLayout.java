package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the PullToRefresh library's com.handmark.pulltorefresh.library.ILoadingLayout: the
 * labels of the pull-down (header) and pull-up (footer) loading layouts.
 */
public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setPullLabel(CharSequence pullLabel);
}
