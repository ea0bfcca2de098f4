/*
 * Logs a user in. onClick checks the typed name and password, posts a message that shows a
 * progress dialog, and starts LogonTask. The task wipes the local database, posts the credentials
 * and device info to "api/login", and turns the parsed reply into "first_logon", "success" or an
 * error text. onPostExecute saves the account and token on success and passes control to MyHandler
 * through arg1 codes. MyHandler opens WelcomeActivity on a first logon, or loads all class data
 * first and then opens SubjectSelectionActivity_new. The progress dialog sits in a static field
 * that the handler creates and that the task or handler dismisses.
 */
package com.zalrono.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garlalia.core.EncryptString;
import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.activity.ExitApp;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.scaleview.ScaleButton;
import com.garlalia.core.scaleview.ScaleEditText;
import com.garlalia.core.utils.StringEscapeUtils;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.bean.LogonResponseBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.listener.OnLoadAllClassDataCompletionListener;
import com.zalrono.net.NetworkState;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.LoadAllClassDataUtil;
import com.zalrono.util.ReminderTimeUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LogonActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These codes, together with SHOW_PROGRESS_DIALOG, are the arg1 values MyHandler switches on,
	 * so all four must stay distinct.
	 */
	protected static final int GET_ALL_CLASS_DATA_COMPLETE = 4;
	protected static final int LOG_ON_FIRST = 1;
	protected static final int LOG_ON_SUCCESS = 3;
	private static final String TAG = "LogonActivity";
	private MyHandler handler;
	private ScaleButton submit;
	private ScaleEditText user_name;
	private ScaleEditText password;
	/**
	 * doInBackground writes these on the background thread. saveUserLoginInfo reads them on the UI
	 * thread, only after onPostExecute has started.
	 */
	private String userName = "";
	private String passwd = "";
	private String token = "";
	/**
	 * Reused on every login attempt, so each call to collectDeviceInfo overwrites the same keys
	 * instead of adding new ones.
	 */
	private final Map<String, String> infos = new HashMap<String, String>();
	// 初始化进度条
	private static ProgressDialog mProgressDialog = null;
	/**
	 * Equals the default arg1 of a freshly obtained Message.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 0;
	private ReminderTimeUtil reminderTimeUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for onPostExecute, which calls getReminderTimes after a successful login.
		reminderTimeUtil = new ReminderTimeUtil(getApplicationContext());
		// 初始化
 
		setContentView(R.layout.activity_logon);
		initView();

		handler = new MyHandler(this);
	}

	private void initView() {
		submit = (ScaleButton) findViewById(R.id.logon_submit);
		user_name = (ScaleEditText) findViewById(R.id.logon_user_name);
		password = (ScaleEditText) findViewById(R.id.logon_password);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the blank check trims. The length and character checks below use the raw text, so a
		// name such as "ab 1" passes here but fails the pattern.
		if (StringUtils.isBlank(user_name.getText().toString().trim())
				|| StringUtils
						.isBlank(password.getText().toString().trim())) {
			Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
			// 长度为20，限制输入验证
		} else {
			String usernameText = user_name.getText().toString();
			String passText = password.getText().toString();
			// Input over 20 characters gets the same message as wrong credentials, and no request
			// is sent.
			if (usernameText.length() > 20 || passText.length() > 20) {
				Toast.makeText(LogonActivity.this, "用户名或密码不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				// 验证用户名是否只含字母和数字
				if (!usernameText.matches("[0-9a-zA-Z]+")) {
					Toast.makeText(LogonActivity.this, "用户名或密码不正确",
							Toast.LENGTH_SHORT).show();
				} else {
					if (NetworkState.isNetConnected(this)) {
						// Queued rather than shown at once: the dialog appears after this click
						// handler returns, while the task may already be running.
						Message msg = handler.obtainMessage();
						msg.arg1 = SHOW_PROGRESS_DIALOG;
						handler.sendMessage(msg);

						try {
							// Only the password is URL-encoded, for example "a b" becomes "a+b".
							// The name needs no encoding because the pattern limits it to ASCII
							// letters and digits.
							String[] params = { usernameText,
									URLEncoder.encode(passText, "UTF-8") };
							new LogonTask().execute(params);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "检测不到网络", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	/**
	 * Asks for confirmation. Only the positive button ends the app, through ExitApp.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ExitApp.getExitApp().onTerminate();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first Back press and ignores auto-repeats. The method returns false
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}

	/* 自定义登录任务 */
	private class LogonTask extends AsyncTask<String, Void, String> {
		/**
		 * Set by exactly one branch of the success/visited checks whenever parsing completes.
		 */
		String resStr;

		@Override
		protected String doInBackground(String... params) {
			// 登录前清空数据库的数据
			clear();
			// -------------获取登录账号-----------------------
			userName = params[0].trim();
			// params[1] is the URL-encoded password, so passwd, which is later stored and
			// encrypted, keeps that encoded form.
			passwd = params[1].trim();
			// ---------------------------------------------
			// 手机具体信息的获取
			String systemInfo = collectDeviceInfo();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("systemInfo", systemInfo);
				map.put("username", userName);
				map.put("password", passwd);

				// The map holds systemInfo as a JSON string, plus username and password.
				String resultContent = PoolingClientConnectionManager.doHttpPost(
						"api/login", 3, map, null);
				// ---------------解析返回信息---------------------------------

				LogonResponseBean<ResponseBean> resBean = JsonParseUtil
						.logonResParse(resultContent);
				boolean success = resBean.isSuccess();
				boolean visited = resBean.isVisited();
				String message = resBean.getMessage();
				// 保存token
				if (!StringUtils.isBlank(resBean.getToken())) {
					token = resBean.getToken();
				}
				// Example: success=true and visited=false gives "first_logon". success=false
				// returns the server's message, which onPostExecute shows as a toast.
				if (success && !visited) {
					// 用户名和密码正确，并且是第一次登录
					resStr = "first_logon";
				} else if (success && visited) {
					// 用户名和密码正确，并且已经访问过
					resStr = "success";

				} else if (!success) {
					// 用户名和密码错误
					resStr = message;
				}

			} catch (Throwable e) {
				e.printStackTrace();
				// A timeout gets its own text. Any other failure, including a parse error, gives a
				// generic network-error text.
				if (e instanceof SocketTimeoutException) {
					return "请求超时";
				}
				return "网络传输数据异常";
			}

			return resStr;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. The result is matched against the two marker strings.
			// Anything else is treated as an error text to display.
			if ("first_logon".equals(result)) {
				// 保存账号信息到本地
				saveUserLoginInfo();
				Message msg = handler.obtainMessage();
				msg.arg1 = LOG_ON_FIRST;
				reminderTimeUtil.getReminderTimes();
				handler.sendMessage(msg);

			} else if ("success".equals(result)) {
				// 保存账号信息到本地
				saveUserLoginInfo();
				Message msg = handler.obtainMessage();
				msg.arg1 = LOG_ON_SUCCESS;
				handler.sendMessage(msg);
				reminderTimeUtil.getReminderTimes();
			} else {
				// Closes the dialog created by SHOW_PROGRESS_DIALOG. On the two success paths the
				// handler dismisses it instead.
				mProgressDialog.dismiss();
				Toast.makeText(LogonActivity.this, result, Toast.LENGTH_LONG)
						.show();

				// Rebuilds the layout, views and handler only when the submit view reference has
				// been lost.
				if (submit == null) {
					setContentView(R.layout.activity_logon);
					initView();
					handler = new MyHandler(LogonActivity.this);
				}
			}
		}
	}

	// 对账号和token等公用数据进行保存
	private void saveUserLoginInfo() {
		// Stores the credentials both in preferences and in CheckTokenUtils, then publishes the
		// token app-wide.
		storeAccountToSP(userName, passwd);
		CheckTokenUtils.storeNameAndPassword(userName, passwd);
		GlobalApplication.token = token;
	}

	// 用于清除之前使用中的数据
	private void clear() {
		// Called from doInBackground, so every row is removed off the UI thread before the login
		// request is sent.
		DatabaseHelper dh = new DatabaseHelper(this.getApplicationContext());
		dh.removeAllData();

	}

	SharedPreferences.Editor data;

	private void storeAccountToSP(String name, String pwd) {

		// The "data" file is the same one SettingActivity reads its toggles from. Only the "name"
		// and "password" keys are written here.
		data = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		data.putString("name", name);
		// The password is stored only after passing through EncryptString. commit() writes
		// synchronously.
		data.putString("password", EncryptString.getInstance().GetEncryptData(1, pwd));
		data.commit();
	}

	/**
	 * Holds the activity weakly so queued messages don't keep it alive. Once the activity has been
	 * collected, messages are ignored.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<LogonActivity> outerActivity;

		public MyHandler(LogonActivity activity) {
			outerActivity = new WeakReference<LogonActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LogonActivity outer = outerActivity.get();
			if (outer != null) {
				switch (msg.arg1) {
				case SHOW_PROGRESS_DIALOG:
					// A new dialog replaces the static one on each show, so later dismiss calls
					// act on the newest instance.
					mProgressDialog = new ProgressDialog(outer);
					mProgressDialog.setMessage("正在登录，请稍候...");
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
					break;
				// A first logon goes to WelcomeActivity and closes this screen.
				case LOG_ON_FIRST:
					mProgressDialog.dismiss();
					Intent intent = new Intent(outer, WelcomeActivity.class);
					outer.startActivity(intent);
					outer.finish();

					break;
				// The dialog stays up while data loads. The completion callback posts
				// GET_ALL_CLASS_DATA_COMPLETE back to this handler, which then navigates.
				case LOG_ON_SUCCESS:

					// 在这里调用所有科目下资料，知识点信息的方法
					LoadAllClassDataUtil
							.getDataIfNoToken(new OnLoadAllClassDataCompletionListener() {

								@Override
								public void onLoadAllClassDataCompletion() {
									Message msg = obtainMessage();
									msg.arg1 = GET_ALL_CLASS_DATA_COMPLETE;
									sendMessage(msg);
								}
							});
					break;
				case GET_ALL_CLASS_DATA_COMPLETE:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Intent intent4 = new Intent(outer,
							SubjectSelectionActivity_new.class);
					outer.startActivity(intent4);
					outer.finish();
					break;
				}
			}

		}
	}

	// 收集手机的基本配置信息
	private String collectDeviceInfo() {
		// 获取系统版本号
		String currentapiVersion = android.os.Build.VERSION.RELEASE;
		LogUtil.e(TAG, "系统版本号为     ===   " + currentapiVersion);
		infos.put("SYS_VER", currentapiVersion);

		// 手机屏幕尺寸
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		LogUtil.e(TAG, "display =   " + screenWidth + "@" + screenHeight);
		infos.put("DISPLAY", screenWidth + "@" + screenHeight);

		// Reflects over every Build field and keeps only PRODUCT and BRAND, escaped. A failure on
		// one field is logged and the loop continues.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				if ("PRODUCT".equals(field.getName().trim())) {
					String value = field.get(null).toString();
					infos.put(field.getName(),
							StringEscapeUtils.escapeJava(value));
					LogUtil.e(TAG, field.getName() + " : " + field.get(null));
				}
				if ("BRAND".equals(field.getName().trim())) {
					String value = field.get(null).toString();
					infos.put(field.getName(),
							StringEscapeUtils.escapeJava(value));
					LogUtil.e(TAG, field.getName() + " : " + field.get(null));
				}

			} catch (Exception e) {
				LogUtil.e(TAG, "an error occured when collect crash info /b" + e.toString());
			}
		}

		// Example result: {"SYS_VER":…,"DISPLAY":"1080@1920","PRODUCT":…,"BRAND":…}, with width
		// before height in DISPLAY.
		String jsonStr = JSON.toJSONString(infos);
		LogUtil.e(TAG, "fast json 传递过来的内容       =====   " + jsonStr);
		return jsonStr;
	}

	/**
	 * Public with a View parameter, the signature a layout's android:onClick needs. Unlike the
	 * handler paths, it does not finish this activity.
	 */
	public void toSubjectHome(View view) {
		Intent intent = new Intent(this, SubjectSelectionActivity_new.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
