/*
 * Keeps an ordered Vector of CategoryItem entries, built from ids, titles, descriptions, icons and
 * counts. It exposes each field as an array whose index matches the item's position. cleanList
 * cleans every item and then drops the vector.
 */
package com.daldetor.model;

import java.util.Vector;

public class CategoryList {

	private Vector<CategoryItem> categorylist;
	
	public CategoryList(){
		this.categorylist = new Vector<CategoryItem>();
	}
	
	/**
	 * Stores the caller's vector itself, not a copy, so later changes made by either side are
	 * visible to both.
	 */
	public CategoryList(Vector<CategoryItem> categorylist){
		this.categorylist = categorylist;
	}
	
	public Vector<CategoryItem> getCategoryList() {
		return categorylist;
	}

	public void setCategoryList(Vector<CategoryItem> categorylist) {
		this.categorylist = categorylist;
	}
	
	public void addCategoryItem(CategoryItem ci){
		this.categorylist.addElement(ci);
	}
	
	public void addCategoryItem(int id, String titulo, String descripcion){
		this.categorylist.addElement(new CategoryItem(id, titulo, descripcion));
	}
	
	public void addCategoryItem(int id, String titulo, String desc, String icono, int count){
		this.categorylist.addElement(new CategoryItem(id, titulo, desc, icono, count));	
	}
	
	public void addCategoryItem(){
		this.categorylist.addElement(new CategoryItem());
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException when pos is negative or not below
	 * getCount().
	 */
	public CategoryItem getCategoryItem(int pos){
		return this.categorylist.elementAt(pos);
	}
	
	public int[] getCategoryItemIDs(){
		int [] ids = new int[this.categorylist.size()];
		for(int i=0; i<this.categorylist.size(); i++){
			ids[i] = this.categorylist.elementAt(i).getId();
		}
		return ids;
	}
	
	public String[] getCategoryItemTitulos(){
		String [] titulos = new String[this.categorylist.size()];
		for(int i=0; i<this.categorylist.size(); i++){
			titulos[i] = this.categorylist.elementAt(i).getTitulo();
		}
		return titulos;
	}
	
	public String[] getCategoryItemDescripciones(){
		String [] descripciones = new String[this.categorylist.size()];
		for(int i=0; i<this.categorylist.size(); i++){
			descripciones[i] = this.categorylist.elementAt(i).getDescripcion();
		}
		return descripciones;
	}
	
	public String[] getCategoryItemIconos(){
		String [] iconos = new String[this.categorylist.size()];
		for(int i=0; i<this.categorylist.size(); i++){
			iconos[i] = this.categorylist.elementAt(i).getIcono();
		}
		return iconos;
	}
	
	/**
	 * Collects the count stored in each item. This differs from getCount below, which returns how
	 * many items the list holds.
	 */
	public int[] getCategoryItemCounts(){
		int [] counts = new int[this.categorylist.size()];
		for(int i=0; i<this.categorylist.size(); i++){
			counts[i] = this.categorylist.elementAt(i).getCount();
		}
		return counts;
	}
	
	public int getCount(){
		return this.categorylist.size();
	}
	
	/**
	 * Cleans each item before clearing the vector and then sets it to null; after this, every
	 * method that reads or adds items throws a NullPointerException until setCategoryList supplies
	 * a new vector.
	 */
	public void cleanList(){
		for(int i=0; i<this.categorylist.size(); i++){
			this.categorylist.elementAt(i).cleanItem();
		}
		this.categorylist.clear();
		this.categorylist = null;
	}
}
