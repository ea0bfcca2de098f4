/*
 * Shows a picture passed in as encoded image bytes in a zoomable PhotoView and offers two buttons.
 * Cancel just closes the screen. Review logs an analytics event, opens WrongNoteDetailActivity_new
 * with the same index and uuid extras, and starts a background read request for that uuid. It then
 * closes, so the detail screen replaces this one.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.scaleview.ScaleLinearLayout;
import com.zalrono.R;
import com.zalrono.context.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseActivity implements OnClickListener{
	String uuid ;
	/**
	 * Stays -1 when the launching intent has no currentIndex extra, and is forwarded unchanged to
	 * the detail screen.
	 */
	int currentIndex = -1;
	ScaleLinearLayout cancel,review;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		Intent intent = this.getIntent();
		byte[] img = intent.getByteArrayExtra("image");
		// The caller must supply the image extra, since its length is read directly before
		// decoding.
		Bitmap bt = BitmapFactory.decodeByteArray(img,0, img.length);
		PhotoView iv = (PhotoView)this.findViewById(R.id.iv);
		iv.setImageBitmap(bt);
		
		currentIndex = intent.getIntExtra("currentIndex",-1);
		uuid=intent.getStringExtra("uuid");
		cancel = (ScaleLinearLayout)findViewById(R.id.big_cancel);
		cancel.setOnClickListener(this);
		review = (ScaleLinearLayout)findViewById(R.id.big_review);
		review.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.big_cancel:
			finish();
			break;
		case R.id.big_review:
			MobclickAgent.onEvent(this, "review_wrong_question");
			Intent intent =new Intent(BigImageActivity.this,WrongNoteDetailActivity_new.class);
			intent.putExtra("index", currentIndex);
			intent.putExtra("uuid", uuid);
			startActivity(intent);
			// Mark the note read on the server in the background, as the list's review button does
			GlobalThreadPool.startRunInThread(new Runnable(){

				@Override
				public void run() {
					try {
						String request = String.format("api/wrongQuestion/read?id=%s&token=%s", uuid, GlobalApplication.token);
						PoolingClientConnectionManager.doHttpGet(request);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				
			});
			// Finishing right after scheduling is fine because the request runs on the pool thread
			// and needs nothing from this activity.
			finish();
			break;
		}
	}

}
