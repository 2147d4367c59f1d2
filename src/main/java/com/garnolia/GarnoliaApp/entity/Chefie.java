/*
 * Holds one recipe post as Gson fills it from JSON, with the poster's id, username and avatar, the
 * recipe text, its counts and its flags. Every value is a string, counts and flags included. Only
 * the likes, favorites and rechefs counts and the isLiked, isFavorited, isRechefed and isListed
 * flags have setters, so a screen can change them in place after a tap without loading the post
 * again.
 */
package com.garnolia.GarnoliaApp.entity;

public class Chefie {

	/**
	 * Each name must match its JSON key, since Gson maps a key to the field of the same name; a
	 * renamed field is simply left null.
	 */
	String id, user_id, username, avatar, name, date, likes, favorites, rechefs, comments, isLiked,
			isFavorited, isRechefed, isListed, isRechef, recheferUsername, ingredients, recipe,
			cuisine, type, event, top_acc, bot_acc;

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

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public String getRechefs() {
		return rechefs;
	}

	public void setRechefs(String rechefs) {
		this.rechefs = rechefs;
	}

	public String getComments() {
		return comments;
	}

	public String getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public String getIsFavorited() {
		return isFavorited;
	}

	public void setIsFavorited(String isFavorited) {
		this.isFavorited = isFavorited;
	}

	public String getIsRechefed() {
		return isRechefed;
	}

	public void setIsRechefed(String isRechefed) {
		this.isRechefed = isRechefed;
	}

	public String getIsListed() {
		return isListed;
	}

	public void setIsListed(String isListed) {
		this.isListed = isListed;
	}

	public String getIsRechef() {
		return isRechef;
	}

	public String getRecheferUsername() {
		return recheferUsername;
	}

	public String getIngredients() {
		return ingredients;
	}

	public String getRecipe() {
		return recipe;
	}

	public String getCuisine() {
		return cuisine;
	}

	public String getType() {
		return type;
	}

	public String getEvent() {
		return event;
	}

	public String getTop_acc() {
		return top_acc;
	}

	public String getBot_acc() {
		return bot_acc;
	}
}
