/*
 * Holds six image URLs, one for each side of a panorama: bottom, top, back, front, left and right.
 * Callers fill the sides either through the plain setters or by a side tag through
 * setUrlPanoramaSide. getUrlPanoramaSide reads a side back by the same tags, allImages reports
 * whether all six are set, and cleanJSON resets them so the object can be refilled.
 */
package com.daldetor.api.model;

public class PanoramaJSON {
	private String urlBottom;
	private String urlTop;
	private String urlBack;
	private String urlFront;
	private String urlLeft;
	private String urlRight;

	public String getUrlBottom() {
		return urlBottom;
	}

	public void setUrlBottom(String urlBottom) {
		this.urlBottom = urlBottom;
	}

	public String getUrlTop() {
		return urlTop;
	}

	public void setUrlTop(String urlTop) {
		this.urlTop = urlTop;
	}

	public String getUrlBack() {
		return urlBack;
	}

	public void setUrlBack(String urlBack) {
		this.urlBack = urlBack;
	}

	public String getUrlFront() {
		return urlFront;
	}

	public void setUrlFront(String urlFront) {
		this.urlFront = urlFront;
	}

	public String getUrlLeft() {
		return urlLeft;
	}

	public void setUrlLeft(String urlLeft) {
		this.urlLeft = urlLeft;
	}

	public String getUrlRight() {
		return urlRight;
	}

	public void setUrlRight(String urlRight) {
		this.urlRight = urlRight;
	}

	public PanoramaJSON(String urlBottom, String urlTop, String urlBack,
			String urlFront, String urlLeft, String urlRight) {
		super();
		this.urlBottom = urlBottom;
		this.urlTop = urlTop;
		this.urlBack = urlBack;
		this.urlFront = urlFront;
		this.urlLeft = urlLeft;
		this.urlRight = urlRight;
	}

	public PanoramaJSON() {
		super();
	}
	
	/**
	 * Resets every side to null, so allImages stays false until all six are set again.
	 */
	public void cleanJSON() {
		urlBottom = null;
		urlTop = null;
		urlBack = null;
		urlFront = null;
		urlLeft = null;
		urlRight = null;
		
	}
	
	/**
	 * True only when none of the six URLs is null, so a single unset side makes it false.
	 */
	public boolean allImages() {
		if (urlBottom != null && urlTop != null && urlBack != null && urlFront != null && urlLeft != null && urlRight != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the tag with each side tag in turn and sets the matching side. A null or
	 * unrecognised tag changes nothing, and a null url clears that side.
	 */
	public void setUrlPanoramaSide(String type, String url) {
		if (type != null) {
			if (type.equals(Tags.TAG_PANORAMA_BACK)) {
				setUrlBack(url);
			}
			if (type.equals(Tags.TAG_PANORAMA_FRONT)) {
				setUrlFront(url);
			}
			if (type.equals(Tags.TAG_PANORAMA_BOTTOM)) {
				setUrlBottom(url);
			}
			if (type.equals(Tags.TAG_PANORAMA_TOP)) {
				setUrlTop(url);
			}
			if (type.equals(Tags.TAG_PANORAMA_LEFT)) {
				setUrlLeft(url);
			}
			if (type.equals(Tags.TAG_PANORAMA_RIGHT)) {
				setUrlRight(url);
			}
		}
	}
	
	/**
	 * Returns the URL of the side named by the tag, or null. The null comes back both for an
	 * unknown or null tag and for a side not yet set, so callers cannot tell these cases apart.
	 */
	public String getUrlPanoramaSide(String type) {
		if (type != null) {
			if (type.equals(Tags.TAG_PANORAMA_BACK)) {
				return getUrlBack();
			}
			if (type.equals(Tags.TAG_PANORAMA_FRONT)) {
				return  getUrlFront();
			}
			if (type.equals(Tags.TAG_PANORAMA_BOTTOM)) {
				return  getUrlBottom();
			}
			if (type.equals(Tags.TAG_PANORAMA_TOP)) {
				return  getUrlTop();
			}
			if (type.equals(Tags.TAG_PANORAMA_LEFT)) {
				return  getUrlLeft();
			}
			if (type.equals(Tags.TAG_PANORAMA_RIGHT)) {
				return  getUrlRight();
			}
		}
		
		return null;
	}
	
}
