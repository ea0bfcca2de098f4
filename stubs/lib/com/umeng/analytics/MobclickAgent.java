package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (the served 6.0.1
 * lacks updateOnlineConfig). Only the members the app calls; it records and sends nothing.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
