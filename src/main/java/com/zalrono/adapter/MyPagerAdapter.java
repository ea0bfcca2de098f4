package com.zalrono.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages are the given views. The list is kept by reference: callers refill it and call
 * notifyDataSetChanged, and every page is then rebuilt.
 */
public class MyPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public MyPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View v = views.get(position);
		if (v.getParent() != null) {
			((ViewPager) container).removeView(v);
		}
		((ViewPager) container).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
