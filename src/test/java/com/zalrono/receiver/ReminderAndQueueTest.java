package com.zalrono.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.garlalia.core.EncryptString;
import com.garlalia.core.common.GlobalThreadPool;
import com.garlalia.core.http.PoolingClientConnectionManager;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.activity.CustomZoomAnimation;
import com.zalrono.activity.WelcomeActivity;
import com.zalrono.activity.WrongNoteListActivity_new;
import com.zalrono.bean.UpdatePendingBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.context.UploadPendingMap;
import com.zalrono.server.BackendServer;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.ServerURLConstantUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Review reminders and the offline queues, both run by the receivers the subject screen registers. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAndQueueTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.startOnce();
		AppHost.phone();
	}

	/** Starts the app with a stored account (splash auto-login, first login: the guide), backs out to the home board and opens its math tile. */
	private void subjectScreen(String name, String password) {
		AppHost.app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("name", name)
				.putString("password", EncryptString.getInstance().GetEncryptData(1, password)).commit();
		// the splash holds 3 s, longer than launch() waits when the login is quick
		Activity guide = AppHost.rest(AppHost.launch(), 10000);
		assertTrue(guide instanceof WelcomeActivity);
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.next().findViewById(R.id.math_layout).performClick();
		assertTrue(AppHost.next() instanceof CustomZoomAnimation);
	}

	private static HashMap<String, File> question() throws Exception {
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("question_0", AppHost.jpeg("q.jpg", 40, 30));
		return files;
	}

	private static List<WrongNoteBean> mathNotes() throws Throwable {
		return JsonParseUtil.parseWNB(PoolingClientConnectionManager.doHttpGet("api/wrongQuestion/list?subjectCode=2@&insertTime=&knowledges=&tags=&page=0&pageSize=10&token="
				+ GlobalApplication.token));
	}

	@Test
	public void reminderTimeReachedPostsNotificationThatOpensTheNotes() throws Throwable {
		subjectScreen("j11remind", "rem123");
		for (int i = 1; i <= 2; i++) {
			AppHost.addNote(AppHost.note(2, "2026-01-0" + i + " 08:00:00", "2026-02-01 00:00:00", "函数@", "", ""), question());
		}
		AppHost.addNote(AppHost.note(4, "2026-01-05 08:00:00", "2026-02-01 00:00:00", "力学@", "", ""), question());
		// the app reads the device's wall clock: keep the ticks within one minute
		while (Calendar.getInstance().get(Calendar.SECOND) > 40) {
			AppHost.idle(500);
		}
		final String now = new SimpleDateFormat("HH:mm").format(new Date());
		// the reminder screen's upload: math and physics at this minute, the other subjects unset
		HashMap<String, String> times = new HashMap<String, String>();
		for (int i = 1; i <= 6; i++) {
			times.put("subjectCode_" + i, i == 2 || i == 4 ? now : "");
		}
		times.put("token", GlobalApplication.token);
		PoolingClientConnectionManager.doHttpPost(ServerURLConstantUtil.UPDATE_REMINDER_TIME, times, null);
		final ShadowNotificationManager nm = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
		for (int i = 1; i <= 9; i++) {
			AppHost.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		}
		AppHost.idle(1000);
		assertEquals(0, nm.size()); // no time known on the device yet
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // the tenth re-reads the times
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return now.equals(AppHost.app().getSharedPreferences("data", Context.MODE_PRIVATE).getString("math", ""));
			}
		}, 10000));
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nm.size() > 1;
			}
		}, 15000));
		Notification n = nm.getNotification(2);
		assertEquals("j11remind，亲 今天 数学 有 2 道错题需要复习。", shadowOf(n).getContentText());
		assertEquals(AppHost.app().getString(R.string.time_reminder_notification_title), n.tickerText);
		n.contentIntent.send();
		Activity list = AppHost.next();
		assertTrue(list instanceof WrongNoteListActivity_new);
		String shown = AppHost.texts(list);
		assertTrue(shown, shown.contains("2026-01-01") && shown.contains("2026-01-02") && !shown.contains("2026-01-05"));
		// each subject's notification opens its own notes
		n = nm.getNotification(4);
		assertEquals("j11remind，亲 今天 物理 有 1 道错题需要复习。", shadowOf(n).getContentText());
		n.contentIntent.send();
		shown = AppHost.texts(AppHost.next());
		assertTrue(shown, shown.contains("2026-01-05") && !shown.contains("2026-01-01"));
	}

	@Test
	public void subjectScreenRecreatedFromSavedStateKeepsItsReceivers() {
		Intent in = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", "数学");
		Robolectric.buildActivity(CustomZoomAnimation.class, in).setup().recreate(); // e.g. a rotation
		for (String action : new String[] { Intent.ACTION_TIME_TICK, ConnectivityManager.CONNECTIVITY_ACTION }) {
			assertEquals(action, 1, shadowOf(AppHost.app()).getReceiversForIntent(new Intent(action)).size());
		}
	}

	@Test
	public void queuedNoteAndEditReachBackendOnWifi() throws Throwable {
		subjectScreen("j11queue", "que123");
		final Vector<UploadPendingMap> pending = GlobalApplication.getSingleUploadPending();
		// the editor's offline save, queued while there was no network
		pending.add(new UploadPendingMap(AppHost.note(2, "2026-03-01 09:00:00", "2026-03-05 00:00:00", "函数@", "", ""), question()));
		AppHost.network(ConnectivityManager.TYPE_WIFI);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the receiver first pauses 60 s, then sends
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pending.isEmpty();
			}
		}, 90000));
		List<WrongNoteBean> notes = mathNotes();
		assertEquals(1, notes.size());
		assertEquals("2026-03-05 00:00:00", notes.get(0).getRecallTime());

		// the detail screen's queued edit of that note goes out on the next Wi-Fi broadcast
		UpdatePendingBean edit = new UpdatePendingBean();
		edit.setParam("{\"delete\":[],\"update\":{\"recallTime\":\"2026-04-01\"}}");
		GlobalApplication.getUpdatePendingMap().put(notes.get(0).getId(), edit);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalApplication.getUpdatePendingMap().isEmpty();
			}
		}, 10000));
		assertEquals("2026-04-01 00:00:00", mathNotes().get(0).getRecallTime());

		// a note queued under a session that has since ended: the backend refuses it
		HashMap<String, String> note = AppHost.note(2, "2026-03-02 09:00:00", "2026-03-06 00:00:00", "函数@", "", "");
		note.put("token", "expired");
		pending.add(new UploadPendingMap(note, question()));
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final ThreadPoolExecutor pool = GlobalThreadPool.getGlobalThreadPoolInstance();
		// after another 60 s pause the sending thread tries it once (the refusal clears the app's
		// token) and ends, the note kept for the next broadcast
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(GlobalApplication.token) && pool.getActiveCount() == 0;
			}
		}, 90000));
		assertEquals(1, pending.size());
	}
}
