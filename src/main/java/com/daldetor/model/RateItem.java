/*
 * Holds one rate; the price is text, so no arithmetic is done on it.
 */
package com.daldetor.model;

/**
 * One rate of an attraction: its kind and price.
 */
public class RateItem {

	private String tipo;
	private String precio;

	public RateItem() {
	}

	public RateItem(String tipo, String precio) {
		this.tipo = tipo;
		this.precio = precio;
	}

	public String getTipo() {
		return tipo;
	}

	public String getPrecio() {
		return precio;
	}

	public void cleanItem() {
		this.tipo = null;
		this.precio = null;
	}
}
