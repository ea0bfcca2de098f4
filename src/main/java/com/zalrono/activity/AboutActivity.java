/*
 * About screen showing the installed version, a dial-out support line and an update button.
 * onCreate reads the local version from CheckUpdateUtil, shows a progress dialog and starts a
 * remote check; onCheckUpdateComplete closes the dialog and forwards the result through mHandler,
 * which compares version codes and sets the button background, clickability and downloadURL.
 * Clicking the button passes downloadURL to the confirm dialog of DownLoadApkUtil.
 */
package com.zalrono.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleButton;
import com.garlalia.core.scaleview.ScaleTextView;
import com.zalrono.R;
import com.zalrono.bean.CheckVersionBean;
import com.zalrono.listener.OnCheckUpdateCompleteListener;
import com.zalrono.util.CheckUpdateUtil;
import com.zalrono.util.DownLoadApkUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
		OnCheckUpdateCompleteListener {

	private ScaleButton update;
	ProgressDialog mProgressDialog;

	private ScaleTextView cancel;
	private ScaleTextView call_center;
	private ScaleTextView version_no;

	// 版本号
	private String localVersionName = "1.0";
	private int localVersionCode;
	String downloadURL;

	public static final int GET_UNDATAINFO_ERROR = 1;
	public static final int UPGRADE = 0;
	public static final String DOWNLOAD_APK = "";

	private CheckUpdateUtil checkUpdateUtil;
	private DownLoadApkUtil downLoadApkUtil;
	/**
	 * Message code used only between onCheckUpdateComplete and mHandler.
	 */
	private static final int CHECK_UPDATE_END = 20140923;

	/**
	 * Created on the thread that builds the activity, so the view changes in handleMessage run on
	 * the main thread even if the check reports its result from another thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_UPDATE_END:
				CheckVersionBean bean = (CheckVersionBean) msg.obj;
				if (bean != null) {
					int versionCode = bean.getVersion();
					// A newer remote code, e.g. local 5 and remote 6, stores the trimmed URL and
					// highlights the button; equal or lower codes leave downloadURL unchanged.
					if (localVersionCode < versionCode) {
						downloadURL = bean.getUrl().trim();
						update.setBackgroundResource(R.drawable.update_button_pressed_bg);
						update.setClickable(true);
					} else {
						update.setBackgroundResource(R.drawable.update_button_bg);
						update.setClickable(false);
					}
				} else {
					// A null bean means the check gave no result, so the button is greyed out and
					// a toast says the version check failed.
					update.setBackgroundResource(R.drawable.update_button_bg);
					update.setClickable(false);
					Toast.makeText(AboutActivity.this, "检查版本信息失败", Toast.LENGTH_LONG)
							.show();
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		downLoadApkUtil = new DownLoadApkUtil(this);
		checkUpdateUtil = new CheckUpdateUtil(this, this);
		// Runs after checkUpdateUtil is built, since it reads from it, and before initView, which
		// displays localVersionName.
		checkVersion();
		initView();
		// The dialog is shown before the check starts and is dismissed in onCheckUpdateComplete.
		showCheckVersionDialg();
		checkUpdateUtil.checkUpdate();
	}

	private void initView() {
		version_no = (ScaleTextView) findViewById(R.id.version_no);
		String versionName = getResources().getString(
				R.string.jiandan_wrongbook_version);
		version_no.setText(versionName + localVersionName);
		update = (ScaleButton) findViewById(R.id.update_btn);
		update.setClickable(false);
		update.setOnClickListener(this);
		cancel = (ScaleTextView) findViewById(R.id.about_cancel);
		cancel.setOnClickListener(this);
		call_center = (ScaleTextView) findViewById(R.id.call_center);
		call_center.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_cancel:
			finish();
			break;
		case R.id.update_btn:
			downLoadApkUtil.showDownloadDialog("版本升级", "确认升级？", downloadURL, "ZalroNoUpdate");
			break;
		case R.id.call_center:
			try {
				String mobile = call_center.getText().toString().trim();
				// The number is whatever follows the last full-width colon, e.g. "label：12345"
				// dials "tel:12345"; text without that colon dials nothing.
				String[] mobileSplit = mobile.split("：");
				if (mobileSplit.length > 1) {
					String mobileText = mobileSplit[mobileSplit.length - 1]
							.trim();
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + mobileText));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	// 读取本地版本号和版本名
	public void checkVersion() {
		localVersionCode = checkUpdateUtil.getAppVersionCode();
		localVersionName = checkUpdateUtil.getAppVersionName();
	}

	public void showCheckVersionDialg() {
		mProgressDialog = new ProgressDialog(AboutActivity.this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	public void onCheckUpdateComplete(CheckVersionBean bean) {
		mProgressDialog.dismiss();
		Message msg = Message.obtain();
		msg.obj = bean;
		msg.what = CHECK_UPDATE_END;
		mHandler.sendMessage(msg);
	}
}
