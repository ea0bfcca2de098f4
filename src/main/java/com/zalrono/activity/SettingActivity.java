/*
 * Shows the settings screen. It loads two flags from the "data" preferences into a checkbox and
 * the first switch, and writes them back when they change. Both clear entries open one reused
 * dialog that differs only in its title. Whichever entry opened it, the dialog's OK button runs
 * clearCacheData, which removes all database rows, the image cache directory and the audio
 * directory on a background thread, then shows a toast.
 */
package com.zalrono.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.imagecache.ImageCacheConfig;
import com.garlalia.core.scaleview.ScaleCalculator;
import com.garlalia.core.utils.FileUtils;
import com.zalrono.ZalroNoConfig;
import com.zalrono.R;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.view.SwitchButton;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox cb_join_user_experience_plan;
	private RelativeLayout clearCacheData;
	private RelativeLayout clearOfflineData;
	private AlertDialog mClearCacheDataDialog;
	Context mContext;
	private TextView cancel;
	SwitchButton switch1, switch2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		initView();
	}

	public void initView() {
		clearCacheData = (RelativeLayout) findViewById(R.id.clear_cache_data);
		clearOfflineData = (RelativeLayout) findViewById(R.id.clear_offline_data);
		cb_join_user_experience_plan=(CheckBox)findViewById(R.id.cb_join_user_experience_plan);
		clearCacheData.setOnClickListener(this);
		clearOfflineData.setOnClickListener(this);
		cb_join_user_experience_plan.setOnCheckedChangeListener(this);
		
		//判断是否加入用户体验计划
		boolean isJoinUserExperiencePlan=this.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getBoolean("join_user_experience_plan", true);
		// A missing key defaults to true. The listener is attached first, so restoring a stored
		// false writes false back through onCheckedChanged.
		cb_join_user_experience_plan.setChecked(isJoinUserExperiencePlan);
		
		cancel = (TextView) findViewById(R.id.setting_cancel);
		cancel.setOnClickListener(this);
		switch1=(SwitchButton) findViewById(R.id.setting_switch1);
		switch2 = (SwitchButton) findViewById(R.id.setting_switch2);
		switch1.setOnCheckedChangeListener(this);
		switch2.setOnCheckedChangeListener(this);
		
		boolean isUploadUnderWIFI=this.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getBoolean("uploadUnderWIFI", true);
		// Same default of true for uploadUnderWIFI. Only switch1 is restored from preferences.
		switch1.setChecked(isUploadUnderWIFI);
	}

	// 实现OnClickListener接口重写的方法
	@Override
	public void onClick(View v) {
		// The ok and cancel ids belong to views inside the dialog. showClearDialog points their
		// listeners at this method.
		switch (v.getId()) {
		case R.id.setting_cancel:
			finish();
			break;
		case R.id.clear_cache_data:
			showClearDialog(R.string.confirm_clean_cache_data);
			break;
		case R.id.clear_offline_data:
			showClearDialog(R.string.confirm_clean_offline_data);
			break;
		case R.id.clear_cache_data_ok:
			// Closes the dialog before the background clearing starts.
			mClearCacheDataDialog.dismiss();
			clearCacheData();
			break;
		case R.id.clear_cache_data_cancel:
			mClearCacheDataDialog.dismiss();
			break;
		}
	}

	/**
	 * 清除缓存和离线数据
	 */
	private void clearCacheData() {
		// The database step and the file steps each have their own try block, so a database
		// failure doesn't skip file deletion. The toast is posted to the UI thread either way.
		GlobalThreadPool.startRunInThread(new Runnable() {

			@Override
			public void run() {
				try {
					DatabaseHelper dh = new DatabaseHelper(SettingActivity.this);
					dh.removeAllData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					File file = new File(ImageCacheConfig.getImageCachePath());

					FileUtils.deleteFile(file);

					File file1 = new File(ZalroNoConfig.audios);
					FileUtils.deleteFile(file1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "缓存、离线数据清理完毕", Toast.LENGTH_LONG).show();
					}
				});

			}
		});
	}

	protected void showClearDialog(int title) {
		// Created once and reused. The content is set after show() on every call, so the layout is
		// inflated and the listeners re-attached each time.
		if (mClearCacheDataDialog == null) {
			mClearCacheDataDialog = new AlertDialog.Builder(this).create();
		}
		mClearCacheDataDialog.show();
		Window window = mClearCacheDataDialog.getWindow();
		window.setContentView(R.layout.clear_cache_data_dialog);
		RelativeLayout clear_cache_data_dialog = (RelativeLayout) window.findViewById(R.id.clear_cache_data_dialog);
		// Scales the dialog's root layout through ScaleCalculator.
		ScaleCalculator.getInstance(this).scaleView(clear_cache_data_dialog);
		ImageView clear_cache_data_ok = (ImageView) window.findViewById(R.id.clear_cache_data_ok);

		ImageView clear_cache_data_cancel = (ImageView) window.findViewById(R.id.clear_cache_data_cancel);
		clear_cache_data_ok.setOnClickListener(this);
		clear_cache_data_cancel.setOnClickListener(this);

		TextView clearCacheDataTitle = (TextView) window.findViewById(R.id.clear_cache_data_title);
		// title is a string resource id, so setText(int) resolves the text.
		clearCacheDataTitle.setText(title);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only setting_switch1 and the experience-plan checkbox are saved, each with a synchronous
		// commit on the UI thread.
		switch (buttonView.getId()) {
		case R.id.setting_switch1:
			getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("uploadUnderWIFI", isChecked).commit();
			break;
		case R.id.cb_join_user_experience_plan:
			getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("join_user_experience_plan", isChecked).commit();
			break;
		}
	
	}

}
