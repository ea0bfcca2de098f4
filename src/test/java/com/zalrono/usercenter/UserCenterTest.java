/*
 * Drives each user-centre screen the way a user would and checks the result against the
 * replacement backend. Each test logs in first, then reaches its screen through open(), which
 * clicks the home board's tile and then a row. Each screen is taken from AppHost.next(). Work that
 * finishes later is polled through waitFor(). The polled signals are a toast, a started install
 * intent, or the backend's own record read back through reminders(). assertInstalls() ends both
 * download tests by comparing the saved APK with the file the backend serves.
 */
package com.zalrono.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.imagecache.ImageCacheConfig;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.activity.SubjectSelectionActivity_new;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.util.ServerURLConstantUtil;
import com.zalrono.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The user centre, opened from the home board's tile, and each screen it opens, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Before
	public void logIn() throws Exception {
		// Every test starts with a fresh token from the backend; the test that needs no login
		// clears it itself.
		AppHost.login("j10user", "j10pass");
	}

	/** Home board → user-centre tile → the row → the screen it starts. */
	private static Activity open(int row) {
		// setup() takes the home board through create, start and resume, so its views exist before
		// the click.
		Activity home = Robolectric.buildActivity(SubjectSelectionActivity_new.class).setup().get();
		home.findViewById(R.id.user_center_layout).performClick();
		// The tile starts the user centre, whose row then starts the tested screen; each next()
		// call takes the screen just started.
		AppHost.next().findViewById(row).performClick();
		return AppHost.next();
	}

	private static boolean waitFor(Callable<Boolean> c) {
		// Polls for up to 30000 ms; the result is false if the condition never held, so callers
		// wrap it in assertTrue.
		return AppHost.waitFor(c, 30000); // the machine may be busy
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// showedToast matches any toast shown so far, not only the latest, so an earlier
				// toast cannot hide the awaited one.
				return ShadowToast.showedToast(text);
			}
		};
	}

	private static void tap(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and point, horizontally centred, so the wheel sees a tap
		// rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
	}

	/** Waits for the install intent of a downloaded APK and checks the file is the backend's. */
	private static void assertInstalls(String name, String served) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent back, because captured
		// locals must be final.
		final Intent[] install = new Intent[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each call removes the intent it returns from the queue, and gives null until the
				// install has been started.
				install[0] = shadowOf(AppHost.app()).getNextStartedActivity();
				return install[0] != null;
			}
		}));
		// The download is expected at the root of external storage, for example ZalroNoUpdate.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), name + ".apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The path to the served file is relative to the working directory; the bytes must match
		// exactly.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data", served).toPath()), Files.readAllBytes(apk.toPath()));
	}

	/** The reminder times the backend holds for the logged-in user, asked through the app's network layer. */
	private static String reminders() {
		try {
			// Any Throwable is rethrown unchecked, so this can run inside a Callable or a test
			// without a throws clause.
			return PoolingClientConnectionManager.doHttpGet(String.format(ServerURLConstantUtil.ACHIEVE_REMINDER_TIME, GlobalApplication.token));
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void reminderTimesPickedOnTheWheelReachTheBackendWhenTheScreenStops() {
		Activity time = open(R.id.user_center_time_setting);
		time.findViewById(R.id.tv_math).performClick();
		AppHost.idle(100);
		WheelView hours = (WheelView) time.findViewById(R.id.hour);
		// The test takes the item index as the hour; current 7 gives 8, and current 23 wraps to 0.
		int hour = (hours.getCurrentItem() + 1) % 24;
		// 0.7 of the height lies below the centred item, so the tap selects the next one.
		tap(hours, hours.getHeight() * 0.7f); // the item below the current one
		// The minute wheel is only read, so the picked time keeps its current minute; hour 8 and
		// minute 5 give "08:05".
		int minute = ((WheelView) time.findViewById(R.id.mins)).getCurrentItem();
		time.findViewById(R.id.time_done).performClick();
		String picked = String.format("%02d:%02d", hour, minute);
		assertEquals(picked, ((EditText) time.findViewById(R.id.tv_math)).getText().toString());
		time.findViewById(R.id.tv_english).performClick();
		time.findViewById(R.id.time_cancel).performClick();
		// Cancelling leaves the English field at its default "设置" text.
		assertEquals("设置", ((EditText) time.findViewById(R.id.tv_english)).getText().toString());
		// The math time is stored under "math" as soon as Done is clicked, before the screen
		// stops.
		assertEquals(picked, time.getSharedPreferences("data", Context.MODE_PRIVATE).getString("math", null));

		time.findViewById(R.id.time_setting_cancel).performClick();
		assertTrue(time.isFinishing());
		// Robolectric does not run the lifecycle after finish(), so onStop is called by hand; the
		// upload is expected only then.
		new Instrumentation().callActivityOnStop(time);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the backend lists six reminder entries.
				return JSON.parseObject(reminders()).getJSONArray("data").size() == 6;
			}
		}));
		String res = reminders();
		// Math's pick arrives as subjectCode 2, and the cancelled English entry arrives as
		// subjectCode 3 with an empty time.
		assertTrue(res, res.contains("{\"subjectCode\":2,\"reviewTime\":\"" + picked + "\"}"));
		assertTrue(res, res.contains("{\"subjectCode\":3,\"reviewTime\":\"\"}"));
	}

	@Test
	public void settingsKeepTheChoicesAndClearCacheAndOfflineData() throws Exception {
		// Empty files in the image cache and audio folders make the clearing visible afterwards.
		File image = new File(ImageCacheConfig.getImageCachePath(), "photos/1/Q0.jpg"), audio = new File(ZalroNoConfig.audios, "a.amr");
		for (File f : new File[] { image, audio }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		DatabaseHelper db = new DatabaseHelper(AppHost.app());
		// A tag row makes the database part of the clearing visible too.
		db.insertTagFromServer(2, "j10tag");
		Activity setting = open(R.id.user_center_setting);
		setting.findViewById(R.id.cb_join_user_experience_plan).performClick();
		setting.findViewById(R.id.setting_switch1).performClick();
		// The default is true, so false is returned only if the click stored false.
		assertFalse(setting.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("join_user_experience_plan", true));
		assertFalse(setting.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("uploadUnderWIFI", true));

		setting.findViewById(R.id.clear_offline_data).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.confirm_clean_offline_data), ((TextView) dialog.findViewById(R.id.clear_cache_data_title)).getText().toString());
		dialog.findViewById(R.id.clear_cache_data_ok).performClick();
		// The files and tags are checked only after the completion toast appears.
		assertTrue(waitFor(toast("缓存、离线数据清理完毕")));
		assertFalse(image.exists() || audio.exists());
		assertEquals(0, db.getAllTags().getCount());
	}

	@Test
	public void feedbackNeedsTextAndSentTextIsAccepted() {
		Activity feedback = open(R.id.user_center_feedback);
		feedback.findViewById(R.id.feedback_send).performClick();
		// Empty text is refused at once with a toast, so there is nothing to wait for.
		assertEquals(feedback.getString(R.string.need_feedback_suggestion), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback)).setText("复习提醒能否按周设置？");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertTrue(waitFor(toast(feedback.getString(R.string.upload_suggestion_success))));
		// A successful send closes the screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutOffersTheNewerVersionAndDialsTheServiceLine() throws Exception {
		// This property holds for this test only; finally clears it even when an assertion fails.
		System.setProperty("backend.version", "2");
		try {
			final Activity about = open(R.id.user_center_about);
			// The installed version is shown as 1.0.
			assertTrue(AppHost.texts(about).contains(about.getString(R.string.jiandan_wrongbook_version) + "1.0"));
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The update button becomes clickable only once the newer version is known.
					return about.findViewById(R.id.update_btn).isClickable();
				}
			}));
			about.findViewById(R.id.update_btn).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确认升级？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming downloads the backend's zalrono.apk as ZalroNoUpdate.apk and starts its
			// install.
			assertInstalls("ZalroNoUpdate", "zalrono.apk");

			about.findViewById(R.id.call_center).performClick();
			// The dial intent starts on the click itself, so it is read without waiting.
			Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:4000000000", dial.getDataString());
		} finally {
			System.clearProperty("backend.version");
		}
	}

	@Test
	public void featureIntroductionLoadsThePageTheBackendNames() {
		final Activity intro = open(R.id.user_center_introduction);
		final WebView web = (WebView) intro.findViewById(R.id.function_intro);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return web.getVisibility() == View.VISIBLE;
			}
		}));
		// The expected URL is the server_url resource without surrounding whitespace, plus
		// static/features.html.
		assertEquals(intro.getString(R.string.server_url).trim() + "static/features.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, intro.findViewById(R.id.notice).getVisibility());
	}

	@Test
	public void featureIntroductionWithoutALoginShowsNoData() {
		// Deleting the stored account file and emptying the token leave no way to log in, silently
		// or otherwise.
		new File(AppHost.app().getFilesDir(), ".system/fs/androidFile.txt").delete();
		GlobalApplication.token = "";
		final Activity intro = open(R.id.user_center_introduction);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(intro).contains(intro.getString(R.string.no_data));
			}
		}));
		// With no data the page view stays hidden.
		assertEquals(View.GONE, intro.findViewById(R.id.function_intro).getVisibility());
	}

	@Test
	public void recommendedAppDownloadsFromTheBackendAndInstalls() throws Exception {
		Activity recommend = open(R.id.user_center_app_recommend);
		recommend.findViewById(R.id.yidong_dayi).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认下载移动答疑 ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstalls("yidongdayi", "easyqa_android_2.apk_l.apk");
	}
}
