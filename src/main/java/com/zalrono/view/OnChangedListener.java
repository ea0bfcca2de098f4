/*
 * Callback that receives the new boolean state when it changes.
 */
package com.zalrono.view;

/**
 * 开关状态改变监听事件
 */
public interface OnChangedListener
{
	public void OnChanged(boolean checkState); 
}
