/*
 * Holds one point's data; the coordinate getters read the array by index, so it needs at least two
 * entries.
 */
package com.daldetor.model;

/**
 * One point of the augmented-reality view: an attraction with its category, images and position.
 * The coordinates array holds latitude then longitude.
 */
public class ARItem {

	private int id;
	private String titulo;
	private String categoria;
	private String imagen;
	private String icono;
	private double[] coord;
	private double altitud;

	public ARItem() {
		// Defaults to (0,0), which Utils.isCorrectLatitudeLongitude treats as no position.
		this.coord = new double[2];
	}

	public ARItem(int id, String titulo, String categoria, String icono, double[] coord, double altitud) {
		// Delegates to the full constructor with no image.
		this(id, titulo, categoria, null, icono, coord, altitud);
	}

	public ARItem(int id, String titulo, String categoria, String imagen, String icono, double[] coord, double altitud) {
		this.id = id;
		this.titulo = titulo;
		this.categoria = categoria;
		this.imagen = imagen;
		this.icono = icono;
		// The caller's array is kept, not copied, so later changes to it move the item.
		this.coord = coord;
		this.altitud = altitud;
	}

	public int getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getImagen() {
		return imagen;
	}

	public String getIcono() {
		return icono;
	}

	public double getLatitude() {
		return coord[0];
	}

	public double getLongitude() {
		return coord[1];
	}

	public double getAltitud() {
		return altitud;
	}

	public void cleanItem() {
		this.titulo = null;
		this.categoria = null;
		this.imagen = null;
		this.icono = null;
		// id and altitud stay; after this getLatitude and getLongitude throw NullPointerException.
		this.coord = null;
	}
}
