package com.zalrono.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.utils.FileUtils;
import com.zalrono.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one cropped image of a new note full screen. Delete removes the file and returns "delete"
 * and the same "path"; back returns nothing.
 */
public class SkimDeleteImageActivity extends BaseActivity implements OnClickListener {
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skim_delete_image);
		path = getIntent().getStringExtra("path");
		PhotoView iv = (PhotoView) findViewById(R.id.skim_image);
		iv.setImageBitmap(BitmapFactory.decodeFile(path));
		findViewById(R.id.skim_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The editor rebuilds its images from the note's folder, so the file itself must go.
		FileUtils.deleteFile(path);
		Intent intent = new Intent();
		intent.putExtra("delete", true);
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}
}
