/*
 * Stores the markers of one map in an ordered Vector of MarkerItem and hands them out as parallel
 * arrays of x, y, marker path, title and attraction id, all indexed alike. The add overloads fill
 * missing marker and title text with empty strings rather than null. cleanList cleans each marker
 * before discarding the vector.
 */
package com.daldetor.model;

import java.util.Vector;

public class MarkerList {
	
	private Vector<MarkerItem> markerlist;
	
	public MarkerList(){
		markerlist = new Vector<MarkerItem>();
	}
	
	/**
	 * Shares the given vector rather than copying it.
	 */
	public MarkerList(Vector<MarkerItem> listMarker){
		this.markerlist = listMarker;
	}
	
	public Vector<MarkerItem> getMarkerlist() {
		return markerlist;
	}

	public void setMarkerlist(Vector<MarkerItem> listMarker) {
		this.markerlist = listMarker;
	}

	public void addMarkerItem(MarkerItem mi){
		this.markerlist.addElement(mi);
	}
	
	public void addMarkerItem(int x_pos, int y_pos, int id){
		this.markerlist.addElement(new MarkerItem(x_pos, y_pos, "", "", id));
	}
	
	public void addMarkerItem(int x_pos, int y_pos, String titulo, int id){
		this.markerlist.addElement(new MarkerItem(x_pos, y_pos, "", titulo, id));
	}
	
	public void addMarkerItem(int x_pos, int y_pos, String marker, String titulo, int id){
		this.markerlist.addElement(new MarkerItem(x_pos, y_pos, marker, titulo, id));
	}
	
	/**
	 * Each array getter walks the vector in insertion order, so entry i of every array comes from
	 * the same marker; an empty list gives zero-length arrays.
	 */
	public int[] getMarkerItemPosX(){
		int[] posX = new int[this.markerlist.size()];
		for (int i = 0; i < this.markerlist.size(); i++) {
			posX[i] = this.markerlist.elementAt(i).getPosX(); 
		}
		return posX;
	}
	
	public int[] getMarkerItemPosY(){
		int[] posY = new int[this.markerlist.size()];
		for (int i = 0; i < this.markerlist.size(); i++) {
			posY[i] = this.markerlist.elementAt(i).getPosY(); 
		}
		return posY;
	}
	
	public String[] getMarkerPaths(){
		String[] markers = new String[this.markerlist.size()];
		for (int i = 0; i < this.markerlist.size(); i++) {
			markers[i] = this.markerlist.elementAt(i).getMarker(); 
		}
		return markers;
	}
	
	public String[] getMarkerTitles(){
		String[] titulos = new String[this.markerlist.size()];
		for (int i = 0; i < this.markerlist.size(); i++) {
			titulos[i] = this.markerlist.elementAt(i).getTitle(); 
		}
		return titulos;
	}
	
	public int[] getMarkerIDsAtrac(){
		int[] ids = new int[this.markerlist.size()];
		for (int i = 0; i < this.markerlist.size(); i++) {
			ids[i] = this.markerlist.elementAt(i).getIdAttraction(); 
		}
		return ids;
	}
	
	public int getCount(){
		return this.markerlist.size();
	}
	
	/**
	 * Calls cleanItem on each marker before clearing; the vector is then null, so any later call
	 * on this list throws NullPointerException.
	 */
	public void cleanList(){
		for (int i = 0; i < markerlist.size(); i++) {
			markerlist.elementAt(i).cleanItem();
		}
		this.markerlist.clear();
		this.markerlist = null;
	}
}
