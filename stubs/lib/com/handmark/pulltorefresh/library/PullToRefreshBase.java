package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PullToRefresh library's com.handmark.pulltorefresh.library.PullToRefreshBase.
 * It wraps a refreshable view T and a loading layout at each end. A drag down while T is at its
 * top (or up while at its bottom) that passes a threshold starts a refresh and calls the
 * OnRefreshListener2; pullDownToRefresh() and pullUpToRefresh() start one directly.
 * onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private static final String REFRESHING_LABEL = "正在加载...";
	private static final String RELEASE_LABEL = "放开以刷新...";

	private final T mRefreshableView;
	final LoadingLayout mHeaderLayout;
	final LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private final float mThreshold;
	private float mDownY;
	private boolean mStartReady, mEndReady;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		mHeaderLayout = new LoadingLayout(context, "下拉刷新");
		mFooterLayout = new LoadingLayout(context, "上拉刷新");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/** Builds the wrapped view; the header loading layout is for the subclass to place. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart,
			final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) mHeaderLayout.setLastUpdatedLabel(label);
				if (includeEnd) mFooterLayout.setLastUpdatedLabel(label);
			}

			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) mHeaderLayout.setPullLabel(pullLabel);
				if (includeEnd) mFooterLayout.setPullLabel(pullLabel);
			}
		};
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a pull-down refresh, as the gesture does, if the mode allows one and none runs. */
	public final void pullDownToRefresh() {
		if (mRefreshing || !(mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
			return;
		}
		mRefreshing = true;
		mHeaderLayout.show(REFRESHING_LABEL);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** Starts a pull-up refresh, as the gesture does, if the mode allows one and none runs. */
	public final void pullUpToRefresh() {
		if (mRefreshing || !(mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)) {
			return;
		}
		mRefreshing = true;
		mFooterLayout.show(REFRESHING_LABEL);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			float dy = ev.getY() - mDownY;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mStartReady = isReadyForPullStart();
				mEndReady = isReadyForPullEnd();
				break;
			case MotionEvent.ACTION_MOVE:
				if (dy > 0 && mStartReady && isReadyForPullStart()) {
					mHeaderLayout.show(dy > mThreshold ? RELEASE_LABEL : null);
				} else if (dy < 0 && mEndReady && isReadyForPullEnd()) {
					mFooterLayout.show(-dy > mThreshold ? RELEASE_LABEL : null);
				}
				break;
			case MotionEvent.ACTION_UP:
				mHeaderLayout.setVisibility(View.GONE);
				mFooterLayout.setVisibility(View.GONE);
				if (dy > mThreshold && mStartReady && isReadyForPullStart()) {
					pullDownToRefresh();
				} else if (-dy > mThreshold && mEndReady && isReadyForPullEnd()) {
					pullUpToRefresh();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mHeaderLayout.setVisibility(View.GONE);
				mFooterLayout.setVisibility(View.GONE);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** A label line plus an optional "last updated" line; hidden unless pulling or refreshing. */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final TextView mLabel;
		private final TextView mUpdated;
		private CharSequence mPullLabel;

		LoadingLayout(Context context, CharSequence pullLabel) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics());
			setPadding(0, pad, 0, pad);
			mPullLabel = pullLabel;
			mLabel = new TextView(context);
			mUpdated = new TextView(context);
			mUpdated.setVisibility(View.GONE);
			addView(mLabel);
			addView(mUpdated);
			setVisibility(View.GONE);
		}

		/** Shows the layout with the given label, or with the pull label when it is null. */
		void show(CharSequence label) {
			mLabel.setText(label != null ? label : mPullLabel);
			setVisibility(View.VISIBLE);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mUpdated.setText(label);
			mUpdated.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}

		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}
	}
}
