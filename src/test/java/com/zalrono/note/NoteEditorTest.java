package com.zalrono.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.ZalroNoConfig;
import com.zalrono.activity.CropActivity;
import com.zalrono.activity.CustomZoomAnimation;
import com.zalrono.activity.NewWrongNoteActivity;
import com.zalrono.context.GlobalApplication;
import com.zalrono.server.BackendServer;
import com.zalrono.util.CheckTokenUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 9: a note made from a photo in the crop screen and the note editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditorTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.startOnce();
	}

	@Before
	public void login() throws Throwable {
		AppHost.phone();
		AppHost.mediaStore();
		CheckTokenUtils.storeNameAndPassword("j9edit", "j9pass");
		GlobalApplication.token = "";
		CheckTokenUtils.setToken();
	}

	@Test
	public void cropCutsThreeSectionsIntoTheEditor() throws Exception {
		Activity crop = crop();
		assertTrue(crop instanceof CropActivity);
		click(crop, R.id.crop_rotate_clockwise);
		for (int id : new int[] { R.id.crop_question_btn, R.id.crop_my_answer_btn, R.id.crop_right_answer }) {
			click(crop, id);
			AppHost.idle(500);
		}
		Activity editor = editor(crop);
		File dir = (File) editor.getIntent().getSerializableExtra("dir");
		assertEquals(3, dir.list().length);
		for (int id : new int[] { R.id.viewPager_nwn_question, R.id.viewPager_nwn_myanswer, R.id.viewPager_nwn_rightanswer }) {
			assertEquals(1, ((ViewPager) editor.findViewById(id)).getAdapter().getCount());
		}
	}

	// ---- the app's way to the editor, the device parts played by the test ----

	/** The subject screen's photo button and the camera's photo: the crop screen. */
	static Activity crop() throws Exception {
		Intent in = new Intent(AppHost.app(), CustomZoomAnimation.class).putExtra("subject", "数学");
		Activity subject = Robolectric.buildActivity(CustomZoomAnimation.class, in).setup().get();
		click(subject, R.id.specific_subject_take_photo);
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
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult last = null;
		for (ShadowActivity.IntentForResult r; (r = shadowOf(caller).getNextStartedActivityForResult()) != null;) {
			last = r;
		}
		Intent data = null;
		if (item == 0) {
			jpeg(new File(ZalroNoConfig.TAKE_PHOTO_PAHT));
		} else {
			data = new Intent().setData(Uri.fromFile(picked));
		}
		while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
			// the device app's intent is no screen of the app
		}
		AppHost.back(caller, last.intent, Activity.RESULT_OK, data);
	}

	static void jpeg(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setTextSize(80);
		c.drawText("1 + 1 = 3", 100, 500, p);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle(100);
	}
}
