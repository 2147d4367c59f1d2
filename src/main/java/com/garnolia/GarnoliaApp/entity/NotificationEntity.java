/*
 * Holds one notification as Gson fills it from JSON: its type, the sender's id, username and
 * avatar, a recipe id and a date, all read-only strings.
 */
package com.garnolia.GarnoliaApp.entity;

public class NotificationEntity {

	String type, from_id, username, avatar, recipe_id, date;

	public String getType() {
		return type;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRecipe_id() {
		return recipe_id;
	}

	public String getDate() {
		return date;
	}
}
