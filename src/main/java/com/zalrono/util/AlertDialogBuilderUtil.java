/*
 * Builds a two-item list dialog that lets the user either take a photo with the camera or pick an
 * image from the gallery. Tapping an item launches the matching activity for result from the given
 * Activity. That Activity then tells the outcomes apart in onActivityResult by the request codes
 * below.
 */
package com.zalrono.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import com.zalrono.ZalroNoConfig;

import java.io.File;

/**
 * 打开相机Dialog
 */
public class AlertDialogBuilderUtil {

	/**
	 * Request codes passed to startActivityForResult so the calling Activity can tell which launch
	 * returned.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	
	public static final int CROP_FROM_CAMERA = 2;
	
	public static final int PICK_FROM_FILE = 3;

	/**
	 * 通过dialog选择打开照相机还是打开图库
	 * 
	 * @param ctx
	 * @return
	 */
	public static AlertDialog getAlertDialog(final Activity ctx) {

		// Item order matters: index 0 and 1 are the cases in the click switch below.
		String[] items = new String[] { "拍照", "从图库选择" };
		// 返回ArrayAdapter对象  
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_item, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("选择图片");

		// Sets the list content for the AlertDialog.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				// 拍照
				case 0:
					// The camera is started only when external storage is mounted; otherwise
					// tapping the item does nothing.
					if (SDCardStateUtil.getSDState(ctx).equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera app is told to write the full image to TAKE_PHOTO_PATH rather
						// than only return a thumbnail.
						Uri imageCaptureUri = Uri.fromFile(new File(ZalroNoConfig.TAKE_PHOTO_PATH));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
						try {
							intent.putExtra("return-data", true);
							ctx.startActivityForResult(intent, PICK_FROM_CAMERA);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					break;
				// 从图库选择
				case 1:
					// 图库选择图片
					Intent intent = new Intent();
					// Before the picker opens, a media scan of TAKE_PHOTO_PATH is requested so a
					// photo saved there earlier can appear in the gallery.
					refresh(ctx);
					// call android default gallery
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					ctx.startActivityForResult(Intent.createChooser(intent, "Complete action using"),
							PICK_FROM_FILE);
					break;

				}
			}
		});
		// create alert dialog
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Broadcasts a media-scanner request for the single file at TAKE_PHOTO_PATH.
	 */
	private static void refresh(Activity ctx) {
		Uri uri = Uri.fromFile(new File(ZalroNoConfig.TAKE_PHOTO_PATH));
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		ctx.sendBroadcast(intent);
	}
}
