/*
 * Callback contract that hands over a Bitmap once reading it has finished.
 */
package com.zalrono.listener;

import android.graphics.Bitmap;

public interface FinishedReadBitmapListener {
	public void finishedReadBitmap(Bitmap bitmap);
}
