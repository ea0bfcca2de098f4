/*
 * Keeps a login token in GlobalApplication.token by logging in again with credentials saved on the
 * device. storeNameAndPassword encodes a "name:...;pwd:..." string through EncryptString into
 * files/.system/fs/androidFile.txt, and getNameAndPassword reads it and decodes it back. setToken
 * parses that string, posts it to api/login and stores the returned token. When the server rejects
 * the login or returns a blank token, ExitApp's onTerminate is called and the login screen is
 * opened.
 */
package com.zalrono.util;

import android.content.Intent;
import android.text.TextUtils;

import com.garlalia.core.EncryptString;
import com.garlalia.core.activity.ExitApp;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.utils.ContextProvider;
import com.garlalia.core.utils.FileUtils;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.activity.LogonActivity;
import com.zalrono.bean.LogonResponseBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.context.GlobalApplication;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * 检测token
 */
public class CheckTokenUtils {

	/**
	 * 设置token
	 */
	public static synchronized void setToken() {

		// Does nothing if a token is already held. Because the method is synchronized, a caller
		// that waits on another login finds the token already set if that login succeeded.
		if (TextUtils.isEmpty(GlobalApplication.token)) {
			String nameAndPWD = getNameAndPassword();
			if (TextUtils.isEmpty(nameAndPWD)) {
				return;
			}
			String[] namePWD = nameAndPWD.split(";");

			String name = "";
			String pwd = "";

			if (namePWD == null || namePWD.length < 1) {
				return;
			}

			// Example: "name:u1;pwd:abc" splits into "name:u1" and "pwd:abc", giving name "u1" and
			// pwd "abc". A pair with no colon or with several colons is skipped, so its field
			// stays empty.
			for (int index = 0; index < namePWD.length; index++) {
				String[] keyValue = namePWD[index].split(":");
				if (keyValue == null || keyValue.length != 2) {
					continue;
				}
				if (keyValue[0].equals("name")) {
					name = keyValue[1];
				} else if (keyValue[0].equals("pwd")) {
					pwd = keyValue[1];
				}
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", name);
			map.put("password", pwd);

			try {
				// A network or parsing failure goes to the catch below, which only prints the
				// stack trace; the token stays empty and the user is not sent to the login screen.
				String resultContent = PoolingClientConnectionManager.doHttpPost("api/login", 3, map, null);

				LogonResponseBean<ResponseBean> resBean = JsonParseUtil.logonResParse(resultContent);
				boolean success = resBean.isSuccess();
				if (success) {
					if (!StringUtils.isBlank(resBean.getToken())) {
						GlobalApplication.token = resBean.getToken();
					} else {
						clearActivitiesAndBackToLogin();
					}
				} else {
					clearActivitiesAndBackToLogin();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证失败退出，返回到登录页面。
	 */
	public static void clearActivitiesAndBackToLogin() {
		ExitApp.getExitApp().onTerminate();
		Intent intent = new Intent(ContextProvider.getApplicationContext(), LogonActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		ContextProvider.getApplicationContext().startActivity(intent);

	}

	/**
	 * 获取用户名密码
	 */
	public static String getNameAndPassword() {
		String nameAndPWD = "";
		// Returns an empty string when either the directory or the file is missing, which setToken
		// treats as having nothing to log in with.
		File f = new File(ContextProvider.getApplicationContext().getFilesDir(), ".system/fs");
		if (!f.exists()) {
			return nameAndPWD;
		}
		File f1 = new File(f, "androidFile.txt");
		if (!f1.exists()) {
			return nameAndPWD;
		}
		nameAndPWD = FileUtils.read(f1.getAbsolutePath());
		// 0：解密
		nameAndPWD = EncryptString.getInstance().GetEncryptData(0, nameAndPWD);

		return nameAndPWD;
	}

	/**
	 * 存储用户名密码
	 * 
	 * @param name
	 *            用户名
	 * @param password
	 *            密码
	 */
	public static void storeNameAndPassword(String name, String password) {

		File f = new File(ContextProvider.getApplicationContext().getFilesDir(), ".system/fs");
		if (!f.exists()) {
			f.mkdirs();
		}
		File f1 = new File(f, "androidFile.txt");

		// Same key:value;key:value layout that setToken parses.
		String nameAndPassword = "name:" + name + ";pwd:" + password;

		// 1：加密
		nameAndPassword = EncryptString.getInstance().GetEncryptData(1, nameAndPassword);

		PrintWriter out = null;
		try {
			// createNewFile does nothing when the file exists, and PrintWriter then truncates it,
			// so each call replaces the earlier credentials.
			f1.createNewFile();
			out = new PrintWriter(f1);
			out.write(nameAndPassword);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}

	}

}
