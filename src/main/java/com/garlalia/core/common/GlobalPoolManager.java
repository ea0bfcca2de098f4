/*
 * Static entry point that stops the TpManagerProject thread pool.
 */
package com.garlalia.core.common;

import com.garlalia.core.imagecache.TpManagerProject;

public class GlobalPoolManager {
	
	/**
	 * 停止所有的线程
	 */
	public static void shutDownPool() {
		TpManagerProject.shutdownPool();
	}
}
