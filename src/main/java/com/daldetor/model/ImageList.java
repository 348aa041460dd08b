/*
 * Holds an ordered Vector of ImageItem entries together with two optional strings, icono and
 * externalUrlIcono. It exposes the image paths as an array in list order. cleanList cleans every
 * item and resets all three fields.
 */
package com.daldetor.model;

import java.util.Vector;

public class ImageList {

	private Vector<ImageItem> imagelist;
	
	private String icono;
	
	private String externalUrlIcono;
	
	public ImageList(){
		this.imagelist = new Vector<ImageItem>();
		this.icono = null;
	}
	
	/**
	 * Stores the caller's vector as it is, and leaves icono and externalUrlIcono null.
	 */
	public ImageList(Vector<ImageItem> imagelist){
		this.imagelist = imagelist;
	}
	
	public ImageList(Vector<ImageItem> imagelist, String icono){
		this.imagelist = imagelist;
		this.icono = icono;
	}
	
	public Vector<ImageItem> getImagelist() {
		return imagelist;
	}

	public void setImagelist(Vector<ImageItem> imagelist) {
		this.imagelist = imagelist;
	}
	
	public String getIcono() {
		return icono;
	}

	public void setIcono(String icono) {
		this.icono = icono;
	}
	
	public void addImageItem(ImageItem ii){
		this.imagelist.addElement(ii);
	}
	
	public void addImageItem(String path){
		this.imagelist.addElement(new ImageItem(path));
	}

	/**
	 * paths[i] is the path of the image at position i, and an empty list yields an empty array.
	 */
	public String[] getImageItemPaths(){
		String [] paths = new String[this.imagelist.size()];
		for(int i=0; i<this.imagelist.size(); i++){
			paths[i] = this.imagelist.elementAt(i).getImagePath();
		}
		return paths;
	}
	
	public int getCount(){
		return this.imagelist.size();
	}
	
	/**
	 * After this, getCount, getImageItemPaths and addImageItem throw a NullPointerException until
	 * setImagelist supplies a vector.
	 */
	public void cleanList(){
		for(int i=0; i<this.imagelist.size(); i++){
			this.imagelist.elementAt(i).cleanItem();
		}
		this.imagelist.clear();
		this.imagelist = null;
		this.icono = null;
		this.externalUrlIcono=null;
	}

	public String getExternalUrlIcono() {
		return externalUrlIcono;
	}

	public void setExternalUrlIcono(String externalUrlIcono) {
		this.externalUrlIcono = externalUrlIcono;
	}
	
}
