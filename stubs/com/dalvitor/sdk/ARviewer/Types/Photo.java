/*
 * Replacement for the AR viewer SDK (com.dalvitor, not served by any registry): a place shown in the AR view with its photo.
 */
package com.dalvitor.sdk.ARviewer.Types;

import java.io.Serializable;

public class Photo extends GeoNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;
	private final String thumbUrl;
	private final String author;
	private final String date;

	public Photo(Integer id, Double latitude, Double longitude, Double altitude, Double radius, String name,
			String description, String url, String thumbUrl, String author, String date, Double distance) {
		super(id, latitude, longitude, altitude, radius, name, description, distance);
		this.url = url;
		this.thumbUrl = thumbUrl;
		this.author = author;
		this.date = date;
	}
}
