/*
 * Callback contract that delivers a CheckVersionBean when an update check completes.
 */
package com.zalrono.listener;

import com.zalrono.bean.CheckVersionBean;

public interface OnCheckUpdateCompleteListener {
	public void onCheckUpdateComplete(CheckVersionBean bean);
}
