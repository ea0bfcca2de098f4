package com.garlalia.core.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's plain screens. Like BaseFragmentActivity it registers with ExitApp, so
 * ExitApp.onTerminate() can finish it.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getExitApp().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getExitApp().removeActivity(this);
	}
}
