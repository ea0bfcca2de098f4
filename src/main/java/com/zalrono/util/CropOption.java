package com.zalrono.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 图片裁剪工具类
 *
 */
public class CropOption {
	/** 程序运行图标 */
	public Drawable icon;
	
	/** 程序运行标题 */
	public CharSequence title;
	
	/** 运行程序的意图 */
	public Intent appIntent;
}
