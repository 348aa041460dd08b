/*
 * Describes one face of a panorama by its side name, one of the six PANORAMA_ constants, together
 * with a path and an external URL, either of which may be null.
 */
package com.daldetor.model;

public class PanoramaItem {
	
	public static String PANORAMA_LEFT = "left";
	public static String PANORAMA_RIGHT = "right";
	public static String PANORAMA_BACK = "back";
	public static String PANORAMA_FRONT = "front";
	public static String PANORAMA_TOP = "top";
	public static String PANORAMA_BOTTOM = "bottom";
	
	private String path;
	private String side;
	private String externalURL;
	
	/**
	 * A default item faces PANORAMA_LEFT with no path or external URL.
	 */
	public PanoramaItem() {
		super();
		this.path = null;
		this.side = PANORAMA_LEFT;
		this.externalURL = null;
	}
	
	public PanoramaItem(String path, String side, String externalURL) {
		super();
		this.path = path;
		this.side = side;
		this.externalURL = externalURL;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSide() {
		return side;
	}


	public void setSide(String side) {
		this.side = side;
	}
	
	/**
	 * Nulls the side too, so PanoramaList.getPanoramaItemFromSide throws NullPointerException if
	 * its search reaches a cleaned item.
	 */
	public void cleanItem(){
		this.path  = null;
		this.side = null;
		this.externalURL = null;
	}

	public String getExternalURL() {
		return externalURL;
	}

	public void setExternalURL(String externalURL) {
		this.externalURL = externalURL;
	}
}
