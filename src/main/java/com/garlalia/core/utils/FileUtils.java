package com.garlalia.core.utils;

import com.garlalia.core.common.GlobalThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {
	/**
	 * True while deleteFileInThread runs; the image cache then stores nothing.
	 */
	public static volatile boolean isDeletingCacheImages = false;

	public static void deleteFileInThread(final File file) {
		isDeletingCacheImages = true;
		GlobalThreadPool.startRunInThread(new Runnable() {
			@Override
			public void run() {
				try {
					deleteFile(file);
				} finally {
					isDeletingCacheImages = false;
				}
			}
		});
	}

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Deletes a file, or a directory with everything in it. A missing path is ignored.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * The file's exact content as UTF-8, or "" when it cannot be read.
	 */
	public static String read(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
