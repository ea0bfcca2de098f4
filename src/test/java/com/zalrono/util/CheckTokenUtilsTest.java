/*
 * Checks three things about the stored account. storeNameAndPassword writes it under the app's own
 * files as .system/fs/androidFile.txt, without the password in plain text and with nothing on
 * external storage. getNameAndPassword then returns it as "name:…;pwd:…".
 */
package com.zalrono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.garlalia.core.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckTokenUtilsTest {

	@Test
	public void storedCredentialsAreEncryptedInAppStorageAndReadBackForSilentLogin() {
		CheckTokenUtils.storeNameAndPassword("student01", "s3cret");

		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".system/fs/androidFile.txt");
		String onDisk = FileUtils.read(stored.getAbsolutePath());
		assertFalse(onDisk.contains("s3cret"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".system").exists());
		assertEquals("name:student01;pwd:s3cret", CheckTokenUtils.getNameAndPassword());
	}
}
