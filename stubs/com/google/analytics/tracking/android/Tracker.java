/*
 * Stand-in for Google Analytics v3's Tracker: instead of sending hits to a server it keeps them
 * in memory, and drops them while the app has opted out through GoogleAnalytics.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Context context;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(Context context) {
		this.context = context;
	}

	public void send(Map<String, String> params) {
		if (!GoogleAnalytics.getInstance(context).isAppOptOut()) {
			hits.add(new HashMap<String, String>(params));
		}
	}

	/** The hits kept so far, oldest first. */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
