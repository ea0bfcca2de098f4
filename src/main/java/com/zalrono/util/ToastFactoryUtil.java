/*
 * Hands out a reused Toast. A call with the same context object as the last call only changes the
 * text, while a different context builds a fresh long-duration Toast. The toast is not shown here;
 * callers call show() on the result.
 */
package com.zalrono.util;

import android.content.Context;
import android.widget.Toast;

public class ToastFactoryUtil {

	private static Context context = null;
	private static Toast toast = null;

	public static Toast getToast(Context context, String content) {
		if (ToastFactoryUtil.context == context) {
			toast.setText(content);
		} else {
			ToastFactoryUtil.context = context;
			toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		}
		return toast;
	}

	/**
	 * The int overload takes a string resource id instead of text.
	 */
	public static Toast getToast(Context context, int content) {
		if (ToastFactoryUtil.context == context) {
			toast.setText(content);
		} else {
			ToastFactoryUtil.context = context;
			toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		}
		return toast;
	}

}
