/*
 * Builds a full-page zoomable image: a PhotoView filling a centered vertical LinearLayout, with
 * the image loaded by ImageUtils from the given path.
 */
package com.zalrono.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.garlalia.core.imagecache.ImageUtils;

import uk.co.senab.photoview.PhotoView;

public class MyViewBuilder {
	Context ctx;
	public MyViewBuilder (Context ctx) {
		this.ctx = ctx;
	}
	
	
	public View createView(String path) {
		LinearLayout finalView = new LinearLayout(ctx);
		finalView.setOrientation(LinearLayout.VERTICAL);
		finalView.setGravity(Gravity.CENTER);
		PhotoView iv = new PhotoView(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(lp);
		// A path starting with "http" uses the two-argument loader call; any other path is trimmed
		// and passed to the other overload with true and null.
		if (path.startsWith("http")) {
			ImageUtils.showImageForSingleView(path, iv);
		} else {
			ImageUtils.showImageForSingleView(path.trim(), iv, true, null);
		}
		
		finalView.addView(iv);
		return finalView;
	}
}
