package com.garlalia.core.utils;

import android.content.Context;

/**
 * Holds the application Context for code that has none of its own.
 */
public class ContextProvider {
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return sContext;
	}
}
