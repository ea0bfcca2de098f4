package com.garlalia.core.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One pool shared by the whole app. Several threads, because some tasks wait or loop for long.
 */
public class GlobalThreadPool {
	private static final int POOL_SIZE = 5;
	private static ThreadPoolExecutor sPool = null;

	public static synchronized ThreadPoolExecutor getGlobalThreadPoolInstance() {
		if (sPool == null) {
			sPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			sPool.allowCoreThreadTimeOut(true);
		}
		return sPool;
	}

	public static void startRunInThread(Runnable runnable) {
		getGlobalThreadPoolInstance().execute(runnable);
	}

	/**
	 * Stops the pool; the next call creates a new one.
	 */
	public static synchronized void shutdownPool() {
		if (sPool != null) {
			sPool.shutdownNow();
			sPool = null;
		}
	}
}
