/*
 * Stand-in for the Socialize comment service (package com.lorlanix), a server that can't be had
 * here. It keeps what its server would keep in memory: one discussion per entity key, the one
 * local user and the entity loader that the app registers.
 */
package com.lorlanix;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.User;
import com.lorlanix.ui.SocializeEntityLoader;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Socialize {
	private static final Socialize socialize = new Socialize();

	private final Map<String, Discussion> discussions = new LinkedHashMap<String, Discussion>();
	private final User currentUser = new User("Anonymous");
	private SocializeEntityLoader entityLoader;

	public static Socialize getSocialize() {
		return socialize;
	}

	public void setEntityLoader(SocializeEntityLoader entityLoader) {
		this.entityLoader = entityLoader;
	}

	SocializeEntityLoader getEntityLoader() {
		return entityLoader;
	}

	User getCurrentUser() {
		return currentUser;
	}

	/** The entity's discussion, made on first use; a given name replaces the stored one. */
	Discussion discussion(Entity entity) {
		Discussion discussion = discussions.get(entity.getKey());
		if (discussion == null) {
			discussion = new Discussion(entity.getKey(), entity.getName());
			discussions.put(entity.getKey(), discussion);
		} else if (entity.getName() != null) {
			discussion.name = entity.getName();
		}
		return discussion;
	}

	Collection<Discussion> discussions() {
		return discussions.values();
	}
}
