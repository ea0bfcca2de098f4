/*
 * Builds a month calendar for a GridView and handles picking either one day or a span of days in
 * it. getMonthList works out the month's length and the weekday of its first day and stores both
 * in static state. getCount reads that state to add blank leading cells. getView inflates each day
 * cell and tags it with the activity's year text plus a two-digit day. onClick later finds cells
 * by those tags and repaints them. The selection lives in begin, end, isRange and oldSelectedTag,
 * so any cell getView draws afterwards picks up its colours.
 */
package com.zalrono.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrono.R;
import com.zalrono.activity.DateSelectionActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adapter and click listener in one object, so the selection state written by onClick is the same
 * state getView reads when cells are redrawn.
 */
public class DateAdapter extends BaseAdapter implements View.OnClickListener {
	private final Mode m;
	/**
	 * Static, so every adapter instance shares one month list; getMonthList refills it, and only
	 * its size, the month's day count, is read.
	 */
	static ArrayList<Calendar> list = new ArrayList<Calendar>();
	private final Context mContext;
	/**
	 * Tag of the single-mode selection, in the same year-dash-day form getView builds; starts as
	 * the selectedDate passed in.
	 */
	public String oldSelectedTag = "";

	/* 日历的表格 */
	public GridView gridview;
	public View view = null;
	/**
	 * Index of the day getView renders, taken from the position less the leading blank cells, so
	 * it stays below the month's length however often the grid asks for a cell.
	 */
	public int step = 0;
	/**
	 * Weekday of the month's first day, 0 for Sunday through 6 for Saturday, written by
	 * getMonthList; it is also the number of blank cells before day one.
	 */
	static int firstDayOfWeek = 0;

	public Date current;
	/**
	 * In single mode begin is the chosen day; in range mode begin is set first, and end only once
	 * a later date is clicked.
	 */
	public Date begin;
	public Date end;
	public Calendar cToday;
	public Calendar cBegin;
	public Calendar cEnd;
	public Date today;
	public ArrayList<TextView> tvList = new ArrayList<TextView>();
	public HashMap<Integer, TextView> map = new HashMap<Integer, TextView>();
	public LayoutInflater inflater;
	public String selectedDate;
	public SimpleDateFormat sdf;
	/**
	 * Two-digit day strings indexed by step, so day 1 at index 0 gives "01" for the yyyy-MM-dd
	 * tags.
	 */
	private final String[] days = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
			"31", };
	/**
	 * True only while both begin and end are set in range mode; it picks the onClick branch and
	 * makes setBeginEnd mark both ends.
	 */
	private boolean isRange;
	public Date singleDate;
	public DateAdapter(Context mContext, Calendar cToday, GridView gridview,
			Mode m, String selectedDate) {

		this.mContext = mContext;
		this.m = m;
		this.gridview = gridview;
		this.sdf = new SimpleDateFormat("yyyy-MM-dd");
		list.clear();
		this.selectedDate = selectedDate;
		this.oldSelectedTag = selectedDate;
		// The passed calendar chooses the month shown, and getMonthList also moves that same
		// calendar to the month's last day.
		list = getMonthList(cToday);

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These fields hold the current moment and share one Calendar object, independent of the
		// month being shown.
		this.cToday = Calendar.getInstance();
		cBegin = this.cToday;
		cEnd = this.cToday;
		today = new Date();
	}

	public void updateList(Calendar cToday) {
		list.clear();
		// The month is rebuilt and step reset before notifying, so the grid redraws with the new
		// blank count and length.
		list = getMonthList(cToday);
		step = 0;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		int len = 0;
		// 月初之前需要补足的空白格子数
		switch (firstDayOfWeek) {
		case 0:
			len = list.size();
			break;
		case 1:
			len = list.size() + 1;
			break;
		case 2:
			len = list.size() + 2;
			break;
		case 3:
			len = list.size() + 3;
			break;
		case 4:
			len = list.size() + 4;
			break;
		case 5:
			len = list.size() + 5;
			break;
		case 6:
			len = list.size() + 6;
			break;
		default:
			break;
		}

		return len;

	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new cell on every call rather than reusing convertView. With 3 blanks, position 3
	 * gives step 0, shown as 1 with tag suffix "01", and position 32 gives step 29, shown as 30.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		view = inflater.inflate(R.layout.item, null);
		step = position - firstDayOfWeek;
		if (position == 0) {
			// Position 0 shows day 1 only when the month starts on Sunday and the grid has no
			// children yet; any later call for position 0 gets a blank cell.
			if (parent.getChildCount() == 0 && firstDayOfWeek == 0) {
				tv = (TextView) view.findViewById(R.id.tv);
				map.put(position, tv);
				tvList.add(tv);
				tv.setText((step + 1) + "");

				// The tag is the activity's year field text, a dash and the two-digit day; onClick
				// and the range painters find cells again by this tag.
				String tag = ((DateSelectionActivity) mContext).year.getText()
						.toString().trim()
						+ "-" + (days[step]);
				tv.setTag(tag);
				// Inside this branch position and firstDayOfWeek are both 0, so the bordered
				// background is the one applied.
				if (position == firstDayOfWeek) {

					tv.setBackgroundResource(R.drawable.rounded_corner_border_light);
				} else {
					tv.setBackgroundResource(R.color.date_bg);
				}
				setTextColor(tv, position);

				// Order matters: range fill, then today's colour, then the saved selection, then
				// the range ends, each later call overriding the background set earlier.
				if (m == Mode.range) {
					selectItemsUnderRange(tag, tv);
				}

				if (tag.equals(sdf.format(today))) {
					tv.setBackgroundResource(R.color.date_today_bg);
					tv.setTextColor(Color.WHITE);
				}
				setColorForSelectedDate(tag, tv);
				setBeginEnd(tag, tv);

				// step is recomputed from position at the start of the next call, so this
				// increment does not carry over.
				step += 1;
				return view;
			} else {

				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item, null);
				tv = (TextView) layout.findViewById(R.id.tv);
				tv.setBackgroundResource(R.color.date_bg);
				return layout;
			}

		} else {

			// 月初之前的空白格子
			if (position < firstDayOfWeek) {
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item, null);
				tv = (TextView) layout.findViewById(R.id.tv);
				tv.setBackgroundResource(R.color.date_bg);
				return layout;
			}
		}

		// Both branches add the cell to map and tvList on every call, so tvList grows with each
		// redraw. Only the second branch fades weekend columns and trims the day string.
		if (convertView == null) {

			tv = (TextView) view.findViewById(R.id.tv);
			map.put(position, tv);
			tvList.add(tv);
			tv.setText((step + 1) + "");
			String tag = ((DateSelectionActivity) mContext).year.getText()
					.toString().trim()
					+ "-" + (days[step]);
			tv.setTag(tag);
			if (m == Mode.range) {
				selectItemsUnderRange(tag, tv);
			}
			if (tag.equals(sdf.format(today))) {
				tv.setBackgroundResource(R.color.date_today_bg);
				tv.setTextColor(Color.WHITE);
			}
			setColorForSelectedDate(tag, tv);
			setBeginEnd(tag, tv);

			step += 1;

		} else {

			tv = (TextView) view.findViewById(R.id.tv);
			map.put(position, tv);
			tvList.add(tv);
			tv.setText((step + 1) + "");
			String tag = ((DateSelectionActivity) mContext).year.getText()
					.toString().trim()
					+ "-" + (days[step].trim());
			tv.setTag(tag);
			setTextColor(tv, position);

			if (m == Mode.range) {
				selectItemsUnderRange(tag, tv);
			}

			if (tag.equals(sdf.format(today))) {
				tv.setBackgroundResource(R.color.date_today_bg);
				tv.setTextColor(Color.WHITE);
			}
			setColorForSelectedDate(tag, tv);
			setBeginEnd(tag, tv);

			step += 1;
		}
		return view;

	}

	/**
	 * Colours the cell whose tag equals oldSelectedTag, which is the single-mode pick or the
	 * initial selectedDate.
	 */
	private void setColorForSelectedDate(String tag, TextView tv) {

		if (tag.equals(oldSelectedTag)) {
			tv.setBackgroundResource(R.color.date_selected_bg);
			tv.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Runs last in getView so these colours win: both range ends turn yellow once the range is
	 * complete, and in single mode the chosen day gets the today colour.
	 */
	private void setBeginEnd(String tag, TextView tv) {
		if (isRange) {
			String beginTag = sdf.format(begin);
			String endTag = sdf.format(end);
			if (tag.equals(beginTag)) {
				tv.setBackgroundColor(Color.YELLOW);// 黄色
			}
			if (tag.equals(endTag)) {
				tv.setBackgroundColor(Color.YELLOW);// 黄色
			}
		} else if (m == Mode.single && begin != null) {

			String beginTag = sdf.format(begin);

			if (tag.equals(beginTag)) {
				tv.setBackgroundResource(R.color.date_today_bg);
			}
		}

	}

	/**
	 * 设置文字的颜色，每行的第一列和最后一列变淡
	 */
	public void setTextColor(TextView tv, int position) {
		// Columns 0 and 6 are Sunday and Saturday, since position 0 is a Sunday; position 13 gives
		// 13 % 7 = 6 and is faded.
		if (position % 7 == 0 || position % 7 == 6) {
			tv.setTextColor(0x33000000);
		}

	}

	private void selectItemsUnderRange(String tag, TextView tv) {

		try {
			current = sdf.parse(tag);
			if (begin != null && end != null) {
				// Strictly between the ends, so begin and end are left for setBeginEnd; current is
				// shared with onClick and is overwritten for every cell drawn.
				if (current.after(begin) && current.before(end)) {
					tv.setBackgroundColor(Color.BLUE);// 蓝色
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	static SimpleDateFormat sdf2;

	/**
	 * 得到某年某月的天数且这月的第一天是星期几
	 * 
	 * @param cToday
	 * @return
	 */
	public static ArrayList<Calendar> getMonthList(Calendar cToday) {
		sdf2 = new SimpleDateFormat("yyyy-MM-dd");

		// Cleared here as well as by callers, since the list is static.
		list.clear();
		// 当前时间
		Date d = cToday.getTime();
		// 日历类
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(d);

		// 设置为本月第一天
		cal.set(Calendar.DATE, 1);
		// 获取日历
		Calendar cal2 = cToday;
		// 确定本月天数需要
		cal2.set(Calendar.DATE, 1);
		cal2.add(Calendar.MONTH, 1);
		cal2.add(Calendar.DATE, -1);
		// 获取本月天数
		int days = cal2.get(Calendar.DATE);

		// 这个月的第一天是星期几
		firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

		// The same Calendar object is added once per day, so the entries share one value and the
		// list size is the day count.
		list.add(cal);

		for (int i = 2; i <= days; i++) {
			cal.add(Calendar.DATE, 1);
			list.add(cal);
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (m) {
		case single:

			try {
				current = sdf.parse(v.getTag().toString().trim());
				// Clicking the already chosen day changes nothing; otherwise the previous cell is
				// found by its tag and whitened before the new one is marked.
				if (begin == null || !begin.equals(current)) {
					TextView oldSelectedTV = (TextView) gridview
							.findViewWithTag(oldSelectedTag);
					if (null != oldSelectedTV) {
						oldSelectedTV.setBackgroundColor(Color.WHITE);
					}
					begin = current;
					oldSelectedTag = v.getTag().toString().trim();
					v.setBackgroundResource(R.color.date_today_bg);
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			break;

		case range:

			try {

				current = sdf.parse(v.getTag().toString().trim());
				// With a complete range, clicking either end clears it, clicking before begin
				// starts over from that day, and clicking after end extends the range. A click
				// strictly inside matches no branch and does nothing.
				if (isRange) {
					if (current.equals(begin) || current.equals(end)) {

						Calendar beginTemp = Calendar.getInstance();// 获取起点日期
						Calendar endTemp = Calendar.getInstance();// 获取终点日期
						beginTemp.setTime(begin);
						endTemp.setTime(end);

						// Walks day by day from begin to end inclusive, whitening each cell; days
						// with no cell in the grid return null from findViewWithTag and are
						// skipped.
						while (!beginTemp.after(endTemp)) {// 循环对比，起始日期小于终点日期
							View p = gridview.findViewWithTag(sdf
									.format(beginTemp.getTime()).trim());

							if (p != null) {
								p.setBackgroundColor(Color.WHITE);
							}

							beginTemp.add(Calendar.DATE, 1);// 起始日期天数增1天
						}
						// Today's cell is repainted red after the sweep, since the sweep may have
						// whitened it.
						View p = gridview.findViewWithTag(sdf.format(today)
								.trim());
						if (p != null) {
							p.setBackgroundColor(Color.RED);
						}
						isRange = false;
						end = null;
						begin = null;
					} else if (current.before(begin)) {

						// 获取起点日期
						Calendar beginTemp = Calendar.getInstance();
						// 获取终点日期
						Calendar endTemp = Calendar.getInstance();
						beginTemp.setTime(begin);
						endTemp.setTime(end);

						while (!beginTemp.after(endTemp)) {
							String tagTemp = sdf.format(beginTemp.getTime())
									.trim();
							View p = gridview.findViewWithTag(tagTemp);
							if (p != null) {
								p.setBackgroundColor(Color.WHITE);
							}

							// 起始日期天数增1天
							beginTemp.add(Calendar.DATE, 1);
						}
						View p = gridview.findViewWithTag(sdf.format(today)
								.trim());
						if (p != null) {
							p.setBackgroundColor(Color.RED);
						}

						// The clicked day becomes the new begin and the selection goes back to the
						// one-end state.
						begin = current;
						v.setBackgroundColor(Color.YELLOW);// 黄色
						isRange = false;

						end = null;
					} else if (current.after(end)) {

						// 获取终点日期
						Calendar endTemp = Calendar.getInstance();
						// 获取当前点击的日期
						Calendar currentTemp = Calendar.getInstance();
						endTemp.setTime(end);
						currentTemp.setTime(current);

						// Starts at the old end, so that cell turns blue, and runs through the
						// clicked day, which is then repainted yellow as the new end.
						while (!endTemp.after(currentTemp)) {
							// 循环对比，终点日期不大于当前点击的日期
							View p = gridview.findViewWithTag(sdf.format(
									endTemp.getTime()).trim());
							if (p != null) {
								p.setBackgroundColor(Color.BLUE);
							}

							// 日期天数增1天
							endTemp.add(Calendar.DATE, 1);

						}
						View p = gridview.findViewWithTag(sdf.format(current)
								.trim());
						if (p != null) {
							p.setBackgroundColor(Color.YELLOW);// 黄色
						}
						View p2 = gridview.findViewWithTag(sdf.format(today)
								.trim());
						if (p2 != null) {
							p2.setBackgroundColor(Color.RED);
						}

						end = current;

					}
				} else {

					// No complete range yet: the first click sets begin, a later day sets end and
					// fills the span, and the same or an earlier day moves begin.
					if (begin == null) {
						begin = current;
						v.setBackgroundColor(Color.YELLOW);// 黄色

					} else {
						if (current.after(begin)) {

							end = current;
							isRange = true;
							v.setBackgroundColor(Color.YELLOW);// 黄色
							// 获取起点日期
							Calendar calendarBeginTemp = Calendar.getInstance();
							// 获取终点日期
							Calendar calendarEndTemp = Calendar.getInstance();
							calendarBeginTemp.setTime(begin);
							calendarEndTemp.setTime(end);

							// For begin day 3 and end day 6 this paints days 3 to 6 blue; then
							// days 3 and 6 are repainted yellow and today red.
							while (!calendarBeginTemp.after(calendarEndTemp)) {
								// 循环对比，起始日期小于终点日期
								View p = gridview.findViewWithTag(sdf.format(
										calendarBeginTemp.getTime()).trim());

								if (p != null) {
									p.setBackgroundColor(Color.BLUE);
								}

								// 起始日期天数增1天
								calendarBeginTemp.add(Calendar.DATE, 1);
							}

							View p = gridview.findViewWithTag(sdf.format(begin)
									.trim());
							View p2 = gridview.findViewWithTag(sdf.format(end)
									.trim());
							if (p != null) {
								p.setBackgroundColor(Color.YELLOW);
							}
							if (p2 != null) {
								p2.setBackgroundColor(Color.YELLOW);
							}
							View p3 = gridview.findViewWithTag(sdf.format(today)
									.trim());
							if (p3 != null) {
								p3.setBackgroundColor(Color.RED);
							}
						} else {

							View p = gridview.findViewWithTag(sdf.format(begin));
							if (p != null)
								p.setBackgroundColor(Color.WHITE);
							begin = current;
							v.setBackgroundColor(Color.YELLOW);// 黄色
						}
					}

				}
			} catch (ParseException e) {
			}

			break;
		}

	}
}
