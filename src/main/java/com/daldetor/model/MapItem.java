/*
 * Holds one map: an image path, a level number, an id and the MarkerList of markers placed on it.
 * The addMarkerToMap overloads forward to that list. cleanItem releases the path and empties the
 * list, leaving the item with no marker list.
 */
package com.daldetor.model;

public class MapItem {
	
	public final static boolean GUIDE_MAP = true;
	
	public final static boolean ATTRACTION_MAP = false;
	
	private String pathMap;
	
	private int level;
	
	private MarkerList markerlist;
	
	private int idMap;
	
	/**
	 * Starts with an empty MarkerList so addMarkerToMap works at once; the path stays null and the
	 * level and id stay 0.
	 */
	public MapItem(){
		markerlist = new MarkerList();
		
	}
	
	public MapItem(String pathMap, int nivel, int id){
		this.pathMap = pathMap;
		this.level = nivel;
		this.idMap = id;
		markerlist = new MarkerList();
		
	}
	
	/**
	 * Keeps the given MarkerList reference as it is, so markers added here also appear in that
	 * list.
	 */
	public MapItem(String pathMap, int nivel, int id, MarkerList markerList){
		this.pathMap = pathMap;
		this.level = nivel;
		this.idMap = id;
		this.markerlist = markerList;
	}
	
	public void addMarkerToMap(int x_pos, int y_pos, int id) {
		this.markerlist.addMarkerItem(x_pos, y_pos, id);
	}
	
	public void addMarkerToMap(int x_pos, int y_pos, String titulo, int id) {
		this.markerlist.addMarkerItem(x_pos, y_pos, "", titulo, id);
	}
	
	public void addMarkerToMap(int x_pos, int y_pos, String marker, String titulo, int id) {
		this.markerlist.addMarkerItem(x_pos, y_pos, marker, titulo, id);
	}

	public String getPathMap() {
		return pathMap;
	}

	public void setPathMap(String pathMap) {
		this.pathMap = pathMap;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int nivel) {
		this.level = nivel;
	}
	
	public MarkerList getMarkerList() {
		return markerlist;
	}

	public void setMarkerList(MarkerList ml) {
		this.markerlist = ml;
	}

	public int getIdMap() {
		return idMap;
	}

	public void setIdMap(int id) {
		this.idMap = id;
	}
	
	/**
	 * After this the marker list is null, so addMarkerToMap throws NullPointerException until
	 * setMarkerList supplies a new one.
	 */
	public void cleanItem(){
		this.pathMap = null;
		if (this.markerlist != null)
			this.markerlist.cleanList();
		this.markerlist = null;
	}
	
}
