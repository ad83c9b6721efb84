/*
 * Drives the splash screen under Robolectric. With storage mounted, it makes the app's folders,
 * marks the first run as done and starts main_pager after a delay, then finishes. With storage
 * removed, it shows a warning first, and only that warning's positive button continues to
 * main_pager.
 */
package com.velvoria.apps_forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void startMakesTheFoldersThenHandsOverToThePager() {
		Phone.mountStorage();
		splash activity = Robolectric.buildActivity(splash.class).setup().get();
		// The progress bar hides once folder setup is done.
		Phone.idleUntil(() -> activity.findViewById(R.id.progressbarLoad).getVisibility() == View.GONE);

		File app = new File(Environment.getExternalStorageDirectory(), "velvoria/appsforum");
		for (String dir : new String[] {"hdpi", "mdpi", "ldpi", "databases"}) {
			assertTrue(dir, new File(app, dir).isDirectory());
		}
		// The .nomedia file marks the ldpi icon folder so media scanners skip it.
		assertTrue(new File(app, "ldpi/.nomedia").isFile());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(prefs.getBoolean("firstRunappsforum", true));
		assertFalse(prefs.getBoolean("appsforum_key", true));

		// Nothing is started by 700 ms, and the pager is started by 800 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(main_pager.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutStorageTheWarningLeadsOnToThePager() {
		// The storage state is set before the activity is built, so its start-up sees removed
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		splash activity = Robolectric.buildActivity(splash.class).setup().get();

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(activity.getString(R.string.sd_unavailable), shadowOf(warning).getMessage().toString());
		// While the warning is showing, the pager is not started.
		assertNull(shadowOf(activity).peekNextStartedActivity());

		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idleUntil(() -> {
			// Each round moves the looper clock 100 ms forward, so delayed starts can come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		assertEquals(main_pager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
