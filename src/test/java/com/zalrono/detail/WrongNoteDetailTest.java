/*
 * Drives the note detail screen on Robolectric against the backend, logged in before each case.
 * openDetail uploads a note with a voice file and question images, then opens the subject's list.
 * It waits for the review button and for the note's local row, keeps the note's server id in the
 * field id, and taps review. Cases then work the detail's child screens: image pager, date picker,
 * crop, experience text, knowledge tree and voice player. Each child screen's result is handed
 * back with back. Checks read the screen's text, local rows through query and localId, and the
 * backend's copy through onServer. Other cases cover today's reviews across time zones, opening by
 * uuid from BigImageActivity, full phone storage, and image loading after the pools are shut down.
 * The static counters in GlobalApplication, the list's static rows and the latest toast are shared
 * between steps.
 */
package com.zalrono.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garlalia.core.common.GlobalPoolManager;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.imagecache.ImageCacheConfig;
import com.garlalia.core.utils.StringEscapeUtils;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.activity.BigImageActivity;
import com.zalrono.activity.CropAddActivity;
import com.zalrono.activity.DateSelectionActivity;
import com.zalrono.activity.DynamicViewPagerActivity;
import com.zalrono.activity.ExperienceTextActivity;
import com.zalrono.activity.KnowledgeActivity;
import com.zalrono.activity.VoiceActivity2;
import com.zalrono.activity.WrongNoteDetailActivity_new;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.bean.AmountsOfRecommendNoteBean;
import com.zalrono.bean.UpdatePendingBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.ServerURLConstantUtil;
import com.zalrono.util.SetRecallSubjectNumUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The note detail screen (issue 10), reached by the list's review button, against the replacement backend.
 * Each test uses its own subject (or account), so its list holds just the note it adds.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongNoteDetailTest {
	/**
	 * Formats in the default zone at the time of each call. WEEK_ON is fixed once, when the class
	 * loads, to the day 7 × 86400000 ms (seven days) ahead.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	private static final String WEEK_ON = DAY.format(new Date(System.currentTimeMillis() + 7 * 86400000L));
	/**
	 * The server id of the note added by the last openDetail. localId and onServer read it, so
	 * they work only after openDetail has run.
	 */
	private String id;

	@Before
	public void setUp() throws Throwable {
		// Each case starts as this account. fetchesTheNoteWhenItsPositionIsUnknown logs in again
		// as another one.
		AppHost.login("j10detail", "j10pass");
	}

	/** Adds a note as the editor's upload does, opens the subject's list and taps the note's review button. */
	private Activity openDetail(int subject, int questions, String recallDay) throws Throwable {
		// The creation time is the present moment in the default zone.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("audio", new File(AppHost.app().getCacheDir(), "temp_1.amr"));
		// 64 zero bytes; showsTheNote later waits for the downloaded voice to reach this same
		// length.
		Files.write(files.get("audio").toPath(), new byte[64]);
		for (int i = 0; i < questions; i++) {
			// Each question image is a 64×48 JPEG under the key "question_" plus its index, so two
			// questions give question_0 and question_1.
			files.put("question_" + i, AppHost.jpeg("Q" + i + ".jpg", 64, 48));
		}
		// Knowledge and tag end in '@' as stored entries do; the detail shows them without it, as
		// "知识点：函数的概念" and "标签：粗心".
		assertTrue(AppHost.addNote(AppHost.note(subject, now, recallDay + " 00:00:00", "函数的概念@", "粗心@", "先画图"), files));

		Intent in = new Intent(AppHost.app(), WrongNoteListActivity_new.class).putExtra("typeOfList", 0).putExtra("subjectCode", subject);
		final Activity list = Robolectric.buildActivity(WrongNoteListActivity_new.class, in).setup().get();
		// The review button exists only once the list has rows, so this also waits for the
		// backend's answer.
		assertTrue(AppHost.waitFor(() -> list.findViewById(R.id.wnl_recall_it) != null, 15000));
		// Row 0 is the note just added, since the case's subject (or account) holds no other note.
		id = WrongNoteListActivity_new.list.get(0).getId();
		// localId stays -1 until the list has written the note to the local database. Tapping
		// review earlier could open a note with no local row.
		assertTrue(AppHost.waitFor(() -> localId() >= 0, 5000)); // the list has cached the note
		list.findViewById(R.id.wnl_recall_it).performClick();
		Activity detail = AppHost.next();
		assertTrue(detail instanceof WrongNoteDetailActivity_new);
		return detail;
	}

	private int localId() {
		// Column 0 of the row for a server id is the local id, as DatabaseHelperTest also checks.
		Cursor c = new DatabaseHelper(AppHost.app()).getDetailByServerID(id);
		int local = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return local;
	}

	private static String query(String sql, String... args) {
		// Arguments bind as strings, which is why callers pass ids as "" + localId(). Returns
		// column 0 of the first row, or null.
		Cursor c = new DatabaseHelper(AppHost.app()).getDatabase().rawQuery(sql, args);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private WrongNoteBean onServer() throws Throwable {
		// Fills the detail URL with the server id and then the token, and parses the reply into a
		// bean.
		return JsonParseUtil.parseGetWrongNoteDetailData(PoolingClientConnectionManager.doHttpGet(String.format(
				ServerURLConstantUtil.DETAIL_OF_NOTE, id, GlobalApplication.token)));
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void back(Activity caller, Activity finished) {
		// Only a screen that finished has set its result, so this catches a screen that stayed
		// open.
		assertTrue(finished.isFinishing());
		// Delivers the finished screen's starting intent, result code and result data to the
		// caller's onActivityResult.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Gives the caller's handling of the result time to run its posted work.
		AppHost.idle(100);
	}

	private static Activity tapImage(Activity detail, int section) {
		((ViewGroup) detail.findViewById(section)).getChildAt(0).performClick();
		return AppHost.next();
	}

	private static AmountsOfRecommendNoteBean today(int today) {
		AmountsOfRecommendNoteBean bean = new AmountsOfRecommendNoteBean();
		// today and all both get the count, so both read 1 for today(1).
		bean.setToday(today);
		bean.setAll(today);
		return bean;
	}

	private static boolean toast(String text) {
		// String.valueOf turns a missing toast into "null", so the comparison is false instead of
		// throwing.
		return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsTheNote() throws Throwable {
		Activity detail = openDetail(1, 2, WEEK_ON);
		String texts = AppHost.texts(detail);
		assertTrue(texts, texts.contains("知识点：函数的概念") && texts.contains("标签：粗心") && texts.contains("心得：先画图")
				&& texts.contains("复习日期：" + WEEK_ON));
		// One image view per uploaded question.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.detail_questions)).getChildCount());
		assertTrue(AppHost.waitFor(() -> ((ImageView) ((ViewGroup) detail.findViewById(R.id.detail_questions)).getChildAt(1))
				.getDrawable() != null, 10000)); // from the backend through the image cache

		String audio = WrongNoteListActivity_new.list.get(0).getAudio();
		// The local copy sits in the audios directory under the file name after the last '/' of
		// the note's audio path.
		final File local = new File(ZalroNoConfig.audios, audio.substring(audio.lastIndexOf('/') + 1));
		detail.findViewById(R.id.detail_voice).performClick();
		final Activity voice = AppHost.next();
		assertTrue(voice instanceof VoiceActivity2);
		assertTrue(AppHost.waitFor(() -> local.length() == 64, 10000)); // the note's voice, fetched from the backend
		// Tells the shadow player that this file lasts 500 ms and prepares with no delay, so
		// playback ends on its own shortly.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		voice.findViewById(R.id.voice_play_container).performClick();
		ImageView button = (ImageView) voice.findViewById(R.id.voice_display_voice_play);
		// While playing, the button shows the stop icon.
		assertEquals(R.drawable.globle_player_btn_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
		// When the 500 ms have run out, the icon returns to play.
		assertTrue(AppHost.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.globle_player_btn_play, 5000));
		MediaPlayer first = ReflectionHelpers.getField(voice, "mMediaPlayer");
		button.performClick(); // plays it again
		// Starting again must release the player from the previous run; END is the state the
		// shadow reports after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(AppHost.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.globle_player_btn_play, 5000));
		Instrumentation leave = ReflectionHelpers.getField(voice, "mInstrumentation");
		// Stops and destroys the screen through its own instrumentation. The player held then must
		// be released too.
		leave.callActivityOnStop(voice);
		leave.callActivityOnDestroy(voice);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(voice, "mMediaPlayer")).getState());
	}

	@Test
	public void pagesTheNotesImages() throws Throwable {
		Activity detail = openDetail(2, 2, WEEK_ON);
		Activity pager = tapImage(detail, R.id.detail_questions);
		assertTrue(pager instanceof DynamicViewPagerActivity);
		ViewPager vp = (ViewPager) pager.findViewById(R.id.dynamic_viewPager);
		// One page per question image.
		assertEquals(2, vp.getAdapter().getCount());
		vp.setCurrentItem(1);
		assertEquals(1, vp.getCurrentItem());
	}

	@Test
	public void marksNoMoreReview() throws Throwable {
		// Recall set to today, so the note counts among today's reviews.
		Activity detail = openDetail(3, 1, DAY.format(new Date()));
		// Both counters start at 1 to match that one note due today.
		GlobalApplication.recommendBean = today(1);
		GlobalApplication.englishBean = today(1);
		Activity pager = tapImage(detail, R.id.detail_questions);
		pager.findViewById(R.id.dynamic_not_recall).performClick();
		// Marking the note as no longer reviewed brings both of today's counters down from 1 to 0.
		assertTrue(AppHost.waitFor(() -> toast("设置不再复习成功") && GlobalApplication.englishBean.getToday() == 0, 10000));
		assertEquals(0, GlobalApplication.recommendBean.getToday());
		// The backend's copy now has isQuiet 1.
		assertEquals(1, onServer().getIsQuiet());
		pager.findViewById(R.id.dynamic_pager_cancel).performClick();
		back(detail, pager);
		// After the pager closes, the detail shows the new state.
		assertTrue(AppHost.texts(detail).contains("不再复习"));
	}

	/** 添加我的作答, then 从图库选择 a picture: the crop screen it opens. */
	private static Activity cropScreen(Activity detail) throws Exception {
		detail.findViewById(R.id.detail_add_my_answer).performClick();
		// Item 1 of the dialog is the gallery choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从图库选择
		Intent picked = new Intent().setData(Uri.fromFile(AppHost.jpeg("answer.jpg", 64, 48)));
		// The gallery request has to be answered by hand with a picked picture.
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(null, AppHost.next()); // the gallery, not a screen of the app
		// The picked file's Uri comes back with RESULT_OK, which starts the crop screen.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, picked);
		Activity crop = AppHost.next();
		assertTrue(crop instanceof CropAddActivity);
		// Lets the crop screen load the picture before it is used.
		AppHost.idle(300);
		return crop;
	}

	@Test
	public void addsMyAnswerImage() throws Throwable {
		Activity detail = openDetail(4, 1, WEEK_ON);
		final Activity crop = cropScreen(detail);
		crop.findViewById(R.id.crop_my_answer_btn).performClick();
		// Waits until the cropped picture is shown before completing.
		assertTrue(AppHost.waitFor(() -> ((ImageView) crop.findViewById(R.id.iv_corp)).getDrawable() != null, 10000));
		crop.findViewById(R.id.crop_complete_btn).performClick();
		back(detail, crop);
		// The detail now shows one image of my own answer.
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.detail_my_answers)).getChildCount());
		// Until saved, the local image row of type 2 for this note is marked "add".
		assertEquals("add", query("select extra_1 from images where wn_id=? and type=2", "" + localId()));
		Activity again = cropScreen(detail);
		again.findViewById(R.id.crop_complete_btn).performClick(); // nothing cropped this time: nothing added
		// A second crop completed without cropping returns RESULT_CANCELED, so the count stays at
		// 1.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		detail.findViewById(R.id.detail_save).performClick();
		assertTrue(AppHost.waitFor(() -> toast("更新成功"), 10000));
		// Saving uploads the answer: the backend's copy has exactly one.
		assertEquals(1, onServer().getMyAnswer().length);
	}

	@Test
	public void sendsReviewDateAndTextToBackend() throws Throwable {
		Activity detail = openDetail(5, 1, WEEK_ON);
		// The note's recall is a week ahead, so today's counter starts at 0.
		GlobalApplication.recommendBean = today(0);
		Activity pager = tapImage(detail, R.id.detail_questions);
		pager.findViewById(R.id.dynamic_recall_time).performClick();
		Activity dates = AppHost.next();
		assertTrue(dates instanceof DateSelectionActivity);
		AppHost.idle(300);
		String today = DAY.format(new Date());
		View grid = dates.findViewById(R.id.gridview);
		// Each day cell's child is tagged with its date string; the tapped view is the cell
		// itself.
		View cell = (View) grid.findViewWithTag(today).getParent();
		// The tap lands in the middle of the cell.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point within 50 ms make one tap on the grid.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		dates.findViewById(R.id.date_save).performClick();
		back(pager, dates);
		// Moving the recall to today raises today's counter from 0 to 1.
		assertTrue(AppHost.waitFor(() -> GlobalApplication.recommendBean.getToday() == 1, 10000)); // the pager sends the date
		assertTrue(onServer().getRecallTime().startsWith(today));
		pager.findViewById(R.id.dynamic_pager_cancel).performClick();
		back(detail, pager);
		assertTrue(AppHost.texts(detail).contains("复习日期：" + today));

		detail.findViewById(R.id.detail_experience_edit).performClick();
		Activity text = AppHost.next();
		assertTrue(text instanceof ExperienceTextActivity);
		((EditText) text.findViewById(R.id.experience_text_content)).setText("换元后再求导");
		text.findViewById(R.id.experience_text_save_complete_btn).performClick();
		back(detail, text);
		// Clears the earlier "更新成功" check's source so only the toast from this save can match.
		ShadowToast.reset();
		detail.findViewById(R.id.detail_save).performClick();
		assertTrue(AppHost.waitFor(() -> toast("更新成功"), 10000));
		WrongNoteBean note = onServer();
		// The backend holds both edits: the new experience text and the recall date set in the
		// pager.
		assertEquals("换元后再求导", note.getExperienceText());
		assertTrue(note.getRecallTime(), note.getRecallTime().startsWith(today));
		assertEquals(1, GlobalApplication.recommendBean.getToday()); // one more note to review today, counted once
	}

	@Test
	public void todaysReviewsFollowTheDayPastMidnight() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// GMT-12 and GMT+14 are the two ends of the zone range, so the second zone's day is
			// later than the first one's.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			assertTrue(SetRecallSubjectNumUtil.isTodayRecall(day + " 20:00:00", GlobalApplication.token));
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // phone and backend a day on, as past midnight
			String next = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Holds only if isTodayRecall compares with the day of the zone in force at the call,
			// not a day fixed at an earlier call.
			assertTrue(SetRecallSubjectNumUtil.isTodayRecall(next + " 20:00:00", GlobalApplication.token));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void queuesEditWithoutNetwork() throws Throwable {
		Activity detail = openDetail(14, 1, WEEK_ON);
		detail.findViewById(R.id.detail_knowledge_edit).performClick();
		Activity knowledge = AppHost.next();
		assertTrue(knowledge instanceof KnowledgeActivity);
		final ExpandableListView tree = (ExpandableListView) knowledge.findViewById(R.id.knowledge_listView);
		// The tree's adapter appears once the catalogue has come from the backend.
		assertTrue(AppHost.waitFor(() -> tree.getExpandableListAdapter() != null, 10000)); // the backend's catalogue
		knowledge.findViewById(R.id.knowledge_btn1).performClick(); // drops 函数的概念
		// Builds the first point of the first group, so its text is the point picked below.
		TextView point = (TextView) tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
		String name = point.getText().toString();
		point.performClick();
		knowledge.findViewById(R.id.knowledge_complete_btn).performClick();
		back(detail, knowledge);
		assertTrue(AppHost.texts(detail).contains("知识点：" + name));
		// With the network switched off this way, saving cannot reach the backend and is queued.
		AppHost.network(-1);
		detail.findViewById(R.id.detail_save).performClick();
		// The queued edit is kept under the note's server id.
		UpdatePendingBean pending = GlobalApplication.getUpdatePendingMap().get(id);
		assertEquals(StringEscapeUtils.escapeJava(name + "@"), JSON.parseObject(pending.getParam()).getJSONObject("update").getString("knowledges"));
		// The local note stays marked "updating" until the queue is sent.
		assertEquals("updating", query("select extra_1 from wrongnotes where server_id=?", id));
		assertEquals(name, query("select content from knowledges where id in (select k_id from knowledge_wrongnote where wn_id=?)", "" + localId()));
		// Exactly one link remains, that of the new point.
		assertEquals("1", query("select count(*) from knowledge_wrongnote where wn_id=?", "" + localId())); // the dropped point's link is gone
		// The backend still has the old point, since nothing was sent.
		assertEquals("函数的概念", onServer().getKnowledges()[0]);
	}

	/** BigImageActivity passes index -1 when it got no position: the note then comes from api/wrongQuestion/detail. */
	private Activity reviewFromBigImage(String uuid) {
		// Opens with the note's uuid and a one-byte image.
		Intent in = new Intent(AppHost.app(), BigImageActivity.class).putExtra("uuid", uuid).putExtra("image", new byte[] { 1 });
		Robolectric.buildActivity(BigImageActivity.class, in).setup().get().findViewById(R.id.big_review).performClick();
		return AppHost.next();
	}

	@Test
	public void fetchesTheNoteWhenItsPositionIsUnknown() throws Throwable {
		AppHost.login("j10detail2", "j10pass"); // its own notes: the subjects of j10detail are taken
		// Only the note and its id are needed here, so its detail screen is closed at once.
		openDetail(2, 1, WEEK_ON).finish();
		final Activity detail = reviewFromBigImage(id);
		// The detail fills in after fetching the note by id.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(detail).contains("心得：先画图"), 10000));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.detail_questions)).getChildCount());
	}

	@Test
	public void unknownNoteShowsFailure() throws Throwable {
		// An id for which the backend has no note.
		reviewFromBigImage("999999");
		assertTrue(AppHost.waitFor(() -> toast("获取错题失败"), 10000));
	}

	/** Card removed and phone storage full: saving a downloaded image clears the phone's cache, not the card's photos. */
	@Test
	public void fullPhoneStorageClearsThePhoneCacheNotTheCard() throws Throwable {
		File photo = new File(ZalroNoConfig.cropped_images, "question.jpg"); // a cropped photo of a note being made
		File cached = new File(ImageCacheConfig.getImgCacheMemoryFileInstance(), "old.jpg");
		for (File f : new File[] { photo, cached }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[8]);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Registers the phone storage at /data with 100 blocks, 10 of them free and available, so
		// it reads as full.
		ShadowStatFs.registerStats("/data", 100, 10, 10);
		openDetail(8, 1, WEEK_ON);
		// Saving a downloaded image deletes the file in the memory cache directory.
		assertTrue(AppHost.waitFor(() -> !cached.exists(), 10000));
		// The cropped photo, kept elsewhere, survives.
		assertTrue(photo.exists());
	}

	/** After the app's pools are shut down, another note's images still load and are saved to the disk cache. */
	@Test
	public void imagesLoadAndSaveAfterThePoolsAreShutDown() throws Throwable {
		openDetail(6, 1, WEEK_ON).finish();
		// Shuts down the shared pools after one detail has already loaded its images.
		GlobalPoolManager.shutDownPool();
		File dir = new File(ImageCacheConfig.getImageCachePath());
		// The number of files already in the disk cache, before the second note is opened.
		int saved = dir.list().length;
		Activity detail = openDetail(7, 1, WEEK_ON);
		assertTrue(AppHost.waitFor(() -> ((ImageView) ((ViewGroup) detail.findViewById(R.id.detail_questions)).getChildAt(0))
				.getDrawable() != null, 10000));
		// A file more than before means the second note's image was written after the shutdown.
		assertTrue(AppHost.waitFor(() -> dir.list().length > saved, 10000));
	}
}
