/*
 * Collects one mistake note before it is saved: the question, my-answer and right-answer images
 * found in a folder, knowledge points, experience text or audio, up to three typed tags plus tags
 * added with 添加标签, and a recall date. onCreate lists the folder passed as the "dir" extra into the
 * Q, M and R path sets, shows them in fixed image slots and in three ViewPagers with dot
 * indicators, and onResume rebuilds those path sets from the folder. Child screens return their
 * data through onActivityResult, which updates the views and the image-view lists behind the
 * pagers. On 保存 the note is checked, then either queued for a later upload and stored in the local
 * database, or stored locally and posted at once by UploadFileTask. A successful upload deletes
 * the local copy by the id that PersistDataLocally saved in preferences.
 */
package com.zalrono.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.imagecache.ImageUtils;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.scaleview.ScaleImageView;
import com.garlalia.core.scaleview.ScaleLinearLayout;
import com.garlalia.core.scaleview.ScaleTextView;
import com.garlalia.core.utils.FileUtils;
import com.garlalia.core.utils.StringEscapeUtils;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.ZalroNoConfig;
import com.zalrono.R;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.bean.UploadResultBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.context.UploadPendingMap;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.listener.EditTextIMEActionKeyListener;
import com.zalrono.net.NetworkState;
import com.zalrono.util.AlertDialogBuilderUtil;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.SDCardStateUtil;
import com.zalrono.util.SubjectCodeMappingUtil;
import com.zalrono.view.ZanyEditText;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 新建错题
 */
public class NewWrongNoteActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	public static String TAG = "NewWrongNoteActivity";
	private final String URL = "";
	/**
	 * Folder taken from the "dir" extra. getData lists it to fill map, and root is its absolute
	 * path followed by "/".
	 */
	private File fDir;
	// 用map来存储图片的文件的路径TreeSet是一个自排序的不重的集合，存与取的顺序一致
	private Map<String, TreeSet<String>> map;
	

	/**
	 * Size text in megabytes from getTotalSizeOfUploads. It is filled on every save attempt that
	 * passes validation and is shown in the mobile-data prompt (CreateDialog(12)).
	 */
	private String uploadSize;
	
	/**
	 * Holds the launch intent at first, then is reused for each child screen started from onClick
	 * and onActivityResult.
	 */
	private Intent intent;
	/**
	 * Value of msg.arg1 that MyHandler treats as a finished upload. A message from obtainMessage
	 * has arg1 = 0 until it is set, so every sender sets arg1 explicitly.
	 */
	public static final int UPLOAD_SUCCESS = 0;// 上传成功

	/**
	 * msg.arg1 value that makes MyHandler build and show the modal "上传中..." dialog. It is sent
	 * just before each upload starts.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 3;
	/**
	 * Created in MyHandler for SHOW_PROGRESS_DIALOG and dismissed in UploadFileTask.onPostExecute,
	 * so the show message must be sent before the upload task is started.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Request codes handled in onActivityResult. Results for PICK_FROM_CAMERA and PICK_FROM_FILE
	 * are passed on to CropAddActivity, and that screen's result returns under
	 * FROM_PICK_FROM_CAMERA or FROM_PICK_FROM_FILE.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	public static final int CROP_FROM_CAMERA = 2;
	public static final int PICK_FROM_FILE = 3;
	private static final int FROM_PICK_FROM_CAMERA = 11;
	private static final int FROM_PICK_FROM_FILE = 12;

	/**
	 * Values given to iType and sent to CropAddActivity as the "iType" extra, so the crop screen
	 * knows which group the picture is for.
	 */
	static final int TYPE_QUESTION = 0;
	static final int TYPE_ANSWER = 1;
	static final int TYPE_CORRECT_ANSWER = 2;

	/**
	 * Absolute folder path with a trailing "/", set in getData. It prefixes every file name put in
	 * map and is stored as "fileDir" when an add button is pressed.
	 */
	private String root;
	/**
	 * Nine fixed image slots, three per group. Their visibility stands for the image count: Q0
	 * visible means at least one question image (checked by checkIntegrity), and Q2, M2 or R2
	 * visible means that group already has three.
	 */
	private ImageView Q0;
	private ImageView Q1;
	private ImageView Q2;
	private ImageView M0;
	private ImageView M1;
	private ImageView M2;
	private ImageView R0;
	private ImageView R1;
	private ImageView R2;
	private SharedPreferences.Editor sharedata;
	private Button add_question;
	private Button add_my_answer;
	private Button add_right_answer;
	/**
	 * Maps each slot view shown by showImg to the file path it displays. initData replaces it with
	 * an empty map.
	 */
	private Map<ImageView, String> ivPathDel;
	/**
	 * Slot arrays filled by initData from the slot fields, so initView must run first or they hold
	 * nulls.
	 */
	private ImageView[] q_views;
	private ImageView[] m_views;
	private ImageView[] r_views;
	
	private ImageView experience_text;
	private ImageView experience_audio;
	private ImageView knowledge_select;
	private TextView knowledge_content;
	
	/**
	 * Further request codes for child screens, each matched by a case in onActivityResult.
	 */
	private static final int KNOWLEDGES = 5;
	private static final int EXPERIENCE_TEXT = 2;
	private static final int EXPERIENCE_AUDIO = 9;
	private static final int SEARCH_TAGS = 10;
	private static final int NEW_WRONG_NOTE_RECALL_TIME_SET = 7;
	
	/**
	 * Three chained tag fields: text1 is always shown, and text2 and text3 appear only after Enter
	 * on a non-blank field before them.
	 */
	private ZanyEditText text1;
	private ZanyEditText text2;
	private ZanyEditText text3;
	
	private TextView tag_content1;
	private TextView tag_content2;
	private TextView tag_content3;
	private TextView[] tagsTextView;
	
	private EditText new_tag_text;
	
	private Button add_tag_confirm;
	private Button add_tag;
	private Button mAddTag;
	private ImageView search_tag;
	/**
	 * Raw knowledge result of the form "id_name@id_name". It is parsed in onActivityResult and
	 * read again when upload data is built.
	 */
	String knowledgeStr;
	/**
	 * Numeric ids parsed from knowledgeStr. PersistDataLocally links each one to the new note.
	 */
	private int[] knowledges_id;
	/**
	 * Audio file path returned by VoiceActivity2, or null if no recording was returned.
	 */
	private String path4Audio;
	private TextView date_show;
	private Button date_select;
	/**
	 * Parts of the date last chosen in onDateSet. initCurrentRecallDate also overwrites day with
	 * today's day of month.
	 */
	private int year;
	private int month;
	private int day;

	private ScaleTextView create_error_topic;

	private ScaleLinearLayout cancel;
	private ScaleLinearLayout save;
	
	/**
	 * Subject code looked up in onCreate from the stored subject name. It stays -1 until then and
	 * is sent to child screens, the database and the server.
	 */
	int subjectCode = -1;
	/**
	 * Group for the next added image (TYPE_QUESTION, TYPE_ANSWER or TYPE_CORRECT_ANSWER). It is
	 * set by the add buttons and reset to -1 by clicks that hit no case in onClick.
	 */
	int iType = -1;

	/**
	 * Row id of the last note stored by PersistDataLocally. It is assigned on the task's
	 * background thread.
	 */
	public long pending_wrong_note_id;

	/**
	 * Containers for the dot indicators under each pager. Every rebuild clears them and adds one
	 * dot per image.
	 */
	ViewGroup groupQ, groupM, groupR;
	private ImageView[] tips4Q, tips4M, tips4R;

	MyAdapterR adapterR;
	MyAdapterM adapterM;
	MyAdapterQ2 adapterQ2;
	private ViewPager viewPagerQuestion, viewPagerMyAnswer,
			viewPagerRightAnswer;

	/**
	 * Right-answer path set that setAdapter4ViewPagerRightAnswer reads from map.
	 */
	TreeSet<String> temp4RightAnswer = new TreeSet<String>();
	
	Uri mImageCaptureUri;
	/**
	 * Page views read by MyAdapterQ.
	 */
	private ImageView[] mImageViews;
	private static final String IS_FROM_WELCOME_ACTIVITY = "is_from_welcome_activity";
	private SharedPreferences sp;
	/**
	 * True when the screen was opened with the "is_from_welcome_activity" extra. Then a successful
	 * upload or an offline save also opens the subject selection screen before this one finishes.
	 */
	private boolean isFromWelcomeActivity;
	/**
	 * Setup order matters: initView before initData, which copies the slot views; initData before
	 * getData, which adds to map; showImg and the pager setup only after map is filled. The
	 * handler is created here so the save button can post to it later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_wrong_note_new);
		
		// 初始化标签输入框
		setZanyEditText();
		
		intent = getIntent();
		// 通过文件浏览器的传回文件的存储路径（一个文件夹）
		fDir = (File) (intent.getSerializableExtra("dir"));
		isFromWelcomeActivity = getIntent().getBooleanExtra(IS_FROM_WELCOME_ACTIVITY, false);
		
		sp = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		initView();
		initData();
		// The subject name stored under "subject" must be a key of the mapping, because the
		// Integer it maps to is unboxed into subjectCode.
		String subjectStr = sp.getString("subject", "");
		HashMap<String, Integer> subjectChineseMapping = SubjectCodeMappingUtil.getSubjectChineseMapping();
		subjectCode = subjectChineseMapping.get(subjectStr);
		
		// onResume runs after onCreate and repeats initData, getData and showImg, so the folder is
		// listed twice on first start.
		getData();
		showImg();
		initCurrentRecallDate();
		
		handler = new MyHandler(this);

		// The three pagers are built from map only once. Later additions and deletions go through
		// mImageViewsListQ, M and R in onActivityResult.
		setAdapter4ViewPager2();
		setAdapter4ViewPagerMyAnswer();
		setAdapter4ViewPagerRightAnswer();
		
		

	}
	/**
	 * 处理第三个Edittext输入框键盘删除
	 */
	void tagDeleteIMEKeyForText3() {
		// Same steps as text3's keyDeleteIME listener: an empty third field is hidden, and focus
		// and the cursor move to the end of text2.
		if(text3.getText().toString().trim().length() == 0) {
			text3.setVisibility(View.GONE);
			text3.setFocusable(false);
			// 给第二个输入框添加焦点
			text2.setFocusable(true);
			text2.setFocusableInTouchMode(true);
			text2.requestFocus();
			
			// 将光标移到最后
			text2.setSelection(text2.getText().length());
		}
	}
	/**
	 * 处理第三个输入框键盘enter键，说明只支持最多添加3个标签
	 */
	void tagEnterIMEKeyForText3() {
		// text3 is the last tag field, so Enter on it only shows the three-tag limit message and
		// opens no further field.
		if(text3.getText().toString().trim().length() != 0) {
			Toast.makeText(NewWrongNoteActivity.this, "亲，最多添加三个标签哦...", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 删除第二个标签输入框
	 */
	void tagDeleteIMEKeyForText2() {
		if(text2.getText().toString().trim().length() == 0) {
			// 第二个输入框失去焦点，并属性隐藏
			text2.setFocusable(false);
			text2.setVisibility(View.GONE);
			text1.setFocusable(true);
			text1.setFocusableInTouchMode(true);
			text1.requestFocus();
			text1.setSelection(text1.getText().length());
		}
	}
	/**
	 * 处理第二个输入框键盘enter键
	 */
	void tagEnterIMEKeyForText2() {
		// Same steps as text2's keyEnterIME listener: a non-blank second field gives up focus and
		// the third field is shown and focused.
		if(text2.getText().toString().trim().length() != 0) {
			text2.setFocusable(false);
			// 显示第三个输入框要可聚焦
			text3.setVisibility(View.VISIBLE);
			text3.setFocusable(true);
			text3.setFocusableInTouchMode(true);
			text3.requestFocus();
		}
	}
	/**
	 * 处理第一个输入框键盘enter键
	 */
	void tagEnterIMEKeyForText1() {
		// Same steps as text1's keyEnterIME listener. The wnd_add_tag button calls it when text1
		// has focus.
		if(text1.getText().toString().trim().length() != 0) {
			// 第一个输入框失去焦点
			text1.setFocusable(false);
			// 显示第二个输入框要可聚焦
			text2.setVisibility(View.VISIBLE);
			text2.setFocusable(true);
			text2.setFocusableInTouchMode(true);
			text2.requestFocus();
		}
	}
	/**
	 * 处理标签输入框
	 */
	private void setZanyEditText() {

		// Sets up the three tag fields as a chain. Enter on a non-blank field shows and focuses
		// the next one; delete on an emptied field hides it and moves focus with the cursor at the
		// end to the field before it.
		text1 = (ZanyEditText) findViewById(R.id.somefield1);
		text1.setTag("one");
		// 当前可见
		text1.setVisibility(View.VISIBLE);
		// text1's delete handler does nothing, so the first field is never hidden.
		text1.setEditTextIMEActionKeyListener(new EditTextIMEActionKeyListener() {

			@Override
			public void keyEnterIME() {
				// 显示第二个输入框
				if(text1.getText().toString().trim().length() != 0) {
					// 第一个输入框失去焦点
					text1.setFocusable(false);
					// 显示第二个输入框要可聚焦
					text2.setVisibility(View.VISIBLE);
					text2.setFocusable(true);
					text2.setFocusableInTouchMode(true);
					text2.requestFocus();
				}
				
			}
			@Override
			public void keyDeleteIME() {
				
			}
		});

		text2 = (ZanyEditText) findViewById(R.id.somefield2);
		// 当前不可见
		text2.setVisibility(View.GONE);
		text2.setTag("two");
		// Blank text in text2 is ignored on Enter, so an empty field never opens text3.
		text2.setEditTextIMEActionKeyListener(new EditTextIMEActionKeyListener() {

			@Override
			public void keyEnterIME() {
				// 显示第三个输入框
				if(text2.getText().toString().trim().length() != 0) {
					text2.setFocusable(false);
					// 显示第三个输入框要可聚焦
					text3.setVisibility(View.VISIBLE);
					text3.setFocusable(true);
					text3.setFocusableInTouchMode(true);
					text3.requestFocus();
				}
			}

			@Override
			public void keyDeleteIME() {
				// 当输入框内容为空时，执行删除事件
				if(text2.getText().toString().trim().length() == 0) {
					// 第二个输入框失去焦点，并属性隐藏
					text2.setFocusable(false);
					text2.setVisibility(View.GONE);
					text1.setFocusable(true);
					text1.setFocusableInTouchMode(true);
					text1.requestFocus();
					text1.setSelection(text1.getText().length());
				}
			}
		});

		text3 = (ZanyEditText) findViewById(R.id.somefield3);
		// 当前不可见
		text3.setVisibility(View.GONE);
		text3.setTag("three");
		text3.setEditTextIMEActionKeyListener(new EditTextIMEActionKeyListener() {

			@Override
			public void keyEnterIME() {
				// On Enter, text3 keeps focus and moves the cursor to the end, since no fourth
				// field exists.
				if(text3.getText().toString().trim().length() != 0) {
					text3.setFocusable(true);
					text3.setFocusableInTouchMode(true);
					text3.requestFocus();
					// 将光标移到最后
					text3.setSelection(text3.getText().length());
				}
			}

			@Override
			public void keyDeleteIME() {
				if(text3.getText().toString().trim().length() == 0) {
					text3.setVisibility(View.GONE);
					text3.setFocusable(false);
					// 给第二个输入框添加焦点
					text2.setFocusable(true);
					text2.setFocusableInTouchMode(true);
					text2.requestFocus();
					// 将光标移到最后
					text2.setSelection(text2.getText().length());
				}
			}
		});
	}


	/**
	 * map and ivPathDel are replaced with new objects and refilled from the folder listing. The
	 * path sets used when saving therefore follow the files in fDir at the last resume, not the
	 * image views in the pager lists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		getData();
		showImg();
	}

	/**
	 * Only the first press of the back key (repeat count 0) opens the leave prompt. super is never
	 * called and every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showOfflineDialog();
		}
		return false;
	}

	/**
	 * 完成日期初始化
	 */
	private void initCurrentRecallDate() {
		// The default recall date is today plus 7 days in yyyy-MM-dd form. Calendar is lenient, so
		// a day past the month's end rolls into the next month: the 28th of a 31-day month becomes
		// the 4th of the next month.
		SimpleDateFormat sdf = null; 
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		day = mycalendar.get(mycalendar.DATE);
		mycalendar.set(mycalendar.DATE, day + 7);
		date_show.setText(sdf.format(mycalendar.getTime()));
	}
	/**
	 * 初始化
	 */
	private void initData() {
		// All three keys Q, M and R always get a set here, so map.get in later code never returns
		// null for them. A TreeSet keeps paths sorted and without duplicates.
		map = new HashMap<String, TreeSet<String>>();
		TreeSet<String> q = new TreeSet<String>();
		map.put("Q", q);
		TreeSet<String> q1 = new TreeSet<String>();
		map.put("M", q1);
		TreeSet<String> q2 = new TreeSet<String>();
		map.put("R", q2);
		q_views = new ImageView[3];
		q_views[0] = Q0;
		q_views[1] = Q1;
		q_views[2] = Q2;
		m_views = new ImageView[3];
		m_views[0] = M0;
		m_views[1] = M1;
		m_views[2] = M2;
		r_views = new ImageView[3];
		r_views[0] = R0;
		r_views[1] = R1;
		r_views[2] = R2;
		ivPathDel = new HashMap<ImageView, String>();
	}
	/**
	 * 展示第一张图，如果有的话
	 */
	private void showImg() {
		// Hides all nine slots first, so a group with fewer paths than before leaves no old images
		// showing. Paths are then shown in TreeSet order, one per slot, which assumes at most
		// three files per prefix because each slot array has three entries.
		Q0.setVisibility(View.GONE);
		Q1.setVisibility(View.GONE);
		Q2.setVisibility(View.GONE);
		M0.setVisibility(View.GONE);
		M1.setVisibility(View.GONE);
		M2.setVisibility(View.GONE);
		R0.setVisibility(View.GONE);
		R1.setVisibility(View.GONE);
		R2.setVisibility(View.GONE);
		TreeSet<String> temp = map.get("Q");
		Iterator<String> it = temp.iterator();
		int i = 0;
		while (it.hasNext()) {
			String element = it.next();
			// ivPathDel records which path each shown slot holds. It is filled in the same order
			// as the slots are made visible.
			ImageUtils.showImageForSingleView(element, q_views[i], true, null);
			q_views[i].setVisibility(View.VISIBLE);
			ivPathDel.put(q_views[i++], element);
		}
		TreeSet<String> temp1 = map.get("M");
		it = temp1.iterator();
		i = 0;
		while (it.hasNext()) {
			String element = it.next();
			ImageUtils.showImageForSingleView(element, m_views[i], true, null);
			m_views[i].setVisibility(View.VISIBLE);
			ivPathDel.put(m_views[i++], element);
		}
		TreeSet<String> temp2 = map.get("R");
		it = temp2.iterator();
		i = 0;
		while (it.hasNext()) {
			String element = it.next();
			ImageUtils.showImageForSingleView(element, r_views[i], true, null);
			r_views[i].setVisibility(View.VISIBLE);
			ivPathDel.put(r_views[i++], element);
		}
	}
	/**
	 * 初始化视图及其监听器
	 */
	public void initView() {
		// Looks up all views and sets this activity as the click handler. The parenthesised red
		// text below needs both "(" and ")" in each string resource.
		Q0 = (ImageView) findViewById(R.id.Q0);
		Q1 = (ImageView) findViewById(R.id.Q1);
		Q2 = (ImageView) findViewById(R.id.Q2);
		M0 = (ImageView) findViewById(R.id.M0);
		M1 = (ImageView) findViewById(R.id.M1);
		M2 = (ImageView) findViewById(R.id.M2);
		R0 = (ImageView) findViewById(R.id.R0);
		R1 = (ImageView) findViewById(R.id.R1);
		R2 = (ImageView) findViewById(R.id.R2);
		
		Q0.setOnClickListener(this);
		Q1.setOnClickListener(this);
		Q2.setOnClickListener(this);
		M0.setOnClickListener(this);
		M1.setOnClickListener(this);
		M2.setOnClickListener(this);
		R0.setOnClickListener(this);
		R1.setOnClickListener(this);
		R2.setOnClickListener(this);
		
		add_question = (Button) findViewById(R.id.add_question);
		add_my_answer = (Button) findViewById(R.id.add_my_answer);
		add_right_answer = (Button) findViewById(R.id.add_right_answer);
		
		add_question.setOnClickListener(this);
		add_my_answer.setOnClickListener(this);
		add_right_answer.setOnClickListener(this);
		
		experience_text = (ImageView) findViewById(R.id.experience_text);
		experience_audio = (ImageView) findViewById(R.id.experience_audio);
		
		experience_text.setOnClickListener(this);
		experience_audio.setOnClickListener(this);
		// An empty tag lets the experience_audio click call toString on it before any recording
		// has been returned.
		experience_audio.setTag("");
		experience_text_content = (TextView) findViewById(R.id.experience_text_content);
		
		knowledge_content = (TextView) findViewById(R.id.n_w_n_knowledge_content);
		knowledge_select = (ImageView) findViewById(R.id.new_wrong_note_knowledge_select_btn);
		
		knowledge_select.setOnClickListener(this);
		
		cancel = (ScaleLinearLayout) findViewById(R.id.n_w_n_cancel);
		save = (ScaleLinearLayout) findViewById(R.id.n_w_n_save);
		
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		
		date_show = (TextView) findViewById(R.id.n_w_n_date_show);
		date_select = (Button) findViewById(R.id.n_w_n_date_select);
		
		date_select.setOnClickListener(this);
		
		create_error_topic = (ScaleTextView) findViewById(R.id.create_error_topic);
		
		// 将括号内的字符串设置成红色
		String content = getResources().getString(R.string.create_topic_title);
		// Colours only the text between the brackets. For "Title(required)", "(" is at 5 and ")"
		// at 14, so the span covers characters 6 to 13, the word "required".
		int indexBefore = content.indexOf("(");
		int indexAfter = content.indexOf(")");
		SpannableString sp = new SpannableString(content);
		sp.setSpan(new ForegroundColorSpan(Color.RED), indexBefore + 1, indexAfter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		create_error_topic.setText(sp);
		
		// 将括号内的字符串设置成红色
		TextView knowledge_text_new = (TextView) findViewById(R.id.knowledge_text_new);
		
		content = getResources().getString(R.string.knowledge);
		indexBefore = content.indexOf("(");
		indexAfter = content.indexOf(")");
		SpannableString sp1 = new SpannableString(content);
		sp1.setSpan(new ForegroundColorSpan(Color.RED), indexBefore + 1, indexAfter, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		knowledge_text_new.setText(sp1);
		
		tag_content1 = (TextView) findViewById(R.id.tag_content1);
		tag_content2 = (TextView) findViewById(R.id.tag_content2);
		tag_content3 = (TextView) findViewById(R.id.tag_content3);
		
		// The tag fields and the tags added with 添加标签 are collected here for PersistDataLocally,
		// so text1 to text3 must already be assigned. setZanyEditText runs before initView for that reason.
		tagsTextView = new TextView[] {text1, text2, text3, tag_content1, tag_content2, tag_content3};
		
		// The field for one tag added with 添加标签. It is shown by n_w_n_add_tag and hidden again by
		// add_tag_confirm.
		new_tag_text = (EditText) findViewById(R.id.new_tag_text);
		
		add_tag_confirm = (Button) findViewById(R.id.add_tag_confirm);
		add_tag = (Button) findViewById(R.id.n_w_n_add_tag);
		mAddTag = (Button) findViewById(R.id.wnd_add_tag);
		search_tag = (ImageView) findViewById(R.id.n_w_n_search_tag);
		
		add_tag_confirm.setOnClickListener(this);
		add_tag.setOnClickListener(this);
		mAddTag.setOnClickListener(this);
		search_tag.setOnClickListener(this);
		
		
		groupQ = (ViewGroup) findViewById(R.id.viewGroup_nwn_question);
		groupM = (ViewGroup) findViewById(R.id.viewGroup_nwn_myanswer);
		groupR = (ViewGroup) findViewById(R.id.viewGroup_nwn_rightanswer);
		
		viewPagerQuestion = (ViewPager) findViewById(R.id.viewPager_nwn_question);
		viewPagerMyAnswer = (ViewPager) findViewById(R.id.viewPager_nwn_myanswer);
		viewPagerRightAnswer = (ViewPager) findViewById(R.id.viewPager_nwn_rightanswer);
		
	}
	/**
	 * Question path set read from map by setAdapter4ViewPager2. MyAdapterQ counts its pages from
	 * it.
	 */
	TreeSet<String> temp4Question = new TreeSet<String>();
	/**
	 * Page views for each pager. Copy-on-write lists iterate over a snapshot, so the for-each
	 * loops in onActivityResult can remove the matching view from the list without a
	 * ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<ImageView> mImageViewsListQ = new CopyOnWriteArrayList<ImageView>();
	private final CopyOnWriteArrayList<ImageView> mImageViewsListM = new CopyOnWriteArrayList<ImageView>();
	private final CopyOnWriteArrayList<ImageView> mImageViewsListR = new CopyOnWriteArrayList<ImageView>();
	/**
	 * 设置Question滑动页
	 */
	private void setAdapter4ViewPager2() {
		// 得到问题图片的路径
		temp4Question = map.get("Q");

		// 清除所有圆点
		groupQ.removeAllViews();

		// One dot per path: two question images give two dots, the first marked as focused.
		tips4Q = new ScaleImageView[temp4Question.size()];

		// 给下面的导航圆点也添加对应的个数
		for (int i = 0; i < tips4Q.length; i++) {
			ScaleImageView imageView = new ScaleImageView(this);

			// Dot size and margin are in pixels: 10 by 10 with 18 to the right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.setMargins(0, 0, 18, 0);

			imageView.setLayoutParams(lp);
			// 防止图片出现失真现象
			imageView.setAdjustViewBounds(true);

			tips4Q[i] = imageView;

			if (i == 0) {
				// 默认选中第一张图片
				tips4Q[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips4Q[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			groupQ.addView(imageView);
		}

		// 初始化要展示的ImageView
		ImageView imageView = null;

		Iterator<String> it = temp4Question.iterator();
		while (it.hasNext()) {
			String element = it.next();
			// 确定图片控件的个数和位置顺序才可以正确的设置ImageView的Tag
			imageView = new ScaleImageView(this);
			// The trimmed path is the view's tag. It is sent to SkimDeleteImageActivity and
			// compared again in onActivityResult case 0 to find the view to remove.
			imageView.setTag(element.trim());

			mImageViewsListQ.add(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(NewWrongNoteActivity.this, SkimDeleteImageActivity.class);
					in.putExtra("path", (String) v.getTag());
					// Request code 0 sends the result to the deletion case in onActivityResult.
					startActivityForResult(in, 0);
				}
			});
			// 防止图片出现失真现象
			imageView.setAdjustViewBounds(true);

			ImageUtils.showImageForSingleView(element, imageView, true, null);
		}

		adapterQ2 = new MyAdapterQ2();

		viewPagerQuestion.setAdapter(adapterQ2);

		viewPagerQuestion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// The position modulo the list size gives the dot index. With three pages, page 4
				// would light dot 1.
				setImageBackground(arg0 % mImageViewsListQ.size());
			}
		});
		// Starts on the first page so it matches the focused first dot.
		viewPagerQuestion.setCurrentItem(0);
	}
	// 得到图片的数组
	TreeSet<String> temp4MyAnswer = new TreeSet<String>();

	/**
	 * 设置MyAnswer滑动页
	 */
	
	private void setAdapter4ViewPagerMyAnswer() {
		// 得到答案图片的路径
		temp4MyAnswer = map.get("M");

		// 清除所有圆点
		groupM.removeAllViews();

		// One dot per my-answer path, with the first marked as focused.
		tips4M = new ScaleImageView[temp4MyAnswer.size()];

		// 给下面的导航圆点也添加对应的个数
		for (int i = 0; i < tips4M.length; i++) {
			ScaleImageView imageView = new ScaleImageView(this);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.setMargins(0, 0, 18, 0);

			imageView.setLayoutParams(lp);

			tips4M[i] = imageView;

			if (i == 0) {
				// 默认选中第一张图片
				tips4M[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips4M[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			groupM.addView(imageView);
		}
		
		
		// 初始化要展示的ImageView
		ImageView imageView = null;

		Iterator<String> it = temp4MyAnswer.iterator();
		while (it.hasNext()) {
			String element = it.next();
			// 确定图片的个数和位置顺序才可以正确的设置ImageView的Tag
			
			imageView = new ScaleImageView(this);
			// The trimmed path tag lets onActivityResult case 0 find this view when
			// SkimDeleteImageActivity returns the same path.
			imageView.setTag(element.trim());
			mImageViewsListM.add(imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(NewWrongNoteActivity.this, SkimDeleteImageActivity.class);
					in.putExtra("path", (String) v.getTag());
					startActivityForResult(in, 0);
				}
			});
			// 防止图片出现失真现象
			imageView.setAdjustViewBounds(true);

			ImageUtils.showImageForSingleView(element, imageView, true, null);
		}

		adapterM = new MyAdapterM();

		viewPagerMyAnswer.setAdapter(adapterM);

		viewPagerMyAnswer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Marks the dot for the selected my-answer page, using the modulo of the list size
				// as in the question pager.
				setImageBackground4M(arg0 % mImageViewsListM.size());
			}
		});
		viewPagerMyAnswer.setCurrentItem(0);

	}

	/**
	 * 设置RightAnswer滑动页
	 */
	private void setAdapter4ViewPagerRightAnswer() {
		// 得到答案图片的路径
		temp4RightAnswer = map.get("R");

		// 清除所有圆点
		groupR.removeAllViews();

		// One dot per right-answer path, with the first marked as focused.
		tips4R = new ScaleImageView[temp4RightAnswer.size()];

		// 给下面的导航圆点也添加对应的个数
		for (int i = 0; i < tips4R.length; i++) {
			ScaleImageView imageView = new ScaleImageView(this);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.setMargins(0, 0, 18, 0);

			imageView.setLayoutParams(lp);

			tips4R[i] = imageView;

			if (i == 0) {
				// 默认选中第一张图片
				tips4R[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips4R[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			groupR.addView(imageView);
		}

		// 初始化要展示的ImageView
		ImageView imageView = null;

		Iterator<String> it = temp4RightAnswer.iterator();
		while (it.hasNext()) {
			String element = it.next();
			// 确定图片的个数和位置顺序才可以正确的设置ImageView的Tag
			imageView = new ScaleImageView(this);
			// Trimmed path tag, matched in onActivityResult case 0 when this image is deleted.
			imageView.setTag(element.trim());
			mImageViewsListR.add(imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(NewWrongNoteActivity.this, SkimDeleteImageActivity.class);
					in.putExtra("path", (String) v.getTag());
					startActivityForResult(in, 0);
				}
			});
			// 防止图片出现失真现象
			imageView.setAdjustViewBounds(true);

			ImageUtils.showImageForSingleView(element, imageView, true, null);
		}

		adapterR = new MyAdapterR();

		viewPagerRightAnswer.setAdapter(adapterR);

		viewPagerRightAnswer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Marks the dot for the selected right-answer page.
				setImageBackground4R(arg0 % mImageViewsListR.size());
			}
		});
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot ends up focused: the one at selectItems. All others are reset to
		// unfocused.
		for (int i = 0; i < tips4Q.length; i++) {
			if (i == selectItems) {
				tips4Q[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips4Q[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	/**
	 * Same as setImageBackground, for the my-answer dots in tips4M.
	 */
	private void setImageBackground4M(int selectItems) {
		for (int i = 0; i < tips4M.length; i++) {
			if (i == selectItems) {
				tips4M[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips4M[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	/**
	 * Same as setImageBackground, for the right-answer dots in tips4R.
	 */
	private void setImageBackground4R(int selectItems) {
		for (int i = 0; i < tips4R.length; i++) {
			if (i == selectItems) {
				tips4R[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips4R[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	/**
	 * 得到所有图片
	 */
	private void getData() {
		// Sorts the folder's file names into the Q, M and R sets by their first letter,
		// case-sensitive, storing full paths. For a folder "/n" holding "Q1.jpg", "M1.jpg" and
		// "a.txt", Q gets "/n/Q1.jpg", M gets "/n/M1.jpg" and "a.txt" is skipped. Sorting is by
		// string, so "Q10.jpg" comes before "Q2.jpg".
		root = fDir.getAbsolutePath() + "/";
		// fDir must be an existing, readable folder, because the loop below uses this listing
		// directly.
		String[] paths = fDir.list();// 得到文件夹对象下所有文件对象的路径
		for (String path : paths) {
			if (path.startsWith("Q")) {
				map.get("Q").add(root + path);
				// The set is changed in place, so putting the same reference back leaves the map
				// as it was.
				map.put("Q", map.get("Q"));// 引用类型
			} else if (path.startsWith("M")) {
				map.get("M").add(root + path);
				map.put("M", map.get("M"));// 引用类型
			} else if (path.startsWith("R")) {
				map.get("R").add(root + path);
				map.put("R", map.get("R"));// 引用类型
			}
		}
		
	}

	/**
	 * The "addImageOnNoteDetail" preference is set to false on every click, before the switch
	 * decides what the click does.
	 */
	@Override
	public void onClick(View v) {
		// 如果处于新建错题界面下，点击任何按钮都取消自动本地添加功能
		sp.edit().putBoolean("addImageOnNoteDetail", false).commit();
		
		switch (v.getId()) {
			case R.id.n_w_n_cancel:
				// hasContent is set when anything has been entered: an image, knowledge, a tag,
				// experience text or audio. It is never set back to false in the code shown, so
				// after a first hit every later cancel asks for confirmation.
				if(Q0.getVisibility() == View.VISIBLE) {
					hasContent = true;
				} else if (M0.getVisibility() == View.VISIBLE) {
					hasContent = true;
				} else if (R0.getVisibility() == View.VISIBLE) {
					hasContent = true;
				} else if(knowledge_content.getText() != null && !"".equals(knowledge_content.getText().toString().trim())) {
					hasContent = true;
				} else if(tag_content1.getText() != null && !"".equals(tag_content1.getText().toString().trim())) {
					hasContent = true;
				} else if(experience_text_content.getText() != null && !"".equals(experience_text_content.getText().toString().trim())) {
					hasContent = true;
				} else if(path4Audio != null && !"".equals(path4Audio.trim())) {
					hasContent = true;
				}
				if(hasContent) {
					showOfflineDialog();
				} else {
					NewWrongNoteActivity.this.finish();
				}
				break;
			case R.id.n_w_n_save:
				// This blocks a second save while validation or an upload is running. It is turned
				// back on when validation fails, when a prompt below is answered 设置网络 or 取消 or
				// closed with the back key, and when the upload reports anything other than success.
				save.setClickable(false);
				// checkIntegrity returns true when the note is incomplete, so this branch is the
				// failure case.
				if(checkIntegrity()) {
					save.setClickable(true);
					Toast.makeText(NewWrongNoteActivity.this, "题目图片或知识点不能为空", Toast.LENGTH_LONG).show();
				} else {
					// Computed before the network check, because only the mobile-data prompt shows
					// uploadSize.
					uploadSize = getTotalSizeOfUploads();
					
					// No connection opens the offline prompt, Wi-Fi stores and uploads at once,
					// and mobile data first asks to confirm the upload size.
					if(!NetworkState.isNetConnected(this)) {
						CreateDialog(11);
					} else if(NetworkState.isWifiConnected(this)) {
						// 启动AsyncTask任务，将新建错题的数据实时的存入本地数据库
						PersistDataLocally persistLocal = new PersistDataLocally();
						// The argument 2 is the status passed to insertNewWrongNote. The offline
						// path passes 0.
						persistLocal.execute(2);
						// 用Handler弹出上传进度框
						Message msg = handler.obtainMessage();
						msg.arg1 = SHOW_PROGRESS_DIALOG;
						handler.sendMessage(msg);
						
						// On success the upload deletes the local copy through deleteNewNote,
						// using the id that PersistDataLocally stored in preferences.
						UploadFileTask task = new UploadFileTask(this);
						task.execute("");
					} else if(NetworkState.is3gConnected(this)) {
						CreateDialog(12);
					} 
				}
				break;
			case R.id.add_question:
				// Needs at least 5 MiB free (5 * 1024 * 1024 = 5,242,880 bytes) before any image
				// may be added.
				if(SDCardStateUtil.getFreeSpace() < 5 * 1024 * 1024L) {
					Toast.makeText(NewWrongNoteActivity.this, R.string.storage_space_less_than_5M, Toast.LENGTH_LONG).show();
					break;
				}
				// iType = 0 要保存的是问题图片
				iType = TYPE_QUESTION;
				// root and the group letter are saved in the "data" preferences before the picker
				// dialog opens.
				sharedata = sp.edit();
				sharedata.putString("fileDir", root).putString("type", "Q");
				sharedata.commit();
				// A visible third slot means the group already has three images, the most allowed.
				if (Q2.getVisibility() == View.VISIBLE) {
					Toast.makeText(NewWrongNoteActivity.this, "亲，最多添加三张照片哦",
							Toast.LENGTH_LONG).show();
				} else {
					// 创建带选项的对话框
					AlertDialog dialog = AlertDialogBuilderUtil.getAlertDialog(this);
					dialog.show();
				}
				break;
			case R.id.add_my_answer:
				if(SDCardStateUtil.getFreeSpace() < 5 * 1024 * 1024L) {
					Toast.makeText(NewWrongNoteActivity.this, R.string.storage_space_less_than_5M, Toast.LENGTH_LONG).show();
					break;
				}
				// Same as add_question, for the my-answer group with type "M".
				iType = TYPE_ANSWER;
				sharedata = sp.edit();
				sharedata.putString("fileDir", root).putString("type", "M");
				sharedata.commit();
				if (M2.getVisibility() == View.VISIBLE) {
					Toast.makeText(NewWrongNoteActivity.this, "亲，最多添加三张照片哦",
							Toast.LENGTH_LONG).show();
				} else {
					AlertDialog dialog = AlertDialogBuilderUtil.getAlertDialog(this);
					dialog.show();
				}
				break;
			case R.id.add_right_answer:
				if(SDCardStateUtil.getFreeSpace() < 5 * 1024 * 1024L) {
					Toast.makeText(NewWrongNoteActivity.this, R.string.storage_space_less_than_5M, Toast.LENGTH_LONG).show();
					break;
				}
				// Same as add_question, for the right-answer group with type "R".
				iType = TYPE_CORRECT_ANSWER;
				sharedata = sp.edit();
				sharedata.putString("fileDir", root).putString("type", "R");
				sharedata.commit();
				if (R2.getVisibility() == View.VISIBLE) {
					Toast.makeText(NewWrongNoteActivity.this, "亲，最多添加三张照片哦",
							Toast.LENGTH_LONG).show();
				} else {
					AlertDialog dialog = AlertDialogBuilderUtil.getAlertDialog(this);
					dialog.show();
				}
				break;
			case R.id.new_wrong_note_knowledge_select_btn:
				// Sends the current knowledge text and the subject code, and KnowledgeActivity's
				// result comes back under KNOWLEDGES.
				this.intent = new Intent(NewWrongNoteActivity.this, KnowledgeActivity.class);
				String content = knowledge_content.getText().toString();
				this.intent.putExtra("knowledgeContent", content);
				// 同时传向下一个Activity科目码
				this.intent.putExtra("subjectCode", subjectCode);
				startActivityForResult(this.intent, KNOWLEDGES);
				break;
			case R.id.experience_audio:
				this.intent = new Intent(NewWrongNoteActivity.this, VoiceActivity2.class);
				// The tag is "" or the path of the last recording, set in onActivityResult for
				// EXPERIENCE_AUDIO.
				this.intent.putExtra("exist_audio_file", experience_audio.getTag().toString().trim());
				startActivityForResult(this.intent, EXPERIENCE_AUDIO);
				break;
			case R.id.experience_text:
				// Sends the current experience text so ExperienceTextActivity can edit it. Its
				// result returns under EXPERIENCE_TEXT.
				this.intent = new Intent(NewWrongNoteActivity.this, ExperienceTextActivity.class);
				this.intent.putExtra("experienceContent", experience_text_content.getText().toString().trim());
				startActivityForResult(this.intent, EXPERIENCE_TEXT);
				break;
		// 单击添加标签按钮
			case R.id.n_w_n_add_tag:
				// 可以添加标签了
				add_tag_confirm.setVisibility(View.VISIBLE);
				new_tag_text.setVisibility(View.VISIBLE);
				new_tag_text.setEnabled(true);
				new_tag_text.setFocusable(true);
				new_tag_text.setFocusableInTouchMode(true);
				new_tag_text.requestFocus();
				
				add_tag.setVisibility(View.GONE);
				break;
				
		// 当用户点选确定按钮时，将输入框里的内容加到标签栏中，最多可以添加三个标签
			case R.id.add_tag_confirm:
				// 得到输入框里的内容
				String newTagText = new_tag_text.getText().toString();
				// Only an exactly empty entry is rejected here, since the text is not trimmed
				// first.
				if(!"".equals(newTagText) && newTagText != null) {
					// The entry fills the first hidden tag_content view. Duplicates are checked
					// against the trimmed tags already shown, and a duplicate clears the input
					// without adding.
					if(tag_content1.getVisibility() == View.GONE) {
						tag_content1.setText(newTagText);
						tag_content1.setVisibility(View.VISIBLE);
						// 还原输入框
						new_tag_text.setVisibility(View.GONE);
						new_tag_text.setEnabled(false);
						new_tag_text.setText(null);
						add_tag_confirm.setVisibility(View.GONE);
						add_tag.setVisibility(View.VISIBLE);
						
					} else if(tag_content2.getVisibility() == View.GONE) {
						if(newTagText.equals(tag_content1.getText().toString().trim())) {
							Toast.makeText(NewWrongNoteActivity.this, "内容不能重复哦",Toast.LENGTH_LONG).show();
							// 还原输入框
							new_tag_text.setVisibility(View.GONE);
							new_tag_text.setEnabled(false);
							new_tag_text.setText(null);
							add_tag_confirm.setVisibility(View.GONE);
							add_tag.setVisibility(View.VISIBLE);
						} else {
							tag_content2.setText(newTagText);
							tag_content2.setVisibility(View.VISIBLE);
							// 还原输入框
							new_tag_text.setVisibility(View.GONE);
							new_tag_text.setEnabled(false);
							new_tag_text.setText(null);
							add_tag_confirm.setVisibility(View.GONE);
							add_tag.setVisibility(View.VISIBLE);
						}
					} else if(tag_content3.getVisibility() == View.GONE) {
						if(newTagText.equals(tag_content1.getText().toString().trim()) || newTagText.equals(tag_content2.getText().toString().trim())) {
							Toast.makeText(NewWrongNoteActivity.this, "内容不能重复哦",Toast.LENGTH_LONG).show();
							// 还原输入框
							new_tag_text.setVisibility(View.GONE);
							new_tag_text.setEnabled(false);
							new_tag_text.setText(null);
							add_tag_confirm.setVisibility(View.GONE);
							add_tag.setVisibility(View.VISIBLE);
						} else {
							// After the third tag, n_w_n_add_tag is not shown again, so no fourth
							// tag can be added this way.
							tag_content3.setText(newTagText);
							tag_content3.setVisibility(View.VISIBLE);
							// 还原输入框
							new_tag_text.setVisibility(View.GONE);
							new_tag_text.setEnabled(false);
							new_tag_text.setText(null);
							add_tag_confirm.setVisibility(View.GONE);
						}
					}
					
						
				} else {
					Toast.makeText(NewWrongNoteActivity.this, "内容不能为空哦",Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.n_w_n_search_tag:
				// 先判断当前标签是否可以添加标签
				if(text3.getVisibility() == View.VISIBLE && !text3.getText().toString().trim().equals("")) {
					Toast.makeText(NewWrongNoteActivity.this, "亲，最多添加三个标签哦...", Toast.LENGTH_SHORT).show();
				} else {	// 标签还未达到3个，还可以添加手动添加标签
					add_tag.setVisibility(View.VISIBLE);
					add_tag_confirm.setVisibility(View.GONE);
					new_tag_text.setVisibility(View.GONE);
					// The input for tags added with 添加标签 is closed before TagSearchActivity opens.
					// Its chosen tag returns under SEARCH_TAGS.
					this.intent = new Intent(NewWrongNoteActivity.this, TagSearchActivity.class);
					this.intent.putExtra("subjectCode", subjectCode);
					startActivityForResult(intent, SEARCH_TAGS);
				}
				break;
			case R.id.wnd_add_tag:
				// 因为存在三个输入框，只能执行当前获得焦点的输入框的操作（显示功能上）
				if(text1.isFocused()) {
					tagEnterIMEKeyForText1();
				} else if(text2.isFocused()) {
					tagEnterIMEKeyForText2();
				} else if(text3.isFocused()) {
					tagEnterIMEKeyForText3();
				}
				break;
				
			case R.id.n_w_n_date_select:
				// 点击时隐藏掉键盘
				hideSoftInputKeyboard();
				this.intent = new Intent(NewWrongNoteActivity.this, DateSelectionActivity.class);
				this.intent.putExtra("selectedDate", date_show.getText().toString().trim());
				this.intent.putExtra("setRecallTime", true);
				startActivityForResult(this.intent,NEW_WRONG_NOTE_RECALL_TIME_SET);
				break;
			default:
				// Clicks on the nine image slots, among others, land here and clear iType.
				iType = -1;
				break;
		}
	}
	/**
	 * 当点击返回时弹出当前窗口
	 */
	private void showOfflineDialog() {
		// Asks before leaving. 确认 finishes the screen without saving, and 取消 only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定离开此页面?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NewWrongNoteActivity.this.finish();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * 跳转到主页面
	 */
	private void turnToMainPage() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing SubjectSelectionActivity_new instance forward
		// and finishes the activities above it.
		intent = new Intent(NewWrongNoteActivity.this, SubjectSelectionActivity_new.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * 判断当前想要存入数据库的数据是否满足条件：1、知识点不能为空
	 * 					2、题目的图片和知识点不能为空
	 *  @return true-不满足，false-满足条件
	 */
	private boolean checkIntegrity() {
		// Returns true when the note cannot be saved. Empty knowledge text gives true, and so does
		// knowledge with a hidden Q0. Only knowledge text plus a visible Q0 gives false.
		boolean result;
		if(knowledge_content.getText() == null || "".equals(knowledge_content.getText().toString().trim())) {
			result = true;
		} else if(Q0.getVisibility() == View.INVISIBLE || Q0.getVisibility() == View.GONE) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	/**
	 * 处理各子页面返回的结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, including a cancelled child screen, are dropped for every
		// request code.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		String add_path = null;
		switch (requestCode) {
			case FROM_PICK_FROM_CAMERA:
			case FROM_PICK_FROM_FILE:
				// 裁剪完成后，将新图片加入对应的滑动页
				String type = data.getStringExtra("type");
				add_path = data.getStringExtra("path");
					
					// The new page view is tagged with its path so a later deletion result can
					// find it, and a click on it opens the same preview as the other pages.
					ImageView iv = new ScaleImageView(this);
					ImageUtils.showImageForSingleView(add_path, iv, true, null);
					iv.setTag(add_path);
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent(NewWrongNoteActivity.this, SkimDeleteImageActivity.class);
							in.putExtra("path", (String) v.getTag());
							startActivityForResult(in, 0);
						}
					});
					
					// 防止图片出现失真现象
					iv.setAdjustViewBounds(true);
					
					if(type.equals("Q")) {
						// 将数据加入List数据集，同时向ViewPager的适配器发送数据改变通知
						mImageViewsListQ.add(iv);
						
						// The dots are rebuilt to the new list size, with the first focused.
						groupQ.removeAllViews();
						
						tips4Q = new ScaleImageView[mImageViewsListQ.size()];

						// 给下面的导航圆点也添加对应的个数
						for (int i = 0; i < tips4Q.length; i++) {
							ScaleImageView imageView = new ScaleImageView(this);

							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
							lp.setMargins(0, 0, 18, 0);

							imageView.setLayoutParams(lp);

							tips4Q[i] = imageView;

							if (i == 0) {
								// 默认选中第一张图片
								tips4Q[i].setBackgroundResource(R.drawable.page_indicator_focused);
							} else {
								tips4Q[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
							}

							groupQ.addView(imageView);

						}
						// After notifying, the adapter is also swapped for a new MyAdapterQ2 so
						// the ViewPager creates every page again from the updated list.
						adapterQ2.notifyDataSetChanged();
						viewPagerQuestion.setAdapter(null);
						viewPagerQuestion.setAdapter(new MyAdapterQ2());
					} else if(type.equals("M")) {
						
						// 将数据加入List数据集，同时向ViewPager的适配器发送数据改变通知
						mImageViewsListM.add(iv);
						
						groupM.removeAllViews();
						
						tips4M = new ScaleImageView[mImageViewsListM.size()];

						// 给下面的导航圆点也添加对应的个数
						for (int i = 0; i < tips4M.length; i++) {
							ScaleImageView imageView = new ScaleImageView(this);

							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
							lp.setMargins(0, 0, 18, 0);

							imageView.setLayoutParams(lp);

							tips4M[i] = imageView;

							if (i == 0) {
								// 默认选中第一张图片
								tips4M[i].setBackgroundResource(R.drawable.page_indicator_focused);
							} else {
								tips4M[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
							}

							groupM.addView(imageView);
						}
						// MyAdapterM does not override getItemPosition, so the default keeps
						// existing pages on notify. Setting a new adapter makes the pager build
						// pages from the updated list.
						adapterM.notifyDataSetChanged();
						viewPagerMyAnswer.setAdapter(null);
						viewPagerMyAnswer.setAdapter(new MyAdapterM());
					} else if(type.equals("R")) {
						// 将数据加入List数据集，同时向ViewPager的适配器发送数据改变通知
						mImageViewsListR.add(iv);
						
						groupR.removeAllViews();
						
						tips4R = new ScaleImageView[mImageViewsListR.size()];

						// 给下面的导航圆点也添加对应的个数
						for (int i = 0; i < tips4R.length; i++) {
							ScaleImageView imageView = new ScaleImageView(this);

							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
							lp.setMargins(0, 0, 18, 0);

							imageView.setLayoutParams(lp);

							tips4R[i] = imageView;

							if (i == 0) {
								// 默认选中第一张图片
								tips4R[i].setBackgroundResource(R.drawable.page_indicator_focused);
							} else {
								tips4R[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
							}

							groupR.addView(imageView);

						}
						adapterR.notifyDataSetChanged();
						viewPagerRightAnswer.setAdapter(null);
						viewPagerRightAnswer.setAdapter(new MyAdapterR());
					}
				break;
				
			case PICK_FROM_CAMERA:
				// The camera photo is read from ZalroNoConfig.TAKE_PHOTO_PATH. CropAddActivity
				// gets the group in "iType" and answers under FROM_PICK_FROM_CAMERA.
				intent = new Intent(this, CropAddActivity.class);
				intent.putExtra("path", ZalroNoConfig.TAKE_PHOTO_PATH);
				intent.putExtra("iType", iType);
				startActivityForResult(intent, FROM_PICK_FROM_CAMERA);
				break;
			case PICK_FROM_FILE:
				intent = new Intent(this, CropAddActivity.class);
				// The picked image's Uri becomes the crop screen's data, and its result returns
				// under FROM_PICK_FROM_FILE.
				mImageCaptureUri = data.getData();
				Uri uri = data.getData();
				intent.setData(uri);
				intent.putExtra("iType", iType);

				startActivityForResult(intent, FROM_PICK_FROM_FILE);
				break;
			case KNOWLEDGES:
				// Parses "id_name" entries split by "@". For "12_Fractions@7_Angles",
				// knowledges_id becomes [12, 7] and the text "Fractions   Angles". Each entry
				// needs an "_" and a numeric part before it.
				knowledgeStr = data.getStringExtra("knowledge");
				if(knowledgeStr != null && !"".equals(knowledgeStr.trim())) {
					String[] temp = knowledgeStr.split("@");
					knowledges_id = new int[temp.length];
					StringBuffer sb = new StringBuffer();
					for(int i = 0; i < temp.length; i++) {
						knowledges_id[i] = Integer.parseInt(temp[i].split("_")[0]);
					}
					sb = new StringBuffer();
					for(String s : temp) {
						sb.append(s.split("_")[1]).append("   ");
					}
					knowledge_content.setText(sb.toString().trim());
				} else {
					// An empty result clears the shown knowledge, but knowledgeStr keeps the empty
					// value and knowledges_id keeps its earlier ids.
					knowledge_content.setText("");
				}
				break;
			case EXPERIENCE_TEXT:
				// The text is stored only in the view. The save paths read experience_text_content
				// again when they build the note.
				String content = data.getStringExtra("content");
				// 要持久化解题经验的文字内容content
				experience_text_content.setText(content);
				break;
			case EXPERIENCE_AUDIO:
				// A null audio path leaves the tag and the pressed icon as they were, but
				// path4Audio is still set to null.
				String path = data.getStringExtra("audio_path");
				path4Audio = path;// 要持久化音频路径path
				if(path != null) {
					experience_audio.setTag(path.trim());
					experience_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_list_experience_audio_pressed));
				}
				break;
			case SEARCH_TAGS:
				// A returned tag goes into the first empty field among text1, text2 and text3,
				// unless one of them already holds it. With all three filled it is dropped without
				// a message.
				String tagReturned = data.getStringExtra("selectedTag");
				if(!"".equals(tagReturned)) {		// 选中标签不为空
					String t1 = text1.getText().toString().trim();
					String t2 = text2.getText().toString().trim();
					String t3 = text3.getText().toString().trim();
					if(t1.equals(tagReturned) || t2.equals(tagReturned) || t3.equals(tagReturned)) {
						// 重复的Tag不能加入
					} else {
						if(t1.equals("")) {
							text1.setText(tagReturned);
							text1.setVisibility(View.VISIBLE);
						} else if(t2.equals("")) {
							text2.setText(tagReturned);
							text2.setVisibility(View.VISIBLE);
						} else if(t3.equals("")) {
							text3.setText(tagReturned);
							text3.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case NEW_WRONG_NOTE_RECALL_TIME_SET:
				//接收从选择日期Activity传来的日期
				String recallTime = data.getStringExtra("resultTime");
				//当从日期Activity传来的数据不为空时才修改显示的现有数据
				if (!StringUtils.isBlank(recallTime)) {
					date_show.setText(recallTime);
				}
				break;
			case 0: 
				// 从图片浏览页返回，删除对应的图片
				boolean delete = data.getBooleanExtra("delete",false);
				add_path = data.getStringExtra("path");
				
				for(ImageView v : mImageViewsListQ) {
					if(add_path.equals(v.getTag().toString().trim())) {
						// The view leaves the list before its bitmap is recycled. The cast needs
						// the page's drawable to be a BitmapDrawable.
						mImageViewsListQ.remove(v);
						((BitmapDrawable)v.getDrawable()).getBitmap().recycle();
						
							groupQ.removeAllViews();
							
							// After removal the dot count equals the remaining pages, so deleting
							// one of three leaves two dots.
							tips4Q = new ScaleImageView[mImageViewsListQ.size()];
	
							// 给下面的导航圆点也添加对应的个数
							for (int i = 0; i < tips4Q.length; i++) {
								ScaleImageView imageView = new ScaleImageView(this);
	
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
								lp.setMargins(0, 0, 18, 0);
	
								imageView.setLayoutParams(lp);
	
								tips4Q[i] = imageView;
	
								if (i == 0) {
									// 默认选中第一张图片
									tips4Q[i].setBackgroundResource(R.drawable.page_indicator_focused);
								} else {
									tips4Q[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
								}
	
								groupQ.addView(imageView);
	
							}
	
							adapterQ2.notifyDataSetChanged();
							viewPagerQuestion.setAdapter(null);
							viewPagerQuestion.setAdapter(new MyAdapterQ2());
						
						break;
					} 
				}
				
				for(ImageView v : mImageViewsListM) {
					if(add_path.equals(v.getTag().toString().trim())) {
						// Same removal steps as for the question list, for the my-answer pages and
						// their dots.
						mImageViewsListM.remove(v);
						((BitmapDrawable)v.getDrawable()).getBitmap().recycle();
						
							groupM.removeAllViews();
							
							tips4M = new ScaleImageView[mImageViewsListM.size()];
							
							// 给下面的导航圆点也添加对应的个数
							for (int i = 0; i < tips4M.length; i++) {
								ScaleImageView imageView = new ScaleImageView(this);
	
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
								lp.setMargins(0, 0, 18, 0);
	
								imageView.setLayoutParams(lp);
	
								tips4M[i] = imageView;
	
								if (i == 0) {
									// 默认选中第一张图片
									tips4M[i].setBackgroundResource(R.drawable.page_indicator_focused);
								} else {
									tips4M[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
								}
	
								groupM.addView(imageView);
	
							}
	
							adapterM.notifyDataSetChanged();
							viewPagerMyAnswer.setAdapter(null);
							viewPagerMyAnswer.setAdapter(new MyAdapterM());
						
						break;
					}
				}
				
				
				for(ImageView v : mImageViewsListR) {
					if(add_path.equals(v.getTag().toString().trim())) {
						// Same removal steps, for the right-answer pages and their dots.
						mImageViewsListR.remove(v);
						((BitmapDrawable)v.getDrawable()).getBitmap().recycle();
						
							groupR.removeAllViews();
							
							tips4R = new ScaleImageView[mImageViewsListR.size()];
	
							// 给下面的导航圆点也添加对应的个数
							for (int i = 0; i < tips4R.length; i++) {
								ScaleImageView imageView = new ScaleImageView(this);
	
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
								lp.setMargins(0, 0, 18, 0);
	
								imageView.setLayoutParams(lp);
	
								tips4R[i] = imageView;
	
								if (i == 0) {
									// 默认选中第一张图片
									tips4R[i].setBackgroundResource(R.drawable.page_indicator_focused);
								} else {
									tips4R[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
								}
	
								groupR.addView(imageView);
	
							}
	
							adapterR.notifyDataSetChanged();
							viewPagerRightAnswer.setAdapter(null);
							viewPagerRightAnswer.setAdapter(new MyAdapterR());
						
						break;
					}
				}
				
				break;
		}
	}
	
	/**
	 * type 11 is the no-network prompt (open network settings or store offline), and type 12 is
	 * the mobile-data prompt showing uploadSize.
	 */
	private void CreateDialog(int type) {
		// 对应无网络提醒弹窗
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A prompt closed without a button (the back key) leaves the note unsaved, so 保存 works again.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				save.setClickable(true);
			}
		});
		switch (type) {
		case 11:
			builder.setTitle("请查看手机网络状况……");
			builder.setPositiveButton("设置网络",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancelling the dialog also runs the cancel listener above, so the
							// save button is re-enabled either way.
							save.setClickable(true);
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
							dialog.cancel();
						}
					});

			// The offline save fills two things: the application-wide upload maps and a new
			// UploadPendingMap appended to the pending list. Both use the same keys: audio,
			// question_i, myAnswer_i, rightAnswer_i, tags, knowledges, subjectCode, token,
			// experienceText, recallTime and insertTime.
			builder.setNegativeButton("离线存储",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
								dialog.cancel();
								
								// put on these shared maps replaces any value already stored under
								// the same key.
								ConcurrentHashMap<String, String> listOfUploadString = GlobalApplication.getListOfUploadString();
								ConcurrentHashMap<String, File> listOfUploadFile = GlobalApplication.getListOfUploadFile();
								// 准备一个暂存本地离线增加错题的实体类对象
								UploadPendingMap map = new UploadPendingMap(new HashMap<String, String>(), new HashMap<String, File>());
								
								// 收集所有需要向服务器上传的信息：题目图片路径和名称，知识点，解题音频，我的答案
								// 收集解题音频文件
								if(path4Audio != null) {
									// 有解题音频文件也录制了解题经验
									File audio = new File(path4Audio);
									if(audio != null) {
										listOfUploadFile.put("audio", audio);
										map.getFileMap().put("audio", audio);
									}
								}
								
								// 收集题目图片
								TreeSet<String> paths = NewWrongNoteActivity.this.map.get("Q");
								Iterator<String> iter = paths.iterator();
								// Indices count from 0 in sorted path order, so "/n/Q1.jpg" and
								// "/n/Q2.jpg" become question_0 and question_1.
								int i = 0;
								while (iter.hasNext()) {
									File temp = new File(iter.next());
									if (temp != null) {
										listOfUploadFile.put("question_" + i, temp);
										map.getFileMap().put("question_" + i, temp);
										i++;
									}
								}
								
								// 收集我的答案图片
								TreeSet<String> paths1 = NewWrongNoteActivity.this.map.get("M");
								
								iter = paths1.iterator();
								i = 0;
								while (iter.hasNext()) {
									File temp = new File(iter.next());
									if (temp != null) {
										listOfUploadFile.put("myAnswer_" + i, temp);
										map.getFileMap().put("myAnswer_" + i, temp);
										i++;
									}
								}
								
								// 收集正确答案图片
								TreeSet<String> paths2 = NewWrongNoteActivity.this.map.get("R");
								iter = paths2.iterator();
								i = 0;
								while (iter.hasNext()) {
									File temp = new File(iter.next());
									if (temp != null) {
										listOfUploadFile.put("rightAnswer_" + i, temp);
										map.getFileMap().put("rightAnswer_" + i, temp);
										i++;
									}
								}
								
								// 收集标签
								StringBuffer sb = new StringBuffer();
								String t1 = text1.getText().toString().trim();
								String t2 = text2.getText().toString().trim();
								String t3 = text3.getText().toString().trim();
								if(!StringUtils.isBlank(t1)) {
									sb.append(t1).append("@");
								}
								if(!StringUtils.isBlank(t2)) {
									sb.append(t2).append("@");
								}
								if(!StringUtils.isBlank(t3)) {
									sb.append(t3).append("@");
								}
								appendAddedTags(sb);
								listOfUploadString.put("tags", StringEscapeUtils.escapeJava(sb.toString().trim()));
								map.getStringMap().put("tags", StringEscapeUtils.escapeJava(sb.toString().trim()));
								
								// 收集知识点
								StringBuffer sb1 = new StringBuffer();
								// Only the name part of each knowledge entry is sent:
								// "12_Fractions@7_Angles" becomes "Fractions@Angles@".
								if(knowledgeStr != null && !"".equals(knowledgeStr)) {
									String[] entries = knowledgeStr.split("@");
									for(String entry : entries) {
										sb1.append(entry.split("_")[1]).append("@");
									}
								}
								
								listOfUploadString.put("knowledges", StringEscapeUtils.escapeJava(sb1.toString().trim()));
								LogUtil.e("test", "tiaja de  zhishidian    "+sb1.toString().trim());
								map.getStringMap().put("knowledges", StringEscapeUtils.escapeJava(sb1.toString().trim()));
								// 收集科目
								listOfUploadString.put("subjectCode", "" + subjectCode);
								map.getStringMap().put("subjectCode", "" + subjectCode);
								
								// 收集该条错题的Token
								sp.getString("token", "");
								// The token comes from GlobalApplication.token.
								String token = GlobalApplication.token;
								listOfUploadString.put("token", token);
								map.getStringMap().put("token", token);
								
								// 收集解题经验文字内容
								listOfUploadString.put("experienceText", StringEscapeUtils.escapeJava(experience_text_content.getText().toString().trim()));
								map.getStringMap().put("experienceText", StringEscapeUtils.escapeJava(experience_text_content.getText().toString().trim()));
								
								// 收集复习时间
								String recallTime = date_show.getText().toString().trim();
								// 复习时间只有日期时，补上时间点
								if (recallTime.trim().length() < 11) {
									recallTime = recallTime.trim() + " 00:00:00";														
								}
								listOfUploadString.put("recallTime", recallTime);
								map.getStringMap().put("recallTime", recallTime);
								
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// Time of the offline save in yyyy-MM-dd HH:mm:ss, taken from the
								// device clock.
								String insertTime = sdf.format(new Date());
								listOfUploadString.put("insertTime", insertTime);
								map.getStringMap().put("insertTime", insertTime);
								
								// The note waits in the application's pending-upload list with its
								// own copies of the string and file maps.
								GlobalApplication.getSingleUploadPending().add(map);
							
								// 启动AsyncTask任务，将新建错题的数据实时的存入本地数据库
								PersistDataLocally persistLocal = new PersistDataLocally();
								// Stores the note in the local database with status 0 on a
								// background thread, while this screen finishes right away.
								persistLocal.execute(0);
								
								// 返回到首页
								if(isFromWelcomeActivity){
									turnToMainPage();
								}
								NewWrongNoteActivity.this.finish();
							}
					});

			Dialog offlineDialog = builder.create();
			offlineDialog.show();
			break;

		case 12:
			// The title shows the size computed in onClick, for example "1.50". Only 确定 starts the
			// upload.
			builder.setIcon(R.drawable.icon);
			builder.setTitle("亲，当前文件上传的大小为   " + uploadSize + " M ，" + " 确定上传？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The same order as the Wi-Fi path: progress dialog, local insert with
							// status 2, then the upload. The save button stays disabled until the
							// upload reports.
							Message msg = handler.obtainMessage();
							msg.arg1 = SHOW_PROGRESS_DIALOG;
							handler.sendMessage(msg);
							
							// 启动AsyncTask任务，将新建错题的数据实时的存入本地数据库
							PersistDataLocally persistLocal = new PersistDataLocally();
							persistLocal.execute(2);
							
							UploadFileTask task = new UploadFileTask(NewWrongNoteActivity.this);
							task.execute("");
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The note is neither stored nor uploaded, so the save button is
							// enabled again.
							save.setClickable(true);
							dialog.cancel();
						}
					});

			Dialog uploadDialog = builder.create();
			uploadDialog.show();
			break;
		}
	}

	// 显示和关闭上传进度框的Handler
	private MyHandler handler;

	// 题目图片的适配器
	class MyAdapterQ extends PagerAdapter {

		/**
		 * MyAdapterQ takes its page count from temp4Question and its pages from mImageViews, using
		 * the position modulo the array length.
		 */
		@Override
		public int getCount() {
			return temp4Question.size();// 返回多少项
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 一定要注意类型转换
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A view already attached elsewhere is detached first, because a view can have only
			// one parent.
			if (mImageViews[position % mImageViews.length].getParent() != null) {
				((ViewPager) container).removeView(mImageViews[position
						% mImageViews.length]);
				((ViewPager) container).addView(
						mImageViews[position % mImageViews.length], 0);
			} else {
				((ViewPager) container).addView(
						mImageViews[position % mImageViews.length], 0);
			}
			return mImageViews[position % mImageViews.length];// 在container中增加后，把它最为对象返回即可
		}
	}

	/**
	 * The question pager's adapter. Its pages are the image views in mImageViewsListQ, so the page
	 * count follows that list.
	 */
	class MyAdapterQ2 extends PagerAdapter {
		
		 @Override
        public int getCount() {
			return mImageViewsListQ.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	// Skipped when the list is empty, where the modulo below would divide by zero.
        	if(mImageViewsListQ != null && mImageViewsListQ.size() != 0) {
        		((ViewPager) container).removeView(mImageViewsListQ.get(position % mImageViewsListQ.size()));
        	}
        }

		@Override
		public Object instantiateItem(View container, int position) {
		
			 // A page view may still sit in the pager from an earlier adapter. It is removed
			 // before being added again, since adding a view that has a parent throws.
			 if(mImageViewsListQ.get(position % mImageViewsListQ.size()).getParent() != null) {
        		 ((ViewPager) container).removeView(mImageViewsListQ.get(position % mImageViewsListQ.size()));
        		 ((ViewPager) container).addView(mImageViewsListQ.get(position % mImageViewsListQ.size()), 0);
        	 } else {
        		 ((ViewPager) container).addView(mImageViewsListQ.get(position % mImageViewsListQ.size()), 0);
        	 }

            return mImageViewsListQ.get(position % mImageViewsListQ.size());
        }

        /**
         * Replaces every page view with the given list and refreshes the pager.
         */
        public void notifyDataSetChange(ArrayList<ImageView> list){
            mImageViewsListQ.clear();
            mImageViewsListQ.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager that every page is stale, so notifyDataSetChanged
            // rebuilds all of them.
            return POSITION_NONE;
        }
	}
	
	// 我的答案图片的适配器
	class MyAdapterM extends PagerAdapter {

		/**
		 * My-answer pages come from mImageViewsListM, in the same way as MyAdapterQ2 uses the
		 * question list.
		 */
		@Override
        public int getCount() {
			return mImageViewsListM.size();
        }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
        public void destroyItem(View container, int position, Object object) {
			// Skipped when no my-answer pages remain, which avoids a modulo by zero.
			if(mImageViewsListM != null && mImageViewsListM.size() != 0) {
        		((ViewPager) container).removeView(mImageViewsListM.get(position % mImageViewsListM.size()));
        	}
        }

		@Override
		public Object instantiateItem(View container, int position) {
			// Detaches the view from any earlier parent before adding it to the pager.
			if(mImageViewsListM.get(position % mImageViewsListM.size()).getParent() != null) {
	   		 ((ViewPager) container).removeView(mImageViewsListM.get(position % mImageViewsListM.size()));
	   		 ((ViewPager) container).addView(mImageViewsListM.get(position % mImageViewsListM.size()), 0);
	   	 } else {
	   		 ((ViewPager) container).addView(mImageViewsListM.get(position % mImageViewsListM.size()), 0);
	   	 }
	       return mImageViewsListM.get(position % mImageViewsListM.size());
		}
	}

	// 正确答案图片的适配器
	class MyAdapterR extends PagerAdapter {

		@Override
        public int getCount() {
			// Right-answer pages come from mImageViewsListR.
			return mImageViewsListR.size();
        }
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
        public void destroyItem(View container, int position, Object object) {
			// Skipped when no right-answer pages remain, which avoids a modulo by zero.
			if(mImageViewsListR != null && mImageViewsListR.size() != 0) {
        		((ViewPager) container).removeView(mImageViewsListR.get(position % mImageViewsListR.size()));
        	}
        }

		@Override
		public Object instantiateItem(View container, int position) {
			// Detaches the view from any earlier parent before adding it to the pager.
			if(mImageViewsListR.get(position % mImageViewsListR.size()).getParent() != null) {
	   		 ((ViewPager) container).removeView(mImageViewsListR.get(position % mImageViewsListR.size()));
	   		 ((ViewPager) container).addView(mImageViewsListR.get(position % mImageViewsListR.size()), 0);
	   	 } else {
	   		 ((ViewPager) container).addView(mImageViewsListR.get(position % mImageViewsListR.size()), 0);
	   	 }
	        return mImageViewsListR.get(position % mImageViewsListR.size());
		}
	}
	
	/**
	 * Switches on msg.arg1 alone. Messages are dropped once the weak reference no longer returns
	 * the activity.
	 */
	class MyHandler extends Handler {
		private final WeakReference<NewWrongNoteActivity> outerActivity;
		
		public MyHandler(NewWrongNoteActivity activity) {
			outerActivity = new WeakReference<NewWrongNoteActivity>(activity);

		}
		@Override
		public void handleMessage(Message msg) {
			NewWrongNoteActivity outer = outerActivity.get();
			
			if (null != outer) {
				switch (msg.arg1) {
					case UPLOAD_SUCCESS:
						// Closes the progress dialog and opens SubjectSelectionActivity_new.
						// mProgressDialog must already exist, so SHOW_PROGRESS_DIALOG has to be
						// handled first.
						mProgressDialog.dismiss();
						Intent intent = new Intent(outer, SubjectSelectionActivity_new.class);
						outer.startActivity(intent);
						break;
					case SHOW_PROGRESS_DIALOG:
						// A new dialog is made for each message, and the field points to the
						// latest one. It cannot be cancelled by the back key or a touch outside.
						mProgressDialog = new ProgressDialog(outer);
						mProgressDialog.setMessage("上传中...");
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.show();
						break;
				}
			}
				
		}
	}

	private TextView experience_text_content;
	/**
	 * Builds the same fields as the offline path, but in local maps only, posts them to
	 * "api/wrongQuestion/add" and parses the reply. The result is "success", "timeout",
	 * "parseException" or "", and onPostExecute acts on it.
	 */
	class UploadFileTask extends AsyncTask<String, Void, String> {
		UploadResultBean<ResponseBean> resBean;
		public UploadFileTask(Activity ctx) {
		}

		@Override
		protected String doInBackground(String... params) {
			
			HashMap<String, String> stringMap = new HashMap<String, String>();
			
			// 收集所有需要向服务器上传的信息：题目图片路径和名称，知识点，解题音频，我的答案
			HashMap<String, File> fileMap = new HashMap<String, File>();
			
			try {
				// 收集解题音频文件
				if(path4Audio != null) {
					// 有解题音频文件
					File audio = new File(path4Audio);
					if(audio != null) {
						fileMap.put("audio", audio);
					}
				}
				
				// 收集题目图片
				TreeSet<String> paths = map.get("Q");
				
				Iterator<String> iter = paths.iterator();
				int i = 0;
				while (iter.hasNext()) {
					File temp = new File(iter.next());
					if (temp != null) {
						// File keys match the offline path: question_0, question_1 and so on, in
						// sorted path order.
						fileMap.put("question_" + i, temp);
						i++;
					}
				}
				
				// 收集我的答案图片
				TreeSet<String> paths1 = map.get("M");
				iter = paths1.iterator();
				i = 0;
				while (iter.hasNext()) {
					File temp = new File(iter.next());
					if (temp != null) {
						fileMap.put("myAnswer_" + i, temp);
						i++;
					}
				}
				
				// 收集正确答案图片
				TreeSet<String> paths2 = map.get("R");
				iter = paths2.iterator();
				i = 0;
				while (iter.hasNext()) {
					File temp = new File(iter.next());
					if (temp != null) {
						fileMap.put("rightAnswer_" + i, temp);
						i++;
					}
				}
				
				// 收集标签
				StringBuffer sb = new StringBuffer();
				String t1 = text1.getText().toString().trim();
				String t2 = text2.getText().toString().trim();
				String t3 = text3.getText().toString().trim();
				if(!StringUtils.isBlank(t1)) {
					sb.append(t1).append("@");
				}
				if(!StringUtils.isBlank(t2)) {
					sb.append(t2).append("@");
				}
				if(!StringUtils.isBlank(t3)) {
					sb.append(t3).append("@");
				}
				// Tags from the typed fields come first, then those added with 添加标签, each followed
				// by "@".
				appendAddedTags(sb);
				stringMap.put("tags", StringEscapeUtils.escapeJava(sb.toString().trim()));
				
				// 收集知识点
				StringBuffer sb1 = new StringBuffer();
				if(knowledgeStr != null && !"".equals(knowledgeStr)) {
					String[] entries = knowledgeStr.split("@");
					for(String entry : entries) {
						// Each entry needs an "_". Only the name after it is sent, followed by
						// "@".
						sb1.append(entry.split("_")[1]).append("@");
					}
				}
				stringMap.put("knowledges", StringEscapeUtils.escapeJava(sb1.toString().trim()));
				// 收集科目
				stringMap.put("subjectCode", "" + subjectCode);
				
				// 收集该条错题的Token
				sp.getString("token", "");
				stringMap.put("token", GlobalApplication.token);
				
				// 收集解题经验文字内容
				stringMap.put("experienceText", StringEscapeUtils.escapeJava(experience_text_content.getText().toString().trim()));
				
				// 收集复习时间
				String recallTime = date_show.getText().toString().trim();
				// 复习时间只有日期时，补上时间点
				if (recallTime.trim().length() < 11) {
					recallTime = recallTime.trim() + " 00:00:00";														
				}
				stringMap.put("recallTime", recallTime);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String insertTime = sdf.format(new Date());
				stringMap.put("insertTime", insertTime);
				
				// A multipart POST built from the string fields and the files under their keys.
				// The reply text is given to JsonParseUtil.
				String response_str = PoolingClientConnectionManager.doHttpPost("api/wrongQuestion/add", stringMap, fileMap);

				resBean = JsonParseUtil.uploadResParse(response_str);
				// Only a parsed reply that reports success removes the local copy stored by
				// PersistDataLocally.
				if(resBean != null && resBean.isSuccess()) {
					// 删除数据库中对应的暂存的错题记录
					deleteNewNote();
				}
			} catch(Throwable ex) {
				// A connect timeout and a JSON error each get their own result string, so
				// onPostExecute can show its own message. Any other failure gives "".
				if(ex instanceof ConnectTimeoutException) {
					// 报告连接超时异常
					return "timeout";
				} else if(ex instanceof JSONException) {
					return "parseException";
				}
				ex.printStackTrace();
				return "";
			}
			if(resBean != null && resBean.isSuccess()) {
				return "success";
			} else {
				return "";
			}
		}
		
	
		@Override
		protected void onPostExecute(String result) {
			// The progress message was sent before this task started, so the handler has already
			// created the dialog by the time this runs on the main thread.
			mProgressDialog.dismiss();
			if("success".equals(result)) {
				Toast.makeText(getBaseContext(), "上传成功", Toast.LENGTH_LONG).show();
				// 上传成功后删除第一张题目图片文件
				Iterator<String> iter = map.get("Q").iterator();
				// map's Q set is not empty here, since checkIntegrity needs a visible Q0 and
				// showImg shows Q0 only when Q has a path.
				String firstQuestionPath = iter.next();
				FileUtils.deleteFile(firstQuestionPath);
				
				
				// 错题上传成功后，更新各自科目的错题信息
				updateClassInfo(subjectCode);
				
				// 如果是从欢迎页面进来的，意味着是第一次新建错题，需要跳转到主页面引导用户
				if(isFromWelcomeActivity){
					turnToMainPage();
				}
				NewWrongNoteActivity.this.finish();
			} else if("timeout".equals(result)) {
				// Each failure re-enables the save button and shows its own message, and the
				// screen stays open for another try.
				save.setClickable(true);
				Toast.makeText(getBaseContext(), "请求超时，上传失败", Toast.LENGTH_LONG).show();
			} else if("parseException".equals(result)) {
				save.setClickable(true);
				Toast.makeText(getBaseContext(), "网络数据传输异常", Toast.LENGTH_LONG).show();
			}  else {
				save.setClickable(true);
				Toast.makeText(getBaseContext(), "网络异常，上传失败", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	// 启动AsyncTask任务，将新建错题的数据实时的存入本地数据库
	private class PersistDataLocally extends AsyncTask<Integer, Void, Void> {

		/**
		 * All inserts run in one transaction. setTransactionSuccessful is reached only when every
		 * step succeeds, so endTransaction otherwise rolls the whole note back, and the failure is
		 * rethrown as a RuntimeException.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			
			DatabaseHelper helper = new DatabaseHelper(NewWrongNoteActivity.this);
			SQLiteDatabase db = helper.getDatabase();
			db.beginTransaction();
			try {
				// 存储题目信息及其状态信息
				long id_new_note = helper.insertNewWrongNote(params[0], subjectCode);
				pending_wrong_note_id = id_new_note;
				
				// 将刚存入的错题id存入偏好
				storeNewNoteID2SP(pending_wrong_note_id);
				
				// 存储关联知识点
				if(knowledges_id != null) {
					// One link row per knowledge id. With no knowledge chosen, knowledges_id is
					// null and this step is skipped.
					for(int id : knowledges_id) {
						helper.insertKnowledgeWrongNote(id_new_note, id);
					}
				}
				// 存储解题经验
				String txtTemp = experience_text_content.getText().toString().trim();
				// An experience row is written when there is non-empty text, an audio path, or
				// both.
				if((txtTemp != null && !"".equals(txtTemp)) || (path4Audio != null && !"".equals(path4Audio))) {
					helper.insertExperience(id_new_note, txtTemp, path4Audio);
				}
				// 存储标签
				if(tagsTextView != null) {
					// Tags are read from the three ZanyEditText fields (text1 to text3) and from
					// tag_content1 to tag_content3. Blank fields are skipped.
					for(TextView tv : tagsTextView) {
						if(tv.getText() != null) {
							String tvContent = tv.getText().toString().trim();
							if(tvContent != null && !"".equals(tvContent)) {
								// 先判断是否是已存在的tag，如果不存在，直接存入；否则，只需要存入tags_wrongNotes表
								long tag_id = helper.getTagID(tvContent);
								if(-1 == tag_id) {
									tag_id = helper.insertTag(id_new_note, tvContent);
									helper.insertTagWrongNote(id_new_note, tag_id);
								} else {
									helper.insertTagWrongNote(id_new_note, tag_id);
								}
							}
						}
					}
				}
				// 存储复习计划
				String recallDate = date_show.getText().toString().trim();
				if(recallDate != null && !"".equals(recallDate)) {
					// The date text is stored as shown, without the " 00:00:00" that the upload
					// paths add.
					helper.insertRecallPlan(id_new_note, recallDate);
				}
				
				// 存储各个错题图片信息
				TreeSet<String> temp = map.get("Q");
				Iterator<String> iter = temp.iterator();
				int i = 0;
				while (iter.hasNext()) {
					// Image kind 1 is a question image, 2 my answer and 3 the right answer. The
					// last argument is the position in sorted path order, counted from 0.
					helper.insertImage(id_new_note, 1, iter.next(), i);
					i++;
				}
				TreeSet<String> temp1 = map.get("M");
				iter = temp1.iterator();
				i = 0;
				while (iter.hasNext()) {
					helper.insertImage(id_new_note, 2, iter.next(), i);
					i++;
				}
				TreeSet<String> temp2 = map.get("R");
				iter = temp2.iterator();
				i = 0;
				while (iter.hasNext()) {
					helper.insertImage(id_new_note, 3, iter.next(), i);
					i++;
				}
				db.setTransactionSuccessful();
			} catch(Exception e) {
				throw new RuntimeException();
			}finally {
				db.endTransaction();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Log.v(TAG, "the new note stored local database successfully");
		}
		
	}
	
	/**
	 * 获得用户上传文件的大小（单位M）
	 */
	private String getTotalSizeOfUploads(){
		// Adds up the audio and image sizes using available() on an opened stream, then formats
		// megabytes. 1,572,864 bytes gives 1.5, formatted "1.50". 524,288 bytes gives ".50", which
		// has three characters and becomes "0.50".
		FileInputStream fisAudio = null;
		FileInputStream imgFile1 = null;
		FileInputStream imgFile2 = null;
		FileInputStream imgFile3 = null;
		
		long totalSize = 0;
		try {
			if (path4Audio != null && !"".equals(path4Audio)) {
				File fileAudio = new File(path4Audio);
				fisAudio = new FileInputStream(fileAudio);
				// An exception on any file stops the count, and the total so far is formatted.
				totalSize += fisAudio.available();
			}
			
			// 统计题目图片
			Iterator<String> iter = map.get("Q").iterator();
			while (iter.hasNext()) {
				String ImgPath = iter.next();
				File fileImg1 = new File(ImgPath);
				imgFile1 = new FileInputStream(fileImg1);
				totalSize += imgFile1.available();
			}
			// 统计我的答案图片
			Iterator<String> iter1 = map.get("M").iterator();
			while (iter1.hasNext()) {
				String ImgPath = iter1.next();
				File fileImg2 = new File(ImgPath);
				imgFile2 = new FileInputStream(fileImg2);
				totalSize += imgFile2.available();
			}
			// 统计正确答案图片
			Iterator<String> iter2 = map.get("R").iterator();
			while (iter2.hasNext()) {
				String ImgPath = iter2.next();
				File fileImg3 = new File(ImgPath);
				imgFile3 = new FileInputStream(fileImg3);
				totalSize += imgFile3.available();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if(fisAudio!=null){
					fisAudio.close();
				}
				if(imgFile1!=null){
					imgFile1.close();
				}
				if(imgFile2!=null){
					imgFile2.close();
				}
				if(imgFile3!=null){
					imgFile3.close();
				}
			}catch(Exception e){
				
			}
		}
		// "#.00" always prints two decimals but no leading zero, so zero bytes gives ".00", which
		// the check below turns into "0.00".
		DecimalFormat df = new DecimalFormat("#.00"); 
		String temp = df.format(totalSize / 1024.0 / 1024.0);
		if(temp.length() <= 3) {
			temp = "0" + temp;
		}
		// 格式化文件大小
		return temp;
	}
	// 判断用户是否已录入内容
	private boolean hasContent;
	
	/**
	 * 更新首页各科目错题数量信息
	 */
	private void updateClassInfo(int subjectCode) {
		// Adds one to the saved subject's total. When the recall text equals today's date in
		// yyyy-MM-dd, it also adds one to that subject's today count and to recommendBean's today
		// count. recommendBean is created even when the code matches no subject.
		if (GlobalApplication.recommendBean == null) {
			GlobalApplication.recommendBean = new AmountsOfRecommendNoteBean();
		}
		switch (subjectCode) {
		case ZalroNoConfig.CHINESE:
			if (GlobalApplication.chineseBean == null) {
				GlobalApplication.chineseBean = new AmountsOfRecommendNoteBean();
			}
			GlobalApplication.chineseBean.setAll(GlobalApplication.chineseBean
					.getAll() + 1);
			// 获取设置的下次复习日期
			String date = date_show.getText().toString().trim();
			// 复习时间为空时，只增加错题总数
			if (TextUtils.isEmpty(date)) {
			} else {
				// 否则判断是否设置为当天
				Date today = new Date();
				// Today's date in the same yyyy-MM-dd form as the default recall date, so only an
				// equal string counts the note for today.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String selectedDate = sdf.format(today);
				if (date.equals(selectedDate)) {
					GlobalApplication.chineseBean
							.setToday(GlobalApplication.chineseBean.getToday() + 1);
					GlobalApplication.recommendBean
							.setToday(GlobalApplication.recommendBean
									.getToday() + 1);
				}
			}
			break;
		case ZalroNoConfig.MATH:
			if (GlobalApplication.mathBean == null) {
				GlobalApplication.mathBean = new AmountsOfRecommendNoteBean();
			}
			GlobalApplication.mathBean.setAll(GlobalApplication.mathBean
					.getAll() + 1);
			// 获取设置的下次复习日期
			date = date_show.getText().toString().trim();
			// 复习时间为空时，只增加错题总数
			if (TextUtils.isEmpty(date)) {
			} else {
				// 否则判断是否设置为当天
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String selectedDate = sdf.format(today);
				if (date.equals(selectedDate)) {
					GlobalApplication.mathBean
							.setToday(GlobalApplication.mathBean.getToday() + 1);
					GlobalApplication.recommendBean
							.setToday(GlobalApplication.recommendBean
									.getToday() + 1);
				}
			}
			break;
		case ZalroNoConfig.ENGLISH:
			if (GlobalApplication.englishBean == null) {
				GlobalApplication.englishBean = new AmountsOfRecommendNoteBean();
			}
			GlobalApplication.englishBean.setAll(GlobalApplication.englishBean
					.getAll() + 1);
			// 获取设置的下次复习日期
			date = date_show.getText().toString().trim();
			// 复习时间为空时，只增加错题总数
			if (TextUtils.isEmpty(date)) {
			} else {
				// 否则判断是否设置为当天
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String selectedDate = sdf.format(today);
				if (date.equals(selectedDate)) {
					GlobalApplication.englishBean
							.setToday(GlobalApplication.englishBean.getToday() + 1);
					GlobalApplication.recommendBean
							.setToday(GlobalApplication.recommendBean
									.getToday() + 1);
				}
			}
			break;
		case ZalroNoConfig.PHYSICAL:
			if (GlobalApplication.physicalBean == null) {
				GlobalApplication.physicalBean = new AmountsOfRecommendNoteBean();
			}
			GlobalApplication.physicalBean.setAll(GlobalApplication.physicalBean
					.getAll() + 1);
			// 获取设置的下次复习日期
			date = date_show.getText().toString().trim();
			// 复习时间为空时，只增加错题总数
			if (TextUtils.isEmpty(date)) {
			} else {
				// 否则判断是否设置为当天
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String selectedDate = sdf.format(today);
				if (date.equals(selectedDate)) {
					GlobalApplication.physicalBean
							.setToday(GlobalApplication.physicalBean.getToday() + 1);
					GlobalApplication.recommendBean
							.setToday(GlobalApplication.recommendBean
									.getToday() + 1);
				}
			}
			break;
		case ZalroNoConfig.CHEMICAL:
			if (GlobalApplication.chemicalBean == null) {
				GlobalApplication.chemicalBean = new AmountsOfRecommendNoteBean();
			}
			GlobalApplication.chemicalBean.setAll(GlobalApplication.chemicalBean
					.getAll() + 1);
			// 获取设置的下次复习日期
			date = date_show.getText().toString().trim();
			// 复习时间为空时，只增加错题总数
			if (TextUtils.isEmpty(date)) {
			} else {
				// 否则判断是否设置为当天
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String selectedDate = sdf.format(today);
				if (date.equals(selectedDate)) {
					GlobalApplication.chemicalBean
							.setToday(GlobalApplication.chemicalBean.getToday() + 1);
					GlobalApplication.recommendBean
							.setToday(GlobalApplication.recommendBean
									.getToday() + 1);
				}
			}
			break;
		case ZalroNoConfig.OTHER:
			if (GlobalApplication.otherBean == null) {
				GlobalApplication.otherBean = new AmountsOfRecommendNoteBean();
			}
			GlobalApplication.otherBean.setAll(GlobalApplication.otherBean
					.getAll() + 1);
			// 获取设置的下次复习日期
			date = date_show.getText().toString().trim();
			// 复习时间为空时，只增加错题总数
			if (TextUtils.isEmpty(date)) {
			} else {
				// 否则判断是否设置为当天
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String selectedDate = sdf.format(today);
				if (date.equals(selectedDate)) {
					GlobalApplication.otherBean
							.setToday(GlobalApplication.otherBean.getToday() + 1);
					GlobalApplication.recommendBean
							.setToday(GlobalApplication.recommendBean
									.getToday() + 1);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Preference key under which PersistDataLocally stores the local note id and deleteNewNote
	 * reads it.
	 */
	private final static  String NEW_WRONG_NOTE_ID  = "NewNoteID";
	/**
	 * 存储刚离线添加错题在数据库的id
	 */
	private void storeNewNoteID2SP(long id) {
		// commit writes the id to the "data" preferences before the method returns.
		SharedPreferences.Editor data = sp.edit();
		data.putLong(NEW_WRONG_NOTE_ID, id);
		data.commit();
	}
	private void deleteNewNote() {
		// Gives -1 when no id is stored. The loop below keeps reading only while the stored value
		// is exactly 0.
		long wrong_note_id = sp.getLong(NEW_WRONG_NOTE_ID, -1);
		// 由于当点击添加按钮的时候，是新开了异步任务添加错题，当前偏好中存储的值还是第一次新创建了错题的值，所以需要那么一小会儿的时间，让离线的那条错题添加完毕，再删除
		while(0 == wrong_note_id) {
			wrong_note_id = sp.getLong(NEW_WRONG_NOTE_ID, -1);
		}
		deleteDB(wrong_note_id);
	}
	/** Appends the tags added with 添加标签 (tag_content1 to tag_content3), each followed by "@". */
	private void appendAddedTags(StringBuffer sb) {
		// Example: tag_content1 "geo", an empty tag_content2 and tag_content3 "map" append
		// "geo@map@".
		for(TextView tv : new TextView[] {tag_content1, tag_content2, tag_content3}) {
			if(!StringUtils.isBlank(tv.getText().toString().trim())) {
				sb.append(tv.getText().toString().trim()).append("@");
			}
		}
	}
	/**
	 * Removes the note with this id from the local database through
	 * DatabaseHelper.deleteWrongNoteAssociation.
	 */
	private void deleteDB(long id) {
		DatabaseHelper helper = new DatabaseHelper(this);
		helper.deleteWrongNoteAssociation(id);
	}
	
	 public void hideSoftInputKeyboard() {
		 InputMethodManager mInputMethodManager = (InputMethodManager)
		 getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Any view in this window supplies the same window token. text3 is used here.
		 mInputMethodManager.hideSoftInputFromWindow(text3.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	 }
	/**
	 * monthOfYear counts from 0, so updateDate adds 1. Picking month 0, day 5 of year Y shows
	 * "Y-1-5", without zero padding.
	 */
	@Override
	public void onDateSet(DatePicker view, int myyear, int monthOfYear,
			int dayOfMonth) {
		/*
			 * year:年
			 * monthOfYear:月 
			 * dayOfMonth:日
		 */
		year = myyear;
		month = monthOfYear;
		day = dayOfMonth;
		// 更新日期 
		updateDate();
		
	}
	
	//更新日期显示
	private void updateDate() {
		date_show.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(day));
	}
}
