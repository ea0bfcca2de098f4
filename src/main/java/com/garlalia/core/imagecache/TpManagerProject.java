/*
 * Holds the image-loading callback interfaces and a static shortcut that shuts down TpManager's
 * pool, IO thread and cache.
 */
package com.garlalia.core.imagecache;

import android.graphics.Bitmap;

public final class TpManagerProject {

    public interface OnLoadImageCompleteHandlerListener {
        void loadCompleteHandler(Bitmap defaultBitmap);
    }

    public interface OnBitmapNeedClipListener {
        Bitmap onClipBitmap(Bitmap bitmap);
    }

    public static void shutdownPool() {
        TpManager.getInstance().shutdownPool();
    }

}
