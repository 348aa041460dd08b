/*
 * Mutable cart line filled through setters; no value is checked, so price and quantity are stored
 * as given.
 */
package com.daldetor.prestashop.model;

/**
 * One line of a cart: the product (an attraction) with its rate, price, currency and quantity.
 */
public class ItemPedido {

	/**
	 * 0 until setID is called.
	 */
	private int ID;
	private String name;
	private String category;
	private float precio;
	private String currency;
	private int cantidad;

	public ItemPedido() {
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public float getPrecio() {
		return precio;
	}

	public String getCurrency() {
		return currency;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

}
