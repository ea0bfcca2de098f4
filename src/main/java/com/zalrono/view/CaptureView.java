/*
 * Keeps a crop frame that onSizeChanged centres, onDraw paints and onTouchEvent changes.
 * ACTION_DOWN decides which edges follow the finger, or whether the whole frame does. Each
 * ACTION_MOVE applies the distance since the previous event, clamped to the view's bounds and to a
 * minimum frame size.
 */
package com.zalrono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame laid over a photo. Outside the frame is dimmed. Dragging inside the frame moves
 * it; dragging near one of its edges moves that edge. getCaptureRect() gives the frame in this
 * view's coordinates.
 */
public class CaptureView extends View {

	private final Rect mRect = new Rect();
	private final Paint mDim = new Paint();
	private final Paint mBorder = new Paint();
	/**
	 * The touch tolerance around an edge, 24 dp; the frame can't shrink below twice that. At
	 * density 2 this is 48 px, so the frame stays at least 96 px wide and tall.
	 */
	private final int mEdge;
	private final int mMinSize;
	private boolean mLeft, mTop, mRight, mBottom, mMove;
	private float mLastX, mLastY;

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mEdge = (int) (24 * density);
		mMinSize = 2 * mEdge;
		mDim.setColor(0x99000000);
		mBorder.setColor(0xffffffff);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2 * density);
	}

	/** The current frame, a copy in view coordinates. */
	public Rect getCaptureRect() {
		return new Rect(mRect);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The frame starts centred, covering the middle half of each side.
		mRect.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The top and bottom strips span the full width, and the side strips span only the frame's
		// height, so no area is dimmed twice.
		canvas.drawRect(0, 0, w, mRect.top, mDim);
		canvas.drawRect(0, mRect.bottom, w, h, mDim);
		canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mDim);
		canvas.drawRect(mRect.right, mRect.top, w, mRect.bottom, mDim);
		canvas.drawRect(mRect, mBorder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// An edge is grabbed only when the touch is within mEdge of its line and within the
			// frame's extent widened by mEdge. A touch near a corner sets two flags, so both edges
			// move together.
			boolean inY = y > mRect.top - mEdge && y < mRect.bottom + mEdge;
			boolean inX = x > mRect.left - mEdge && x < mRect.right + mEdge;
			mLeft = inY && Math.abs(x - mRect.left) < mEdge;
			mRight = inY && Math.abs(x - mRect.right) < mEdge;
			mTop = inX && Math.abs(y - mRect.top) < mEdge;
			mBottom = inX && Math.abs(y - mRect.bottom) < mEdge;
			mMove = !(mLeft || mRight || mTop || mBottom) && mRect.contains((int) x, (int) y);
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (x - mLastX);
			int dy = (int) (y - mLastY);
			if (mMove) {
				// Clamping the shift keeps the frame inside the view at its current size. With
				// left at 10 and dx at -30, dx becomes -10, so the frame stops at the border.
				dx = Math.max(-mRect.left, Math.min(dx, getWidth() - mRect.right));
				dy = Math.max(-mRect.top, Math.min(dy, getHeight() - mRect.bottom));
				mRect.offset(dx, dy);
			} else {
				// Each moved edge is kept inside the view and at least mMinSize from the opposite
				// edge.
				if (mLeft) mRect.left = clamp(mRect.left + dx, 0, mRect.right - mMinSize);
				if (mRight) mRect.right = clamp(mRect.right + dx, mRect.left + mMinSize, getWidth());
				if (mTop) mRect.top = clamp(mRect.top + dy, 0, mRect.bottom - mMinSize);
				if (mBottom) mRect.bottom = clamp(mRect.bottom + dy, mRect.top + mMinSize, getHeight());
			}
			invalidate();
			break;
		}
		// The position is stored on every event, including DOWN, so the first MOVE is measured
		// from the touch-down point.
		mLastX = x;
		mLastY = y;
		// Returning true for DOWN keeps the following MOVE events of the gesture coming to this
		// view.
		return true;
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(v, max));
	}
}
