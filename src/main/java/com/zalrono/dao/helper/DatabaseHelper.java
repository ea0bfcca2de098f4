/*
 * Keeps the local SQLite store of wrong notes: one wrongnotes row per note, with child tables
 * keyed by wn_id for images, experience text and audio, recall time, and links to knowledge points
 * and tags. Every query method goes through getDatabase, which opens one writable connection and
 * keeps it in a static field shared by all instances. Notes made on the device start with extra_1
 * 'uploading', and getUploadPendingBean gathers those rows and their children into beans. Notes
 * from the server go through getIdByServerid, which replaces the row by server id and rebuilds its
 * links, experience, images and recall time.
 */
package com.zalrono.dao.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalrono.bean.UploadPendingBean;
import com.zalrono.bean.UploadPendingImg;
import com.zalrono.bean.WrongNoteBean;
import com.zalrono.dao.model.ImageTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

	// Logcat tag
	private static final String LOG = "DatabaseHelper";

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "wrongbook.db";

	// Table Create Statements
	private static final String CREATE_TABLE_KNOWLEDGE = "CREATE TABLE knowledges(id INTEGER PRIMARY KEY,pid INTEGER,content TEXT UNIQUE,extra_1 TEXT,extra_2 TEXT)";

	// Knowledge wrongnote table create statement
	private static final String CREATE_TABLE_KNOWLEDGE_WRONGNOTE = "CREATE TABLE knowledge_wrongnote(id INTEGER PRIMARY KEY,k_id INTEGER,wn_id INTEGER,extra_1 TEXT,extra_2 TEXT)";

	// Experience table create statement
	private static final String CREATE_TABLE_EXPERIENCE = "CREATE TABLE experiences(_id INTEGER PRIMARY KEY,text TEXT,audio_path TEXT,wn_id INTEGER,extra_1 TEXT,extra_2 TEXT)";

	// Image table create statement
	private static final String CREATE_TABLE_IMAGE = "CREATE TABLE images(_id INTEGER PRIMARY KEY,type INTEGER,numbers INTEGER,path TEXT,wn_id INTEGER,extra_1 TEXT,extra_2 TEXT)";

	// Recall plan table create statement
	private static final String CREATE_TABLE_RECALL_PLAN = "CREATE TABLE recall_plan(_id INTEGER PRIMARY KEY,time DATETIME,wn_id INTEGER,extra_1 TEXT,extra_2 TEXT)";

	// Tag table create statement
	private static final String CREATE_TABLE_TAG = "CREATE TABLE tags(id INTEGER PRIMARY KEY,content TEXT ,wn_id INTEGER,extra_1 TEXT,extra_2 TEXT)";

	// Tag wrongnote table create statement
	private static final String CREATE_TABLE_TAG_WRONG_NOTE = "CREATE TABLE tag_wrongnote(id INTEGER PRIMARY KEY,tag_id INTEGER,wn_id INTEGER,extra_1 TEXT,extra_2 TEXT)";

	// WrongNote table create statement
	private static final String CREATE_TABLE_WRONG_NOTE = "CREATE TABLE wrongnotes(_id INTEGER PRIMARY KEY,creation_time DATETIME,server_id TEXT,status INTEGER,extra_1 TEXT,extra_2 TEXT)";
	

	/**
	 * Only records the name and version; the file is opened, and onCreate or onUpgrade run, on the
	 * first getWritableDatabase call, which happens inside getDatabase.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper once, when wrongbook.db does not exist yet; no table declares a
	 * foreign key, so the order of these statements does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// creating required tables
		db.execSQL(CREATE_TABLE_EXPERIENCE);
		db.execSQL(CREATE_TABLE_IMAGE);
		db.execSQL(CREATE_TABLE_KNOWLEDGE);
		db.execSQL(CREATE_TABLE_KNOWLEDGE_WRONGNOTE);
		db.execSQL(CREATE_TABLE_RECALL_PLAN);
		db.execSQL(CREATE_TABLE_TAG);
		db.execSQL(CREATE_TABLE_TAG_WRONG_NOTE);
		db.execSQL(CREATE_TABLE_WRONG_NOTE);
		
		Log.v(LOG, "CREATE ALL TABLES ......END");
	}

	/**
	 * Any version change drops all eight tables and recreates them empty, so every stored note is
	 * lost; IF EXISTS lets each drop run even when that table was never created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS experiences");
		db.execSQL("DROP TABLE IF EXISTS images");
		db.execSQL("DROP TABLE IF EXISTS knowledges");
		db.execSQL("DROP TABLE IF EXISTS knowledge_wrongnote");
		db.execSQL("DROP TABLE IF EXISTS recall_plan");
		db.execSQL("DROP TABLE IF EXISTS tags");
		db.execSQL("DROP TABLE IF EXISTS tag_wrongnote");
		db.execSQL("DROP TABLE IF EXISTS wrongnotes");
		// create new tables
		onCreate(db);
	}

	/**
	 * Shared by every instance; the methods below assign getDatabase's result back to it, which
	 * changes nothing once it has been set.
	 */
	private static SQLiteDatabase db;

	/**
	 * The handle lives in a static field, so every DatabaseHelper instance after the first reuses
	 * the connection opened by whichever instance got here first. The lock is the class's, so two
	 * instances on two threads don't both open it and create the tables.
	 */
	public SQLiteDatabase getDatabase() {
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db;
			// The first call opens or creates the file, and onCreate or onUpgrade may run before
			// it returns.
			if (DatabaseHelper.db == null) {
				db = getWritableDatabase();
				DatabaseHelper.db = db;
			} else {
				db = DatabaseHelper.db;
			}
			return db;
		}
	}

	/**
	 * insertOrThrow raises SQLException when the insert fails instead of returning -1; on success
	 * the result is the new _id.
	 */
	public long insertExperience(long wn_id, String text, String audio_path) {
		ContentValues values = new ContentValues();
		values.put("wn_id", wn_id);
		values.put("text", text);
		values.put("audio_path", audio_path);

		db = getDatabase();
		return db.insertOrThrow("experiences", null, values);
	}

	/**
	 * numbers is the image's position within its type; getImagesByID and getImgOfMyAnswer sort on
	 * it.
	 */
	public long insertImage(long wn_id, int type, String path, int number) {
		ContentValues values = new ContentValues();
		values.put("wn_id", wn_id);
		values.put("path", path);
		values.put("type", type);
		values.put("numbers", number);

		db = getDatabase();
		return db.insertOrThrow("images", null, values);
	}

	/**
	 * All types come back in one cursor ordered only by numbers, so the first question, my-answer
	 * and right-answer images sit side by side and the caller tells them apart by type.
	 */
	public Cursor getImagesByID(int wn_id) {
		String sql = "select type,path,numbers from images where wn_id=? order by numbers asc";
		db = getDatabase();
		// The int is bound as text, but the INTEGER affinity of wn_id makes SQLite compare it as a
		// number, so the match still works.
		Cursor c = db.rawQuery(sql, new String[] { "" + wn_id });
		return c;
	}

	/**
	 * Each call adds a link row; nothing in the table stops the same pair from being stored twice.
	 */
	public long insertKnowledgeWrongNote(long wn_id, long k_id) {
		ContentValues values = new ContentValues();
		values.put("wn_id", wn_id);
		values.put("k_id", k_id);

		db = getDatabase();
		return db.insertOrThrow("knowledge_wrongnote",
				null, values);
	}

	/**
	 * time is stored as the given string, and getRecallPlanTime returns that same string.
	 */
	public long insertRecallPlan(long wn_id, String time) {
		ContentValues values = new ContentValues();
		values.put("wn_id", wn_id);
		values.put("time", time);

		db = getDatabase();
		return db.insertOrThrow("recall_plan", null, values);
	}

	/**
	 * The tag row holds only its text; a note is tied to it through insertTagWrongNote, as
	 * getIdByServerid does right after.
	 */
	public long insertTag(long wn_id, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);

		db = getDatabase();
		return db.insertOrThrow("tags", null, values);
	}

	/**
	 * The int lands in a TEXT column and is stored as text; tags has no UNIQUE constraint, so the
	 * same content can be inserted more than once.
	 */
	public long insertTagFromServer(int subjectCode, String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("extra_1", subjectCode);
		db = getDatabase();
		return db.insertOrThrow("tags", null, values);
	}

	public long insertTagWrongNote(long wn_id, long tag_id) {
		ContentValues values = new ContentValues();
		values.put("wn_id", wn_id);
		values.put("tag_id", tag_id);

		db = getDatabase();
		return db.insertOrThrow("tag_wrongnote", null, values);
	}

	/**
	 * extra_1 'uploading' is what getUploadPendingBean selects on; extra_2 holds the subject code
	 * as text, which that method parses back with Integer.parseInt.
	 */
	public long insertNewWrongNote(int status, int subjectCode) {
		ContentValues values = new ContentValues();
		// A new formatter per call, using the default locale and time zone of the device.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put("creation_time", sdf.format(new Date()));
		values.put("extra_1", "uploading");
		values.put("extra_2", "" + subjectCode);
		db = getDatabase();
		return db.insertOrThrow("wrongnotes", null, values);
	}

	/**
	 * call this to add the wrong note to database fetch from server
	 * 
	 * @param server_id
	 * @param subjectCode
	 * @return long the wrong note id, or -1 if a note with this server id
	 *         already exists
	 */
	public long insertNewWrongNote(int status, String server_id,
			String subjectCode, String creation_time) {
		// Checking the server id first keeps a note that is already downloaded from being inserted
		// twice.
		SQLiteDatabase db = getDatabase();
		String query = "select _id from wrongnotes where server_id=?";
		// Concatenation turns a null server_id into the four-letter text "null", so that lookup
		// never matches a NULL column.
		Cursor c = db.rawQuery(query, new String[] { "" + server_id });
		long result = -1;
		if (c.moveToFirst()) {
			return result;
		} else {
			// These rows get no extra_1, so getUploadPendingBean never picks up a note that came
			// from the server.
			ContentValues values = new ContentValues();
			values.put("creation_time", creation_time);
			values.put("server_id", server_id);
			values.put("status", 1);
			values.put("extra_2", subjectCode);
			result = db.insertOrThrow("wrongnotes", null, values);
		}
		return result;
	}

	/**
	 * The wrongnotes row is removed with the rows linked to it, so a note that later gets the same
	 * _id starts with none of them. A failure is printed and rolled back, and the caller is not told.
	 */
	public void deleteWrongNoteAssociation(long wrong_note_id) {
		String sql = "delete from wrongnotes where _id=?;";
		db = getDatabase();
		db.beginTransaction();
		try {
			// The table names are fixed literals, so concatenation only ever builds these five
			// statements, and the id is bound as an argument.
			for (String table : new String[] { "experiences", "images", "knowledge_wrongnote", "recall_plan", "tag_wrongnote" }) {
				db.execSQL("delete from " + table + " where wn_id=?", new Object[] { wrong_note_id });
			}
			db.execSQL(sql, new Object[] { wrong_note_id });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Columns are content at index 0 and id at index 1; the rows are not sorted.
	 */
	public Cursor getAllTags() {
		SQLiteDatabase db = this.getDatabase();
		Cursor cursor = db.rawQuery("select content,id from tags", null);
		return cursor;
	}

	/**
	 * content is UNIQUE in knowledges, so there is at most one match; -1 means no match, and the
	 * caller must check for it.
	 */
	public long getKnowledgeID(String content) {
		String sql = "select id from knowledges where content=?";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { content });
		if (c.moveToFirst()) {
			return c.getLong(0);
		}
		return -1;
	}

	/**
	 * Tag content is not unique, so when there are duplicates this returns the id of whichever row
	 * SQLite finds first.
	 */
	public long getTagID(String content) {
		String sql = "select id from tags where content=?";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { content });
		if (c.moveToFirst()) {
			return c.getLong(0);
		}
		return -1;
	}

	/**
	 * The cursor has one _id column and is empty when no note has this server id.
	 */
	public Cursor getDetailByServerID(String serverID) {
		String sql = "select _id  from wrongnotes  where server_id=?";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { serverID });
		return c;
	}

	/**
	 * The subquery goes through the link table; a knowledge linked twice to the same note still
	 * appears once, because IN only tests membership.
	 */
	public Cursor getKnowledgesByID(int wn_id) {
		String sql = "select content from knowledges where id in (select k_id from knowledge_wrongnote where wn_id=?)";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { "" + wn_id });
		return c;
	}

	/**
	 * Same membership lookup as getKnowledgesByID, going through tag_wrongnote.
	 */
	public Cursor getTagsByID(int wn_id) {
		String sql = "select content from tags where id in (select tag_id from tag_wrongnote where wn_id=?)";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { "" + wn_id });
		return c;
	}

	/**
	 * getUploadPendingBean keeps only the last row of this cursor.
	 */
	public Cursor getExperienceByID(int wn_id) {
		String sql = "select text,audio_path from experiences where wn_id=?";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { "" + wn_id });
		return c;
	}

	/**
	 * Empties every table in one transaction; a failure rolls all of them back and is only
	 * printed.
	 */
	public void removeAllData() {
		db = getDatabase();
		db.beginTransaction();
		try {
			String deleteSql = "delete from ";
			db.execSQL(deleteSql + "tag_wrongnote");
			db.execSQL(deleteSql + "tags");
			db.execSQL(deleteSql + "experiences");
			db.execSQL(deleteSql + "images");
			db.execSQL(deleteSql + "knowledge_wrongnote");
			db.execSQL(deleteSql + "knowledges");
			db.execSQL(deleteSql + "recall_plan");
			db.execSQL(deleteSql + "wrongnotes");
			db.execSQL(deleteSql + "images");
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Only the tags table is cleared; tag_wrongnote is left as it is.
	 */
	public void removeAllTag() {
		db = getDatabase();
		db.beginTransaction();
		try {
			String deleteSql = "delete from ";
			db.execSQL(deleteSql + "tags");
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * type is fixed to ImageTable.IMG_MY_ANSWER, and extra_1 gets 'add', the same mark that
	 * setImgToUpdate writes.
	 */
	public long insertCroppedImgForMyAnswerInWrongNoteActivity(int wn_id,
			String croppedImgPath, int imgOrder) {
		ContentValues values = new ContentValues();
		values.put("wn_id", wn_id);
		values.put("path", croppedImgPath);
		values.put("extra_1", "add");
		values.put("numbers", imgOrder);
		values.put("type", ImageTable.IMG_MY_ANSWER);

		SQLiteDatabase db = getDatabase();
		return db.insertOrThrow("images", null, values);
	}

	public Cursor getImgOfMyAnswer(int wn_id) {
		String sql = "select path from images where wn_id=? and type=2 order by numbers asc";
		db = this.getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { "" + wn_id });
		return c;
	}

	/**
	 * 'updating' is not 'uploading', so this mark does not put the note into
	 * getUploadPendingBean's list.
	 */
	public void setCurrentNoteToUpdate(String server_id) {
		String sql = "update wrongnotes set extra_1='updating' where server_id=?";
		db = this.getDatabase();
		db.execSQL(sql, new String[] { server_id });
	}

	/**
	 * Marks the row instead of deleting it; getImagesByID and getImgOfMyAnswer do not filter on
	 * extra_1, so they still return it.
	 */
	public void setImgToDelete(int currentWrongNoteID, String deletedPath) {
		String sql = "update images set extra_1='delete' where wn_id=? and path=?";
		db = this.getDatabase();
		db.execSQL(
				sql,
				new String[] { "" + currentWrongNoteID,
						deletedPath });
	}

	/**
	 * Every image of this note with that path is marked, because nothing makes the pair of wn_id
	 * and path unique.
	 */
	public void setImgToUpdate(int currentWrongNoteID, String updatePath) {
		String sql = "update images set extra_1='add' where wn_id=? and path=?";
		db = this.getDatabase();
		db.execSQL(
				sql,
				new String[] { "" + currentWrongNoteID,
						updatePath });
	}

	/**
	 * Only extra_1 is set; the text column is not changed here.
	 */
	public void updateExperienceText(int currentWrongNoteID) {
		String sql = "update experiences set extra_1='update' where wn_id=?";
		db = this.getDatabase();
		db.execSQL(sql, new String[] { "" + currentWrongNoteID });
	}

	/**
	 * Removes the links only; the knowledges rows stay and can be linked again.
	 */
	public void removeAllKnowledgesById(int currentWrongNoteID) {
		String sql = "delete from knowledge_wrongnote where wn_id=?";
		db = this.getDatabase();
		db.execSQL(sql, new String[] { "" + currentWrongNoteID });

	}

	/**
	 * Removes the links only; the tags rows stay, and getTagID can still find them.
	 */
	public void removeAllTagsById(int currentWrongNoteID) {
		String sql = "delete from tag_wrongnote where wn_id=?";
		db = this.getDatabase();
		db.execSQL(sql, new String[] { "" + currentWrongNoteID });
	}

	public int getIdByServerid(String serverId, WrongNoteBean bean) {
		long sec = System.currentTimeMillis();
		System.out.println("开始执行" + sec);
		// Deleting by server_id first lets insertNewWrongNote pass its duplicate check, so a fresh
		// row with a new _id is always inserted; child rows of the old _id are not touched here.
		String sql = "delete from wrongnotes where server_id=?";
		db = getDatabase();
		db.execSQL(sql, new String[] { serverId });
		// add all the data of the bean into the database
		long id_new_note = insertNewWrongNote(1, serverId, "" + bean.getSubjectCode(), bean.getInsertTime());
		int i;
		String[] knowledges = bean.getKnowledges();
		if (knowledges != null) {
			for (i = 0; i < knowledges.length; i++) {
				// Names are trimmed before lookup, so " algebra " matches "algebra"; unlike tags
				// below, a missing knowledge is not inserted.
				long kid = getKnowledgeID(knowledges[i].trim());
				insertKnowledgeWrongNote(id_new_note, kid);
			}
		}

		String[] tags = bean.getTags();
		if (tags != null) {
			for (i = 0; i < tags.length; i++) {
				// An unknown tag is created on the spot, so the link always points at a tag row
				// that exists.
				long tid = getTagID(tags[i].trim());
				if (-1 == tid) {
					tid = insertTag(id_new_note, tags[i].trim());
				}
				insertTagWrongNote(id_new_note, tid);
			}
		}

		String experienceText = bean.getExperienceText();
		String experienceAudio = bean.getAudio();
		// Nulls become empty strings, so experiences always gets one row for the note, even when
		// the bean has neither text nor audio.
		if (experienceText == null) {
			experienceText = "";
		}
		if (experienceAudio == null) {
			experienceAudio = "";
		}
		insertExperience(id_new_note, experienceText, experienceAudio);

		String[] question = bean.getQuestion();
		if (question != null) {
			for (i = 0; i < question.length; i++) {
				// The array index becomes numbers, so each type keeps its order on its own: three
				// question images get 0, 1, 2, and my-answer images start again at 0.
				insertImage(id_new_note, ImageTable.IMG_QUESTION, question[i], i);
			}
		}

		String[] myAnswer = bean.getMyAnswer();
		if (myAnswer != null) {
			for (i = 0; i < myAnswer.length; i++) {
				insertImage(id_new_note, ImageTable.IMG_MY_ANSWER, myAnswer[i], i);
			}
		}

		String[] rightAnswer = bean.getRightAnswer();
		if (rightAnswer != null) {
			for (i = 0; i < rightAnswer.length; i++) {
				insertImage(id_new_note, ImageTable.IMG_RIGHT_ANSWER, rightAnswer[i], i);
			}
		}

		// No recall_plan row is written when the bean has no recall time, and getUploadPendingBean
		// then reports an empty string.
		String recallTime = bean.getRecallTime();
		if (recallTime != null) {
			insertRecallPlan(id_new_note, recallTime);
		}
		// The cast keeps only the low 32 bits of the row id.
		return (int) id_new_note;
	}

	/**
	 * removes the wrong note with the given server id
	 * 
	 * @param server_id
	 */
	public void removeNoteByServerID(String server_id) {
		// Only the wrongnotes row goes; deleteWrongNoteAssociation is the method that also clears
		// the child tables.
		String sql = "delete from wrongnotes where server_id=?";
		db = this.getDatabase();
		db.execSQL(sql, new String[] { server_id });
	}

	/**
	 * content is UNIQUE, so inserting a name that already exists makes insertOrThrow throw a
	 * constraint exception.
	 */
	public long insertKnowledge(long pid, String content) {
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("content", content);
		db = getDatabase();
		return db.insertOrThrow("knowledges", null, values);
	}

	/**
	 * Runs outside a transaction and leaves knowledge_wrongnote as it is.
	 */
	public void removeKnowledges() {
		String deleteSql = "delete from ";
		db = getDatabase();
		db.execSQL(deleteSql + "knowledges");
	}

	/**
	 * One time column; the cursor is empty when the note has no recall plan.
	 */
	public Cursor getRecallPlanTime(long wn_id) {
		String sql = "select time from recall_plan where wn_id=?";
		db = getDatabase();
		Cursor c = db.rawQuery(sql, new String[] { "" + wn_id });
		return c;
	}

	/**
	 * 这个方法是用来准备把数据上传到服务器的。
	 */
	public ArrayList<UploadPendingBean> getUploadPendingBean() {
		ArrayList<UploadPendingBean> list = new ArrayList<UploadPendingBean>();
		String sql = "select _id,creation_time,extra_2 from wrongnotes where extra_1='uploading'";
		db = getDatabase();
		// Android's beginTransaction is exclusive, so all the reads for every note run on the
		// shared connection as one unit.
		db.beginTransaction();
		try {
			Cursor notes = db.rawQuery(sql, null);
			Cursor c;
			String knowledges,tags,temp;
			StringBuffer buf;
			while(notes.moveToNext()){
				 int wn_id = notes.getInt(0);
				String creation_time = notes.getString(1);
				// A value that is not a number throws here; the catch ends the loop, and the list
				// keeps the beans built so far.
				int subjectCode = Integer.parseInt(notes.getString(2));
				//get knowledges.
				 c = getKnowledgesByID(wn_id);
				 buf = new StringBuffer();
				 while(c.moveToNext()){
					 temp = c.getString(0);
					 // Each name is followed by '@', so ["a","b"] gives "a@b@"; trim strips only
					 // whitespace, so the trailing '@' stays, and a note with no knowledges gives
					 // "".
					 buf.append(temp).append("@");
				 }
				 knowledges = buf.toString().trim();
				//getTAGs
				c = getTagsByID(wn_id);
				// Tags are joined the same way, with a trailing '@'.
				buf = new StringBuffer();
				while(c.moveToNext()){
					temp = c.getString(0);
					buf.append(temp).append("@");
				}
				tags = buf.toString().trim();
				//getExperiences
				String experience_text = "";
				String experience_audio = "";
				// Both fields stay empty when the note has no experience row, and only the last
				// row counts when there are several.
				c = getExperienceByID(wn_id);
				while(c.moveToNext()){
					experience_text = c.getString(0);
					experience_audio = c.getString(1);
				}
				//getRecallPlanTime
				 c = getRecallPlanTime(wn_id);
				 String recall_time = "";
				// Only the last recall time is kept; the field stays empty when there is none.
				while(c.moveToNext()){
					recall_time = c.getString(0);
				}
				//get images#type,path,numbers
				 c = getImagesByID(wn_id);
				 ArrayList<UploadPendingImg> imgs = new ArrayList<UploadPendingImg>();
				 // Images of all three types go into one list, and each keeps its type and numbers
				 // so the receiver can group them again.
				 while(c.moveToNext()){
					int type = c.getInt(0);
					String path = c.getString(1);
					int number = c.getInt(2);
					imgs.add(new UploadPendingImg(type,path,number));
				 }
				//new bean
				UploadPendingBean bean = new UploadPendingBean(wn_id,creation_time,recall_time,subjectCode,experience_text,experience_audio,knowledges,tags,imgs);
				list.add(bean);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return list;
	}
}
