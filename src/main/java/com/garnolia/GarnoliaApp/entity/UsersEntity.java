/*
 * Holds one row of a user list as Gson fills it: id, username, avatar and the isFollowing flag,
 * which alone can be changed in place.
 */
package com.garnolia.GarnoliaApp.entity;

public class UsersEntity {

	String id, username, avatar, isFollowing;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIsFollowing() {
		return isFollowing;
	}

	public void setIsFollowing(String isFollowing) {
		this.isFollowing = isFollowing;
	}
}
