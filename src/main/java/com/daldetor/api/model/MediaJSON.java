/*
 * Holds a single image address; cleanJSON sets it to null.
 */
package com.daldetor.api.model;

/**
 * One image of an attraction, by its address.
 */
public class MediaJSON {

	private String url;

	public MediaJSON() {
	}

	public MediaJSON(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void cleanJSON() {
		this.url = null;
	}
}
