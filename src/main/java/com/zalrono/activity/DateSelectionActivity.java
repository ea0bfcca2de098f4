/*
 * A month calendar where the user picks one day and hands it back to the caller. The grid's touch
 * listener treats a press and release that stay within 10 pixels as a tap that selects a day, and
 * a horizontal drag longer than 200 pixels as a swipe to another month; the arrow buttons change
 * months as well. The selected day is kept in the adapter's oldSelectedTag: taps rewrite it, and
 * the save button returns it as "resultTime". Calendar c is shared state: onCreate sets it to the
 * passed-in month, and changeMonth moves it and rebuilds the adapter's list from it.
 */
package com.zalrono.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.zalrono.R;
import com.zalrono.adapter.DateAdapter;
import com.zalrono.adapter.Mode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One onClick handles cancel, save and both month arrows, dispatched by view id.
 */
public class DateSelectionActivity extends BaseActivity implements
        View.OnClickListener {

    ImageView date_cancel;
    ImageView date_save;

    // GestureDetector用于探测手势 使用方法和触摸事件一样
    GestureDetector mGestureDetector;
    // 定义一个类型表示滑动的最小距离
    private static final int SWIPE_MIN_DISTANCE = 200;
    /**
     * Parses the incoming selectedDate and formats the header. parse reads only the leading year
     * and month, so a yyyy-MM-dd value lands on the first day of that month.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
    public SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy 年 MM 月");
    SimpleDateFormat sdf3 = new SimpleDateFormat("MM");

    public GridView gridview;
    public TextView year;

    // 设置两个Button上一月，下一月
    ImageButton next; // 下一月
    ImageButton previous; // 上一月

    // 日期适配器
    DateAdapter adapter;
    // min表示最小选项的position，max表示最大选项的position
    int minPosition = -100, maxPosition = 100;
    /**
     * 传进来的日期
     */
    String selectedDate;
    /* 是否设置提醒时间 */
    boolean setRecallTime;
    // isRange表示是否已选中一个范围
    boolean isRange = false;
    /**
     * The month on screen. It starts at the current time and is shifted only by changeMonth.
     */
    Calendar c = Calendar.getInstance();
    /**
     * Touch coordinates, written on ACTION_DOWN and ACTION_UP and compared on ACTION_UP.
     */
    double startX = 0;
    double startY = 0;
    double endX = 0;
    double endY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        date_cancel = (ImageView) findViewById(R.id.date_cancel);
        date_save = (ImageView) findViewById(R.id.date_save);
        date_cancel.setOnClickListener(this);
        date_save.setOnClickListener(this);
        selectedDate = getIntent().getStringExtra("selectedDate");
        setRecallTime = getIntent().getBooleanExtra("setRecallTime",false);
        year = (TextView) findViewById(R.id.year);
        next = (ImageButton) findViewById(R.id.next);
        previous = (ImageButton) findViewById(R.id.previous);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        gridview = (GridView) findViewById(R.id.gridview);
        // Returning true consumes every touch, so tap and swipe handling both happen here.
        gridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView oldTV;
                switch (event.getAction()) {
                    // 用户按下action
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP: {
                        endX = event.getX();
                        endY = event.getY();
                        // 获得两次触摸的x，y偏移量
                        double xDistance = endX - startX;
                        double yDistance = endY - startY;
                        // A tap needs both offsets strictly between -10 and 10. For example, down
                        // at (100,200) and up at (105,195) gives offsets 5 and -5, which is a tap;
                        // up at (110,200) gives 10, which is not.
                        if (((xDistance >= 0 && xDistance < 10) || (xDistance < 0 && xDistance > -10)) && ((yDistance >= 0 && yDistance < 10) || (yDistance < 0 && yDistance > -10))) {
                            // The cell is picked from the press point, not from the release point.
                            int position = gridview.pointToPosition((int) startX, (int) startY);
                            gridview.getItemAtPosition(position);
                            // The adapter's map links grid positions to day cells; if no cell is
                            // registered for the position, the tap is ignored.
                            TextView view = adapter.map.get(position);
                            if (view == null)
                                break;
                            // The cell tag holds the day text in yyyy-MM-dd form, which is what
                            // dayFormat expects.
                            String currentSelectedDate = ((String) view.getTag()).trim();
                            /**判断日期是否小于当前日期*/
                            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date selectedDate = dayFormat.parse(currentSelectedDate);
                                // Only when setRecallTime is set, days before today are refused.
                                // Today is formatted and parsed again to drop its time of day, so
                                // today itself passes. If parsing fails, the error is printed and
                                // selection goes on.
                                if(setRecallTime&&selectedDate.before(dayFormat.parse(dayFormat.format(new Date())))){
                                    Toast.makeText(getApplicationContext(),"选择的日期不能小于当前日期",Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (view != null) {
                                // oldSelectedTag is the previously chosen day. findViewWithTag
                                // finds its cell only if that day is in the grid now shown.
                                String str = adapter.oldSelectedTag.trim();
                                // Tapping the selected day again clears the selection: both
                                // references point at that cell, so it gets the plain border, the
                                // adapter recolors its text, and the tag becomes empty. If the day
                                // is today, today's blue highlight is restored.
                                if ((oldTV = (TextView) gridview.findViewWithTag(str)) != null
                                        && oldTV.getTag().toString().trim()
                                        .equals(view.getTag().toString().trim())) {
                                    view.setBackgroundResource(R.drawable.rounded_corner_border_light);
                                    view.setTextColor(Color.BLACK);
                                    position = gridview.getPositionForView(oldTV);
                                    adapter.setTextColor(oldTV, position);
                                    adapter.oldSelectedTag = "";
                                    if (str.equals(adapter.sdf.format(adapter.today))) {
                                        oldTV.setBackgroundColor(0xff61c5f6);
                                        oldTV.setTextColor(0xffffffff);
                                    }
                                    break;
                                }
                                // A different day was chosen, so the old cell goes back to today's
                                // highlight or to the normal look.
                                if (oldTV != null) {
                                    if (str.equals(adapter.sdf.format(adapter.today))) {
                                        oldTV.setBackgroundColor(0xff61c5f6);
                                        oldTV.setTextColor(0xffffffff);
                                    } else {
                                        oldTV.setTextColor(Color.BLACK);
                                        position = gridview.getPositionForView(oldTV);
                                        adapter.setTextColor(oldTV, position);
                                        oldTV.setBackgroundResource(R.drawable.rounded_corner_border_light);
                                    }
                                }
                                // Records the new choice. This is the value save returns.
                                adapter.oldSelectedTag = ((String) view.getTag()).trim();
                                view.setBackgroundResource(R.color.date_selected_bg);
                                view.setTextColor(0xffffffff);
                            }
                        }
                        if ((endX - startX) < 10) {
                        }

                        // A rightward drag over 200 pixels shows the previous month, and a
                        // leftward one shows the next. A tap cannot also count as a swipe, because
                        // the tap limit of 10 is far below 200.
                        if (xDistance > 0
                                && xDistance > SWIPE_MIN_DISTANCE) {
                            // 向右滑动，切换到上一月
                            changeMonth(-1);
                            Animation slideDown = AnimationUtils.loadAnimation(
                                    getApplicationContext(), R.anim.slide_in_left);
                            gridview.startAnimation(slideDown);
                        } else if (xDistance < 0
                                && xDistance < -SWIPE_MIN_DISTANCE) {
                            // 向左滑动，切换到下一月
                            changeMonth(1);
                            Animation slideDown = AnimationUtils.loadAnimation(
                                    getApplicationContext(), R.anim.slide_in_right);
                            gridview.startAnimation(slideDown);
                        }
                        break;
                    }
                }

                // 由于我们不需要用到移动的动作，所以这样写就好了
                return true;
            }

        });
        // Opens on the month of the passed-in date, so an existing value shows up right away;
        // otherwise the current month is shown with no preselected day.
        try {
            //增加这个判断的目的是为了当日期编辑框中有日期时打开该页面直接落到选中的日期所在的月份。
            if(selectedDate!=null&&!"".equals(selectedDate)){
                c.setTime(sdf.parse(selectedDate));
                adapter = new DateAdapter(this, c, gridview, Mode.single, selectedDate);
            }else{
                adapter = new DateAdapter(this, c, gridview, Mode.single,"");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Header text uses the yyyy-MM pattern.
        year.setText(sdf.format(c.getTime()));
        gridview.setAdapter(adapter);
        // Range marking on item clicks. minPosition == -100 means no start yet; the first click
        // stores it and paints it blue. A later click at a higher position sets maxPosition,
        // paints min..max cyan and sets isRange (for example, clicks on 3 then 7 color cells 3 to
        // 7). A lower or equal click moves the start instead. The next click after a range whitens
        // min..max and starts again at the clicked cell.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                if (DateSelectionActivity.this.isRange == true) {
                    DateSelectionActivity.this.isRange = false;
                    for (int i = DateSelectionActivity.this.minPosition; i <= DateSelectionActivity.this.maxPosition; i++) {
                        gridview.getChildAt(i).setBackgroundColor(Color.WHITE);
                    }
                    gridview.getChildAt(position).setBackgroundColor(
                            Color.BLUE);
                    DateSelectionActivity.this.minPosition = position;
                    // Resets max back to its starting value of 100 once a range is cleared.
                    DateSelectionActivity.this.maxPosition = 100;
                    return;
                }
                if (DateSelectionActivity.this.minPosition != -100) {
                    if (DateSelectionActivity.this.minPosition < position) {
                        DateSelectionActivity.this.isRange = true;
                        DateSelectionActivity.this.maxPosition = position;
                        for (int i = DateSelectionActivity.this.minPosition; i <= maxPosition; i++) {
                            gridview.getChildAt(i)
                                    .setBackgroundColor(Color.CYAN);
                        }
                    } else {
                        gridview.getChildAt(DateSelectionActivity.this.minPosition)
                                .setBackgroundColor(Color.WHITE);
                        DateSelectionActivity.this.minPosition = position;
                        gridview.getChildAt(DateSelectionActivity.this.minPosition)
                                .setBackgroundColor(Color.BLUE);
                    }
                } else if (DateSelectionActivity.this.minPosition == -100) {
                    // 判断是否为空，是的话初始化。
                    DateSelectionActivity.this.minPosition = position;
                    gridview.getChildAt(DateSelectionActivity.this.minPosition)
                            .setBackgroundColor(Color.BLUE);
                }
            }
        });
    }

    /**
     * direction is -1 or 1. Calendar.add carries across years, so going back one month from
     * January gives December of the year before. The adapter's list is rebuilt from c before it is
     * notified, and then the header is updated.
     */
    private void changeMonth(int direction) {
        c.add(Calendar.MONTH, direction);
        adapter.updateList(c);
        adapter.notifyDataSetChanged();
        gridview.invalidate();
        gridview.requestLayout();
        year.setText(sdf.format(c.getTime()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_cancel:
                // Finishes without setResult, so the caller gets the default canceled result.
                finish();
                break;
            case R.id.date_save:
                Intent intent = new Intent();
                // After a deselect this is an empty string.
                intent.putExtra("resultTime", adapter.oldSelectedTag.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The arrows use the same month change and slide animations as swipes.
            case R.id.previous:
                changeMonth(-1);
                Animation slideDown = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_in_left);
                gridview.startAnimation(slideDown);
                break;
            case R.id.next:
                changeMonth(1);
                Animation slideDown2 = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slide_in_right);
                gridview.startAnimation(slideDown2);
                break;
            default:
                break;
        }
    }


}
