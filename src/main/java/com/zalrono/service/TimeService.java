/*
 * Keeps a TimeTrackerReceiver registered for the system's once-a-minute time-tick broadcast for as
 * long as the service exists; it offers no binding and unregisters the same instance in onDestroy.
 */
package com.zalrono.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

import com.zalrono.receiver.TimeTrackerReceiver;

/**
 * 注册时间变化的广播接收器
 */
public class TimeService extends Service {

	private TimeTrackerReceiver mTimeTrackerReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		mTimeTrackerReceiver = new TimeTrackerReceiver();
		// ACTION_TIME_TICK is only delivered to receivers registered in code, not to ones declared
		// in the manifest.
		registerReceiver(mTimeTrackerReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		Toast.makeText(getApplicationContext(), "启动receiver", Toast.LENGTH_LONG).show();
	}

	public void onDestroy() {
		unregisterReceiver(mTimeTrackerReceiver);
		super.onDestroy();
	}

}
