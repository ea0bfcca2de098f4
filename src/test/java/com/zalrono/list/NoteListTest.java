package com.zalrono.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.utils.StringEscapeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.activity.CustomZoomAnimation;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.context.GlobalApplication;
import com.zalrono.dao.helper.DatabaseHelper;
import com.zalrono.listener.OnLoadAllClassDataCompletionListener;
import com.zalrono.server.BackendServer;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.LoadAllClassDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The note list (issue 8) against the replacement backend, as account j8list: notes are added by the
 * app's own upload call, the list is opened from the subject screen or the home board's recommend tile.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void login() throws Throwable {
		BackendServer.startOnce();
		AppHost.phone();
		CheckTokenUtils.storeNameAndPassword("j8list", "j8pass");
		GlobalApplication.token = "";
		CheckTokenUtils.setToken();
		// the math board: 12 notes added January 1..12, due in the future
		for (int d = 1; d <= 12; d++) {
			add(2, String.format("2020-01-%02d 10:00:00", d), "2099-01-01 00:00:00", "函数@", "");
		}
	}

	/** A note as NewWrongNoteActivity uploads it (a resend of the same note is not stored twice). */
	static void add(int subject, String insertTime, String recallTime, String knowledges, String tags) throws Throwable {
		File jpeg = new File(AppHost.app().getCacheDir(), "Q" + insertTime.hashCode() + ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		HashMap<String, String> strings = new HashMap<String, String>();
		strings.put("token", GlobalApplication.token);
		strings.put("subjectCode", "" + subject);
		strings.put("tags", StringEscapeUtils.escapeJava(tags));
		strings.put("knowledges", StringEscapeUtils.escapeJava(knowledges));
		strings.put("experienceText", "");
		strings.put("recallTime", recallTime);
		strings.put("insertTime", insertTime);
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("question_0", jpeg);
		assertTrue(JsonParseUtil.uploadResParse(PoolingClientConnectionManager.doHttpPost("api/wrongQuestion/add", strings, files)).isSuccess());
	}

	/** The subject screen of the given subject, with the counts the app loads after login. */
	static Activity subjectScreen(String subject) {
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
		Intent intent = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", subject);
		return Robolectric.buildActivity(CustomZoomAnimation.class, intent).setup().get();
	}

	/** Taps a view and brings up the screen the app opens. */
	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return AppHost.next();
	}

	static PullToRefreshListView listView(Activity list) {
		return (PullToRefreshListView) list.findViewById(R.id.listView);
	}

	/** The rows' dates as shown, after the list has rested. */
	static List<String> rows(Activity list) {
		AppHost.idle(1500);
		ListView lv = listView(list).getListView();
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
			View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
			dates.add(((TextView) row.findViewById(R.id.list_creation_time)).getText().toString());
		}
		return dates;
	}

	static String day(int d) {
		return String.format("2020-01-%02d", d);
	}

	@Test
	public void browsePagesAndRefreshesFromTheSubjectScreen() throws Throwable {
		Activity list = open(subjectScreen("数学"), R.id.all_review_wrong_topic);
		assertEquals("全部错题", ((TextView) list.findViewById(R.id.wrong_note_list_title)).getText().toString());
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		assertEquals(day(12), rows.get(0));
		assertEquals(day(3), rows.get(9));
		// the first question image comes from the backend through the image cache
		ListView lv = listView(list).getListView();
		final View row = lv.getChildAt(1);
		assertTrue(AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView iv = (ImageView) row.findViewById(R.id.all_notes_item_image22);
				return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 40;
			}
		}, 10000));
		// the notes are cached in the local database
		for (WrongNoteBean w : com.zalrono.activity.WrongNoteListActivity_new.list) {
			assertTrue(new DatabaseHelper(list).getDetailByServerID(w.getId()).moveToFirst());
		}
		listView(list).pullUpToRefresh();
		rows = rows(list);
		assertEquals(12, rows.size());
		assertEquals(day(1), rows.get(11));
		add(2, "2020-02-01 10:00:00", "2099-01-01 00:00:00", "函数@", "");
		listView(list).pullDownToRefresh();
		rows = rows(list);
		assertEquals(13, rows.size());
		assertEquals("2020-02-01", rows.get(0));
	}
}
