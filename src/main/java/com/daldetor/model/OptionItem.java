/*
 * Holds one menu row; the icon is an int, not a name.
 */
package com.daldetor.model;

/**
 * One option of a menu: id, title and icon resource.
 */
public class OptionItem {

	private int id;
	private String titulo;
	private int icono;

	public OptionItem() {
	}

	public OptionItem(int id, String titulo, int icono) {
		this.id = id;
		this.titulo = titulo;
		this.icono = icono;
	}

	public int getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public int getIcono() {
		return icono;
	}

	/**
	 * id and icono are kept.
	 */
	public void cleanItem() {
		this.titulo = null;
	}
}
