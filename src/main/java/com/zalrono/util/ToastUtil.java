package com.zalrono.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a toast through ToastFactoryUtil on the main thread, so it may be called from worker
 * threads too.
 */
public class ToastUtil {

	public static void showToast(final Context context, final String content) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ToastFactoryUtil.getToast(context, content).show();
			}
		});
	}

	public static void showToast(final Context context, final int content) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ToastFactoryUtil.getToast(context, content).show();
			}
		});
	}

	private static void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
