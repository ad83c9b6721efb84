/*
 * Part of the Socialize stand-in (see Socialize): lists the entities that have been opened or
 * commented on, answering at once from memory.
 */
package com.lorlanix;

import android.app.Activity;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.ListResult;
import com.lorlanix.listener.entity.EntityListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntityUtils {

	public enum SortOrder { TOTAL_ACTIVITY }

	/** Entities from start (inclusive) to end (exclusive) in the given order, with the total count. */
	public static void getEntities(Activity activity, int start, int end, SortOrder sortOrder, EntityListListener listener) {
		List<Discussion> discussions = new ArrayList<Discussion>(Socialize.getSocialize().discussions());
		if (sortOrder == SortOrder.TOTAL_ACTIVITY) {
			Collections.sort(discussions, new Comparator<Discussion>() {
				@Override
				public int compare(Discussion a, Discussion b) {
					return (b.comments.size() + b.views) - (a.comments.size() + a.views);
				}
			});
		}
		List<Entity> items = new ArrayList<Entity>();
		for (Discussion discussion : discussions.subList(Math.min(start, discussions.size()), Math.min(end, discussions.size()))) {
			items.add(discussion.toEntity());
		}
		listener.onList(new ListResult<Entity>(items, discussions.size()));
	}
}
