package com.zalrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlalia.core.http.PoolingClientConnectionManager;
import com.garlalia.core.utils.StringEscapeUtils;
import com.zalrono.context.GlobalApplication;
import com.zalrono.server.BackendServer;
import com.zalrono.util.CheckTokenUtils;
import com.zalrono.util.JsonParseUtil;
import com.zalrono.util.ServerURLConstantUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The host's part for tests and the start command: a phone's storage and network, the main loop
 * run while the app's own threads work, and the activities the app starts brought up in turn.
 */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** External storage mounted with plenty of free space, as on a phone. */
	public static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		ShadowStatFs.registerStats(sd, 1 << 20, 1 << 19, 1 << 19);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(
					t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, t, 0,
					true, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Runs the main loop, the clock moving on, for about the given real time. */
	public static void idle(long millis) {
		long end = System.nanoTime() + millis * 1000000L;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		} while (System.nanoTime() < end);
	}

	/** Runs the main loop until the condition holds; false when it doesn't within the time. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) {
		return until(condition, millis, false);
	}

	private static boolean until(Callable<Boolean> condition, long millis, boolean realTime) {
		long end = System.nanoTime() + millis * 1000000L;
		try {
			while (!condition.call()) {
				if (System.nanoTime() > end) {
					return false;
				}
				if (realTime) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
					sleep(10);
				} else {
					idle(30);
				}
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Brings up the activity the app started last, or returns null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			intent = intent == null ? i : intent;
		}
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		// as on a phone, the intent crosses to the new screen as a copy, its extras unparcelled anew
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			intent.setExtrasClassLoader(cls.getClassLoader());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the app from the given screen, following the screens it opens, until it rests (quiet for longer than the splash holds). */
	public static Activity rest(Activity current, long millis) {
		long end = System.nanoTime() + millis * 1000000L;
		long quietSince = System.nanoTime();
		while (System.nanoTime() < end) {
			idle(50);
			Activity started = next();
			if (started != null) {
				current = started;
				quietSince = System.nanoTime();
			} else if (System.nanoTime() - quietSince > 3500 * 1000000L && !current.isFinishing()) {
				break;
			}
		}
		return current;
	}

	/** The launcher's start of the app: its MAIN activity, run until it rests (quiet for longer than the splash holds). */
	@SuppressWarnings("unchecked")
	public static Activity launch() {
		Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
			return rest(Robolectric.buildActivity(cls, main).setup().get(), 30000);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown text views, top to bottom. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen into a PNG file (needs native graphics). */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** As waitFor, but with the clock moving at about real speed (for app timing by System.currentTimeMillis). */
	public static boolean waitInRealTime(Callable<Boolean> condition, long millis) {
		return until(condition, millis, true);
	}

	/**
	 * A screen started for a result (one of the app's or a device app) returns to its caller as on a
	 * phone: the caller is stopped meanwhile, gets the result, and resumes.
	 */
	public static void back(Activity caller, Intent request, int resultCode, Intent data) {
		android.app.Instrumentation in = org.robolectric.util.ReflectionHelpers.getField(caller, "mInstrumentation");
		in.callActivityOnPause(caller);
		in.callActivityOnStop(caller);
		in.callActivityOnRestart(caller);
		in.callActivityOnStart(caller);
		shadowOf(caller).receiveResult(request, resultCode, data);
		in.callActivityOnResume(caller);
		idle(100);
	}

	/** The app's own screen, finished, returns its result (or none) to the caller. */
	public static void back(Activity caller, Activity finished) {
		back(caller, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * The phone's media store, which a camera intent with a file output asks (apps targeting SDK < 30)
	 * to scan the file: it answers with the file's Uri.
	 */
	public static void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreHost.class, android.provider.MediaStore.AUTHORITY);
	}

	public static class MediaStoreHost extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri u) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A phone logged in with a stored account, as the app is after a start: the backend up, the token renewed. */
	public static void login(String name, String password) throws IOException {
		BackendServer.startOnce();
		phone();
		CheckTokenUtils.storeNameAndPassword(name, password);
		GlobalApplication.token = "";
		CheckTokenUtils.setToken();
	}

	/** A note's fields as NewWrongNoteActivity's save sends them (tags, knowledges and text escaped as it does). */
	public static HashMap<String, String> note(int subject, String insertTime, String recallTime, String knowledges, String tags,
			String text) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("token", GlobalApplication.token);
		m.put("subjectCode", "" + subject);
		m.put("tags", StringEscapeUtils.escapeJava(tags));
		m.put("knowledges", StringEscapeUtils.escapeJava(knowledges));
		m.put("experienceText", StringEscapeUtils.escapeJava(text));
		m.put("recallTime", recallTime);
		m.put("insertTime", insertTime);
		return m;
	}

	/** Uploads a note as NewWrongNoteActivity does (file parts question_0.., audio, ...): whether the backend took it. */
	public static boolean addNote(HashMap<String, String> fields, HashMap<String, File> files) throws Throwable {
		return JsonParseUtil.uploadResParse(PoolingClientConnectionManager.doHttpPost(ServerURLConstantUtil.UPLOAD_NEW_NOTE, fields, files)).isSuccess();
	}

	/** A small black JPEG of the given size in the app's cache directory. */
	public static File jpeg(String name, int width, int height) throws IOException {
		File f = new File(app().getCacheDir(), name);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The phone's connection lost (false) or back (true): while it is lost no network is active and every request of the app fails to connect. */
	public static void online(boolean on) {
		network(on ? ConnectivityManager.TYPE_WIFI : -1);
		org.apache.http.impl.client.DefaultHttpClient lost = new org.apache.http.impl.client.DefaultHttpClient();
		lost.addRequestInterceptor(new org.apache.http.HttpRequestInterceptor() {
			public void process(org.apache.http.HttpRequest request, org.apache.http.protocol.HttpContext context) throws IOException {
				throw new java.net.ConnectException("network unreachable");
			}
		});
		org.robolectric.util.ReflectionHelpers.setStaticField(PoolingClientConnectionManager.class, "client", on ? null : lost);
	}
}
