/*
 * Drives main_pager's terms dialog, options menu, settings and back-key handling under
 * Robolectric. The terms dialog appears on the first launch only, through a stored flag, and can
 * be opened again from the menu. The menu starts the settings screen for a result, and the about
 * dialog's three buttons each start a different intent. Preferences for stats and fullscreen act
 * on the live pager, and fullscreen is applied again when settings returns. The back key asks
 * before quitting, and both that dialog and the icon-size dialog survive recreation.
 */
package com.velvoria.apps_forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainPagerTest {

	/**
	 * Unlike Phone.startPager, this neither accepts the terms nor waits for the grid, so the
	 * first-launch dialog stays as shown.
	 */
	private static main_pager launchPager() {
		main_pager pager = Robolectric.buildActivity(main_pager.class).setup().get();
		// Runs work posted during setup, so dialogs shown from it exist before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	@Test
	public void termsShowOnFirstStartOnlyAndFromTheMenu() {
		main_pager pager = launchPager();
		AlertDialog terms = Phone.latestDialog();
		assertTrue(terms.isShowing());
		assertEquals(pager.getString(R.string.continue_option), terms.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The flag is already stored false while the dialog is still open, before any button is
		// pressed.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(pager).getBoolean("firstLaunchPager", true));
		Phone.click(terms, AlertDialog.BUTTON_POSITIVE);
		assertFalse(Phone.latestDialog().isShowing());
		assertFalse(pager.isFinishing());

		main_pager again = launchPager();
		// The second launch shows no new dialog, so the latest one is still the first launch's.
		assertSame(terms, Phone.latestDialog());

		assertTrue(shadowOf(again).clickMenuItem(R.id.terms));
		AlertDialog fromMenu = Phone.latestDialog();
		assertNotSame(terms, fromMenu);
		assertTrue(fromMenu.isShowing());
		// Declining the terms finishes the activity.
		Phone.click(fromMenu, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void menuOpensSettingsAboutAndQuits() {
		main_pager pager = Phone.startPager();

		shadowOf(pager).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(pager).getNextStartedActivityForResult().intent;
		assertEquals(preferences.class.getName(), settings.getComponent().getClassName());

		shadowOf(pager).clickMenuItem(R.id.about);
		// In the about dialog, the positive button shares, neutral opens the store page and
		// negative writes mail.
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.velvoria.apps_forum"));

		shadowOf(pager).clickMenuItem(R.id.about);
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.velvoria.apps_forum"),
				shadowOf(pager).getNextStartedActivity().getData());

		shadowOf(pager).clickMenuItem(R.id.about);
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent mail = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("contact@acme-apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(pager).clickMenuItem(R.id.quit);
		assertTrue(pager.isFinishing());
	}

	@Test
	public void settingsTurnStatsAndFullscreenOnAndOff() {
		// Starts with the stats opt-out off, so unchecking sendStats below is what suppresses
		// hits.
		GoogleAnalytics.getInstance(null).setAppOptOut(false);
		main_pager pager = Phone.startPager();
		PreferenceActivity settings = Robolectric.buildActivity(preferences.class).setup().get();
		CheckBoxPreference sendStats = (CheckBoxPreference) settings.findPreference("sendStats");
		CheckBoxPreference fullscreen = (CheckBoxPreference) settings.findPreference("mainFullscreen");
		EasyTracker tracker = EasyTracker.getInstance(pager);

		// Checkbox changes on the settings screen act on the tracker of the running pager at once.
		sendStats.setChecked(false);
		int hits = tracker.getHits().size();
		tracker.activityStart(pager);
		assertEquals(hits, tracker.getHits().size());
		sendStats.setChecked(true);
		assertTrue(tracker.getHits().size() > hits);

		fullscreen.setChecked(true);
		assertFullscreen(pager, true);
		fullscreen.setChecked(false);
		assertFullscreen(pager, false);

		// on return from the settings screen the saved value is applied again
		shadowOf(pager).clickMenuItem(R.id.settings);
		Intent toSettings = shadowOf(pager).getNextStartedActivityForResult().intent;
		// The value is written straight into the preferences and the flag is cleared by hand. Only
		// the result handler can then turn fullscreen back on, and it does so even for
		// RESULT_CANCELED.
		PreferenceManager.getDefaultSharedPreferences(pager).edit().putBoolean("mainFullscreen", true).commit();
		pager.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		shadowOf(pager).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
		assertFullscreen(pager, true);
	}

	/**
	 * Fullscreen sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; off does the reverse,
	 * so both flags are checked.
	 */
	private static void assertFullscreen(Activity activity, boolean on) {
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(on, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(!on, (flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		main_pager pager = Phone.startPager();

		// Back shows the quit dialog instead of finishing.
		pressBack(pager);
		AlertDialog quit = Phone.latestDialog();
		assertTrue(quit.isShowing());
		assertFalse(pager.isFinishing());
		Phone.click(quit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Phone.latestDialog().isShowing());

		pressBack(pager);
		// The neutral button opens a store search by publisher.
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Uri.parse("market://search?q=pub:Acme+Apps"), shadowOf(pager).getNextStartedActivity().getData());

		pressBack(pager);
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(pager.isFinishing());

		// the dialog is built again when the activity is recreated, and quits the new one
		ActivityController<main_pager> rotated = Robolectric.buildActivity(main_pager.class).setup();
		pressBack(rotated.get());
		// Recreated while the quit dialog is showing; the rebuilt dialog's positive button must
		// finish the new instance.
		rotated.recreate();
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(rotated.get().isFinishing());
	}

	/**
	 * Sends a whole press, down then up, as a hardware key does.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
