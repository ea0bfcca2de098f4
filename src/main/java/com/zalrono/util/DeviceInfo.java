/*
 * Gathers the OS release, the screen size, and the Build PRODUCT and BRAND values into a static
 * map. It returns that map serialized as a JSON string with fastjson and logs each step. The map
 * is shared across calls, so each call overwrites the same keys.
 */
package com.zalrono.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.utils.StringEscapeUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息
 * 
 */
public class DeviceInfo {
	public static final String TAG = "DeviceInfo";

	private static final Map<String, String> infos = new HashMap<String, String>();

	/**
	 * 收集设备信息
	 * 
	 * @param context
	 */
	public static String collectDeviceInfo(Context context) {
		String currentapiVersion = Build.VERSION.RELEASE;
		LogUtil.e(TAG, "系统版本号为     ===   " + currentapiVersion);
		infos.put("SYS_VER", currentapiVersion);

		// 获取屏幕的宽高
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		LogUtil.e(TAG, "display =   " + screenWidth + "@" + screenHeight);
		// Stored as width@height, e.g. "1080@1920".
		infos.put("DISPLAY", screenWidth + "@" + screenHeight);

		// Reflection walks every declared Build field and keeps only PRODUCT and BRAND. Their
		// values are escaped with escapeJava before going into the JSON. A failure on one field is
		// logged and the loop continues.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				if ("PRODUCT".equals(field.getName().trim())) {
					String product = field.get(null).toString();
					infos.put(field.getName(), StringEscapeUtils.escapeJava(product));
					LogUtil.e(TAG, field.getName() + " : " + field.get(null));
				}
				if ("BRAND".equals(field.getName().trim())) {
					String brand = field.get(null).toString();
					infos.put(field.getName(), StringEscapeUtils.escapeJava(brand));
					LogUtil.e(TAG, field.getName() + " : " + field.get(null));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "an error occured when collect crash info /b" + e.toString());
			}
		}
		String str = JSON.toJSONString(infos);
		LogUtil.e(TAG, "fast json 传递过来的内容       =====   " + str);

		return str;
	}
}
