/*
 * Keeps an ordered Vector of AboutItem entries, each holding an id and a title. It exposes both
 * fields as arrays in list order and tears the list down in cleanList.
 */
package com.daldetor.model;

import java.util.Vector;

public class AboutList {

	private Vector<AboutItem> aboutlist;
	
	public AboutList(){
		this.aboutlist = new Vector<AboutItem>();
	}
	
	public AboutList(Vector<AboutItem> aboutlist){
		this.aboutlist = aboutlist;
	}
	
	public Vector<AboutItem> getAboutList() {
		return aboutlist;
	}

	public void setAboutList(Vector<AboutItem> aboutlist) {
		this.aboutlist = aboutlist;
	}
	
	public void addAboutItem(AboutItem ai){
		this.aboutlist.addElement(ai);
	}
	
	public void addAboutItem(int id, String titulo){
		this.aboutlist.addElement(new AboutItem(id, titulo));
	}
	
	public void addAboutItem(){
		this.aboutlist.addElement(new AboutItem());
	}
	
	public AboutItem getAboutItem(int pos){
		return this.aboutlist.elementAt(pos);
	}
	
	/**
	 * Builds an array parallel to the list, where ids[i] belongs to the item at position i. It
	 * lines up with getAboutItemTitulos()[i] while the list is unchanged, and an empty list gives
	 * an empty array.
	 */
	public int[] getAboutItemIDs(){
		int [] ids = new int[this.aboutlist.size()];
		for(int i=0; i<this.aboutlist.size(); i++){
			ids[i] = this.aboutlist.elementAt(i).getId();
		}
		return ids;
	}
	
	public String[] getAboutItemTitulos(){
		String [] titulos = new String[this.aboutlist.size()];
		for(int i=0; i<this.aboutlist.size(); i++){
			titulos[i] = this.aboutlist.elementAt(i).getTitulo();
		}
		return titulos;
	}
	
	public int getCount(){
		return this.aboutlist.size();
	}
	
	/**
	 * Cleans each item, clears the vector and then sets it to null; every method that reads or
	 * adds items then throws a NullPointerException until setAboutList supplies a vector.
	 */
	public void cleanList(){
		for(int i=0; i<this.aboutlist.size(); i++){
			this.aboutlist.elementAt(i).cleanItem();
		}
		this.aboutlist.clear();
		this.aboutlist = null;
	}
}
