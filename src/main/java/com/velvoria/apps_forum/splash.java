/*
 * Shows a splash layout, prepares app folders on external storage, then runs a background task
 * that records in preferences whether a second package signed with the same certificate is
 * installed, and after a short delay opens main_pager and finishes. onStart calls initData, which
 * builds folder paths through initSDDir (which consults the custom path preferences via
 * setDefaultPath) and, when storage is not writable, shows an alert that must be confirmed before
 * continuing. Most state is static: folder File objects, storage flags, the preferences handle and
 * progress dialogs, shared by UI-thread callbacks and the worker threads of the two AsyncTask
 * classes. A separate download task streams a database file into the databases folder behind a
 * progress dialog and, on success, restarts the content task in restart mode.
 */
package com.velvoria.apps_forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class splash extends Activity { 
	
	protected boolean _threadActive = true;
	/**
	 * Delay in ms that initContentTask.onPostExecute waits before starting main_pager and
	 * finishing this activity.
	 */
	protected int splashCounter = 800; // time to display the splash screen in ms
	private Thread runnerSplash;
	
	private static final String TAG = "appsforum_start";
	
	/**
	 * Ids for showDialog; onCreateDialog builds dialogs only for 2, 3 and 4. DIALOG_PB_FILL and
	 * PICK_CONTENT_CODE share the value 1.
	 */
	private static final int DIALOG_PROGRESS_ID = 2 ;
	private static final int DIALOG_PB_FILL = 1 ;
	private static final int PICK_CONTENT_CODE = 1;
    private static final int DIALOG_PROGRESS_CONN_ID = 3 ;
    private static final int DIALOG_PROGRESS_GEN_ID = 4 ;
    
    private static final int DIALOG_LAUNCH_CUSTOM_PATH = 5 ;
 	/**
 	 * Volatile because InitializeDatabaseTask reads and changes these dialogs from its worker
 	 * thread as well as from the UI thread.
 	 */
 	private static volatile ProgressDialog progressDialog ;
 	private static volatile ProgressDialog progressDialogConn, progressDialogGen;
	private static ProgressDialog progressDialogPref, progressDialogLoadDatabase;
	private static ProgressBar progressDialogBar;
	private static ProgressBar progressBarSpin;
 	private static SharedPreferences appPrefs;
 	private static boolean fillOk ;
    private static boolean stopProgress = false ;
    private static File SDCardRoot;
    private static File fdirApp, fdirHdpi, fdirLdpi, fdirMdpi, fdirDB, fdirVelvoria;
    /**
     * Index 0 holds the readable flag and index 1 the writable flag; checkSD refills and returns
     * this same array.
     */
    private static boolean[] sdAvailable = {false, false}; 
    private static boolean mExternalStorageAvailable = false; 
    private static boolean mExternalStorageWriteable = false;
      private static ImageButton btnInputPick;
    private static EditText editTextInput;
    private static File fdirHdpi_temp, fdirMdpi_temp, fdirLdpi_temp, fDB;
    private static int ID_VERSION_DB;
    private static final String urlLdpi = "http://data.example/data/ldpi";
    private static final String urlStats = "http://stats.example";
    private static final String urlDb = "https://data.example/data/databases";
    private static final String urlDbTot = "http://data.example/data/databases";
    private static final String urlArchives = "http://data.example/data/archives";

    private static String urlMdpi = "http://data.example/data/mdpi";
    private static String column_name_var ;
    private static String column_name_main_var ;
    /**
     * When true, initSDDir also sets up the "_temp" sibling folders and initContentTask empties
     * and recreates them.
     */
    private static boolean doNotKeepData = false ;// do not keep data when update images
    private static String extension_dir_temp = "_temp" ; 
    private int totalSize = 0 ;
    private static boolean code_FR = true ;
    private static boolean launchCustomPathOk = false;
    private static View layoutMyCustomPath;
    private static boolean checkFirstRun = false ;
	private Runnable mUpdateResults = new Runnable() {   
	    public void run() {   
	            updateResultsInUi();   
	    }   
	}; 
    
    // Define "What" will display when Dialog created
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this on the first showDialog for an id and reuses the result
        // afterwards, so the static fields keep the instance the download task works with.
        switch (id) {
    	case DIALOG_PROGRESS_ID :
    	    progressDialog = new ProgressDialog(splash.this);   
    	    progressDialog.setMessage(getString(R.string.processing_config));
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancel sets the shared stopProgress flag before closing the dialog.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						stopProgress = true;
						dialog.cancel();
					}
				});
    	   return progressDialog;
    	case DIALOG_PROGRESS_CONN_ID :
    	    progressDialogConn = new ProgressDialog(splash.this);   
    	    progressDialogConn.setTitle(getString(R.string.connecting_server));
    	    progressDialogConn.setMessage (Html.fromHtml("<i><font color='#FE9A2E'>"+getString(R.string.connecting_server)+"...</font></i>"));
            progressDialogConn.setCancelable(true);
            progressDialogConn.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	   return progressDialogConn;
    	case DIALOG_PROGRESS_GEN_ID :
    		progressDialogGen = new ProgressDialog(splash.this);
    	    progressDialogGen.setMessage(getString(R.string.processing_config));
            progressDialogGen.setCancelable(true);
            progressDialogGen.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialogGen.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						stopProgress = true;
						dialog.cancel();
					}
				});
    	   return progressDialogGen;

        }
        // Any other id, including DIALOG_LAUNCH_CUSTOM_PATH, yields no dialog.
        return null;
    }
    
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.theme_default) ;
		setContentView(R.layout.splash);
		TextView tvSplash = (TextView) findViewById(R.id.tvSplash);
		progressDialogBar = (ProgressBar) findViewById(R.id.progressbarLoad);
		progressBarSpin = (ProgressBar) findViewById(R.id.progressBarSpin);		
		
	    appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The key is absent on first launch, so the default true applies; it is written false at
	    // once, so later launches read false while checkFirstRun keeps this launch's value.
	    checkFirstRun = appPrefs.getBoolean("firstRunappsforum",true);
	    if (checkFirstRun){
			SharedPreferences.Editor prefsEditor = appPrefs.edit();
			prefsEditor.putBoolean("firstRunappsforum", false);
			prefsEditor.commit();
	    	
	    }
		
	} 
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override 
    public void onConfigurationChanged(Configuration newConfig) // gestion rotation ecran
    { 
    	super.onConfigurationChanged(newConfig); 
    	// When a configuration change is delivered here, the splash layout is set again rather
    	// than the activity being recreated.
    	splash.this.setContentView(R.layout.splash);

    }

    @Override
    public void onStop() {
      super.onStop();
     

    }
    
	@Override
	public void onStart()
	{ 	super.onStart();
		// Runs on every onStart, so coming back to this activity repeats folder setup and starts
		// another content task.
		initData();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		
		super.onPrepareDialog(id, dialog);  

	}
	
	/**
	 * Resolves the storage path: the stored customPath if customPathEnabled is true and the string
	 * is not empty, otherwise fdirApp, then writes the result back to customPath. fdirApp must
	 * already be set by initSDDir or toString fails. Example: flag false stores the default folder
	 * path.
	 */
	private void getDefaultPath(){
		appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean customPathEnabled = appPrefs.getBoolean("customPathEnabled",false);
		String myCustomPath = fdirApp.toString() ;
		if (customPathEnabled){
			String customPath = appPrefs.getString("customPath", "");
			if (!customPath.equals("")){
				myCustomPath = customPath ;
			}
		}
		SharedPreferences.Editor prefsEditorCustomPath = appPrefs.edit();
		prefsEditorCustomPath.putString("customPath", myCustomPath);
		prefsEditorCustomPath.commit();
	}

    /**
     * Maps the storage state to two flags: MEDIA_MOUNTED gives {true, true},
     * MEDIA_MOUNTED_READ_ONLY gives {true, false}, and any other state gives {false, false}.
     */
    private boolean[] checkSD(){
    	// sd pour stocker images

    	String state = Environment.getExternalStorageState();

    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    	    // We can read and write the media
    	    
    	    mExternalStorageWriteable = true;
    	    mExternalStorageAvailable = true;
    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    	    // We can only read the media
    	    
    	    mExternalStorageAvailable = true;
    	    mExternalStorageWriteable = false;
    	} else {
    	    // Something else is wrong. It may be one of many other states, but all we need
    	    //  to know is we can neither read nor write
    	    mExternalStorageWriteable = false;
    	    mExternalStorageAvailable = false;
    	}
    	sdAvailable[0]= mExternalStorageAvailable ;
    	sdAvailable[1]= mExternalStorageWriteable ;
    	return sdAvailable ;
    }
    
    private boolean initSDDir(){ 
    	// checkSD must run first because the folder creation below depends on the writable flag it
    	// sets.
    	checkSD();
		SDCardRoot = Environment.getExternalStorageDirectory();
		boolean ppResult = false ;
		
		fdirVelvoria = new File(SDCardRoot, "/velvoria") ;
    	fdirApp = new File(fdirVelvoria, "/appsforum") ; 
    	
    	// May replace fdirApp with the saved custom path, so it must come before the subfolders
    	// are derived from fdirApp.
    	setDefaultPath("") ; // check if default path set
    	
    	fdirHdpi = new File(fdirApp, "/hdpi") ;
    	fdirMdpi = new File(fdirApp, "/mdpi") ;
    	fdirLdpi = new File(fdirApp, "/ldpi") ;
    	fdirDB = new File(fdirApp, "/databases") ;
    	// Target file of the database download, a file named appsforum inside the databases
    	// folder.
    	fDB = new File(fdirDB, "/appsforum") ;
    	// writeData with empty content creates an empty .nomedia file inside the ldpi folder.
    	File fNoMedia = new File(fdirLdpi, "/.nomedia");
    	
    	if (doNotKeepData){
        	fdirHdpi_temp = new File(fdirApp, "/hdpi"+extension_dir_temp) ;
        	fdirMdpi_temp = new File(fdirApp, "/mdpi"+extension_dir_temp) ;
        	fdirLdpi_temp = new File(fdirApp, "/ldpi"+extension_dir_temp) ;		
    	}
    	
    	try{
	    	// Folders are only created on writable storage; otherwise the paths are set but
	    	// ppResult stays false.
	    	if (mExternalStorageWriteable) {
	    		if (!fdirVelvoria.exists()){
	    			fdirVelvoria.mkdirs() ;
	    		}
	    		if (!fdirApp.exists()){
	    			fdirApp.mkdirs() ;
	    		}
	    		if (!fdirHdpi.exists()){
	    			fdirHdpi.mkdirs() ;
	    		}
	    		if (!fdirMdpi.exists()){
	    			fdirMdpi.mkdirs() ;
	    		}
	    		if (!fdirLdpi.exists()){
	    			fdirLdpi.mkdirs() ;
	    		}
	    		if (!fdirDB.exists()){
	    			fdirDB.mkdirs() ;
	    		}
	    		if (!fNoMedia.exists()){
	    			writeData(fNoMedia.toString(), "");
	    		}
	    		
	    		if (doNotKeepData){
		    		if (!fdirHdpi_temp.exists()){
		    			fdirHdpi_temp.mkdirs() ;
		    		}
		    		if (!fdirMdpi_temp.exists()){
		    			fdirMdpi_temp.mkdirs() ;
		    		}
		    		if (!fdirLdpi_temp.exists()){
		    			fdirLdpi_temp.mkdirs() ;
		    		}					
	    			File fNoMediaTemp = new File(fdirLdpi_temp, "/.nomedia");
		    		if (!fNoMediaTemp.exists()){
		    			writeData(fNoMediaTemp.toString(), "");
		    		}
	    		}
	    		
	    		// True means storage was writable and no exception occurred; the boolean results
	    		// of mkdirs are not checked.
	    		ppResult = true ;
	    	} 
    	}
    	catch(Exception e){
    		Log.i(TAG,"########## error in creating storage dir");
    	}
			
	    	
    	return ppResult ;
    }
    
    /**
     * An empty argument only reads: if the custom path flag is on and a non-empty path is stored,
     * fdirApp points there. A non-empty argument stores that path and turns the flag on, without
     * changing fdirApp until the next initSDDir.
     */
    private void setDefaultPath(String myPath){
		appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean customPathEnabled = appPrefs.getBoolean("customPathEnabled",false);
		if (myPath.equals("")){ // default choice
			if (customPathEnabled){
				String customPath = appPrefs.getString("customPath", "");
				if (!customPath.equals("")){
					fdirApp = new File(customPath);
				}
			}
		}
		else{ // update default path picked
	    	SharedPreferences.Editor prefsEditor = appPrefs.edit();
	    	prefsEditor.putString("customPath", myPath);
	    	prefsEditor.putBoolean("customPathEnabled",true);// set flag
	    	prefsEditor.commit();   			
		}

    }
        
    /**
     * Overwrites the file (append false) with the given text. The result is true on every path;
     * failures show only in the log.
     */
    private boolean writeData(String filepath, String data){
    	try{
        	File f = new File(filepath);
        	FileOutputStream out = new FileOutputStream(f, false);

    		OutputStreamWriter osw = new OutputStreamWriter(out);
    		osw.write(data);
    		osw.flush();
    		osw.close();        	
        } catch (Exception e) {
        	
    		Log.i(TAG, "Write data error 83498:"+e.toString());
        }
    	
    		return true;
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete cannot remove a
     * non-empty folder.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();   
    }	    	
	

	private void initData(){
		initSDDir();
		// Both branches call startMaintab(false); unwritable storage only adds an alert whose OK
		// button continues.
		if (!mExternalStorageWriteable){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Html.fromHtml(getString(R.string.sd_unavailable)))
			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   startMaintab(false);   
			        	   return;
			           }
			       });

			AlertDialog alert = builder.create();
			alert.show();
		}
		else{
			startMaintab(false);   
		}
	}
	
	private boolean launchInitAssets(int version_app_bd){
		return true;
	}
	
	/**
	 * Reads bookmarks.txt from fdirApp into a buffer sized by available(). Only content containing
	 * "_" is split on "#", each piece going to setBookmark; for example "a_1#b_2" gives two calls.
	 * Errors are logged and the result is true on every path.
	 */
	private boolean restoreBookmarked(){ 
		try{	    	
			File f = new File(fdirApp, "/bookmarks.txt");
			if (f.exists()){
				FileInputStream fIn = new FileInputStream(f.toString());
			    final InputStreamReader isr = new InputStreamReader(fIn);
			    
		        final char[] inputBuffer = new char[fIn.available()];
		        isr.read(inputBuffer);
		        isr.close();
		        
		        String readString = new String(inputBuffer);  
		        readString.trim() ;
		        if (readString.contains("_")){
			        String[] temp=null;
			        temp = readString.split("#");
			        int nb = temp.length ;
					if (nb > 0){
						for (String bookmark: temp){
							setBookmark(bookmark);					
						}
					}
		        }    
			}    	
		}
		    catch (Exception e) { 
			    Log.i(TAG,"##############Error bookmarks file:"+e.toString());

			}	
		    return true;
	}
	
	private boolean setBookmark(String nom_img){  
		return true;
	}
	
	private boolean getCopyDB(){
		return true;
	}
	
	private boolean loadDatabase(){
		// Starts the download task with the database URL and returns at once.
		new InitializeDatabaseTask().execute(new String[]{urlDb});
		return true;
	}
	
	
	// check if a network connection is available
    public boolean isOnline() {
        boolean check = false ;
        ConnectivityManager cm;
        // getActiveNetworkInfo returns null when there is no active network, so the resulting
        // exception is caught and false is returned.
        try{
        cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        check = cm.getActiveNetworkInfo().isConnected();
        	}
        catch (Exception e){  
        	Log.i(TAG,"error isOnline########################################:"+e.toString());
        	}
        return check;

        
        }
    
    
	    /**
	     * Returns null when offline, on any response other than 200 (after disconnecting) or on an
	     * exception while connecting. A non-HTTP URL throws IOException. Only a 1 s connect
	     * timeout is set, no read timeout, and the caller must close the returned stream.
	     */
	    private InputStream OpenHttpConnection(String urlString) throws IOException {
	        InputStream in = null;
	        int response = -1;
	        if (!isOnline()){
	        	Log.i(TAG,"erreur de connexion, not online !");
	        	return null;
	        }
            
	        URL url = new URL(urlString);
	        URLConnection conn = url.openConnection();

	        if (!(conn instanceof HttpURLConnection)) {
	            throw new IOException("Not an HTTP connection");
	        }
	        try {
	            
	            HttpURLConnection httpConn = (HttpURLConnection) conn;
	            httpConn.setConnectTimeout(1000);//1 seconde max pour commencer le téléchargement
	            httpConn.setAllowUserInteraction(false);
	            httpConn.setInstanceFollowRedirects(true);
	            httpConn.connect();

	            response = httpConn.getResponseCode();
	            if (response == HttpURLConnection.HTTP_OK) {
	                in = httpConn.getInputStream();
	                
	            }
	            else httpConn.disconnect();
	        } catch (Exception e) {
    		    Log.i(TAG, "Error connecting 678");
	                in = null ;
	        }
	        return in;
	    }
	    
	    private void updateResultsInUi() {
	    }
	    
    
    /**
     * Picks the task type: true gives "launch_restart", false gives "launch_intent".
     */
    private void startMaintab(boolean check){
		String type = "launch_intent" ;
		if (check){
			type = "launch_restart";
		}
		new initContentTask().execute(new String[]{type});
    }



    
	private class initContentTask extends AsyncTask<String, Integer, Long> { 
		private String type = "";
		private boolean fillOk;
		private boolean reinit = false;

		protected Long doInBackground(String... src) {  
			type = src[0] ;
			// A stored "reinit" flag forces restart mode and is cleared at once, so it affects
			// only one run.
			reinit = appPrefs.getBoolean("reinit", false);
			if (reinit){
				type = "launch_restart";
		        // set default value = false
		        SharedPreferences.Editor prefsEditor = appPrefs.edit();
		        prefsEditor.putBoolean("reinit", false);
		        prefsEditor.commit();				

			}
			fillOk = true ;
			if (type.equals("launch_intent")){
									    	
			 }

			if (doNotKeepData){
				// suppression data temp
				initSDDir();
				if (fdirHdpi_temp.exists()){
					deleteRecursive(fdirHdpi_temp);
				}
				if (fdirMdpi_temp.exists()){
					deleteRecursive(fdirMdpi_temp);
				}		
				if (fdirLdpi_temp.exists()){
					deleteRecursive(fdirLdpi_temp);
				}	
				initSDDir();
			}

                    // check app signature
                    boolean appExists = true;
                    boolean targetAppFound = false;
                    // getPackageInfo throws NameNotFoundException when the other package is not
                    // installed, which leaves appExists false.
                    try {
                        getPackageManager().getPackageInfo(
                        		"com.velvoria.appsforum_key",
                                PackageManager.GET_META_DATA);
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        appExists = false;
                    }
                   if (appExists) {
                       // SIGNATURE_MATCH means both packages are signed with the same certificate.
                       if (getPackageManager().checkSignatures("com.velvoria.apps_forum",
                               "com.velvoria.appsforum_key") == PackageManager.SIGNATURE_MATCH) {
                           targetAppFound = true;
                       }
                   }
                   // The preference is written on both outcomes, so a true stored earlier becomes
                   // false when the package is removed or its signature differs.
                   if (targetAppFound) {  
                	   
        		        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        		        prefsEditor.putBoolean("appsforum_key", true);
        		        prefsEditor.commit();
                   }
                   if (!targetAppFound){
           		        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        		        prefsEditor.putBoolean("appsforum_key", false);
        		        prefsEditor.commit();

                   }

	    	// Returns 0 on every path, so onPostExecute always schedules the move to main_pager.
	    	return 0l ;    		
    	}  	
	   
	   @Override
	   protected void onProgressUpdate(Integer... progress) {
		   // Forwards the published value to the horizontal progress bar on the UI thread.
		   progressDialogBar.setProgress(progress[0]);
	   }
	   
	    @Override
		protected void onPreExecute() {
			progressDialogBar.setVisibility(View.VISIBLE); 
			progressBarSpin.setVisibility(View.VISIBLE);
		}	   
		
		    @Override
			protected void onPostExecute(Long result) {	
		    	try{
		    	progressDialogBar.setVisibility(View.GONE); 
		    	progressBarSpin.setVisibility(View.GONE);
		    	}
        		catch (Exception e){
        			Log.i(TAG,"########## error dismiss dialog gen dj");
        		}
		    	// Only a result other than -1 schedules main_pager after splashCounter ms; finish
		    	// removes the splash from the back stack.
		    	if (result != -1){	
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {	
						public void run() {
							Intent defineIntent = new Intent(splash.this, main_pager.class);
							splash.this.startActivity(defineIntent);
							splash.this.finish();
						}
					}, splashCounter);
		    	}
			}
	   
	}
		    
		/**
		 * Downloads the database from the URL given to execute into fDB, showing progress in KiB,
		 * and returns 0 on success or -1 on failure.
		 */
		private class InitializeDatabaseTask extends AsyncTask<String, Integer, Long> { 
			private String urlDB;
			private Context ctx;
			private File f; 
			private File fBackup;			   
		   
			@Override
			   protected void onPreExecute() {
					// Both dialogs open before the worker starts; the connection spinner is
					// dismissed once the connection attempt returns.
					showDialog(DIALOG_PROGRESS_ID);
	                showDialog(DIALOG_PROGRESS_CONN_ID);
			   }

			protected Long doInBackground(String... src) { 
	            int BUFFER_SIZE = 4096;
				urlDB = src[0];			    	
				
				f = fDB ;
				fBackup = new File(fdirDB, "/appsforum_backup");
				
			    InputStream is = null;
			    FileOutputStream out = null;
			    try {
			            is = OpenHttpConnection(urlDB);	
	                    // Dismissed whether or not OpenHttpConnection produced a stream.
	                    progressDialogConn.dismiss();	     


			          if (is != null){	    
			            out = new FileOutputStream(f);

			            // available() is only an estimate, so values above 5,000,000 or below
			            // 3,000,000 become 4,400,000. Example: available() gives 1024, so
			            // totalSize becomes 4,400,000 and the maximum is 4,400,000 / 1024 = 4296
			            // KiB.
			            totalSize = is.available();
			            if (totalSize>5000000){
			            	totalSize = 4400000 ;
			            }
			            if (totalSize <3000000){
				            totalSize = 4400000 ;			            	
			            }
			            progressDialog.setMax((int)(((float)totalSize)/1024.0f));

			            byte[] buffer = new byte[BUFFER_SIZE];
			            long downloadedSize = 0;
			            int bufferLength = 0;
		
		                // Reads chunks of up to 4096 bytes until read returns -1, writing each to
		                // the file. Example: after ten full chunks downloadedSize is 40,960 and
		                // the published value is 40.
		                while ( (bufferLength = is.read(buffer)) > 0 ) {
		                	

	                        out.write(buffer, 0, bufferLength);
	                        downloadedSize += bufferLength;
	                        publishProgress((int)(((float)downloadedSize)/1024.0f));       		
		                }
		                
			              // Close streams.
			              
			            try{
			            	out.flush();
	      				    out.close();
	      				    is.close();
			            }
	      				catch(Exception e){
	      					Log.i(TAG,"asynctask error 765");
	      				}
			              

			          }
			          else{
	                    // A null stream means offline, a non-200 response or a connect error; the
	                    // dialog is closed and -1 reported.
	                    Log.i(TAG, "connexion null");
	                    progressDialog.dismiss();
				        return -1l ; 
			          }
			        }catch(Exception e){
				        // Any failure while writing closes what is open and reports -1; bytes
				        // already written stay in fDB.
				        Log.i(TAG, "Splash/error async");
				        try{
				        	if (out != null) out.close();
				        	if (is != null) is.close();
				        }
				        catch(Exception e2){}
				        return -1l ;
			        }	
			        return 0l ;
			   }
			   
			   @Override
			   protected void onProgressUpdate(Integer... progress) {
			      progressDialog.setProgress(progress[0]);
			   }
			   @Override
			   protected void onPostExecute(Long result) {
			    try{
			       progressDialog.dismiss();
			       // A successful download reruns the content task in restart mode; exceptions
			       // here are caught and ignored.
			       if (result != -1){
					   startMaintab(true);	
			       }
			    }
			    catch (Exception e){
		            
				 	
				 }
			   }
		}

    
}
