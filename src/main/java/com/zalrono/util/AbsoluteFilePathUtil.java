package com.zalrono.util;

import android.os.Environment;

/**
 * 绝对路径工具类
 */
public class AbsoluteFilePathUtil {
	
	/**
	 * 添加题目后存放图片的路径
	 */
	public static final String addedImagePath = Environment.getExternalStorageDirectory() +"/addedimage.jpg";

	/**
	 * 错题本详细界面，添加图片目录
	 */
	public static final String addedImageDir = Environment.getExternalStorageDirectory()
			+ "/com/garlalia/wronghomework/photos/addedimageforwrongnotedetail";

}
