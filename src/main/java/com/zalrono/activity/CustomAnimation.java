/*
 * Base for the sliding-menu screens: a subclass passes a CanvasTransformer to the constructor.
 * onCreate fills the content frame with a SpecificSubjectBehindFragment that reports to this
 * activity, and it applies the transformer to the menu as it opens.
 */
package com.zalrono.activity;

import android.net.Uri;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalrono.R;
import com.zalrono.fragment.SpecificSubjectBehindFragment;

public abstract class CustomAnimation extends BaseFragmentActivity {

	public CustomAnimation(SlidingMenu.CanvasTransformer canvasTransformer) {

		mTransformer = canvasTransformer;
	}
	
	private final SlidingMenu.CanvasTransformer mTransformer;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		SpecificSubjectBehindFragment subjectFragment = new SpecificSubjectBehindFragment();
		subjectFragment.setSlideMenuListener(this);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, subjectFragment)
				.commit();

		SlidingMenu sm = getSlidingMenu();
		setSlidingActionBarEnabled(true);
		sm.setBehindScrollScale(0.0f);// 设置菜单不跟随主页面滚动
		sm.setBehindCanvasTransformer(mTransformer);
	}


	/**
	 * Request codes that subclasses match in onActivityResult.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	public static final int CROP_FROM_CAMERA = 2;
	public static final int PICK_FROM_FILE = 3;
	Uri mImageCaptureUri;


}
