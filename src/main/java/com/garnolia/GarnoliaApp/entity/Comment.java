/*
 * Holds one comment as Gson fills it from JSON: the author's id, username and avatar, the text and
 * its date, all as read-only strings.
 */
package com.garnolia.GarnoliaApp.entity;

public class Comment {

	String id, user_id, username, avatar, comment, date;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}
}
