package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's uk.co.senab.photoview.PhotoView: an ImageView that shows
 * the image it is given and zooms it with a two-finger pinch (between 1x and 3x, about the
 * fingers' focus).
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private float mScale = 1f, mFocusX, mFocusY;
	private final ScaleGestureDetector mDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				mFocusX = detector.getFocusX();
				mFocusY = detector.getFocusY();
				invalidate();
				return true;
			}
		});
	}

	/** The current zoom, 1 when not zoomed. */
	public float getScale() {
		return mScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(mScale, mScale, mFocusX, mFocusY);
		super.onDraw(canvas);
		canvas.restore();
	}
}
