/*
 * Catches uncaught exceptions and appends each one, with time, thread and device details, to the
 * pending crash log, then uploads that file on demand. init installs the handler and stores the
 * user and app fields. upload runs on the global pool, posts the file as multipart, and removes it
 * only after a successful reply.
 */
package com.garlalia.logcollector;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.log.LogUtil;
import com.garlalia.logcollector.capture.LogFileStorage;
import com.garlalia.logcollector.utils.LogCollectorUtility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Writes uncaught exceptions to the crash log file and uploads that file to the server.
 */
public class LogCollector {
	private static final String TAG = "LogCollector";
	/**
	 * The same path as ServerURLConstantUtil.UPLOAD_CRASH_LOG.
	 */
	private static final String UPLOAD_LOG_PATH = "api/mobile/logs/submit";
	/**
	 * Set by init and read during upload. If init was never called, the name is sent as an empty
	 * string and the types as 0.
	 */
	private static Context sContext;
	private static String sUserName;
	private static int sAppType;
	private static int sDeviceType;

	/**
	 * restartAction is not used: the crash ends the process as before.
	 */
	public static void init(Context context, String restartAction, String userName, int appType,
			int deviceType) {
		sContext = context.getApplicationContext();
		sUserName = userName;
		sAppType = appType;
		sDeviceType = deviceType;
		// The handler in place before init is kept and called after saving, so the existing crash
		// handling, such as ending the process, still runs.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				saveCrash(thread, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * Everything is caught so that a failure while logging cannot replace the original crash.
	 */
	private static void saveCrash(Thread thread, Throwable ex) {
		try {
			long now = System.currentTimeMillis();
			StringWriter stack = new StringWriter();
			ex.printStackTrace(new PrintWriter(stack));
			String log = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now))
					+ " thread=" + thread.getName() + " model=" + Build.MODEL + " sdk="
					+ Build.VERSION.SDK_INT + " release=" + Build.VERSION.RELEASE + "\n" + stack + "\n";
			// The crash time, in seconds, is recorded only when the log was actually written.
			if (LogFileStorage.getInstance(sContext).saveLogFile(log)) {
				LogCollectorUtility.saveCrashTimeToSp(sContext, now / 1000);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the pending log file off the UI thread and deletes it when the server accepts it.
	 * The listener, if any, is called once on the main thread whatever the outcome.
	 */
	public static void upload(Context context, final OnUploadLogCompletionListener listener) {
		final Context appContext = context.getApplicationContext();
		// Created here so the completion callback runs on the main thread, whatever thread called
		// upload.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		GlobalThreadPool.startRunInThread(new Runnable() {
			@Override
			public void run() {
				try {
					uploadLogFile(appContext);
				} catch (Throwable e) {
					// Failures are only logged; the file stays in place and is sent again on a
					// later upload.
					LogUtil.e(TAG, "upload log failed: " + e);
				} finally {
					if (listener != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onUploadLogCompletion();
							}
						});
					}
				}
			}
		});
	}

	private static void uploadLogFile(Context context) throws Throwable {
		LogFileStorage storage = LogFileStorage.getInstance(context);
		File logFile = storage.getUploadLogFile();
		// No pending file means nothing is sent; the listener is still called.
		if (logFile == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", sUserName == null ? "" : sUserName);
		params.put("appType", String.valueOf(sAppType));
		params.put("deviceType", String.valueOf(sDeviceType));
		params.put("crashTime", String.valueOf(LogCollectorUtility.getCrashTime(context)));
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("log", logFile);
		// Sent once with no retries; the non-null files map makes it multipart.
		String result = PoolingClientConnectionManager.doHttpPost(UPLOAD_LOG_PATH, params, files);
		// A missing "success" key counts as false, and a reply that is not a JSON object throws,
		// which upload catches. In both cases the file is kept and later crashes are appended to
		// it.
		if (JSON.parseObject(result).getBooleanValue("success")) {
			storage.deleteUploadLogFile();
		}
	}
}
