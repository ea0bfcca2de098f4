/*
 * Draws the checked state of a CompoundButton as a slide switch. CompoundButton toggles the state
 * on click. onMeasure asks for 52 x 30 dp unless the parent's spec decides otherwise. onDraw fits
 * the track and knob into the padded area.
 */
package com.zalrono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off slide switch: a rounded track with a round knob at the left (off) or right (on). A
 * click toggles it and calls the OnCheckedChangeListener with this view.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xff14b1e7;
	private static final int COLOR_OFF = 0xffcccccc;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws so the track colour and knob side follow the new state, whether it was set by
		// code or by a click.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// Half the height makes the track ends semicircles, and the knob sits one radius in from
		// the end. A 104 x 60 px track gives radius 30, so the knob is at x 74 when on and x 30
		// when off, drawn with radius 25.5.
		float radius = mTrack.height() / 2;
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);
		float cx = isChecked() ? mTrack.right - radius : mTrack.left + radius;
		mPaint.setColor(0xffffffff);
		canvas.drawCircle(cx, mTrack.centerY(), radius * 0.85f, mPaint);
	}
}
