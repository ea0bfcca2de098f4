package com.zalrono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.garlalia.core.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CheckTokenUtilsTest {

	@Test
	public void storedCredentialsAreEncryptedOnDiskAndReadBackForSilentLogin() {
		CheckTokenUtils.storeNameAndPassword("student01", "s3cret");

		File stored = new File(Environment.getExternalStorageDirectory(), ".system/fs/androidFile.txt");
		String onDisk = FileUtils.read(stored.getAbsolutePath());
		assertFalse(onDisk.contains("s3cret"));
		assertEquals("name:student01;pwd:s3cret", CheckTokenUtils.getNameAndPassword());
	}
}
