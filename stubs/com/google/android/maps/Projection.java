/*
 * Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry; a map renderer
 * and service): turns positions into screen pixels (Web Mercator, 256-pixel tiles).
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = 256 * Math.pow(2, mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		out.x = (int) Math.round((x(in) - x(center)) * scale) + mapView.getWidth() / 2;
		out.y = (int) Math.round((y(in) - y(center)) * scale) + mapView.getHeight() / 2;
		return out;
	}

	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
