/*
 * Loads a photo, lets the user rotate it, and cuts up to three regions from it: a question, the
 * user's answer and the right answer. Each region is taken from the on-screen CaptureView
 * rectangle. Each cut runs on a worker thread behind a progress dialog and comes back through a
 * static Handler, which stores it in a static field and shows it in one of three thumbnails.
 * Complete writes each present cut to a new timestamped directory, or the whole photo if none
 * exists, then clears the cuts and hands the directory to NewWrongNoteActivity. Retake clears the
 * cuts and reopens the camera, whose result replaces the photo.
 */
package com.zalrono.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleImageView;
import com.garlalia.core.scaleview.ScaleLinearLayout;
import com.garlalia.core.utils.SystemUtil;
import com.zalrono.ZalroNoConfig;
import com.zalrono.R;
import com.zalrono.business.ImageProcessBusiness;
import com.zalrono.util.FileCompressUtils;
import com.zalrono.util.SDCardStateUtil;
import com.zalrono.view.CaptureView;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends BaseActivity implements OnClickListener {

	private CaptureView mCaptureView;
	/**
	 * Static because the static handler writes to them; they hold the views of the most recently
	 * created instance.
	 */
	private static ImageView ivCrop, ivCrop2, ivCrop3;
	private ImageView ivImage;
	private ScaleLinearLayout retake_photo, complete;
	private ScaleImageView btnCrop, crop_my_answer, crop_right_answer,
			rotate_clockwise, rotate_counter_clockwise;
	private Bitmap mBitmap;
	/**
	 * These three fields outlive any one activity instance and are reset only by retake and
	 * complete.
	 */
	private static Bitmap cropped_question;
	private static Bitmap cropped_my_answer;
	private static Bitmap cropped_right_answer;

	/**
	 * The CROP_* values travel in Message.arg1 to tell the handler which slot a result fills;
	 * PICK_FROM_CAMERA is the camera request code.
	 */
	private static final int CROP_QUESTION = 1;
	private static final int CROP_MY_ANSWER = 2;
	private static final int CROP_RIGHT_ANSWER = 3;
	private static final int PICK_FROM_CAMERA = 0;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that initializes
	 * this class, so handleMessage runs there and not on the cropping thread.
	 */
	private static final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An arg1 outside the three CROP_* values is ignored.
			int type = msg.arg1;
			Bitmap tmp = (Bitmap) msg.obj;
			switch (type) {
			case CROP_QUESTION:
				cropped_question = tmp;
				ivCrop.setImageBitmap(tmp);
				break;
			case CROP_MY_ANSWER:
				cropped_my_answer = tmp;
				ivCrop2.setImageBitmap(tmp);
				break;
			case CROP_RIGHT_ANSWER:
				cropped_right_answer = tmp;
				ivCrop3.setImageBitmap(tmp);
				break;
			}
		}
	};
	private static final String IS_FROM_WELCOME_ACTIVITY = "is_from_welcome_activity";
	private boolean isFromWelcomeActivity;
	/**
	 * Only ever set to ±90; each rotation is applied to the already rotated bitmap, so two
	 * clockwise clicks give 180 degrees.
	 */
	int degree = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		// The screen size is later passed to compressFile for every saved image.
		int[] screenSize = SystemUtil.getScreen(this);
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
		rotate_clockwise = (ScaleImageView) findViewById(R.id.crop_rotate_clockwise);
		rotate_counter_clockwise = (ScaleImageView) findViewById(R.id.crop_rotate_counter_clockwise);
		rotate_clockwise.setOnClickListener(this);
		rotate_counter_clockwise.setOnClickListener(this);

		ivImage = (ImageView) findViewById(R.id.iv_image);
		ivCrop = (ImageView) findViewById(R.id.iv_corp);
		ivCrop2 = (ImageView) findViewById(R.id.iv_corp2);

		ivCrop3 = (ImageView) findViewById(R.id.iv_corp3);
		retake_photo = (ScaleLinearLayout) findViewById(R.id.crop_retake_btn);
		complete = (ScaleLinearLayout) findViewById(R.id.crop_complete_btn);
		retake_photo.setOnClickListener(this);
		complete.setOnClickListener(this);
		mBitmap = ImageProcessBusiness.getBitmap(this);
		if (mBitmap == null) {
			Toast.makeText(CropActivity.this, "无法读取该资源", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Decides the back-key behavior and is forwarded to the next screen on completion.
		isFromWelcomeActivity = getIntent().getBooleanExtra(
				IS_FROM_WELCOME_ACTIVITY, false);

		ivImage.setImageBitmap(mBitmap);
		mCaptureView = (CaptureView) findViewById(R.id.capture);
		btnCrop = (ScaleImageView) findViewById(R.id.crop_question_btn);
		btnCrop.setOnClickListener(this);

		crop_my_answer = (ScaleImageView) findViewById(R.id.crop_my_answer_btn);
		crop_my_answer.setOnClickListener(this);

		crop_right_answer = (ScaleImageView) findViewById(R.id.crop_right_answer);
		crop_right_answer.setOnClickListener(this);
	}

	/**
	 * Runs on the worker thread. The capture rectangle is in view coordinates, so the photo is
	 * first scaled to the view size. For example, a 2160x2880 photo in a 1080x1440 view is scaled
	 * by 0.5, and a rectangle (100,100)-(500,400) yields a 400x300 cut. mBitmap keeps the scaled
	 * copy afterwards, so a later cut scales by 1.0.
	 */
	private Bitmap cropImage() {
		Rect r = mCaptureView.getCaptureRect();

		int width = r.width();
		int height = r.height();
		Bitmap cropImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropImage);
		Rect rect = new Rect(0, 0, width, height);
		mBitmap = regulationBitmap(mBitmap);
		canvas.drawBitmap(mBitmap, r, rect, null);

		return cropImage;
	}

	// Scales the bitmap to the size of the displaying ImageView
	private Bitmap regulationBitmap(Bitmap bm) {
		int viewWidth = ivImage.getWidth();
		int viewHeight = ivImage.getHeight();
		int bmpWidth = bm.getWidth();
		int bmpHeight = bm.getHeight();

		// Width and height scale separately, so the aspect ratio can change: a 2000x1500 bitmap in
		// a 1000x1000 view gets 0.5 and about 0.667.
		float scaleWidth = ((float) viewWidth) / bmpWidth;
		float scaleHeight = ((float) viewHeight) / bmpHeight;
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bmpWidth, bmpHeight, m,
				true);
		return resizeBmp;
	}

	/**
	 * The dialog cannot be cancelled, so it blocks input until CropJob dismisses it.
	 */
	public void startBackgroundJob(String title, String message, Runnable job,
			Handler handler) {

		ProgressDialog dialog = ProgressDialog.show(CropActivity.this, title,
				message, true, false);
		Thread thread = new Thread(new CropJob(job, dialog));
		thread.start();
	}

	/**
	 * Wraps a job so that the dialog is dismissed in a finally block, even when the job throws.
	 */
	private class CropJob implements Runnable {
		private final ProgressDialog mDialog;
		private final Runnable mJob;

		public CropJob(Runnable job, ProgressDialog dialog) {
			mDialog = dialog;
			mJob = job;
		}

		public void run() {
			try {
				this.mJob.run();
			} finally {
				// A null window means the dialog is no longer attached, and dismissing is skipped.
				if (mDialog.getWindow() != null) {
					mDialog.dismiss();
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_retake_btn:
			// The camera writes to TAKE_PHOTO_PATH, so retaking requires mounted external storage.
			if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(SDCardStateUtil
					.getSDState(this))) {
				return;
			}
			// The cuts are cleared before capturing so that cuts from the old photo are not saved
			// with the new one.
			cropped_my_answer = null;
			cropped_question = null;
			cropped_right_answer = null;
			ivCrop.setImageBitmap(null);
			ivCrop2.setImageBitmap(null);
			ivCrop3.setImageBitmap(null);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mImageCaptureUri = Uri.fromFile(new File(
					ZalroNoConfig.TAKE_PHOTO_PATH));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_CAMERA);

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.crop_complete_btn:
			try {
				String status = SDCardStateUtil
						.getSDState(CropActivity.this);
				// Without mounted storage the switch is left and nothing is saved; the screen
				// stays open.
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					break;
				}
				// The free-space value is divided by 1024 twice with integer division and compared
				// with 5. This only warns; saving still goes on.
				if (5 > SDCardStateUtil.getFreeSpace() / 1024 / 1024) {
					Toast.makeText(CropActivity.this, "可用空间不足 5M",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each completion gets its own directory, named after the current time in
			// milliseconds.
			File fDir = new File(ZalroNoConfig.cropped_images
					+ System.currentTimeMillis() + "/");
			if (!fDir.exists())
				fDir.mkdirs();
			// With no cuts at all, the whole current photo is saved as the question image.
			if (cropped_question==null && cropped_my_answer==null && cropped_right_answer==null) {
				try {
					// Each image is first written as a full-quality JPEG. compressFile then writes
					// a quality-30 copy into the same directory, under a name with a newly taken
					// timestamp. The prefixes Q, M and R mark the slot.
					File questionphotoFile = new File(fDir, "Q"
							+ System.currentTimeMillis() + ".jpg");
					questionphotoFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(
							questionphotoFile);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					int outputQuality = 30;
					FileCompressUtils.compressFile(
							questionphotoFile.getAbsolutePath(), outputQuality,
							fDir, "Q" + System.currentTimeMillis() + ".jpg",
							screenWidth, screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CropActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			if (cropped_question != null) {
				try {
					File questionphotoFile = new File(fDir, "Q"
							+ System.currentTimeMillis() + ".jpg");
					questionphotoFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(
							questionphotoFile);
					cropped_question.compress(Bitmap.CompressFormat.JPEG, 100,
							fos);
					fos.close();
					int outputQuality = 30;
					FileCompressUtils.compressFile(
							questionphotoFile.getAbsolutePath(), outputQuality,
							fDir, "Q" + System.currentTimeMillis() + ".jpg",
							screenWidth, screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CropActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			if (cropped_my_answer != null) {
				try {
					File myanswerphotoFile = new File(fDir, "M"
							+ System.currentTimeMillis() + ".jpg");
					myanswerphotoFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(
							myanswerphotoFile);
					cropped_my_answer.compress(Bitmap.CompressFormat.JPEG, 100,
							fos);
					fos.close();

					int outputQuality = 30;

					FileCompressUtils.compressFile(
							myanswerphotoFile.getAbsolutePath(), outputQuality,
							fDir, "M" + System.currentTimeMillis() + ".jpg",
							screenWidth, screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CropActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			if (cropped_right_answer != null) {
				try {
					
					File rightAnswerphotoFile = new File(fDir, "R"
							+ System.currentTimeMillis() + ".jpg");
					rightAnswerphotoFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(
							rightAnswerphotoFile);
					cropped_right_answer.compress(Bitmap.CompressFormat.JPEG,
							100, fos);
					fos.close();
					int outputQuality = 30;
					FileCompressUtils.compressFile(
							rightAnswerphotoFile.getAbsolutePath(),
							outputQuality, fDir,
							"R" + System.currentTimeMillis() + ".jpg",
							screenWidth, screenHeight);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CropActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Reset so that the next session, which may be a new instance, starts with no cuts.
			cropped_my_answer = null;
			cropped_question = null;
			cropped_right_answer = null;
			intent = new Intent(CropActivity.this, NewWrongNoteActivity.class);
			// File is Serializable, so the directory travels as an intent extra.
			intent.putExtra("dir", fDir);
			intent.putExtra(IS_FROM_WELCOME_ACTIVITY, isFromWelcomeActivity);
			startActivity(intent);
			finish();
			break;
		case R.id.crop_question_btn:
			// Message.obtain(mHandler) sets the target, so sendToTarget delivers the cut to the
			// handler tagged as the question slot.
			Runnable runnable = new Runnable() {
				public void run() {
					Message msg = Message.obtain(mHandler);
					msg.arg1 = CROP_QUESTION;
					msg.obj = cropImage();
					msg.sendToTarget();
				}
			};
			startBackgroundJob("截图", "正在保存", runnable, mHandler);

			break;

		case R.id.crop_my_answer_btn:
			runnable = new Runnable() {

				@Override
				public void run() {
					Message msg = Message.obtain(mHandler);
					msg.arg1 = CROP_MY_ANSWER;
					msg.obj = cropImage();
					msg.sendToTarget();
				}

			};
			startBackgroundJob("截图", "正在保存", runnable, mHandler);
			break;
		case R.id.crop_right_answer:
			runnable = new Runnable() {

				@Override
				public void run() {
					Message msg = Message.obtain(mHandler);
					msg.arg1 = CROP_RIGHT_ANSWER;
					msg.obj = cropImage();
					msg.sendToTarget();
				}

			};
			startBackgroundJob("截图", "正在保存", runnable, mHandler);
			break;
		case R.id.crop_rotate_counter_clockwise:
			// Rotating by -90 swaps the dimensions, so a 4000x3000 photo becomes 3000x4000.
			// Existing cuts are kept.
			matrix = new Matrix();
			degree = -90;
			matrix.postRotate(degree);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			ivImage.setImageBitmap(mBitmap);

			break;
		case R.id.crop_rotate_clockwise:
			matrix = new Matrix();
			degree = 90;
			matrix.postRotate(degree);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
			ivImage.setImageBitmap(mBitmap);
			break;
		}
	}

	/**
	 * Shared by both rotation cases and rebuilt on every click.
	 */
	Matrix matrix;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture keeps the current photo.
		if (resultCode == RESULT_OK) {
			// Reloads from the path the camera wrote to; the thumbnails are emptied to match the
			// cut fields that retake already nulled.
			mBitmap = ImageProcessBusiness.getBitmap(
					ZalroNoConfig.TAKE_PHOTO_PATH, this);
			ivCrop.setImageBitmap(null);
			ivCrop2.setImageBitmap(null);
			ivCrop3.setImageBitmap(null);

			ivImage.setImageBitmap(mBitmap);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when the activity was launched from the welcome flow does back go to the subject
		// screen. Otherwise the default handling applies.
		if (KeyEvent.KEYCODE_BACK == keyCode && isFromWelcomeActivity) {
			turnToMainPage();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void turnToMainPage() {
		Intent intent = new Intent(this, SubjectSelectionActivity_new.class);
		// CLEAR_TOP removes any activities above an existing subject screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		// Recycling frees the photo's pixel memory right away. The static cut bitmaps are left
		// untouched here.
		if(mBitmap!=null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
