package com.zalrono;

import android.app.Activity;
import android.widget.EditText;

import com.zalrono.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command (README "Start"): the replacement backend and the app from its launcher, run until
 * it rests; with -Duser and -Dpassword it logs in on the login screen. Prints each resting screen and
 * writes target/screen-*.png. Not a test: surefire's default patterns don't match this name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.startOnce();
		AppHost.phone();
		Activity screen = show(AppHost.launch(), "start");
		String user = System.getProperty("user"), password = System.getProperty("password");
		if (user != null && password != null && screen.findViewById(R.id.logon_submit) != null) {
			((EditText) screen.findViewById(R.id.logon_user_name)).setText(user);
			((EditText) screen.findViewById(R.id.logon_password)).setText(password);
			screen.findViewById(R.id.logon_submit).performClick();
			show(AppHost.rest(screen, 30000), "login");
		}
	}

	private static Activity show(Activity screen, String name) throws Exception {
		File png = AppHost.screenshot(screen, new File("target/screen-" + name + ".png"));
		System.out.println("[" + name + "] " + screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[" + name + "] toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("[" + name + "] screenshot " + png.getPath());
		return screen;
	}
}
