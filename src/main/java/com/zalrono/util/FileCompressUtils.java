/*
 * Shrinks a picture file for storage. A file of at least 128 KiB is decoded downsampled toward a
 * requested size, written as JPEG into a target folder, and the source is then deleted. JPEG
 * quality is then lowered in steps of 5 until the file falls under the limit or quality would drop
 * below 10. Smaller files are returned by path untouched, and any failure returns an empty string.
 */
package com.zalrono.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件压缩
 */
public class FileCompressUtils {

	private static final String TAG = "FileCompressUtils";

	/**
	 * 最佳的图片压缩最小值
	 */
	private static final int SMALLEST_PERFECT = 10;

	/**
	 * 图片进行压缩的最大值
	 */
	private static final int MAX_PIC_SIZE = 128 * 1024;

	/**
	 * 压缩文件
	 * 
	 * @param filePath
	 *            pic的路径
	 * @param quality
	 *            压缩到的质量
	 * @param fDir
	 *            存储的文件夹
	 */
	public static String compressFile(String filePath, int quality, File fDir, String newFileName, int reqWidth,
			int reqHeight) {

		if (filePath == null) {
			return "";
		}

		try {
			File f = new File(filePath);
			// Files under MAX_PIC_SIZE (131072 bytes) keep their original path and are not
			// re-encoded.
			if (f.length() >= MAX_PIC_SIZE) {
				Bitmap bm = getSmallBitmap(filePath, reqWidth, reqHeight);

				File newFile = new File(fDir, newFileName);

				FileOutputStream fos = new FileOutputStream(newFile);

				bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.close();
				// 删除未压缩前的文件
				f.delete();
				// 再次进行大小检查
				if (newFile.length() >= MAX_PIC_SIZE) {
					// compress starts at quality minus 5; for example, quality 80 tries 75, 70 and
					// so on down to 10 while the file is still too large.
					compress(newFile, quality, bm);
				}
				// 返回路径
				return newFile.getAbsolutePath();
			} else {
				return f.getAbsolutePath();
			}
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		}

		return "";
	}

	/**
	 * 压缩文件
	 * 
	 * @param newFile
	 * @param quality
	 * @param bm
	 */
	private static void compress(File newFile, int quality, Bitmap bm) {

		// Each recursion lowers quality by 5 and stops before going under SMALLEST_PERFECT, so the
		// file can still exceed the limit after quality 10.
		quality -= 5;

		if (quality < SMALLEST_PERFECT) {
			return;
		}

		long length = newFile.length();

		if (length < MAX_PIC_SIZE) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(newFile);

			bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();

			// 再次进行大小检查
			long newLength = newFile.length();

			if (newLength >= MAX_PIC_SIZE) {
				compress(newFile, quality, bm);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用options进行图片的缩放
	 * 
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		// 首先不读入图片，仅获取图片的大小
		final BitmapFactory.Options options = new BitmapFactory.Options();

		// 进行各种图片参数的配置
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(filePath, options);
		// 计算图片的缩放值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// 再次读入bitmap
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 如何进行图片的缩放
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return 图片缩放值
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000x3000 image with a 1000x1000 request gives a height ratio of 3 and a
		// width ratio of 4. The larger ratio is taken, so inSampleSize is 4 and both sides shrink
		// at least as much as the request needs.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

}
