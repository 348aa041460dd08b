/*
 * Plain holder filled through setters; either field may stay null, and cleanItem nulls both.
 */
package com.daldetor.model;

/**
 * Detail of one about entry: the text shown, or the url of the page shown instead.
 */
public class AboutInfo {

	private String descripcion;
	private String url;

	public AboutInfo() {
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getUrl() {
		return url;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void cleanItem() {
		this.descripcion = null;
		this.url = null;
	}
}
