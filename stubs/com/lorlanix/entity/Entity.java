/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): a thing that is commented on,
 * known by its key, with its stats when it comes from a listing.
 */
package com.lorlanix.entity;

public class Entity {
	private final String key;
	private final String name;
	private EntityStats entityStats;

	private Entity(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public static Entity newInstance(String key, String name) {
		return new Entity(key, name);
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public EntityStats getEntityStats() {
		return entityStats;
	}

	public void setEntityStats(EntityStats entityStats) {
		this.entityStats = entityStats;
	}
}
