/*
 * Reports the external storage state and, when the storage is mounted, the bytes available on it;
 * getFreeSpace returns -1 in every other state.
 */
package com.zalrono.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardStateUtil {
	
	public static String getSDState(Context c) {
		return Environment.getExternalStorageState();
	}

	@SuppressLint("NewApi")
	public static long getFreeSpace() {
		long freeSpace = -1;// 用于存储剩余空间大小
		if (Environment.getExternalStorageState().equals(// 增加对状态的判断，必须是mounted状态才能够
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();// 获取根目录
			StatFs sf = new StatFs(sdcardDir.getPath());
			try {
				// 4.3以上系统方法
				freeSpace = sf.getAvailableBlocksLong()
						* sf.getBlockSizeLong();
			} catch (NoSuchMethodError error) {
				// Fallback when the long-returning methods are missing. The cast to long before
				// multiplying keeps a large card from overflowing int.
				freeSpace = (long) sf.getAvailableBlocks() * sf.getBlockSize();
			}
		}

		return freeSpace;
	}
}
