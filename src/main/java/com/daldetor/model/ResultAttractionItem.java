/*
 * Pairs an AttractionItem with a Double distance and renders that distance as text.
 */
package com.daldetor.model;

import java.text.DecimalFormat;

public class ResultAttractionItem {
	

	private AttractionItem aA;
	private Double km;
	
	public ResultAttractionItem (){}

	public ResultAttractionItem(AttractionItem aA, Double km) {
		super();
		this.aA = aA;
		this.km = km;
	}

	public AttractionItem getaA() {
		return aA;
	}

	public void setaA(AttractionItem aA) {
		this.aA = aA;
	}

	public Double getKm() {
		return km;
	}
	
	public String getDistancia() {
		return roundTwoDecimals(this.km);
	}

	public void setKm(Double km) {
		this.km = km;
	}
	
	
	private String roundTwoDecimals(double d) {
    	// Keeps at most one fractional digit, rounding half-even, and swaps a comma separator for
    	// a dot, so 3.46 gives 3.5 and 2.0 gives 2; a null km throws on unboxing.
    	DecimalFormat twoDForm = new DecimalFormat("####.#");
    	return twoDForm.format(d).replace(",", ".");
	}
	
	public void cleanItem(){
		aA.cleanItem();
		km = null;
	}
	
}
