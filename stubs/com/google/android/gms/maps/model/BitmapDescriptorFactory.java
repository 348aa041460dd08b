/*
 * Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Google Play services, which
 * no registry serves; a map renderer and service): makes marker images.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Works before any map exists here, unlike Google Maps, whose factory throws until maps
		// are initialized.
		return new BitmapDescriptor(resourceId);
	}
}
