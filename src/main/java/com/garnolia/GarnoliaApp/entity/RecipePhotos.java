/*
 * Holds two Boolean flags, isIng and isPrep, each with a plain getter and setter; both start null
 * until set.
 */
package com.garnolia.GarnoliaApp.entity;

public class RecipePhotos {

	Boolean isIng;
	Boolean isPrep;
	public Boolean getIsIng() {
		return isIng;
	}
	public void setIsIng(Boolean isIng) {
		this.isIng = isIng;
	}
	public Boolean getIsPrep() {
		return isPrep;
	}
	public void setIsPrep(Boolean isPrep) {
		this.isPrep = isPrep;
	}
	
}
