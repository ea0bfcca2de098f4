/*
 * Robolectric tests that drive the login screen, the first-login welcome screen, the home board
 * and the per-subject screen against a local backend. They check toasts, dialogs, stored
 * preferences and the intents each tap starts. Every test begins in setUp, and board fixtures come
 * from StartTest.home, which stores an account and launches twice. The private helpers are shared
 * by all tests: one types credentials and taps login, one waits for the latest toast, and one
 * sends a back key. The others read a TextView, open the "data" preferences and check the
 * photo-picker dialog.
 */
package com.zalrono.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlalia.core.EncryptString;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.activity.CustomZoomAnimation;
import com.zalrono.activity.LogonActivity;
import com.zalrono.activity.SubjectSelectionActivity_new;
import com.zalrono.activity.UserCenterActivity;
import com.zalrono.activity.WelcomeActivity;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.context.GlobalApplication;
import com.zalrono.server.BackendServer;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** Issue 7, jobs 4-7: the login screen, the first-login welcome, the home board and the subject screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs before each test so every test meets the backend and the device in the same starting
	 * state.
	 */
	@Before
	public void setUp() throws Exception {
		BackendServer.startOnce();
		AppHost.phone();
		// GlobalApplication.token is static, so without this reset a session token from an earlier
		// test in the same JVM would still be set.
		GlobalApplication.token = "";
	}

	/** The login screen of a fresh install with the name and password typed in and its button tapped. */
	private static Activity typeAndLogIn(String name, String password) {
		// On a fresh install the first screen must be the login screen; the assertion keeps later
		// findViewById calls from hitting the wrong layout.
		Activity logon = AppHost.launch();
		assertTrue(logon instanceof LogonActivity);
		((EditText) logon.findViewById(R.id.logon_user_name)).setText(name);
		((EditText) logon.findViewById(R.id.logon_password)).setText(password);
		// Returns right after the click, so each caller decides how long to wait for the outcome:
		// a toast, a dialog or the next activity.
		logon.findViewById(R.id.logon_submit).performClick();
		return logon;
	}

	/**
	 * Validation refusals are read with 0 ms because they appear during the click itself. The
	 * backend's refusal gets up to 10 s because it needs a round trip. The result is null if no
	 * toast was shown in time.
	 */
	private static String toast(long millis) {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, millis);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void back(Activity activity) {
		// Only the key-down event is sent. The 100 ms idle lets the dialog or activity start that
		// it posts actually run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle(100);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences data() {
		return AppHost.app().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static void assertPhotoDialog() {
		// Reads the most recent AlertDialog, so it must be called right after the tap that opens
		// the picker. Item 0 is the camera and item 1 is the gallery.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("选择图片", shadowOf(dialog).getTitle());
		assertEquals("拍照", dialog.getListView().getAdapter().getItem(0));
		assertEquals("从图库选择", dialog.getListView().getAdapter().getItem(1));
	}

	@Test
	public void goodLoginStoresCredentialsFetchesReminderTimesAndOpensHomeBoard() throws Throwable {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", "j7logon");
		map.put("password", "j7pass");
		// Logs in over plain HTTP first to get a token, so that the reminder time exists only on
		// the server. The app must then fetch it rather than set it locally.
		map.put("token", JsonParseUtil.logonResParse(PoolingClientConnectionManager.doHttpPost("api/login", map, null)).getToken());
		map.put("subjectCode_2", "20:30"); // the account's reminder time for math, set on another phone
		PoolingClientConnectionManager.doHttpPost("api/wrongQuestion/reminder/edit", map, null);

		Activity logon = typeAndLogIn("j7logon", "j7pass");
		// A short idle lets the progress dialog appear while the login request is still in flight.
		AppHost.idle(50);
		assertEquals("正在登录，请稍候...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(AppHost.rest(logon, 20000) instanceof SubjectSelectionActivity_new);
		assertEquals("j7logon", data().getString("name", ""));
		// Passwords are stored with mode 1 and read back here with mode 0, so the stored value is
		// checked through the round trip rather than compared raw.
		assertEquals("j7pass", EncryptString.getInstance().GetEncryptData(0, data().getString("password", "")));
		assertEquals("name:j7logon;pwd:j7pass", CheckTokenUtils.getNameAndPassword());
		// The reminder times are fetched after the board opens, so the test polls up to 5 s.
		// Reminder code subjectCode_2 ends up under the preference key "math".
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "20:30".equals(data().getString("math", null));
			}
		}, 5000));
	}

	@Test
	public void emptyFieldIsRefused() {
		// A password of a single space must be refused as empty, so blank input counts as empty.
		typeAndLogIn("student", " ");
		assertEquals("用户名或密码不能为空", toast(0));
	}

	@Test
	public void nameWithOtherThanLettersAndDigitsIsRefused() {
		// The underscore alone makes the name invalid; this is refused locally, before any
		// request.
		typeAndLogIn("stu_dent", "123456");
		assertEquals("用户名或密码不正确", toast(0));
	}

	@Test
	public void wrongPasswordShowsBackendMessageAndStaysOnLoginScreen() {
		// The account "student" exists with a different password. The backend's message is shown
		// and the login activity must not finish.
		Activity logon = typeAndLogIn("student", "654321");
		assertEquals("用户名或密码错误", toast(10000));
		assertFalse(logon.isFinishing());
	}

	@Test
	public void loginWithoutNetworkSaysSo() {
		Activity logon = AppHost.launch();
		// The connection is removed after launch, so the network check happens when submit is
		// tapped, not when the screen starts.
		AppHost.network(-1);
		((EditText) logon.findViewById(R.id.logon_user_name)).setText("student");
		((EditText) logon.findViewById(R.id.logon_password)).setText("123456");
		logon.findViewById(R.id.logon_submit).performClick();
		assertEquals("检测不到网络", toast(0));
	}

	@Test
	public void backOnLoginScreenAsksAndConfirmClosesTheApp() {
		Activity logon = AppHost.launch();
		// Back does not close the app straight away; it asks first, and only the positive button
		// finishes the activity.
		back(logon);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(logon.isFinishing());
	}

	@Test
	public void welcomeStoresPickedSubjectOpensPhotoDialogAndBackGoesHome() {
		// A fresh account name makes this the first login, which lands on WelcomeActivity instead
		// of the home board.
		Activity welcome = AppHost.rest(typeAndLogIn("j7welcome1", "j7pass"), 20000);
		assertTrue(welcome instanceof WelcomeActivity);
		// The subject picker is hidden until the photo button reveals it.
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_subject_selection_container).getVisibility());
		welcome.findViewById(R.id.welcome_taking_photo_btn).performClick();
		welcome.findViewById(R.id.fs_math).performClick();
		welcome.findViewById(R.id.filter_complete_btn).performClick();
		// Completing the picker with math selected stores the subject name and then opens the
		// photo dialog.
		assertEquals("数学", data().getString("subject", ""));
		assertPhotoDialog();
		// Back from the welcome screen opens the home board and finishes the welcome screen.
		back(welcome);
		assertTrue(AppHost.next() instanceof SubjectSelectionActivity_new);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeWithoutSubjectOrWithLittleStorageShowsToast() {
		Activity welcome = AppHost.rest(typeAndLogIn("j7welcome2", "j7pass"), 20000);
		welcome.findViewById(R.id.welcome_taking_photo_btn).performClick();
		// Tapping complete with no subject picked is refused with a toast before any storage
		// check.
		welcome.findViewById(R.id.filter_complete_btn).performClick();
		assertEquals("请选择科目", toast(0));
		welcome.findViewById(R.id.welcome_taking_photo_btn).performClick();
		welcome.findViewById(R.id.fs_english).performClick();
		// Registers 100 available blocks out of 1,048,576 for external storage, too little for the
		// screen's 10 MB check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
		welcome.findViewById(R.id.filter_complete_btn).performClick();
		assertEquals("存储空间不足10M", toast(0));
		// After the storage refusal the picker stays open and no subject is saved.
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.filter_subject_selection_container).getVisibility());
		assertEquals("", data().getString("subject", ""));
	}

	@Test
	public void homeBoardShowsTodayBadgeAndItsTilesOpenTheirScreens() throws Throwable {
		// Creates notes in subject codes 2, 3 and 4, of which 2 and 3 are due today, so the daily
		// badge reads 2.
		Activity board = StartTest.home("j7home", new int[] { 2, 3, 4 }, new boolean[] { true, true, false });
		assertEquals("2", text(board, R.id.daily_recommend_amount));
		board.findViewById(R.id.recommend_layout).performClick();
		Intent list = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(WrongNoteListActivity_new.class.getName(), list.getComponent().getClassName());
		// The recommended tile opens the list with typeOfList 2 and subjectCode 0 rather than a
		// single subject's code.
		assertEquals(2, list.getIntExtra("typeOfList", -1));
		assertEquals(0, list.getIntExtra("subjectCode", -1));
		board.findViewById(R.id.user_center_layout).performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		// A subject tile opens CustomZoomAnimation with that subject's title and finishes the
		// board.
		board.findViewById(R.id.physical_layout).performClick();
		Activity subject = AppHost.next();
		assertTrue(subject instanceof CustomZoomAnimation);
		assertEquals("物理", text(subject, R.id.specific_subject_title));
		assertTrue(board.isFinishing());
	}

	@Test
	public void subjectScreenShowsCountsOpensListsAndPhotoDialogAndMenuSwitchesSubject() throws Throwable {
		// Two math notes, one of them due today, and one English note due today. The math tip
		// therefore says 2 in all and 1 today.
		Activity board = StartTest.home("j7subject", new int[] { 2, 2, 3 }, new boolean[] { true, false, true });
		board.findViewById(R.id.math_layout).performClick();
		CustomZoomAnimation subject = (CustomZoomAnimation) AppHost.next();
		assertEquals("亲，该学科共有 2 道错题，今天需要复习 1 道题，加油哦。", text(subject, R.id.subject_selection_tip));
		// Each button pairs by index with a typeOfList value: 2, 1, 3 and 0 in turn.
		int[] buttons = { R.id.review_wrong_topic_today, R.id.miss_review_wrong_topic, R.id.to_review_wrong_topic, R.id.all_review_wrong_topic };
		int[] types = { 2, 1, 3, 0 };
		for (int i = 0; i < buttons.length; i++) {
			subject.findViewById(buttons[i]).performClick();
			Intent list = shadowOf(AppHost.app()).getNextStartedActivity();
			assertEquals(WrongNoteListActivity_new.class.getName(), list.getComponent().getClassName());
			assertEquals(types[i], list.getIntExtra("typeOfList", -1));
			// Every list opened from the math screen carries subject code 2.
			assertEquals(2, list.getIntExtra("subjectCode", -1));
		}
		subject.findViewById(R.id.specific_subject_take_photo).performClick();
		assertPhotoDialog();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The return-home button opens the sliding menu instead of leaving the screen.
		subject.findViewById(R.id.specific_subject_return_home).performClick();
		assertTrue(subject.getSlidingMenu().isMenuShowing());
		// Picking English in the menu closes it and reloads the title and counts in the same
		// activity: one English note, due today.
		subject.findViewById(R.id.english_layout).performClick();
		AppHost.idle(100);
		assertFalse(subject.getSlidingMenu().isMenuShowing());
		assertEquals("英语", text(subject, R.id.specific_subject_title));
		assertEquals("亲，该学科共有 1 道错题，今天需要复习 1 道题，加油哦。", text(subject, R.id.subject_selection_tip));
	}
}
