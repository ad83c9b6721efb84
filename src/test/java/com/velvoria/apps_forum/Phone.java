package com.velvoria.apps_forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric (mounted storage and launcher apps, as a phone has) and what
 * a user's finger does: start the pager, tap, read dialogs, quick actions and toasts.
 */
public final class Phone {
	private Phone() {
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Installs a launcher app whose activity is packageName + ".Main", with a plain icon. */
	public static void installApp(String packageName, String label, int color) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ActivityInfo activity = shadowOf(pm).addActivityIfNotPresent(main);
		activity.nonLocalizedLabel = label;
		activity.icon = 1;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		shadowOf(pm).addDrawableResolution(packageName, 1, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
	}

	public static void installSomeApps() {
		installApp("com.example.mail", "Mail", Color.BLUE);
		installApp("com.example.camera", "Camera", Color.RED);
		installApp("com.example.notes", "Notes and reminders for every day", Color.GREEN);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts main_pager past its terms and waits until the grid has loaded. */
	public static main_pager startPager() {
		main_pager pager = Robolectric.buildActivity(main_pager.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		if (terms != null && terms.isShowing()) click(terms, AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> grid(pager).getAdapter().getCount() > 0);
		return pager;
	}

	public static GridView grid(main_pager pager) {
		return (GridView) pager.findViewById(R.id.gridView);
	}

	/** The grid item of the app with this label. */
	public static View gridItem(main_pager pager, String label) {
		GridView grid = grid(pager);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (label.startsWith(((TextView) item.findViewById(R.id.txtLabel)).getText().toString())) return item;
		}
		throw new AssertionError("no grid item " + label);
	}

	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(AlertDialog dialog, int button) {
		click(dialog.getButton(button));
	}

	public static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The rows of the quick action on screen. */
	public static ViewGroup quickAction() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static String rowText(ViewGroup row) {
		return ((TextView) row.getChildAt(1)).getText().toString();
	}

	/** The text of the app's own toast. */
	public static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToast)).getText().toString();
	}
}
