/*
 * Coordinates image loads through a singleton holding a static URL-to-weak-bitmap map, a Handler,
 * the global pool and the IO thread. addTask first shows the default bitmap. For a blank URL it
 * reports the default; on a memory hit it shows and reports the cached bitmap. Otherwise it hands
 * the task the map, handler and IO thread and runs it on the pool. shutdownPool stops the pool and
 * the IO thread and empties the map.
 */
package com.garlalia.core.imagecache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.imagecache.TpManagerProject.OnLoadImageCompleteHandlerListener;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class TpManager {
	public static final String TAG = "TpManager";
	private static TpManager instance = new TpManager();
	/**
	 * Weak references let the collector reclaim bitmaps; a cleared reference reads as a cache miss
	 * in getFromMemory.
	 */
	private static HashMap<String, WeakReference<Bitmap>> mImageCache = new HashMap<String, WeakReference<Bitmap>>();
	/**
	 * Created during static initialization of instance, so it binds to the looper of whichever
	 * thread first loads TpManager.
	 */
	private final Handler mHandler = new Handler();
	private static ImageIOThread mImageIOThread;
	private ThreadPoolExecutor mPool = GlobalThreadPool.getGlobalThreadPoolInstance();

	private TpManager() {
	};

	public static TpManager getInstance() {
		// Each call also ensures the IO thread exists, refreshing the static reference.
		mImageIOThread = ImageIOThread.getInstance();
		return instance;
	}

	public void shutdownPool() {
		GlobalThreadPool.shutdownPool();

		if (mImageIOThread != null) {
			mImageIOThread.stopImageIO();
			mImageIOThread = null;
		}

		if (mImageCache != null) {
			mImageCache.clear();
		}
	}

	public void addTask(CacheTask cacheTask) {
		if (cacheTask != null) {
			// The default shows first and is replaced on a memory hit, leaving the view filled
			// while loading.
			showBitmap(cacheTask, cacheTask.getDefaultBitmap());
			String url = cacheTask.getImageUrl();
			if (StringUtils.isBlank(url)) {
				OnLoadImageCompleteHandlerListener handler = cacheTask.getOnLoadImageCompleteHandlerListener();
				if (handler != null) {
					// The listener receives the default bitmap, which may be null.
					handler.loadCompleteHandler(cacheTask.getDefaultBitmap());
				}
			} else {
				Bitmap image = this.getFromMemory(url);
				if (image != null) {
					LogUtil.d(TAG, "getFromMemory -->" + url);
					showBitmap(cacheTask, image);

					OnLoadImageCompleteHandlerListener handler = cacheTask.getOnLoadImageCompleteHandlerListener();
					if (handler != null) {
						handler.loadCompleteHandler(image);
					}
				} else {
					LogUtil.d(TAG, "getFromMemory --> 不存在" + url);
					// Removes an entry whose weak reference was cleared.
					mImageCache.remove(url);// if exist, ensure it is updated by latest bitmap
					// Both are fetched again, because shutdownPool stops the ones held.
					mPool = GlobalThreadPool.getGlobalThreadPoolInstance();
					mImageIOThread = ImageIOThread.getInstance();
					if (mPool != null) {
						cacheTask.setImageCache(mImageCache);
						cacheTask.setHandler(mHandler);
						cacheTask.setImageIOThread(mImageIOThread);
						mPool.execute(cacheTask);
					} else {
						OnLoadImageCompleteHandlerListener handler = cacheTask.getOnLoadImageCompleteHandlerListener();
						if (handler != null) {
							handler.loadCompleteHandler(cacheTask.getDefaultBitmap());
						}
					}
				}
			}
		}
	}

	protected void showBitmap(CacheTask cacheTask, Bitmap image) {
		ImageView imageView = cacheTask.getImageView();

		// A null bitmap leaves the view untouched, so a task without a default keeps the old
		// image.
		if (imageView != null && image != null) {
			imageView.setImageBitmap(image);
		}

	}

	// 在内存缓存中获取bitmap
	private Bitmap getFromMemory(String url) {
		// 首先查询内存缓存
		WeakReference<Bitmap> bitmapWeakReference = mImageCache.get(url);
		if (bitmapWeakReference == null) {
			return null;
		} else {
			return bitmapWeakReference.get();
		}
	}

	/**
	 * Returns the live map itself, so changes made through it affect the cache.
	 */
	public static HashMap<String, WeakReference<Bitmap>> getImageCache() {
		return mImageCache;
	}
}
