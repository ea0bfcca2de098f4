package com.garlalia.core.app;

import android.app.Application;

import com.garlalia.core.BaseLibrary;

/**
 * Base Application of the library. Subclasses call init() from onCreate.
 */
public class JianDanCoreApplication extends Application {

	protected void init() {
		BaseLibrary.init(this);
	}
}
