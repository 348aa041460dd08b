/*
 * Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry; a map renderer
 * and service): something drawn over the map; this stand-in draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
