/*
 * Value holder with no logic. The constructor or setters fill it, and cleanJSON drops the two
 * strings while keeping id and the external flag.
 */
package com.daldetor.api.model;

/**
 * One guide information entry: its id, title and either a page address (external) or its HTML.
 */
public class InfoJSON {

	private int id;
	private String title;
	private String uri;
	private boolean externalUri;

	/**
	 * Leaves id at 0, externalUri false and both strings null until the setters run.
	 */
	public InfoJSON() {
	}

	public InfoJSON(int id, String title, String uri, boolean externalUri) {
		this.id = id;
		this.title = title;
		this.uri = uri;
		this.externalUri = externalUri;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public boolean isExternalUri() {
		return externalUri;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setExternalUri(boolean externalUri) {
		this.externalUri = externalUri;
	}

	public void cleanJSON() {
		this.title = null;
		this.uri = null;
	}
}
