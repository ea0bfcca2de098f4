/*
 * Builds a filter screen that restores or resets the last filter, lets the user pick creation and
 * recall date ranges, knowledge points, tags and a subject, and hands them back to the caller.
 * onCreate reads the subject code from the intent and the last filtered subject from the "data"
 * preferences. initView then wires the views, and setDefaultFilter either reloads the saved
 * strings or blanks them. Each picker is started with its own request code; onActivityResult
 * parses what comes back, shows it and saves it at once. The top complete button packs the current
 * values into the result intent and finishes.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.view.SwitchButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes for the pickers; onActivityResult switches on them, so all six must stay
	 * distinct from one another.
	 */
	public static final int KNOWLEDGE_REQUEST_CODE = 0x01;
	public static final int TAG_REQUEST_CODE = 0x02;
	public static final int CREATION_TIME_START = 0x05;
	public static final int CREATION_TIME_END = 0x0a;
	public static final int RECALL_TIME_START = 0x06;
	public static final int RECALL_TIME_END = 0x0b;

	private Button filter_list_complete, filter_list_rtn, complete, cancel;
	// 记录上次过滤的条件，如果和当前的科目与上次的一致，则将上次的条件作为默认值。
	boolean flag = true;
	/**
	 * These old_filter_* strings are filled from preferences only when the subject matches the
	 * last one; otherwise they stay null and setDefaultFilter leaves the views as laid out.
	 */
	String old_filter_creation_time_start;
	String old_filter_creation_time_end;
	String old_filter_recall_time_start;
	String old_filter_recall_time_end;
	String old_filter_knowledge;
	String old_filter_tag;
	/**
	 * An '@'-terminated id list that is sent as the "knowledges" extra. It stays null until it is
	 * loaded from preferences or a knowledge pick returns.
	 */
	String knowledgeParameter;
	/**
	 * An '@'-terminated tag list that is sent as the "tags" extra. Like knowledgeParameter, it
	 * stays null until it is loaded or picked.
	 */
	String tagParameter;

	/**
	 * Preference keys. setDefaultFilter and onActivityResult write under the same keys, and the
	 * next open of this screen reads them back.
	 */
	static String FILTER_TAG = "filter_tag";
	static String FILTER_TAG_PARAM = "filter_tag_param";
	static String FILTER_KNOWLEDGE = "filter_knowledge";
	static String FILTER_KNOWLEDGE_PARAM = "filter_knowledge_param";
	static String FILTER_CREATION_TIME_START = "filter_creation_time_start";
	static String FILTER_CREATION_TIME_END = "filter_creation_time_end";
	static String FILTER_RECALL_TIME_START = "filter_recall_time_start";
	static String FILTER_RECALL_TIME_END = "filter_recall_time_end";
	/**
	 * A single editor is reused for every write; each commit() call flushes all changes pending on
	 * it, not only the last put.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor edit;

	// start & end time input.
	EditText startCreation, endCreation, startRecall, endRecall;

	// knowledge & tag radio button.
	ImageView filter_knowledge, filter_tag;

	// knowledge & tag content.
	private TextView filter_knowledge_content;
	private TextView filter_tag_content;

	private LinearLayout filter_subject_selection_container;

	// subject.
	private TextView fs_chemical, fs_english, fs_math, fs_native_language, fs_other, fs_physical;
	// 当前选择的科目代码。
	private int subjectCode = -1;

	// filter context.
	SwitchButton creationTimeToggle;
	SwitchButton recallTimeToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_list);

		// Falls back to -1 when the caller passes no subject.
		subjectCode = getIntent().getIntExtra("subject_code", -1);

		sp = getSharedPreferences("data", MODE_PRIVATE);
		edit = sp.edit();

		// 判断是否使用上次的条件还是使用空的条件
		old_filter_subject_code = sp.getInt(FILTER_SUBJECT_CODE, -2);

		// Must run after sp and old_filter_subject_code are set, because setDefaultFilter, called
		// at the end of initView, reads both.
		initView();
	}

	/**
	 * Read with a default of -2, which differs from the -1 used when no subject is passed. So a
	 * first open with nothing saved and no subject takes the reset branch.
	 */
	int old_filter_subject_code;

	/**
	 * Binds every view and routes its clicks to onClick and its toggles to onCheckedChanged, then
	 * applies the saved or blank filter through setDefaultFilter.
	 */
	private void initView() {

		// 绑定返回按钮和完成按钮，实现事件信息的传递
		filter_list_rtn = (Button) findViewById(R.id.filter_list_rtn);
		filter_list_complete = (Button) findViewById(R.id.filter_list_complete);
		filter_list_rtn.setOnClickListener(this);
		filter_list_complete.setOnClickListener(this);

		// 绑定创建时间，复习时间的输入框，显示创建时间和复习时间
		startCreation = (EditText) findViewById(R.id.filter_start_creation_time);
		startCreation.setOnClickListener(this);
		endCreation = (EditText) findViewById(R.id.filter_end_creation_time);
		endCreation.setOnClickListener(this);
		startRecall = (EditText) findViewById(R.id.filter_start_recall_time);
		startRecall.setOnClickListener(this);
		endRecall = (EditText) findViewById(R.id.filter_end_recall_time);
		endRecall.setOnClickListener(this);

		// 绑定知识点和标签的添加标记，当点击图标后跳转到相应的知识点页或标签页
		// 同时显示选择了的内容，文件保存在sharedpreference中，key为filter_knowledge，filter_tag
		filter_knowledge = (ImageView) findViewById(R.id.filter_knowledge);
		filter_tag = (ImageView) findViewById(R.id.filter_tag);
		filter_knowledge.setOnClickListener(this);
		filter_tag.setOnClickListener(this);
		filter_knowledge_content = (TextView) findViewById(R.id.filter_knowledge_content);
		filter_tag_content = (TextView) findViewById(R.id.filter_tag_content);

		complete = (Button) findViewById(R.id.filter_complete_btn);
		complete.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.filter_cancel_btn);
		cancel.setOnClickListener(this);

		// 将文件过滤选择的布局、选中框等初始化
		filter_subject_selection_container = (LinearLayout) findViewById(R.id.filter_subject_selection_container);
		
		creationTimeToggle = (SwitchButton) findViewById(R.id.switch0);
		// The listener is attached before setChecked, so a state change made on the next line
		// reaches onCheckedChanged and sets the field colours.
		creationTimeToggle.setOnCheckedChangeListener(this);
		// 默认开放创建时间条件.
		creationTimeToggle.setChecked(true);

		recallTimeToggle = (SwitchButton) findViewById(R.id.switch1);
		recallTimeToggle.setOnCheckedChangeListener(this);
		// 默认开放复习时间条件.
		recallTimeToggle.setChecked(true);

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

		
		// check是否和上次使用了同一个科目，或者科目一开始是全部的。

		setDefaultFilter();

	}

	/**
	 * Compares the incoming subject with the last saved one. On a match it loads all eight saved
	 * strings; on a mismatch it stores the new subject and blanks every saved condition. It then
	 * copies each non-empty loaded value into its view.
	 */
	private void setDefaultFilter() {
		// 如果和上次选择的科目与此次选择科目一致，则使用上次的过滤条件。否则使用默认情况：空
		if (subjectCode == old_filter_subject_code) {
			// get上次过滤的条件
			old_filter_knowledge = sp.getString(FILTER_KNOWLEDGE, "");
			// Loads the id lists that the complete button sends, so an untouched reopen returns
			// the same filter as before.
			knowledgeParameter = sp.getString(FILTER_KNOWLEDGE_PARAM, "");
			tagParameter = sp.getString(FILTER_TAG_PARAM, "");
			old_filter_tag = sp.getString(FILTER_TAG, "");
			old_filter_creation_time_start = sp.getString(FILTER_CREATION_TIME_START, "");
			old_filter_creation_time_end = sp.getString(FILTER_CREATION_TIME_END, "");
			old_filter_recall_time_start = sp.getString(FILTER_RECALL_TIME_START, "");
			old_filter_recall_time_end = sp.getString(FILTER_RECALL_TIME_END, "");
		} else {
			// 此次和上次的科目不一致，因此覆盖上次科目代码，保存为此次的科目。
			edit.putInt(FILTER_SUBJECT_CODE, subjectCode);
			// 覆盖上次知识点、tag选择以及通过时间.
			edit.putString(FILTER_KNOWLEDGE, "").commit();
			edit.putString(FILTER_TAG, "").commit();
			edit.putString(FILTER_KNOWLEDGE_PARAM, "").commit();
			edit.putString(FILTER_TAG_PARAM, "").commit();
			edit.putString(FILTER_CREATION_TIME_START, "").commit();
			edit.putString(FILTER_CREATION_TIME_END, "").commit();
			edit.putString(FILTER_RECALL_TIME_START, "").commit();
			edit.putString(FILTER_RECALL_TIME_END, "").commit();
		}

		// 设置上次知识点、tag选择以及通过时间.
		if (old_filter_tag != null)
			if (!old_filter_tag.equals(""))
				filter_tag_content.setText(old_filter_tag);

		// An empty string counts as "not set", so the layout's own text or hint is kept rather
		// than replaced with blank text.
		if (old_filter_knowledge != null)
			if (!old_filter_knowledge.equals(""))
				filter_knowledge_content.setText(old_filter_knowledge);

		if (old_filter_creation_time_end != null)
			if (!old_filter_creation_time_end.equals(""))
				endCreation.setText(old_filter_creation_time_end);

		if (old_filter_creation_time_start != null)
			if (!old_filter_creation_time_start.equals(""))
				startCreation.setText(old_filter_creation_time_start);

		if (old_filter_recall_time_end != null)
			if (!old_filter_recall_time_end.equals(""))
				endRecall.setText(old_filter_recall_time_end);

		if (old_filter_recall_time_start != null)
			if (!old_filter_recall_time_start.equals(""))
				startRecall.setText(old_filter_recall_time_start);
	}

	static String FILTER_SUBJECT_CODE = "filter_subject_code";

	@Override
	public void onClick(View v) {
		Intent intent;
		// A single listener serves every clickable view, so each view id needs its own case here.
		switch (v.getId()) {
		case R.id.filter_list_rtn:
			finish();
			break;
		case R.id.filter_list_complete:

			/*
			 * 完成后将输入的各个条件打包放到intent的extra中
			 */
			Intent i = new Intent();
			// When a toggle is off, its range is sent as empty strings whatever the fields hold.
			if (creationTimeToggle.isChecked()) {
				i.putExtra("startCreation", startCreation.getText().toString().trim());
				i.putExtra("endCreation", endCreation.getText().toString().trim());
			} else {
				i.putExtra("startCreation", "");
				i.putExtra("endCreation", "");
			}
			if (recallTimeToggle.isChecked()) {
				i.putExtra("startRecall", startRecall.getText().toString().trim());
				i.putExtra("endRecall", endRecall.getText().toString().trim());
			} else {
				i.putExtra("startRecall", "");
				i.putExtra("endRecall", "");
			}
			// These carry whatever was last loaded or picked, and may be null if neither happened
			// for this subject.
			i.putExtra("knowledges", knowledgeParameter);
			i.putExtra("tags", tagParameter);
			// Reflects any subject tapped in the selection panel, or -1 after its cancel button.
			i.putExtra("subjectCode", subjectCode);
			setResult(RESULT_OK, i);
			finish();
			break;

		case R.id.filter_start_creation_time:
			if (creationTimeToggle.isChecked()) {
				/*
				 * 启动时间选择页面，需要将需要修改时间的内容放到intent中，便于回调的时候往哪个时间参数中放值
				 */
				intent = new Intent(this, DateSelectionActivity.class);
				// Passes the field's current text so the date picker can start from it. The
				// request code tells onActivityResult which field to fill.
				intent.putExtra("selectedDate", startCreation.getText().toString().trim());
				startActivityForResult(intent, CREATION_TIME_START);
			} else {
				// Shows a short toast instead of opening the picker while the creation toggle is
				// off.
				Toast.makeText(this, "\u5f00\u5173\u6ca1\u6709\u6253\u5f00\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u65f6\u95f4", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.filter_end_creation_time:
			if (creationTimeToggle.isChecked()) {
				/*
				 * 启动时间选择页面，需要将需要修改时间的内容放到intent中，便于回调的时候往哪个时间参数中放值
				 */
				intent = new Intent(this, DateSelectionActivity.class);
				intent.putExtra("selectedDate", endCreation.getText().toString().trim());
				startActivityForResult(intent, CREATION_TIME_END);
			} else {
				Toast.makeText(this, "\u5f00\u5173\u6ca1\u6709\u6253\u5f00\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u65f6\u95f4", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.filter_start_recall_time:
			if (recallTimeToggle.isChecked()) {
				/*
				 * 启动时间选择页面，需要将需要修改时间的内容放到intent中，便于回调的时候往哪个时间参数中放值
				 */
				intent = new Intent(this, DateSelectionActivity.class);
				intent.putExtra("selectedDate", startRecall.getText().toString().trim());
				startActivityForResult(intent, RECALL_TIME_START);
			} else {
				Toast.makeText(this, "\u5f00\u5173\u6ca1\u6709\u6253\u5f00\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u65f6\u95f4", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.filter_end_recall_time:
			if (recallTimeToggle.isChecked()) {
				/*
				 * 启动时间选择页面，需要将需要修改时间的内容放到intent中，便于回调的时候往哪个时间参数中放值
				 */
				intent = new Intent(this, DateSelectionActivity.class);
				intent.putExtra("selectedDate", endRecall.getText().toString().trim());
				startActivityForResult(intent, RECALL_TIME_END);
			} else {
				Toast.makeText(this, "\u5f00\u5173\u6ca1\u6709\u6253\u5f00\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u65f6\u95f4", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.filter_knowledge:
			// 自定义的知识点栏，学生要选择知识点
			intent = new Intent(this, KnowledgeActivity.class);
			intent.putExtra("subjectCode", subjectCode);
			// Passes the subject and the names currently shown, so the picker receives the
			// existing selection.
			intent.putExtra("knowledgeContent", filter_knowledge_content.getText().toString().trim());
			startActivityForResult(intent, KNOWLEDGE_REQUEST_CODE);
			break;
		case R.id.filter_tag:
			// 自定义的标签栏，学生要选择标签
			intent = new Intent(this, TagSearchActivity.class);
			intent.putExtra("subjectCode", subjectCode);
			// The tag picker gets only the subject code and none of the current tag selection.
			startActivityForResult(intent, TAG_REQUEST_CODE);
			break;
		case R.id.filter_cancel_btn:
			// Cancel resets the subject to -1 and hides the panel. The panel's complete button
			// only hides it and keeps the tapped subject.
			subjectCode = -1;
			filter_subject_selection_container.setVisibility(View.GONE);
			break;
		case R.id.filter_complete_btn:
			 filter_subject_selection_container.setVisibility(View.GONE);
			break;
		case R.id.fs_native_language:
			setDefaultColor();
			// setDefaultColor first greys all six subject labels, so only the tapped one stays
			// highlighted.
			fs_native_language.setTextColor(0x550000FF);
			subjectCode = ZalroNoConfig.CHINESE;
			break;
		case R.id.fs_physical:
			setDefaultColor();
			fs_physical.setTextColor(0x550000FF);
			subjectCode = ZalroNoConfig.PHYSICAL;
			break;
		case R.id.fs_math:
			setDefaultColor();
			fs_math.setTextColor(0x550000FF);
			subjectCode = ZalroNoConfig.MATH;
			break;
		case R.id.fs_chemical:
			setDefaultColor();
			fs_chemical.setTextColor(0x550000FF);
			subjectCode = ZalroNoConfig.CHEMICAL;
			break;
		case R.id.fs_english:
			setDefaultColor();
			fs_english.setTextColor(0x550000FF);
			subjectCode = ZalroNoConfig.ENGLISH;
			break;
		case R.id.fs_other:
			setDefaultColor();
			fs_other.setTextColor(0x550000FF);
			subjectCode = ZalroNoConfig.OTHER;
			break;
		default:
			break;
		}
	}

	/**
	 * Commits each key synchronously as soon as it is set, so every pick survives if the screen is
	 * closed without completing.
	 */
	private void saveFilter2sp(SharedPreferences.Editor edit, String key, String value) {
		edit.putString(key, value).commit();
	}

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
		// The pattern yyyy-MM-dd is used both for picker results and for the text already in the
		// fields.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Cancelled or failed picker results are ignored, and the fields keep their values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case KNOWLEDGE_REQUEST_CODE:
				/*
				 * 根据注定的格式来解析知识点名字以及知识点Id，存入filter_knowledge_content和
				 * knowledgeParameter中
				 */
				String knowledges = data.getStringExtra("knowledge");
				if (StringUtils.isBlank(knowledges.trim())) {
					filter_knowledge_content.setText("");
					knowledgeParameter = "";
					saveFilter2sp(edit, FILTER_KNOWLEDGE, "");
					saveFilter2sp(edit, FILTER_KNOWLEDGE_PARAM, knowledgeParameter);
				} else {
					// The result has entries joined by '@', each split on '_', and only the part
					// after the first '_' is kept. Example: "a_1@b_2" gives params "1@2@" and
					// shown names "1 2".
					String temp[] = knowledges.split("@");
					StringBuilder knowledgeNames = new StringBuilder();
					StringBuilder knowledgeParams = new StringBuilder();
					for (String s : temp) {
						String subTemp[] = s.split("_");
						knowledgeParams.append(subTemp[1]).append("@");
						knowledgeNames.append(subTemp[1]).append(" ");
					}
					knowledgeParameter = knowledgeParams.toString();
					filter_knowledge_content.setText(knowledgeNames.toString().trim());
					saveFilter2sp(edit, FILTER_KNOWLEDGE, knowledgeNames.toString().trim());
					saveFilter2sp(edit, FILTER_KNOWLEDGE_PARAM, knowledgeParameter);
				}
				break;
			case TAG_REQUEST_CODE:
				/*
				 * 根据注定的格式来解析标签名字，存入filter_tag_content和
				 * tagParameter中
				 */

				String selectedTag = data.getStringExtra("selectedTag");
				// A blank tag result clears the shown tags, the parameter and both saved keys.
				if (StringUtils.isBlank(selectedTag)) {
					tagParameter = "";
					filter_tag_content.setText("");
					saveFilter2sp(edit, FILTER_TAG, "");
					saveFilter2sp(edit, FILTER_TAG_PARAM, tagParameter);
				} else {
					// Entries are joined by "@@", and the text before the first '@' of each is
					// kept. Example: "x@7@@y@8" gives params "x@y@" and shown names "x   y" after
					// the trailing spaces are trimmed.
					String temp[] = selectedTag.split("@@");
					StringBuilder tagNames = new StringBuilder();
					StringBuilder tagParams = new StringBuilder();
					for (String s : temp) {
						String subTemp[] = s.split("@");
						tagNames.append(subTemp[0]).append("   ");
						tagParams.append(subTemp[0]).append("@");
					}
					tagParameter = tagParams.toString();
					filter_tag_content.setText(tagNames.toString().trim());
					saveFilter2sp(edit, FILTER_TAG, tagNames.toString().trim());
					saveFilter2sp(edit, FILTER_TAG_PARAM, tagParameter);
				}

				break;
			case CREATION_TIME_START:
				/*
				 * 根据既定的时间格式，将选择的时间样式存入到相应的输入框中
				 */
				String creationStartTime = data.getStringExtra("resultTime");
				// A blank result leaves the start field and its saved value unchanged.
				if (!StringUtils.isBlank(creationStartTime)) {
					try {
						String CET = endCreation.getText().toString().trim();
						// If the end field is empty or not in the pattern, parse throws. The catch
						// then skips the comparison, so no warning is shown.
						Date endTimeDate = df.parse(CET);
						Date startTimeDate = df.parse(creationStartTime);
						if (startTimeDate.after(endTimeDate)) {
							illegalTimeToast();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The chosen date is shown and saved whether or not the warning appeared.
					startCreation.setText(creationStartTime);
					saveFilter2sp(edit, FILTER_CREATION_TIME_START, creationStartTime.trim());
				}

				break;
			case CREATION_TIME_END:
				String creationTimeEnd = data.getStringExtra("resultTime");
				// 需要判断STC是否在ENT后面，如果是，提示非法时间。注意字符串为空的判断。
				if (!StringUtils.isBlank(creationTimeEnd)) {
					try {
						String STC = startCreation.getText().toString().trim();

						Date endTimeDate = df.parse(creationTimeEnd);
						Date startTimeDate = df.parse(STC);

						// Uses before(), so an end date equal to the start date raises no warning.
						if (endTimeDate.before(startTimeDate)) {
							illegalTimeToast();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					endCreation.setText(creationTimeEnd);
					saveFilter2sp(edit, FILTER_CREATION_TIME_END, creationTimeEnd);
				}
				break;
			case RECALL_TIME_START:
				/*
				 * 根据既定的时间格式，将选择的时间样式存入到相应的输入框中
				 */
				String recallTimeStart = data.getStringExtra("resultTime");
				// This follows the same rule as the creation start date: a blank result is
				// ignored, an unparseable end field skips the check, and the date is stored either
				// way.
				if (!StringUtils.isBlank(recallTimeStart)) {
					try {
						String RET = endRecall.getText().toString().trim();

						Date endTimeDate = df.parse(RET);
						Date startTimeDate = df.parse(recallTimeStart);

						if (startTimeDate.after(endTimeDate)) {
							illegalTimeToast();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					startRecall.setText(recallTimeStart);
					saveFilter2sp(edit, FILTER_RECALL_TIME_START, recallTimeStart);
				}

				break;
			case RECALL_TIME_END:
				String recallTimeEnd = data.getStringExtra("resultTime");
				// 需要判断RST是否在RET后面，如果是，提示非法时间。注意字符串为空的判断。
				if (!StringUtils.isBlank(recallTimeEnd)) {
					try {
						String RST = startRecall.getText().toString().trim();

						// The recall start field may be empty, in which case parsing it throws and
						// the comparison is skipped.
						Date endTimeDate = df.parse(recallTimeEnd);
						Date startTimeDate = df.parse(RST);

						if (endTimeDate.before(startTimeDate)) {
							illegalTimeToast();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					endRecall.setText(recallTimeEnd);
					saveFilter2sp(edit, FILTER_RECALL_TIME_END, recallTimeEnd);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the warning to the UI thread. Called from onActivityResult, which is already on that
	 * thread, so it shows at once.
	 */
	public void illegalTimeToast() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_time_setting_toast), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int color;
		// Picks the colour once from the new state, then applies it to the text and hint of both
		// fields of the toggled range.
		if (isChecked) {
			color = getResources().getColor(R.color.checked_text_color);
		} else {
			color = getResources().getColor(R.color.unchecked_text_color);
		}
		switch (buttonView.getId()) {
		// switch0 governs the creation date fields and switch1 the recall date fields, the same
		// pairs that onClick checks before opening a picker.
		case R.id.switch0:
			startCreation.setTextColor(color);
			startCreation.setHintTextColor(color);
			endCreation.setTextColor(color);
			endCreation.setHintTextColor(color);

			break;

		case R.id.switch1:
			startRecall.setTextColor(color);
			startRecall.setHintTextColor(color);
			endRecall.setTextColor(color);
			endRecall.setHintTextColor(color);

			break;

		default:
			break;
		}

	}
}
