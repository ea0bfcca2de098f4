/*
 * Offers an update prompt that downloads an APK from a URL to external storage and then opens the
 * system installer for it. showDownloadDialog builds a non-cancelable confirm dialog; confirming
 * shows a progress dialog and starts DownloadAPKTask. The task streams the response body to
 * <appNameEn>.apk in the background, then on the main thread either hands the file to installApk
 * or reports failure. An optional Handler, set through the six-argument overload, receives
 * INSTALL_APP_OK, INSTALL_APP_FAIL or INSTALL_APP_CANCEL.
 */
package com.zalrono.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.garlalia.core.utils.StringUtils;
import com.zalrono.net.SetTimeOut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 检查更新 判断是否更新
 */
public class DownLoadApkUtil {

	/**
	 * Message codes sent to the optional Handler; its owner must check for these same numbers.
	 */
	private static final int INSTALL_APP_FAIL = 1002;

	private static final int INSTALL_APP_OK = 1001;

	private static final int INSTALL_APP_CANCEL = 1005;

	/**
	 * Written by doInBackground and read by installApk to rebuild the file path, so installApk
	 * relies on a download having set it first.
	 */
	private String mAppNameEn;

	private ProgressDialog mProgressDialog;

	private Context mContext = null;

	private Handler mHandler;

	public void showDownloadDialog(String title, String alertMessage, final String downloadPath,
			final String appNameEn, boolean isForceUpdate, Handler handler) {

		// The handler is kept on the instance and stays in effect for later dialogs and downloads
		// from this object.
		mHandler = handler;
		showDownloadDialog(title, alertMessage, downloadPath, appNameEn, isForceUpdate);

	}

	public void showDownloadDialog(String title, String alertMessage, final String downloadPath,
			final String appNameEn, boolean isForceUpdate) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (!StringUtils.isBlank(title)) {
			builder.setTitle(title);
		}

		if (!StringUtils.isBlank(alertMessage)) {
			builder.setMessage(alertMessage);
		}

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage("正在下载...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();

				// params[0] is the download URL, and params[1] is the file name without the .apk
				// suffix.
				new DownloadAPKTask().execute(downloadPath, appNameEn);
			}
		});

		// A forced update gets no cancel button. Since the dialog is also non-cancelable,
		// confirming the download is the only way to close it.
		if (!isForceUpdate) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (mHandler != null) {
						mHandler.sendEmptyMessage(INSTALL_APP_CANCEL);
					}
				}
			});
		}

		AlertDialog dialog = builder.create();

		dialog.setCancelable(false);

		dialog.show();
	}

	public void showDownloadDialog(String title, String alertMessage, final String downloadPath,
			final String appNameEn) {
		boolean isForceUpdate = false;
		showDownloadDialog(title, alertMessage, downloadPath, appNameEn, isForceUpdate);
	}

	public DownLoadApkUtil(Context context) {
		mContext = context;
	}

	/**
	 * Downloads with no confirm or progress dialog; only a progress dialog left from an earlier
	 * dialog path on this instance would be dismissed afterwards.
	 */
	public void startDownLoadApk(final String downloadPath, final String appNameEn) {
		new DownloadAPKTask().execute(downloadPath, appNameEn);
	}

	public class DownloadAPKTask extends AsyncTask<String, Void, Boolean> {

		private static final String TAG = "DownloadAPKTask";

		@Override
		protected Boolean doInBackground(String... params) {

			mAppNameEn = params[1];

			HttpClient httpClient = new DefaultHttpClient();
			SetTimeOut.setTimeOut(httpClient);
			HttpGet httpGet = new HttpGet(params[0]);

			try {

				// 3. Execute GET request to the given URL
				HttpResponse httpResponse = httpClient.execute(httpGet);

				// Any status other than 200 is thrown as an IOException so it takes the failure
				// path below.
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { // 网络错误
					throw new IOException("http status code:"
							+ (httpResponse != null && httpResponse.getStatusLine() != null ? httpResponse
							.getStatusLine().getStatusCode() : "unknown!"));
				}

				// 4. Receive Response data
				HttpEntity httpEntity = null;

				long fileSize = 0;

				if (httpResponse != null) {
					httpEntity = httpResponse.getEntity();
					// getContentLength is negative when the server sends no length.
					fileSize = httpEntity.getContentLength();
				}
				// 5.读取内容
				File file = new File(Environment.getExternalStorageDirectory() + "/" + mAppNameEn + ".apk");
				FileOutputStream fos = new FileOutputStream(file);
				InputStream in = null;

				int count = 0;

				try {
					in = httpEntity.getContent();
					int len = 0;
					byte[] buffer = new byte[1024];
					while ((len = in.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;

						Log.e(TAG, "download count = " + count + "fileSize = " + fileSize);
					}
				} finally {
					// both are closed after a failed read or write as well
					if (in != null) {
						in.close();
					}
					fos.flush();
					fos.close();
				}
				// Succeeds when the byte count matches the declared length, or when no length was
				// declared. For example, 1,000,000 bytes declared but 999,000 read returns false.
				if (count == fileSize || fileSize < 0) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// startDownLoadApk runs without a progress dialog
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// onPostExecute runs on the main thread, so the Toast and the installer launch are
			// issued from there.
			if (result) {
				installApk();
			} else {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(INSTALL_APP_FAIL);
				}
				Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	protected void installApk() {
		try {
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			String path = Environment.getExternalStorageDirectory() + "/" + mAppNameEn + ".apk";
			// 执行的数据类型
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

			// INSTALL_APP_OK only means the installer activity was started, not that installation
			// finished; if starting it throws, INSTALL_APP_FAIL is sent instead.
			mContext.startActivity(intent);
		} catch (Exception e) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(INSTALL_APP_FAIL);
			}
			return;
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(INSTALL_APP_OK);
		}
	}

}
