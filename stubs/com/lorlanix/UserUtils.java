/*
 * Part of the Socialize stand-in (see Socialize): the one local user, a dialog to edit its name,
 * and its profile listing the entities it has commented on; picking one hands it to the
 * registered entity loader.
 */
package com.lorlanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.User;
import com.lorlanix.ui.SocializeEntityLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses dialogs over the given activity where the Socialize library opens screens of its own, and
 * keeps a single local user in memory with no sign-in.
 */
public class UserUtils {

	/**
	 * The activity is ignored here: every call returns the same in-memory user.
	 */
	public static User getCurrentUser(Activity activity) {
		return Socialize.getSocialize().getCurrentUser();
	}

	public static void showUserSettings(Activity activity) {
		final User user = getCurrentUser(activity);
		final EditText name = new EditText(activity);
		name.setText(user.getDisplayName());
		new AlertDialog.Builder(activity)
				.setTitle("Profile")
				.setView(name)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = name.getText().toString().trim();
						if (text.length() > 0) user.setDisplayName(text);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public static void showUserProfile(final Activity activity, User user) {
		final List<Entity> entities = new ArrayList<Entity>();
		List<String> rows = new ArrayList<String>();
		for (Discussion discussion : Socialize.getSocialize().discussions()) {
			int count = discussion.commentsBy(user);
			if (count > 0) {
				entities.add(discussion.toEntity());
				rows.add(discussion.name + " (" + count + " comments)");
			}
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(user.getDisplayName())
				.setView(list)
				.setNegativeButton("Close", null)
				.show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SocializeEntityLoader loader = Socialize.getSocialize().getEntityLoader();
				Entity entity = entities.get(position);
				if (loader != null && loader.canLoad(activity, entity)) {
					dialog.dismiss();
					loader.loadEntity(activity, entity);
				}
			}
		});
	}
}
