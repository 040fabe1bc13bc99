/*
 * Holds one category from the suggestions reply: its name, its number and its users.
 * SuggestionsFragment edits the list that getUsersList returns in place.
 */
package com.app.redcall.beans;

import java.util.ArrayList;

/**
 * One suggestion category: its name, its number and the users in it.
 */
public class CategoryBean {

	private String catName;
	private int catId;
	/**
	 * Starts empty rather than null, so a category built with either constructor can be read
	 * before any users are set.
	 */
	private ArrayList<UserBean> usersList = new ArrayList<UserBean>();

	public CategoryBean() {
		catName = "";
	}

	public CategoryBean(String catName, int catId) {
		this.catName = catName;
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public int getCatId() {
		return catId;
	}

	public ArrayList<UserBean> getUsersList() {
		return usersList;
	}

	public void setUsersList(ArrayList<UserBean> usersList) {
		this.usersList = usersList;
	}
}
