/*
 * Shows the subject selection screen as the front panel of a slide menu. initView binds eight
 * tiles. Each subject tile logs an analytics event, saves the subject's localized name to the
 * "data" preferences, then asks the SlideMenuListener to refresh the back panel with that name.
 * The recommendation and user center tiles start activities instead. onResume shows the daily
 * recommendation count from the shared GlobalApplication.recommendBean. The listener must be set
 * before a subject tile is clicked, and mContext comes from onAttach.
 */
package com.zalrono.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlalia.core.scaleview.ScaleLinearLayout;
import com.zalrono.R;
import com.zalrono.activity.UserCenterActivity;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.context.GlobalApplication;
import com.zalrono.listener.SlideMenuListener;
import com.umeng.analytics.MobclickAgent;

public class SpecificSubjectAboveFragment extends Fragment implements OnClickListener {

	private ScaleLinearLayout mathLayout;//数学背景
	private ScaleLinearLayout englishLayout;//英语背景
	private ScaleLinearLayout chineseLayout;//语文背景
	private ScaleLinearLayout physicalLayout;//物理背景
	private ScaleLinearLayout chemicalLayout;//化学背景
	private ScaleLinearLayout otherLayout;//其他背景
	private ScaleLinearLayout recommendLayout;//每日推荐背景
	private ScaleLinearLayout userCenterLayout;//我的账户背景
	
	Activity mContext;
	View mContainer;
	
	/**
	 * Last shown recommendation count. It keeps its old value when recommendBean is null and is
	 * never shown below 0.
	 */
	private int today = 0;
	
	SlideMenuListener mSlideMenuListener;
	
	
	private TextView daily_recommend_amount;
	
	
	
	/**
	 * Must be called before a subject tile is clicked, since onClick calls the listener directly.
	 */
	public void setSlideMenuListener(SlideMenuListener l) {
		this.mSlideMenuListener = l;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for building intents and reading preferences. onAttach runs before onCreateView, so
		// the field is set before any click can arrive.
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.activity_subject_selection_no_navigation_new, null);
		// initView needs mContainer set first, because it looks up every tile inside it.
		initView();
		return mContainer;
	}

	@Override
	public void onResume() {
		// The bean may not be loaded yet; in that case the previous count, initially 0, is shown
		// again.
		if(GlobalApplication.recommendBean!=null){
			today = GlobalApplication.recommendBean.today;
			// A negative count such as -3 is shown as 0.
			if(today<0)
				today=0;
		}
		// The text view exists here because onCreateView runs before onResume.
		daily_recommend_amount.setText(today+"");
		super.onResume();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	private void initView() {
		mathLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.math_layout);
		englishLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.english_layout);
		chineseLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.chinese_layout);
		physicalLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.physical_layout);
		chemicalLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.chemical_layout);
		otherLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.others_layout);
		recommendLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.recommend_layout);
		userCenterLayout = (ScaleLinearLayout)mContainer.findViewById(R.id.user_center_layout);
		daily_recommend_amount=(TextView) mContainer.findViewById(R.id.daily_recommend_amount);
		
		mathLayout.setOnClickListener(this);
		englishLayout.setOnClickListener(this);
		chineseLayout.setOnClickListener(this);
		physicalLayout.setOnClickListener(this);
		chemicalLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		userCenterLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String subject = null;
		// Each subject case follows the same order: log the event, resolve the localized name,
		// store it, then refresh the back panel. Because storeSubject commits before refreshBehind
		// runs, anything that reads the "subject" preference during the refresh sees the new
		// value.
		switch (v.getId()) {
			case R.id.math_layout://数学
				MobclickAgent.onEvent(getActivity(), "subject_math");//友盟自定义事件
				subject = getResources().getString(R.string.math);
				storeSubject(subject);
				mSlideMenuListener.refreshBehind(subject);
				break;
				
			case R.id.english_layout://英语
				MobclickAgent.onEvent(getActivity(), "subject_english");
				subject = getResources().getString(R.string.english);
				storeSubject(subject);
				mSlideMenuListener.refreshBehind(subject);
				break;
				
			case R.id.chinese_layout:
				MobclickAgent.onEvent(getActivity(), "subject_native");
				subject = getResources().getString(R.string.native_language);
				storeSubject(subject);
				mSlideMenuListener.refreshBehind(subject);
				break;
				
			case R.id.physical_layout:
				MobclickAgent.onEvent(getActivity(), "subject_physical");
				subject = getResources().getString(R.string.physical);
				storeSubject(subject);
				mSlideMenuListener.refreshBehind(subject);
				break;
				
			case R.id.chemical_layout:
				MobclickAgent.onEvent(getActivity(), "subject_chemical");
				subject = getResources().getString(R.string.chemical);
				storeSubject(subject);
				mSlideMenuListener.refreshBehind(subject);
				break;
				
			case R.id.others_layout:
				MobclickAgent.onEvent(getActivity(), "subject_other");
				subject = getResources().getString(R.string.other);
				storeSubject(subject);
				mSlideMenuListener.refreshBehind(subject);
				break;
				
			case R.id.recommend_layout:
				MobclickAgent.onEvent(getActivity(), "daily_recommend"); 
				Intent recommendIntent = new Intent(mContext,WrongNoteListActivity_new.class);
				// Requests list type 2 with subject code 0, while the back panel passes the
				// subject's mapped code instead.
				recommendIntent.putExtra("typeOfList", 2);
				recommendIntent.putExtra("subjectCode", 0);
				startActivity(recommendIntent);
				break;
				
			case R.id.user_center_layout:
				Intent i = new Intent(mContext, UserCenterActivity.class);
				startActivity(i);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Uses commit, which writes synchronously, so the value is stored before the caller goes on to
	 * refreshBehind. This is the same "subject" key in "data" that the back panel writes and
	 * reads.
	 */
	private void storeSubject(String str){
		SharedPreferences.Editor editor = mContext.getSharedPreferences("data", Activity.MODE_PRIVATE).edit();
		
		editor.putString("subject", str);
		editor.commit();
		
		
	}
	
	
	
}
