package com.velvoria.apps_forum;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and TabSpec run Android's own code under Robolectric, as on a phone: Robolectric's
 * own shadows of them put no tab indicator in the TabWidget, whose tabs main_pager resizes.
 */
@Implements(TabHost.class)
public class TabHostAsOnPhone extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
