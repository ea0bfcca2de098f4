package com.zalrono.util;

import android.annotation.SuppressLint;

import com.garlalia.core.http.PoolingClientConnectionManager;
import com.zalrono.context.GlobalApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @ClassName: ServerTimeUtil
 * @Description: 获取服务器时间的工具类
 */
public class ServerTimeUtil {
	// 默认是本地时间不是服务器时间

	@SuppressLint("SimpleDateFormat")
	public static String getServerTime(String token) {
		// The returned string is the server's time from the request below, or the device clock
		// when it fails, formatted as yyyy-MM-dd HH:mm:ss. isTodayRecall compares the part before
		// the space. Any failure is printed and ignored.
		SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sft.format(new Date(System.currentTimeMillis()));
		try {
			String parameter = String.format(
					ServerURLConstantUtil.SERVER_TIME, GlobalApplication.token);
			String jsonStr = PoolingClientConnectionManager
					.doHttpGet(parameter);
			JSONObject jsonObj = new JSONObject(jsonStr);
			boolean success = jsonObj.getBoolean("success");
			String data = "";
			if (success) {
				data = jsonObj.getString("data");
				time = JsonParseUtil.parseServerTime(data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return time;
	}
}
