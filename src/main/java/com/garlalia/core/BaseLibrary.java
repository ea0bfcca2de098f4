/*
 * Passes the Context to ContextProvider, which ImageCacheConfig later reads for its files
 * directory.
 */
package com.garlalia.core;

import android.content.Context;

import com.garlalia.core.utils.ContextProvider;

public final class BaseLibrary {
	public static void init(Context context) {
		ContextProvider.init(context);
	}
	
	private BaseLibrary() {
		
	}
}
