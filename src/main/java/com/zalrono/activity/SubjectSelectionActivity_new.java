/*
 * Home screen with one tile per subject plus a daily recommendation tile and a user-centre tile. A
 * subject tile logs an analytics event, saves the subject name to the "data" preferences, opens
 * CustomZoomAnimation with that name and finishes this screen. The other two tiles open their
 * screens without finishing this one. onResume refreshes the recommendation count from
 * GlobalApplication each time the screen comes to the front. Back sends the whole task to the
 * background instead of closing it.
 */
package com.zalrono.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalia.core.EncryptString;
import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleLinearLayout;
import com.garlalia.core.scaleview.ScaleScrollView;
import com.zalrono.R;
import com.zalrono.context.GlobalApplication;
import com.umeng.analytics.MobclickAgent;

public class SubjectSelectionActivity_new extends BaseActivity implements View.OnClickListener{	
	public static final String TAG = "SubjectSelectionActivity_new";
	private TextView daily_recommend_amount;
	/**
	 * Last count shown; it is kept across resumes, so when recommendBean is null the previous
	 * value is shown again.
	 */
	private int today = 0;
	
	private ScaleLinearLayout mathLayout;
	private ScaleLinearLayout englishLayout;
	private ScaleLinearLayout chineseLayout;
	private ScaleLinearLayout physicalLayout;
	private ScaleLinearLayout chemicalLayout;
	private ScaleLinearLayout otherLayout;
	private ScaleLinearLayout recommendLayout;
	private ScaleLinearLayout userCenterLayout;	
	ScaleScrollView mScaleScrollView;
	
	protected final static int UPDATE_TODAY_RECOMMEND_NUMBER = 102801;
	
	EncryptString encryptString = EncryptString.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	@Override
	protected void onResume() {
		// The count comes from the shared recommendBean, and negative values display as 0; for
		// example, -3 shows 0.
		if(GlobalApplication.recommendBean!=null){
			today = GlobalApplication.recommendBean.getToday();
		}
		
		if(today<0){
			today=0;
		}
		daily_recommend_amount.setText(String.valueOf(today));
		super.onResume();
	}


	private void init() {
		setContentView(R.layout.activity_subject_selection_no_navigation_new);
		initView();
	}

	private void initView() {		
		mScaleScrollView = (ScaleScrollView)findViewById(R.id.subject_scroller);
		// Starts with margins of 14 on the left, right and top; a subject click later drops the
		// right margin to 0 just before finishing.
		setScrollerMargins(14, 14,14);
		
		mathLayout = (ScaleLinearLayout) findViewById(R.id.math_layout);
		englishLayout = (ScaleLinearLayout) findViewById(R.id.english_layout);
		chineseLayout = (ScaleLinearLayout) findViewById(R.id.chinese_layout);
		physicalLayout = (ScaleLinearLayout) findViewById(R.id.physical_layout);
		chemicalLayout = (ScaleLinearLayout) findViewById(R.id.chemical_layout);
		otherLayout = (ScaleLinearLayout) findViewById(R.id.others_layout);
		recommendLayout = (ScaleLinearLayout) findViewById(R.id.recommend_layout);
		userCenterLayout = (ScaleLinearLayout) findViewById(R.id.user_center_layout);
		
		daily_recommend_amount = (TextView) findViewById(R.id.daily_recommend_amount);
		
		mathLayout.setOnClickListener(this);
		englishLayout.setOnClickListener(this);
		chineseLayout.setOnClickListener(this);
		physicalLayout.setOnClickListener(this);
		chemicalLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		userCenterLayout.setOnClickListener(this);
	}
	
	/**
	 * Replaces the scroller's layout params with a new MATCH_PARENT by MATCH_PARENT set carrying
	 * these margins and a bottom margin of 0, so margins from the layout file are discarded.
	 */
	private void setScrollerMargins(int left, int right, int top){
		LinearLayout.LayoutParams paramsScroller = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsScroller.leftMargin=left;
		paramsScroller.rightMargin=right;
		paramsScroller.topMargin=top;
		mScaleScrollView.setLayoutParams(paramsScroller);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		String subject;
		// Each of the six subject cases runs the same steps in order: analytics event,
		// storeSubject, start CustomZoomAnimation with the "subject" extra, reset margins, then
		// finish.
		switch (v.getId()) {		
		case R.id.math_layout:
			//数学
			MobclickAgent.onEvent(this, "subject_math");
			subject = getResources().getString(R.string.math);
			// Saved with a synchronous commit before startActivity, so the subject is already
			// written when the next screen starts.
			storeSubject(subject);
			
			intent = new Intent(this, CustomZoomAnimation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("subject", subject);				
			startActivity(intent);
			
			setScrollerMargins(14, 0,14);
			finish();
			break;
		case R.id.english_layout:
			//英语
			MobclickAgent.onEvent(this, "subject_english");
			subject = getResources().getString(R.string.english);
			storeSubject(subject);
			
			intent = new Intent(this, CustomZoomAnimation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("subject", subject);
			startActivity(intent);
			
			setScrollerMargins(14, 0,14);
			finish();
			break;
		case R.id.chinese_layout:
			//语文
			MobclickAgent.onEvent(this, "subject_native");
			subject = getResources().getString(R.string.native_language);
			storeSubject(subject);
			
			intent = new Intent(this, CustomZoomAnimation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("subject", subject);
			startActivity(intent);
			
			setScrollerMargins(14, 0,14);
			finish();
			break;
		case R.id.physical_layout:
			//物理
			MobclickAgent.onEvent(this, "subject_physical");
			subject = getResources().getString(R.string.physical);
			storeSubject(subject);
			
			intent = new Intent(this, CustomZoomAnimation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("subject", subject);
			startActivity(intent);
			
			setScrollerMargins(14, 0,14);
			finish();
			break;
		case R.id.chemical_layout:
			//化学
			MobclickAgent.onEvent(this, "subject_chemical");
			subject = getResources().getString(R.string.chemical);
			storeSubject(subject);
			
			intent = new Intent(this, CustomZoomAnimation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("subject", subject);
			startActivity(intent);
			
			setScrollerMargins(14, 0,14);
			finish();
			break;
		case R.id.others_layout:
			//其他
			MobclickAgent.onEvent(this, "subject_other");
			subject = getResources().getString(R.string.other);
			storeSubject(subject);
			
			intent = new Intent(this, CustomZoomAnimation.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("subject", subject);
			startActivity(intent);
			
			setScrollerMargins(14, 0,14);
			finish();
			break;
		case R.id.recommend_layout:
			//推荐错题
			MobclickAgent.onEvent(this, "daily_recommend");
			
			// Unlike the subject tiles, this tile and the user-centre tile do not finish this
			// screen; the list opens with typeOfList 2 and subjectCode 0.
			intent = new Intent(this, WrongNoteListActivity_new.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("typeOfList", 2);
			intent.putExtra("subjectCode", 0);
			startActivity(intent);
			break;
		case R.id.user_center_layout:
			intent = new Intent(this, UserCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}		
	}
	
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
    	// Only the first Back event (repeat count 0) moves the task to the background without
    	// destroying it; held-down repeats and all other keys return false without calling the
    	// base class.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		//背景退出程序
    		moveTaskToBack(true);
	    } else {
			result = false;
		}
    	return result;   
	}
	
    /**
     * Writes key "subject" in the "data" preferences file, which SplashActivity and
     * TagSearchActivity also open; commit blocks until the value is written.
     */
    private void storeSubject(String subject){
    	SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("subject", subject);
		edit.commit();
    }	    
}
