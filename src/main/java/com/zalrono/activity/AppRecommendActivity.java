/*
 * Screen of recommended apps: cancel closes it, one entry opens a download confirmation through
 * DownLoadApkUtil, and the other only shows a toast.
 */
package com.zalrono.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleTextView;
import com.zalrono.R;
import com.zalrono.util.DownLoadApkUtil;

public class AppRecommendActivity extends BaseActivity implements
		View.OnClickListener {

	private ScaleTextView cancel;
	private RelativeLayout yidong_dayi;
	private RelativeLayout yidong_ketang;

	private DownLoadApkUtil downLoadApkUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_recommend_new);
		initView();
		// Built after initView; click handlers cannot fire before onCreate returns, so it is set
		// before any onClick uses it.
		downLoadApkUtil = new DownLoadApkUtil(this);
	}

	public void initView() {
		cancel = (ScaleTextView) findViewById(R.id.app_recommend_cancel);
		cancel.setOnClickListener(this);
		yidong_dayi = (RelativeLayout) findViewById(R.id.yidong_dayi);
		yidong_dayi.setOnClickListener(this);
		yidong_ketang = (RelativeLayout) findViewById(R.id.yidong_ketang);
		yidong_ketang.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_recommend_cancel:
			finish();
			break;
		case R.id.yidong_dayi:
			// The URL is the trimmed server_url resource followed directly by a relative apk path,
			// so that resource needs a trailing slash.
			downLoadApkUtil
					.showDownloadDialog(
							"", "确认下载移动答疑 ?",
							getString(R.string.server_url).trim() + "apk/easyqa_android_2.apk_l.apk",
                            "yidongdayi");
			break;
		case R.id.yidong_ketang:
			// No download is offered for this entry; only the toast text from resources is shown.
			Toast.makeText(AppRecommendActivity.this,
					getResources().getString(R.string.no_yidongketang_app_toast),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
