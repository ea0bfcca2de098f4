/*
 * Writes cached bitmaps to disk on one background looper thread. Callers queue an image with
 * saveImage, and handleMessage then runs saveBitmap on the HandlerThread. saveBitmap chooses SD
 * card or phone memory, checks free space and file count, and either writes through
 * saveBitmapToStorage or deletes that cache directory. The handler and its thread live in static
 * fields: getInstance creates them lazily, and stopImageIO clears them so the next getInstance
 * starts a fresh pair.
 */
package com.garlalia.core.imagecache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.garlalia.core.log.LogUtil;
import com.garlalia.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A Handler bound to the looper of a private HandlerThread, so everything in handleMessage runs
 * off the caller's thread.
 */
public class ImageIOThread extends Handler {
	private static final String THREAD_NAME = "ImageIOThread";
	private static ImageIOThread mImageIOThread = null;
	private static final String TAG = THREAD_NAME;
	private static final int MSG_SAVE_BITMAP = 0;
	/**
	 * Static, yet reassigned by every constructor call from ImageCacheConfig; deleteAllSDCardImage
	 * reads it.
	 */
	private static String mImagePath;
	private static HandlerThread mCacheThread = null;

	private ImageIOThread(Looper looper) {
		super(looper);
		mImagePath = ImageCacheConfig.getImageCachePath();
	}

	@Override
	public void handleMessage(Message msg) {
		// Only MSG_SAVE_BITMAP is acted on; messages with any other what value are ignored.
		switch (msg.what) {
		case MSG_SAVE_BITMAP:
			saveBitmap((CacheImage) msg.obj);
			break;
		}
	}

	public static ImageIOThread getInstance() {
		// getLooper below blocks until the started HandlerThread has prepared its looper, so the
		// handler is never built on a null looper.
		if (mCacheThread == null) {
			mCacheThread = new HandlerThread(THREAD_NAME);
			mCacheThread.start();
		}

		// After stopImageIO both statics are null, so a new thread and a new handler are created
		// together.
		if (mImageIOThread == null) {
			mImageIOThread = new ImageIOThread(mCacheThread.getLooper());
		}
		return mImageIOThread;
	}

	public void stopImageIO() {
		// Saves still queued are discarded rather than written, and their bitmaps are not recycled
		// by saveBitmap.
		removeCallbacksAndMessages(null);
		try {
			if (mCacheThread != null) {
				// the looper must be stopped, otherwise join() never returns
				mCacheThread.quit();
				mCacheThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Clearing both statics makes a later getInstance rebuild instead of returning a handler
		// whose looper has quit.
		mCacheThread = null;
		mImageIOThread = null;
	}

	private void deleteAllSDCardImage() {
		FileUtils.deleteFileInThread(new File(mImagePath));
	}

	private void deleteAllMemoryImage() {
		FileUtils.deleteFileInThread(ImageCacheConfig.getImgCacheMemoryFileInstance());
	}

	/**
	 * While a cache deletion is running the image is dropped, not queued again. A bitmap that
	 * needs recycling is recycled whether or not it was saved.
	 */
	public void saveBitmap(CacheImage cacheImage) {
		// 如果正在执行文件删除操作，则不执行此操作
		if (!FileUtils.isDeletingCacheImages) {
			if (cacheImage.isSdcard) {
				saveBitmapToSdcard(cacheImage);
			} else {
				saveBitmapToPhoneMemory(cacheImage);
			}
		}
		Bitmap bitmap = cacheImage.imageBitmap;
		// Recycling happens only after the save attempt, because compress must still read the
		// pixels.
		if (cacheImage.isNeedRecycle && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private void saveBitmapToPhoneMemory(CacheImage cacheImage) {
		// When space is short or the count limit is passed, this image is not saved and the cache
		// directory in phone memory is deleted instead.
		if (!isMemorySpaceEnough()) {

			// Deletes the phone-memory cache directory through FileUtils.deleteFileInThread.
			deleteAllMemoryImage();
		} else {
			LogUtil.d(TAG, "saveBitmapToPhoneMemory-->");
			saveBitmapToStorage(cacheImage);
		}
	}

	private void saveBitmapToSdcard(CacheImage cacheImage) {
		if (!isSDcardSpaceEnough()) {

			// Deletes the directory at mImagePath through FileUtils.deleteFileInThread.
			deleteAllSDCardImage();
		} else {
			LogUtil.d(TAG, "saveBitmapToSdcard-->");
			saveBitmapToStorage(cacheImage);
		}
	}

	public void saveImage(CacheImage cacheImage) {
		if (null != cacheImage) {
			// obtainMessage targets this handler, so the write runs on the IO thread; a null image
			// is dropped without a message.
			Message msg = obtainMessage(MSG_SAVE_BITMAP);
			msg.obj = cacheImage;
			sendMessage(msg);
		}
	}

	private void saveBitmapToStorage(CacheImage cacheImage) {
		LogUtil.d(TAG, "saveBitmapToStorage-->" + cacheImage.filePath);

		String fileName = cacheImage.fileName;
		// With no file name nothing is written, but saveBitmap still recycles the bitmap
		// afterwards if asked.
		if (fileName == null) {
			return;
		}

		Bitmap bitmap = cacheImage.imageBitmap;
		if (null != bitmap && !bitmap.isRecycled()) {

			File fPath = new File(cacheImage.filePath);
			if (!fPath.exists()) {
				fPath.mkdirs();
			}

			File file = new File(cacheImage.filePath, fileName);
			// An existing file is kept as is, so saving the same name twice writes only once.
			if (!file.exists()) {
				FileOutputStream out = null;
				boolean saved = false;
				try {
					out = new FileOutputStream(file);
					// Only .jpg, .jpeg and .png suffixes are compressed, at quality 100. For any other
					// name, or a failed write, the file is deleted again.
					if (fileName.endsWith(ImageCacheConfig.SUFFIX_JPG) || fileName.endsWith(ImageCacheConfig.SUFFIX_JPEG)) {
						saved = bitmap.compress(Bitmap.CompressFormat.JPEG, ImageCacheConfig.IMAGE_QUALITY, out);
					} else if (fileName.endsWith(ImageCacheConfig.SUFFIX_PNG)) {
						saved = bitmap.compress(Bitmap.CompressFormat.PNG, ImageCacheConfig.IMAGE_QUALITY, out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							// A failed flush or close counts as unsaved, so the possibly partial
							// file is deleted below.
							saved = false;
							e.printStackTrace();
						}
					}
					if (!saved) {
						file.delete();
					}
				}
			}
		}
	}

	private boolean isMemorySpaceEnough() {
		// Phone-memory space is measured on the /data partition.
		String path = "/data";
		long defaultAvailableSpace = ImageCacheConfig.DEFAULT_MEMORY_AVAILABLE_SPACE;
		return isCacheSpaceEnough(path, defaultAvailableSpace, false);
	}

	private boolean isSDcardSpaceEnough() {
		String path = Environment.getExternalStorageDirectory().toString();
		long defaultAvailableSpace = ImageCacheConfig.DEFAULT_SDCARD_AVAILABLE_SPACE;
		return isCacheSpaceEnough(path, defaultAvailableSpace, true);

	}

	private boolean isCacheSpaceEnough(String path, long defaultAvailableSpace, boolean isSdcard) {
		long availableBytes;
		StatFs fileStats = new StatFs(path);
		fileStats.restat(path);

		try {
			// getAvailableBlocksLong does not exist on older platforms and throws
			// NoSuchMethodError there, so the int getters are used instead. Both are cast to long
			// before multiplying: 1,000,000 blocks of 4096 bytes give 4,096,000,000, which exceeds
			// the int range.
			availableBytes = fileStats.getAvailableBlocksLong() * fileStats.getBlockSizeLong();
		} catch (NoSuchMethodError e) {
			availableBytes = ((long) fileStats.getAvailableBlocks() * (long) fileStats.getBlockSize());
		}

		// Space must strictly exceed the configured default, and the file count must be within its
		// limit.
		return availableBytes > defaultAvailableSpace && !isImgCountsOverFlow(isSdcard);
	}

	private boolean isImgCountsOverFlow(boolean isSDCardCache) {
		// Starts with the SD card limit and is replaced by the memory limit for phone-memory
		// caches.
		int defaultImgCounts = ImageCacheConfig.DEFAULT_SDCARD_MAX_IMG_COUNTS;
		File imgCacheDir;
		if (isSDCardCache) {
			imgCacheDir = ImageCacheConfig.getImgCacheSDCardFileInstance();
		} else {
			defaultImgCounts = ImageCacheConfig.DEFAULT_MEMORY_MAX_IMG_COUNTS;
			imgCacheDir = ImageCacheConfig.getImgCacheMemoryFileInstance();
		}
		if (imgCacheDir.exists() && imgCacheDir.isDirectory()) {
			String[] cacheFileNames = imgCacheDir.list();
			// Counts every entry in the directory. With a limit of 100, 101 entries count as
			// overflow but 100 do not.
			if (cacheFileNames != null && cacheFileNames.length > defaultImgCounts) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Carries the bitmap together with its target directory, file name, storage choice and whether
	 * to recycle it after saving.
	 */
	public static class CacheImage {
		public CacheImage(Bitmap imageBitmap, String filePath, String fileName, boolean isSdcard, boolean isNeedRecycle) {
			this.imageBitmap = imageBitmap;
			this.filePath = filePath;
			this.fileName = fileName;
			this.isSdcard = isSdcard;
			this.isNeedRecycle = isNeedRecycle;
		}

		public CacheImage(Bitmap imageBitmap, String filePath, String fileName, boolean isNeedRecycle) {
			// The four-argument form always targets the SD card.
			this(imageBitmap, filePath, fileName, true, isNeedRecycle);
		}

		Bitmap imageBitmap;
		String filePath;
		String fileName;
		boolean isSdcard = true;
		boolean isNeedRecycle = false;
	}
}
