/*
 * Keeps an ordered sequence of OptionItem entries, filled by appending and read back by position
 * or as parallel id, title and icon arrays whose index i matches the item at position i; the
 * Vector passed to the constructor or setter is held by reference, not copied.
 */
package com.daldetor.model;

import java.util.Vector;

public class OptionsList {
    
    private Vector<OptionItem> optionlist;
    
    public OptionsList() {
    	optionlist = new Vector<OptionItem>();
	}

	public OptionsList(Vector<OptionItem> optionlist) {
		super();
		this.optionlist = optionlist;
	}

	public Vector<OptionItem> getOptionsList() {
		return optionlist;
	}


	public void setOptionList(Vector<OptionItem> optionlist) {
		this.optionlist = optionlist;
	}

	/**
	 * Appends the given OptionItem as it is, null included, to the end of the list.
	 */
	public void addAttractionItem (OptionItem oi){
		this.optionlist.addElement(oi);
	}

	public void addOptionItem (int id, String titulo, int icono){
		this.optionlist.addElement(new OptionItem( id, titulo, icono));
	}
	public void addOptionItem (){
		this.optionlist.addElement(new OptionItem());
	}

	public OptionItem getOptionItem(int pos){
		return optionlist.elementAt(pos);
	}

	public int[] getOptionItemIDs(){
		
		int[]ids;
		ids = new int[optionlist.size()];
		for(int i=0;i<optionlist.size();i++){
			ids[i]=optionlist.elementAt(i).getId();
		}
		return ids;

	}
	public String [] getOptionItemTitulos(){

		String[]titulos;
		titulos = new String[optionlist.size()];
		for(int i=0;i<optionlist.size();i++){
			titulos[i]=optionlist.elementAt(i).getTitulo();			
		}
		return titulos;
	}
	public int [] getOptionItemIconos(){
	
		int[]icons;
		icons = new int[optionlist.size()];
		for(int i=0;i<optionlist.size();i++){
			icons[i]=optionlist.elementAt(i).getIcono();
		}
		return icons;

	}

	public void cleanList(){
		// Every item is cleaned before the Vector is emptied and released; afterwards getCount and
		// the other readers throw NullPointerException until setOptionList supplies a new Vector.
		for (int i = 0; i < optionlist.size(); i++) {
			optionlist.elementAt(i).cleanItem();
		}
		optionlist.clear();		
		optionlist = null;	
	}
	
	public int getCount (){
		return optionlist.size();
	}
}
