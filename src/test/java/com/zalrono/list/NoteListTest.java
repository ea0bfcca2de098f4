/*
 * Robolectric tests that drive the wrong-note list screen against a live backend, checking what it
 * shows and what the backend and local database hold afterwards. Before each test, `mathNotes`
 * logs in and uploads twelve math notes through `add`. Most tests then reach the list through
 * `subjectScreen` and `open`, and read it back through `rows`, `row` and `note`. The tests share
 * static app state: `WrongNoteListActivity_new.list` and the `GlobalApplication` token and count
 * beans. Backend effects are polled with `AppHost.waitFor` for up to 10 s.
 */
package com.zalrono.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalia.core.http.PoolingClientConnectionManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.activity.BigImageActivity;
import com.zalrono.activity.CustomZoomAnimation;
import com.zalrono.activity.SubjectSelectionActivity_new;
import com.zalrono.activity.WrongNoteDetailActivity_new;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.listener.OnLoadAllClassDataCompletionListener;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.LoadAllClassDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;

/**
 * The note list (issue 8) against the replacement backend, as account j8list: notes are added by the
 * app's own upload call, the list is opened from the subject screen or the home board's recommend tile.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

	/**
	 * Computed once when the class loads, in the default time zone, and used as a recall date so
	 * notes land in the lists of notes due for review today.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void mathNotes() throws Throwable {
		// Runs before each test, so every test sees these twelve notes; the page-size assertions
		// below expect exactly twelve math notes, so repeated runs rely on a resent note not being
		// stored again.
		AppHost.login("j8list", "j8pass");
		// the math board: 12 notes added January 1..12, due in the future
		for (int d = 1; d <= 12; d++) {
			// Insert dates run 2020-01-01 10:00:00 to 2020-01-12 10:00:00 (`%02d` pads the day),
			// and the far recall date keeps these notes out of today's review and recommend lists.
			add(2, String.format("2020-01-%02d 10:00:00", d), "2099-01-01 00:00:00", "函数@", "");
		}
	}

	/** A note as NewWrongNoteActivity uploads it (a resend of the same note is not stored twice). */
	static void add(int subject, String insertTime, String recallTime, String knowledges, String tags) throws Throwable {
		// The key `question_0` fills the first question-image slot of the upload.
		HashMap<String, File> files = new HashMap<String, File>();
		// The hash of the insert time gives each note its own file name, and the 40-pixel width is
		// the marker the image checks later compare against.
		files.put("question_0", AppHost.jpeg("Q" + insertTime.hashCode() + ".jpg", 40, 30));
		// A false result from the upload fails the setup before any test body runs.
		assertTrue(AppHost.addNote(AppHost.note(subject, insertTime, recallTime, knowledges, tags, ""), files));
	}

	/** The subject screen of the given subject, with the counts the app loads after login. */
	static Activity subjectScreen(String subject) {
		// One-element array, so the anonymous listener can set a flag that the polling callable
		// reads.
		final boolean[] loaded = new boolean[1];
		LoadAllClassDataUtil.getAllClassesData(new OnLoadAllClassDataCompletionListener() {
			@Override
			public void onLoadAllClassDataCompletion() {
				loaded[0] = true;
			}
		});
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded[0];
			}
		}, 10000);
		// The `subject` extra selects the board by the subject's display name.
		Intent intent = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", subject);
		return Robolectric.buildActivity(CustomZoomAnimation.class, intent).setup().get();
	}

	/** Taps a view and brings up the screen the app opens. */
	static Activity open(Activity from, int id) {
		// The click makes the app start a screen, and `AppHost.next` hands back that started
		// activity.
		from.findViewById(id).performClick();
		return AppHost.next();
	}

	static PullToRefreshListView listView(Activity list) {
		return (PullToRefreshListView) list.findViewById(R.id.listView);
	}

	/** The rows' dates as shown, after the list has rested. */
	static List<String> rows(Activity list) {
		// The idle time lets pending loads and adapter updates land before the rows are read.
		AppHost.idle(1500);
		ListView lv = listView(list).getListView();
		List<String> dates = new ArrayList<String>();
		// The adapter count includes the list's header views, so data rows are counted without
		// them and each position is shifted past them; for example, with one header and 10 notes
		// the count is 11, and i = 0..9 reads positions 1..10.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
			View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
			// Only the `yyyy-MM-dd` text of the creation time is collected, which is the form
			// `day` produces for comparison.
			dates.add(((TextView) row.findViewById(R.id.list_creation_time)).getText().toString());
		}
		return dates;
	}

	static String day(int d) {
		return String.format("2020-01-%02d", d);
	}

	@Test
	public void browsePagesAndRefreshesFromTheSubjectScreen() throws Throwable {
		// The first page is 10 rows, newest first, so it runs from day 12 down to day 3.
		Activity list = open(subjectScreen("数学"), R.id.all_review_wrong_topic);
		assertEquals("全部错题", ((TextView) list.findViewById(R.id.wrong_note_list_title)).getText().toString());
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		assertEquals(day(12), rows.get(0));
		assertEquals(day(3), rows.get(9));
		// the first question image comes from the backend through the image cache
		ListView lv = listView(list).getListView();
		// Index 1 skips the list's first child, the header, and takes the first note row.
		final View row = lv.getChildAt(1);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView iv = (ImageView) row.findViewById(R.id.all_notes_item_image22);
				// A width of 40 tells the downloaded 40x30 upload apart from any placeholder
				// drawable.
				return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 40;
			}
		}, 10000));
		// the notes are cached in the local database
		for (WrongNoteBean w : WrongNoteListActivity_new.list) {
			// Each note held in the list's static array must also be found in the local database
			// by its server id.
			assertTrue(new DatabaseHelper(list).getDetailByServerID(w.getId()).moveToFirst());
		}
		// The pull-up fetches the second page, which holds the two remaining notes, so there are
		// 12 rows and day 1 comes last.
		listView(list).pullUpToRefresh();
		rows = rows(list);
		assertEquals(12, rows.size());
		assertEquals(day(1), rows.get(11));
		add(2, "2020-02-01 10:00:00", "2099-01-01 00:00:00", "函数@", "");
		// The note added just before, dated 2020-02-01, reaches the screen only through the
		// pull-down reload, where it is newest and so comes first of 13 rows.
		listView(list).pullDownToRefresh();
		rows = rows(list);
		assertEquals(13, rows.size());
		assertEquals("2020-02-01", rows.get(0));
	}

	@Test
	public void aPullUpThatFailsAddsNothingAndTheNextOneGetsThatPage() throws Throwable {
		Activity list = open(subjectScreen("数学"), R.id.all_review_wrong_topic);
		assertEquals(10, rows(list).size());
		AppHost.online(false);
		// With the network off, the pull-up must leave the 10 rows as they are.
		listView(list).pullUpToRefresh();
		assertEquals(10, rows(list).size());
		AppHost.online(true);
		listView(list).pullUpToRefresh();
		List<String> rows = rows(list);
		// A set of the same size shows that no date appears twice, so the retried page was
		// appended once.
		assertEquals(rows.size(), new HashSet<String>(rows).size());
		assertEquals(day(1), rows.get(rows.size() - 1));
	}

	@Test
	public void aPullUpAfterTheOrderChangedGetsThatOrdersNextPage() throws Throwable {
		Activity list = open(subjectScreen("数学"), R.id.all_review_wrong_topic);
		rows(list);
		listView(list).pullUpToRefresh();
		rows(list);
		// After two pages are loaded, the tap flips to oldest first and reloads; row 9 being day
		// 10 shows the list restarted at day 1.
		list.findViewById(R.id.creation_time_container).performClick();
		assertEquals(day(10), rows(list).get(9));
		listView(list).pullUpToRefresh();
		List<String> rows = rows(list);
		// The next pull-up must continue in the new order: page two holds days 11 and 12, so index
		// 11 is day 12.
		assertTrue(rows.toString(), rows.size() > 11 && rows.get(11).equals(day(12)));
	}

	@Test
	public void sortsByCreationOrReviewTime() throws Throwable {
		// Three physics notes due today at 12:00, 08:00 and 10:00, created on March 1, 2 and 3.
		add(4, "2020-03-01 10:00:00", TODAY + " 12:00:00", "力@", "");
		add(4, "2020-03-02 10:00:00", TODAY + " 08:00:00", "力@", "");
		add(4, "2020-03-03 10:00:00", TODAY + " 10:00:00", "力@", "");
		Activity list = open(subjectScreen("物理"), R.id.review_wrong_topic_today);
		assertEquals("今日复习（物理）", ((TextView) list.findViewById(R.id.wrong_note_list_title)).getText().toString());
		assertEquals(Arrays.asList("2020-03-03", "2020-03-02", "2020-03-01"), rows(list));
		list.findViewById(R.id.wrong_note_list_creation_time2).performClick();
		assertEquals(Arrays.asList("2020-03-01", "2020-03-02", "2020-03-03"), rows(list));
		// The first tap on the recall-time header sorts latest recall first: 12:00 (03-01), 10:00
		// (03-03), 08:00 (03-02).
		list.findViewById(R.id.wrong_note_list_recall_time).performClick();
		assertEquals(Arrays.asList("2020-03-01", "2020-03-03", "2020-03-02"), rows(list));
		// A second tap reverses to earliest recall first: 08:00 (03-02), 10:00 (03-03), 12:00
		// (03-01).
		list.findViewById(R.id.wrong_note_list_recall_time).performClick();
		assertEquals(Arrays.asList("2020-03-02", "2020-03-03", "2020-03-01"), rows(list));
	}

	@Test
	public void recommendTileListsTodayOfAllSubjectsAndTheOverlayPicksOne() throws Throwable {
		add(4, "2020-03-01 10:00:00", TODAY + " 12:00:00", "力@", "");
		add(3, "2020-05-01 10:00:00", TODAY + " 09:00:00", "名词@", "");
		// a subject's list seen before, then back home
		Activity physics = open(subjectScreen("物理"), R.id.all_review_wrong_topic);
		rows(physics);
		// The recommend list is opened only after another subject's list has been shown and
		// closed.
		physics.findViewById(R.id.wnl_return).performClick();
		Activity list = open(Robolectric.buildActivity(SubjectSelectionActivity_new.class).setup().get(), R.id.recommend_layout);
		assertEquals("今日推荐", ((TextView) list.findViewById(R.id.wrong_note_list_title)).getText().toString());
		List<String> rows = rows(list);
		// Notes from two subjects that are due today appear, while the math notes due in 2099 (day
		// 1 among them) do not.
		assertTrue(rows.toString(), rows.contains("2020-05-01") && rows.contains("2020-03-01") && !rows.contains(day(1)));
		list.findViewById(R.id.subject_filter).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.frame_container).getVisibility());
		ListView subjects = (ListView) list.findViewById(R.id.subject_list);
		// Position 4 of the subject overlay is chosen; the check below shows it filters down to
		// the subject-3 note dated 2020-05-01 and closes the overlay.
		subjects.performItemClick(null, 4, 4); // 英语
		assertEquals(Arrays.asList("2020-05-01"), rows(list));
		assertEquals(View.GONE, list.findViewById(R.id.frame_container).getVisibility());
	}

	/** The attached view of the row showing the given date. */
	static View row(Activity list, String date) {
		// Calling `rows` first gives the list time to settle; only attached children are searched,
		// so the row must be laid out on screen, and children without a date field, such as
		// headers, are passed over.
		rows(list);
		ListView lv = listView(list).getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.list_creation_time);
			if (t != null && t.getText().toString().equals(date)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + date);
	}

	/**
	 * Matched by the insert-time prefix on the list activity's static array, which holds the notes
	 * the screen has loaded.
	 */
	static WrongNoteBean note(String date) {
		for (WrongNoteBean w : WrongNoteListActivity_new.list) {
			if (w.getInsertTime().startsWith(date)) {
				return w;
			}
		}
		throw new AssertionError("no note " + date);
	}

	/** Two fingers put on the view's centre and spread apart. */
	static void pinch(View v) {
		// Finger 0 starts 150 px left of centre; d then grows as 150, 200, 250, 300, 350, 350, so
		// the fingers spread from 300 px to 700 px apart.
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 150, cy, 0));
		// Both pointer-down and pointer-up carry pointer index 1 shifted into the action, marking
		// the second finger.
		int[] actions = { MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT };
		for (int i = 0; i < actions.length; i++) {
			float d = 150 + 50 * Math.min(i, 4);
			MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			for (int p = 0; p < 2; p++) {
				props[p].id = p;
				props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[p].x = p == 0 ? cx - d : cx + d;
				coords[p].y = cy;
				coords[p].pressure = coords[p].size = 1;
			}
			// Event times step 20 ms apart, from 20 to 120, before the final up at 200.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 20 * (i + 1), actions[i], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The final up lands at cx - 350, where finger 0's last move left it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, cx - 350, cy, 0));
	}

	@Test
	public void tappingARowImageEnlargesItAndItsReviewOpensTheDetail() throws Throwable {
		Activity list = open(subjectScreen("数学"), R.id.all_review_wrong_topic);
		final ImageView iv = (ImageView) row(list, day(11)).findViewById(R.id.all_notes_item_image22);
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 40;
			}
		}, 10000);
		// A down and up 2 px apart and 10 ms apart count as a tap on the row image.
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 22, 20, 0));
		Activity big = AppHost.next();
		assertTrue(big instanceof BigImageActivity);
		PhotoView photo = (PhotoView) big.findViewById(R.id.iv);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// The short idle lets the new screen settle before the gesture.
		AppHost.idle(100);
		pinch(photo);
		assertTrue(photo.getScale() > 1.2f);
		Intent detail = open(big, R.id.big_review).getIntent();
		// The detail receives the note's server id as `uuid` and its position in the static list
		// as `index`.
		assertEquals(note(day(11)).getId(), detail.getStringExtra("uuid"));
		assertEquals(WrongNoteListActivity_new.list.indexOf(note(day(11))), detail.getIntExtra("index", -1));
		assertTrue(markedRead(note(day(11)).getId()));
	}

	@Test
	public void reviewMarksTheNoteReadAndOpensItsDetail() throws Throwable {
		Activity list = open(subjectScreen("数学"), R.id.all_review_wrong_topic);
		View row = row(list, day(10));
		String id = note(day(10)).getId();
		// The row's review button opens the detail directly, with the same extras as the
		// enlarged-image path.
		row.findViewById(R.id.wnl_recall_it).performClick();
		Activity detail = AppHost.next();
		assertTrue(detail instanceof WrongNoteDetailActivity_new);
		assertEquals(id, detail.getIntent().getStringExtra("uuid"));
		assertEquals(WrongNoteListActivity_new.list.indexOf(note(day(10))), detail.getIntent().getIntExtra("index", -1));
		assertTrue(markedRead(id));
	}

	/** Whether the backend comes to hold the note as read within 10 s. */
	static boolean markedRead(String id) {
		// The token is read once, when the method is called.
		final String url = "api/wrongQuestion/detail?id=" + id + "&token=" + GlobalApplication.token;
		return AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					return JsonParseUtil.parseGetWrongNoteDetailData(PoolingClientConnectionManager.doHttpGet(url)).getIsRead() == 1;
				} catch (Throwable e) {
					// Any failure, including a parse error, is rethrown as an `Exception` so the
					// callable's signature allows it.
					throw new Exception(e);
				}
			}
		}, 10000);
	}

	@Test
	public void deleteRemovesTheRowTheNoteAndLowersTheCounts() throws Throwable {
		// A chemistry note due today; the checks below assume it is the account's only chemistry
		// note.
		add(5, "2020-04-01 10:00:00", TODAY + " 00:00:00", "氧化@", "");
		Activity subject = subjectScreen("化学");
		assertTrue(AppHost.texts(subject).contains("该学科共有 1 道错题，今天需要复习 1 道题"));
		// The recommend count is captured before the delete so the later check can expect one
		// less.
		final int recommended = GlobalApplication.recommendBean.getToday();
		Activity list = open(subject, R.id.all_review_wrong_topic);
		View row = row(list, "2020-04-01");
		String id = note("2020-04-01").getId();
		row.findViewById(R.id.wnl_delete_it).performClick();
		// Deleting first asks for confirmation, and only the positive button goes ahead.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, rows(list).size());
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GlobalApplication.chemicalBean.getAll() == 0;
			}
		}, 10000));
		assertEquals(recommended - 1, GlobalApplication.recommendBean.getToday());
		list.findViewById(R.id.wnl_return).performClick();
		// Rebuilding the subject screen from the same intent shows whether its counts were
		// refreshed after the delete.
		subject = Robolectric.buildActivity(CustomZoomAnimation.class, subject.getIntent()).setup().get();
		assertTrue(AppHost.texts(subject).contains("该学科共有 0 道错题，今天需要复习 0 道题"));
		// The delete must also remove the note's row from the local database and from the
		// backend's list for subject 5.
		assertFalse(new DatabaseHelper(list).getDetailByServerID(id).moveToFirst());
		String url = "api/wrongQuestion/list?subjectCode=5&token=" + GlobalApplication.token;
		assertEquals(0, JsonParseUtil.parseWNB(PoolingClientConnectionManager.doHttpGet(url)).size());
	}

	@Test
	public void aReminderNotificationShowsTheNotesItCarries() throws Throwable {
		// Fetches the first page of 10 math notes as the app requests them, to hand to the list
		// the same way a reminder does.
		List<WrongNoteBean> notes = JsonParseUtil.parseWNB(PoolingClientConnectionManager.doHttpGet(
				"api/wrongQuestion/list?subjectCode=2@&insertTime=&knowledges=&tags=&page=0&pageSize=10&token=" + GlobalApplication.token));
		Intent intent = new Intent(AppHost.app(), WrongNoteListActivity_new.class).putExtra("fromNotification", true)
				.putExtra("subjectCode", "2@").putExtra("dateType", 2).putExtra("array", notes.toArray(new Parcelable[0]));
		Activity list = Robolectric.buildActivity(WrongNoteListActivity_new.class, intent).setup().get();
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		// The first row shows the first ten characters of the first passed note's insert time.
		assertEquals(notes.get(0).getInsertTime().substring(0, 10), rows.get(0));
	}

	@Test
	public void aStaleTokenIsRenewedAndTheListStillLoads() throws Throwable {
		Activity subject = subjectScreen("数学");
		// The token is spoiled only after the subject screen has loaded, so only the list's own
		// request meets the stale token.
		GlobalApplication.token = "stale";
		List<String> rows = rows(open(subject, R.id.all_review_wrong_topic));
		assertEquals(10, rows.size());
		assertNotEquals("stale", GlobalApplication.token);
	}
}
