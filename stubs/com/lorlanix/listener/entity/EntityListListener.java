/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): the answer to an entity listing.
 */
package com.lorlanix.listener.entity;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.ListResult;
import com.lorlanix.error.SocializeException;

public interface EntityListListener {
	void onList(ListResult<Entity> result);

	void onError(SocializeException error);
}
