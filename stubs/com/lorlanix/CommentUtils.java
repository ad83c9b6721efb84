/*
 * Part of the Socialize stand-in (see Socialize): an entity's comment thread, built in code over
 * the given activity. Each opening counts one view; Post adds the field's text as the current
 * user's comment.
 */
package com.lorlanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorlanix.entity.Entity;

/**
 * Shows the thread in an AlertDialog built over the given activity, where the Socialize library
 * opens a screen of its own; each call counts one view.
 */
public class CommentUtils {

	public static void showCommentView(Activity activity, Entity entity) {
		final Socialize socialize = Socialize.getSocialize();
		final Discussion discussion = socialize.discussion(entity);
		discussion.views++;

		final ArrayAdapter<Discussion.Comment> adapter = new ArrayAdapter<Discussion.Comment>(activity,
				android.R.layout.simple_list_item_1, discussion.comments);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);

		final EditText field = new EditText(activity);
		field.setHint("Your comment");
		Button post = new Button(activity);
		post.setText("Post");
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = field.getText().toString().trim();
				if (text.length() == 0) return;
				discussion.post(socialize.getCurrentUser(), text);
				adapter.notifyDataSetChanged();
				field.setText("");
			}
		});

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(field);
		layout.addView(post);

		new AlertDialog.Builder(activity)
				.setTitle(discussion.name)
				.setView(layout)
				.setNegativeButton("Close", null)
				.show();
	}
}
