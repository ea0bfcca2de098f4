/*
 * Answers three connectivity questions through getActiveNetwork. That method returns the active
 * network only while it is connected, otherwise null. A network that is still connecting therefore
 * counts as none, and is3gConnected is true for any connected type other than WIFI.
 */
package com.zalrono.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkState {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network rather than throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/** 是否有可用网络 */
	public static boolean isNetConnected(Context context) {
		return getActiveNetwork(context) != null;
	}

	/** 是否连接的是 WIFI */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 是否连接的是移动网络（WIFI 以外的网络） */
	public static boolean is3gConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

}
