/*
 * Shows the images for one wrong-note question in a ViewPager and lets the user switch between
 * question, own-answer and right-answer images, pick a new recall date, or mark the question as
 * not needing recall. onCreate reads the intent extras in getData, builds pages for the starting
 * type with one of the three create methods, and hands the shared views list to MyPagerAdapter;
 * the dropdown list later rebuilds that same list and notifies the adapter. A picked date comes
 * back through onActivityResult and is saved by UpdateTimeTask, while the not-recall request runs
 * on a plain thread. Leaving by the cancel button or by back/Esc returns not_recall and recallTime
 * to the caller as the result.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.adapter.MyPagerAdapter;
import com.zalrono.adapter.MyViewBuilder;
import com.zalrono.bean.ResponseBean;
import com.zalrono.bean.UploadResultBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.SetRecallSubjectNumUtil;
import com.zalrono.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 动态填充ViewPager的Activity 传入一个String数组， 会自动设置ViewPager展示的内容
 * 3个响应事件： 1、关闭这个Activity 2、调出设置回忆时间的Activity 3、设置这道题不需要回忆
 */

public class DynamicViewPagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read from the intent with a default of -2; UpdateTimeTask uses it to pick the entry in
	 * WrongNoteListActivity_new.list that gets the new time.
	 */
	int currentIndex;
	/**
	 * Each of the three arrays holds one string per page, which MyViewBuilder turns into a page
	 * view; a null or empty array yields no pages.
	 */
	String[] questions;
	String[] myAnswers;
	String[] rightAnswers;
	String server_id;// 服务器的id
	private WrongNoteBean bean; // 没有回忆日更新需要
	/**
	 * Starts from the caller's extra, is set true before the quiet request is sent, goes back to
	 * false if that request fails, and is returned to the caller on exit.
	 */
	private boolean not_recall; // 传回来的不需要回忆

	private int subjectCode;

	Spinner spinner;

	ImageView dynamic_recall_time;
	ImageView dynamic_quiz_qustion;
	ImageView dynamic_not_recall;

	ImageView cancel;
	ViewPager viewPager;
	/**
	 * The create methods clear and refill this one instance instead of making a new list, and
	 * return it.
	 */
	ArrayList<View> views = new ArrayList<View>();
	MyPagerAdapter adapter;
	/**
	 * Expected to be "Q", "M" or "R", which picks both the first page set and the title text; any
	 * other value sets neither, leaving the list empty.
	 */
	String type;

	private ArrayAdapter<String> myAdapter;

	ListView dynamic_list;

	TextView dynamic_question;
	TextView dynamic_rightanswer;
	TextView dynamic_myanswer;

	TextView counter;

	TextView dynamic_top_text;

	/**
	 * The create methods only ever clear this flag; the list click handler sets it to true before
	 * each switch and reads it after.
	 */
	private boolean isHasImgData = true;

	/**
	 * The order of these labels fixes the positions in the list click handler: 0 questions, 1 my
	 * answers, 2 right answers.
	 */
	private final String[] imageTypes = { "題目图片", "我的作答", "正确作答" };
	LinearLayout dynamic_selection_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dynamic_pager_new);
		initView();
		// getData has to run before the create calls below, because they read the arrays it fills.
		getData();
		if (type.equals("Q")) {
			views = createQuestions();
		}
		if (type.equals("M")) {
			views = createMyAnswers();
		}
		if (type.equals("R")) {
			views = createRightAnswers();
		}
		// The adapter is still null during the first create call, so that call skips
		// notifyDataSetChanged; it is built here over the already filled list.
		adapter = new MyPagerAdapter(this, views);
		viewPager = (ViewPager) findViewById(R.id.dynamic_viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 当页面改变的时候组件调用
			 */
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		if (type.equals("Q")) {
			dynamic_top_text.setText(getResources().getText(
					R.string.dynamic_question));
		}
		if (type.equals("M")) {
			dynamic_top_text.setText(getResources().getText(
					R.string.dynamic_myanswer));
		}
		if (type.equals("R")) {
			dynamic_top_text.setText(getResources().getText(
					R.string.dynamic_rightanswer));
		}
	}

	/**
	 * Clears the shared list, adds one view per myAnswers string, and clears isHasImgData when
	 * there is nothing to add so the click handler can toast; once the adapter exists it is
	 * notified so the pager redraws.
	 */
	private ArrayList<View> createMyAnswers() {
		if (views.size() != 0) {
			views.clear();
		}
		MyViewBuilder
				viewBuilder = new MyViewBuilder(DynamicViewPagerActivity.this);
		if (null == myAnswers || myAnswers.length <= 0) {
			isHasImgData = false;
		} else {
			for (int i = 0; i < myAnswers.length; i++) {
				views.add(viewBuilder.createView(myAnswers[i]));
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return views;
	}

	/**
	 * 返回正解图片视图
	 * 
	 * @return
	 */
	private ArrayList<View> createRightAnswers() {
		if (views.size() != 0) {
			views.clear();
		}
		MyViewBuilder
				viewBuilder = new MyViewBuilder(DynamicViewPagerActivity.this);
		// Same steps as createMyAnswers over rightAnswers; a null array and an empty array both
		// end with an empty list and the flag cleared.
		if (null == rightAnswers || rightAnswers.length <= 0) {
			isHasImgData = false;
		} else {
			for (int i = 0; i < rightAnswers.length; i++) {
				views.add(viewBuilder.createView(rightAnswers[i]));
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return views;
	}

	/**
	 * 1、传数据进来 2、把数据转化为view 3、然后修改views应用在ViewPager和加入到容器
	 */
	private ArrayList<View> createQuestions() {
		if (views.size() != 0) {
			views.clear();
		}
		MyViewBuilder
				viewBuilder = new MyViewBuilder(DynamicViewPagerActivity.this);
		// Same steps over questions; this is also the method onCreate uses for type "Q".
		if (null == questions || questions.length <= 0) {
			isHasImgData = false;
		} else {
			for (int i = 0; i < questions.length; i++) {
				views.add(viewBuilder.createView(questions[i]));
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.getCount();
		}
		return views;
	}

	/**
	 * 得到上个Activity传来的数据
	 */
	private void getData() {
		// Absent extras give currentIndex -2, subjectCode -1 and not_recall false; the string,
		// array and parcelable extras come back null.
		Intent intent = getIntent();
		currentIndex = intent.getIntExtra("currentIndex", -2);
		server_id = intent.getStringExtra("id");
		not_recall = intent.getBooleanExtra("not_recall", false);
		type = intent.getStringExtra("type");
		questions = intent.getStringArrayExtra("questions");
		myAnswers = intent.getStringArrayExtra("myAnswers");
		bean = intent.getParcelableExtra("WrongNoteBean");
		subjectCode = intent.getIntExtra("subjectCode", -1);
		rightAnswers = intent.getStringArrayExtra("rightAnswers");
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.dynamic_viewPager);
		cancel = (ImageView) findViewById(R.id.dynamic_pager_cancel);
		cancel.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.dynamic_spinner);
		dynamic_recall_time = (ImageView) findViewById(R.id.dynamic_recall_time);
		dynamic_quiz_qustion = (ImageView) findViewById(R.id.dynamic_quiz_qustion);
		dynamic_not_recall = (ImageView) findViewById(R.id.dynamic_not_recall);
		dynamic_recall_time.setOnClickListener(this);
		dynamic_quiz_qustion.setOnClickListener(this);
		dynamic_not_recall.setOnClickListener(this);
		// Each label in imageTypes is bound into the list_item_tv view of the list_item2 layout.
		myAdapter = new ArrayAdapter<String>(DynamicViewPagerActivity.this,
				R.layout.list_item2, R.id.list_item_tv, imageTypes);
		dynamic_list = (ListView) findViewById(R.id.dynamic_list);
		dynamic_list.setAdapter(myAdapter);
		dynamic_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long arg3) {
						TextView tv = (TextView) view
								.findViewById(R.id.list_item_tv);
						// The title takes the clicked label, and the list hides again until the
						// title is tapped.
						dynamic_top_text.setText(tv.getText());
						dynamic_list.setVisibility(View.INVISIBLE);
						// Set to true before each rebuild so only the chosen create method decides
						// whether to toast. Example: choosing position 1 with myAnswers null makes
						// createMyAnswers clear the flag, the toast shows, and the flag is set
						// back to true.
						isHasImgData = true;
						// Positions follow the order of the imageTypes array: 0 questions, 1 my
						// answers, 2 right answers.
						switch (position) {
						case 0:
							views = createQuestions();
							if (!isHasImgData) {
								isHasImgData = true;
								toastNoImageData("没有图片数据");
							}
							viewPager.setCurrentItem(0);
							break;
						case 1:
							views = createMyAnswers();
							if (!isHasImgData) {
								isHasImgData = true;
								toastNoImageData("没有图片数据");
							}
							viewPager.setCurrentItem(0);
							viewPager.requestLayout();
							break;
						case 2:
							views = createRightAnswers();
							if (!isHasImgData) {
								isHasImgData = true;
								toastNoImageData("没有图片数据");
							}
							viewPager.setCurrentItem(0);
							viewPager.invalidate();
							break;
						}
					}
				});

		// Found after the list listener is attached; the listener reads it only when an item is
		// clicked, by which time it is set.
		dynamic_top_text = (TextView) findViewById(R.id.dynamic_top_text);

		dynamic_top_text.setOnClickListener(this);
	}

	/**
	 * Posts the toast through runOnUiThread, so callers on any thread can use it.
	 */
	private void toastNoImageData(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DynamicViewPagerActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 0，得到马上回忆的时间之后，把date时间字符串赋值给全局的recallTime
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to RECALL_TIME_SET is handled; a blank resultTime still replaces
		// recallTime but starts no upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RECALL_TIME_SET:
				recallTime = data.getStringExtra("resultTime");
				if (!StringUtils.isBlank(recallTime)) {
					new UpdateTimeTask().execute();
				}
				break;
			}
		}
	}

	// -----------------------------事件处理----------------------------------
	private static final int RECALL_TIME_SET = 0;
	/**
	 * Empty until a date is picked; it is sent to DateSelectionActivity as the preselected date
	 * and returned to the caller on exit.
	 */
	String recallTime = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 消失
		// 当退出的时候把是否没有回忆的数据带过去
		case R.id.dynamic_pager_cancel:
			// Builds the same result as onKeyUp does for back and Esc.
			Intent i = new Intent();
			i.putExtra("not_recall", not_recall);
			i.putExtra("recallTime", recallTime);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.dynamic_recall_time:
			Intent intent = new Intent(this, DateSelectionActivity.class);
			intent.putExtra("setRecallTime", true);
			intent.putExtra("selectedDate", recallTime);
			startActivityForResult(intent, RECALL_TIME_SET);
			break;
		case R.id.dynamic_not_recall:
			// When the bean already reports getIsQuiet() == 1, or the flag is already set, no
			// request is sent and only the success toast shows.
			if ((null != bean && bean.getIsQuiet() == 1) || not_recall) {
				ToastUtil.showToast(DynamicViewPagerActivity.this,
						getResources().getString(
								R.string.no_recall_update_ok_toast));
			} else {
				// Set before the thread starts, so a second tap while the request is pending takes
				// the branch above and sends nothing.
				not_recall = true;

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String request = String.format(
									"api/wrongQuestion/quiet?id=%s&token=%s",
									server_id, GlobalApplication.token);
							// 网络请求
							String jsonStr = PoolingClientConnectionManager
									.doHttpGet(request);
							JSONObject json = new JSONObject(jsonStr);
							boolean success = json.getBoolean("success");
							// On success, and only when a bean was passed, the subject's today
							// recall count is updated using the bean's recall time.
							if (success) {
								ToastUtil.showToast(
										DynamicViewPagerActivity.this,
										getResources()
												.getString(
														R.string.no_recall_update_ok_toast));
								// 更新对应科目的今日回忆数量
								if (null != bean) {
									SetRecallSubjectNumUtil
											.setTodayRecallSubjectNum(
													subjectCode,
													bean.getRecallTime(),
													GlobalApplication.token);
								}
							} else {
								not_recall = false;
								ToastUtil.showToast(
										DynamicViewPagerActivity.this,
										getResources()
												.getString(
														R.string.no_recall_update_fail_toast));
							}
						} catch (Throwable e) {
							// Any failure, including a network or JSON error, restores the flag and
							// shows the failure toast.
							not_recall = false;
							ToastUtil.showToast(
									DynamicViewPagerActivity.this,
									getResources()
											.getString(
													R.string.no_recall_update_fail_toast));
						}
					}
				}).start();
			}
			break;
		case R.id.dynamic_top_text:
			// Tapping the title brings back the type list that an item click hid.
			dynamic_list.setVisibility(ListView.VISIBLE);
			break;
		case R.id.dynamic_quiz_qustion:
			toastNoImageData(getResources().getString(
					R.string.wo_yao_ti_wen_toast));
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back or Esc on key release finishes with the same result as the cancel button and
		// returns true to mark the key handled; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE) {// 监听返回键和Esc按键
			Intent i = new Intent();
			i.putExtra("not_recall", not_recall);
			i.putExtra("recallTime", recallTime);
			setResult(RESULT_OK, i);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/******************************** AsyncTask ******************************************/
	/**
	 * 更新回忆时间
	 */
	class UpdateTimeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Builds the edit payload by plain concatenation; for a recallTime T the body is
				// {"delete":[],"update":{"recallTime":"T"}}.
				String param = "{\"delete\":[],\"update\":{\"recallTime\":\""
						+ recallTime + "\"}}";
				UploadResultBean<ResponseBean> resBean;
				HashMap<String, String> stringMap = new HashMap<String, String>();
				// On TokenInvalidateException the token is refreshed once through
				// CheckTokenUtils.setToken and the same map is posted again with the new token; a
				// second failure reaches the outer catch.
				try {
					stringMap.put("id", server_id);
					stringMap.put("param", param);
					stringMap.put("token", GlobalApplication.token);
					resBean = JsonParseUtil
							.uploadResParse(PoolingClientConnectionManager
									.doHttpPost("api/wrongQuestion/edit",
											stringMap, null));
				} catch (TokenInvalidateException e) {
					CheckTokenUtils.setToken();
					stringMap.put("token", GlobalApplication.token);
					resBean = JsonParseUtil
							.uploadResParse(PoolingClientConnectionManager
									.doHttpPost("api/wrongQuestion/edit",
											stringMap, null));
				}

				if (resBean.isSuccess()) {

					// Writes the new time into the entry at currentIndex of
					// WrongNoteListActivity_new.list.
					WrongNoteListActivity_new.list.get(currentIndex)
							.setRecallTime(recallTime);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getBaseContext(), "更新成功",
									Toast.LENGTH_SHORT).show();
						}
					});

					// 没有错题数据时不处理
					if (null == bean) {
						return null;
					} else if (bean.getIsQuiet() != 1 && !not_recall) {
						// 当用户没有选择不回忆的时候，开启回忆
						// 如果这道题之前的回忆时间是今天，就把对应科目的今日回忆数量减1，
						// 否则就+1
						boolean isOrignToday = SetRecallSubjectNumUtil
								.isTodayRecall(bean.getRecallTime(),
										GlobalApplication.token);
						// The today check looks at the bean's old recall time, while the add and
						// decrease calls are given the new recallTime.
						if (!isOrignToday) {
							SetRecallSubjectNumUtil
									.addTodayRecallSubjectNum(subjectCode,
											recallTime, GlobalApplication.token);
						} else {
							SetRecallSubjectNumUtil
									.decreaseTodayRecallSubjectNum(
											subjectCode, recallTime,
											GlobalApplication.token);
						}
					}
				}
			} catch (Throwable ex) {
				// Every error here is only printed; the user sees no toast.
				ex.printStackTrace();
			}
			return null;

		}
	}

}
