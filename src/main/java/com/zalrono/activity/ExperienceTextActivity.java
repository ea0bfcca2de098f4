/*
 * Edits a piece of experience text that arrives as "experienceContent" and returns the trimmed
 * text under "content" with RESULT_OK. Saving blank text is refused with a toast. Leaving by
 * cancel or back finishes at once when the text is blank, and otherwise asks in a dialog whether
 * to save before finishing.
 */
package com.zalrono.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.zalrono.R;

public class ExperienceTextActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView cancel;
	ImageButton save;

	String originContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_text);
		originContent = getIntent().getStringExtra("experienceContent");
		cancel = (ImageView) findViewById(R.id.experience_text_cancel_btn);
		save = (ImageButton) findViewById(R.id.experience_text_save_complete_btn);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		content = (EditText) findViewById(R.id.experience_text_content);
		content.setText(originContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.experience_text_cancel_btn:
			// Blank means empty after trimming, so text of only spaces closes without asking.
			if ("".equals(content.getText().toString().trim())) {
				finish();
			} else {
				showOfflineDialog();
			}
			break;
		case R.id.experience_text_save_complete_btn:
			String tempContent = content.getText().toString().trim();
			// The trimmed text is both checked and returned, so "  note " comes back as "note".
			if ("".equals(tempContent)) {
				Toast.makeText(this, R.string.empty_tip, Toast.LENGTH_LONG)
						.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("content", tempContent);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Set in onCreate; both onClick and onKeyDown read it, so they rely on onCreate having run.
	 */
	private EditText content;

	// 点击实体的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back acts, not repeats. Back is always consumed; other keys,
		// such as volume, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 内容为空时直接关闭，否则询问是否保存
			if ("".equals(content.getText().toString().trim())) {
				finish();
			} else {
				showOfflineDialog();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// ---------------------自定义方法------------------------------
	private void showOfflineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ExperienceTextActivity.this);
		// Confirm returns the current trimmed text as the result; cancel finishes without calling
		// setResult, so the caller gets RESULT_CANCELED and the edit is dropped.
		builder.setMessage("是否需要保存内容?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String tempContent = content.getText().toString()
								.trim();
						Intent intent = new Intent();
						intent.putExtra("content", tempContent);
						setResult(RESULT_OK, intent);
						finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

}
