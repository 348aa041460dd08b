/*
 * Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Google Play services, which
 * no registry serves; a map renderer and service): makes camera moves. Fitting a box uses Web Mercator with 256-pixel tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				// Unlike Google Maps, which reads a southwest longitude above the northeast one as
				// a box crossing the 180th meridian, this stub treats that width as nearly zero,
				// so only the height sets the zoom, and it averages the longitudes, so 170 and
				// -170 centre on 0.
				double x1 = x(bounds.southwest.longitude), x2 = x(bounds.northeast.longitude);
				double y1 = y(bounds.northeast.latitude), y2 = y(bounds.southwest.latitude);
				double zoomX = log2(Math.max(1, width - 2 * padding) / (256 * Math.max(x2 - x1, 1e-9)));
				double zoomY = log2(Math.max(1, height - 2 * padding) / (256 * Math.max(y2 - y1, 1e-9)));
				float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				return new CameraPosition(center, zoom, 0, 0);
			}
		};
	}

	private static double x(double lon) {
		return (lon + 180) / 360;
	}

	private static double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
