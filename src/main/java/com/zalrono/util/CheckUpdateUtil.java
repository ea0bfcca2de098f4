/*
 * Asks the server for the latest app version in a Runnable handed to GlobalThreadPool and passes
 * the parsed result to an optional listener. It also reads the installed app's version code and
 * name from the package manager. The listener is invoked from inside that Runnable, so callers
 * should not assume it runs on the main thread.
 */
package com.zalrono.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.zalrono.bean.CheckVersionBean;
import com.zalrono.listener.OnCheckUpdateCompleteListener;

/**
 * 检查更新
 */
public class CheckUpdateUtil {

	private Context mContext = null;
	private OnCheckUpdateCompleteListener mCheckUpdateCompleteListener = null;
	
	public CheckUpdateUtil(Context context) {
		mContext = context;
	}
	
	public CheckUpdateUtil(Context context, OnCheckUpdateCompleteListener listener) {
		mContext = context;
		mCheckUpdateCompleteListener = listener;
	}
	
	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		
		GlobalThreadPool.startRunInThread(new Runnable() {

			@Override
			public void run() {
				CheckVersionBean bean = null;
				String result = "";
				try {
					result = PoolingClientConnectionManager.doHttpGet("api/versions/latest");
					bean = JsonParseUtil.parseCheckVersion(result);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				
				// The listener is called even when the request or parsing failed, with a null bean
				// in that case. An instance made with the one-argument constructor reports
				// nothing.
				if (mCheckUpdateCompleteListener != null) {
					mCheckUpdateCompleteListener.onCheckUpdateComplete(bean);
				}
				
			}
			
		});
		
	}
	
	/**
	 * 获取当前版本Code值
	 * @return 版本的versionCode
	 */
	public int getAppVersionCode() {
		// Stays 1 if the package lookup throws.
		int versionCode = 1;
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 获取当前版本Name值
	 * @return 版本的versionName
	 */
	public String getAppVersionName() {
		// Stays "1.0" if the package lookup throws.
		String versionName = "1.0";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
}
