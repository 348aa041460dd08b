/*
 * Keeps an ordered Vector of AttractionItem entries, with overloads that build an item from the
 * arguments of the matching AttractionItem constructor. Most other methods copy one field of every
 * item into an array in list order. Those arrays index the same entries as getAttractionItem and
 * line up with each other while the list is unchanged. Two lookups map a title back to its
 * position, and cleanList tears the list down.
 */
package com.daldetor.model;

import java.util.Vector;

public class AttractionList {

	private Vector<AttractionItem> attractionlist;
	
	public AttractionList(){
		this.attractionlist = new Vector<AttractionItem>();
	}
	
	/**
	 * Stores the given vector itself, not a copy, so a null argument makes every read or add fail
	 * until setAttractionList supplies one.
	 */
	public AttractionList(Vector<AttractionItem> attractionlist){
		this.attractionlist = attractionlist;
	}
	
	public Vector<AttractionItem> getAttractionList() {
		return attractionlist;
	}

	public void setAttractionList(Vector<AttractionItem> attractionlist) {
		this.attractionlist = attractionlist;
	}
	
	public void addAttractionItem(AttractionItem ai){
		this.attractionlist.addElement(ai);
	}
	
	public void addAttractionItem(int id, String titulo, int icono, String categoria){
		this.attractionlist.addElement(new AttractionItem(id, titulo, icono, categoria));
	}

	public void addAttractionItem(int id, String titulo, String icon, String categoria){
		this.attractionlist.addElement(new AttractionItem(id, titulo, icon, categoria));
	}

	public void addAttractionItem(int id, String titulo, String icon, String categoria, String externalUrl, boolean bundlePrepopulate){
		this.attractionlist.addElement(new AttractionItem(id, titulo, icon, categoria, externalUrl, bundlePrepopulate));
	}

	public void addAttractionItem(int id, String titulo, String descr, String icon, ImageList imgs, String direc, String cat){
		this.attractionlist.addElement(new AttractionItem(id, titulo, descr, icon, imgs, direc, cat));
	}
	
	public void addAttractionItem(){
		this.attractionlist.addElement(new AttractionItem());
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for a position outside 0 to
	 * getCount()-1.
	 */
	public AttractionItem getAttractionItem(int pos){
		return this.attractionlist.elementAt(pos);
	}
	
	public int[] getAttractionItemIDs(){
		int [] ids = new int[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			ids[i] = this.attractionlist.elementAt(i).getId();
		}
		return ids;
	}
	
	public String[] getAttractionItemTitulos(){
		String [] titulos = new String[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			titulos[i] = this.attractionlist.elementAt(i).getTitulo();
		}
		return titulos;
	}
	
	public String[] getAttractionItemDescripciones(){
		String [] descripciones = new String[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			descripciones[i] = this.attractionlist.elementAt(i).getDescripcion();
		}
		return descripciones;
	}
	
	/**
	 * Reads the int icono field, which only the int-icon constructor or setIcono sets, so items
	 * built otherwise give 0. getCategoryItemIcons returns the string icon field instead.
	 */
	public int[] getCategoryItemIconos(){
		int [] icons = new int[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			icons[i] = this.attractionlist.elementAt(i).getIcono();
		}
		return icons;
	}
	
	public String[] getAttractionItemDirecciones(){
		String [] direcciones = new String[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			direcciones[i] = this.attractionlist.elementAt(i).getDireccion();
		}
		return direcciones;
	}
	
	public String[] getAttractionItemCategorias(){
		String [] categorias = new String[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			categorias[i] = this.attractionlist.elementAt(i).getCategoria();
		}
		return categorias;
	}
	
	/**
	 * A linear scan that returns the index of the first item whose title equals name exactly, or
	 * -1 when none does; for titles A, B, B and name B it returns 1. Every item checked must have
	 * a non-null title, since equals is called on it.
	 */
	public int getPositionAttractionByName(String name){
		for(int i=0; i<this.attractionlist.size(); i++){
			if(this.attractionlist.elementAt(i).getTitulo().equals(name)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Does the same scan while ignoring case, so name b also finds B at index 1 in that example.
	 */
	public int getPositionAttractionByNameIgnoreCase(String name){
		for(int i=0; i<this.attractionlist.size(); i++){
			if(this.attractionlist.elementAt(i).getTitulo().equalsIgnoreCase(name)){
				return i;
			}
		}
		return -1;
	}
	
	public int getCount(){
		return this.attractionlist.size();
	}
	
	public String[] getCategoryItemIcons(){
		String [] icons = new String[this.attractionlist.size()];
		for(int i=0; i<this.attractionlist.size(); i++){
			icons[i] = this.attractionlist.elementAt(i).getIcon();
		}
		return icons;
	}
	
	/**
	 * Cleans each item before clearing the vector and then sets it to null. After this, every
	 * method that reads or adds items throws a NullPointerException until setAttractionList
	 * supplies a new vector.
	 */
	public void cleanList(){
		for(int i=0; i<this.attractionlist.size(); i++){
			this.attractionlist.elementAt(i).cleanItem();
		}
		this.attractionlist.clear();
		this.attractionlist = null;
	}

	public String[] getCategoryItemIconsExternalUrl() {
		final String[] externalUrls=new String[this.attractionlist.size()];
		for (int i=0;i<this.attractionlist.size();i++) {
			externalUrls[i]=this.attractionlist.elementAt(i).getExternalUrl();
		}
		return externalUrls;
	}
	
	/**
	 * Items built without the six-argument constructor or setBundlePrepopulate give false.
	 */
	public boolean[] getBundlePrepopulates() {
		final boolean[] bundlePreps=new boolean[this.attractionlist.size()];
		for (int i=0;i<this.attractionlist.size();i++) {
			bundlePreps[i]=this.attractionlist.elementAt(i).isBundlePrepopulate();
		}
		return bundlePreps;
	}
}
