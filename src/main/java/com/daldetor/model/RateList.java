/*
 * Holds an ordered sequence of RateItem entries, each a type and a price, and returns them as
 * parallel arrays or as display strings joining the two.
 */
package com.daldetor.model;

import java.util.Vector;

public class RateList {
    
    private Vector<RateItem> ratelist;
    
    
    public RateList(){
    	ratelist = new Vector<RateItem>();
    }


	public RateList(Vector<RateItem> ratelist) {
		super();
		this.ratelist = ratelist;
	}
	
	/**
	 * When the <code>Vector</code> of rates is empty, initialize a fake one
	 */
	public RateList(int count){
		// A count of 0 seeds one placeholder RateItem with null type and price; any other count
		// leaves the list empty.
		ratelist = new Vector<RateItem>();
		if(count==0)
			ratelist.addElement(new RateItem(null, null));
	}

	public Vector<RateItem> getRateList() {
		return ratelist;
	}


	public void setRateList(Vector<RateItem> ratelist) {
		this.ratelist = ratelist;
	}

	public void addRateItem (RateItem ri){
		this.ratelist.addElement(ri);
	}

	public void addRateItem (String tipo, String precio){
		this.ratelist.addElement(new RateItem( tipo, precio));
	}
	public void addRateItem (){
		this.ratelist.addElement(new RateItem());
	}

	public RateItem getRateItem(int pos){
		return ratelist.elementAt(pos);
	}

	public String [] getRateItemTipo(){
		
		String[]tipos;
		tipos = new String[ratelist.size()];
		for(int i=0;i<ratelist.size();i++){
			tipos[i]=ratelist.elementAt(i).getTipo();
		}
		return tipos;

	}
	public String [] getRateItemPrecios(){

		String[]precios;
		precios = new String[ratelist.size()];
		for(int i=0;i<ratelist.size();i++){
			precios[i]=ratelist.elementAt(i).getPrecio();			
		}
		return precios;
	}
	

	public String [] getTipoPrecio(){
		String[]string;
		string = new String[ratelist.size()];
		for(int i=0;i<ratelist.size();i++){
			// A null type yields a null entry instead of text, as for the placeholder item;
			// otherwise type and price are joined, so type Adult and price 12 give "Adult - 12€",
			// and a null price shows as the word null.
			if(ratelist.elementAt(i).getTipo()==null){
				string[i]=null;
			}else{
				string[i]=ratelist.elementAt(i).getTipo()+" - "+ratelist.elementAt(i).getPrecio()+"€";
			}
		}
		return string;

	}

	public void cleanList(){
		// Guarded against a null list, so calling cleanList twice is harmless, though getCount
		// still throws NullPointerException afterwards.
		if(ratelist != null){
			for (int i = 0; i < ratelist.size(); i++) {
				ratelist.elementAt(i).cleanItem();
			}
			ratelist.clear();	
			ratelist = null;	
		}
	}
	
	public int getCount (){
		return ratelist.size();
	}
}
