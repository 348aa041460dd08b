/*
 * Holds one category row; the count is stored as given, not computed here.
 */
package com.daldetor.model;

/**
 * One category of the guide: id, name, description, icon and the number of its attractions.
 */
public class CategoryItem {

	private int id;
	private String titulo;
	private String descripcion;
	private String icono;
	private int count;

	public CategoryItem() {
	}

	/**
	 * Leaves icono null and count at 0.
	 */
	public CategoryItem(int id, String titulo, String descripcion) {
		this.id = id;
		this.titulo = titulo;
		this.descripcion = descripcion;
	}

	public CategoryItem(int id, String titulo, String descripcion, String icono, int count) {
		this.id = id;
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.icono = icono;
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getIcono() {
		return icono;
	}

	public int getCount() {
		return count;
	}

	/**
	 * id and count are kept.
	 */
	public void cleanItem() {
		this.titulo = null;
		this.descripcion = null;
		this.icono = null;
	}
}
