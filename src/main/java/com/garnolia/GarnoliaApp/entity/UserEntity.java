/*
 * Holds a full user profile as Gson fills it from JSON: login details, name, bio, dob, gender,
 * avatar and cover, counts and the isFollowing flag, each as a string. EditProfile reads its id,
 * name, bio, dob, gender, top_acc and bot_acc. Only isFollowing has a setter, so a follow toggle
 * can update a loaded profile in place.
 */
package com.garnolia.GarnoliaApp.entity;

public class UserEntity {

	String id, username, password, email, name, bio, dob, gender, avatar, cover, chefies, followers,
			following, isFollowing, top_acc, bot_acc;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getBio() {
		return bio;
	}

	public String getDob() {
		return dob;
	}

	public String getGender() {
		return gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCover() {
		return cover;
	}

	public String getChefies() {
		return chefies;
	}

	public String getFollowers() {
		return followers;
	}

	public String getFollowing() {
		return following;
	}

	public String getIsFollowing() {
		return isFollowing;
	}

	public void setIsFollowing(String isFollowing) {
		this.isFollowing = isFollowing;
	}

	public String getTop_acc() {
		return top_acc;
	}

	public String getBot_acc() {
		return bot_acc;
	}
}
