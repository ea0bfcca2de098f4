/*
 * Unlike the SlidingMenu library, whose showMenu() and showContent() scroll the content with an
 * animation, this stub moves it in one step by setting the translation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (members
 * the app calls). It holds a behind (menu) view and an above (content) view. showMenu() moves the
 * above view right, leaving the behind offset of it in sight; showContent() moves it back. A
 * horizontal swipe (per touch mode) or a tap on the uncovered content does the same. The behind
 * view gets the shadow, fade, scroll scale and canvas transformer by how far the menu is open.
 */
public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private float mScrollScale = 0.33f;
	private CanvasTransformer mTransformer;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v);
	}

	public void setContent(View v) {
		mAbove.removeAllViews();
		mAbove.addView(v);
	}

	public void showMenu() {
		mMenuShowing = true;
		update();
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean b) {
		mFadeEnabled = b;
		invalidate();
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
		invalidate();
	}

	public void setTouchModeAbove(int i) {
		mTouchMode = i;
	}

	public void setBehindScrollScale(float f) {
		mScrollScale = f;
		update();
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mTransformer = t;
		invalidate();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float percentOpen() {
		int w = menuWidth();
		return w == 0 ? (mMenuShowing ? 1f : 0f) : mAbove.getTranslationX() / w;
	}

	/** Places the above view and the behind view for the current state. */
	private void update() {
		int w = menuWidth();
		mAbove.setTranslationX(mMenuShowing ? w : 0);
		mBehind.setTranslationX(mMenuShowing ? 0 : -w * mScrollScale);
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset),
				MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		mAbove.layout(0, 0, r - l, b - t);
		update();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float open = percentOpen();
		if (child == mBehind) {
			canvas.save();
			if (mTransformer != null) {
				mTransformer.transformCanvas(canvas, open);
			}
			boolean r = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			if (mFadeEnabled && child.getVisibility() == View.VISIBLE) {
				int alpha = (int) (mFadeDegree * 255 * (1 - open));
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			}
			return r;
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			int left = (int) mAbove.getTranslationX();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// A touch on the content left in sight closes the menu.
			return mMenuShowing && mDownX >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			boolean allowed = mMenuShowing ? dx < 0 : dx > 0 && canOpenByTouch();
			return allowed && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	private boolean canOpenByTouch() {
		return mTouchMode == TOUCHMODE_FULLSCREEN
				|| mTouchMode == TOUCHMODE_MARGIN && mDownX < mBehindOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// Unlike the library, where the content follows the finger while dragging, this stub
			// moves nothing until the finger lifts, then snaps fully open or shut.
			if (!mMenuShowing && dx > mTouchSlop && canOpenByTouch()) {
				showMenu();
			} else if (mMenuShowing && dx <= mTouchSlop) {
				showContent();
			}
		}
		return true;
	}
}
