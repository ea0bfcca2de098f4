/*
 * Checks the helper for the local note database on Robolectric's application. It covers server
 * notes being stored once, local notes queued for upload with their knowledge, images and recall
 * plan, and edit markers written to the extra_1 columns. It also covers a server note replacing
 * its old copy, a deleted note taking its rows along, a rebuild on upgrade, and the hour kept in a
 * creation time. Each case opens a new helper on the same application and reads raw rows through
 * first.
 */
package com.zalrono.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalrono.bean.UploadPendingBean;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.dao.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void noteFromServerIsStoredOnceAndLocalNoteAwaitsUpload() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// The four-argument form stores a note that already has a server id ("42"), so a positive
		// row id is expected back.
		long id = db.insertNewWrongNote(1, "42", "2", "2026-12-01 10:00:00");
		assertTrue(id > 0);
		// Inserting the same server id again returns -1 and adds no second row.
		assertEquals(-1, db.insertNewWrongNote(1, "42", "2", "2026-12-01 10:00:00"));
		Cursor c = db.getDetailByServerID("42");
		assertTrue(c.moveToFirst());

		// The two-argument form makes a note with no server id, here with subject code 4 (read
		// back at the first pending entry), so it joins the notes awaiting upload.
		long local = db.insertNewWrongNote(0, 4);
		long k = db.insertKnowledge(0, "力学");
		db.insertKnowledgeWrongNote(local, k);
		db.insertImage(local, 1, "/sdcard/q.jpg", 0);
		db.insertRecallPlan(local, "2026-12-20 00:00:00");
		// A second local note, with subject 2, makes two pending entries; the assertions read only
		// the first of them.
		db.insertNewWrongNote(0, 2);
		ArrayList<UploadPendingBean> pending = db.getUploadPendingBean();
		assertEquals(2, pending.size());
		assertEquals(4, pending.get(0).getSubject_code());
		// The pending bean's knowledges string ends each entry with '@', so one point "力学" reads
		// "力学@".
		assertEquals("力学@", pending.get(0).getKnowledges());
		assertEquals("/sdcard/q.jpg", pending.get(0).getImgs().get(0).getPath());
	}

	/**
	 * Binds the id as a string, then returns column 0 of the first row, or null when the query
	 * finds no row.
	 */
	private static String first(DatabaseHelper db, String sql, long id) {
		Cursor c = db.getDatabase().rawQuery(sql, new String[] { "" + id });
		return c.moveToFirst() ? c.getString(0) : null;
	}

	@Test
	public void noteEditsChangeTheStoredRows() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// The returned row id is narrowed to int for the calls below.
		int id = (int) db.insertNewWrongNote(1, "43", "2", "2026-12-01 10:00:00");
		db.insertImage(id, 2, "/sdcard/a.jpg", 0);
		db.insertExperience(id, "先画图", "");
		db.insertKnowledgeWrongNote(id, db.insertKnowledge(0, "光学"));
		db.insertTagWrongNote(id, db.insertTag(id, "粗心"));
		// Marking the image for deletion writes "delete" into its extra_1. Marking it for update
		// then overwrites that with "add".
		db.setImgToDelete(id, "/sdcard/a.jpg");
		assertEquals("delete", first(db, "select extra_1 from images where wn_id=?", id));
		db.setImgToUpdate(id, "/sdcard/a.jpg");
		assertEquals("add", first(db, "select extra_1 from images where wn_id=?", id));
		// An edited experience is marked "update" in the same column.
		db.updateExperienceText(id);
		assertEquals("update", first(db, "select extra_1 from experiences where wn_id=?", id));
		// Removing every knowledge and tag link leaves both queries for the note empty.
		db.removeAllKnowledgesById(id);
		db.removeAllTagsById(id);
		assertFalse(db.getKnowledgesByID(id).moveToFirst());
		assertFalse(db.getTagsByID(id).moveToFirst());
	}

	@Test
	public void serverNoteReplacesItsOldCopyWithItsLinks() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertNewWrongNote(1, "44", "2", "2026-12-01 10:00:00");
		// A knowledge row with the same content exists before the bean names it. The check below
		// still finds "热学" through the link table.
		db.insertKnowledge(0, "热学");
		WrongNoteBean bean = new WrongNoteBean();
		bean.setSubjectCode(4);
		bean.setInsertTime("2026-12-02 10:00:00");
		bean.setKnowledges(new String[] { "热学" });
		bean.setQuestion(new String[] { "/sdcard/q.jpg" });
		// Given the bean, the lookup for server id 44 returns the local id of the row now standing
		// for that note. The two assertions that follow show it is the only row for 44.
		int id = db.getIdByServerid("44", bean);
		Cursor c = db.getDetailByServerID("44");
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getInt(0));
		assertFalse(c.moveToNext()); // the old copy is gone
		assertEquals("热学", first(db, "select content from knowledges where id in (select k_id from knowledge_wrongnote where wn_id=?)", id));
		assertEquals("/sdcard/q.jpg", first(db, "select path from images where wn_id=?", id));
	}

	@Test
	public void deletedNoteTakesItsRowsAlong() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		long id = db.insertNewWrongNote(0, 3);
		db.insertImage(id, 1, "/sdcard/old.jpg", 0);
		db.insertExperience(id, "旧心得", "");
		// Removes the note together with its image and experience rows.
		db.deleteWrongNoteAssociation(id);
		long next = db.insertNewWrongNote(0, 3);
		// SQLite gives a new row max(rowid)+1, so deleting the newest note frees its _id again.
		// That is why the empty image and experience queries prove those rows were deleted, not
		// left under a reused id.
		assertEquals(id, next); // the newest _id is given again
		assertFalse(db.getImagesByID((int) next).moveToFirst());
		assertFalse(db.getExperienceByID((int) next).moveToFirst());
		db.deleteWrongNoteAssociation(next); // the cases share the database: no note left awaiting upload
	}

	@Test
	public void upgradeRebuildsTheTables() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertNewWrongNote(1, "45", "2", "2026-12-01 10:00:00");
		// Upgrading from 1 to 2 drops the stored notes: server id 45 is gone and can be inserted
		// again without the -1 duplicate result.
		db.onUpgrade(db.getDatabase(), 1, 2);
		assertFalse(db.getDetailByServerID("45").moveToFirst());
		assertTrue(db.insertNewWrongNote(1, "45", "2", "2026-12-01 10:00:00") > 0);
	}

	@Test
	public void afternoonNoteKeepsItsHour() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 15 o'clock
		int offset = (39 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY)) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(offset > 14 ? "GMT" + (offset - 24) : "GMT+" + offset));
		try {
			DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
			long id = db.insertNewWrongNote(0, 2);
			// Characters 12-13 of "yyyy-MM-dd HH:mm:ss" are the hour, so "15" shows the time is
			// stored on the 24-hour clock in the default zone.
			assertEquals("15", first(db, "select substr(creation_time, 12, 2) from wrongnotes where _id=?", id));
			db.deleteWrongNoteAssociation(id); // the cases share the database: no note left awaiting upload
		} finally {
			// Restored in finally so a failed assertion does not leave the shifted zone for later
			// cases.
			TimeZone.setDefault(zone);
		}
	}
}
