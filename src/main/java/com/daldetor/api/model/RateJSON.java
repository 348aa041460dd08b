/*
 * Holds one rate: an admission label, a float price and a currency symbol.
 */
package com.daldetor.api.model;

/**
 * Objeto RateJSON que contiene la informacion de una tarifa
 */
public class RateJSON {
	private String admission;
	private float price;
	/**
	 * The no-argument and two-argument constructors keep this default; only the three-argument
	 * constructor or setCurrency replaces it.
	 */
	private String currency = "€";
	
	public RateJSON() {
		super();
	}

	public RateJSON(String admission, float price) {
		super();
		this.admission = admission;
		this.price = price;
	}
	
	public RateJSON(String admission, float price, String currency) {
		super();
		this.admission = admission;
		this.price = price;
		this.currency = currency;
	}

	public String getAdmission() {
		return admission;
	}

	public void setAdmission(String admission) {
		this.admission = admission;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
	
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Nulls the admission and currency but leaves the price as it is.
	 */
	public void cleanJSON() {
		admission = null;
		currency = null;
	}

}
