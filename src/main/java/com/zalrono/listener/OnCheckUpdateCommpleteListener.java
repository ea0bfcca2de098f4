package com.zalrono.listener;

import com.zalrono.bean.CheckVersionBean;

public interface OnCheckUpdateCommpleteListener {
	/**
	 * Called when the update check completes, passing its CheckVersionBean result.
	 */
	public void onCheckUpdateCommplete(CheckVersionBean pBean);
}
