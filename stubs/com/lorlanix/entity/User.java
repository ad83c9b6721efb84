/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): a user and the name its comments
 * carry.
 */
package com.lorlanix.entity;

public class User {
	private String displayName;

	public User(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
