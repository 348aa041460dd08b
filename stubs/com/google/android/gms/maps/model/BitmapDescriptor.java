/*
 * Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Google Play services, which
 * no registry serves; a map renderer and service): the image of a marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
