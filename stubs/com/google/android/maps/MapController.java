/*
 * Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry; a map renderer
 * and service): moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once here; Google Maps pans there with an animation.
		mapView.setCenter(point);
	}
}
