/*
 * Hosts the app's main screen: a ViewPager kept in step with a TabHost by TabsAdapter. It holds
 * one main_overview page, and the tab strip has zero height. onCreate reads preferences, applies
 * fullscreen, builds the pager and shows the terms dialog on first launch. onStart wires analytics
 * and a preferences listener, and onDestroy removes that listener. The back key, the menu and the
 * first launch all open dialogs through showDialogCustom, which hands an id to AlertFragment.
 * SampleEntityLoader calls getLaunchComment, which finds the main fragment by the tag held in
 * TabFragmentMain and loads the chosen item into it.
 */
package com.velvoria.apps_forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class main_pager extends SherlockFragmentActivity
{
	static final String TAG = "AppsForum";
	
	// version for "what's new"
	private static final String app_version = "app_version_2";
	
	/**
	 * Own package name, appended to the store URL to build the share text and the rate link.
	 */
	private static final String appPn = "com.velvoria.apps_forum";
	private static final String appPnPaid = "com.velvoria.appsforum_key";
			
	// controller to create tab, layout and pager navigation 
	private static TabHost mTabHost;
	/**
	 * Static like mTabHost and set in onCreate, so static members such as selectTabData see the
	 * views of the last created activity.
	 */
	private static TabsAdapter mTabsAdapter;

	/**
	 * Read by TabsAdapter.addTab to choose the tab height: h2 when true, h1 when false. onCreate
	 * sets it to true before adding any tab.
	 */
	private static boolean hideTabs = false;
	private static int nbRand = 100;
	private static int nbRand_backup = 100;

	// dimension of tabs in pixels
	private static int h1 = 45;
	/**
	 * Both are overwritten in onCreate with getDip(40) and getDip(0) before any tab is added.
	 */
	private static int h2 = 4; 

	// key for main preferences
	private static final int CODE_PREFS = 0;
	private static final int ACTION_REQUEST_FEATHER = 10;

	// to manage shared preferences, external object on which are set options
	private static SharedPreferences appPrefs;

	// used for dialog boxes
	static final int DIALOG_ABOUT_ID = 0;
	/**
	 * These ids are passed to showDialogCustom and selected by the switch in
	 * AlertFragment.onCreateDialog.
	 */
	static final int DIALOG_HELP_ID = 1;
	static final int DIALOG_QUIT = 2;
	static final int DIALOG_UPDATE_VERSION = 3;
	static final int FIRSTLAUNCH_PAGER = 4;

	// keep reference of current fragment loaded according to its position in the ViewPager
	String TabFragmentMain;
	/**
	 * Fragment tags kept by the activity. getLaunchComment looks up the main page by
	 * TabFragmentMain, which is null until setTabFragmentMain is called.
	 */
	String TabFragmentDetails;
	String TabFragmentGame;
	private static FragmentManager fragmentManager;

	ViewPager mViewPager;

	private static final String publisherStr = "market://search?q=pub:Acme+Apps";

	private static final String marketStr  = "https://play.google.com/store/apps/details?id=";
	private static final String marketSearch  = "https://play.google.com/store/search?q=";
	private static final String marketIdStr  = "market://details?id=";


	// GoogleAnalytics
	private Tracker tracker = null;

	/**
	 * Set in onStart. It is unregistered again on the next onStart and in onDestroy.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	/**
	 * When true, sendTrackerEvent appends _amz to every event label.
	 */
	private static boolean amazon_activated = false;

	/**
	 * Stores the tag of the main page fragment, which getLaunchComment later uses to find it in
	 * the support fragment manager.
	 */
	public void setTabFragmentMain(String t){ 
		TabFragmentMain = t; 
	}

	public String getTabFragmentMain(){
		return TabFragmentMain;
	}

	public void setTabFragmentDetails(String t){ 
		TabFragmentDetails = t; 
	}

	public String getTabFragmentDetails(){
		return TabFragmentDetails;
	}

	public void setTabFragmentGame(String t){ 
		TabFragmentGame = t; 
	}

	public String getTabFragmentGame(){
		return TabFragmentGame;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflates app_menu, whose settings, about, terms and quit items are handled in
		// onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.app_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The superclass result is ignored; every item, known or not, is reported as handled by
		// returning true.
		super.onOptionsItemSelected(item);
		Intent intent;
		switch (item.getItemId())
		{
		case R.id.settings:
			intent = new Intent(this, preferences.class);
			// Started for a result, so onActivityResult (case CODE_PREFS) reapplies the fullscreen
			// choice when the settings screen closes.
			startActivityForResult(intent, CODE_PREFS);
			break;
		case R.id.about:
			showDialogCustom(DIALOG_ABOUT_ID);
			break;

		case R.id.terms:
			// The terms item reuses the first-launch dialog, with its quit and continue buttons.
			showDialogCustom(FIRSTLAUNCH_PAGER);
			break;

		case R.id.quit:
			this.finish();
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android view
		setContentView(R.layout.fragment_tabs_pager);
		// With readAgain false, the defaults from prefs_screen are applied only once, and values
		// the user already set are kept.
		PreferenceManager.setDefaultValues(this, R.xml.prefs_screen, false);

		// Below API 11 the compatibility action bar is hidden, if one exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		// controller to call preferences
		appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// appPrefs must be assigned before this call, because getPrefs reads and writes it.
		getPrefs();

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added, because this TabHost is found by id and is not
		// hosted by a TabActivity.
		mTabHost.setup();

		Bundle bundleData = null;

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter registers itself on both the TabHost and the ViewPager, so from here on tab
		// changes and swipes stay in step.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);


		// The default of true makes a missing key count as a first launch. The flag is committed
		// as false before the dialog appears, so the dialog shows once even if the user quits from
		// it.
		boolean firstLaunchPager = appPrefs.getBoolean("firstLaunchPager", true);
		if(firstLaunchPager){
			SharedPreferences.Editor prefsEditor = appPrefs.edit();
			prefsEditor.putBoolean("firstLaunchPager", false);
			prefsEditor.commit();
			showDialogCustom(FIRSTLAUNCH_PAGER);			
		}



		// Example: at a density of 2.0, getDip(40) gives 80 px, while getDip(0) gives 0, so the
		// tabs take no height.
		h1 = getDip(40);
		// custom height of second tab if hidden, minimum value for the tab view
		h2 = getDip(0);

		hideTabs = true;
		if(hideTabs){ // build custom layout to show pager with no tabs names (icons only), but still maintain tab behaviour with TabHost
			// An empty indicator with height h2 keeps the TabHost working for page changes while
			// it stays invisible.
			mTabsAdapter.addTab(mTabHost.newTabSpec("apps").setIndicator(""), main_overview.class, bundleData);
		}else{
			mTabsAdapter.addTab(mTabHost.newTabSpec("apps").setIndicator("Apps"), main_overview.class, bundleData);

		}

		// launch update notification
		launchUpdateNotification();

		// Reselects the tab whose tag onSaveInstanceState stored under "tab".
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stats are on by default. When they are off the tracker is null, so sendTrackerEvent
		// sends nothing.
		if(appPrefs.getBoolean("sendStats", true)) {
			// stats for statistics
			EasyTracker.getInstance(this).activityStart(this);
			tracker = EasyTracker.getInstance(this);
		}else{
			tracker = null;
		}
		// One listener applies stats and fullscreen changes while the activity is running, without
		// waiting for onActivityResult. SharedPreferences holds it weakly, so a field keeps it, and
		// the one from an earlier start is dropped first.
		appPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		appPrefs.registerOnSharedPreferenceChangeListener(prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

				final String TRACKING_PREF_KEY_SEND_STATS = "sendStats" ;
				final String TRACKING_PREF_KEY_MAINFULLSCREEN = "mainFullscreen" ;

				// Only the sendStats and mainFullscreen keys are acted on; other keys are ignored.
				if (key.equals(TRACKING_PREF_KEY_SEND_STATS)) {
					try {
						boolean val = sharedPreferences.getBoolean(TRACKING_PREF_KEY_SEND_STATS, true);
						// opt out of Google Analytics when stats are disabled
						GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!val);
						// Turning stats back on restarts activity tracking and sets the tracker
						// again. Turning them off keeps the current tracker object, with the
						// opt-out set above.
						if(val) { // any other stats
							EasyTracker.getInstance(getApplicationContext()).activityStart(main_pager.this);
							tracker = EasyTracker.getInstance(getApplicationContext());
						}
					} catch (Exception e) {
						Log.i(TAG, "#### error preferences 862165");
					}
				}// end if pref stats

				if (key.equals(TRACKING_PREF_KEY_MAINFULLSCREEN)) {
					// One of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN is added and the other
					// is cleared, so the window never holds both.
					boolean mainFullscreen = appPrefs.getBoolean(TRACKING_PREF_KEY_MAINFULLSCREEN, true);
					if(mainFullscreen){
						main_pager.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					}else{
						main_pager.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
			}}
				);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		try{
			EasyTracker.getInstance(this).activityStop(this);  // gonna be possible nullPointer if pref not defined while started, handle it !
		}catch(Exception e){

		}
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onStart, so the listener of a destroyed activity stops
		// receiving changes.
		appPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onDestroy();
	}


	/**
	 * Example: with amazon_activated true, the label about_share is sent as about_share_amz. Any
	 * exception from sending is swallowed.
	 */
	private void sendTrackerEvent(String cat, String action, String label, long value){
		String suff = "";
		if(amazon_activated) suff = "_amz";
		try{
			if(tracker != null) 
				tracker.send(MapBuilder.createEvent(cat, action, label + suff, value).build());
		}catch(Exception e){
			// not been able to initialize tracker, just ignore 
		}
	}

	public int getDip(int val){
		// Converts dp to pixels using the current display density. The cast truncates, so 45 dp at
		// density 1.5 gives 67.5, which becomes 67 px.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				val, 
				getResources().getDisplayMetrics()); 
		return px;
	}

	// selects the given tab of the pager
	public static void selectTabData(int item, String data1, String data2){
		// Static and reads the static mTabHost, so onCreate must have run first; data1 and data2
		// are not read. Changing the tab moves the pager through TabsAdapter.onTabChanged.
		mTabHost.setCurrentTab(item);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this tag back to reselect the same tab after the activity is recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}


	// method called from main activity to update content for selected data from side fragment 
	public void getLaunchComment(String data_var, String data_title){
		// The fragment is found by tag, so TabFragmentMain must hold the main page's tag; the
		// result is cast to main_overview.
		String TabOfFragmentMain = getTabFragmentMain();
		main_overview fragmentMain = (main_overview) getSupportFragmentManager().findFragmentByTag(
				TabOfFragmentMain);

		// load comment
		fragmentMain.loadData(data_var, data_title);

		// select tab
		selectTabData(0, null, "");
	}


	// method to launch notification if new features to inform user
	void launchUpdateNotification()
	{
		String vcode = "versioncode_1";
		boolean version_installed = true; 
		if(!version_installed){
			SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();    	
			prefsEditor_1.putBoolean(vcode, true);	
			prefsEditor_1.commit();		
			showDialogCustom(DIALOG_UPDATE_VERSION);        	
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	private void launchShareApp(){
		// share message to other apps
		String myText = getString(R.string.msg_share_app) + " - " + marketStr + appPn;
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/*");
		// The text goes both as sms_body, which SMS apps read, and as EXTRA_TEXT for other apps;
		// the chooser lets the user pick the target.
		iShare.putExtra("sms_body", myText);
		iShare.putExtra(Intent.EXTRA_TEXT, myText); 
		iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share_app));
		startActivity(Intent.createChooser(iShare, getString(R.string.share_app)));
	}

	private void getPrefs(){
		// Saves the current fullscreen choice under mainFullscreen_backup and then only turns
		// fullscreen on. Switching it off is left to onActivityResult and the preferences
		// listener.
		boolean mainFullscreen = appPrefs.getBoolean("mainFullscreen", false);

		SharedPreferences.Editor prefsEditor_1 = appPrefs.edit();    
		prefsEditor_1.putBoolean("mainFullscreen_backup", mainFullscreen);	
		prefsEditor_1.commit();		
		if(mainFullscreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}


	// Creates dialog boxes depending on event launched
	private void showDialogCustom(int id)
	{
		// custom dialog including any view (custom layout for box); the id travels in its
		// arguments, so the framework can build the same dialog again when the activity is recreated
		DialogFragment alertFragment = new AlertFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		alertFragment.setArguments(args);

		alertFragment.show(getSupportFragmentManager(), "Apps Forum");		// show the dialog through the v4 support fragment manager
	}	

	// Public and static with an empty constructor, as the framework needs to rebuild it; its buttons
	// act on the activity it is attached to.
	public static class AlertFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Both refer to the host activity. activity is cast to main_pager so the buttons can
			// call its private methods.
			final Context ctx = getActivity();
			final main_pager activity = (main_pager) getActivity();
			int id = getArguments().getInt("id");
			// Used only by the DIALOG_UPDATE_VERSION case.
			String msg_version = "Thank you for using Apps Forum, an application to share your user experience with other users about all your apps ! We are building a really nice experience with an innovative application to share passion, knowledge !\n\nOur Page: facebook.com/AcmeApps\n\n";

			// This shared builder serves FIRSTLAUNCH_PAGER and DIALOG_QUIT; the other cases create
			// their own.
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			AlertDialog alert = null;


			// An id that matches no case leaves alert null.
			switch (id) {
			case DIALOG_ABOUT_ID:

				AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);							
				builder1.setTitle(R.string.about);
				
				String msgAbout_temp = getString(R.string.msg_about);					
				// msg_about is parsed as HTML, with a line break added in front.
				builder1.setMessage(Html.fromHtml("<br>" + msgAbout_temp));
				builder1.setPositiveButton(R.string.share_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						activity.sendTrackerEvent("click", "main", "about_share", 0);
						activity.launchShareApp();
					}
				});
				builder1.setNeutralButton(R.string.rate_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						activity.sendTrackerEvent("click", "main", "about_rate", 0);
						// Rating opens the store details page of this app's own package.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketStr + appPn));
						startActivity(intent);
					}
				});
				builder1.setNegativeButton(R.string.contact, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// send email if contactUS
						final Intent iMail = new Intent(Intent.ACTION_SEND);
						iMail.setType("message/rfc822");
						String msgEmailContact = getString(R.string.msg_email_contact);
						iMail.putExtra(Intent.EXTRA_TEXT, msgEmailContact);
						iMail.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@acme-apps.example"});
						iMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback) + ":");
						// The chooser wraps the mail intent; the message/rfc822 type narrows the
						// list to apps that handle mail.
						final Intent intent4 = Intent.createChooser(iMail, getString(R.string.feedback));
						startActivity(intent4);							
					}
				});

				alert = builder1.create();
				return alert;

			case FIRSTLAUNCH_PAGER:
				
	
				String txt = "Thank you for using Apps Forum, an application to share your user experience with other users about all your apps ! You are playing a nice game and would like to share some experience with other users ? Just start or join a discussion for this game right from Apps Forum ! We are building a really nice experience with an innovative application to share passion, knowledge !\n\nOur Page: facebook.com/AcmeApps\n\n<br><br>" 
				+ "Our general terms of use can be read at <a href='https://acme-apps.example/terms-of-use-policy'>https://acme-apps.example/terms-of-use-policy</a> and essentially say that we do our best to provide accurate information and contents and that we cannot be liable for any damages out of the use of materials available in the application (database, images, texts, links)."
				+ "<br><br>We provide in the application live communication features with a commenting/posting/liking system provided by the innovative Socialize API (<a href='http://www.getsocialize.com'>http://www.getsocialize.com</a>). This enables notably commenting, discussing about available contents with other users of the app directly in the application. The social features are activated by default in the application.<br>"
				+ "You can opt in/out via the settings of the application menu. The terms of use and privacy policy of getSocialize can be read/reviewed at the following site: <a href='http://www.getsocialize.com/privacy_policy'>http://www.getsocialize.com/privacy_policy</a>"
				+ "<br><br><br>By continuing to use this application, you confirm to have read and accepted these terms. <br><br><br>";

				// A TextView is used instead of setMessage so that LinkMovementMethod can make the
				// anchors in the HTML tappable.
				TextView txtMsg = new TextView(getActivity());
				txtMsg.setText(Html.fromHtml(txt));
				txtMsg.setMovementMethod(LinkMovementMethod.getInstance());



				builder.setView(txtMsg);

				builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Quit closes the whole activity, not just the dialog.
						activity.finish();
					}
				});
				builder.setPositiveButton(R.string.continue_option, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});

				alert = builder.create();
				return alert;


			case DIALOG_HELP_ID:
				AlertDialog.Builder builder11 = new AlertDialog.Builder(ctx);							
				String msgHelp = getString(R.string.msg_help);
				builder11.setMessage(Html.fromHtml(msgHelp));

				builder11.setNegativeButton(R.string.changelogs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Opens the version dialog as a new fragment on the host activity.
						activity.showDialogCustom(DIALOG_UPDATE_VERSION);
					}
				});

				builder11.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				alert = builder11.create();
				return alert;

				// dialog screen if back key click
			case DIALOG_QUIT:
				// The quit text is wrapped in a grey font tag before it is parsed as HTML.
				String msgQuit = getString(R.string.msg_quit);
				// custom dialog
				builder.setMessage(Html.fromHtml("<font color='#A4A4A4'>"+ msgQuit));

				builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						activity.finish();
					}
				});

				// Opens a store search for the publisher's apps through the market scheme.
				builder.setNeutralButton(R.string.other_apps, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Open market on publisher page
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(publisherStr));
						startActivity(intent);
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				alert = builder.create();
				return alert;
				// dialog screen for version
			case DIALOG_UPDATE_VERSION:
				AlertDialog.Builder builderVersion = new AlertDialog.Builder(ctx);
				// Back or a tap outside also closes the dialog. The button's listener is empty, so
				// tapping it only does the default dismissal.
				builderVersion.setCancelable(true);
				builderVersion.setMessage(msg_version);
				builderVersion.setInverseBackgroundForced(true);
				builderVersion.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				alert = builderVersion.create();
				return alert;
			}
			// Reached only for ids that no case handles, and returns null.
			return alert;
		}
	}


	// method called when key down, apply on back key for exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back shows the quit dialog and stops there, so the superclass does not finish the activity
		// under it; other keys are passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			showDialogCustom(DIALOG_QUIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the settings screen's result is handled. resultCode and data are ignored, so the
		// window is refreshed however that screen was closed.
		switch (requestCode) {
		case CODE_PREFS:
			// store current preferences
			boolean mainFullscreen = appPrefs.getBoolean("mainFullscreen", true);
			if(mainFullscreen){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// get main prefs
			getPrefs();
			break;  // CODE-PREFS case

		}// end case REQUEST_CODE
		// Always passed on to the superclass, so the support library can deliver results to
		// fragments.
		super.onActivityResult(requestCode, resultCode, data);
	} /// end function

	// Pager adapter to implement several new tab easily
	public static class TabsAdapter extends FragmentPagerAdapter implements
	TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		/**
		 * Page list in tab order: entry i is both TabHost tab i and pager page i, and getItem
		 * builds page i from entry i.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		/**
		 * Recipe for one page: its tag, plus the fragment class and arguments used when the pager
		 * first needs the page.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * TabHost requires content for every tab, so this supplies an empty zero-size view; the
		 * visible content comes from the ViewPager.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost,
				ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			// The listeners work both ways: a tab change moves the pager, and a page change
			// selects the tab.
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
			// Keeps up to two pages alive on each side of the current one.
			mViewPager.setOffscreenPageLimit(2);
		}

		// method to add new tab
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);

			// Every tab, old and new, gets the same height, so with hideTabs all of them are h2
			// pixels tall (0 after onCreate).
			int h = h1;
			if (hideTabs)
				h = h2;

			// resize all tabs (dimension in pixels)
			for (int i = 0; i < mTabs.size(); i++) {
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = h;
			}
			// Tells the pager that getCount has grown, so the new page can be shown.
			notifyDataSetChanged();  // method in adapter to check changes
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
			// The class is created by name through reflection, so it needs a public empty
			// constructor.
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		// link tab changing to pager event
		@Override
		public void onTabChanged(String tabId) {
			// Uses the tab index rather than the tabId tag, because tab index and page index
			// match.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Unfortunately when TabHost changes the current tab, it kindly
			// also takes care of putting focus on it when not in touch mode.
			// This hack tries to prevent this from pulling focus out of our
			// ViewPager.
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			// The old focus mode is restored right away, so only this one tab change is kept from
			// taking focus.
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
