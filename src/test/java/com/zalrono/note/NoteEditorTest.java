/*
 * Robolectric tests of the path from a photo to a saved note: the subject screen's photo button,
 * the photo dialog, the crop screen, the note editor and its knowledge, text, voice, tag and date
 * screens. The test plays the device's part: `photo` answers the camera or gallery request with a
 * generated JPEG or a chosen file, and `voice` fixes clip durations and writes known bytes into
 * the recorded file. Helpers step through screens with `click` or `open` plus short idles, and
 * `AppHost.back` returns each sub-screen's result to the editor. Save tests read the outcome back
 * from the backend list and stored files, and offline saves from the pending-upload queue and the
 * local database.
 */
package com.zalrono.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.utils.StringEscapeUtils;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.activity.CropActivity;
import com.zalrono.activity.CustomZoomAnimation;
import com.zalrono.context.GlobalApplication;
import com.zalrono.context.UploadPendingMap;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.view.ZanyEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Issue 9: a note made from a photo in the crop screen and the note editor. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

	@Before
	public void login() throws Throwable {
		AppHost.login("j9edit", "j9pass");
		AppHost.mediaStore();
	}

	@Test
	public void cropCutsThreeSectionsIntoTheEditor() throws Exception {
		// The camera's JPEG is 900x1200, so the shown drawable starts portrait, and rotating
		// clockwise swaps it to landscape.
		Activity crop = crop();
		assertTrue(crop instanceof CropActivity);
		ImageView photo = (ImageView) crop.findViewById(R.id.iv_image);
		assertTrue(photo.getDrawable().getIntrinsicHeight() > photo.getDrawable().getIntrinsicWidth());
		click(crop, R.id.crop_rotate_clockwise);
		assertTrue(photo.getDrawable().getIntrinsicHeight() < photo.getDrawable().getIntrinsicWidth());
		for (int id : new int[] { R.id.crop_question_btn, R.id.crop_my_answer_btn, R.id.crop_right_answer }) {
			cut(crop, id);
		}
		Activity editor = editor(crop);
		// The editor's `dir` extra names the folder holding the cut images.
		File dir = (File) editor.getIntent().getSerializableExtra("dir");
		String[] names = dir.list();
		Arrays.sort(names);
		// Sorted by name, the first letters read M, Q, R, one file for each of the three crop
		// buttons.
		assertEquals("MQR", names[0].charAt(0) + "" + names[1].charAt(0) + names[2].charAt(0));
		for (int id : new int[] { R.id.viewPager_nwn_question, R.id.viewPager_nwn_myanswer, R.id.viewPager_nwn_rightanswer }) {
			assertEquals(1, ((ViewPager) editor.findViewById(id)).getAdapter().getCount());
		}
	}

	@Test
	public void unreadableGalleryPickIsRefused() throws Exception {
		Intent in = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", "数学");
		Activity subject = Robolectric.buildActivity(CustomZoomAnimation.class, in).setup().get();
		click(subject, R.id.specific_subject_take_photo);
		File notImage = new File(AppHost.app().getFilesDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(notImage);
		out.write("no picture".getBytes());
		out.close();
		// Item 1 of the photo dialog picks from the gallery; here the pick is a text file that
		// cannot be decoded as an image.
		photo(subject, 1, notImage);
		Activity crop = AppHost.next();
		assertEquals("无法读取该资源", ShadowToast.getTextOfLatestToast());
		assertTrue(crop.isFinishing());
	}

	@Test
	public void galleryPictureSmallerThanTheScreenKeepsItsSize() throws Exception {
		Intent in = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", "数学");
		Activity subject = Robolectric.buildActivity(CustomZoomAnimation.class, in).setup().get();
		click(subject, R.id.specific_subject_take_photo);
		photo(subject, 1, AppHost.jpeg("small.jpg", 200, 150)); // the screen is 720x1280
		ImageView photo = (ImageView) AppHost.next().findViewById(R.id.iv_image);
		// At 200x150 the picture is below the 720x1280 screen, so the bitmap stays 200 wide
		// instead of being scaled.
		assertEquals(200, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void imagesAddUpToThreeAndDeleteStaysGone() throws Exception {
		Activity editor = editor(crop());
		ViewPager q = (ViewPager) editor.findViewById(R.id.viewPager_nwn_question);
		// The editor starts with the crop's one question image; one camera photo and one gallery
		// pick bring it to three.
		add(editor, R.id.add_question, R.id.crop_question_btn, null);
		File picked = new File(AppHost.app().getFilesDir(), "gallery.jpg");
		jpeg(picked);
		add(editor, R.id.add_question, R.id.crop_question_btn, picked);
		assertEquals(3, q.getAdapter().getCount());
		// A fourth add is refused with a toast, and the count stays at three.
		click(editor, R.id.add_question);
		assertEquals("亲，最多添加三张照片哦", ShadowToast.getTextOfLatestToast());
		final ImageView first = (ImageView) q.getChildAt(0);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.getDrawable() != null;
			}
		}, 10000));
		Activity skim = open(first);
		String path = skim.getIntent().getStringExtra("path");
		assertTrue(((ImageView) skim.findViewById(R.id.skim_image)).getDrawable() != null);
		// Leaving the preview with back, without deleting, must keep all three images.
		skim.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.back(editor, skim);
		assertEquals(3, q.getAdapter().getCount());
		skim = open(first);
		click(skim, R.id.skim_delete);
		AppHost.back(editor, skim);
		assertEquals(2, q.getAdapter().getCount());
		// Deleting from the preview removes both the pager page and the file at the preview's
		// path, and hides the third question indicator.
		assertFalse(new File(path).exists());
		assertEquals(View.GONE, editor.findViewById(R.id.Q2).getVisibility());
	}

	@Test
	public void knowledgeFromBackendUpToThreeWithoutDuplicates() throws Exception {
		Activity editor = editor(crop());
		Activity k = open(editor.findViewById(R.id.new_wrong_note_knowledge_select_btn));
		// The fourth tap goes over the three-item limit and brings the refusal toast.
		tapKnowledge(k, "集合", "函数的概念", "指数函数", "对数函数");
		assertEquals("亲，最多选择三项哦", ShadowToast.getTextOfLatestToast());
		// Clearing the third slot leaves the first two choices, and tapping an already chosen
		// point is refused as a duplicate.
		click(k, R.id.knowledge_btn3);
		tapKnowledge(k, "集合");
		assertEquals("内容不能重复", ShadowToast.getTextOfLatestToast());
		// The catalogue stored in the local database must hold this entry exactly once.
		Cursor c = new DatabaseHelper(k).getDatabase().rawQuery("select count(*) from knowledges where content=?",
				new String[] { "等比数列" });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		click(k, R.id.knowledge_complete_btn);
		AppHost.back(editor, k);
		// The chosen points are shown in the editor joined by three spaces.
		assertEquals("集合   函数的概念", text(editor, R.id.n_w_n_knowledge_content));
	}

	@Test
	public void knowledgeOfflineShowsTheCatalogueStoredBefore() throws Exception {
		Activity editor = editor(crop());
		// The first, online visit stores the catalogue locally; the second visit, made offline,
		// must still list it.
		knowledge(editor, "集合");
		AppHost.online(false);
		Activity k = open(editor.findViewById(R.id.new_wrong_note_knowledge_select_btn));
		tapKnowledge(k, "函数的概念");
		AppHost.online(true);
		click(k, R.id.knowledge_complete_btn);
		AppHost.back(editor, k);
		assertEquals("集合   函数的概念", text(editor, R.id.n_w_n_knowledge_content));
	}

	@Test
	public void experienceTextEmptyRefusedAndKeptOnLeaving() throws Exception {
		Activity editor = editor(crop());
		Activity t = open(editor.findViewById(R.id.experience_text));
		// Saving an empty text is refused with the app's empty-text string.
		click(t, R.id.experience_text_save_complete_btn);
		assertEquals(t.getString(R.string.empty_tip), ShadowToast.getTextOfLatestToast());
		text(editor, "先通分再约分");
		assertEquals("先通分再约分", text(editor, R.id.experience_text_content));
	}

	@Test
	public void voiceTooShortRefusedThenRecordedPlayedAndSaved() throws Exception {
		Activity editor = editor(crop());
		String path = voice(editor);
		// The recording is saved under the app's audio folder, and the editor's audio icon
		// switches to its pressed drawable.
		assertTrue(path.startsWith(ZalroNoConfig.audios));
		ImageView icon = (ImageView) editor.findViewById(R.id.experience_audio);
		assertEquals(R.drawable.activity_list_experience_audio_pressed, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tagsTypedAndSearchedUpToThree() throws Throwable {
		// A backend note carrying these two tags, so the tag search has them to offer.
		AppHost.addNote(AppHost.note(2, "", "2026-01-01 00:00:00", "", "函数@数列@", ""), new HashMap<String, File>());
		Activity editor = editor(crop());
		ZanyEditText t1 = (ZanyEditText) editor.findViewById(R.id.somefield1), t2 = (ZanyEditText) editor.findViewById(R.id.somefield2);
		t1.setText("易错");
		// Enter in the first tag field shows the second one, and delete in the empty second field
		// hides it again.
		key(t1, KeyEvent.KEYCODE_ENTER);
		assertEquals(View.VISIBLE, t2.getVisibility());
		key(t2, KeyEvent.KEYCODE_DEL);
		assertEquals(View.GONE, t2.getVisibility());
		key(t1, KeyEvent.KEYCODE_ENTER);
		tag(editor, "函数");
		tag(editor, "数列");
		// Three fields are filled: the typed tag, then the two picked from search.
		assertEquals("易错 函数 数列", text(editor, R.id.somefield1) + " " + text(editor, R.id.somefield2) + " " + text(editor, R.id.somefield3));
		// With all three fields in use, opening the tag search is refused with a toast.
		click(editor, R.id.n_w_n_search_tag);
		assertEquals("亲，最多添加三个标签哦...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagSearchOfflineKeepsTheTagsStoredBefore() throws Throwable {
		AppHost.addNote(AppHost.note(2, "", "2026-01-01 00:00:00", "", "函数@", ""), new HashMap<String, File>());
		Activity editor = editor(crop());
		tag(editor, "函数");
		AppHost.online(false);
		// This first offline visit is closed at once, and a second offline visit must still offer
		// the tag stored while online.
		open(editor.findViewById(R.id.n_w_n_search_tag)).finish();
		AppHost.idle(500);
		Activity t = open(editor.findViewById(R.id.n_w_n_search_tag));
		AppHost.idle(500);
		AppHost.online(true);
		assertTrue(find(t.getWindow().getDecorView(), "函数") != null);
	}

	@Test
	public void tagSearchShowsItsPressedSearchForASecond() throws Exception {
		Activity t = open(editor(crop()).findViewById(R.id.n_w_n_search_tag));
		View box = t.findViewById(R.id.search_container);
		click(t, R.id.tag_search_img);
		// The search box shows its pressed background, which returns to default about a second
		// later.
		assertEquals(R.drawable.tag_search_pressed, shadowOf(box.getBackground()).getCreatedFromResId());
		AppHost.idle(1000);
		assertEquals(R.drawable.tag_search_default, shadowOf(box.getBackground()).getCreatedFromResId());
	}

	@Test
	public void reviewDateRefusesPastDay() throws Exception {
		Activity editor = editor(crop());
		Activity d = open(editor.findViewById(R.id.n_w_n_date_select));
		// The date screen opens on the month of the day a week ahead (see `date`), so one step
		// back followed by day 01 gives a past day.
		click(d, R.id.previous);
		Calendar shown = calendar(7);
		shown.add(Calendar.MONTH, -1);
		tapDay(d, new SimpleDateFormat("yyyy-MM").format(shown.getTime()) + "-01");
		assertEquals("选择的日期不能小于当前日期", ShadowToast.getTextOfLatestToast());
		AppHost.back(editor, d);
		// A day 9 days ahead is accepted and shown in the editor.
		String day = date(editor, 9);
		assertEquals(day, text(editor, R.id.n_w_n_date_show));
	}

	@Test
	public void savedOnWifiReachesBackendWithEverything() throws Throwable {
		Activity crop = crop();
		cut(crop, R.id.crop_question_btn);
		cut(crop, R.id.crop_my_answer_btn);
		Activity editor = editor(crop);
		click(editor, R.id.n_w_n_save);
		// Saving with no knowledge point is refused.
		assertEquals("题目图片或知识点不能为空", ShadowToast.getTextOfLatestToast());
		knowledge(editor, "数列求和");
		// `nanoTime` makes the text unique, so `uploaded` finds this note among earlier runs.
		String words = "错位相减 " + System.nanoTime();
		text(editor, words);
		voice(editor);
		((ZanyEditText) editor.findViewById(R.id.somefield1)).setText("求和");
		addTag(editor, "错位");
		// A recall day of today is why the today count must also rise by one.
		String day = date(editor, 0);
		// The counts are read as 0 when the math bean has not yet been loaded.
		int all = GlobalApplication.mathBean == null ? 0 : GlobalApplication.mathBean.getAll();
		int today = GlobalApplication.mathBean == null ? 0 : GlobalApplication.mathBean.getToday();
		click(editor, R.id.n_w_n_save);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		assertEquals(all + 1, GlobalApplication.mathBean.getAll());
		assertEquals(today + 1, GlobalApplication.mathBean.getToday());
		JSONObject n = uploaded(words);
		assertEquals(Arrays.asList("数列求和"), n.getJSONArray("knowledges"));
		// The upload's tags list the typed field first, then the tag from the add-tag dialog.
		assertEquals(Arrays.asList("求和", "错位"), n.getJSONArray("tags"));
		assertEquals(day + " 00:00:00", n.getString("recallTime"));
		assertEquals(1, n.getJSONArray("question").size());
		assertEquals(1, n.getJSONArray("myAnswer").size());
		File dir = (File) editor.getIntent().getSerializableExtra("dir");
		// The stored answer image must equal, byte for byte, the first file listed in the cut
		// folder.
		assertArrayEquals(Files.readAllBytes(dir.listFiles()[0].toPath()), fetch(n.getJSONArray("myAnswer").getString(0)));
		assertTrue(fetch(n.getJSONArray("question").getString(0)).length > 0);
		// The audio comes back as the three bytes `voice` wrote into the recording.
		assertEquals("mic", new String(fetch(n.getString("audio"))));
	}

	@Test
	public void mobileDataAsksForTheSizeFirstAndACancelLeavesSaveWorking() throws Throwable {
		Activity editor = editor(crop());
		knowledge(editor, "等差数列");
		String words = "mobile " + System.nanoTime();
		text(editor, words);
		// On mobile data, save first asks about the upload size.
		AppHost.network(ConnectivityManager.TYPE_MOBILE);
		click(editor, R.id.n_w_n_save);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getTitle().toString().startsWith("亲，当前文件上传的大小为"));
		// Cancelling the prompt, or backing out of it, must leave the save button clickable for
		// another try.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertTrue(editor.findViewById(R.id.n_w_n_save).isClickable());
		click(editor, R.id.n_w_n_save);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		AppHost.idle(100);
		assertTrue(editor.findViewById(R.id.n_w_n_save).isClickable());
		click(editor, R.id.n_w_n_save);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button goes ahead with the upload.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000));
		assertEquals(Arrays.asList("等差数列"), uploaded(words).getJSONArray("knowledges"));
	}

	@Test
	public void offlineSaveQueuesAndStoresLocallyAfterTheNetworkSettings() throws Exception {
		Activity editor = editor(crop());
		knowledge(editor, "诱导公式");
		String audio = voice(editor);
		addTag(editor, "错位");
		int queued = GlobalApplication.getSingleUploadPending().size(), stored = localNotes(editor);
		// With no network, save offers the Wi-Fi settings; going there keeps the editor open and
		// the save button clickable.
		AppHost.network(-1);
		click(editor, R.id.n_w_n_save);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请查看手机网络状况……", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
		assertTrue(editor.findViewById(R.id.n_w_n_save).isClickable());
		click(editor, R.id.n_w_n_save);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative choice queues the note, stores it locally and closes the editor.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(500);
		assertTrue(editor.isFinishing());
		assertEquals(queued + 1, GlobalApplication.getSingleUploadPending().size());
		UploadPendingMap m = GlobalApplication.getSingleUploadPending().lastElement();
		assertEquals("2", m.getStringMap().get("subjectCode"));
		// Queued strings are Java-escaped, with each item ending in '@'.
		assertEquals(StringEscapeUtils.escapeJava("诱导公式@"), m.getStringMap().get("knowledges"));
		assertTrue(m.getFileMap().get("question_0").isFile());
		assertEquals(stored + 1, localNotes(editor));
		assertEquals(StringEscapeUtils.escapeJava("错位@"), m.getStringMap().get("tags"));
		String note = "(select max(_id) from wrongnotes)";
		// the newest rows: a note deleted after its upload leaves its rows under an id used again
		assertEquals(audio, first(editor, "select audio_path from experiences where wn_id=" + note + " order by _id desc"));
		assertEquals("错位", first(editor, "select t.content from tag_wrongnote w join tags t on t.id=w.tag_id where w.wn_id=" + note + " order by w.id desc"));
	}

	/** The first column of the first row the app's database answers, or null. */
	static String first(Activity a, String sql) {
		// Returns null when the query finds no rows; the cursor is closed either way.
		Cursor c = new DatabaseHelper(a).getDatabase().rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	static int localNotes(Activity a) {
		// Counts rows whose `extra_2` is "2", the same value as this math editor's `subjectCode`.
		Cursor c = new DatabaseHelper(a).getDatabase().rawQuery("select count(*) from wrongnotes where extra_2=?", new String[] { "2" });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void leavingWithContentAsks() throws Exception {
		Activity editor = editor(crop());
		// The editor holds the crop's image, so leaving asks first; the negative answer keeps the
		// editor open.
		click(editor, R.id.n_w_n_cancel);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定离开此页面?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertFalse(editor.isFinishing());
		// The back key brings the same question, and the positive answer finishes the editor.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(editor.isFinishing());
	}

	// ---- the app's way to the editor, the device parts played by the test ----
	/** A view that starts a screen: that screen. */
	static Activity open(View v) {
		v.performClick();
		Activity a = AppHost.next();
		// The idle gives the new screen time to load before it is used.
		AppHost.idle(300);
		return a;
	}

	/** An add button, the camera's photo (or the picked file), the crop button CropAddActivity enables, 完成. */
	static void add(Activity editor, int button, int cropButton, File picked) throws Exception {
		click(editor, button);
		// Photo dialog item 0 (camera) is used when no file is given, and item 1 (gallery)
		// otherwise.
		photo(editor, picked == null ? 0 : 1, picked);
		Activity cropAdd = AppHost.next();
		AppHost.idle(300);
		cut(cropAdd, cropButton);
		click(cropAdd, R.id.crop_complete_btn);
		// The editor receives the crop-add screen's result as if it had returned.
		AppHost.back(editor, cropAdd);
	}

	/** A crop button: the cut runs on a thread behind a progress dialog. */
	static void cut(Activity crop, int button) {
		click(crop, button);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The cut is finished once the latest dialog, its progress dialog, is no longer
				// showing.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		AppHost.idle(100);
	}

	/** Taps knowledge points in the catalogue shown once it has loaded (every group opened). */
	static void tapKnowledge(Activity k, String... names) {
		final ExpandableListView list = (ExpandableListView) k.findViewById(R.id.knowledge_listView);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null adapter marks the catalogue as loaded.
				return list.getExpandableListAdapter() != null;
			}
		}, 10000));
		for (String name : names) {
			TextView t = null;
			// Groups are tried in order, each one expanded alone after all are collapsed, so only
			// that group's children are searched; the loop stops at the first group that shows the
			// name.
			for (int g = 0; t == null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
				for (int o = 0; o < list.getExpandableListAdapter().getGroupCount(); o++) {
					list.collapseGroup(o);
				}
				list.expandGroup(g);
				AppHost.idle(200);
				t = find(list, name);
			}
			t.performClick();
		}
	}

	/** KnowledgeActivity opened from the editor: the points tapped, 完成. */
	static void knowledge(Activity editor, String... names) {
		Activity k = open(editor.findViewById(R.id.new_wrong_note_knowledge_select_btn));
		tapKnowledge(k, names);
		click(k, R.id.knowledge_complete_btn);
		AppHost.back(editor, k);
	}

	/** Writes the text in ExperienceTextActivity and leaves with back, confirming 是否需要保存内容?. */
	static void text(Activity editor, String words) {
		Activity t = open(editor.findViewById(R.id.experience_text));
		((EditText) t.findViewById(R.id.experience_text_content)).setText(words);
		// Back rather than the save button is used, so the leave-and-save prompt is what saves the
		// text.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否需要保存内容?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		AppHost.back(editor, t);
	}

	/**
	 * VoiceActivity2: a 1 s hold (too short), a 3 s hold, playback, save. The microphone's recording
	 * and the speaker are the host's: the player knows every clip as 3 s, the file gets "mic".
	 */
	static String voice(Activity editor) throws Exception {
		// Every media source is reported as 3000 ms long, whatever file the recorder produced.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		Activity v = open(editor.findViewById(R.id.experience_audio));
		View rec = v.findViewById(R.id.voice_record_btn);
		// A 1 s hold is refused as too short, and no playback control appears.
		hold(rec, 1000);
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, v.findViewById(R.id.playback_audio).getVisibility());
		hold(rec, 3500);
		assertEquals(View.VISIBLE, v.findViewById(R.id.playback_audio).getVisibility());
		click(v, R.id.voice_play_container);
		ImageView play = (ImageView) v.findViewById(R.id.voice_display_voice_play);
		assertEquals(R.drawable.globle_player_btn_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Idling 3.5 s lets the 3 s playback run to its end before saving.
		AppHost.idle(3500);
		click(v, R.id.voice_save_btn);
		// The recording path comes from the voice screen's result intent.
		String path = shadowOf(v).getResultIntent().getStringExtra("audio_path");
		FileOutputStream out = new FileOutputStream(path);
		out.write("mic".getBytes());
		out.close();
		AppHost.back(editor, v);
		return path;
	}

	static void hold(View v, long ms) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHost.idle(ms);
		// The up event's time equals the hold length, matching the idle between down and up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.idle(200);
	}

	/** 添加标签, the tag typed, 确定. */
	static void addTag(Activity editor, String tag) {
		click(editor, R.id.n_w_n_add_tag);
		((EditText) editor.findViewById(R.id.new_tag_text)).setText(tag);
		// The tag goes through the editor's add-tag dialog, not the search screen.
		click(editor, R.id.add_tag_confirm);
	}

	/** TagSearchActivity: the user's tags of the subject from the backend; one tapped. */
	static void tag(Activity editor, final String label) {
		final Activity t = open(editor.findViewById(R.id.n_w_n_search_tag));
		// Polls the whole screen until the backend's tags have been shown.
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(t.getWindow().getDecorView(), label) != null;
			}
		}, 10000));
		find(t.getWindow().getDecorView(), label).performClick();
		AppHost.back(editor, t);
	}

	/** DateSelectionActivity: the day so many days from today, tapped and saved. */
	static String date(Activity editor, int days) {
		Activity d = open(editor.findViewById(R.id.n_w_n_date_select));
		// The date screen is taken to open on the month of the day seven days ahead.
		Calendar shown = calendar(7);
		Calendar day = calendar(days);
		// Month steps between the shown month and the target; for example, on Jan 28 the screen
		// shows February (Feb 4), and days = 0 gives Jan 28, so months = -1 and `previous` is
		// clicked once.
		int months = (day.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(months); i++) {
			click(d, months > 0 ? R.id.next : R.id.previous);
		}
		// Day cells are tagged `yyyy-MM-dd`, so the same string both finds the cell and is
		// returned.
		String tag = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		tapDay(d, tag);
		click(d, R.id.date_save);
		AppHost.back(editor, d);
		return tag;
	}

	static void tapDay(Activity d, String tag) {
		AppHost.idle(300);
		GridView grid = (GridView) d.findViewById(R.id.gridview);
		View cell = grid.findViewWithTag(tag);
		int[] g = new int[2], c = new int[2];
		grid.getLocationInWindow(g);
		cell.getLocationInWindow(c);
		// The cell's centre is turned into grid coordinates by subtracting the two window
		// positions, so the touch goes through the grid's own item handling.
		float x = c[0] - g[0] + cell.getWidth() / 2, y = c[1] - g[1] + cell.getHeight() / 2;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(100);
	}

	static Calendar calendar(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/** The user's note on the backend with this experience text, as the app's list request gets it. */
	static JSONObject uploaded(String words) throws Throwable {
		// Asks the backend for the account's subject-2 notes and matches on the experience text.
		String res = PoolingClientConnectionManager.doHttpGet("api/wrongQuestion/list?subjectCode=2&token=" + GlobalApplication.token);
		for (Object o : JSON.parseObject(res).getJSONArray("data")) {
			if (words.equals(((JSONObject) o).getString("experienceText"))) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError("not on the backend: " + words);
	}

	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until the stream returns -1.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Depth-first search that returns the first TextView, in child order, whose text equals the
	 * given text, or null.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void key(View v, int code) {
		// Both key down and key up are sent, then a short idle lets the resulting view changes
		// happen.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppHost.idle(50);
	}


	/** The subject screen's photo button and the camera's photo: the crop screen. */
	static Activity crop() throws Exception {
		Intent in = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", "数学");
		Activity subject = Robolectric.buildActivity(CustomZoomAnimation.class, in).setup().get();
		click(subject, R.id.specific_subject_take_photo);
		// Photo dialog item 0, the camera, is answered with a generated JPEG.
		photo(subject, 0, null);
		Activity crop = AppHost.next();
		AppHost.idle(300);
		return crop;
	}

	/** 完成 on the crop screen: the editor. */
	static Activity editor(Activity crop) {
		click(crop, R.id.crop_complete_btn);
		Activity editor = AppHost.next();
		AppHost.idle(300);
		return editor;
	}

	/** The photo dialog: 拍照 (0) with the camera's JPEG, or 从图库选择 (1) with the picked file. */
	static void photo(Activity caller, int item, File picked) throws Exception {
		// Taps the given item of the photo dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// the newest start is the device app; the intents before it are screens already brought up
		ShadowActivity.IntentForResult camera = shadowOf(caller).getNextStartedActivityForResult();
		while (shadowOf(caller).getNextStartedActivityForResult() != null) {
			// drained
		}
		Intent data = null;
		if (item == 0) {
			// The camera is played by writing a JPEG where the app expects the photo; the gallery
			// is played by returning the file's Uri as result data.
			jpeg(new File(ZalroNoConfig.TAKE_PHOTO_PATH));
		} else {
			data = new Intent().setData(Uri.fromFile(picked));
		}
		// Plain starts are emptied so the device app's intent is not taken later as a screen by
		// `AppHost.next`.
		while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
			// the device app's intent is no screen of the app
		}
		// Delivers RESULT_OK for the kept request, with the gallery data or with null for the
		// camera.
		AppHost.back(caller, camera.intent, Activity.RESULT_OK, data);
	}

	/** The camera's photo: a real JPEG, portrait. */
	static void jpeg(File f) throws Exception {
		// 900x1200 portrait, a size both the rotation test and the larger-than-screen path rely
		// on.
		BufferedImage img = new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.fillRect(0, 0, 900, 1200);
		g.setColor(java.awt.Color.BLACK);
		g.drawString("1 + 1 = 3", 100, 500);
		// The parent folders are created so the camera's photo path can be written.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The short idle after each click lets the screen react before the next step.
		AppHost.idle(100);
	}
}
