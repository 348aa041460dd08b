/*
 * Plain holder of Google Maps v1 view state. It keeps a change flag, the satellite mode, a worker
 * Thread with a Handler, the zoom level, the map centre and a second point. Values are set through
 * the full constructor or the setters; there is no logic here.
 */
package com.daldetor.handlechanges;

import android.os.Handler;

import com.google.android.maps.GeoPoint;

public class GoogleMapsInfo {
	
	//Fields
	private boolean changeState;
	private boolean sateliteMode;
	/**
	 * Thread and handler are only stored here; nothing in this class starts or stops them.
	 */
	private Thread thread;
	private int zoom;
	private Handler handler;
	/**
	 * Map centre, kept apart from point below, which is a separate location.
	 */
	private GeoPoint center;
	private GeoPoint point;
	
	/**
	 * Leaves both flags false, zoom 0 and every reference null until the setters are called.
	 */
	public GoogleMapsInfo(){
		
	}
	
	
	public GoogleMapsInfo(boolean changeState, boolean sateliteMode,
			Thread thread, int zoom, Handler handler, GeoPoint center,
			GeoPoint point) {
		this.changeState = changeState;
		this.sateliteMode = sateliteMode;
		this.thread = thread;
		this.zoom = zoom;
		this.handler = handler;
		this.center = center;
		this.point = point;
	}
	public boolean isChangeState() {
		return changeState;
	}
	public void setChangeState(boolean changeState) {
		this.changeState = changeState;
	}
	public boolean isSateliteMode() {
		return sateliteMode;
	}
	public void setSateliteMode(boolean sateliteMode) {
		this.sateliteMode = sateliteMode;
	}
	public Thread getThread() {
		return thread;
	}
	public void setThread(Thread thread) {
		this.thread = thread;
	}
	public int getZoom() {
		return zoom;
	}
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public GeoPoint getCenter() {
		return center;
	}
	public void setCenter(GeoPoint center) {
		this.center = center;
	}
	public GeoPoint getPoint() {
		return point;
	}
	public void setPoint(GeoPoint point) {
		this.point = point;
	}
	
	

}
