/*
 * Replacement for the AR viewer SDK (com.dalvitor, not served by any registry): a place shown in the AR view.
 */
package com.dalvitor.sdk.ARviewer.Types;

import android.location.Location;

public class GeoNode {

	private final Integer id;
	private final Double latitude;
	private final Double longitude;
	private final Double altitude;
	private final Double radius;
	private final String name;
	private final String description;
	private Double distance;

	public GeoNode(Integer id, Double latitude, Double longitude, Double altitude, Double radius, String name,
			String description, Double distance) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.radius = radius;
		this.name = name;
		this.description = description;
		this.distance = distance;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		Location location = new Location("geonode");
		location.setLatitude(latitude != null ? latitude : 0);
		location.setLongitude(longitude != null ? longitude : 0);
		location.setAltitude(altitude != null ? altitude : 0);
		return location;
	}
}
