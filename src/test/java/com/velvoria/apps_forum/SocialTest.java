/*
 * Drives the comment features of main_pager under Robolectric through the imported CommentUtils
 * and Entity. While "enableSocialActivities" is on, tapping a grid item opens that app's thread;
 * when it is off, the app launches. The btnMisc quick action lists popular threads, and the
 * btnSettings quick action offers feedback, a name and the user's activities. setUp starts every
 * test on a loaded grid with three installed apps. The helpers find parts of a dialog's view by
 * child index and pass each posted comment through the same shared dialog state.
 */
package com.velvoria.apps_forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.CommentUtils;
import com.lorlanix.entity.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private SharedPreferences prefs;
	private main_pager pager;

	@Before
	public void setUp() {
		Phone.mountStorage();
		Phone.installSomeApps();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Phone.startPager accepts the terms and waits until the grid has items.
		pager = Phone.startPager();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Types the text into the open thread and posts it; returns the thread's comments. */
	private static List<String> post(String text) {
		// The thread dialog's view holds the comment list at child 0, the text box at 1 and the
		// post button at 2.
		ViewGroup thread = (ViewGroup) shadowOf(Phone.latestDialog()).getView();
		((EditText) thread.getChildAt(1)).setText(text);
		Phone.click(thread.getChildAt(2));
		ListAdapter comments = ((ListView) thread.getChildAt(0)).getAdapter();
		List<String> shown = new ArrayList<String>();
		// Comments are compared through toString, in the form "author: text".
		for (int i = 0; i < comments.getCount(); i++) shown.add(comments.getItem(i).toString());
		return shown;
	}

	/**
	 * Any key works, including one with no installed app. The thread gets the given number of
	 * comments and is closed again.
	 */
	private void openThread(String key, String name, int comments) {
		CommentUtils.showCommentView(pager, Entity.newInstance(key, name));
		for (int i = 0; i < comments; i++) post("comment " + i);
		Phone.latestDialog().dismiss();
	}

	/** The rows of the Popular list picked at that position of the quick action. */
	private List<View> popular(int pos) {
		// In the btnMisc quick action, row 0 lists only my apps and row 1 lists all threads.
		Phone.click(pager.findViewById(R.id.btnMisc));
		Phone.click(Phone.quickAction().getChildAt(pos));
		ListView list = (ListView) shadowOf(Phone.latestDialog()).getView();
		List<View> rows = new ArrayList<View>();
		// Rows are built through the adapter's getView, not read from the screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(List<View> rows, String title) {
		for (View row : rows) {
			if (text(row, R.id.title).equals(title)) return row;
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void tappingAnAppOpensItsThreadOrLaunchesIt() {
		Phone.click(Phone.gridItem(pager, "Camera"));
		assertEquals("Camera", title(Phone.latestDialog()));
		// The empty post gives the baseline count; the real post then adds exactly one comment, at
		// index before.
		int before = post("").size();
		List<String> comments = post("Sharp pictures");
		assertEquals(before + 1, comments.size());
		assertTrue(comments.get(before).endsWith(": Sharp pictures"));

		// With the flag off, the same tap launches the app instead of opening its thread.
		prefs.edit().putBoolean("enableSocialActivities", false).commit();
		Phone.click(Phone.gridItem(pager, "Mail"));
		Intent launch = shadowOf(pager).getNextStartedActivity();
		assertEquals("android.intent.action.RUN", launch.getAction());
		assertEquals("com.example.mail.Main", launch.getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popularListsMyAppsOrAllWithTheirComments() {
		openThread("com.example.notes", "Notes", 2);
		openThread("com.example.gone", "Gone app", 6);
		// The "appsforum" key is the feedback thread.
		openThread("appsforum", "Apps Forum Feedback", 0);

		List<String> mine = new ArrayList<String>();
		for (View row : popular(0)) mine.add(text(row, R.id.title));
		// "My apps" keeps only threads of installed apps, so neither the uninstalled one nor the
		// feedback thread appears.
		assertTrue(mine.contains("Notes"));
		assertFalse(mine.contains("Gone app"));
		assertFalse(mine.contains("Apps Forum Feedback"));

		List<View> all = popular(1);
		List<String> titles = new ArrayList<String>();
		for (View row : all) titles.add(text(row, R.id.title));
		// Threads with more comments come first: 6 before 2.
		assertTrue(titles.indexOf("Gone app") < titles.indexOf("Notes"));
		// The description is "→ n comments", with " (not installed)" added when no app has that
		// package.
		assertEquals("→ 6 comments (not installed)", text(row(all, "Gone app"), R.id.desc));
		assertEquals("→ 2 comments", text(row(all, "Notes"), R.id.desc));
		assertEquals("→ 0 comments", text(row(all, "Apps Forum Feedback"), R.id.desc));
		Bitmap notesIcon = ((BitmapDrawable) ((ImageView) row(all, "Notes").findViewById(R.id.icon)).getDrawable()).getBitmap();
		// The row takes the installed app's 16×16 icon; the sample is at its centre.
		assertEquals(Color.GREEN, notesIcon.getPixel(8, 8));

		Phone.click(row(all, "Gone app"));
		assertEquals("Gone app", title(Phone.latestDialog()));

		// A long press opens a quick action whose first row is the thread's name. That row leads
		// to the store page.
		row(all, "Gone app").performLongClick();
		assertEquals("Gone app", Phone.rowText((ViewGroup) Phone.quickAction().getChildAt(0)));
		Phone.click(Phone.quickAction().getChildAt(0));
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.gone"),
				shadowOf(pager).getNextStartedActivity().getData());

		// With the flag off, a row opens the store page for an uninstalled app and launches an
		// installed one.
		prefs.edit().putBoolean("enableSocialActivities", false).commit();
		Phone.click(row(all, "Gone app"));
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.gone"),
				shadowOf(pager).getNextStartedActivity().getData());
		Phone.click(row(all, "Notes"));
		assertEquals("com.example.notes.Main", shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsQuickActionOpensFeedbackProfileAndActivities() {
		Phone.click(pager.findViewById(R.id.btnSettings));
		assertEquals(4, Phone.quickAction().getChildCount());
		Phone.click(Phone.quickAction().getChildAt(1));
		assertEquals("Apps Forum Feedback", title(Phone.latestDialog()));
		Phone.latestDialog().dismiss();

		Phone.click(pager.findViewById(R.id.btnSettings));
		Phone.click(Phone.quickAction().getChildAt(2));
		((EditText) shadowOf(Phone.latestDialog()).getView()).setText("Robin");
		Phone.click(Phone.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		Phone.click(Phone.quickAction().getChildAt(1));
		List<String> comments = post("Thanks");
		// The saved name becomes the author part of the new comment.
		assertEquals("Robin: Thanks", comments.get(comments.size() - 1));
		Phone.latestDialog().dismiss();

		Phone.click(pager.findViewById(R.id.btnSettings));
		Phone.click(Phone.quickAction().getChildAt(3));
		AlertDialog profile = Phone.latestDialog();
		// The activities dialog is titled with the saved name.
		assertEquals("Robin", title(profile));
		ListAdapter activities = ((ListView) shadowOf(profile).getView()).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < activities.getCount(); i++) rows.add(activities.getItem(i).toString());
		// Each activity reads "thread name (" followed by more text.
		assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("Apps Forum Feedback (")));

		prefs.edit().putBoolean("enableSocialActivities", false).commit();
		Phone.click(pager.findViewById(R.id.btnSettings));
		assertEquals(1, Phone.quickAction().getChildCount());
	}

	@Test
	public void pickingInMyActivitiesOpensTheThreadOrTheStorePage() {
		Phone.click(Phone.gridItem(pager, "Mail"));
		post("Fast");
		Phone.latestDialog().dismiss();
		// "Elsewhere" has no installed app, so picking it leads to the store page.
		openThread("com.example.elsewhere", "Elsewhere", 1);

		pick("Mail");
		// Picking an installed app's activity shows a toast with its name and opens its thread.
		assertEquals("Mail", ShadowToast.getTextOfLatestToast());
		assertEquals("Mail", title(Phone.latestDialog()));

		pick("Elsewhere");
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.elsewhere"),
				shadowOf(pager).getNextStartedActivity().getData());
	}

	private void pick(String name) {
		Phone.click(pager.findViewById(R.id.btnSettings));
		Phone.click(Phone.quickAction().getChildAt(3));
		ListView activities = (ListView) shadowOf(Phone.latestDialog()).getView();
		for (int i = 0; i < activities.getAdapter().getCount(); i++) {
			if (activities.getAdapter().getItem(i).toString().startsWith(name + " (")) {
				// performItemClick with a null view and the position as id; this is enough for the
				// list's click listener.
				activities.performItemClick(null, i, i);
				// Called only to idle the looper so the click's work runs before the checks.
				Phone.latestDialog();
				return;
			}
		}
		throw new AssertionError("no activity " + name);
	}
}
