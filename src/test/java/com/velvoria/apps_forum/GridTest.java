/*
 * Drives main_pager's app grid under Robolectric. The tests cover listing and caching launcher
 * apps, writing icon files to external storage, reloading, an empty cache, random launch, the
 * long-press quick action and the icon-size dialog. setUp mounts storage and installs three fake
 * apps. The app's own launcher entry also appears, so a fresh grid holds four items. Background
 * loading finishes only while Phone.idleUntil runs the main looper, so every count check waits
 * through it.
 */
package com.velvoria.apps_forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Storage has to be mounted before the pager starts, because the grid writes icon files
		// there and the first test reads them back.
		Phone.mountStorage();
		Phone.installSomeApps();
		// These are the default preferences that the pager's cached lists and flags are read from.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns null for a hidden label, so "labels off" can be told apart from an empty label.
	 */
	private static String label(View item) {
		TextView label = item.findViewById(R.id.txtLabel);
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
	}

	@Test
	public void gridListsTheLauncherAppsByLabelAndCachesThem() {
		main_pager pager = Phone.startPager();

		assertEquals(4, Phone.grid(pager).getAdapter().getCount());
		// Names are sorted by label, and each one is followed by the separator. Four entries are
		// listed: the app itself plus the three installed in setUp.
		assertEquals("Apps Forum#@@#Camera#@@#Mail#@@#Notes and reminders for every day#@@#", prefs.getString("list_name", ""));
		// The grid cuts labels to 12 characters: "Notes and reminders for every day" becomes
		// "Notes and re".
		assertEquals("Notes and re", label(Phone.grid(pager).getAdapter().getView(3, null, Phone.grid(pager))));
		// Icon files are named package_activity.png in the ldpi folder under the app's storage
		// folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"velvoria/appsforum/ldpi/com.example.mail_com.example.mail.Main.png").isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"velvoria/appsforum/ldpi/com.velvoria.apps_forum_com.velvoria.apps_forum.splash.png").length() > 0);

		Phone.installApp("com.example.atlas", "Atlas", Color.CYAN);
		// The setting is changed before the reload, so the rebuilt adapter hides labels.
		prefs.edit().putBoolean("showAppsLabel", false).commit();
		Phone.click(pager.findViewById(R.id.btnReload));
		Phone.idleUntil(() -> Phone.grid(pager).getAdapter().getCount() == 5);
		// Position 1 is Atlas, sorted right after "Apps Forum".
		View first = Phone.grid(pager).getAdapter().getView(1, null, Phone.grid(pager));
		assertEquals(null, label(first));
		assertTrue(prefs.getString("list_name", "").startsWith("Apps Forum#@@#Atlas#@@#"));

		// a later start reads the cached lists, without the app installed since
		Phone.installApp("com.example.zoo", "Zoo", Color.GRAY);
		main_pager later = Phone.startPager();
		// Five is the four original items plus Atlas; Zoo is missing because this start read the
		// cache instead of scanning.
		assertEquals(5, Phone.grid(later).getAdapter().getCount());

		// the grid can be scrolled while a reload runs
		for (int i = 0; i < 30; i++) Phone.installApp("com.example.app" + i, "App " + i, Color.BLUE);
		Phone.click(later.findViewById(R.id.btnReload));
		// 36 = the 5 cached items + Zoo + 30 new apps, all found once the reload scans again.
		Phone.idleUntil(() -> Phone.grid(later).getAdapter().getCount() == 36);
		// This second reload is clicked without idling, so the scroll below happens while it runs.
		// The count must still settle at 36.
		later.findViewById(R.id.btnReload).performClick();
		Phone.grid(later).scrollListBy(Phone.grid(later).getHeight());
		Phone.idleUntil(() -> Phone.grid(later).getAdapter().getCount() == 36);
	}

	@Test
	public void anEmptyCacheShowsTheErrorAndAsksForARescan() {
		// Turning rescanning off while the preferences hold no lists makes the pager load an empty
		// cache.
		prefs.edit().putBoolean("reinit_apps", false).commit();
		main_pager pager = Robolectric.buildActivity(main_pager.class).setup().get();
		// The progress bar hides once loading ends, whether it succeeded or failed.
		Phone.idleUntil(() -> pager.findViewById(R.id.progressBarData).getVisibility() == View.GONE);

		assertEquals(pager.getString(R.string.error), Phone.toastText());
		// After the failed load, the flag is set back to true, asking for a full scan on the next
		// start.
		assertTrue(prefs.getBoolean("reinit_apps", false));

		// Random has no list to pick from
		ShadowToast.reset();
		Phone.click(pager.findViewById(R.id.btnRandom));
		// toastText reads the app's own toast layout, so the error here comes from the same custom
		// toast.
		assertEquals(pager.getString(R.string.error), Phone.toastText());
	}

	@Test
	public void randomLaunchesOneOfTheListedApps() {
		main_pager pager = Phone.startPager();
		Phone.click(pager.findViewById(R.id.btnRandom));
		Intent launch = shadowOf(pager).getNextStartedActivity();
		assertEquals("android.intent.action.RUN", launch.getAction());
		// The launched package must appear in the cached package list followed by the separator,
		// which ties the random pick to a listed app.
		assertTrue(prefs.getString("list_packagename", "").contains(launch.getComponent().getPackageName() + "#@@#"));
	}

	@Test
	public void longPressOffersLaunchShareStoreInfoAndUninstall() {
		main_pager pager = Phone.startPager();
		// The first row is the app's label cut to 15 characters plus "...".
		String[] expected = {"Notes and remin...", "Share", "Play Store", "Info", "Uninstall"};

		Intent[] started = new Intent[5];
		// Clicking a row closes the quick action, so a long press reopens it before each of the
		// five rows is clicked.
		for (int pos = 0; pos < 5; pos++) {
			Phone.gridItem(pager, "Notes and reminders for every day").performLongClick();
			ViewGroup rows = Phone.quickAction();
			assertEquals(5, rows.getChildCount());
			assertEquals(expected[pos], Phone.rowText((ViewGroup) rows.getChildAt(pos)));
			Phone.click(rows.getChildAt(pos));
			started[pos] = shadowOf(pager).getNextStartedActivity();
		}

		assertEquals("android.intent.action.RUN", started[0].getAction());
		assertEquals("com.example.notes.Main", started[0].getComponent().getClassName());
		// Share starts a chooser; the real send intent is inside it under EXTRA_INTENT. Its text
		// starts with a newline, then the full label and the app's store page address.
		Intent share = started[1].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("\nNotes and reminders for every day: https://play.google.com/store/apps/details?id=com.example.notes",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("market://details?id=com.example.notes"), started[2].getData());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started[3].getAction());
		assertEquals(Uri.parse("package:com.example.notes"), started[3].getData());
		assertEquals(Intent.ACTION_DELETE, started[4].getAction());
		assertEquals(Uri.parse("package:com.example.notes"), started[4].getData());
	}

	@Test
	public void manageGridStepsSavesAndResetsTheIconSize() {
		main_pager pager = Phone.startPager();
		Phone.click(pager.findViewById(R.id.btnSettings));
		// Row 0 of the settings quick action opens the icon-size dialog.
		Phone.click(Phone.quickAction().getChildAt(0));
		AlertDialog dialog = Phone.latestDialog();
		SeekBar size = dialog.findViewById(R.id.sbIconSize);
		TextView shown = dialog.findViewById(R.id.txtIconSize);
		int standard = size.getProgress();
		// Before any change, the label shows the seekbar's progress as pixels.
		assertEquals(standard + " px", shown.getText().toString());

		int columns = Phone.grid(pager).getRequestedColumnWidth();
		Phone.click(dialog.findViewById(R.id.btnStepGridPlus));
		Phone.click(dialog.findViewById(R.id.btnStepGridPlus));
		Phone.click(dialog.findViewById(R.id.btnStepGridMinus));
		// Two steps up and one down leave a net change of +1.
		assertEquals((standard + 1) + " px", shown.getText().toString());
		size.setProgress(4);
		assertEquals("10 px", shown.getText().toString());
		// The grid's column width changes at once, before anything is saved.
		assertNotEquals(columns, Phone.grid(pager).getRequestedColumnWidth());

		Phone.click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The positive button stores the shown size under "imgWidth".
		assertEquals(10, prefs.getInt("imgWidth", -1));
		assertEquals(pager.getString(R.string.prefs_saved), ShadowToast.getTextOfLatestToast());
		int small = Phone.grid(pager).getRequestedColumnWidth();
		pager = Phone.startPager();
		// A new pager start reads the saved size and gets the same column width.
		assertEquals(small, Phone.grid(pager).getRequestedColumnWidth());

		Phone.click(pager.findViewById(R.id.btnSettings));
		Phone.click(Phone.quickAction().getChildAt(0));
		assertEquals("10 px", ((TextView) Phone.latestDialog().findViewById(R.id.txtIconSize)).getText().toString());
		// The neutral button restores the default size and the original column width.
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(pager.getString(R.string.prefs_default_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(columns, Phone.grid(pager).getRequestedColumnWidth());

		Phone.click(pager.findViewById(R.id.btnSettings));
		Phone.click(Phone.quickAction().getChildAt(0));
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The negative button only closes the dialog.
		assertTrue(!Phone.latestDialog().isShowing());

		// the dialog comes back, still working, when the activity is recreated
		ActivityController<main_pager> rotated = Robolectric.buildActivity(main_pager.class).setup();
		Phone.click(rotated.get().findViewById(R.id.btnSettings));
		Phone.click(Phone.quickAction().getChildAt(0));
		// The activity is recreated while the dialog is open. After the earlier reset the size is
		// back at standard, so one step down must show standard - 1 in the rebuilt dialog.
		rotated.recreate();
		Phone.click(Phone.latestDialog().findViewById(R.id.btnStepGridMinus));
		assertEquals((standard - 1) + " px", ((TextView) Phone.latestDialog().findViewById(R.id.txtIconSize)).getText().toString());
	}
}
