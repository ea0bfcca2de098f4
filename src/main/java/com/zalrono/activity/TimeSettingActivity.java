/*
 * Lets the user set a daily reminder time for each of six subject fields, using an hour wheel and
 * a minute wheel in a panel. Each time is stored as "HH:mm" in the "data" SharedPreferences, under
 * the tag that initView gives the field. Tapping a field opens the panel and records the field in
 * selectedText. From there, done saves the wheel time, cancel stores an empty string, and back or
 * the return view closes the panel without saving. The hour and minute fields mirror the wheels
 * and are refreshed when scrolling finishes or the panel opens. Any save sets mIsTimeChanged,
 * which onStop uses to ask ReminderTimeUtil to update reminder times once.
 */
package com.zalrono.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.scaleview.ScaleButton;
import com.garlalia.core.scaleview.ScaleEditText;
import com.garlalia.core.scaleview.ScaleRelativeLayout;
import com.garlalia.core.scaleview.ScaleTextView;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.R;
import com.zalrono.util.ReminderTimeUtil;
import com.zalrono.view.wheel.NumericWheelAdapter;
import com.zalrono.view.wheel.OnWheelChangedListener;
import com.zalrono.view.wheel.OnWheelClickedListener;
import com.zalrono.view.wheel.OnWheelScrollListener;
import com.zalrono.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 设置提醒时间
 */
public class TimeSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The field whose time the open wheel panel is editing; null means the panel is closed. Each
     * field's click opens the panel only while this is null, so taps on other fields are ignored
     * until done, cancel or back clears it.
     */
    private EditText selectedText;
    private boolean timeScrolled = false;

    ArrayList<EditText> subjectsEdit = new ArrayList<EditText>();

    /**
     * Last time chosen on the wheels, hour 0..23 and minute 0..59; the done branch formats these
     * values rather than reading the wheels directly.
     */
    private int hour, minute;
    private EditText math, physical, chemical, english, native_language, other;
    private ScaleButton cancel, done;
    private ScaleTextView returnBack;
    private ScaleRelativeLayout wheelPanel;
    private static final String SETTING_TIME = "设置";
    /**
     * Set by done or cancel and cleared in onStop, so reminders are updated once per stop after
     * any edit, not on every save.
     */
    private boolean mIsTimeChanged = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the views with
        // findViewById.
        setContentView(R.layout.activity_setting_time);
        getIntent().getBundleExtra("reminder_time_bundle");
        initView();
        // initView has to run first, otherwise these entries would be null.
        subjectsEdit.add(physical);
        subjectsEdit.add(chemical);
        subjectsEdit.add(english);
        subjectsEdit.add(native_language);
        subjectsEdit.add(other);
        subjectsEdit.add(math);

        // Both wheels start on the current local time. At 07:05 the hour wheel is set to item 7
        // and the minute wheel to item 5: both adapters start at 0, so an item index equals its
        // value.
        Calendar c = Calendar.getInstance();
        int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMinutes = c.get(Calendar.MINUTE);

        // Hours span 0..23, so the item index is the hour. setSelectedIndex tells the adapter
        // which index is current.
        hoursNumericWheelAdapter = new NumericWheelAdapter(this, 0, 23);
        hours = (WheelView) findViewById(R.id.hour);
        hoursNumericWheelAdapter.setSelectedIndex(curHours);
        hours.setViewAdapter(hoursNumericWheelAdapter);
        hours.setCyclic(true);

        // The "%02d" format pads minutes to two digits, so 5 is labelled "05".
        minsNumericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mins = (WheelView) findViewById(R.id.mins);
        minsNumericWheelAdapter.setSelectedIndex(curMinutes);
        mins.setViewAdapter(minsNumericWheelAdapter);
        mins.setCyclic(true);

        hours.setCurrentItem(curHours);
        mins.setCurrentItem(curMinutes);

        // Seeding these means that pressing done without scrolling saves the time the wheels show.
        hour = curHours;
        minute = curMinutes;

        // On every change, refreshItem moves the matching adapter's selected index to the new
        // item.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshItem(wheel, oldValue, newValue);
            }
        };
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        // Tapping a visible item makes it that wheel's current item.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
                wheel.recoveryCurrentTextView();
            }

            // Both wheels are read whenever either one stops, so hour and minute always match both
            // positions together.
            public void onScrollingFinished(WheelView wheel) {
                timeScrolled = false;
                hour = hours.getCurrentItem();
                minute = mins.getCurrentItem();
                wheel.changeCurrentTextView();

            }
        };
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);
    }

    /**
     * A missing key shows the "19:00" default. A key cleared to a blank value shows the
     * SETTING_TIME label instead.
     */
    private String getSpValue(SharedPreferences sp, String key) {
        String res = sp.getString(key, "19:00");
        if (StringUtils.isBlank(res)) {
            res = SETTING_TIME;
        }

        return res;
    }

    /**
     * Each field gets its SharedPreferences key as a tag, which onClick reads back to know where
     * to save. Fields are made non-focusable so a tap reaches the click listener instead of
     * starting text entry.
     */
    private void initView() {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);

        math = (ScaleEditText) findViewById(R.id.tv_math);
        math.setOnClickListener(this);
        math.setFocusable(false);
        math.setTag("math");
        math.setText(getSpValue(sp,"math"));

        physical = (ScaleEditText) findViewById(R.id.tv_physical);
        physical.setOnClickListener(this);
        physical.setFocusable(false);
        physical.setTag("physical");
        physical.setText(getSpValue(sp,"physical"));

        chemical = (ScaleEditText) findViewById(R.id.tv_chemical);
        chemical.setOnClickListener(this);
        chemical.setFocusable(false);
        chemical.setTag("chemical");
        chemical.setText(getSpValue(sp,"chemical"));

        english = (ScaleEditText) findViewById(R.id.tv_english);
        english.setOnClickListener(this);
        english.setFocusable(false);
        english.setTag("english");
        english.setText(getSpValue(sp,"english"));

        native_language = (ScaleEditText) findViewById(R.id.tv_native_language);
        native_language.setOnClickListener(this);
        native_language.setFocusable(false);
        // This field's key is "native", not the longer view name.
        native_language.setTag("native");
        native_language.setText(getSpValue(sp,"native"));

        other = (ScaleEditText) findViewById(R.id.tv_other);
        other.setOnClickListener(this);
        other.setFocusable(false);
        other.setTag("other");
        other.setText(getSpValue(sp,"other"));

        wheelPanel = (ScaleRelativeLayout) findViewById(R.id.top_frame);
        cancel = (ScaleButton) findViewById(R.id.time_cancel);
        cancel.setOnClickListener(this);

        done = (ScaleButton) findViewById(R.id.time_done);
        done.setOnClickListener(this);

        returnBack = (ScaleTextView) findViewById(R.id.time_setting_cancel);
        returnBack.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open wheel panel first, discarding the wheel choice; only a back press
        // with the panel closed finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (wheelPanel.getVisibility() == View.VISIBLE) {
                wheelPanel.setVisibility(View.GONE);
                selectedText = null;
            } else {
                finish();
            }
        }
        // Back is always reported as handled; other keys fall through to super.
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Uses the same two-step close as the back key.
        case R.id.time_setting_cancel:
            if (wheelPanel.getVisibility() == View.VISIBLE) {
                wheelPanel.setVisibility(View.GONE);
                selectedText = null;
            } else {
                finish();
            }
            break;
        case R.id.tv_math:
            if (selectedText == null) {
                wheelPanel.setVisibility(View.VISIBLE);
                selectedText = math;
                selectedText.setFocusable(true);
                setWheelToExistingTime(selectedText);
            }
            break;
        case R.id.tv_physical:
            if (selectedText == null) {
                wheelPanel.setVisibility(View.VISIBLE);
                selectedText = physical;
                selectedText.setFocusable(true);
                setWheelToExistingTime(selectedText);
            }
            break;
        case R.id.tv_chemical:
            if (selectedText == null) {
                wheelPanel.setVisibility(View.VISIBLE);
                selectedText = chemical;
                selectedText.setFocusable(true);
                setWheelToExistingTime(selectedText);
            }
            break;
        case R.id.tv_english:
            if (selectedText == null) {
                wheelPanel.setVisibility(View.VISIBLE);
                selectedText = english;
                selectedText.setFocusable(true);
                setWheelToExistingTime(selectedText);
            }
            break;
        case R.id.tv_native_language:
            if (selectedText == null) {
                wheelPanel.setVisibility(View.VISIBLE);
                selectedText = native_language;
                selectedText.setFocusable(true);
                setWheelToExistingTime(selectedText);
            }
            break;
        case R.id.tv_other:
            if (selectedText == null) {
                wheelPanel.setVisibility(View.VISIBLE);
                selectedText = other;
                selectedText.setFocusable(true);
                setWheelToExistingTime(selectedText);
            }
            break;
        // Clearing stores an empty string rather than removing the key, so getSpValue shows
        // SETTING_TIME, not the "19:00" default.
        case R.id.time_cancel:
            mIsTimeChanged = true;
            selectedText.setText(SETTING_TIME);
            wheelPanel.setVisibility(View.GONE);

            String subStr = (String) selectedText.getTag();
            // commit writes before returning, so the cleared value is stored before onStop runs.
            getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString(subStr, "").commit();

            selectedText = null;
            break;
        case R.id.time_done:
            mIsTimeChanged = true;

            String hourStr, minStr;
            // Both parts are zero-padded to two digits, so hour 7 and minute 5 give "07:05". The
            // same string is shown and stored, which lets setWheelToExistingTime split it back
            // later.
            if (hour < 10) {
                hourStr = ("0" + hour);
            } else {
                hourStr = ("" + hour);
            }

            if (minute < 10) {
                minStr = ("0" + minute);
            } else {
                minStr = ("" + minute);
            }

            selectedText.setText(hourStr + ":" + minStr);
            wheelPanel.setVisibility(View.GONE);

            String SubjectStr = (String) selectedText.getTag();
            // Stored under the field's tag, for example "math" or "native".
            getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString(SubjectStr, hourStr + ":" + minStr).commit();

            selectedText = null;
            break;
        }
    }

    /**
     * Reads selectedText, which every caller sets to the tapped field first. Text without a ':' or
     * with non-numeric parts, such as the SETTING_TIME label, falls back to the current time.
     */
    private void setWheelToExistingTime(EditText selected) {
        try {
            // For "07:05" the split gives "07" and "05", parsed as 7 and 5 and used directly as
            // wheel indices.
            String[] hourMin = selectedText.getText().toString().split(":");
            int existingHour = Integer.parseInt(hourMin[0]);
            int existingMinute = Integer.parseInt(hourMin[1]);
            hours.setCurrentItem(existingHour);
            mins.setCurrentItem(existingMinute);
            hour = existingHour;
            minute = existingMinute;
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            int curHours = c.get(Calendar.HOUR_OF_DAY);
            int curMinutes = c.get(Calendar.MINUTE);

            hours.setCurrentItem(curHours);
            hour = curHours;

            mins.setCurrentItem(curMinutes);
            minute = curMinutes;
        }
    }

    /**
     * Created in onCreate; refreshItem compares a wheel against these to pick the adapter to
     * update.
     */
    WheelView hours;
    NumericWheelAdapter hoursNumericWheelAdapter;

    WheelView mins;
    NumericWheelAdapter minsNumericWheelAdapter;

    /**
     * Moves the selected index in whichever wheel's adapter matches the wheel that changed, then
     * calls recoveryUnCurrentTextView with the previous index oldValue.
     */
    private void refreshItem(WheelView wheel, int oldValue, int newValue) {
        if (wheel.equals(hours)) {
            hoursNumericWheelAdapter.setSelectedIndex(newValue);
        } else if (wheel.equals(mins)) {
            minsNumericWheelAdapter.setSelectedIndex(newValue);
        }

        wheel.recoveryUnCurrentTextView(oldValue);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared before the update, so a later stop with no new edits does nothing.
        if (mIsTimeChanged) {
            mIsTimeChanged = false;
            ReminderTimeUtil reminderTimeUtil = new ReminderTimeUtil(getApplicationContext());
            reminderTimeUtil.updateReminderTimes();
        }
    }
}
