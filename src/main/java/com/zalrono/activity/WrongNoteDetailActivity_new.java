/*
 * Shows one wrong-question note and lets the user edit its my-answer images, knowledge points,
 * tags, experience text and audio, and recall date, each through a child activity started for
 * result. The note is taken from WrongNoteListActivity_new.list when index is valid; otherwise
 * DetailTask fetches it by uuid, and taps are ignored while bean is still null. onActivityResult
 * updates bean for display and records each unsent change in its own field. save() writes these
 * changes to the local database rows, then either queues them in the pending-update map when
 * offline or uploads them with UpdateTask, which clears them only on success.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.http.error.TokenInvalidateException;
import com.garlalia.core.imagecache.ImageUtils;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.bean.JsonBean;
import com.zalrono.bean.ResponseBean;
import com.zalrono.bean.UpdateJson;
import com.zalrono.bean.UpdatePendingBean;
import com.zalrono.bean.UploadResultBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.net.NetworkState;
import com.zalrono.util.AlertDialogBuilderUtil;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.ServerURLConstantUtil;
import com.zalrono.util.SetRecallSubjectNumUtil;
import com.zalrono.util.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题详情：显示一道错题（题目、我的作答、正确作答图片，知识点，标签，心得文字和语音，复习日期），
 * 修改后通过 api/wrongQuestion/edit 上传，没有网络时放入 GlobalApplication.getUpdatePendingMap() 等待上传。
 */
public class WrongNoteDetailActivity_new extends BaseActivity implements View.OnClickListener {
	/**
	 * These request codes share one switch in onActivityResult with
	 * AlertDialogBuilderUtil.PICK_FROM_CAMERA and PICK_FROM_FILE, so all of them must differ from
	 * those two; a clash would not compile.
	 */
	private static final int ADD_MY_ANSWER = 4;
	private static final int KNOWLEDGES = 5;
	private static final int SEARCH_TAGS = 6;
	private static final int RECALL_TIME_SET = 7;
	private static final int EXPERIENCE_TEXT = 8;
	private static final int EXPERIENCE_AUDIO = 9;
	private static final int SHOW_IMAGES = 10;

	/**
	 * Keys the note everywhere: in the detail and edit requests, in the pending-update map and in
	 * the lookup of the local row.
	 */
	private String uuid;// 服务器的id
	/** Position of the note in WrongNoteListActivity_new.list, -1 when not known. */
	private int index;
	/**
	 * Stays null until the note is loaded. onClick returns early while it is null.
	 */
	private WrongNoteBean bean;
	/**
	 * The recall time before the unsent change. UpdateTask uses it to decide whether today's
	 * recall count goes down or up.
	 */
	private String originRecallTime;
	/**
	 * Once set it stays true, because onActivityResult only ORs new values into it. It marks the
	 * note as no longer reviewed.
	 */
	private boolean not_recall;

	// 还没有上传的修改，null 表示没有修改
	private String knowledges, tags, experienceText, recallTime, audioPath;
	/**
	 * The key is "myAnswer_N", where N is the image's position in the note, and the value is a
	 * local file path. UpdateJson, the pending entry and the upload file map all read these same
	 * keys.
	 */
	private HashMap<String, String> myAnswerFiles = new HashMap<String, String>();

	private LinearLayout questions, myAnswers, rightAnswers;
	private TextView knowledgeText, tagText, experienceTextView, recallTimeText, stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_note_detail_new);
		uuid = getIntent().getStringExtra("uuid");
		index = getIntent().getIntExtra("index", -1);
		questions = (LinearLayout) findViewById(R.id.detail_questions);
		myAnswers = (LinearLayout) findViewById(R.id.detail_my_answers);
		rightAnswers = (LinearLayout) findViewById(R.id.detail_right_answers);
		knowledgeText = (TextView) findViewById(R.id.detail_knowledge);
		tagText = (TextView) findViewById(R.id.detail_tags);
		experienceTextView = (TextView) findViewById(R.id.detail_experience);
		recallTimeText = (TextView) findViewById(R.id.detail_recall_time);
		stateText = (TextView) findViewById(R.id.detail_state);
		int[] buttons = { R.id.detail_return, R.id.detail_save, R.id.detail_add_my_answer, R.id.detail_knowledge_edit,
				R.id.detail_tag_add, R.id.detail_experience_edit, R.id.detail_voice, R.id.detail_recall_time_edit };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// bean is the same object held in the shared list, so the setters called in
		// onActivityResult also change what the list shows.
		List<WrongNoteBean> list = WrongNoteListActivity_new.list;
		if (index >= 0 && list != null && index < list.size()) {
			bean = list.get(index);
			originRecallTime = bean.getRecallTime();
			showNote();
		} else {
			// 列表中没有这道题，从服务器获取
			index = -1;
			// From here on index is -1. ADD_MY_ANSWER then appends the image itself, and
			// CropAddActivity receives -1 as currentIndex.
			new DetailTask().execute();
		}
	}

	private void showNote() {
		showImages(questions, bean.getQuestion());
		showImages(myAnswers, bean.getMyAnswer());
		showImages(rightAnswers, bean.getRightAnswer());
		knowledgeText.setText("知识点：" + join(bean.getKnowledges(), "  "));
		tagText.setText("标签：" + join(bean.getTags(), "  "));
		experienceTextView.setText("心得：" + bean.getExperienceText());
		// Keeps only the text before the first space, so a date followed by a time shows just the
		// date.
		recallTimeText.setText("复习日期：" + (bean.getRecallTime() == null ? "" : bean.getRecallTime().split(" ")[0]));
		// Shows the no-review state when the server marked the note quiet (isQuiet 1) or the user
		// chose not to review it in this session.
		stateText.setText(bean.getIsQuiet() == 1 || not_recall ? "不再复习" : "");
	}

	private void showImages(LinearLayout container, String[] paths) {
		container.removeAllViews();
		// Thumbnails are 96dp squares with a margin of size/12, which is 8dp. For example, at
		// density 2 a thumbnail is 192px with a 16px right margin.
		int size = (int) (96 * getResources().getDisplayMetrics().density);
		for (String path : paths == null ? new String[0] : paths) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 12;
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// onClick tells thumbnails apart from the buttons because they are ImageViews. It then
			// uses the parent container's id to pick the section.
			iv.setOnClickListener(this);
			// Paths starting with "http" are loaded as remote images. Any other path is a local
			// file and is trimmed first.
			if (path.startsWith("http")) {
				ImageUtils.showImageForSingleView(path, iv);
			} else {
				ImageUtils.showImageForSingleView(path.trim(), iv, true, null);
			}
			container.addView(iv);
		}
	}

	/**
	 * A null array gives "". The separator goes only between items, so {"A","B"} with "@" gives
	 * "A@B".
	 */
	private static String join(String[] strs, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String s : strs == null ? new String[0] : strs) {
			sb.append(sb.length() > 0 ? separator : "").append(s);
		}
		return sb.toString();
	}

	/**
	 * Returns a new array one slot longer with s last; null counts as empty. For example,
	 * append(null, "x") gives {"x"}, and append({"a"}, "x") gives {"a","x"}.
	 */
	private static String[] append(String[] strs, String s) {
		String[] result = Arrays.copyOf(strs == null ? new String[0] : strs, strs == null ? 1 : strs.length + 1);
		result[result.length - 1] = s;
		return result;
	}

	/** The local row (wrongnotes._id) of this note, -1 when it is not cached. */
	private int localId() {
		// Queries the database on every call and reads the first column of the first row. The
		// cursor is closed before the method returns.
		Cursor c = new DatabaseHelper(this).getDetailByServerID(uuid);
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	@Override
	public void onClick(View v) {
		if (bean == null) {
			return;
		}
		if (v instanceof ImageView) {
			// 点击图片，全屏浏览这一类图片
			int section = ((View) v.getParent()).getId();
			Intent in = new Intent(this, DynamicViewPagerActivity.class);
			in.putExtra("type", section == R.id.detail_questions ? "Q" : section == R.id.detail_my_answers ? "M" : "R");
			in.putExtra("questions", bean.getQuestion());
			in.putExtra("myAnswers", bean.getMyAnswer());
			in.putExtra("rightAnswers", bean.getRightAnswer());
			in.putExtra("id", uuid);
			in.putExtra("currentIndex", index);
			in.putExtra("WrongNoteBean", bean);
			in.putExtra("subjectCode", bean.getSubjectCode());
			in.putExtra("not_recall", not_recall);
			startActivityForResult(in, SHOW_IMAGES);
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.detail_return:
			finish();
			break;
		case R.id.detail_save:
			save();
			break;
		case R.id.detail_add_my_answer:
			// At most three my-answer images are allowed. count also becomes imgOrder, the
			// position the new image takes.
			int count = bean.getMyAnswer() == null ? 0 : bean.getMyAnswer().length;
			if (count >= 3) {
				ToastUtil.showToast(this, "亲，最多添加三张照片哦");
				break;
			}
			// CropAddActivity 读取这些值，把图片加到这道题的我的作答
			getSharedPreferences("data", 0).edit().putBoolean("addImageOnNoteDetail", true)
					.putInt("currentWrongNoteID", localId()).putInt("imgOrder", count)
					.putInt("currentIndex", index).commit();
			// The camera and file results that come back to onActivityResult send the picture on
			// to CropAddActivity with iType 1.
			AlertDialogBuilderUtil.getAlertDialog(this).show();
			break;
		case R.id.detail_knowledge_edit:
			intent = new Intent(this, KnowledgeActivity.class);
			intent.putExtra("knowledgeContent", join(bean.getKnowledges(), " "));
			intent.putExtra("subjectCode", bean.getSubjectCode());
			startActivityForResult(intent, KNOWLEDGES);
			break;
		case R.id.detail_tag_add:
			// At most three tags are allowed. A null tag array counts as none.
			if (bean.getTags() != null && bean.getTags().length >= 3) {
				ToastUtil.showToast(this, "亲，最多添加三个标签哦...");
				break;
			}
			intent = new Intent(this, TagSearchActivity.class);
			intent.putExtra("subjectCode", bean.getSubjectCode());
			startActivityForResult(intent, SEARCH_TAGS);
			break;
		case R.id.detail_experience_edit:
			intent = new Intent(this, ExperienceTextActivity.class);
			intent.putExtra("experienceContent", bean.getExperienceText());
			startActivityForResult(intent, EXPERIENCE_TEXT);
			break;
		case R.id.detail_voice:
			intent = new Intent(this, VoiceActivity2.class);
			intent.putExtra("exist_audio_file", bean.getAudio());
			startActivityForResult(intent, EXPERIENCE_AUDIO);
			break;
		case R.id.detail_recall_time_edit:
			intent = new Intent(this, DateSelectionActivity.class);
			// Only the date part is passed on, using the same split as showNote.
			intent.putExtra("selectedDate", bean.getRecallTime() == null ? "" : bean.getRecallTime().split(" ")[0]);
			intent.putExtra("setRecallTime", true);
			startActivityForResult(intent, RECALL_TIME_SET);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child activity changes nothing, and showNote is not run again.
		if (resultCode != RESULT_OK) {
			return;
		}
		// This intent is only started for the two picture cases. The other request codes leave it
		// unused.
		Intent intent = new Intent(this, CropAddActivity.class);
		intent.putExtra("iType", 1);
		switch (requestCode) {
		case AlertDialogBuilderUtil.PICK_FROM_CAMERA:
			// The camera writes to the fixed TAKE_PHOTO_PATH, so CropAddActivity gets that path. A
			// picked file arrives instead as the result's data URI.
			intent.putExtra("path", ZalroNoConfig.TAKE_PHOTO_PATH);
			startActivityForResult(intent, ADD_MY_ANSWER);
			break;
		case AlertDialogBuilderUtil.PICK_FROM_FILE:
			intent.setData(data.getData());
			startActivityForResult(intent, ADD_MY_ANSWER);
			break;
		case ADD_MY_ANSWER:
			if (data.getBooleanExtra("isAdd", false)) {
				String path = data.getStringExtra("path");
				// CropAddActivity adds the path to the list entry only when it knows its position.
				if (index < 0) {
					bean.setMyAnswer(append(bean.getMyAnswer(), path));
				}
				// The key is the image's last position. For example, with two images already
				// present the new one is at index 2 and is stored as "myAnswer_2". This relies on
				// bean already holding the new path, either through the list entry or through the
				// append above.
				myAnswerFiles.put("myAnswer_" + (bean.getMyAnswer().length - 1), path);
			}
			break;
		case KNOWLEDGES:
			// "0_A@1_B@" -> A, B
			String knowledge = data.getStringExtra("knowledge");
			if (!StringUtils.isBlank(knowledge)) {
				// split("@") drops the trailing empty piece, so "0_A@1_B@" gives two items. Each
				// item keeps only the piece after its first underscore. The unsent value is then
				// rebuilt as "A@B@".
				String[] items = knowledge.split("@");
				for (int i = 0; i < items.length; i++) {
					items[i] = items[i].split("_")[1];
				}
				bean.setKnowledges(items);
				knowledges = join(items, "@") + "@";
			}
			break;
		case SEARCH_TAGS:
			String tag = data.getStringExtra("selectedTag");
			// A blank tag, or one the note already has, is ignored and leaves tags unchanged.
			if (!StringUtils.isBlank(tag) && (bean.getTags() == null || !Arrays.asList(bean.getTags()).contains(tag))) {
				bean.setTags(append(bean.getTags(), tag));
				tags = join(bean.getTags(), "@") + "@";
			}
			break;
		case EXPERIENCE_TEXT:
			experienceText = data.getStringExtra("content");
			bean.setExperienceText(experienceText);
			break;
		case EXPERIENCE_AUDIO:
			String path = data.getStringExtra("audio_path");
			// Only a new local recording counts as a change. An "http" path is audio already on
			// the server, and a path equal to the current audio is no change.
			if (path != null && !path.startsWith("http") && !path.equals(bean.getAudio())) {
				audioPath = path.trim();
				bean.setAudio(audioPath);
			}
			break;
		case RECALL_TIME_SET:
		case SHOW_IMAGES:
			// Both the date picker and the image pager can report that the note is no longer
			// reviewed. Once it is set, the note is shown as quiet.
			not_recall = not_recall || data.getBooleanExtra("not_recall", false);
			if (not_recall) {
				bean.setIsQuiet(1);
			}
			// The two children use different extra names: the image pager sends "recallTime" and
			// the date picker sends "resultTime".
			String time = data.getStringExtra(requestCode == SHOW_IMAGES ? "recallTime" : "resultTime");
			if (!StringUtils.isBlank(time)) {
				// A time from the image pager only moves the baseline, so recallTime stays unset
				// and save() does not send that time again.
				if (requestCode == SHOW_IMAGES) {
					originRecallTime = time; // the image pager has sent it already
				} else {
					recallTime = time;
				}
				bean.setRecallTime(time);
			}
			break;
		}
		// Redraws after every OK result, including results that changed nothing.
		showNote();
	}

	private void save() {
		// With nothing unsent, no local write and no request happen.
		if (knowledges == null && tags == null && experienceText == null && recallTime == null && audioPath == null
				&& myAnswerFiles.isEmpty()) {
			ToastUtil.showToast(this, "没有修改");
			return;
		}
		// Missing image slots are passed as null.
		UpdateJson update = new UpdateJson(myAnswerFiles.get("myAnswer_0"), myAnswerFiles.get("myAnswer_1"),
				myAnswerFiles.get("myAnswer_2"), audioPath, experienceText, knowledges, tags);
		update.setRecallTime(recallTime);
		JsonBean.Content content = new JsonBean.Content();
		content.update = update;
		content.delete = new int[0];
		String param = JSON.toJSONString(content);
		// Local rows are updated before the network check, so the database shows the edits whether
		// they are uploaded now or queued.
		updateLocalRows();
		if (!NetworkState.isNetConnected(this)) {
			// 没有网络：等连上 WIFI 后由 NetworkChangeReceiver 上传
			UpdatePendingBean pending = new UpdatePendingBean();
			pending.setId(uuid);
			pending.setToken(GlobalApplication.token);
			pending.setParam(param);
			pending.setMyAnswer_0(myAnswerFiles.get("myAnswer_0"));
			pending.setMyAnswer_1(myAnswerFiles.get("myAnswer_1"));
			pending.setMyAnswer_2(myAnswerFiles.get("myAnswer_2"));
			pending.setAudio(audioPath);
			GlobalApplication.getUpdatePendingMap().put(uuid, pending);
			new DatabaseHelper(this).setCurrentNoteToUpdate(uuid);
			ToastUtil.showToast(this, "网络不可用，修改将在连上WIFI后上传");
			return;
		}
		// The unsent fields are cleared only in UpdateTask.onPostExecute after a successful
		// upload.
		new UpdateTask().execute(param);
	}

	private void updateLocalRows() {
		DatabaseHelper helper = new DatabaseHelper(this);
		int id = localId();
		// A note with no local row has nothing to update here.
		if (id < 0) {
			return;
		}
		if (knowledges != null) {
			// Links are rebuilt from scratch: all are removed, then one is inserted per current
			// knowledge point, looked up by its trimmed text.
			helper.removeAllKnowledgesById(id);
			for (String k : bean.getKnowledges()) {
				helper.insertKnowledgeWrongNote(id, helper.getKnowledgeID(k.trim()));
			}
		}
		if (tags != null) {
			helper.removeAllTagsById(id);
			for (String t : bean.getTags()) {
				long tagId = helper.getTagID(t.trim());
				// A tag whose id lookup gives -1 is inserted first, and the id that insertTag
				// returns is then linked.
				helper.insertTagWrongNote(id, tagId == -1 ? helper.insertTag(id, t.trim()) : tagId);
			}
		}
		if (experienceText != null) {
			helper.updateExperienceText(id);
		}
		if (recallTime != null) {
			helper.insertRecallPlan(id, recallTime);
		}
	}

	/** 获取错题详情 */
	class DetailTask extends AsyncTask<Void, Void, WrongNoteBean> {
		@Override
		protected WrongNoteBean doInBackground(Void... params) {
			try {
				try {
					// DETAIL_OF_NOTE is formatted with the uuid and the current token.
					return JsonParseUtil.parseGetWrongNoteDetailData(PoolingClientConnectionManager.doHttpGet(String.format(
							ServerURLConstantUtil.DETAIL_OF_NOTE, uuid, GlobalApplication.token)));
				} catch (TokenInvalidateException e) {
					// On an invalid token the token is refreshed, and the request is retried once
					// with the new GlobalApplication.token. A second failure goes to the outer
					// catch.
					CheckTokenUtils.setToken();
					return JsonParseUtil.parseGetWrongNoteDetailData(PoolingClientConnectionManager.doHttpGet(String.format(
							ServerURLConstantUtil.DETAIL_OF_NOTE, uuid, GlobalApplication.token)));
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure, including a parse error, returns null. onPostExecute then shows the
				// failure toast and bean stays null, so taps keep being ignored.
				return null;
			}
		}

		@Override
		protected void onPostExecute(WrongNoteBean result) {
			if (result == null) {
				ToastUtil.showToast(WrongNoteDetailActivity_new.this, "获取错题失败");
				return;
			}
			bean = result;
			originRecallTime = bean.getRecallTime();
			showNote();
		}
	}

	/** 上传修改 */
	class UpdateTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> stringMap = new HashMap<String, String>();
			stringMap.put("id", uuid);
			stringMap.put("param", params[0]);
			stringMap.put("token", GlobalApplication.token);
			HashMap<String, File> fileMap = new HashMap<String, File>();
			// Each image is sent as a file part under its "myAnswer_N" key, and a new recording is
			// sent under "audio".
			for (Map.Entry<String, String> e : myAnswerFiles.entrySet()) {
				fileMap.put(e.getKey(), new File(e.getValue()));
			}
			if (audioPath != null) {
				fileMap.put("audio", new File(audioPath));
			}
			boolean success = false;
			try {
				UploadResultBean<ResponseBean> resBean;
				try {
					resBean = JsonParseUtil.uploadResParse(PoolingClientConnectionManager.doHttpPost(
							ServerURLConstantUtil.UPDATE_NOTE, 3, stringMap, fileMap));
				} catch (TokenInvalidateException e) {
					CheckTokenUtils.setToken();
					// The refreshed token replaces the old form value before the single retry.
					stringMap.put("token", GlobalApplication.token);
					resBean = JsonParseUtil.uploadResParse(PoolingClientConnectionManager.doHttpPost(
							ServerURLConstantUtil.UPDATE_NOTE, 3, stringMap, fileMap));
				}
				success = resBean.isSuccess();
				// Today's count is adjusted only after a successful upload, only when the recall
				// date was changed, and only for a note that is still being reviewed.
				if (success && recallTime != null && bean.getIsQuiet() != 1 && !not_recall) {
					// 原来是今天复习的，今天复习的数量减1，否则加1
					if (!SetRecallSubjectNumUtil.isTodayRecall(originRecallTime, GlobalApplication.token)) {
						SetRecallSubjectNumUtil.addTodayRecallSubjectNum(bean.getSubjectCode(), recallTime, GlobalApplication.token);
					} else {
						SetRecallSubjectNumUtil.decreaseTodayRecallSubjectNum(bean.getSubjectCode(), recallTime, GlobalApplication.token);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Any exception leaves success false, so the unsent fields are kept for the next save.
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				// Clears what was just sent. The uploaded recall time becomes the new baseline, so
				// the next change is compared with it.
				knowledges = tags = experienceText = audioPath = null;
				if (recallTime != null) {
					originRecallTime = recallTime;
					recallTime = null;
				}
				myAnswerFiles.clear();
				ToastUtil.showToast(WrongNoteDetailActivity_new.this, "更新成功");
			} else {
				ToastUtil.showToast(WrongNoteDetailActivity_new.this, "更新失败");
			}
		}
	}
}
