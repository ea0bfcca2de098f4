/*
 * Shows the back panel for one subject. The subject name comes from the fragment arguments or,
 * failing that, from the host activity's intent. initView binds the title, back, camera and four
 * review buttons, and onResume fills the tip text with totals from the per-subject beans cached in
 * GlobalApplication. The review buttons open WrongNoteListActivity_new with a list type and the
 * subject's code. MyAsyncTask can also fetch counts from the stats API on a worker thread; it
 * hands them to mHandler through the static nums array so the UI thread can update the views.
 */
package com.zalrono.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.scaleview.ScaleImageView;
import com.garlalia.core.scaleview.ScaleTextView;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.listener.SlideMenuListener;
import com.zalrono.util.AlertDialogBuilderUtil;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.SDCardStateUtil;
import com.zalrono.util.SubjectCodeMappingUtil;

import java.io.Serializable;

public class SpecificSubjectBehindFragment extends Fragment implements
		OnClickListener{

	ProgressDialog mProgressDialog;
	/**
	 * Static, so every instance shares it. nums[0] holds the total and nums[1] today's count;
	 * MyAsyncTask writes them and mHandler reads them.
	 */
	private static int nums[] = new int[2];

	/**
	 * Message codes that MyAsyncTask sends to mHandler.
	 */
	public static final int HAS_NOTES = 0;
	public static final int WITHOUT_NOTE = 1;
	public static final int ERROR = 2;

	ImageView review_wrong_topic_today, miss_review_wrong_topic;
	ImageView to_review_wrong_topic, all_review_wrong_topic;

	LinearLayout has_note;

	// 显示当前科目
	private ScaleTextView specific_subject_title;
	// 拍照resource
	private ScaleImageView take_photo_btn;
	// 返回上一级菜单resource
	private ScaleImageView return_btn;
	// 科目选择提示文字
	private ScaleTextView subject_selection_tip;
	
	Activity mContext;
	View mContainer;
	
	SlideMenuListener mSlideMenuListener;

	AmountsOfRecommendNoteBean bean;
	
	private String subject;
	/**
	 * Set from the clicked button just before goToListActivity: 0 for all, 1 for missed, 2 for
	 * today, 3 for to review.
	 */
	private int type = -1;//题目列表类型
	
	public void setSlideMenuListener(SlideMenuListener l) {
		this.mSlideMenuListener = l;
	}

	@Override
	public void onAttach(Activity activity) {
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments take priority over the intent. When no arguments exist, the host intent must
		// carry a "subject" extra, because subject feeds the title and the code lookup. mContext
		// is already set here, since onAttach runs before onCreate.
		Bundle args = getArguments();
		if(args==null){
			subject = mContext.getIntent().getStringExtra("subject");
		}else{
			subject = args.getString("subject");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.activity_specific_subject_new, null);
		initView();
		return mContainer;
	}

	@Override
	public void onResume() {
		// The mapped Integer is unboxed into an int, so a subject that is missing from the mapping
		// throws NullPointerException here.
		int subjectCode = SubjectCodeMappingUtil.getSubjectChineseMapping().get(
				subject);
		// Runs on every resume, so the tip text is rebuilt from the cached beans each time the
		// fragment comes back into view.
		setNotes(subjectCode);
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
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.specific_subject_return_home:
			// Calls the listener without a check, so setSlideMenuListener must have been called
			// first.
			mSlideMenuListener.showAbove();
			break;
		case R.id.specific_subject_take_photo:
			// 剩余空间不足10MB时提示
			if (SDCardStateUtil.getFreeSpace() < 10485760L) {
				Toast.makeText(mContext,
						R.string.storage_space_less_than_10M,
						Toast.LENGTH_LONG).show();
			}else{
				//拍照弹框
				AlertDialogBuilderUtil.getAlertDialog(mContext).show();
				// Saves the current subject under "subject" in "data", the same key the front
				// panel writes and MyAsyncTask reads.
				SharedPreferences preferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putString("subject", subject);
				editor.commit();
			}
			break;
		// This case has no break. After recording isDisplayed it falls through into the today case
		// and opens the type 2 list.
		case R.id.i_know:
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isDisplayed", true);
			editor.commit();
			
			//点击知道了跳转至今日复习错题
		case R.id.review_wrong_topic_today:
			type = 2;
			goToListActivity();
			break;
		case R.id.miss_review_wrong_topic:
			type = 1;
			goToListActivity();
			break;
		case R.id.to_review_wrong_topic:
			type = 3;
			goToListActivity();
			break;
		case R.id.all_review_wrong_topic:
			type = 0;
			goToListActivity();
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the type field, so each caller sets it first. The subject code is the mapping's
	 * Integer value, passed as a Serializable extra.
	 */
	private void goToListActivity() {
		Intent intent = new Intent(mContext, WrongNoteListActivity_new.class);
		intent.putExtra("typeOfList", type);
		intent.putExtra("subjectCode", (Serializable) SubjectCodeMappingUtil.getSubjectChineseMapping().get(subject));
		startActivity(intent);
	}
	
	private void initView() {
		
		has_note = (LinearLayout)mContainer.findViewById(R.id.has_note);
		// Shown from the start, so the tip is visible before any counts are filled in.
		has_note.setVisibility(View.VISIBLE);
		subject_selection_tip = (ScaleTextView)mContainer.findViewById(R.id.subject_selection_tip);
		
		//返回
		return_btn = (ScaleImageView)mContainer.findViewById(R.id.specific_subject_return_home);
		return_btn.setOnClickListener(this);
		
		//拍照
		take_photo_btn = (ScaleImageView)mContainer.findViewById(R.id.specific_subject_take_photo);
		take_photo_btn.setOnClickListener(this);
		
		//标题
		specific_subject_title = (ScaleTextView)mContainer.findViewById(R.id.specific_subject_title);
		specific_subject_title.setText(subject);
		
		review_wrong_topic_today = (ImageView)mContainer.findViewById(R.id.review_wrong_topic_today);
		miss_review_wrong_topic = (ImageView)mContainer.findViewById(R.id.miss_review_wrong_topic);
		to_review_wrong_topic = (ImageView)mContainer.findViewById(R.id.to_review_wrong_topic);
		all_review_wrong_topic = (ImageView)mContainer.findViewById(R.id.all_review_wrong_topic);
		
		review_wrong_topic_today.setOnClickListener(this);
		miss_review_wrong_topic.setOnClickListener(this);
		to_review_wrong_topic.setOnClickListener(this);
		all_review_wrong_topic.setOnClickListener(this);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Messages sent from
	 * MyAsyncTask's worker thread are therefore handled there, where views can be updated.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HAS_NOTES:// 有错题
				has_note.setVisibility(View.VISIBLE);
				// For example, nums {12, 3} gives a tip reporting 12 wrong questions in total,
				// with 3 to review today.
				subject_selection_tip.setText("亲，该学科共有 " + nums[0]
						+ " 道错题，今天需要复习 " + nums[1] + " 道题，加油哦。");
				break;
			case WITHOUT_NOTE:// 无错题
				SharedPreferences preferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
				boolean isDisplayed = preferences.getBoolean("isDisplayed", false);
				break;
			case ERROR:// 异常处理
				has_note.setVisibility(View.VISIBLE);
				// On failure, the tip shows zero for both counts.
				subject_selection_tip.setText("亲，该学科共有  0 道错题，今天需要复习 0 道题，加油哦。");
				mProgressDialog.dismiss();
				Toast.makeText(mContext, "获取当前学科数量失败",
						Toast.LENGTH_LONG).show();
				break;
			}

		}

	};

	/**
	 * Returns null as its Boolean result; the counts reach the UI only through nums and mHandler.
	 */
	class MyAsyncTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// 从SharedPreferences中获取当前学科名
				String subjectChineseStr = mContext.getSharedPreferences(
						"data", Context.MODE_PRIVATE).getString("subject", "");
				int subjectCode = SubjectCodeMappingUtil
						.getSubjectChineseMapping().get(subjectChineseStr);
				// The timestamp is taken at each call, so the retry builds a new request string.
				String request = String
						.format("api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s",
								subjectCode, System.currentTimeMillis(),
								GlobalApplication.token);
				String result = PoolingClientConnectionManager
						.doHttpGet(request);
				try {
					// On TokenInvalidateException the token is refreshed once and the request is
					// rebuilt with the new GlobalApplication.token. A second failure goes to the
					// outer Throwable handler.
					bean = JsonParseUtil.parseAmount(result);
				} catch (TokenInvalidateException e) {
					// token失效时刷新后重新请求
					CheckTokenUtils.setToken();
					request = String
							.format("api/wrongQuestion/subject/stats?subjectCode=%s&timestamp=%s&token=%s",
									subjectCode, System.currentTimeMillis(), GlobalApplication.token);
					result = PoolingClientConnectionManager
							.doHttpGet(request);
					bean = JsonParseUtil.parseAmount(result);
				}
				// nums is filled before the message is sent, so the handler reads the new values.
				nums[0] = bean.getAll();
				nums[1] = bean.getToday();
				// A total above 0 selects HAS_NOTES; a total of 0 or less selects WITHOUT_NOTE.
				if (nums[0] > 0) {
					mHandler.sendEmptyMessage(HAS_NOTES);
					mProgressDialog.dismiss();
				} else {
					mHandler.sendEmptyMessage(WITHOUT_NOTE);
					mProgressDialog.dismiss();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
			return null;
		}
	}
	
	
	/**
	 * Counts come only from the cached beans, with no network call. A null bean for the subject,
	 * or a code that matches no case, leaves both counts at 0.
	 */
	private void setNotes(int subjectCode){
		
		int today = 0, all = 0;
		switch (subjectCode) {
		case ZalroNoConfig.CHINESE:
			if(GlobalApplication.chineseBean!=null){
				today = GlobalApplication.chineseBean.today;
				all = GlobalApplication.chineseBean.all;
			}
			break;
		case ZalroNoConfig.MATH:
			if(GlobalApplication.mathBean!=null){
				today = GlobalApplication.mathBean.today;
				all = GlobalApplication.mathBean.all;
			}
			break;
		case ZalroNoConfig.ENGLISH:
			if(GlobalApplication.englishBean!=null){
				today = GlobalApplication.englishBean.today;
				all = GlobalApplication.englishBean.all;
			}
			break;
		case ZalroNoConfig.PHYSICAL:
			if(GlobalApplication.physicalBean!=null){
				today = GlobalApplication.physicalBean.today;
				all = GlobalApplication.physicalBean.all;
			}
			break;
		case ZalroNoConfig.CHEMICAL:
			if(GlobalApplication.chemicalBean!=null){
				today = GlobalApplication.chemicalBean.today;
				all = GlobalApplication.chemicalBean.all;
			}
			break;
		case ZalroNoConfig.OTHER:
			if(GlobalApplication.otherBean!=null){
				today = GlobalApplication.otherBean.today;
				all = GlobalApplication.otherBean.all;
			}
			break;
		}
		
		// The format string receives all first, then today; for example, all 12 and today 3 fill
		// its two slots in that order.
		subject_selection_tip.setText(String.format(getResources().getString(R.string.subject_recomend_text), all, today));
	}
}
