/*
 * Keeps an ordered Vector of MapItem and reads it out as parallel arrays of paths, levels and ids,
 * where index i in each array refers to the same map. Items come in through the add overloads,
 * markersAt reaches one map's markers by position, and cleanList tears everything down.
 */
package com.daldetor.model;

import java.util.Vector;

public class MapList {

	private Vector<MapItem> maplist;
	
	public MapList(){
		maplist = new Vector<MapItem>();
	}
	
	/**
	 * Uses the passed vector itself rather than a copy.
	 */
	public MapList(Vector<MapItem> listMarker){
		this.maplist = listMarker;
	}
	
	public Vector<MapItem> getMaplist() {
		return maplist;
	}

	public void setMaplist(Vector<MapItem> listMap) {
		this.maplist = listMap;
	}

	public void addMapItem(MapItem mi){
		this.maplist.addElement(mi);
	}
	
	public void addMapItem(String pathMap, int level, int id){
		this.maplist.addElement(new MapItem(pathMap, level, id));
	}
	
	public void addMapItem(String pathMap, int level, int id, MarkerList markerList){
		this.maplist.addElement(new MapItem(pathMap, level, id, markerList));
	}
	
	/**
	 * Example: maps added as ("a",0,1) then ("b",1,2) give paths {a,b}, and getMapLevels gives
	 * {0,1} in the same order.
	 */
	public String[] getMapItemPaths(){
		String[] imagPaths = new String[this.maplist.size()];
		for (int i = 0; i < this.maplist.size(); i++) {
			imagPaths[i] = this.maplist.elementAt(i).getPathMap(); 
		}
		return imagPaths;
	}
	
	public int[] getMapLevels(){
		int[] niveles = new int[this.maplist.size()];
		for (int i = 0; i < this.maplist.size(); i++) {
			niveles[i] = this.maplist.elementAt(i).getLevel(); 
		}
		return niveles;
	}
	
	public int[] getIDsMaps(){
		int[] idMaps = new int[this.maplist.size()];
		for (int i = 0; i < this.maplist.size(); i++) {
			idMaps[i] = this.maplist.elementAt(i).getIdMap(); 
		}
		return idMaps;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException when pos is outside 0..getCount()-1.
	 */
	public MarkerList markersAt(int pos) {
		return this.maplist.elementAt(pos).getMarkerList();
	}
	
	public int getCount(){
		return this.maplist.size();
	}
	
	/**
	 * Cleans each item first, then drops the vector; every other method then hits a null vector,
	 * so the list must not be used afterwards.
	 */
	public void cleanList(){
		for (int i = 0; i < maplist.size(); i++) {
			maplist.elementAt(i).cleanItem();
		}
		this.maplist.clear();
		this.maplist = null;
	}
	
}
