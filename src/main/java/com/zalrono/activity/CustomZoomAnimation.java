/*
 * A sliding-menu activity whose menu zooms in as it opens; it also keeps two broadcast receivers
 * registered and carries seven per-subject statics across process recreation. The receivers go on
 * the application context in onCreate, are removed in onDestroy and re-registered in
 * onRestoreInstanceState. onSaveInstanceState writes the GlobalApplication beans into the bundle.
 * onRestoreInstanceState marks that bundle and keeps it statically, and the next onResume copies
 * the beans back only when every one is null. Back sends the task to the background, and camera or
 * gallery results go to CropActivity.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalrono.ZalroNoConfig;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.receiver.NetworkChangeReceiver;
import com.zalrono.receiver.TimeTrackerReceiver;

public class CustomZoomAnimation extends CustomAnimation {

	private static final String CHEMICAL_CLASS_KEY = "CHEMICAL";
	private static final String CHINESE_CLASS_KEY = "CHINESE";
	private static final String ENGLISH_CLASS_KEY = "ENGLISH";
	private static final String IS_SOFT_DESTORY_KEY = "IS_SOFT_DESTORY";
	private static final String MATH_CLASS_KEY = "MATH";
	private static final String OTHER_CLASS_KEY = "OTHER";
	private static final String PHYSICAL_CLASS_KEY = "PHYSICAL";
	private static final String RECOMMEND_CLASS_KEY = "RECOMMEND";
	/**
	 * Restored bundle, kept between onRestoreInstanceState and the onResume that follows it. It is
	 * static, so it outlives this instance.
	 */
	static Bundle savedInstanceStateBundle=null;

	public CustomZoomAnimation() {

		super(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scale goes linearly from 0.75 when closed to 1.0 when fully open, about the
				// canvas centre; half open gives 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
	}

	private TimeTrackerReceiver receiver;
	private NetworkChangeReceiver netReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		registReceiver();
	}

	/**
	 * Both receivers are registered on the application context, so unregistering must go through
	 * that same context.
	 */
	private void registReceiver() {
		receiver = new TimeTrackerReceiver();
		getApplicationContext().registerReceiver(receiver, new IntentFilter(
				"android.intent.action.TIME_TICK"));
		netReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getApplicationContext().registerReceiver(netReceiver, filter);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onResume() {
		// Restores only when the bundle came through onRestoreInstanceState and all seven statics
		// are null, as after the process was recreated. If any bean is still set, live data is not
		// overwritten.
		if(savedInstanceStateBundle!=null&&savedInstanceStateBundle.getBoolean(IS_SOFT_DESTORY_KEY)&&GlobalApplication.mathBean == null && GlobalApplication.englishBean == null && GlobalApplication.physicalBean == null 
					&& GlobalApplication.chemicalBean == null && GlobalApplication.chineseBean == null && GlobalApplication.otherBean == null 
					&& GlobalApplication.recommendBean == null){
			GlobalApplication.mathBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(MATH_CLASS_KEY);
			GlobalApplication.englishBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(ENGLISH_CLASS_KEY);
			GlobalApplication.physicalBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(PHYSICAL_CLASS_KEY);
			GlobalApplication.chemicalBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(CHEMICAL_CLASS_KEY);
			GlobalApplication.chineseBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(CHINESE_CLASS_KEY);
			GlobalApplication.otherBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(OTHER_CLASS_KEY);
			GlobalApplication.recommendBean = (AmountsOfRecommendNoteBean) savedInstanceStateBundle.getSerializable(RECOMMEND_CLASS_KEY);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregistReceivers();
		super.onDestroy();
	}

	private void unregistReceivers() {
		// Exceptions, such as from unregistering a receiver that is not registered, are swallowed.
		try {
			if (receiver != null)
				getApplicationContext().unregisterReceiver(receiver);
			if (netReceiver != null)
				getApplicationContext().unregisterReceiver(netReceiver);
		} catch (Exception e) {
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(outState == null){
			outState = new Bundle();
		}
		outState.putSerializable(MATH_CLASS_KEY, GlobalApplication.mathBean);
		outState.putSerializable(ENGLISH_CLASS_KEY, GlobalApplication.englishBean);
		outState.putSerializable(PHYSICAL_CLASS_KEY, GlobalApplication.physicalBean);
		outState.putSerializable(CHEMICAL_CLASS_KEY, GlobalApplication.chemicalBean);
		outState.putSerializable(CHINESE_CLASS_KEY, GlobalApplication.chineseBean);
		outState.putSerializable(OTHER_CLASS_KEY, GlobalApplication.otherBean);
		outState.putSerializable(RECOMMEND_CLASS_KEY, GlobalApplication.recommendBean);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			// The flag is added here, not in onSaveInstanceState, so onResume acts only on a
			// bundle that was actually restored.
			savedInstanceState.putBoolean(IS_SOFT_DESTORY_KEY, true);
		}
		savedInstanceStateBundle = savedInstanceState;
		// Unregistering first keeps the receivers from onCreate from being registered twice.
		unregistReceivers();
		registReceiver();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first back press moves the whole task to the background and returns true, so the
		// activity is not finished. Key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}



	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				Intent intent = new Intent(CustomZoomAnimation.this, CropActivity.class);
				// The camera already wrote the photo to TAKE_PHOTO_PATH, so only that path is
				// passed on.
				intent.putExtra("path", ZalroNoConfig.TAKE_PHOTO_PATH);
				startActivity(intent);
				break;

			case PICK_FROM_FILE:
				Intent intent2 = new Intent(CustomZoomAnimation.this, CropActivity.class);
				// The chosen content Uri is passed as the intent data and is also kept in
				// mImageCaptureUri.
				mImageCaptureUri = data.getData();
				Uri selectImgUri = data.getData();
				intent2.setData(selectImgUri);
				startActivity(intent2);
				break;
			}
		}
	}
}
