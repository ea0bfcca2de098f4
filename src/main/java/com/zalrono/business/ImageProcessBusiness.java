/*
 * Loads a Bitmap for an Activity, scaled down roughly to the screen size. The image comes from the
 * launching Intent's "path" extra or, when that is absent, from its data Uri. A Uri path whose
 * file lacks a recognised two-byte image header is resolved to a file path through a MediaStore
 * query. Decoding runs twice: first for bounds only, then with a sample size chosen from the
 * image-to-screen ratio. Caught failures are printed and leave the returned Bitmap null.
 */
package com.zalrono.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.garlalia.core.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 从路径中获取图片
 *
 */
public class ImageProcessBusiness {

    /**
     * The "path" extra wins whenever it is non-null; only otherwise is the data Uri used, and any
     * exception on that branch, including one from a missing Uri, leaves the result null.
     */
    @SuppressLint("NewApi")
    public static Bitmap getBitmap(Activity context) {
        Bitmap mBitmap = null;
        Intent intent = context.getIntent();
        String path = intent.getStringExtra("path");

        // 非拍照获取
        if (path == null) {
            Uri uri = intent.getData();
            try {
                String uriStr = uri.getPath();
                // The MediaStore lookup is skipped when the Uri's own path already names a
                // readable file with a known image header.
                if (!isPicture(uriStr)) {
                    uriStr = getPath(uri, context);// 查询真实路径
                }
                // getPath gives no path when the media query finds nothing
                if (uriStr != null) {
                    mBitmap = getBitmap(uriStr, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mBitmap = getBitmap(path, context);
        }

        return mBitmap;
    }

    /**
     * Returns true only when the file's first two bytes match one of the three listed header
     * values; blank paths, directories, and files that are empty or cannot be opened give false.
     */
    private static boolean isPicture(String path) {
        boolean result = false;
        if (StringUtils.isBlank(path)) {
            return result;
        }
        File file = new File(path);
        if (file == null || file.isDirectory()) {
            return result;
        }
        try {
            InputStream is = new FileInputStream(path);
            byte[] b = new byte[2];
            if (is.read(b) != -1) {
                int fileType = 0;
                String pictureHead = ""; //获得文件前部数据
                // Each byte is masked to 0..255 and appended in decimal, so the bytes 255 and 216
                // build "255216", which the switch below matches as JPG.
                for (int i = 0; i < b.length; i++) {
                    int v = b[i] & 0xFF;
                    pictureHead += Integer.toString(v);
                }
                switch (Integer.parseInt(pictureHead)) {
                    case 255216: // JPG
                        fileType = 1;
                        break;
                    case 13780: // PNG
                        fileType = 2;
                        break;
                    case 6677:  // BMP
                        fileType = 3;
                    default:
                        break;
                }
                if (fileType > 0) {
                    result = true;
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从路径获取图片并设置
     */
    @SuppressLint("NewApi")
    public static Bitmap getBitmap(String path, Activity context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 只读取大小
        // A bounds-only decode returns no bitmap and only fills outWidth and outHeight, so this
        // value is replaced by the second decode.
        Bitmap mBitmap = BitmapFactory.decodeFile(path, opts);

        int widBitmap = opts.outWidth;
        int heiBitmap = opts.outHeight;
        // A zero dimension (the file could not be read) is replaced by an assumed 500x300 size.
        if (widBitmap == 0 || heiBitmap == 0) {
            widBitmap = 500;
            heiBitmap = 300;
        }
        // 处理屏幕大小
        DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
        int widDisplay = dm.widthPixels;
        int heiDisplay = dm.heightPixels;
        try {
            // 默认采样率
            opts.inSampleSize = 1;
            // Integer division truncates, so an image up to twice the screen size in a dimension
            // gives 1, and a smaller one gives 0. A zero screen dimension throws
            // ArithmeticException, which the catch turns into a sample size of 6.
            int widRatio = widBitmap / widDisplay;
            int heiRatio = heiBitmap / heiDisplay;
            // The default of 1 is replaced when either ratio exceeds 1, by the larger one. For
            // example, a 1080x1920 screen and a 4000x3000 image give ratios 3 and 1, so the
            // sample size is 3.
            if (heiRatio > 1 || widRatio > 1) {
                if (heiRatio > widRatio) {
                    opts.inSampleSize = heiRatio;
                } else {
                    opts.inSampleSize = widRatio;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            opts.inSampleSize = 6;
        }
        opts.inJustDecodeBounds = false;// 读取图片并分配空间
        try {
            // If this decode runs out of memory, mBitmap still holds the null from the bounds-only
            // pass, so null is returned.
            mBitmap = BitmapFactory.decodeFile(path, opts);
        } catch (java.lang.OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * 将uri转为路径
     */
    private static String getPath(Uri uri, Activity context) {
        // When the cursor is null, shows a toast, finishes the Activity and returns null, which
        // the caller's null check absorbs.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            Toast.makeText(context, "选择的媒体类型不正确", 2)
                    .show();
            context.finish();
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // On an empty result, moveToFirst fails and getString throws. The caller's catch absorbs
        // that and leaves the Bitmap null.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
