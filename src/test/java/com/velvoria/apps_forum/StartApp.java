/*
 * Launches the app under Robolectric the way a phone's launcher would and follows it to its second
 * screen. The launcher activity is found by querying the package manager, not by naming a class.
 * The main looper is run until the splash's progress bar is gone and then 800 ms more, and only
 * then is the intent the splash started read. That intent then builds the pager activity. Each
 * screen's decor view is drawn into a bitmap and written as a PNG.
 */
package com.velvoria.apps_forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: the launcher activity from the manifest, then the
 * screen it hands over to. Prints what each screen shows and saves it to target/screens/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.mountStorage();
		Phone.installSomeApps();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Limiting the query to this package leaves only this app's launcher activities; get(0)
		// takes the first and throws if the manifest declares none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first).setup().get();
		show(splash, "splash", "shows " + ((TextView) splash.findViewById(R.id.tvSplash)).getText());

		Phone.idleUntil(() -> splash.findViewById(R.id.progressbarLoad).getVisibility() == View.GONE);
		// The paused main looper runs delayed messages only when its clock is advanced, so
		// messages posted with up to 800 ms delay run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// This is null if the splash started nothing, and next.getComponent() would then throw.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> second = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// The recorded intent is handed on so the pager sees the same extras it would get on a
		// phone.
		Activity pager = Robolectric.buildActivity(second, next).setup().get();
		GridView grid = pager.findViewById(R.id.gridView);
		// The grid's adapter may be filled after setup, so the count is only read once it is above
		// zero.
		Phone.idleUntil(() -> grid.getAdapter().getCount() > 0);
		show(pager, "main_pager", "shows " + grid.getAdapter().getCount() + " apps in the grid");
	}

	private static void show(Activity activity, String name, String shows) throws Exception {
		System.out.println("screen " + activity.getClass().getName() + ": " + shows);
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on zero width or height; setup() above makes the activity visible,
		// so its decor view has been measured and laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		// The result is ignored because mkdirs returns false when the folder already exists; a
		// rerun overwrites the same PNG files.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + new File(dir, name + ".png"));
	}
}
