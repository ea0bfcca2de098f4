/*
 * Shows a feature introduction page. A background task fetches an introduction bean with the
 * global token and, if it holds a non-blank feature URL, loads that URL into a WebView. Otherwise
 * the loading notice changes to a no-data message.
 */
package com.zalrono.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleTextView;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.bean.AppIntroductionBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.util.JsonParseUtil;

public class FunctionalityIntroductionActivity extends BaseActivity {
	private TextView functionality_cancel;
	private WebView function_intro;

	private String token;
	private ScaleTextView notice;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);
		
		notice = (ScaleTextView) findViewById(R.id.notice);
		notice.setText(getResources().getString(R.string.loading));
		
		functionality_cancel = (TextView) findViewById(R.id.functionality_cancel);
		functionality_cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		function_intro = (WebView) findViewById(R.id.function_intro);

		function_intro.getSettings().setJavaScriptEnabled(true);
		function_intro.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		function_intro.setWebViewClient(new MyWebClient());
		function_intro.getSettings().setSupportZoom(true);
		function_intro.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); 
		function_intro.getSettings().setBuiltInZoomControls(false);
		function_intro.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Started after the WebView is configured, because onPostExecute loads into it.
		new getAppIntroTask().execute();
	}
	/**
	 * Loads every clicked link in the same WebView and returns true, so navigation stays inside
	 * this screen.
	 */
	class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	class getAppIntroTask extends AsyncTask<Void, Void, Boolean>{
		private AppIntroductionBean appIntroductionBean;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs off the UI thread. A null bean, a blank feature or any Throwable returns
				// false.
				appIntroductionBean = JsonParseUtil.getAppIntro(GlobalApplication.token);
				if(appIntroductionBean == null) return false;
				if(StringUtils.isBlank(appIntroductionBean.getFeature())) return false;
			} catch (Throwable e) {
				return false;
			}		
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. On success it hides the notice, shows the WebView and loads
			// the feature URL.
			if(result){
				notice.setVisibility(View.GONE);
				function_intro.setVisibility(View.VISIBLE);
				function_intro.loadUrl(appIntroductionBean.getFeature());
			} else{
				notice.setText(getResources().getString(R.string.no_data));
			}
		}
	}
}
