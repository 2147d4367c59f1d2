package com.garnolia.GarnoliaApp.entity;

public class ListEntity {

	String id, title;

	/**
	 * A local entry, such as "Favorites" or "add list", that has no id on the server.
	 */
	public ListEntity(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
