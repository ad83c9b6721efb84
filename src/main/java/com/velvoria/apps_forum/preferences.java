package com.velvoria.apps_forum;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from main_pager's menu; main_pager applies the changes on return.
 */
public class preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_screen);
	}
}
