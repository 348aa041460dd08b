/*
 * Wraps a Vector of ARItem entries. It adds items built from their fields, reads them by position
 * or count, and tears everything down in cleanList.
 */
package com.daldetor.model;

import java.util.Vector;

public class ARList {

	private Vector<ARItem> arlist;
	
	public ARList(){
		this.arlist = new Vector<ARItem>();
	}
	
	/**
	 * Keeps the caller's vector itself, not a copy, so changes made through either reference show
	 * up in both.
	 */
	public ARList(Vector<ARItem> arlist){
		this.arlist = arlist;
	}
	
	public Vector<ARItem> getARList() {
		return arlist;
	}

	public void setARList(Vector<ARItem> arlist) {
		this.arlist = arlist;
	}
	
	public void addARItem(ARItem ari){
		this.arlist.addElement(ari);
	}
	
	public void addARItem(int id, String titulo, String categoria, String icono, double [] coord, double altitud){
		this.arlist.addElement(new ARItem(id, titulo, categoria, icono, coord, altitud));
	}
	
	public void addARItem(int id, String titulo, String categoria, String image, String icono, double [] coord, double altitud){
		this.arlist.addElement(new ARItem(id, titulo, categoria, image, icono, coord, altitud));
	}
	
	public void addAttractionItem(){
		this.arlist.addElement(new ARItem());
	}
	
	public ARItem getARItem(int pos){
		return this.arlist.elementAt(pos);
	}
	
	public int getCount(){
		return this.arlist.size();
	}
	
	/**
	 * Cleans each item before clearing the vector and then sets it to null, so any later call
	 * except setARList throws a NullPointerException.
	 */
	public void cleanList(){
		for(int i=0; i<this.arlist.size(); i++){
			this.arlist.elementAt(i).cleanItem();
		}
		this.arlist.clear();
		this.arlist = null;
	}
}
