/*
 * Collects results that each pair an attraction with a distance, lets a caller reorder them with a
 * Comparador and find one by title, and flattens them into parallel arrays of ids, titles, icons,
 * categories, coordinates and formatted distances. Index i of every array belongs to the item at
 * position i, so arrays taken with no sort or edit in between line up with each other and with
 * getResultAttractionItem(int).
 */
package com.daldetor.model;

import java.util.Collections;
import java.util.Vector;

public class ResultAttractionList {
    
    private Vector<ResultAttractionItem> resultattractionlist;
    
    public ResultAttractionList() {
    	resultattractionlist = new Vector<ResultAttractionItem>();
	}
    
	public ResultAttractionList(Vector<ResultAttractionItem> rattvec) {
		super();
		this.resultattractionlist = rattvec;
	}
	
	public Vector<ResultAttractionItem> getResultAttractionItem() {
		return resultattractionlist;
	}

	public void setResultAttractionItem(Vector<ResultAttractionItem> rattvec) {
		this.resultattractionlist = rattvec;
	}

	public void addResultAttractionItem (ResultAttractionItem rai){
		this.resultattractionlist.addElement(rai);
	}
	
	public void addResultAttractionItem (AttractionItem ai, Double km){
		this.resultattractionlist.addElement(new ResultAttractionItem(ai, km));
	}
	
	public void addResultAttractionItem (){
		this.resultattractionlist.addElement(new ResultAttractionItem());
	}

	public ResultAttractionItem getResultAttractionItem(int pos){
		return this.resultattractionlist.elementAt(pos);
	}
	
	public void sortResultAttractionList (Comparador comparador){
		// Sorts the list in place with Collections.sort, which is stable, so results the
		// comparator ranks equal keep their earlier order; positions found before sorting no
		// longer apply.
		Collections.sort(this.resultattractionlist, comparador);
	}
	
	/**
	 * Returns the index of the first result whose attraction title equals name exactly, or -1 if
	 * none matches; an empty list or a null name also gives -1, while a result without an
	 * attraction or title throws NullPointerException.
	 */
	public int getPositionResultAttractionByName (String name){
		for(int i=0;i<this.resultattractionlist.size();i++){
			if(this.resultattractionlist.elementAt(i).getaA().getTitulo().equals(name)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same search but ignoring case, so with titles Museo and museo a search for MUSEO returns 0.
	 */
	public int getPositionResultAttractionByNameIgnoreCase (String name){
		for(int i=0;i<this.resultattractionlist.size();i++){
			if(this.resultattractionlist.elementAt(i).getaA().getTitulo().equalsIgnoreCase(name)){
				return i;
			}
		}
		return -1;
	}

	public int getCount (){
		return this.resultattractionlist.size();
	}

	public int [] getResultAttractionItemIDs(){

		int[]ids;
		ids = new int[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			ids[i]=this.resultattractionlist.elementAt(i).getaA().getId();
		}
		return ids;

	}
	public String [] getResultAttractionItemTitulos(){

		String[]titulos;
		titulos = new String[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			titulos[i]=this.resultattractionlist.elementAt(i).getaA().getTitulo();			
		}
		return titulos;
	}
	
	public String [] getResultAttractionCategoryItemIconos(){

		String[]icons;
		icons = new String[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			icons[i]=this.resultattractionlist.elementAt(i).getaA().getIcon();			
		}
		return icons;
	}
	
	public String [] getResultAttractionItemCategorias(){

		String[]categorias;
		categorias = new String[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			categorias[i]=this.resultattractionlist.elementAt(i).getaA().getCategoria();
			
		}
		return categorias;
	}
	
	public double [] getResultAttractionItemLatitudes(){

		double[]latitudes;
		latitudes = new double[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			latitudes[i]=this.resultattractionlist.elementAt(i).getaA().getLatitud();
		}
		return latitudes;
	}
	
	public double [] getResultAttractionItemLongitudes(){

		double[]longitudes;
		longitudes = new double[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			longitudes[i]=this.resultattractionlist.elementAt(i).getaA().getLongitud();
		}
		return longitudes;
	}
	
	/**
	 * Each entry comes from getDistancia, so every result needs a non-null distance.
	 */
	public String[] getResultAttractionItemDistancias(){

		String[]distancias;
		distancias = new String[this.resultattractionlist.size()];
		for(int i=0;i<this.resultattractionlist.size();i++){
			distancias[i]=this.resultattractionlist.elementAt(i).getDistancia();
		}
		return distancias;
	}
	
	/**
	 * Empties the list but keeps the Vector, so the object can be refilled, unlike cleanVector.
	 */
	public void clearVector(){
		this.resultattractionlist.clear();		
	}
	
	public void cleanVector(){
		// Cleans each result and its attraction, then drops the Vector; later calls other than
		// setResultAttractionItem throw NullPointerException.
		for (int i = 0; i < resultattractionlist.size(); i++) {
			resultattractionlist.elementAt(i).cleanItem();
		}
		resultattractionlist.clear();
		resultattractionlist = null;
	}
}
