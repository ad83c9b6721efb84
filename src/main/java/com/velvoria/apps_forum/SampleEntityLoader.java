/*
 * Handles a tap on a listed entity: it shows the entity name in a toast, then checks whether a
 * package named by the entity key is installed. Installed packages, and the key "appsforum", go to
 * main_pager.getLaunchComment to load their discussion. Any other key opens that package's Google
 * Play details page. One toast is kept across calls, so quick taps replace its text instead of
 * queueing new toasts.
 */
package com.velvoria.apps_forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lorlanix.entity.Entity;
import com.lorlanix.ui.SocializeEntityLoader;

public class SampleEntityLoader implements SocializeEntityLoader {
	 private static final String TAG = "AppsForum-loader";
	 
	private Toast toast;
	private Activity main_activity;
	
	private static final String marketStr  = "https://play.google.com/store/apps/details?id=";
	private static final String marketSearch  = "https://play.google.com/store/search?q=";
	private static final String marketIdStr  = "market://details?id=";
	private static final String publisherStr = "market://search?q=pub:Acme+Apps";


	/**
	 * The activity must be a main_pager, because loadEntity casts it to call getLaunchComment.
	 */
	public SampleEntityLoader(Activity activity_entity){
		main_activity = activity_entity;
	}
	
	@Override
	public void loadEntity(Activity activity, Entity entity) 
	{	
		String pn = entity.getKey();
		String msg = entity.getName();
		
		// Cancel the toast on screen and swap its text, so each tap shows only the latest name.
		if(toast != null){
			toast.cancel();
			toast.setText(msg);
		}else{
			toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		}
		
		toast.show();
			
		// check if app installed, if not launch Intent to Google Play
		boolean installed = true;
		try{
			// Throws NameNotFoundException when no package has this name; only whether it throws
			// matters, and the returned info is not used.
			activity.getPackageManager().getPackageInfo(pn, PackageManager.GET_META_DATA);
		}catch(PackageManager.NameNotFoundException e){
			installed = false;
		}
		if(pn.equals("appsforum")) installed = true;  // special case for app themselves
		
		if(installed){ 
			((main_pager) main_activity).getLaunchComment(entity.getKey(), entity.getName());
		}else{
			// Example: key com.example.game opens the store details URL ending in
			// id=com.example.game.
			main_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketStr + pn)));
		}
		
	}

	@Override
	public boolean canLoad(Context context, Entity entity) {
		// Accepts every entity, whatever the context.
		return true;
	}

}
