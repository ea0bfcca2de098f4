package com.zalrono.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalrono.bean.UploadPendingBean;
import com.zalrono.dao.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void noteFromServerIsStoredOnceAndLocalNoteAwaitsUpload() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		long id = db.insertNewWrongNote(1, "42", "2", "2026-12-01 10:00:00");
		assertTrue(id > 0);
		assertEquals(-1, db.insertNewWrongNote(1, "42", "2", "2026-12-01 10:00:00"));
		Cursor c = db.getDetailByServerID("42");
		assertTrue(c.moveToFirst());

		long local = db.insertNewWrongNote(0, 4);
		long k = db.insertKnowledge(0, "力学");
		db.insertKnowledgeWrongNote(local, k);
		db.insertImage(local, 1, "/sdcard/q.jpg", 0);
		db.insertRecallPlan(local, "2026-12-20 00:00:00");
		ArrayList<UploadPendingBean> pending = db.getUploadPendingBean();
		assertEquals(1, pending.size());
		assertEquals(4, pending.get(0).getSubject_code());
		assertEquals("力学@", pending.get(0).getKnowledges());
		assertEquals("/sdcard/q.jpg", pending.get(0).getImgs().get(0).getPath());
	}
}
