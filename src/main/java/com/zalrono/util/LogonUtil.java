/*
 * Logs in with credentials saved on the device and reports the outcome through an optional
 * Handler. logon reads the saved name and stored password from the "data" preferences. When a name
 * exists and the network is up, it runs LogonTask, which clears the local database, posts the
 * credentials with device info and maps the reply to a marker string. On the main thread,
 * onPostExecute sends FIRST_LOGIN, LOGIN_SUCCESS or LOGIN_FAIL to the Handler. On success it also
 * saves the account, publishes the new token to GlobalApplication and fetches reminder times.
 */
package com.zalrono.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.garlalia.core.EncryptString;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.activity.SplashActivity;
import com.zalrono.bean.LogonResponseBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.net.NetworkState;

import java.net.SocketTimeoutException;
import java.util.HashMap;

public class LogonUtil {

	private final Context mContext;
	private final ReminderTimeUtil reminderTimeUtil;
	private SharedPreferences sp;
	private String userName = "";
	private String passwd = "";
	/**
	 * Holds the token from the last reply until saveUserLoginInfo publishes it; a blank token in
	 * the reply leaves it as it was.
	 */
	private String token = "";

	public LogonUtil(Context context) {
		this.mContext = context;
		this.reminderTimeUtil = new ReminderTimeUtil(context);
	}

	/**
	 * Null when the one-argument constructor is used; every send checks for that.
	 */
	private Handler mHandler;

	public LogonUtil(Context activity, Handler handler) {
		this.mContext = activity;
		this.mHandler = handler;
		this.reminderTimeUtil = new ReminderTimeUtil(activity);
	}

	public void logon() {
		userName = mContext.getSharedPreferences("data", Context.MODE_PRIVATE).getString("name", "");
		// The stored value, written with mode 1 in storeAccountToSP, is read back here with mode
		// 0.
		passwd = EncryptString.getInstance().GetEncryptData(0, mContext.getSharedPreferences("data", Context.MODE_PRIVATE).getString("password", ""));

		LogUtil.e("sss", "用户名不为空，直接跳过登录界面进入程序。。。the name is   " + userName);
		// 获取到用户名密码。说明之前成功登陆过
		if (!StringUtils.isBlank(userName)) {
			// 检测当前网络可用性，无网络则提示。
			if (NetworkState.isNetConnected(mContext)) {
				// Reached only with a saved name and a live network; every other path reports
				// LOGIN_FAIL at once without touching the database.
				String[] params = { userName, passwd };
				new LogonTask().execute(params);
			} else {
				Toast.makeText(mContext, "检测不到网络", Toast.LENGTH_SHORT).show();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(SplashActivity.LOGIN_FAIL);// normal logon fail
				}
			}

		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(SplashActivity.LOGIN_FAIL);// normal logon fail
			}
		}

	}

	private class LogonTask extends AsyncTask<String, Void, String> {
		String resStr;

		@Override
		protected String doInBackground(String... params) {
			// 每次登陆的时候都清空数据库
			clear();
			// The trimmed values are what get sent and later saved, so stored credentials never
			// carry surrounding spaces.
			userName = params[0].trim();
			passwd = params[1].trim();
			// 添加机器码
			String systemInfo = DeviceInfo.collectDeviceInfo(mContext);

			try {

				HashMap<String, String> map = new HashMap<String, String>();
				// 得到系统机器信息
				map.put("systemInfo", systemInfo);
				LogUtil.e("sun", systemInfo);
				map.put("username", userName);
				map.put("password", passwd);
				// The reply is parsed without verifyResponse, so a rejected login comes back as a
				// bean rather than as an exception.
				String resultContent = PoolingClientConnectionManager.doHttpPost("api/login", 3, map, null);

				LogonResponseBean<ResponseBean> resBean = JsonParseUtil.logonResParse(resultContent);
				boolean success = resBean.isSuccess();// 获取登录操作是否成功
				boolean visited = resBean.isVisited();// 获取是否是第一次登录
				String message = resBean.getMessage();
				if (!StringUtils.isBlank(resBean.getToken())) {
					token = resBean.getToken();
				}
				// Outcome mapping: success with visited false gives first_logon, success with
				// visited true gives success, and a failure returns the server message, which may
				// be null.
				if (success && !visited) {
					resStr = "first_logon";
				} else if (success && visited) {
					resStr = "success";
				} else if (!success) {
					resStr = message;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				// Any thrown error becomes a readable message; onPostExecute treats every string
				// other than the two markers, and null, as failure.
				return t instanceof SocketTimeoutException ? "请求超时" : "网络传输数据异常";
			}
			return resStr;

		}

		@Override
		protected void onPostExecute(String result) {
			if ("first_logon".equals(result)) {
				/**
				 * 首次登录成功
				 */
				if (mHandler != null) {
					mHandler.sendEmptyMessage(SplashActivity.FIRST_LOGIN);// first logon success
				}
				// Saving runs only on the two success paths, so a failed login leaves the stored
				// account and the global token untouched.
				saveUserLoginInfo();
				reminderTimeUtil.getReminderTimes();

			} else if ("success".equals(result)) {
				/**
				 * 正常登录成功
				 */
				if (mHandler != null) {
					mHandler.sendEmptyMessage(SplashActivity.LOGIN_SUCCESS);// normal logon success
				}
				saveUserLoginInfo();
				reminderTimeUtil.getReminderTimes();
			} else {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(SplashActivity.LOGIN_FAIL);// normal logon fail
				}
			}
		}

	}
	
	
	/**
	 * Removes all data from the local database; LogonTask calls it before its request, so the data
	 * is gone even when the login then fails.
	 */
	private void clear(){
		DatabaseHelper dh = new DatabaseHelper(mContext.getApplicationContext());
		dh.removeAllData();
	}

	private void storeAccountToSP(String userName, String passwd){
		sp = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", userName);
		editor.putString("password", EncryptString.getInstance().GetEncryptData(1, passwd));
		editor.commit();
	}

	private void saveUserLoginInfo() {
		// 注册登陆成功后保存登陆用户名到SP中
		storeAccountToSP(userName, passwd);
		CheckTokenUtils.storeNameAndPassword(userName, passwd);
		// Publishing the token last means GlobalApplication.token changes only after the account
		// has been stored.
		GlobalApplication.token = token;
	}


}
