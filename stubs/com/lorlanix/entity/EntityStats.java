/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): an entity's comment and view counts.
 */
package com.lorlanix.entity;

public class EntityStats {
	private final Integer comments;
	private final Integer views;

	public EntityStats(int comments, int views) {
		this.comments = comments;
		this.views = views;
	}

	public Integer getComments() {
		return comments;
	}

	public Integer getViews() {
		return views;
	}
}
