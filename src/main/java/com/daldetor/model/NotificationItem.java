/*
 * Holds one notification; the date is kept as text, not parsed.
 */
package com.daldetor.model;

/**
 * One received notification: its date, title and text.
 */
public class NotificationItem {

	private String date;
	private String title;
	private String description;

	public NotificationItem() {
	}

	public NotificationItem(String date, String title, String description) {
		this.date = date;
		this.title = title;
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void cleanItem() {
		this.date = null;
		this.title = null;
		this.description = null;
	}
}
