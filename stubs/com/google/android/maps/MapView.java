/*
 * Stand-in for Google Maps v1 (com.google.android.maps, not served by any registry; a map renderer
 * and service): keeps the centre, zoom, map type and overlays, and draws the overlays on a
 * plain background (no tiles).
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean satellite;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(230, 230, 220));
	}

	/**
	 * Empty here; Google Maps shows or hides its zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		setBackgroundColor(on ? Color.rgb(60, 80, 60) : Color.rgb(230, 230, 220));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return projection;
	}

	int setZoom(int zoom) {
		zoomLevel = Math.max(1, Math.min(21, zoom));
		invalidate();
		return zoomLevel;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			// Only the non-shadow pass here; Google Maps first draws every overlay with shadow set
			// to true.
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}
}
