/*
 * Keeps a cart header and an ordered Vector of lines; positions are list indexes that shift when
 * lines are inserted or removed.
 */
package com.daldetor.prestashop.model;

import java.util.Vector;

/**
 * One cart or order: its header (id, date, state and total) and its lines.
 */
public class ItemPedidos {

	private int id;
	private String date;
	private String state;
	/**
	 * The total is text as given, not computed from the lines.
	 */
	private String totalCount;
	private Vector<ItemPedido> lineas;

	public ItemPedidos() {
		// Lines start empty, so getCount is 0 before any add.
		lineas = new Vector<ItemPedido>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public int getCount() {
		return lineas.size();
	}

	public ItemPedido getItemPedido(int pos) {
		// A pos outside 0 to getCount - 1 throws ArrayIndexOutOfBoundsException.
		return lineas.elementAt(pos);
	}

	public void addNuevaLineaPedido(ItemPedido linea) {
		lineas.addElement(linea);
	}

	public void addNuevaLineaPedido(ItemPedido linea, int pos) {
		// pos may equal getCount to append; later lines shift up by one.
		lineas.insertElementAt(linea, pos);
	}

	public void removeLineaPedido(int pos) {
		// Later lines shift down, so every position after pos changes.
		lineas.removeElementAt(pos);
	}

	public void modifyLineaPedido(int pos, ItemPedido linea) {
		lineas.setElementAt(linea, pos);
	}

	/**
	 * Removes the lines and keeps the header.
	 */
	public void removeAllPedidos() {
		lineas.clear();
	}

	/**
	 * Removes the lines and the header.
	 */
	public void removeAllData() {
		lineas.clear();
		id = 0;
		date = null;
		state = null;
		totalCount = null;
	}

	public void cleanList() {
		// Same effect as removeAllPedidos.
		lineas.clear();
	}
}
