/*
 * Shows the device's launcher apps as a grid of icons and links each one to a comment thread.
 * loadDataTask either scans the package manager, saving each icon as a PNG on external storage, or
 * reads the lists cached in preferences. It then publishes three parallel static arrays that
 * MainAdapter reads by position. Taps open the comment view for the package, or start the app when
 * social features are off; long taps open a quick-action menu. onCreateView must run first,
 * because it sets appPrefs, gridView, imgAdapter and the image loader that every later path uses.
 */
package com.velvoria.apps_forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorlanix.CommentUtils;
import com.lorlanix.EntityUtils;
import com.lorlanix.Socialize;
import com.lorlanix.UserUtils;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;
import com.lorlanix.entity.ListResult;
import com.lorlanix.entity.User;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.entity.EntityListListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Apps Forum main fragment: grid of the installed apps, each app linked to its comments.
 */
public class main_overview extends Fragment
{
	/**
	 * Log tag shared by every Log.i call in this class.
	 */
	private final static String TAG = "appsForum_main";

	/**
	 * Screen size in pixels, read again in onCreateView, onStart and onConfigurationChanged; these
	 * values only hold until the first read, and getThumbnail may raise width to 320.
	 */
	private static int width = 400, height = 800;
	/**
	 * Package name is appended to build the web store page opened for apps that are not installed.
	 */
	private static final String marketStr = "https://play.google.com/store/apps/details?id=";
	private static final String marketSearch = "https://play.google.com/store/search?q=";
	/**
	 * Prefix used by launchMarket to open a package directly in the store app.
	 */
	private static final String marketIdStr = "market://details?id=";
	private static final String publisherStr = "market://search?q=pub:VelvoRia+Team";

	/** Main Adapter control */
	private static MainAdapter imgAdapter;
	/**
	 * Static so GridDialogFragment, which has no fragment instance of its own, can resize the
	 * columns live.
	 */
	private static GridView gridView;
	/**
	 * Shown by loadDataTask and the popular-list fetch, hidden when they finish.
	 */
	private static ProgressBar progressBarData;
	/**
	 * Percentage text updated from loadDataTask.onProgressUpdate.
	 */
	private static TextView textProgress;
	private static LayoutInflater inflater;
	/**
	 * Shared decode options; getThumbnail rewrites inSampleSize before each decode, so the value
	 * depends on the last call.
	 */
	private static BitmapFactory.Options opts;
	/**
	 * Last custom toast shown; printToast cancels it before showing the next one so messages don't
	 * queue up.
	 */
	private static Toast data_print_toast;
	/**
	 * Cleared by launchData and loadDataBgTask.onPreExecute, set to true by loadDataBgTask on
	 * success.
	 */
	private static boolean endLastDataGrid = false;
	private static ImageButton btnChange, btnRandom, btnMisc, btnReload, btnSettings, btnNavBack;
	/** Main parameters storage */
	private static SharedPreferences appPrefs;
	private static String artist_var_selected = null;
	private static String artist_selected;
	private static int nb_artist_selected = 0;
	/**
	 * Package names of the launcher entries. They run parallel to list_data_activityname and
	 * list_data_name, so the same index is the same app. Null until the first successful load;
	 * MainAdapter.getCount returns 0 while it is null.
	 */
	private static String[] list_data_img_var = null;
	/**
	 * Activity class names, index-aligned with list_data_img_var; paired with the package to
	 * launch the app and to name its icon file.
	 */
	private static String[] list_data_activityname = null;
	/**
	 * Display labels, index-aligned with list_data_img_var.
	 */
	private static String[] list_data_name = null;
	private static String[] list_data_artist_var = null;
	private static int[] list_data_bookmarked = null;

	private static String[] list_data_img_name = null;
	private static String[] list_data_infos = null;
	private static boolean[] list_data_selected = null;
	private static int totalSize = 0;

	/**
	 * Set from the task on success; a load from the cached preference strings runs no package
	 * query, so this becomes null then.
	 */
	private static List<ResolveInfo> packs_apps = null;
	/**
	 * Maps package name to launcher activity name; used to tell whether an app from the social
	 * service is installed. It is filled by a full scan, or built lazily from the arrays in
	 * launchQuickActionMisc.
	 */
	private static HashMap<String, String> listAppsInfos = null;

	/**
	 * Set in initImageLoader and used by MainAdapter.getView; must exist before the grid draws.
	 */
	private ImageLoader mImageLoader;

	// Dialog creation
	static final int DIALOG_ABOUT_ID     = 0;
	static final int DIALOG_HELP_ID      = 1;
	static final int DIALOG_ARTIST_LIST  = 2;
	static final int DIALOG             = 3;
	static final int DIALOG_FINISH       = 4;
	/**
	 * Only this id is built by GridDialogFragment; any other id leaves onCreateDialog returning
	 * null.
	 */
	static final int DIALOG_MANAGE_GRID       = 5;
	private static String[] list_data_str_dialog;
	private static boolean[] list_data_dialog_bool;
	private static String[] list_data_var_dialog;

	/** Menu*/
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_ABOUT = Menu.FIRST + 1;
	private static final int MENU_HELP = Menu.FIRST + 2;
	private static final int MENU_QUIT = Menu.FIRST + 3;
	private static final int MENU_MANAGE_GRID = Menu.FIRST + 4;
	private static final int MENU_RELOAD_CONFIGURATION = Menu.FIRST + 5;
	private static final int MENU_RESET_DATA = Menu.FIRST + 6;
	private static final String app_version = "app_version_1";
	/**
	 * Own package name, put into the share text by launchShareApp.
	 */
	private static final String appPn = "com.velvoria.apps_forum";

	/** Ads */
	private AdView adView = null;

	private static int nb_tot_artworks = 0;
	private static int nb_artworks_found = 0;

	private static final int CODE_PREFS = 0;
	private static final int CODE_DISPLAY_DETAILS = 1;

	/**
	 * Base directory under the external storage root; fdirApp sits inside it unless a custom path
	 * replaces fdirApp.
	 */
	private static File fdirVelvoria = null;
	private static File fdirApp = null;
	private static File fdirHdpi = null;
	private static File fdirMdpi = null;
	/**
	 * Holds one PNG per launcher entry, named package_activity.png, written by saveIcon and read
	 * by MainAdapter and getThumbnail.
	 */
	private static File fdirLdpi = null;
	private static File fDB = null;
	private static File fdirDB = null;
	private static File fdirBackground = null;
	/**
	 * External storage root, read again on every initSDDir call.
	 */
	private static File SDCardRoot = null;

	private static View layout = null;
	private static TextView textInfos;

	private static String nameInfo_artist_selected;

	/**
	 * Icon size in dp. It is converted to pixels in getOptimalColumnWidth and comes from the saved
	 * preference, the seek bar or the default.
	 */
	private static int imgWidth = 90;
	/**
	 * Default icon size, computed as screen width divided by getDip(5). For example, 720 px at
	 * density 2 gives 720 / 10 = 72. MainAdapter also uses it as the reference when it scales
	 * label length.
	 */
	private static int imgWidth_backup = 90;

	private static boolean firstLaunchGame = false;

	private static Bitmap bmIcon = null;

	/**
	 * Index 0 means readable and index 1 means writable; checkSD overwrites and returns this same
	 * array each time.
	 */
	private static boolean[] sdAvailable = {false, false};
	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;

	/**
	 * Set in onCreateView; the background task also uses it to sort and to load labels, so it must
	 * be set before launchData.
	 */
	private static PackageManager packageManager = null;

	// Define some textView holder for a better listView ergonomy
	private class ViewHolder {
		TextView textInfo;
		TextView textTitre;
		CheckBox checkBox;
		ImageView imgTitre;

		public void ViewHolder() {
			textInfo.setTextSize(15);
			textTitre.setTextSize(17);
		}

	}

	/**
	 * Views of one grid cell, kept in the cell's tag so recycled cells skip findViewById;
	 * MainAdapter fills only imgItem and txtLabel.
	 */
	private class ViewHolderAppInfo {
		ImageView imgItem;
		ImageView imgItemStar;
		TextView txtLabel;
		View layout;
		View layoutStats;
	}


	/**
	 * When true, sendTrackerEvent adds "_amz" to each event label.
	 */
	private static boolean amazon_activated = false;

	/**
	 * Null when the sendStats preference is off, and sendTrackerEvent then sends nothing.
	 */
	private Tracker tracker = null;

	/**
	 * Kept in a field so the same instance can be unregistered in onStart and onDestroy.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	/**
	 * Opens a GridDialogFragment for id_dialog; only DIALOG_MANAGE_GRID produces a visible dialog.
	 */
	private void showDialog(final int id_dialog) {
		// The id travels in the arguments and this fragment as the target, so the framework can
		// build the same dialog again when the activity is recreated.
		DialogFragment newFragment = new GridDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id_dialog", id_dialog);
		newFragment.setArguments(args);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "Apps Forum");
	}

	// Public and static with an empty constructor, as the framework needs to rebuild it.
	public static class GridDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog( Bundle savedInstanceState )
		{
			// Needed to reach the instance methods getOptimalColumnWidth and getDip from this
			// static class.
			final main_overview overview = (main_overview) getTargetFragment();
			Dialog dialog = null;
			Context ctx = getActivity();
			switch( getArguments().getInt("id_dialog") )
			{
			case DIALOG_MANAGE_GRID:
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				final View layoutGridOptions = inflater.inflate(R.layout.layout_grid_dialog, (ViewGroup) getActivity().findViewById(R.id.dgGridOptions));

				final SeekBar sbIconSize = (SeekBar) layoutGridOptions.findViewById(R.id.sbIconSize);
				final TextView txtIconSize = (TextView) layoutGridOptions.findViewById(R.id.txtIconSize);

				final Button btnStepGridPlus = (Button) layoutGridOptions.findViewById(R.id.btnStepGridPlus);
				final Button btnStepGridMinus = (Button) layoutGridOptions.findViewById(R.id.btnStepGridMinus);

				// Each press steps the seek bar by one; setProgress keeps the value inside the
				// bar's range and fires onProgressChanged, which updates the preview.
				btnStepGridPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pr = sbIconSize.getProgress(); pr++;
						sbIconSize.setProgress(pr);
					}
				});

				btnStepGridMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pr = sbIconSize.getProgress(); pr--;
						sbIconSize.setProgress(pr);
					}
				});

				// Set Default values
				int width_col = appPrefs.getInt("imgWidth", -1);
				// A value of -1 means no size has been saved yet, so the screen-based default is
				// shown instead.
				if (width_col != -1) {
					sbIconSize.setProgress(width_col);
					txtIconSize.setText(String.valueOf(width_col) + " px");
				}
				else {
					// The change listener is only attached below, so these initial setProgress
					// calls don't resize the grid.
					txtIconSize.setText(String.valueOf(imgWidth_backup) + " px");
					sbIconSize.setProgress(imgWidth_backup);
				}


				sbIconSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}
					@Override
					public void onProgressChanged(SeekBar sk, int newWidth, boolean fromUser) {
						// Values under 10 are pushed back. For example, pressing minus at 10 gives
						// 9, then setProgress(10) calls this method again with 10, which takes the
						// else branch.
						if (newWidth < 10) {
							sbIconSize.setProgress(10);
						}
						else {
							txtIconSize.setText(String.valueOf(newWidth) + " px");
							// Live preview: the static size and column width change at once, but
							// nothing is stored until Save is pressed.
							imgWidth = newWidth;
							gridView.setColumnWidth(overview.getOptimalColumnWidth( imgWidth));
							imgAdapter.notifyDataSetChanged();
						}
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setCancelable( true );
				builder.setView(layoutGridOptions);
				builder.setInverseBackgroundForced(true);

				builder.setPositiveButton(R.string.save,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// commit writes synchronously and reports whether it worked, so the toast
						// only appears after a real write.
						boolean saved = false;
						SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();
						prefsEditor_1.putInt("imgWidth", imgWidth);
						saved = prefsEditor_1.commit();
						if (saved) Toast.makeText(getActivity(), getString(R.string.prefs_saved), Toast.LENGTH_LONG).show();

					}
				});

				builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						boolean saved = false;
						// Recomputes the default from the current screen width, as onCreateView
						// does, before it is saved, so a rotation since startup is taken into
						// account.
						imgWidth_backup = (int)((float) width / overview.getDip(5));
						// The recomputed default is both saved and applied, so later opens of this
						// dialog read it back from imgWidth.
						SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();
						prefsEditor_1.putInt("imgWidth", imgWidth_backup);
						saved = prefsEditor_1.commit();
						if (saved) {
							Toast.makeText(getActivity(), getString(R.string.prefs_default_saved), Toast.LENGTH_LONG).show();
							imgWidth = imgWidth_backup;
							gridView.setColumnWidth(overview.getOptimalColumnWidth(imgWidth_backup));
							imgAdapter.notifyDataSetChanged();
						}


					}
				});

				builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Back only closes the dialog; a size previewed with the bar stays on
						// screen but is not saved.
						dialog.dismiss();
					}
				});

				dialog = builder.create();
				break;
			}
			default:
				break;
			}
			// Null for any id other than DIALOG_MANAGE_GRID.
			return dialog;
		}
	}

	/**
	 * Builds the grid view and fills the static state. The order matters: preferences before the
	 * saved size, display width before getOptimalColumnWidth, and the directories, adapter and
	 * image loader before launchData, because launchData calls imgAdapter.notifyDataSetChanged and
	 * starts the load task.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Context ctx = getActivity();
		appPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		View view = inflater.inflate(R.layout.layout_main_gen, container, false);
		setHasOptionsMenu(true);

		// The hosting activity must be main_pager, because the cast below would otherwise fail; it
		// receives this fragment's tag.
		String myTag = getTag();
		((main_pager) getActivity()).setTabFragmentMain(myTag);

		gridView = (GridView) view.findViewById(R.id.gridView);
		textInfos = (TextView)view.findViewById(R.id.textInfos);
		btnRandom = (ImageButton)view.findViewById(R.id.btnRandom);
		btnMisc = (ImageButton)view.findViewById(R.id.btnMisc);
		btnReload = (ImageButton)view.findViewById(R.id.btnReload);
		btnSettings = (ImageButton)view.findViewById(R.id.btnSettings);
		progressBarData = (ProgressBar)view.findViewById( R.id.progressBarData );
		textProgress = (TextView)view.findViewById(R.id.textProgress);
		appPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		adView = (AdView) view.findViewById(R.id.adView);

		// Saved icon size in dp, or -1 if the user has never saved one.
		int width_col = appPrefs.getInt("imgWidth", -1);

		Display display = getActivity(). getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// Get default icons
		packageManager =  getActivity().getPackageManager();
		// Placeholder bitmap for popular-list rows that have no saved icon file.
		bmIcon = BitmapFactory.decodeResource( getResources(), R.drawable.icon_unavailable );

		// column width from the saved icon size
		if (width_col != -1) {
			imgWidth = width_col;
			gridView.setColumnWidth( getOptimalColumnWidth( imgWidth));
		}
		else { // adapted to config
			// Default computed from the current width. For example, 480 px at density 1.5 gives
			// getDip(5) = 7, and 480 / 7 = 68.
			imgWidth_backup = (int) ((float) width / getDip( 5 ));
			imgWidth = imgWidth_backup;
			gridView.setColumnWidth(getOptimalColumnWidth( imgWidth_backup));
		}

		// Sets fdirLdpi, which MainAdapter needs to build icon file paths.
		initSDDir();

		// Decode settings for getThumbnail: full size by default, with RGB_565 to halve the memory
		// per pixel.
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize= 1;
		opts.inTempStorage = new byte[8192];

		// A Toast object exists from the start, so printToast can cancel it on its first use.
		data_print_toast = new Toast(getActivity());

		imgAdapter = new MainAdapter(getActivity());
		gridView.setAdapter( imgAdapter );

		endLastDataGrid = false;

		// Must run before the grid draws, because getView uses mImageLoader and uil_options.
		initImageLoader(getActivity().getApplicationContext());

		launchData("");

		return view;
	}


	/**
	 * Display settings passed to every displayImage call in MainAdapter.
	 */
	private static DisplayImageOptions uil_options;
	/**
	 * Configures the image loader singleton. Images are cached in a 2 MB LRU memory cache and on
	 * disk under MD5 file names, and are loaded on 5 low-priority threads. LIFO order lets cells
	 * that were scrolled into view most recently load first; while loading, the loader shows the
	 * loading icon, and it shows the unavailable icon when a file fails.
	 */
	public void initImageLoader(Context context) {
		uil_options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_loading)
		.showImageForEmptyUri(R.drawable.icon_refresh)
		.showImageOnFail(R.drawable.icon_unavailable)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.build();

		// Initialize ImageLoader with configuration.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Display display = getActivity(). getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		gridView.setColumnWidth( getOptimalColumnWidth( imgWidth));
		imgAdapter.notifyDataSetChanged();
	}

	/**
	 * Treats itemWidth as dp and converts it to pixels before fitting.
	 */
	public int getOptimalColumnWidth(int itemWidth) {
		return getOptimalColumnWidth(itemWidth, false);
	}

	// Stretches the item width so that the columns fill the whole screen width
	public int getOptimalColumnWidth(int itemWidth, boolean dip) {
		if (!dip) {
			itemWidth = getDip(itemWidth);
		}

		int n1 = (int) Math.floor( (double) width / (double) itemWidth);

		int delta1 = width - (n1 * itemWidth);

		int newItemWidth = (int) ((float) itemWidth + ((float) delta1/(float) n1));

		return newItemWidth;
	}

	@Override
	public void onStart() {
		super.onStart();

		Display display = getActivity(). getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// start tracking if stats are enabled
		if( appPrefs.getBoolean("sendStats",true) )
		{
			EasyTracker.getInstance(getActivity()).activityStart(getActivity());
			tracker = EasyTracker.getInstance(getActivity());
		}
		else tracker = null;

		// listener update preference, kept in a field since SharedPreferences holds it weakly; the
		// one from an earlier start is dropped first
		appPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		appPrefs.registerOnSharedPreferenceChangeListener(prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				String TRACKING_PREF_KEY_SEND_STATS = "sendStats";
				// Only the sendStats key is handled; it sets the opt-out on the whole
				// GoogleAnalytics instance.
				if (key.equals(TRACKING_PREF_KEY_SEND_STATS)) {
					try {
						boolean val = sharedPreferences.getBoolean(TRACKING_PREF_KEY_SEND_STATS, true);
						GoogleAnalytics.getInstance(getActivity().getApplicationContext()).setAppOptOut(!val);
						if (val) {
							EasyTracker.getInstance(getActivity().getApplicationContext()).activityStart(getActivity());
							tracker = EasyTracker.getInstance(getActivity().getApplicationContext());
						}
					} catch (Exception e) {
						Log.i(TAG, "#### error preferences 8665");
					}
				}
			}
		});

		btnRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTrackerEvent("input", "main", "btn_random", 0);
				launchRandomApp();
			}
		});

		btnMisc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTrackerEvent("input", "main", "btn_misc", 0);
				launchQuickActionMisc(v);
			}
		});

		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTrackerEvent("input", "main", "btn_reload", 0);

				// Setting reinit_apps forces loadDataTask to rescan the package manager instead of
				// reading the cached strings; commit runs first so the background thread reads
				// true.
				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				prefsEditor.putBoolean( "reinit_apps", true);
				prefsEditor.commit();
				launchData("");
			}
		});

		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTrackerEvent("input", "main", "btn_settings", 0);
				launchQuickSettings(v);
			}
		});

	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// Drops the listener registered in onStart; destroying the ad view is wrapped because
		// adView may not be usable here.
		appPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		try {
			adView.destroy();
		}
		catch (Exception e) {}

		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Pairs with activityStart in onStart; errors are ignored so stopping never fails.
			EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		}
		catch (Exception e) {}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * The label gets a suffix when amazon_activated is set; any exception is logged, so tracking
	 * can't break a click handler.
	 */
	private void sendTrackerEvent(String cat, String action, String label, long value) {
		try {
			String suff = "";
			if (amazon_activated) {
				suff = "_amz";
			}
			if (tracker != null) tracker.send(MapBuilder.createEvent(cat, action, label + suff, value).build());
		} catch (Exception e) {
			Log.i(TAG, "###### error");
		}
	}

	/**
	 * Passing true shows the ad after 5 s through runnableAdLayout, and false hides it after 3 s.
	 * removeCallbacks drops a show that is still pending, so repeated calls don't stack. The
	 * method returns true on both paths.
	 */
	private boolean showAds(boolean choix) {


		if (choix) { // display
			adView.removeCallbacks(runnableAdLayout);
			adView.postDelayed(runnableAdLayout, 5000);
		}
		else { // hide
			adView.removeCallbacks(runnableAdLayout);
			adView.postDelayed(new Runnable() {
				public void run() {
					adView.setEnabled(false);
					adView.setVisibility(View.GONE);
				}
			}, 3000); // hide after 3 seconds
		}
		return true;
	}

	/**
	 * Shows the ad view, requests an ad, and hides it again 3 minutes (3 * 60000 ms) later.
	 */
	private final Runnable runnableAdLayout = new Runnable() {
		@Override
		public void run() {
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest());
			adView.postDelayed(new Runnable() {
				public void run() {
					adView.setEnabled(false);
					adView.setVisibility(View.GONE); // and remove after the whole "action"
				}
			}, 3 * 60000); // hide after 3 mn
		}
	};


	/**
	 * Only resets the directories and decode options through initData.
	 */
	private void showDetails() {
		initData();
	}

	/**
	 * Public entry that opens the comment thread for a package and its title.
	 */
	public void loadData(String data_var, String data_title) {
		launchComment(data_var, data_title);
	}

	/**
	 * The entity key is the package name and its name is the app label, so each app has one
	 * thread; the entity loader is set again on every call.
	 */
	private void launchComment(String pn, String name) {
		Socialize.getSocialize().setEntityLoader(new SampleEntityLoader(
				getActivity()));
		final Entity entity = Entity.newInstance(pn, name);
		
		CommentUtils.showCommentView(getActivity(), entity);
	}


	/*
	 * *****************************************************************
	 * 							DATA
	 * *****************************************************************
	 */

	private void initData() {
		// Initialize directories
		initSDDir();

		// Same decode settings as onCreateView, so any earlier inSampleSize left by getThumbnail
		// is reset to 1.
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize= 1;
		opts.inTempStorage = new byte[8192];
	}


	private void launchShareApp() {
		// Share text carries this app's own store link built from appPn.
		String myText = getString(R.string.msg_share_app) + " - market://details?id="+ appPn;
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/*");
		iShare.putExtra("sms_body", myText);
		iShare.putExtra(android.content.Intent.EXTRA_TEXT, myText);
		iShare.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subject_share_app));
		startActivity(Intent.createChooser(iShare, getString(R.string.share_app)));
	}

	private boolean[] checkSD() {
		//Check state of the external storage
		String state = Environment.getExternalStorageState();

		// Mounted means read and write, mounted read-only means read only, and any other state
		// means neither.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		// The results are also kept in the static flags that initSDDir reads.
		sdAvailable[0] = mExternalStorageAvailable;
		sdAvailable[1] = mExternalStorageWriteable;
		return sdAvailable;
	}

	/**
	 * Sets the directory fields, then creates them when storage is writable. It returns true only
	 * if storage is writable and no exception occurred. It is called from onCreateView, initData
	 * and the background thread.
	 */
	private boolean initSDDir() {
		boolean initsuccess = false;

		checkSD();

		// get default SD directory path
		SDCardRoot = Environment.getExternalStorageDirectory();
		// Default location, used unless setDefaultPath swaps fdirApp for a custom path.
		fdirVelvoria= new File(SDCardRoot,"/velvoria");
		fdirApp = new File(fdirVelvoria,"/appsforum");

		// enable another path if pref are set
		setDefaultPath("");

		// Built after setDefaultPath, so the icon folder follows a custom fdirApp.
		fdirLdpi = new File(fdirApp,"/ldpi");


		try {
			if (mExternalStorageWriteable) {
				// test existence of directory
				if (!fdirVelvoria.exists()) fdirVelvoria.mkdirs();
				if (!fdirApp.exists()) fdirApp.mkdirs();
				if (!fdirLdpi.exists()) fdirLdpi.mkdirs();

				initsuccess = true;
			}
		}
		catch (Exception ex){
			Log.i(TAG, "########## error in creating storage dir 799");
		}


		return initsuccess;
	}

	/**
	 * With an empty argument, switches fdirApp to the saved custom path if that path is enabled
	 * and non-empty. Any other argument is saved and enabled, but fdirApp only changes on the next
	 * call with an empty string.
	 */
	private void setDefaultPath(String myPath) {
		appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean customPathEnabled = appPrefs.getBoolean("customPathEnabled", false);
		if (myPath.equals("")) { // Open or Create
			if (customPathEnabled) {
				String customPath = appPrefs.getString("customPath", "");
				if (!customPath.equals("")) {
					fdirApp =  new File(customPath);
				}
			}
		}
		else {
			SharedPreferences.Editor prefsEditor = appPrefs.edit();
			prefsEditor.putString( "customPath", myPath);
			prefsEditor.putBoolean( "customPathEnabled", true);
			prefsEditor.commit();
		}
	}

	/** Open the app */
	private void launchApp(String packageName, String activityname)
	{
        Intent intent = null;
		try {
            // Throws NameNotFoundException when the package is not installed, which leaves intent
            // null so nothing is started.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // setClassName names the exact component, so the target is picked by package and
            // class, not by the action string.
            intent = new Intent("android.intent.action.RUN");
            intent.setClassName(packageName, activityname);
            // New task because the app is started from outside its own task; the reset flag brings
            // an existing task of that app to its root state.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "############# app not found !");
		}

        if (intent != null) {
            try {
                startActivity(intent);
            }
            catch (Exception e) {
                Log.i(TAG, "############### app not found");
            }
        }
	}

	/**
	 * Picks an index as a random number below 10000 modulo the count. For example, 9123 with 37
	 * apps gives 9123 % 37 = 21. With no data or an empty list it shows an error toast instead.
	 */
	private void launchRandomApp() {
		int nb = 0;
		String pn = "";
		String an = "";
		Random generator = new Random();
		int randomInt = generator.nextInt(10000);

		boolean launchOk = false;
		if (list_data_img_var != null) {
			int nbTot = list_data_img_var.length;
			if (nbTot > 0) {
				nb = randomInt % nbTot;
				pn = list_data_img_var[nb];
				an = list_data_activityname[nb];
				launchOk = true;
			}
			else launchOk = false;
		}

		if (launchOk) launchApp(pn, an);
		else printToast(getString(R.string.error));
	}

	/**
	 * True when a file with that name exists directly in fdirApp.
	 */
	private boolean checkExists(String nom) {
		File f = new File(fdirApp,"/"+nom);
		return f.exists();
	}

	/**
	 * getActiveNetworkInfo returns null with no active network; the resulting exception is caught
	 * and reported as offline.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm =
				(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean res = false;
		try {
			res = cm.getActiveNetworkInfo().isConnected();
		}
		catch (Exception e) {
			res = false;
		}
		return res;

	}


	/**
	 * Returns the response stream for a 200 answer, and null when offline, when the URL text
	 * contains "null", on another status code, or when connecting fails. A URL that is not HTTP
	 * throws IOException. The caller owns the returned stream.
	 */
	private InputStream OpenHttpConnection(String urlString)
			throws IOException
			{
		InputStream in = null;
		int response = -1;

		if (!isOnline()) {
			in = null;
		}
		else {


			// A URL built by concatenating a null String contains the text null, so it returns
			// null without any request.
			if (urlString.contains("null")) {

				in = null;
			}
			else {
				URL url = new URL(urlString);
				URLConnection conn = url.openConnection();

				conn.setConnectTimeout(30000); //set the timeout in milliseconds

				if (!(conn instanceof HttpURLConnection))
					throw new IOException("Not an HTTP connection");

				try {
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setConnectTimeout(30000); //set the timeout in milliseconds
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestProperty("Accept-Encoding", "gzip");
					httpConn.setRequestProperty("Accept", "image/jpeg, image/png, text/html");
					httpConn.setRequestProperty("Content-Type", "image/jpeg");
					httpConn.setRequestProperty("Expect", "100-continue");
					httpConn.connect();

					response = httpConn.getResponseCode();
					// On any other status the connection is closed and null is returned.
					if (response == HttpURLConnection.HTTP_OK) {
						in = httpConn.getInputStream();
					}
					else httpConn.disconnect();
				}
				catch (Exception ex)
				{
					Log.i(TAG,"Error connecting...9876");
					in = null;
				}
			}
		}
		return in;
			}


	/**
	 * Shows two choices that both fetch the 50 entities with the most total activity from the
	 * social service. The first choice keeps only packages installed here, and the second keeps
	 * all of them. The result appears in a list dialog.
	 */
	public void launchQuickActionMisc(View v) {
		final String[] items = new String[] { getString(R.string.stats_popular_my_apps), getString(R.string.stats_popular_global) };

		final ActionItem addAction0 = new ActionItem(0, items[0], getResources().getDrawable(R.drawable.icon_comments ));
		final ActionItem addAction1 = new ActionItem(1, items[1], getResources().getDrawable(R.drawable.icon_stats ));


		final QuickAction mQuickAction = new QuickAction(getActivity());

		mQuickAction.addActionItem(addAction0);
		mQuickAction.addActionItem(addAction1);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, final int pos, int actionId) {
				switch (pos) {
				case 0: // popular among installed apps
				case 1: // popular global
				{
					if (pos == 0) sendTrackerEvent("input", "main", "btn_misc_popular_installed", 0);
					else sendTrackerEvent("input", "main", "btn_misc_popular", 0);

					progressBarData.setVisibility(View.VISIBLE);
					// Offset 0 and count 50: the first page sorted by total activity.
					EntityUtils.getEntities(getActivity(), 0, 50, EntityUtils.SortOrder.TOTAL_ACTIVITY, new EntityListListener() {
						public void onError(SocializeException error) {
							printToast(getString(R.string.error));
							progressBarData.setVisibility(View.GONE);
						}
						public void onList(ListResult<Entity> result) {
							progressBarData.setVisibility(View.GONE);
							List<Entity> items_temp = result.getItems();
							int nbIt = items_temp.size();
							List<Entity> items = new ArrayList<Entity>();
							for (int i = 0; i < nbIt; i++) {
								// Position 1 keeps every entity; position 0 keeps an entity only
								// if getPackageInfo finds its key as an installed package.
								if (pos == 1) {
									items.add(items_temp.get(i));
								}
								else {
									try {
										String pn_temp = items_temp.get(i).getKey();
										packageManager.getPackageInfo(pn_temp,  PackageManager.GET_META_DATA);
										items.add(items_temp.get(i));
									} catch (PackageManager.NameNotFoundException e) {}
								}
							}

							// Built lazily from the loaded arrays when no full scan has filled the
							// map, so rows can show installed state and icons.
							if (listAppsInfos == null) {
								listAppsInfos =  new HashMap<String, String>();
								int nb_temp = list_data_activityname.length;
								String pn = null;
								String an = null;
								for (int i = 0; i < nb_temp; i++) {
									pn = list_data_img_var[i];
									an = list_data_activityname[i];
									listAppsInfos.put(pn, an);
								}
							}

							// Rows are drawn by CustomListViewAdapter, which reads listAppsInfos,
							// so the map must be ready before this point.
							ListView lv = new ListView(getActivity());
							CustomListViewAdapter adapter = new CustomListViewAdapter(getActivity(), R.layout.list_item, items);
							lv.setAdapter(adapter);

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setCancelable( true );
							builder.setView( lv );
							builder.setInverseBackgroundForced( true );

							builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();

						}
					});

				}
				break;
				default:
					break;
				}

			}
		});

		mQuickAction.show(v);
		// The animation style is set after show, with the style number passed as it stands.
		mQuickAction.setAnimStyle(4);
	}


	/**
	 * Writes the launcher icon once, as a PNG at full quality, and skips it when the file already
	 * exists, so later scans reuse old files. A non-bitmap drawable fails the cast; the error is
	 * logged and no file is written.
	 */
	private void saveIcon(ResolveInfo info, String filename) {

		File f = new File(fdirLdpi,"/" + filename + ".png");
		if (!f.exists()) {
			try {
				Drawable icon = info.loadIcon(packageManager);
				Bitmap bmp = ((BitmapDrawable)icon).getBitmap();
				FileOutputStream out = new FileOutputStream(f.toString());
				bmp.compress( Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			}
			catch (Exception e) {
				Log.i(TAG, "############ error icon for:" + filename + ":" + e.toString());
			}
		}
	}

	/**
	 * Reset by loadDataTask.onPreExecute.
	 */
	private static boolean exit_ready = false;

	/************************************************************************************************/

	public void launchData(String type) {
		/** Init all variables */

		list_data_img_var = null;

		list_data_img_name = null;
		list_data_infos = null;

		endLastDataGrid = false;
		// The grid is told at once, so it drops the old items until the task publishes new ones.
		imgAdapter.notifyDataSetChanged();

		new loadDataTask().execute();

	}

	/**
	 * Builds a random permutation of 0..n-1 by drawing until an unseen number comes up; temp1
	 * counts how often each number was drawn. Example for n = 3: draws 2, 2, 0, 1 give [2, 0, 1].
	 * For n = 0 it returns an empty array.
	 */
	private int[] genperm(int n)
	{
		int[] temp;
		int[] temp1;

		//initialize an array of numbers
		temp = new int[n];
		temp1 = new int[n];
		Arrays.fill (temp1, 0);

		Random generator = new Random();

		int i = 0;
		while (i<n) {
			int randomInt = generator.nextInt(n);
			if (temp1[randomInt] == 0) {
				temp[i] = randomInt;
				i++;
			}
			temp1[randomInt]++;
		}

		return temp;
	}

	/**
	 * Sends myText through the system chooser and returns true after starting it.
	 */
	private boolean launchShareApps(String myText) {
		Intent iMail = new Intent(Intent.ACTION_SEND);
		iMail.setType("text/*");

		iMail.putExtra(android.content.Intent.EXTRA_TEXT, myText);
		iMail.putExtra("sms_body", myText);
		iMail.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_msg_mail));
		startActivity(Intent.createChooser(iMail, getString(R.string.share)));

		return true;
	}

	/**
	 * Opens the package through the market scheme and returns true once startActivity returns.
	 */
	private boolean launchMarket( String pn) {
		String nom = marketIdStr + pn;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse(nom);
		intent.setData(uri);
		startActivity(intent);

		return true;
	}

	/**
	 * Builds the five-entry menu for one app: open, share, store, system info and uninstall. The
	 * first entry shows the label cut to 15 characters plus "...". For example, "Calculator Plus
	 * Pro" becomes "Calculator Plus...".
	 */
	public void launchQuickActionImageItem(View v, final String pn, final String an, final String name) {
		String nm = name;
		if (nm.length() > 15) nm = nm.substring(0, 15) + "...";

		final String[] items = new String[] {nm, getString(R.string.share), getString(R.string.play_store), getString(R.string.info), getString(R.string.uninstall)};

		final ActionItem addAction0 = new ActionItem(0, items[0], getResources().getDrawable(R.drawable.icon_view));
		final ActionItem addAction1 = new ActionItem(1, items[1], getResources().getDrawable(android.R.drawable.ic_menu_share));
		final ActionItem addAction2 = new ActionItem(2, items[2], getResources().getDrawable(R.drawable.icon_forward_pressed));
		final ActionItem addAction3 = new ActionItem(3, items[3], getResources().getDrawable(android.R.drawable.ic_menu_info_details));
		final ActionItem addAction4 = new ActionItem(4, items[4], getResources().getDrawable(android.R.drawable.ic_menu_delete));

		final QuickAction mQuickAction = new QuickAction(getActivity());

		mQuickAction.addActionItem(addAction0);
		mQuickAction.addActionItem(addAction1);
		mQuickAction.addActionItem(addAction2);
		mQuickAction.addActionItem(addAction3);
		mQuickAction.addActionItem(addAction4);

		// With no map loaded yet, the app is treated as installed, so "open" tries to launch it.
		boolean app_installed_temp = true;
		if (listAppsInfos != null) app_installed_temp = listAppsInfos.containsKey(pn);
		final boolean app_installed = app_installed_temp;

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (pos) {

				case 0: // view
				{
					sendTrackerEvent("input", "icon", "long_click_menu_quick_launch", 0);
					if (app_installed) {
						sendTrackerEvent("input", "icon", "long_click_menu_quick_launch_installed", 0);
						launchApp(pn, an);
					}
					else {
						sendTrackerEvent("input", "icon", "long_click_menu_quick_launch_market", 0);
						// Not installed: opens the web store page for the package.
						getActivity().startActivity(
								new Intent(Intent.ACTION_VIEW,
										Uri.parse(marketStr + pn )));
					}
				}
				break;
				case 1: // share
				{
					sendTrackerEvent("input", "icon", "long_click_menu_quick_share", 0);
					String myText = "\n" + name + ": https://play.google.com/store/apps/details?id="+ pn;
					launchShareApps(myText);
				}
				break;
				case 2:
				{
					sendTrackerEvent("input", "icon", "long_click_menu_quick_see_market", 0);
					launchMarket(pn);
				}
				break;

				case 3: // info
				{
					sendTrackerEvent("input", "icon", "long_click_menu_quick_info", 0);
					Intent intent = new Intent();
					final int apiLevel = Build.VERSION.SDK_INT;
					// API 9 and up has a public action for app details; older releases use the
					// settings component, whose extra key differs on API 8 and before it.
					if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {//above 2.3
						intent.setAction(
								android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package",
								pn, null);
						intent.setData(uri);
					} else { // previous to 2.3
						final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
								: "com.android.settings.ApplicationPkgName");
						intent.setAction("android.intent.action.VIEW");
						intent.setClassName("com.android.settings",
								"com.android.settings.InstalledAppDetails");
						intent.putExtra(appPkgName, pn);
					}
					getActivity().startActivity(intent);
				}
				break;
				case 4: // delete
				{
					sendTrackerEvent("input", "icon", "long_click_menu_quick_uninstall", 0);
					// The package URI tells the system uninstaller which app to remove.
					Uri packageURI = Uri.parse("package:"+pn);
					Intent uninstallIntent =
							new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent);

				}
				break;
				default:
					break;
				}

			}
		});

		mQuickAction.show(v);
		mQuickAction.setAnimStyle(4);

	}




	/**
	 * The grid entry is always added, and the other three only while enableSocialActivities is on.
	 * Entries are added in order, so positions 0 to 3 match the cases below, and with social
	 * features off only position 0 can occur.
	 */
	public void launchQuickSettings(View v) {
		final String[] itemsOptions = new String[] {getString(R.string.manage_grid), getString(R.string.live_feedback), getString(R.string.my_profile), getString(R.string.my_activities)};
		final ActionItem addAction0 = new ActionItem(0, itemsOptions[0], getResources().getDrawable(R.drawable.grid));
		final ActionItem addAction1 = new ActionItem(1, itemsOptions[1], getResources().getDrawable(R.drawable.icon_tiny));
		final ActionItem addAction2 = new ActionItem(2, itemsOptions[2], getResources().getDrawable(R.drawable.icon_profile));
		final ActionItem addAction3 = new ActionItem(3, itemsOptions[3], getResources().getDrawable(R.drawable.icon_comments_pressed));

		final QuickAction mQuickAction = new QuickAction(getActivity());

		mQuickAction.addActionItem(addAction0);
		if( appPrefs.getBoolean("enableSocialActivities", true) )
		{
			mQuickAction.addActionItem(addAction1);
			mQuickAction.addActionItem(addAction2);
			mQuickAction.addActionItem(addAction3);
		}
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {

				switch (pos) {
				case 0:
				{
					sendTrackerEvent("input", "main", "btn_settings_grid", 0);
					showDialog(DIALOG_MANAGE_GRID);
				}
				break;
				case 1: // feedback
				{
					sendTrackerEvent("input", "main", "btn_settings_feedback", 0);
					{
						Socialize.getSocialize().setEntityLoader(new SampleEntityLoader(getActivity()));
						// A fixed entity key gives one shared feedback thread, separate from the
						// app threads.
						final Entity entity = Entity.newInstance("appsforum", "Apps Forum Feedback");
						CommentUtils.showCommentView(getActivity(), entity);
					}
				}
				break;
				case 2: // profile
					sendTrackerEvent("input", "main", "btn_settings_profile", 0);
					// Show the edit profile view
					UserUtils.showUserSettings(getActivity());

					break;
				case 3:
				{
					sendTrackerEvent("input", "main", "btn_settings_my_activities", 0);

					// Any failure getting or showing the current user is ignored, so the menu just
					// closes.
					try {
						User user = UserUtils.getCurrentUser(getActivity());
						UserUtils.showUserProfile(getActivity(), user);
					}
					catch (Exception e) {
					}

				}

				break;
				default:
					break;
				}

			}
		});

		mQuickAction.show(v);
		mQuickAction.setAnimStyle(5);

	}


	/**
	 * Converts dp to pixels with the display density and truncates the result. For example, 5 dp
	 * at density 1.5 gives 7.5, then 7.
	 */
	private int getDip(int val ) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
		return px;
	}


	/********************************************************
	 * 
	 * 					SUBCLASS
	 * 
	 * *******************************************************/
	private class MainAdapter extends BaseAdapter {
		/**
		 * Grid adapter that reads the static parallel arrays; positions index straight into them.
		 */
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public MainAdapter(Context context){
			mContext = context;
			mLayoutInflater = LayoutInflater.from(getActivity());
		}
		@Override
		public int getCount() {
			int nb = 0;
			if (list_data_img_var != null) nb = list_data_img_var.length;
			return nb;
		}

		@Override
		public Object getItem(int position) {
			// The position itself stands as the item; callers index the static arrays with it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderAppInfo holder = null;

			// Inflates a cell only when there is none to recycle; a recycled one brings its holder
			// in the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.data_grid_item, parent, false );


				holder = new ViewHolderAppInfo();
				holder.imgItem = (ImageView) convertView.findViewById(R.id.imgItem);
				holder.txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);
				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolderAppInfo) convertView.getTag();
			}

			// The icon is sized to the full column width in pixels, so the FIT_XY image fills each
			// square cell.
			int itemWidth = getOptimalColumnWidth(imgWidth);

			RelativeLayout.LayoutParams paramsImgTitre = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			paramsImgTitre.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramsImgTitre.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.imgItem.setLayoutParams(paramsImgTitre);
			holder.imgItem.setScaleType(ImageView.ScaleType.FIT_XY);

			final String pn = list_data_img_var[position];
			final String activityname = list_data_activityname[position];
			final String name = list_data_name[position];


			// Same name pattern as saveIcon (package_activity.png), so each cell finds the file
			// written by the scan.
			File f = new File(fdirLdpi,"/"+ pn + "_" + activityname +".png");
			// A missing or broken file shows the unavailable icon set in uil_options.
			mImageLoader.displayImage("file://" + f.toString(), holder.imgItem, uil_options);


			if (appPrefs.getBoolean("showAppsLabel", true)) {
				holder.txtLabel.setVisibility(View.VISIBLE);

				String label = name;

				// label length follows the icon size
				int nb_characters = 15;
				// Label length scales with icon size. Example: default 72 with size 72 gives 12
				// characters; size 144 gives 24, capped at 15; size 10 gives 1, raised to 3.
				int t = (int) (12 * ((float) imgWidth / (float) imgWidth_backup));
				if (t > nb_characters) t = nb_characters;
				if (t < 3) t = 3;
				if (label.length() > t) label= label.substring(0, t);
				holder.txtLabel.setText(label);
			}
			else {
				holder.txtLabel.setVisibility(View.GONE);
			}

			// Listeners are set again on each call, so a recycled cell acts on its current
			// position's app.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A 300 ms quarter turn around the cell centre, not kept after it ends, as tap
					// feedback.
					RotateAnimation animImg = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animImg.setInterpolator(new LinearInterpolator());
					animImg.setDuration(300);
					animImg.setFillAfter(false);
					v.startAnimation(animImg);

					sendTrackerEvent("input", "icon", "click", 0);

					// With social features on, a tap opens the app's thread; otherwise it launches
					// the app.
					if( appPrefs.getBoolean("enableSocialActivities", true) ) {
						sendTrackerEvent("input", "icon", "click_comment", 0);
						launchComment(pn, name);
					}
					else {
						sendTrackerEvent("input", "icon", "click_launch", 0);

						launchApp(pn, activityname);

					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					sendTrackerEvent("input", "icon", "long_click_ctxmenu", 0);

					RotateAnimation animImg = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animImg.setInterpolator(new LinearInterpolator());
					animImg.setDuration(300);
					animImg.setFillAfter(false);
					v.startAnimation(animImg);

					launchQuickActionImageItem(v, pn, activityname, name);

					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});

			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Returning false makes the grid ask isEnabled per position, which BaseAdapter answers
			// with true.
			return false;
		}


	}


	// Loads the list of launchable apps in background (AsyncTask)
	private class loadDataTask extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Result codes returned from doInBackground and compared in onPostExecute.
		 */
		private final int DATA_EXIT_SUCCESS = 0;
		private final int DATA_EXIT_NODATA = 1;
		private final int DATA_EXIT_FAILURE = -1;

		/**
		 * Starts as failure; only a completed scan or a non-empty cache sets success.
		 */
		private int error_loadData = DATA_EXIT_FAILURE;

		/**
		 * Filled on the worker thread and copied into the static arrays only in onPostExecute, so
		 * the adapter never reads half-built data.
		 */
		private String[] list_data_img_var_temp = null;
		private String[] list_data_img_name_temp = null;
		private String[] list_data_infos_temp = null;

		private String[] list_data_activityname_temp = null;
		private String[] list_data_name_temp = null;

		private List<ResolveInfo> packs_temp = null;
		private HashMap<String, String> listAppsInfos_temp = null;

		@Override
		protected Long doInBackground(String... urls)
		{
			// Ensures the icon folder exists before saveIcon writes into it from this thread.
			initSDDir();
			// Defaults to true, so the first run always scans; after a scan it is false until
			// Reload or a failure sets it again.
			boolean reinit = appPrefs.getBoolean( "reinit_apps", true);
			if (reinit) {
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				packs_temp = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
				// Orders the entries by their display label, so the grid appears alphabetical.
				Collections.sort(packs_temp, new ResolveInfo.DisplayNameComparator(packageManager));

				int nb = packs_temp.size();
				StringBuilder strBuilder_packagename = new StringBuilder(8096);
				StringBuilder strBuilder_name = new StringBuilder(8096);
				StringBuilder strBuilder_activityname = new StringBuilder(8096);

				listAppsInfos_temp = new HashMap<String, String>();
				list_data_img_var_temp = new String[nb];
				list_data_activityname_temp = new String[nb];
				list_data_name_temp = new String[nb];
				int iter = 0;
				for (ResolveInfo info : packs_temp ) {
					String pn = info.activityInfo.packageName;
					String an = info.activityInfo.name;
					String name = info.loadLabel(packageManager).toString();
					list_data_img_var_temp[iter] = pn;
					list_data_activityname_temp[iter] = an;
					list_data_name_temp[iter] = name;

					strBuilder_packagename.append(pn);
					// Each list is joined with the "#@@#" separator for caching. For example, two
					// packages give "a#@@#b#@@#", and split later drops the trailing empty part to
					// give ["a", "b"].
					strBuilder_packagename.append("#@@#");
					strBuilder_name.append(name);
					strBuilder_name.append("#@@#");
					strBuilder_activityname.append(an);
					strBuilder_activityname.append("#@@#");
					listAppsInfos_temp.put(pn, an);
					// Saves the icon under package_activity, the name MainAdapter reads back.
					saveIcon(info, pn + "_" + an);
					iter++;
					// Percent done after each entry. For example, entry 3 of 40 gives (3 / 40) *
					// 100 = 7 after truncation.
					int level = (int) (((float) iter / (float) nb) * 100);
					publishProgress(level);
				}

				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				prefsEditor.putString("list_packagename", strBuilder_packagename.toString());
				prefsEditor.putString("list_activityname", strBuilder_activityname.toString());
				prefsEditor.putString("list_name", strBuilder_name.toString());
				prefsEditor.putInt("nbApps", nb);
				// Later loads read the cached strings instead of querying the package manager.
				prefsEditor.putBoolean( "reinit_apps", false);
				prefsEditor.commit();
				error_loadData = DATA_EXIT_SUCCESS;
			}
			else {
				try {
					String list_packagename_str = appPrefs.getString("list_packagename", "");
					String list_activityname_str = appPrefs.getString("list_activityname", "");
					String list_name_str = appPrefs.getString("list_name", "");
					// An empty cache counts as failure; onPostExecute then sets reinit_apps, so
					// the next load scans.
					if (!list_packagename_str.equals("")) {
						// The three strings are split the same way, so each index still refers to
						// one app.
						list_data_img_var_temp = list_packagename_str.split("#@@#");
						list_data_activityname_temp = list_activityname_str.split("#@@#");
						list_data_name_temp = list_name_str.split("#@@#");
						error_loadData = DATA_EXIT_SUCCESS;
					}
					else {
						error_loadData = DATA_EXIT_FAILURE;
					}
				}
				catch (Exception e) {
					error_loadData = DATA_EXIT_FAILURE;
				}
			}
			return (long) error_loadData;
		}

		@Override
		protected void onProgressUpdate( Integer... progress )
		{
			// Runs on the UI thread with the latest percentage from publishProgress.
			textProgress.setText( progress[0] + "%" );
		}

		@Override
		protected void onPostExecute( Long result )
		{
			progressBarData.setVisibility( View.GONE );
			textProgress.setVisibility(View.GONE);

			// The Long result is unboxed and compared with the int code.
			if (result == DATA_EXIT_SUCCESS)
			{
				list_data_img_var = list_data_img_var_temp;
				list_data_activityname = list_data_activityname_temp;
				list_data_name = list_data_name_temp;
				packs_apps = packs_temp;
				// A load from the cached lists builds no map, and the one already there stays.
				if (listAppsInfos_temp != null) listAppsInfos = listAppsInfos_temp;
				// Invalidated rather than changed, so the grid rebuilds its cells from the new
				// arrays.
				imgAdapter.notifyDataSetInvalidated();
			}
			else
			{
				// On failure the cached lists are not trusted: the next launchData rescans.
				printToast( getString(R.string.error) );
				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				prefsEditor.putBoolean( "reinit_apps", true);
				prefsEditor.commit();
			}
		}

		@Override
		protected void onPreExecute()
		{
			// Shows progress before the worker starts; exit_ready is cleared for this load.
			progressBarData.setVisibility( View.VISIBLE );
			textProgress.setVisibility(View.VISIBLE);
			exit_ready = false;
		}
	}

	/**
	 * doInBackground returns the starting error_loadData, DATA_EXIT_FAILURE (-1). onPostExecute
	 * therefore only hides the progress bar and refreshes the grid, matching neither the success
	 * branch nor the no-data branch.
	 */
	private class loadDataBgTask extends AsyncTask<String, Integer, Long>
	{
		private final int DATA_EXIT_SUCCESS = 0;
		private final int DATA_EXIT_NODATA = 1;
		private final int DATA_EXIT_FAILURE = -1;

		private int error_loadData = DATA_EXIT_FAILURE;


		@Override
		protected Long doInBackground(String... urls)
		{
			return (long) error_loadData;
		}

		@Override
		protected void onProgressUpdate( Integer... progress )
		{
			imgAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute( Long result )
		{
			progressBarData.setVisibility( View.GONE );
			imgAdapter.notifyDataSetChanged();
			if (result == DATA_EXIT_SUCCESS)
			{
				endLastDataGrid = true;
			}
			else if (result == DATA_EXIT_NODATA)  {
				printToast( getString(R.string.error) );
			}
		}

		@Override
		protected void onPreExecute()
		{
			endLastDataGrid = false;
			progressBarData.setVisibility( View.VISIBLE );

		}
	}


	/**
	 * Rows of the popular-apps dialog; each Entity key is looked up in listAppsInfos to find the
	 * icon and installed state.
	 */
	public class CustomListViewAdapter extends ArrayAdapter<Entity> {
		 
	    Context context; 
	 
	    public CustomListViewAdapter(Context context, int resourceId,
	            List<Entity> items) {
	        super(context, resourceId, items);
	        this.context = context;
	    }
	 
	    /*private view holder class*/
	    private class ViewHolder {
	        ImageView imageView;
	        TextView txtTitle;
	        TextView txtDesc;
	    }
	 
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
   		{
        	
	        ViewHolder holder = null;
	        Entity rowItem = getItem(position);
	 
	        LayoutInflater mInflater = (LayoutInflater)
	                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_item, null);
	            holder = new ViewHolder();
	            holder.txtDesc = (TextView) convertView.findViewById(R.id.desc);
	            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
	            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        } 
	        
	        // The key is a package name for app threads, or "appsforum" for the feedback thread.
	        String pn = rowItem.getKey();
	        String an = "";
	        String title = rowItem.getName();
	        String name_img = "";
	        boolean installed_temp = false;
	        // An app counts as installed only if its package is in the map; the map also gives the
	        // activity name needed for the icon file.
	        if (listAppsInfos != null) {
	        	if (listAppsInfos.containsKey(pn)) {
	        		an = listAppsInfos.get(pn);
	        		name_img = pn + "_" + an;
	        		installed_temp = true;
	        	}
	        }
	        
	        final boolean app_installed = installed_temp;
	        
	        EntityStats entityStats = rowItem.getEntityStats();
	        
            int nbC = entityStats.getComments();
            int nbV = entityStats.getViews().intValue();
             
            
            
            // Example: an entity with 12 comments gives "→ 12 " followed by the comments string.
            String desc ="→ " + String.valueOf(nbC) + " " + getString(R.string.comments);
            // The not-installed note is skipped for the feedback entity, which is not an app.
            if (!app_installed && !pn.equals("appsforum")) {
            	desc += " (" + getString(R.string.not_installed) + ")";
            }
	        
	        // The placeholder is kept unless the app is installed, in which case its saved icon is
	        // decoded.
	        Bitmap bmThumb = bmIcon;
	        if (!name_img.equals("")) {
	        	bmThumb = getThumbnail(name_img);
	        }

	        holder.txtDesc.setText(desc);

	        holder.txtTitle.setText(title);
	 
	        holder.imageView.setImageBitmap(bmThumb);
	        
	        /** onClick comments */
	        final String data_title = title;
	        final String data_var = pn;
	        final String activityname = an;
	        
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// With social features off, the row launches an installed app or opens the
					// store page for a missing one.
					if ( appPrefs.getBoolean("enableSocialActivities", true) ) {
						launchComment(data_var, data_title);
					}
					else {
						if (app_installed) {
							launchApp(data_var, activityname);
						}
						else {
						
							getActivity().startActivity(
									new Intent(Intent.ACTION_VIEW,
											Uri.parse(marketStr + data_var )));
						}
					}
				}
			});
	        
	        convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					launchQuickActionImageItem(v, data_var, activityname, data_title);


					return true;
				}
			});
	        
	        return convertView;
   		}
	        
    }


	/**
	 * Loads a saved icon from fdirLdpi and falls back to bmIcon if the file is missing or decoding
	 * throws. decodeFile returns null rather than throwing for data it can't decode, so the result
	 * can be null.
	 */
	private Bitmap getThumbnail(String data_var) {

		Bitmap bm = null;

		File f = new File(fdirLdpi,"/"+ data_var + ".png");
		if (!f.exists()) {
			bm = bmIcon;
		}
		else {
			try {
				// Sets the shared static width, not a local copy, when it is below 320.
				if (width < 320) width = 320;
				// subsample by a power of two according to the icon size
				int heightRatio = (int) (Math.floor((float) width / (float) (5 * imgWidth)));
				opts.inSampleSize = 1;
				if (heightRatio > 1) opts.inSampleSize = (int)Math.pow(2,(int) Math.floor(Math.log(heightRatio) / Math.log(2)));
				bm = BitmapFactory.decodeFile(f.toString(), opts);

			} catch (Exception e) {
				bm = bmIcon;
				Log.i(TAG,"Error reading file Bitmap 9085");
			}
		}

		return bm;
	}



	/**
	 * Shows the message in the custom toast layout at the bottom centre for the long duration,
	 * replacing any toast this class showed before.
	 */
	private void printToast(String str) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_toast,
				(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));


		ImageView imgToast = (ImageView) layout.findViewById(R.id.imgToast);
		imgToast.setImageResource( R.drawable.icon_tiny );

		TextView txtToast = (TextView) layout.findViewById(R.id.txtToast);

		txtToast.setText( str );

		try
		{
			// Cancelling hides a toast that is still showing; a failure here is only logged.
			data_print_toast.cancel();
		}
		catch (Exception ex)
		{
			Log.i(TAG, "###Debug:error toast 786");
		}

		data_print_toast = new Toast(getActivity());
		data_print_toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		data_print_toast.setDuration(Toast.LENGTH_LONG);
		data_print_toast.setView(layout);
		data_print_toast.show();
	}

}
