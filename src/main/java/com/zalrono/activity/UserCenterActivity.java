/*
 * Opens one screen per row of the user centre. ROWS and SCREENS are parallel arrays, so the row at
 * index i starts the activity at index i. onCreate makes this activity the click listener of every
 * row, and onClick finds the index of the tapped view's id and starts the matching screen.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlalia.core.activity.BaseActivity;
import com.zalrono.R;

/**
 * 我的账户: one row per screen that only the user centre opens.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Must keep the same order and length as SCREENS. A row added here without a class at the same
	 * index in SCREENS would throw ArrayIndexOutOfBoundsException when it is tapped.
	 */
	private static final int[] ROWS = { R.id.user_center_time_setting, R.id.user_center_setting, R.id.user_center_feedback,
			R.id.user_center_about, R.id.user_center_introduction, R.id.user_center_app_recommend };
	private static final Class<?>[] SCREENS = { TimeSettingActivity.class, SettingActivity.class, FeedbackActivity.class,
			AboutActivity.class, FunctionalityIntroductionActivity.class, AppRecommendActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				startActivity(new Intent(this, SCREENS[i]));
			}
		}
	}
}
