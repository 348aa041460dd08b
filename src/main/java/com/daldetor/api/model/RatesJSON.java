/*
 * Keeps an ordered Vector of RateJSON entries and offers them either one at a time or as parallel
 * arrays. In the admission, price and currency arrays, index i belongs to the i-th rate. cleanList
 * empties the list and sets it to null.
 */
package com.daldetor.api.model;

import java.util.Vector;

/**
 * Objeto JSON que contiene la lista de tarifas
 */
public class RatesJSON {
	private Vector<RateJSON> rateslist;
	
	public RatesJSON() {
		super();
		rateslist = new Vector<RateJSON>();
	}
	
	/**
	 * Stores the given Vector itself, so later changes through either reference affect the same
	 * list.
	 */
	public RatesJSON(Vector<RateJSON> mediaslist) {
		super();
		this.rateslist = mediaslist;
	}

	public Vector<RateJSON> getRatesList() {
		return rateslist;
	}

	public void setRatesList(Vector<RateJSON> rateslist) {
		this.rateslist = rateslist;
	}
	
	public void addRateItem(RateJSON ai) {
		rateslist.addElement(ai);
	}
	
	public void addRateItem(String admission, float price, String currency) {
		rateslist.addElement(new RateJSON(admission, price, currency));
	}
	public void addRateItem(String admission, float price) {
		rateslist.addElement(new RateJSON(admission, price));
	}
	
	public void addRateItem() {
		rateslist.addElement(new RateJSON());
	}
	
	/**
	 * pos must lie between 0 and getCount() minus 1; otherwise elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public RateJSON getRateItem(int pos) {
		return rateslist.elementAt(pos);
	}
	
	/**
	 * Retorna las entradas de las tarifas
	 */
	public String [] getRatesItemAdmissions() {
		String [] ads = new String[rateslist.size()];
		for (int i = 0; i < rateslist.size(); i++) {
			ads[i] = rateslist.elementAt(i).getAdmission();
		}
		return ads;
	}
	
	/**
	 * Retorna los precios de las tarifas
	 */
	public double [] getRatesItemPrices() {
		// Each float price is widened to double; for example, 2.5f becomes 2.5.
		double [] prices = new double[rateslist.size()];
		for (int i = 0; i < rateslist.size(); i++) {
			prices[i] = rateslist.elementAt(i).getPrice();
		}
		return prices;
	}
	
	/**
	 * Retorna la moneda del precio de cada tarifa
	 */
	public String [] getRatesItemCurrencies() {
		String [] curr = new String[rateslist.size()];
		for (int i = 0; i < rateslist.size(); i++) {
			curr[i] = rateslist.elementAt(i).getCurrency();
		}
		return curr;
	}
	
	public int getCount() {
		return rateslist != null ? rateslist.size() : 0;
	}
	
	/**
	 * Calls cleanJSON on every rate before clearing, then drops the list. getCount returns 0
	 * afterwards because it checks for null.
	 */
	public void cleanList() {
		if (rateslist != null) {
			for (int i = 0; i < rateslist.size(); i++) {
				rateslist.elementAt(i).cleanJSON();
			}
			rateslist.clear();
			rateslist = null;
		}
	}
	
	/**
	 * Obtiene cada tarifa como "entrada - precio" seguido de la moneda
	 */
	public String[]  getAdmissionPrice() {
		String [] string = new String[rateslist.size()];
		for (int i = 0; i < rateslist.size(); i++) {
			// A rate with a null admission gives a null entry. Otherwise admission "Adult", price
			// 5.0f and currency "€" give "Adult - 5.0€", with the float printed through string
			// concatenation and no space before the currency.
			if(rateslist.elementAt(i).getAdmission() == null) {
				string[i] = null;
			}else {
				string[i] = rateslist.elementAt(i).getAdmission() + " - " +rateslist.elementAt(i).getPrice() + rateslist.elementAt(i).getCurrency();
			}
		}
		return string;
	
	}
}
