package com.twitter;

/**
 * The Twitter account linked at sign-up: full name, screen name and user id.
 */
public class TwitterBean {

	private String name;
	private String screenName;
	private String id;

	public TwitterBean(String name, String screenName, String id) {
		this.name = name;
		this.screenName = screenName;
		this.id = id;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getId() {
		return id;
	}
}
