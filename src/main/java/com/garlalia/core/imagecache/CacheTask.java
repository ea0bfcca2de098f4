/*
 * Runnable that loads one image into an ImageView, acting only while the view's tag still equals
 * the URL given at construction. In local-only mode it decodes the file named by the URL itself.
 * Otherwise it tries the cache directory under a hashed file name and falls back to an HTTP GET.
 * Each decoded bitmap passes through the optional clip listener. Downloads are queued to
 * ImageIOThread for disk storage, and results are weakly cached in the shared map. The map and the
 * Handler must be set before run, because both are dereferenced without null checks; a missing
 * ImageIOThread only skips disk saving.
 */
package com.garlalia.core.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garlalia.core.imagecache.ImageIOThread.CacheImage;
import com.garlalia.core.imagecache.TpManagerProject.OnBitmapNeedClipListener;
import com.garlalia.core.imagecache.TpManagerProject.OnLoadImageCompleteHandlerListener;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.utils.FileUtils;
import com.garlalia.core.utils.MD5Util;
import com.garlalia.core.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CacheTask implements Runnable {
	private final static String SPLIT_CHAR = "/";
	private static final String PREFIX = "http://";
	private static final int DEFAULT_IN_SAMPLESIZE = 1;
	private static final String TAG = "CacheTask";

	private String mImageUrl;
	private ImageView mImageView;
	private Bitmap mDefaultBitmap;
	/**
	 * When true, the URL is treated as a local file path, and neither the cache directory nor the
	 * network is consulted.
	 */
	private boolean mIsGetLocal = false;
	// 从本地获取图片时，需要的缩放的倍数
	private int mInSampleSize = DEFAULT_IN_SAMPLESIZE;
	/**
	 * Hashed name from achieveFileName. It stays null when init finds that name blank.
	 */
	private String mFileName;
	/**
	 * Cache directory captured in init. A later setImageCachePath does not change it for this
	 * task.
	 */
	private String mFilePath;
	/**
	 * URL-to-bitmap map shared through setImageCache. Its weak values let the collector drop
	 * bitmaps; cacheToMemory needs it set before run.
	 */
	private HashMap<String, WeakReference<Bitmap>> mImageCache;
	/**
	 * Receives the display work from showBitmap, which posts to it without a null check whenever a
	 * bitmap is found.
	 */
	private Handler mHandler;
	private ImageIOThread mImageIOThread;

	/**
	 * 让用户加载图片加载完成后对该图片进行自定义的操作（例如：改变图片的透明度）
	 */
	private final OnLoadImageCompleteHandlerListener mOnLoadImageCompleteHandlerListener;

	/**
	 * 对加载的Bitmap进行裁剪的监听
	 */
	private final OnBitmapNeedClipListener mOnBitmapNeedClipListener;

	public CacheTask(String imageUrl, ImageView imageView) {
		this(imageUrl, imageView, null);
	}

	/**
	 * 
	 * @param imageUrl
	 *            图片的url地址，请勿在网址后面加特殊符号 例如：？（跟参数时，要慎用，请在调用之前测试一下图片能否被解析）
	 * @param imageView
	 * @param defaultBitmap
	 *            初始显示的图片，如果图片WEB端有失败图片，可直接在WEB端处理
	 */
	public CacheTask(String imageUrl, ImageView imageView, Bitmap defaultBitmap) {
		this(imageUrl, imageView, defaultBitmap, false);
	}

	public CacheTask(String imageUrl, ImageView imageView, boolean isGetLocal) {
		this(imageUrl, imageView, null, isGetLocal, DEFAULT_IN_SAMPLESIZE);
	}

	public CacheTask(String imageUrl, ImageView imageView, boolean isGetLocal,
			OnLoadImageCompleteHandlerListener onLoadImageCompleteHandlerListener) {
		this(imageUrl, imageView, null, isGetLocal, DEFAULT_IN_SAMPLESIZE,
				onLoadImageCompleteHandlerListener, null);
	}

	/**
	 * 
	 * @param isGetLocal
	 *            图片是否只从本地获取
	 */
	public CacheTask(String imageUrl, ImageView imageView,
			Bitmap defaultBitmap, boolean isGetLocal) {
		this(imageUrl, imageView, defaultBitmap, isGetLocal,
				DEFAULT_IN_SAMPLESIZE);
	}

	public CacheTask(String imageUrl, ImageView imageView,
			Bitmap defaultBitmap, boolean isGetLocal, int inSampleSize) {
		this(imageUrl, imageView, defaultBitmap, isGetLocal, inSampleSize, null, null);
	}

	/**
	 * @param imageUrl
	 * @param imageView
	 * @param defaultBitmap
	 * @param isGetLocal
	 *            图片是否只从本地获取
	 * @param inSampleSize
	 *            如果从相册获取，这部分需要对获取到的图片进行缩放处理
	 * 
	 * @param onLoadImageCompleteHandlerListener
	 *            让用户加载图片加载完成后对该图片进行自定义的操作（例如：改变图片的透明度）
	 * @param onBitmapNeedClipListener
	 *            对加载的Bitmap进行裁剪的监听
	 */
	public CacheTask(String imageUrl, ImageView imageView,
			Bitmap defaultBitmap, boolean isGetLocal, int inSampleSize,
			OnLoadImageCompleteHandlerListener onLoadImageCompleteHandlerListener,
			OnBitmapNeedClipListener onBitmapNeedClipListener) {

		this.mImageUrl = imageUrl;
		this.mImageView = imageView;
		// The tag records which URL the view currently wants. run and showBitmap compare against
		// it, so a view that is rebound to another URL ignores this task's result.
		mImageView.setTag(imageUrl);

		this.mDefaultBitmap = defaultBitmap;
		this.mIsGetLocal = isGetLocal;
		this.mInSampleSize = inSampleSize;
		this.mOnLoadImageCompleteHandlerListener = onLoadImageCompleteHandlerListener;
		this.mOnBitmapNeedClipListener = onBitmapNeedClipListener;
		// init runs after mImageUrl is set because the file name is derived from it.
		init();
	}

	private void init() {
		mFilePath = ImageCacheConfig.getImageCachePath();

		String fileName = achieveFileName(this.mImageUrl);
		if (!StringUtils.isBlank(fileName)) {
			mFileName = fileName;
		}
	}

	/**
	 * 将url通过一定的算法，将其转化成相应的name
	 * 
	 * @param url
	 * @return
	 */
	private String achieveFileName(String url) {
		String fileName;
		try {
			if (url.startsWith(PREFIX)) {
				url = url.substring(PREFIX.length());
			}
			String fileType = url.substring(url.lastIndexOf("."), url.length());
			fileName = MD5Util.toMd5(url
					.substring(url.indexOf(SPLIT_CHAR), url.length()))
					+ fileType;
		} catch (Exception e) {
			fileName = url;
		}
		return fileName;
	}

	public void run() {
		// 为了防止图片未下载完成，用户界面切换，在这里对可见的屏幕所需标签的图片进行判断
		Object tag = mImageView.getTag();
		// A tag that is identical to or equal to the URL means the view still wants this image;
		// otherwise the task does nothing at all.
		if (tag != null
				&& (tag == this.mImageUrl || tag.equals(this.mImageUrl))) {
			// In local-only mode, a missing or unreadable file shows nothing and never falls back
			// to the server.
			if (mIsGetLocal) {// 是否是从本地获取图片
				Bitmap bm = getFromLocalStorage(this.mImageUrl);
				if (bm != null) {
					showBitmap(bm);
				}
			} else {
				// The disk cache is tried first; the network is used only when it yields null.
				Bitmap bm = getFromLocal();
				if (bm != null) {
					showBitmap(bm);
				} else {
					bm = getFromServer();
					if (bm != null) {
						showBitmap(bm);
					}
				}
			}
		}
	}

	/**
	 * 从服务器获取图片，并缓存在内存和手机上
	 */
	private Bitmap getFromServer() {
		// Network and parse errors are printed and give null, so run shows nothing. A
		// RuntimeException from clipBitmap is not caught and escapes run.
		Bitmap bm = null;
		InputStream is = null;
		DefaultHttpClient httpclient = null;
		LogUtil.d(TAG, "getFromServer--->>>mUrl = " + mImageUrl);
		try {
			// Converting through URL and toURI rejects a malformed address before any request is
			// made.
			HttpGet httpRequest = new HttpGet(new URL(mImageUrl).toURI());
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			is = bufHttpEntity.getContent();
			Options options = new BitmapFactory.Options();
			// The caller's sample size applies to downloads too; 2, for example, halves each
			// dimension.
			options.inSampleSize = this.mInSampleSize;
			bm = BitmapFactory.decodeStream(is, null, options);
			bufHttpEntity.consumeContent();

			// 是否需要对下载下来的图片进行处理
			bm = clipBitmap(bm, true);
			// The map is filled after clipping, so it holds the bitmap that is actually displayed.
			cacheToMemory(mImageUrl, bm);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpclient != null) {
				// A new client is created for each download, and shutting down its connection
				// manager releases its connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return bm;
	}

	/**
	 * 从手机本地获取图片
	 */
	private Bitmap getFromLocal() {
		Bitmap bitmap = null;

		// While FileUtils.isDeletingCacheImages is set, the disk is skipped, so run downloads the
		// image instead.
		if (!FileUtils.isDeletingCacheImages && mFilePath != null) {
			String path = mFilePath + SPLIT_CHAR + getFileName();
			File file = new File(path);

			if (file.exists()) {
				LogUtil.d(TAG, "getFromLocal 存在——" + path);
				// Clipping passes false because the file is already on disk.
				bitmap = clipBitmap(getBitmapByFdPath(file.getAbsolutePath()), false);
				cacheToMemory(mImageUrl, bitmap);
			} else {
				LogUtil.d(TAG, "getFromLocal 不存在——" + path);
			}
		}
		return bitmap;
	}

	/**
	 * 显示图片
	 * 
	 * @param bm
	 *            后期生成的图片
	 */
	private void showBitmap(final Bitmap bm) {
		// The view update runs on the handler's thread. The tag is checked again there because it
		// can change between decoding and display.
		mHandler.post(new Runnable() {
			public void run() {
				Object tag = mImageView.getTag();
				if (tag != null
						&& (tag == mImageUrl || tag.equals(mImageUrl))) {
					mImageView.setImageBitmap(bm);
				}

				// The listener runs even when the tag no longer matches and the view was left
				// unchanged.
				if (mOnLoadImageCompleteHandlerListener != null) {
					mOnLoadImageCompleteHandlerListener.loadCompleteHandler(bm);
				}
				mDefaultBitmap = null;
			}
		});
	}

	/**
	 * 获取本地存储的图片
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap getFromLocalStorage(String path) {
		// Here the path is the URL itself. An empty path, or a file that does not exist, gives
		// null.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				LogUtil.d(TAG, "getFromLocalStorage 存在   ——-  " + path);
				Bitmap bitmap = getBitmapByFdPath(file.getAbsolutePath());
				Bitmap clipped = clipBitmap(bitmap, false);
				cacheToMemory(mImageUrl, clipped);
				return clipped;
			} else {
				LogUtil.d(TAG, "getFromLocalStorage 不存在   ——-  " + path);
			}
		}
		return null;
	}

	private Bitmap clipBitmap(Bitmap bitmap, boolean isNeedCache) {
		Bitmap result;
		// A null or recycled input yields null, and nothing is queued for saving.
		if (bitmap == null || bitmap.isRecycled()) {
			result = null;
		} else if (mOnBitmapNeedClipListener != null) {
			result = mOnBitmapNeedClipListener.onClipBitmap(bitmap);
			if (result == null) {
				// A listener that returns null or a recycled bitmap aborts the task with this
				// exception.
				throw new RuntimeException("the bitmap is null");
			}

			if (result.isRecycled()) {
				throw new RuntimeException("the bitmap has been recycled");
			}

			if (bitmap != null && !bitmap.isRecycled()) {
				// The unclipped input is recycled here, so the listener must return a separate
				// bitmap rather than the one it was given.
				bitmap.recycle();
			}

			if (isNeedCache) {
				// The clipped copy is queued with true as its recycle flag; an unclipped bitmap
				// below gets false.
				cacheBitmap(result, true);
			}
		} else {
			if (isNeedCache) {
				cacheBitmap(bitmap, false);
			}
			result = bitmap;
		}
		return result;
	}

	private void cacheBitmap(Bitmap bm, boolean needRecycle) {
		// Without an ImageIOThread nothing is saved. The fourth CacheImage argument records
		// whether external storage was mounted at save time.
		if (bm != null && mImageIOThread != null) {
			CacheImage cacheImage;
			if (ImageCacheConfig.getSDpath() != null) {
				cacheImage = new CacheImage(bm, mFilePath, mFileName, true,
						needRecycle);
			} else {
				cacheImage = new CacheImage(bm, mFilePath, mFileName, false,
						needRecycle);
			}
			mImageIOThread.saveImage(cacheImage);
		}
	}

	/**
	 * 将图片以url为键缓存到内存中。
	 * 
	 * @param imageUrl
	 * @param bitmap
	 */
	private void cacheToMemory(String imageUrl, Bitmap bitmap) {
		// The map is keyed by the task URL. An entry that is already present, even one whose weak
		// value was cleared, is not replaced.
		if (!mImageCache.containsKey(imageUrl)) {
			LogUtil.d(TAG, "cacheToMemory-->");
			WeakReference<Bitmap> reference = new WeakReference<Bitmap>(bitmap);
			mImageCache.put(mImageUrl, reference);
		}
	}

	private Bitmap getBitmapByFdPath(String path) {
		Options bfOptions = new Options();
		Bitmap bm = null;
		bfOptions.inDither = false;
		// inPurgeable and inInputShareable let the system reclaim the decoded pixel memory. The 32
		// KB inTempStorage serves as the decoder's scratch buffer.
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[32 * 1024];
		File file = new File(path);
		FileInputStream fs = null;
		try {
			// A missing file leaves fs null, so the method returns whatever the bounds-only pass
			// produced, which is null.
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (mIsGetLocal) {// 是否是从本地获取图片
			// The bounds-only pass reads the size without pixels and returns null. A sample size
			// given by the caller is kept; else inSampleSize is round(outHeight / 280): an image
			// 1120 px tall gives 4, and one under 140 px gives 0, which BitmapFactory treats as 1.
			bfOptions.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeFile(path, bfOptions);
			bfOptions.inSampleSize = mInSampleSize != DEFAULT_IN_SAMPLESIZE ? mInSampleSize
					: Math.round(bfOptions.outHeight / 280f);
			bfOptions.inJustDecodeBounds = false;
		}
		try {
			if (fs != null) {
				// Decoding goes through the open file's descriptor, using the options prepared
				// above.
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * Changing the URL does not update the view tag or mFileName, so run compares the old tag
	 * against the new URL.
	 */
	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageView(ImageView imageView) {
		this.mImageView = imageView;
	}

	public Bitmap getDefaultBitmap() {
		return mDefaultBitmap;
	}

	public void setDefaultBitmap(Bitmap defaultBitmap) {
		this.mDefaultBitmap = defaultBitmap;
	}

	public String getFileName() {
		return mFileName;
	}

	/**
	 * Overrides the hashed name that getFromLocal reads and that disk saves use.
	 */
	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public HashMap<String, WeakReference<Bitmap>> getImageCache() {
		return mImageCache;
	}

	/**
	 * Must be called before run, because cacheToMemory dereferences the map.
	 */
	public void setImageCache(HashMap<String, WeakReference<Bitmap>> imageCache) {
		this.mImageCache = imageCache;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public ImageIOThread getImageIOThread() {
		return mImageIOThread;
	}

	/**
	 * Optional; without an ImageIOThread, downloaded bitmaps are kept only in memory.
	 */
	public void setImageIOThread(ImageIOThread imageIOThread) {
		this.mImageIOThread = imageIOThread;
	}

	public OnLoadImageCompleteHandlerListener getOnLoadImageCompleteHandlerListener() {
		return mOnLoadImageCompleteHandlerListener;
	}

	public OnBitmapNeedClipListener getOnBitmapNeedClipListener() {
		return mOnBitmapNeedClipListener;
	}
}
