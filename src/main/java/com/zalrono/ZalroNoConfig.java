/*
 * Shared constants: sort order strings, subject codes, redo-mode codes, byte sizes and storage
 * paths built from ImageCacheConfig.
 */
package com.zalrono;

import com.garlalia.core.imagecache.ImageCacheConfig;

public interface ZalroNoConfig {

	public final static String SORT_BY_ASC = "asc";

	public final static String SORT_BY_DESC = "desc";


	// 学科值
	public final static int CHINESE = 1;
	public final static int MATH = 2;
	public final static int ENGLISH = 3;
	public final static int PHYSICAL = 4;
	public final static int CHEMICAL = 5;
	public final static int OTHER = 14;

	public final static int ALL_RECALL = 0;// 全部重做
	public final static int MISS_RECALL = 1;// 不会重做
	public final static int TODAY_RECALL = 2;// 今日重做
	public final static int NOT_RECALL = 3;// 不再重做

	/**
	 * Path fields are computed once when the interface is first initialized, so later changes to
	 * the ImageCacheConfig paths are not picked up.
	 */
	public final static String TAKE_PHOTO_PATH = ImageCacheConfig
			.getGlobalWorkingPath() + "/temp.jpg";

	/**
	 * Sizes in bytes, e.g. _5M is 5 × 1,048,576 = 5,242,880.
	 */
	public final static int _1M = 1024 * 1024;
	public final static int _5M = 1024 * 1024 * 5;
	public final static int _10M = 1024 * 1024 * 10;

	public final static String cropped_images = ImageCacheConfig
			.getImageCachePath()
			+ "/photos/";

	public final static String cropped_images_for_myanswer_wndactivity = ImageCacheConfig
			.getImageCachePath() + "/wndactivity";

	public static final String audios = ImageCacheConfig
			.getGlobalWorkingPath() + "/easy_tech" +
			"/ZalroNo/.audios/";

}
