package com.zalrono.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The index bar of the tag screen: one row per group title, shown in the given TextView layout.
 * The list is kept by reference, so it can be refilled and notified.
 */
public class NavigationAdapter<T> extends ArrayAdapter<T> {

	public NavigationAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
