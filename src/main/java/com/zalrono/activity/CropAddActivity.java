/*
 * Shows a photo, lets the user rotate it and crop the rectangle marked by a CaptureView into a
 * preview, then saves that preview as a JPEG and hands its path back to the caller. Each crop runs
 * on a new thread under a progress dialog and posts its bitmap to the static mHandler. mHandler
 * stores the bitmap in the static tempBitmap and shows it in ivCrop, and the complete button later
 * reads tempBitmap. The intent extra iType decides which of the three crop buttons is usable. The
 * "data" SharedPreferences decide where the saved file goes and what else is updated.
 */
package com.zalrono.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleImageView;
import com.garlalia.core.scaleview.ScaleLinearLayout;
import com.garlalia.core.utils.SystemUtil;
import com.zalrono.ZalroNoConfig;
import com.zalrono.R;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.business.ImageProcessBusiness;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.util.FileCompressUtils;
import com.zalrono.util.SDCardStateUtil;
import com.zalrono.view.CaptureView;

import java.io.File;
import java.io.FileOutputStream;

public class CropAddActivity extends BaseActivity implements
View.OnClickListener {
	/**
	 * Rebuilt on every rotate click, so each rotation applies only its own quarter turn.
	 */
	Matrix m;
	private ScaleImageView btnCrop,rotate_clockwise,rotate_counter_clockwise,crop_right_answer,crop_my_answer_btn;
	private ImageView ivImage;
	/**
	 * Static so the static mHandler can put the crop preview on it.
	 */
	private static ImageView ivCrop;
	private CaptureView mCaptureView;
	private ScaleLinearLayout retake_photo,complete;
	/**
	 * Working image: replaced by each rotation, by the view-sized copy made in cropImage and by a
	 * retaken photo, and recycled in onDestroy.
	 */
	private Bitmap mBitmap;
	/**
	 * 0, 1 and 2 each enable one crop button in setUseableImage; any other value leaves the
	 * buttons as the layout and listeners set them.
	 */
	int iType = -1;
	/**
	 * Request code for the retake camera intent. The three CROP_ values are only message tags in
	 * arg1, and mHandler handles all three the same way.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int CROP_QUESTION = 1;
	private static final int CROP_MY_ANSWER = 2;
	private static final int CROP_RIGHT_ANSWER = 3;
	/**
	 * Passed to FileCompressUtils.compressFile when saving.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Only ever set to -90 or 90 just before a rotation. Turns accumulate in mBitmap, so two
	 * clockwise clicks give a half turn.
	 */
	int degree = 0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_add);
		int[] screenSize = SystemUtil.getScreen(this);
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
		iType = getIntent().getIntExtra("iType", -1);
		rotate_clockwise = (ScaleImageView) findViewById(R.id.crop_rotate_clockwise);
		rotate_counter_clockwise = (ScaleImageView) findViewById(R.id.crop_rotate_counter_clockwise);
		crop_right_answer = (ScaleImageView)findViewById(R.id.crop_right_answer);
		crop_my_answer_btn = (ScaleImageView)findViewById(R.id.crop_my_answer_btn);
		crop_right_answer.setOnClickListener(this);
		crop_my_answer_btn.setOnClickListener(this);
		rotate_clockwise.setOnClickListener(this);
		rotate_counter_clockwise.setOnClickListener(this);
		ivImage = (ImageView) findViewById(R.id.iv_image);
		ivCrop = (ImageView) findViewById(R.id.iv_corp);
		retake_photo = (ScaleLinearLayout) findViewById(R.id.crop_retake_btn);
		complete = (ScaleLinearLayout) findViewById(R.id.crop_complete_btn);
		retake_photo.setOnClickListener(this);
		complete.setOnClickListener(this);
		mBitmap  = ImageProcessBusiness.getBitmap(this);
		// finish() does not end onCreate, so the views below are still set up with a null image
		// before the activity closes.
		if (mBitmap == null) {
			Toast.makeText(this,"无法读取该资源", Toast.LENGTH_SHORT).show();
			finish();
		}
		ivImage.setImageBitmap(mBitmap);
		mCaptureView = (CaptureView) findViewById(R.id.capture);
		btnCrop = (ScaleImageView) findViewById(R.id.crop_question_btn);
		btnCrop.setOnClickListener(this);

		// Must come after the setOnClickListener calls, because setting a listener makes a view
		// clickable again and would undo the setClickable(false) done here.
		setUseableImage();
	}


	/**
	 * Enables one crop button by iType: 0 the question button, 1 my-answer, 2 right-answer. The
	 * other two are made unclickable and given a plain drawable instead of a selector.
	 */
	private void setUseableImage() {
		switch(iType) {
			case 0:
				btnCrop.setClickable(true);
				btnCrop.setBackgroundResource(R.drawable.selector_for_crop_titleimg);
				crop_my_answer_btn.setClickable(false);
				crop_my_answer_btn.setBackgroundResource(R.drawable.crop_set_myresponse);
				crop_right_answer.setClickable(false);
				crop_right_answer.setBackgroundResource(R.drawable.cop_set_rightanswer);
				break;
			case 1:
				btnCrop.setClickable(false);
				btnCrop.setBackgroundResource(R.drawable.crop_set_question);
				crop_my_answer_btn.setClickable(true);
				crop_my_answer_btn.setBackgroundResource(R.drawable.selector_for_crop_answerimg);
				crop_right_answer.setClickable(false);
				crop_right_answer.setBackgroundResource(R.drawable.cop_set_rightanswer);
				break;
			case 2:
				btnCrop.setClickable(false);
				btnCrop.setBackgroundResource(R.drawable.crop_set_question);
				crop_my_answer_btn.setClickable(false);
				crop_my_answer_btn.setBackgroundResource(R.drawable.crop_set_myresponse);
				crop_right_answer.setClickable(true);
				crop_right_answer.setBackgroundResource(R.drawable.selector_for_crop_rightimg);
				break;
		default:
			break;
		}
	}


	/**
	 * Runs on a crop worker thread. mBitmap is first replaced by a copy scaled to ivImage's size,
	 * and the CaptureView rect is then used as source coordinates in that copy. The output has the
	 * rect's size, e.g. a 200x100 rect gives a 200x100 ARGB_8888 bitmap. Later crops and rotations
	 * then work at view resolution.
	 */
	private Bitmap cropImage() {
		Rect rect = mCaptureView.getCaptureRect();

		int width = rect.width();
		int height = rect.height();
		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(croppedImage);
		Rect dstRect = new Rect(0, 0, width, height);
		// Out of memory twice gives no crop, and mBitmap is kept.
		Bitmap regulated = regulationBitmap(mBitmap);
		if (regulated == null) {
			return null;
		}
		mBitmap  = regulated;
		canvas.drawBitmap(mBitmap, rect, dstRect, null);
		return croppedImage;
	}

	/**
	 * Stretches each axis separately to the ImageView's current size, so aspect ratio is not kept:
	 * a 1000x2000 bitmap in a 500x800 view gets scales 0.5 and 0.4 and becomes 500x800. On
	 * OutOfMemoryError it requests a GC and tries once more.
	 */
	private Bitmap regulationBitmap(Bitmap bitmap) {
		int ivWidth = ivImage.getWidth();
		int ivHeight = ivImage.getHeight();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		float scaleWidth = ((float) ivWidth) / bmpWidth; // 按固定大小缩放
		float scaleHeight = ((float) ivHeight) / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBmp = null;
		try {
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
					matrix, false);
		} catch (OutOfMemoryError e) {
			Log.e("CropAddActivity", "OutOfMemoryError>>" + e.getMessage());
			System.gc();
			try {
				resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
						matrix, false);
			} catch (OutOfMemoryError ex) {
				Log.e("CropAddActivity", "OutOfMemoryError>>" + ex.getMessage());
				System.gc();
			}
		}
		return resizeBmp;
	}


	/**
	 * Wraps a crop job so the progress dialog is dismissed in finally, even when the job throws.
	 * The getWindow check skips a dialog that has no window.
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
				mJob.run();
			} finally {
				if (mDialog.getWindow() != null) {
					mDialog.dismiss();
				}
			}
		}
	}
	/**
	 * Shows an indeterminate, non-cancelable dialog and runs the job on a fresh thread, so scaling
	 * and copying the bitmap does not block the UI. The job reports back through mHandler itself.
	 */
	public void startBackgroundJob(String title, String message,
			Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(this, title, message, true,
				false);
		new Thread(new CropJob(job, dialog)).start();
	}

	/**
	 * Latest crop result, set by mHandler and read by the complete button. It is static, so every
	 * instance shares it and it must be cleared when the activity is done with it.
	 */
	private static Bitmap tempBitmap;
	/**
	 * Crop threads send their result here so that ivCrop is updated on the handler's looper, not
	 * on the worker. Other arg1 values are ignored.
	 */
	private static final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int type = msg.arg1;
			Bitmap temp;
			switch (type) {
			case CROP_QUESTION:
			case CROP_MY_ANSWER:
			case CROP_RIGHT_ANSWER:
				// obj is null when cropImage ran out of memory. That clears the preview and leaves
				// nothing for the complete button to save.
				temp = (Bitmap) msg.obj;
				tempBitmap = temp;
				ivCrop.setImageBitmap(temp);
				break;
			}

		}
	};


	@SuppressLint("ResourceAsColor") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_retake_btn:
			// Clear the old crop first so it cannot be saved against the new photo. The camera
			// writes to TAKE_PHOTO_PATH, which onActivityResult reloads.
			tempBitmap = null;
			ivCrop.setImageBitmap(null);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mImageCaptureUri = Uri.fromFile(new File(
					ZalroNoConfig.TAKE_PHOTO_PATH));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				// With no camera app, the failure is only logged; the photo stays, but its crop
				// was already cleared.
				e.printStackTrace();
			}
			break;
		case R.id.crop_complete_btn:
			try {
				String state = SDCardStateUtil.getSDState(this);
				// An unmounted card shows a toast and breaks out of the switch, so nothing is
				// saved and the activity stays open.
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "当前SD卡不可用", Toast.LENGTH_LONG).show();
					break;
				}
				// Free space in whole megabytes, rounded down. For example, 4,500,000 bytes gives
				// 4, which warns but lets the save go on. Exceptions from either check are
				// swallowed and saving proceeds.
				if (5L > SDCardStateUtil.getFreeSpace()/1024/1024) {
					Toast.makeText(this,
							"可用空间小于  5M", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences data = getSharedPreferences(
					"data", 0);
			boolean isAddImageOnWndAct = data.getBoolean(
					"addImageOnNoteDetail", false);
			// With this flag set, the file also goes into the database and into the in-memory note
			// list. Otherwise it goes to the directory and type name stored in prefs.
			if (isAddImageOnWndAct) {
				if(tempBitmap!=null){
					try {
						File croppedFileForMyAnswerInWndActivity = new File(ZalroNoConfig.cropped_images_for_myanswer_wndactivity);
						if (!croppedFileForMyAnswerInWndActivity.exists()) {
							// mkdir creates only the last path level, so the parent directories
							// must already exist.
							croppedFileForMyAnswerInWndActivity.mkdir();
						}
						long imgName = System.currentTimeMillis();
						File f = new File(croppedFileForMyAnswerInWndActivity, "/"
								+ imgName+ ".jpg");
						if (!f.exists()) {
							f.createNewFile();
						}
						// Written at full quality first. compressFile then produces the file whose
						// path is returned, called with 30 and the screen size.
						FileOutputStream fos = new FileOutputStream(f);
						tempBitmap
						.compress(
								Bitmap.CompressFormat.JPEG,
								100, fos);
						fos.close();
						long compressedName = System.currentTimeMillis();
						String finalPath = FileCompressUtils.compressFile(f
								.getAbsolutePath(), 30,
								croppedFileForMyAnswerInWndActivity,
								"/" + compressedName + ".jpg",
								screenWidth, screenHeight);
						// If compressFile returned a different file, imgName takes the compressed
						// name, so the path added to the note names the same file as finalPath.
						if (!finalPath.equalsIgnoreCase(f.getAbsolutePath())) {
							imgName = compressedName;
						}
						Intent in = new Intent();
						in.putExtra("isAdd", true);
						in.putExtra("path", finalPath);
						setResult(RESULT_OK, in);
						// The note id, image order and list index all come from the data prefs and
						// default to -1 when absent.
						DatabaseHelper dbHelper = new DatabaseHelper(getApplication());
						int currentWrongNoteID = getSharedPreferences("data", 0).getInt("currentWrongNoteID", -1);
						int order = getSharedPreferences("data", 0).getInt("imgOrder", -1);
						dbHelper.insertCroppedImgForMyAnswerInWrongNoteActivity(currentWrongNoteID,
								finalPath,order);
						int currentIndex = getSharedPreferences("data", 0).getInt("currentIndex", -1);
						// An index of -1 or past the list end throws here, after the result and
						// the database row were already set.
						WrongNoteBean wnb = WrongNoteListActivity_new.list.get(currentIndex);
						String[] oldArr = wnb.getMyAnswer();
						if(oldArr==null){
							oldArr = new String[0];
						}
						// Copies the old answer paths into an array one longer and appends the new
						// path. A null array counts as empty; 2 old paths become 3.
						String[] newArr = new String[oldArr.length+1];
						for (int i = 0; i < oldArr.length; i++) {
							newArr[i] = oldArr[i];
						}
						newArr[newArr.length-1] = ZalroNoConfig.cropped_images_for_myanswer_wndactivity+"/"+imgName+".jpg";
						wnb.setMyAnswer(newArr);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Closes whether or not a crop exists. Without a crop no result is set. tempBitmap
				// is static, so it is cleared here as on the other path.
				tempBitmap = null;
				CropAddActivity.this.finish();
			} else {
				String fileStr = getSharedPreferences("data", 0)
				.getString("fileDir", null);
				File fDir = new File(fileStr);
				String type = getSharedPreferences("data", 0).getString(
						"type", null);
				if(tempBitmap!=null){
					try {
						// The name is the prefs type plus the current millis. compressFile gets a
						// name from a second millis read, so the two names can differ.
						File f = new File(
								fDir,
								type
								+ System.currentTimeMillis()
								+ ".jpg");

						f.createNewFile();
						FileOutputStream fos = new FileOutputStream(f);
						tempBitmap.compress(Bitmap.CompressFormat.JPEG,
								100, fos);
						fos.close();
						String finalPath = FileCompressUtils.compressFile(f
								.getAbsolutePath(), 30, fDir, type
								+ System.currentTimeMillis()
								+ ".jpg",screenWidth, screenHeight);
						// 返回刷新
						Intent in = new Intent();
						in.putExtra("isAdd", true);
						in.putExtra("type", type.trim());
						in.putExtra("path", finalPath);
						setResult(RESULT_OK, in);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				tempBitmap = null;
				CropAddActivity.this.finish();
			}
			break;
		case R.id.crop_question_btn:
			Runnable cropQuestion = new Runnable() {
				public void run() {
					Message msg = Message.obtain(mHandler);
					msg.arg1 = CROP_QUESTION;
					msg.obj = cropImage();
					msg.sendToTarget();
				}
			};
			startBackgroundJob("图片剪切", "剪切图片...", cropQuestion, mHandler);
			break;
		case R.id.crop_my_answer_btn:
			Runnable cropMyAnswer = new Runnable() {
				public void run() {
					Message msg = Message.obtain(mHandler);
					msg.arg1 = CROP_MY_ANSWER;
					msg.obj = cropImage();
					msg.sendToTarget();
				}
			};
			startBackgroundJob("截图", "正在保存", cropMyAnswer, mHandler);
			break;
		case R.id.crop_right_answer:
			Runnable cropRightAnswer = new Runnable() {
				public void run() {
					Message msg = Message.obtain(mHandler);
					msg.arg1 = CROP_RIGHT_ANSWER;
					msg.obj = cropImage();
					msg.sendToTarget();
				}
			};
			startBackgroundJob("截图", "正在保存", cropRightAnswer, mHandler);
			break;
		case R.id.crop_rotate_counter_clockwise:
			m = new Matrix();
			// A -90 matrix swaps width and height, e.g. 400x300 becomes 300x400, and filter true
			// smooths the result. The crop preview is left as it was.
			degree = -90;
			m.postRotate(degree);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);		
			ivImage.setImageBitmap(mBitmap);
			break;
		case R.id.crop_rotate_clockwise:
			m = new Matrix();
			degree = 90;
			m.postRotate(degree);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
			ivImage.setImageBitmap(mBitmap);
			break;
		}
	}

	@SuppressLint("ResourceAsColor") @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads from TAKE_PHOTO_PATH whatever the requestCode. A cancelled camera
		// keeps the old image, but the retake click had already cleared the crop.
		if (resultCode == RESULT_OK) {
			mBitmap  = ImageProcessBusiness.getBitmap(ZalroNoConfig.TAKE_PHOTO_PATH,this);
			ivCrop.setImageBitmap(null);
			ivImage.setImageBitmap(mBitmap);
		}
	}
	protected void onDestroy() {

		if(mBitmap!=null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}

		super.onDestroy();
	}

}
