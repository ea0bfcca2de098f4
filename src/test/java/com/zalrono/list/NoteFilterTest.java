/*
 * Filters the list of Chinese notes through FilterListActivity and its date, knowledge and tag
 * pickers. Before each case, it logs in and adds four notes of subject 1 through NoteListTest's
 * helpers. A case opens the subject's review list, opens the filter from it and sets fields: dates
 * with pickDate, and knowledge points and tags by tapping a view's text found with find. It then
 * completes the filter, hands the result back to the list and compares its rows. pickDate, find
 * and filterOf are package-visible for other list tests.
 */
package com.zalrono.list;

import static com.zalrono.list.NoteListTest.add;
import static com.zalrono.list.NoteListTest.open;
import static com.zalrono.list.NoteListTest.rows;
import static com.zalrono.list.NoteListTest.subjectScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrono.AppHost;
import com.zalrono.R;
import com.zalrono.activity.DateSelectionActivity;
import com.zalrono.activity.FilterListActivity;
import com.zalrono.bean.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Filtering the note list (issue 8): FilterListActivity with its date, knowledge and tag pickers,
 * against the replacement backend as account j8list (Chinese notes).
 */
@RunWith(RobolectricTestRunner.class)
public class NoteFilterTest {

	/** The given day of the month after this one. */
	static String nextMonth(int day) {
		// Moving to day 1 before adding a month keeps a late day from spilling over. For example,
		// 31 January becomes 1 January, then 1 February, then 15 February. Adding the month first
		// would clamp to the end of February.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Before
	public void chineseNotes() throws Throwable {
		AppHost.login("j8list", "j8pass");
		// Of these four, only the 2020-06-03 note matches the first case's filter. 06-01 has
		// recall today, not next month; 06-02 has 病句; 06-04 has no tag.
		add(1, "2020-06-01 10:00:00", NoteListTest.TODAY + " 00:00:00", "文言文@", "易错@");
		add(1, "2020-06-02 10:00:00", nextMonth(15) + " 00:00:00", "病句@", "易错@");
		add(1, "2020-06-03 10:00:00", nextMonth(15) + " 00:00:00", "文言文@", "易错@");
		add(1, "2020-06-04 10:00:00", nextMonth(15) + " 00:00:00", "文言文@", "");
	}

	/** Picks a day on DateSelectionActivity's month grid, opened from the given field, and saves it. */
	static void pickDate(Activity filter, int field, int monthsAhead, String date) {
		Activity picker = open(filter, field);
		assertTrue(picker instanceof DateSelectionActivity);
		// The picker opens on the current month; each tap on next moves one month ahead.
		for (int i = 0; i < monthsAhead; i++) {
			picker.findViewById(R.id.next).performClick();
		}
		AppHost.idle(300);
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// Date strings tag the text inside each day cell, so the tapped view is its parent.
		View cell = (View) grid.findViewWithTag(date).getParent();
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		// A down and an up 50 ms apart at the cell's middle make one tap on the grid.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		picker.findViewById(R.id.date_save).performClick();
		// Hands the picker's result back to the filter.
		AppHost.back(filter, picker);
	}

	/** The shown view with the given text. */
	static View find(View v, String text) {
		// Searches depth first in child order and returns the first TextView whose whole text
		// equals the given text. Returns null when there is none.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View find(Activity a, String text) {
		// Starting from the decor view searches the whole window.
		return find(a.getWindow().getDecorView(), text);
	}

	static Activity filterOf(Activity list) {
		Activity filter = open(list, R.id.condition_filter);
		assertTrue(filter instanceof FilterListActivity);
		return filter;
	}

	@Test
	public void filterByReviewDatesKnowledgeAndTagReloadsTheList() throws Throwable {
		Activity list = open(subjectScreen("语文"), R.id.all_review_wrong_topic);
		// Rows come newest creation first.
		assertEquals(Arrays.asList("2020-06-04", "2020-06-03", "2020-06-02", "2020-06-01"), rows(list));
		Activity filter = filterOf(list);
		// Recall window from the 1st to the 28th of next month, each picked one month ahead of the
		// picker's start.
		pickDate(filter, R.id.filter_start_recall_time, 1, nextMonth(1));
		pickDate(filter, R.id.filter_end_recall_time, 1, nextMonth(28));
		assertEquals(nextMonth(28), ((TextView) filter.findViewById(R.id.filter_end_recall_time)).getText().toString());
		// knowledge points from the backend's catalogue
		Activity knowledge = open(filter, R.id.filter_knowledge);
		// Gives the catalogue time to arrive from the backend.
		AppHost.idle(1500);
		ExpandableListView groups = (ExpandableListView) knowledge.findViewById(R.id.knowledge_listView);
		for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
			// Only the group whose label ends in 古诗文阅读 is expanded, so its child 文言文 becomes a
			// view that find can reach.
			if (((Group) groups.getExpandableListAdapter().getGroup(i)).string.endsWith("古诗文阅读")) {
				groups.expandGroup(i);
			}
		}
		AppHost.idle(300);
		find(knowledge, "文言文").performClick();
		knowledge.findViewById(R.id.knowledge_complete_btn).performClick();
		AppHost.back(filter, knowledge);
		assertEquals("文言文", ((TextView) filter.findViewById(R.id.filter_knowledge_content)).getText().toString());
		// tags of this subject's notes
		Activity tags = open(filter, R.id.filter_tag);
		AppHost.idle(1500);
		find(tags, "易错").performClick();
		AppHost.back(filter, tags);
		assertEquals("易错", ((TextView) filter.findViewById(R.id.filter_tag_content)).getText().toString());
		filter.findViewById(R.id.filter_list_complete).performClick();
		AppHost.back(list, filter);
		// The dates, 文言文 and 易错 together leave only one note.
		assertEquals(Arrays.asList("2020-06-03"), rows(list));
		// the list opened again is not filtered
		list.findViewById(R.id.wnl_return).performClick();
		list = open(subjectScreen("语文"), R.id.all_review_wrong_topic);
		// Filtering applied to that list screen alone, not to the next one.
		assertEquals(4, rows(list).size());
	}

	@Test
	public void startAfterEndIsToldAndAnOffSwitchOpensNoPicker() throws Throwable {
		Activity filter = filterOf(open(subjectScreen("语文"), R.id.all_review_wrong_topic));
		pickDate(filter, R.id.filter_end_recall_time, 1, nextMonth(1));
		// A start later than the end already picked is refused with the toast checked below.
		pickDate(filter, R.id.filter_start_recall_time, 1, nextMonth(28));
		assertEquals(filter.getString(R.string.illegal_time_setting_toast), ShadowToast.getTextOfLatestToast());
		// With this switch turned off, tapping the creation start field shows a toast instead of
		// opening a picker.
		filter.findViewById(R.id.switch0).performClick();
		filter.findViewById(R.id.filter_start_creation_time).performClick();
		assertEquals("开关没有打开，不能设置时间", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.next());
	}

	@Test
	public void aFilterNothingMatchesShowsAnEmptyList() throws Throwable {
		Activity list = open(subjectScreen("语文"), R.id.all_review_wrong_topic);
		assertEquals(4, rows(list).size());
		Activity filter = filterOf(list);
		// All the notes were created in 2020, so a creation start of today matches none.
		pickDate(filter, R.id.filter_start_creation_time, 0, NoteListTest.TODAY);
		filter.findViewById(R.id.filter_list_complete).performClick();
		AppHost.back(list, filter);
		assertEquals(0, rows(list).size());
	}

	@Test
	public void aMonthStartingOnSundayShowsItsFirstDayInItsCell() throws Throwable {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		int ahead = 0;
		// Steps month by month from the first of this month until a first falls on a Sunday; ahead
		// counts the steps.
		for (; c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY; ahead++) {
			c.add(Calendar.MONTH, 1);
		}
		String first = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		Activity filter = filterOf(open(subjectScreen("语文"), R.id.all_review_wrong_topic));
		// "yyyy-MM-" plus "15" gives the 15th of that month.
		pickDate(filter, R.id.filter_start_recall_time, ahead, first.substring(0, 8) + "15");
		// opened again, the picker starts on that month
		pickDate(filter, R.id.filter_start_recall_time, 0, first);
		assertEquals(first, ((TextView) filter.findViewById(R.id.filter_start_recall_time)).getText().toString());
	}

	@Test
	public void eachTagPickerOpenedMarksTheTappedTag() throws Throwable {
		Activity filter = filterOf(open(subjectScreen("语文"), R.id.all_review_wrong_topic));
		// Four pickers in turn: each new one must mark the tapped tag as selected.
		for (int i = 0; i < 4; i++) {
			Activity tags = open(filter, R.id.filter_tag);
			AppHost.idle(1500);
			View tag = find(tags, "易错");
			tag.performClick();
			assertTrue(tag.isSelected());
			AppHost.back(filter, tags);
		}
	}
}
