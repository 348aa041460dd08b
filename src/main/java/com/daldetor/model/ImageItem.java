/*
 * Holds a single name, nulled by cleanItem.
 */
package com.daldetor.model;

/**
 * One image of an attraction, by its local name.
 */
public class ImageItem {

	private String imagePath;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void cleanItem() {
		this.imagePath = null;
	}
}
