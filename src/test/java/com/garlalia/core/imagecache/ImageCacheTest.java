package com.garlalia.core.imagecache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalrono.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The image cache as the screens call it through ImageUtils, with a completion listener, which no
 * screen passes yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void listenerGetsTheImageFoundInMemory() throws Exception {
		AppHost.phone();
		String path = AppHost.jpeg("shown.jpg", 40, 30).getPath();
		final ImageView first = new ImageView(AppHost.app());
		ImageUtils.showImageForSingleView(path, first, true, null);
		assertTrue(AppHost.waitFor(() -> first.getDrawable() != null, 10000));

		final Bitmap[] got = new Bitmap[1];
		ImageView second = new ImageView(AppHost.app());
		ImageUtils.showImageForSingleView(path, second, true, bitmap -> got[0] = bitmap);
		assertNotNull(got[0]);
		assertSame(((BitmapDrawable) second.getDrawable()).getBitmap(), got[0]);
	}
}
