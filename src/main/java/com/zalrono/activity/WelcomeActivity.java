/*
 * Welcome screen where the user picks a subject from six text views in a filter panel, saves it as
 * "subject" in the "data" SharedPreferences, and then sees a dialog from AlertDialogBuilderUtil.
 * The take-photo button only reveals the filter panel. Completing requires at least 10 MB of free
 * storage and a chosen subject. A successful camera or file result starts CropActivity and
 * finishes this screen, while back or escape moves to SubjectSelectionActivity_new.
 */
package com.zalrono.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.zalrono.ZalroNoConfig;
import com.zalrono.R;
import com.zalrono.util.AlertDialogBuilderUtil;
import com.zalrono.util.SDCardStateUtil;
import com.zalrono.view.wheel.ArrayWheelAdapter;
import com.zalrono.view.wheel.OnWheelScrollListener;
import com.zalrono.view.wheel.WheelView;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Extra key that marks a CropActivity launch as coming from this screen.
   */
  private static final String IS_FROM_WELCOME_ACTIVITY = "is_from_welcome_activity";
  private Button take_photo, cancel, complete;
  private LinearLayout subject_selection_container;
  Uri mImageCaptureUri;
  /**
   * Request codes that onActivityResult compares against requestCode.
   */
  public static final int PICK_FROM_CAMERA = 1;
  public static final int CROP_FROM_CAMERA = 2;
  public static final int PICK_FROM_FILE = 3;
  private LinearLayout filter_subject_selection_container;
  private Button complete_new;
  private Button cancel_new;
  private TextView fs_chemical, fs_english, fs_math, fs_native_language, fs_other, fs_physical;
  private WheelView subject;

  /**
   * Subject names loaded from R.array.subjects and shown in the subject wheel.
   */
  private String[] subjects = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
    cancel = (Button) findViewById(R.id.welcome_cancel_btn);
    complete = (Button) findViewById(R.id.welcome_complete_btn);
    take_photo = (Button) findViewById(R.id.welcome_taking_photo_btn);
    cancel.setOnClickListener(this);
    complete.setOnClickListener(this);
    take_photo.setOnClickListener(this);
    subject_selection_container = (LinearLayout) findViewById(R.id.welcome_subject_selection_container);
    subject = (WheelView) findViewById(R.id.subject);
    subjects = getResources().getStringArray(R.array.subjects);
    subject.setViewAdapter(new DateArrayAdapter(this, subjects));
    subject.addScrollingListener(new OnWheelScrollListener() {
      public void onScrollingStarted(WheelView wheel) {}

      public void onScrollingFinished(WheelView wheel) {}
    });

    filter_subject_selection_container = (LinearLayout) findViewById(R.id.filter_subject_selection_container);
    complete_new = (Button) findViewById(R.id.filter_complete_btn);
    complete_new.setOnClickListener(this);

    cancel_new = (Button) findViewById(R.id.filter_cancel_btn);
    cancel_new.setOnClickListener(this);

    fs_chemical = (TextView) findViewById(R.id.fs_chemical);
    fs_english = (TextView) findViewById(R.id.fs_english);
    fs_math = (TextView) findViewById(R.id.fs_math);
    fs_native_language = (TextView) findViewById(R.id.fs_native_language);
    fs_other = (TextView) findViewById(R.id.fs_other);
    fs_physical = (TextView) findViewById(R.id.fs_physical);

    fs_chemical.setOnClickListener(this);
    fs_english.setOnClickListener(this);
    fs_math.setOnClickListener(this);
    fs_native_language.setOnClickListener(this);
    fs_other.setOnClickListener(this);
    fs_physical.setOnClickListener(this);
  }

 /**
  * Subject name set by the most recent tap on one of the fs_ views; it stays null until one is
  * tapped, and the complete branch will not save while it is null.
  */
 String currentItemStr;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.welcome_taking_photo_btn:
      filter_subject_selection_container.setVisibility(View.VISIBLE);
      break;
    case R.id.welcome_cancel_btn:
      subject_selection_container.setVisibility(View.GONE);
      break;
    case R.id.filter_complete_btn:
      // require at least 10 MB of free storage
      if (SDCardStateUtil.getFreeSpace() < 10 * 1024 * 1024L) {
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, computed as a long. With less free
        // space only a toast appears, the panel stays open, and nothing is saved.
        Toast.makeText(WelcomeActivity.this, R.string.storage_space_less_than_10M,
            Toast.LENGTH_LONG).show();
        break;
      }
      filter_subject_selection_container.setVisibility(View.GONE);

      SharedPreferences.Editor sharedata =
          this.getSharedPreferences("data", Context.MODE_PRIVATE).edit();

      // The panel was already hidden above, so without a chosen subject the user sees only the
      // toast and has to reopen the panel with take photo.
      if (currentItemStr != null) {
        sharedata.putString("subject", currentItemStr);
        sharedata.commit();
        String subject =
            getSharedPreferences("data", Context.MODE_PRIVATE).getString("subject", "");

        AlertDialog dialog = AlertDialogBuilderUtil.getAlertDialog(this);

        dialog.show();

        getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("subject", subject)
            .commit();

      } else {
        Toast.makeText(this, getResources().getString(R.string.subject_select), Toast.LENGTH_LONG)
            .show();
      }
      break;
    case R.id.filter_cancel_btn:
      filter_subject_selection_container.setVisibility(View.GONE);
      break;
    case R.id.fs_native_language:
      // Each subject tap first resets all six views to grey, then tints the tapped one
      // semi-transparent blue (alpha 0x55) and records its name; only the last tap counts.
      setDefaultColor();
      fs_native_language.setTextColor(0x550000ff);
      currentItemStr = "语文";
      break;
    case R.id.fs_english:
      setDefaultColor();
      fs_english.setTextColor(0x550000ff);
      currentItemStr = "英语";
      break;
    case R.id.fs_math:
      setDefaultColor();
      fs_math.setTextColor(0x550000ff);
      currentItemStr = "数学";
      break;
    case R.id.fs_other:
      setDefaultColor();
      fs_other.setTextColor(0x550000ff);
      currentItemStr = "史地政生";
      break;
    case R.id.fs_physical:
      setDefaultColor();
      fs_physical.setTextColor(0x550000ff);
      currentItemStr = "物理";
      break;
    case R.id.fs_chemical:
      setDefaultColor();
      fs_chemical.setTextColor(0x550000ff);
      currentItemStr = "化学";
      break;
    }

  }

  /**
   * Applies opaque grey (0xff7a7a7a) to all six subject views, clearing any earlier highlight.
   */
  private void setDefaultColor() {
    fs_chemical.setTextColor(0xff7a7a7a);
    fs_english.setTextColor(0xff7a7a7a);
    fs_math.setTextColor(0xff7a7a7a);
    fs_native_language.setTextColor(0xff7a7a7a);
    fs_other.setTextColor(0xff7a7a7a);
    fs_physical.setTextColor(0xff7a7a7a);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored, and this screen stays open.
    if (resultCode != RESULT_OK) {
      return;
    }

    Intent i;
    switch (requestCode) {

      // The photo is expected at ZalroNoConfig.TAKE_PHOTO_PATH, passed as the "path" extra. This
      // screen finishes so that backing out of cropping does not return here.
      case PICK_FROM_CAMERA:
        i =new Intent(this, CropActivity.class);
        i.putExtra("path", ZalroNoConfig.TAKE_PHOTO_PATH);
        i.putExtra(WelcomeActivity.IS_FROM_WELCOME_ACTIVITY, true);
        startActivity(i);
        finish();
        break;

      // The picked content Uri is passed as the intent's data and also kept in mImageCaptureUri.
      case PICK_FROM_FILE:
        i =new Intent(this, CropActivity.class);
        mImageCaptureUri = data.getData();
        i.putExtra(WelcomeActivity.IS_FROM_WELCOME_ACTIVITY, true);
        Uri uri = data.getData();
        i.setData(uri);
        startActivity(i);
        finish();
        break;
    }
  }

  /**
   * A plain ArrayWheelAdapter over the subject names; it adds nothing beyond the constructor.
   */
  private class DateArrayAdapter extends ArrayWheelAdapter<String> {

    public DateArrayAdapter(Context context, String[] items) {
      super(context, items);
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and escape both open SubjectSelectionActivity_new, finish this screen and consume the
    // key; other keys use the default handling.
    if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE){
      Intent filterIntent = new Intent(WelcomeActivity.this, SubjectSelectionActivity_new.class);
      startActivity(filterIntent);
      WelcomeActivity.this.finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
