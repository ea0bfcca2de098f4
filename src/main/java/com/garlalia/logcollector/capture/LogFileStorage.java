package com.garlalia.logcollector.capture;

import android.content.Context;

import com.garlalia.logcollector.utils.LogCollectorUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The crash log waiting for upload: <external>/easy_tech/log/crash.log.
 */
public class LogFileStorage {
	private static final String LOG_FOLDER = "log";
	private static final String LOG_FILE_NAME = "crash.log";
	private static LogFileStorage sInstance = null;
	private final Context mContext;

	private LogFileStorage(Context context) {
		mContext = context;
	}

	public static synchronized LogFileStorage getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LogFileStorage(context.getApplicationContext());
		}
		return sInstance;
	}

	private File getLogFile() {
		return new File(LogCollectorUtility.getExternalDir(mContext, LOG_FOLDER), LOG_FILE_NAME);
	}

	/**
	 * The pending log file, or null when there is none.
	 */
	public File getUploadLogFile() {
		File file = getLogFile();
		return file.exists() ? file : null;
	}

	/**
	 * Appends a log to the pending file, so crashes before the next upload are all kept.
	 */
	public boolean saveLogFile(String log) {
		File file = getLogFile();
		file.getParentFile().mkdirs();
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(log);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean deleteUploadLogFile() {
		return getLogFile().delete();
	}
}
