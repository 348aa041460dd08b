/*
 * Holds the four strings of one feed post. They are set once in the constructor and only read
 * afterwards through the getters. Any of them may be null, since nothing checks them.
 */
package com.facebook.android;

/**
 * What a post to the user's Facebook feed shows: name, description, link and picture.
 */
public class FacebookInfoPost {

	private final String name;
	private final String description;
	private final String link;
	private final String icon;

	public FacebookInfoPost(String name, String description, String link, String icon) {
		this.name = name;
		this.description = description;
		this.link = link;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getIcon() {
		return icon;
	}
}
