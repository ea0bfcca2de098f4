/*
 * Robolectric tests of app start-up: crash-log upload during the splash, the update check with its
 * APK download and installer intent, and auto-login from a stored account. They also cover loading
 * the per-subject counts. setUp starts the backend, prepares the device and clears the static
 * token. home and storeAccount are package-visible fixtures that HomeTest reuses. The update tests
 * set the system property backend.version and clear it in finally, so later tests see the default
 * version.
 */
package com.zalrono.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlalia.core.EncryptString;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.activity.LogonActivity;
import com.zalrono.activity.SplashActivity;
import com.zalrono.activity.SubjectSelectionActivity_new;
import com.zalrono.activity.WelcomeActivity;
import com.zalrono.context.GlobalApplication;
import com.zalrono.listener.OnLoadAllClassDataCompletionListener;
import com.zalrono.server.BackendServer;
import com.zalrono.util.DownLoadApkUtil;
import com.zalrono.util.LoadAllClassDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 7, jobs 1-3: the app's start, the update check and auto-login, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.startOnce();
		AppHost.phone();
		// The token is static; clearing it keeps a session from an earlier test from skipping
		// login.
		GlobalApplication.token = "";
	}

	/** A returning user of the given account resting on the home board, its backend holding the given notes. */
	static Activity home(String name, int[] subjects, boolean[] dueToday) throws Throwable {
		// The account must be stored before launch so the splash auto-logs in with it.
		storeAccount(name, "j7pass");
		Activity first = AppHost.launch();
		// The first launch of a new account shows the welcome screen. Notes are added only
		// afterwards, and the second launch returns the home board with counts that include them.
		assertTrue(first instanceof WelcomeActivity); // first login
		for (int i = 0; i < subjects.length; i++) {
			// The pattern keeps the date but fixes the time at 20:00:00. A note not due today is
			// pushed 3 × 86,400,000 = 259,200,000 ms, three days, ahead.
			String recallTime = new SimpleDateFormat("yyyy-MM-dd 20:00:00").format(new Date(System.currentTimeMillis()
					+ (dueToday[i] ? 0 : 3 * 86400000L)));
			// A null file map adds the note without any question image.
			AppHost.addNote(AppHost.note(subjects[i], "", recallTime, "", "", ""), null);
		}
		return AppHost.launch();
	}

	static void storeAccount(String name, String password) {
		// Mode 1 encrypts the password, and commit writes synchronously, so the values are on disk
		// before any launch reads them.
		AppHost.app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("name", name)
				.putString("password", EncryptString.getInstance().GetEncryptData(1, password)).commit();
	}

	@Test
	public void pendingCrashLogIsUploadedFirstAndSplashHoldsItsMinimumTime() throws Exception {
		// A mobile connection is present, so the splash can send the pending crash log.
		AppHost.network(ConnectivityManager.TYPE_MOBILE);
		// An uncaught exception on a plain thread must leave crash.log on external storage. join
		// makes sure the handler has finished before the check.
		Thread crash = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("j7 crash");
			}
		});
		crash.start();
		crash.join();
		File log = new File(Environment.getExternalStorageDirectory(), "easy_tech/log/crash.log");
		assertTrue(log.exists());

		Intent main = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		long start = System.currentTimeMillis();
		// The splash is built from the launcher intent rather than through launch() so the
		// wall-clock time to its next activity can be measured.
		Robolectric.buildActivity(SplashActivity.class, main).setup();
		// peekNextStartedActivity does not consume the intent, so AppHost.next() can still pick it
		// up afterwards.
		assertTrue(AppHost.waitInRealTime(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(AppHost.app()).peekNextStartedActivity() != null;
			}
		}, 20000));
		// At least 2.7 s must pass: the splash holds its minimum time even when the upload and
		// login are quick.
		assertTrue(System.currentTimeMillis() - start >= 2700);
		// The log is gone, which shows it was uploaded before the login screen opened.
		assertFalse(log.exists());
		assertTrue(AppHost.next() instanceof LogonActivity);
	}

	@Test
	public void crashLogStaysWhenUserLeftExperiencePlan() throws Exception {
		// With the experience plan turned off, the crash log is neither sent nor deleted.
		AppHost.app().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putBoolean("join_user_experience_plan", false).commit();
		File log = new File(Environment.getExternalStorageDirectory(), "easy_tech/log/crash.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "crash".getBytes());
		assertTrue(AppHost.launch() instanceof LogonActivity);
		assertTrue(log.exists());
	}

	@Test
	public void newerVersionDownloadsApkAndStartsInstaller() throws Exception {
		// A version of "2" makes the backend report a newer release, so the splash offers the
		// update.
		System.setProperty("backend.version", "2");
		try {
			final Activity splash = AppHost.launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本升级", shadowOf(dialog).getTitle());
			assertEquals("确认升级？", shadowOf(dialog).getMessage());
			// Confirming starts the download. The splash finishes once the installer intent has
			// been started.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return splash.isFinishing();
				}
			}, 20000));
			Intent install = shadowOf(AppHost.app()).getNextStartedActivity();
			File apk = new File(Environment.getExternalStorageDirectory(), "ZalroNoUpdate.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(apk), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file must match the backend's APK byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/zalrono.apk").toPath()), Files.readAllBytes(apk.toPath()));
		} finally {
			System.clearProperty("backend.version");
		}
	}

	@Test
	public void cancelledUpdateGoesOnToAutoLogin() throws Exception {
		System.setProperty("backend.version", "2");
		try {
			Activity splash = AppHost.launch();
			// Cancelling the update continues start-up. With no stored account, it ends on the
			// login screen.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertTrue(AppHost.rest(splash, 20000) instanceof LogonActivity);
		} finally {
			System.clearProperty("backend.version");
		}
	}

	@Test
	public void installerThatCannotStartIsReportedAsAFailureOnly() throws Exception {
		// With activity checking on, startActivity throws when nothing resolves the intent, so the
		// installer fails to start.
		shadowOf(AppHost.app()).checkActivities(true); // no installer on this phone
		final List<Integer> told = new ArrayList<Integer>(); // as SplashActivity's handler gets them
		// Stands in for the splash's handler and records each message's what value in arrival
		// order.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new DownLoadApkUtil(host).showDownloadDialog("版本升级", "确认升级？", host.getString(R.string.server_url) + "apk/zalrono.apk",
				"ZalroNoUpdate", false, handler);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the first message, then idles 300 ms so any later message would arrive. The
		// list must hold exactly one failure code.
		assertTrue(AppHost.waitFor(() -> !told.isEmpty(), 20000));
		AppHost.idle(300);
		assertEquals(Arrays.asList(1002), told); // INSTALL_APP_FAIL, and no INSTALL_APP_OK after it
	}

	@Test
	public void subjectCountsLoadOffTheCallersThreadWhenATokenIsHeld() throws Throwable {
		// Logging in first gives the loader a token, so it fetches the counts.
		AppHost.login("student", "123456");
		// mathBean is cleared so its reappearance marks that the counts arrived.
		GlobalApplication.mathBean = null;
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		// Holds the monitor of PoolingClientConnectionManager.class. If the loader worked on the
		// calling thread and needed that lock, getDataIfNoToken would block here. The 5 s cap
		// releases the lock even if the test fails early.
		new Thread(() -> { // the network busy for a while
			synchronized (PoolingClientConnectionManager.class) {
				held.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// released
				}
			}
		}).start();
		// The lock must be held before the loader is called, or the check below would prove
		// nothing.
		held.await();
		final boolean[] loaded = new boolean[1];
		LoadAllClassDataUtil.getDataIfNoToken(new OnLoadAllClassDataCompletionListener() {
			@Override
			public void onLoadAllClassDataCompletion() {
				loaded[0] = true;
			}
		});
		// A null mathBean right after the call shows the method returned before the counts were
		// loaded.
		assertEquals(null, GlobalApplication.mathBean); // returned at once, the counts still on their way
		release.countDown();
		// Releasing the lock lets the background load finish and call the listener.
		assertTrue(AppHost.waitFor(() -> loaded[0], 20000));
		assertTrue(GlobalApplication.mathBean != null);
	}

	@Test
	public void storedAccountLogsInToWelcomeFirstThenHomeBoardWithSubjectCounts() throws Throwable {
		// Two math notes and one English note, with only the first math note due today.
		Activity board = home("j7auto", new int[] { 2, 2, 3 }, new boolean[] { true, false, false });
		assertTrue(board instanceof SubjectSelectionActivity_new);
		assertEquals(2, GlobalApplication.mathBean.getAll());
		assertEquals(1, GlobalApplication.mathBean.getToday());
		assertEquals(1, GlobalApplication.englishBean.getAll());
		assertEquals(0, GlobalApplication.physicalBean.getAll());
		// The recommended count is the number due today across all subjects, here 1.
		assertEquals(1, GlobalApplication.recommendBean.getToday());
	}

	@Test
	public void autoLoginWithWrongStoredPasswordOpensLoginScreen() throws Exception {
		// A wrong stored password fails auto-login and falls back to the login screen.
		storeAccount("student", "wrong");
		assertTrue(AppHost.launch() instanceof LogonActivity);
	}

	@Test
	public void autoLoginWithoutNetworkSaysSoAndOpensLoginScreen() throws Exception {
		storeAccount("student", "123456");
		// Without a network the splash cannot auto-login; it shows the no-network toast and opens
		// the login screen.
		AppHost.network(-1);
		assertTrue(AppHost.launch() instanceof LogonActivity);
		assertEquals("检测不到网络", ShadowToast.getTextOfLatestToast());
	}
}
