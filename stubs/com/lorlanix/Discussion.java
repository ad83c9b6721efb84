/*
 * Part of the Socialize stand-in (see Socialize): one entity's thread as its server would keep
 * it, with its views and its comments, oldest first.
 */
package com.lorlanix;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;
import com.lorlanix.entity.User;

import java.util.ArrayList;
import java.util.List;

final class Discussion {
	final String key;
	String name;
	int views;
	final List<Comment> comments = new ArrayList<Comment>();

	Discussion(String key, String name) {
		this.key = key;
		this.name = name;
	}

	Comment post(User user, String text) {
		Comment comment = new Comment(user, user.getDisplayName(), text);
		comments.add(comment);
		return comment;
	}

	int commentsBy(User user) {
		int count = 0;
		for (Comment comment : comments) {
			if (comment.user == user) count++;
		}
		return count;
	}

	Entity toEntity() {
		Entity entity = Entity.newInstance(key, name);
		entity.setEntityStats(new EntityStats(comments.size(), views));
		return entity;
	}

	static final class Comment {
		final User user;
		final String author;
		final String text;

		Comment(User user, String author, String text) {
			this.user = user;
			this.author = author;
			this.text = text;
		}

		@Override
		public String toString() {
			return author + ": " + text;
		}
	}
}
