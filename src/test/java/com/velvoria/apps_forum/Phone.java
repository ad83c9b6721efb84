package com.velvoria.apps_forum;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/** The device's part under Robolectric: mounted storage and launcher apps, as a phone has. */
public final class Phone {
	private Phone() {
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Installs a launcher app whose activity is packageName + ".Main", with a plain icon. */
	public static void installApp(String packageName, String label, int color) {
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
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
}
