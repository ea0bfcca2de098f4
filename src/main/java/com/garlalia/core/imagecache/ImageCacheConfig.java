/*
 * Holds image cache constants and resolves cache directories. It uses the external storage root
 * when it is mounted, otherwise the app's files directory, each followed by "/easy_tech/.image". A
 * non-blank path set through setImageCachePath takes precedence over that default.
 */
package com.garlalia.core.imagecache;

import android.os.Environment;

import com.garlalia.core.utils.ContextProvider;
import com.garlalia.core.utils.StringUtils;

import java.io.File;

/**
 * 图片缓存的相关常量
 * 
 */
public final class ImageCacheConfig {


	/**
	 * 缓存的根目录
	 */
	public static final String ROOT_DIR = "/easy_tech";
	/**
	 * 缓存的图片路径
	 */
	public static final String IMAGE_CACHE_DIR = "/.image";
	
	/**
	 * 存储图片的jpg后缀
	 */
	public static final String SUFFIX_JPG = ".jpg";
	/**
	 * 存储图片的jpeg后缀
	 */
	public static final String SUFFIX_JPEG = ".jpeg";
	/**
	 * 存储图片的png后缀
	 */
	public static final String SUFFIX_PNG = ".png";
	
	/**
	 * 图片的质量
	 */
	public static final int IMAGE_QUALITY = 100;
	
	/**
	 * jvm内存可用容量
	 */
	public static final long DEFAULT_MEMORY_AVAILABLE_SPACE = 100 * 1024 * 1024;
	/**
	 * SD卡默认可用容量
	 */
	public static final long DEFAULT_SDCARD_AVAILABLE_SPACE = 200 * 1024 * 1024;
	/**
	 * 内存缓存的默认图片最大数量
	 */
	public static final int DEFAULT_MEMORY_MAX_IMG_COUNTS = 2000;
	/**
	 * SD卡缓存的默认图片最大数量
	 */
	public static final int DEFAULT_SDCARD_MAX_IMG_COUNTS = 3000;
	
	private static String mImageCachePath;
	
	private static String sWorkingPath = null;
	/**
	 * 图片缓存系统的默认路径（自己手动设置的路径优先级高）
	 */
	public static final String DEFAULT_IMAGE_CACHE_PATH = getGlobalWorkingPath() + ROOT_DIR + IMAGE_CACHE_DIR;
	private static File imgCacheSDCardFile;
	private static File imgCacheMemoryFile;
	
	private ImageCacheConfig() {
		
	}
	
	public static File getImgCacheSDCardFileInstance() {
		// Created on the first call from the cache path at that time; a later setImageCachePath
		// does not change it.
		if(imgCacheSDCardFile == null) {
			imgCacheSDCardFile = new File(getImageCachePath());
		}
		return imgCacheSDCardFile;
	}
	
	public static File getImgCacheMemoryFileInstance() {
		if(imgCacheMemoryFile == null) {
			// Always under the app's internal files directory, whether or not external storage is
			// mounted.
			imgCacheMemoryFile = new File(getNoSDpath() + ROOT_DIR + IMAGE_CACHE_DIR);
		}
		return imgCacheMemoryFile;
	}
	
	public static void setImageCachePath(String imageCachePath) {
		mImageCachePath = imageCachePath;
	}
	
	public static String getImageCachePath() {
		if(!StringUtils.isBlank(mImageCachePath)) {
			return mImageCachePath;
		} else {
			return DEFAULT_IMAGE_CACHE_PATH;
		}
	}
	
	/**
	 * 获取安装包文件根路径
	 * 
	 * @return
	 */
	public static String getGlobalWorkingPath() {
		if (sWorkingPath == null) {
			String sdPath = getSDpath();
			if (StringUtils.isBlank(sdPath)) {
				// 无SD卡时不缓存，下次重新判断
				return getNoSDpath();
			} else {
				// Only an external path is remembered; once it is stored, later unmounts are not
				// noticed.
				sWorkingPath = sdPath;
			}
		}
		return sWorkingPath;
	}
	
	/**
	 * 获取手机根路径
	 * 
	 * @return
	 */
	public static String getSDpath() {
		File sdDir = null;
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}

		// Null when external storage is not mounted.
		return sdDir == null ? null : sdDir.toString();
	}
	
	/**
	 * 获取手机存储空间默认根路径
	 * @return
	 */
	public static String getNoSDpath() {
		return ContextProvider.getApplicationContext().getFilesDir().toString();
	}
}
