/*
 * Base activity for screens with a sliding menu. onCreate registers with ExitApp, puts a
 * SpecificSubjectAboveFragment in the behind menu and styles the SlidingMenu; onDestroy
 * unregisters. As SlideMenuListener it opens the menu in showAbove and returns to the content in
 * showBehind, and refreshBehind replaces content_frame with a SpecificSubjectBehindFragment for a
 * given subject.
 */
package com.zalrono.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.garlalia.core.activity.ExitApp;
import com.zalrono.R;
import com.zalrono.fragment.SpecificSubjectAboveFragment;
import com.zalrono.fragment.SpecificSubjectBehindFragment;
import com.zalrono.listener.SlideMenuListener;

/**
 * 存在侧滑菜单的Activity基类。
 * <p/>
 *         在这里集中处理特定学科页的侧滑功能控制。
 */
public class BaseFragmentActivity extends SlidingFragmentActivity implements
		SlideMenuListener {

	SpecificSubjectAboveFragment behindFragment;// 后面左侧常显区域

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getExitApp().addActivity(this);
		setBehindContentView(R.layout.menu_frame);
		// After recreation the fragment manager restores the menu fragment itself, so it is only
		// looked up by container id and given this new activity instance as its listener.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			behindFragment = new SpecificSubjectAboveFragment();
			behindFragment.setSlideMenuListener(this);
			t.replace(R.id.menu_frame, behindFragment);
			t.commit();
		} else {
			behindFragment = (SpecificSubjectAboveFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
			behindFragment.setSlideMenuListener(this);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.dimen_15dp);// 阴影宽度
		sm.setShadowDrawable(R.drawable.shadow);// 阴影图片
		// Width of content that stays visible while the menu is open.
		sm.setBehindOffsetRes(R.dimen.dimen_50dp);// 侧滑菜单偏移量
		sm.setFadeEnabled(true);// 开启渐变
		sm.setFadeDegree(0.6f);// 阴影褪色度
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 全屏可滑动

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void showAbove() {
		showMenu();
	}

	@Override
	public void showBehind() {
		showContent();
	}

	@Override
	public void refreshBehind(String subject) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		SpecificSubjectBehindFragment behind = new SpecificSubjectBehindFragment();
		behind.setSlideMenuListener(this);

		// Makes sure an arguments Bundle exists before "subject" is put into it.
		Bundle bundle = behind.getArguments();
		if (null == bundle) {
			behind.setArguments(new Bundle());
		} else {
			bundle.clear();
		}
		behind.getArguments().putString("subject", subject);
		t.replace(R.id.content_frame, behind);

		// commit only schedules the transaction, so showBehind closes the menu while the
		// replacement is still pending.
		t.commit();
		showBehind();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getExitApp().removeActivity(this);

	}
}
