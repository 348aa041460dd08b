/*
 * Holds one guide of the menu; apiId is text, kept apart from the numeric local id.
 */
package com.daldetor.model;

/**
 * One guide of a multi-guide menu: its local id, web-service id, title and icon.
 */
public class GuideMenuItem {

	private int id;
	private String apiId;
	private String title;
	private String urlIcon;

	public GuideMenuItem() {
	}

	public GuideMenuItem(int id, String apiId, String title, String urlIcon) {
		this.id = id;
		this.apiId = apiId;
		this.title = title;
		this.urlIcon = urlIcon;
	}

	public int getId() {
		return id;
	}

	public String getApiId() {
		return apiId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrlIcon() {
		return urlIcon;
	}

	/**
	 * Keeps the local id.
	 */
	public void cleanItem() {
		this.apiId = null;
		this.title = null;
		this.urlIcon = null;
	}
}
