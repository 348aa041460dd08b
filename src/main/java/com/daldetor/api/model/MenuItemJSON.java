/*
 * Plain holder for one menu entry: four icon URLs (hdpi, ldpi, mdpi, xdpi) plus label, rank and
 * type, all kept as strings. Fields start null and are filled by the full constructor or by
 * setters. cleanJSON resets every field to null.
 */
package com.daldetor.api.model;

public class MenuItemJSON {
	private String hdpiIconUrl = null;
	private String ldpiIconUrl = null;
	private String mdpiIconUrl = null;
	private String xdpiIconUrl = null;
	private String label = null;
	/**
	 * Rank is held as text and never parsed, so string order would put "10" before "9".
	 */
	private String rank = null;
	private String type = null;

	/**
	 * Stores each argument as given, nulls included, with no checks; since all seven are strings,
	 * swapping two of them still compiles, so keep the hdpi, ldpi, mdpi, xdpi, label, rank, type
	 * order.
	 */
	public MenuItemJSON(String hdpiIconUrl, String ldpiIconUrl,
			String mdpiIconUrl, String xdpiIconUrl, String label, String rank,
			String type) {
		this.hdpiIconUrl = hdpiIconUrl;
		this.ldpiIconUrl = ldpiIconUrl;
		this.mdpiIconUrl = mdpiIconUrl;
		this.xdpiIconUrl = xdpiIconUrl;
		this.label = label;
		this.rank = rank;
		this.type = type;
	}

	public MenuItemJSON() {
	}

	public String getHdpiIconUrl() {
		return hdpiIconUrl;
	}

	public void setHdpiIconUrl(String hdpiIconUrl) {
		this.hdpiIconUrl = hdpiIconUrl;
	}

	public String getLdpiIconUrl() {
		return ldpiIconUrl;
	}

	public void setLdpiIconUrl(String ldpiIconUrl) {
		this.ldpiIconUrl = ldpiIconUrl;
	}

	public String getMdpiIconUrl() {
		return mdpiIconUrl;
	}

	public void setMdpiIconUrl(String mdpiIconUrl) {
		this.mdpiIconUrl = mdpiIconUrl;
	}

	public String getXdpiIconUrl() {
		return xdpiIconUrl;
	}

	public void setXdpiIconUrl(String xdpiIconUrl) {
		this.xdpiIconUrl = xdpiIconUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The object stays usable after this, and every getter then returns null.
	 */
	public void cleanJSON() {
		hdpiIconUrl = null; 
		ldpiIconUrl = null;
		mdpiIconUrl = null; 
		xdpiIconUrl = null;
		label = null; 
		rank = null;
		type = null;
	}
}
