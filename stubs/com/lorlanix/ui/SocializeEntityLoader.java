/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): what the app registers to open an
 * entity picked in the stand-in's screens.
 */
package com.lorlanix.ui;

import android.app.Activity;
import android.content.Context;

import com.lorlanix.entity.Entity;

public interface SocializeEntityLoader {
	void loadEntity(Activity activity, Entity entity);

	boolean canLoad(Context context, Entity entity);
}
