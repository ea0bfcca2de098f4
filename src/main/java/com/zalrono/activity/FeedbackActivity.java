/*
 * Sends the user's feedback text to the server and closes the screen when the upload succeeds.
 * onClick rejects blank input, shows an indeterminate progress dialog, and starts
 * UploadRecommendTask with the trimmed text. The task posts to api/feedback/add and, if the reply
 * reports an invalid token, retries once with a refreshed token. Because doInBackground catches
 * every Throwable, onPostExecute runs after both success and failure and always dismisses the
 * dialog.
 */
package com.zalrono.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.scaleview.ScaleButton;
import com.garlalia.core.scaleview.ScaleEditText;
import com.garlalia.core.scaleview.ScaleTextView;
import com.garlalia.core.utils.StringEscapeUtils;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.context.GlobalApplication;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.ToastUtil;

import java.util.HashMap;

/**
 * 意见建议的AC
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ScaleTextView cancel;
	private ScaleButton send;
	private ScaleEditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		cancel = (ScaleTextView) findViewById(R.id.feedback_cancel);
		send = (ScaleButton) findViewById(R.id.feedback_send);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		text = (ScaleEditText) findViewById(R.id.feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_cancel:
			finish();
			break;
		case R.id.feedback_send:
			String suggestion = text.getText().toString().trim();
			// isBlank on the trimmed text rejects empty and whitespace-only input before any
			// dialog or request.
			if (StringUtils.isBlank(suggestion)) {
				Toast.makeText(this, R.string.need_feedback_suggestion,
						Toast.LENGTH_SHORT).show();
			} else {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.uploading));
				mProgressDialog.setIndeterminate(true);
				// Cancelling only hides the dialog; the task keeps running and can still close the
				// screen.
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				new UploadRecommendTask().execute(suggestion);
			}
			break;
		}
	}

	/**
	 * A new dialog is made for each send, and onPostExecute dismisses the one made for the latest
	 * send.
	 */
	ProgressDialog mProgressDialog;

	class UploadRecommendTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				HashMap<String, String> stringMap = new HashMap<String, String>();
				// The text is Java-escaped before sending, so a line break goes out as backslash
				// followed by n and a quote as backslash followed by a quote.
				stringMap.put("recommend",
						StringEscapeUtils.escapeJava(params[0]));
				stringMap.put("token", GlobalApplication.token);
				String response_str = PoolingClientConnectionManager.doHttpPost(
						"api/feedback/add", stringMap, null);
				boolean success;
				try {
					// Only parsing the reply throws TokenInvalidateException here; the retry
					// refreshes the token, posts the same map again and parses the new reply, and
					// any further failure reaches the outer catch.
					success = JsonParseUtil.isSuccess(response_str);
				} catch (TokenInvalidateException e) {
					CheckTokenUtils.setToken();
					stringMap.put("token", GlobalApplication.token);
					success = JsonParseUtil.isSuccess(PoolingClientConnectionManager
							.doHttpPost("api/feedback/add", stringMap, null));
				}

				if (success) {
					// The success toast and finish run on the UI thread; on failure the screen
					// stays open so the text can be sent again.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.upload_suggestion_success,
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} else {
					ToastUtil.showToast(FeedbackActivity.this,
							R.string.upload_suggestion_fail);
				}
			} catch (Throwable e) {
				// Any exception, from the network or from parsing, counts as a failed upload and
				// shows the same failure toast as a false reply.
				e.printStackTrace();
				ToastUtil.showToast(FeedbackActivity.this,
						R.string.upload_suggestion_fail);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgressDialog.dismiss();

		}
	}
}
