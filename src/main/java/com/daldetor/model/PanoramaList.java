/*
 * Collects PanoramaItem faces in insertion order and answers lookups by position, by side name, or
 * as parallel arrays of paths, external URLs and sides indexed like the list. The Vector given to
 * the constructor or setter is kept by reference, so outside edits show up here.
 */
package com.daldetor.model;

import java.util.Vector;

public class PanoramaList {
	
	private Vector<PanoramaItem> panoramalist;
	    
	public PanoramaList() {
		panoramalist = new Vector<PanoramaItem>();
	}

	public PanoramaList(Vector<PanoramaItem> panoramalist) {
		super();
		this.panoramalist = panoramalist;
	}

	public Vector<PanoramaItem> getPanoramaList() {
		return panoramalist;
	}


	public void setPanoramaList(Vector<PanoramaItem> panoramalist) {
		this.panoramalist = panoramalist;
	}

	public void addPanoramaItem (PanoramaItem pi){
		this.panoramalist.addElement(pi);
	}

	public void addPanoramaItem (String path, String side, String externalUrl){
		this.panoramalist.addElement(new PanoramaItem( path, side, externalUrl));
	}
	public void addPanoramaItem (){
		this.panoramalist.addElement(new PanoramaItem());
	}

	public PanoramaItem getPanoramaItem(int pos){
		return panoramalist.elementAt(pos);
	}

	public String [] getPanoramaItemPaths(){
		
		String[]paths;
		paths = new String[panoramalist.size()];
		for(int i=0;i<panoramalist.size();i++){
			paths[i]=panoramalist.elementAt(i).getPath();
		}
		return paths;

	}
	public String [] getPanoramaItemExternalPaths(){
		
		String[]extPaths;
		extPaths = new String[panoramalist.size()];
		for(int i=0;i<panoramalist.size();i++){
			extPaths[i]=panoramalist.elementAt(i).getExternalURL();
		}
		return extPaths;

	}
	public String [] getPanoramaItemSides(){

		String[] sides;
		sides = new String[panoramalist.size()];
		for(int i=0;i<panoramalist.size();i++){
			sides[i]=panoramalist.elementAt(i).getSide();	
		}
		return sides;
	}
	

	public int getCount (){
		return panoramalist.size();
	}

	/**
	 * Returns the first item, in list order, whose side equals pSide, or null when none does; with
	 * duplicate sides the later ones are never returned, and every item reached must have a
	 * non-null side. For example, with sides left, top, top a search for top returns the item at
	 * position 1.
	 */
	public PanoramaItem getPanoramaItemFromSide(String pSide){
		for(int i=0;i<panoramalist.size();i++){
			if(panoramalist.elementAt(i).getSide().equals(pSide)){
				return panoramalist.elementAt(i);
			}
		}
		return null;
	}
	
	public void cleanList(){
		for (int i = 0; i < panoramalist.size(); i++) {
			panoramalist.elementAt(i).cleanItem();
		}
		panoramalist.clear();
		panoramalist = null;
	}

}
