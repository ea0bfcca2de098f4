/*
 * Static entry points for loading an image into an ImageView. Each overload wraps its arguments in
 * a CacheTask and passes it to the shared TpManager's addTask. addTask shows any default bitmap,
 * then serves a memory-cache hit or runs the task on the thread pool.
 */
package com.garlalia.core.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garlalia.core.imagecache.TpManagerProject.OnBitmapNeedClipListener;
import com.garlalia.core.imagecache.TpManagerProject.OnLoadImageCompleteHandlerListener;

public class ImageUtils {
    /**
     * Fetched once at class initialization; TpManager.getInstance also starts the ImageIOThread at
     * that point.
     */
    private static TpManager mTpManager = TpManager.getInstance();

    /**
     * 加载并显示网络图片
     *
     * @param url 图片通信url
     * @param mImgView  显示图片的view对象
     */
    public static void showImageForSingleView(String url, ImageView mImgView) {
        // With no default bitmap, the view keeps its current image until a bitmap arrives.
        mTpManager.addTask(new CacheTask(url, mImgView));
    }
    public static void showImageForSingleView(String url, ImageView mImgView,
                                              boolean isGetLocal) {
        mTpManager.addTask(new CacheTask(url, mImgView, isGetLocal));
    }

    public static void showImageForSingleView(String url, ImageView mImgView,
                                              boolean isGetLocal, OnLoadImageCompleteHandlerListener onLoadImageCompleteHandlerListener) {
        // The listener may be called straight away on the calling thread when the URL is blank or
        // the memory cache hits.
        mTpManager.addTask(new CacheTask(url, mImgView, isGetLocal, onLoadImageCompleteHandlerListener));
    }

    /**
     * 加载并显示网络图片
     */
    public static void showImageForSingleView(String url, ImageView mImgView, Bitmap defbit) {
        mTpManager.addTask(new CacheTask(url, mImgView, defbit));
    }

    public static void showImageForSingleView(String url, ImageView mImgView, Bitmap defbit, boolean isGetLocal) {
        mTpManager.addTask(new CacheTask(url, mImgView, defbit, isGetLocal));
    }

    public static void showImageForSingleView(String url, ImageView mImgView, Bitmap defbit, boolean isGetLocal,
                                              int inSampleSize, OnLoadImageCompleteHandlerListener onLoadImageCompleteHandlerListener,
                                              OnBitmapNeedClipListener onBitmapNeedClipListener) {
        // The only overload that passes a sample size and a clip listener into the task.
        mTpManager.addTask(new CacheTask(url, mImgView, defbit, isGetLocal, inSampleSize, onLoadImageCompleteHandlerListener, onBitmapNeedClipListener));
    }
}
