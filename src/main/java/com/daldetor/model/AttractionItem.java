/*
 * Describes one attraction entry for listings: an id, a title, a category and an icon held either
 * as an int (icono) or a string (icon). It can also carry a description, an address, images,
 * coordinates, an external URL and a bundlePrepopulate flag. Each constructor fills a different
 * subset, and any field it skips keeps its Java default of null, 0 or false. cleanItem releases
 * the reference fields when the entry is discarded.
 */
package com.daldetor.model;

public class AttractionItem{
	
	private int id;
	private String titulo;
	private String descripcion;
	private String direccion;
	private String categoria;
	private int icono;
	private ImageList imgs;
	private String icon;
	private double[] coord;
	private String externalUrl;
	private boolean bundlePrepopulate;
	
	public AttractionItem(){ }
	
	/**
	 * Only this constructor sets the int icono; the string icon stays null.
	 */
	public AttractionItem(int ID, String titul, int icono, String categoria){
		this.id = ID;
		this.titulo = titul;
		this.icono = icono;
		this.categoria = categoria;
	}
	
	public AttractionItem(int ID, String titul, String icon, String categoria){
		this.id = ID;
		this.titulo = titul;
		this.icon = icon;
		this.categoria = categoria;
		this.coord = null;
	}
	
	/**
	 * bundlePrepopulate is set only here or by its setter.
	 */
	public AttractionItem(int ID, String titul, String icon, String categoria, String externalUrl, boolean bundlePrepopulate){
		this.id = ID;
		this.titulo = titul;
		this.icon = icon;
		this.categoria = categoria;
		this.externalUrl=externalUrl;
		this.bundlePrepopulate=bundlePrepopulate;
		this.coord = null;
	}

	/**
	 * This is the only constructor that stores coordinates. The array is kept, not copied, and
	 * getLatitud and getLongitud read its indexes 0 and 1.
	 */
	public AttractionItem(int ID, String titul, String icon, String categoria, double[] coord){
		this.id = ID;
		this.titulo = titul;
		this.icon = icon;
		this.categoria = categoria;
		this.coord = coord;
	}
	
	public AttractionItem(int ID, String titul, String descr, String icon, ImageList imgs, String direc, String cat){
		this.id = ID;
		this.titulo = titul;
		this.descripcion = descr;
		this.icon = icon;
		this.imgs = imgs;
		this.direccion = direc;
		this.categoria = cat;
		this.coord = null;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcione) {
		this.descripcion = descripcione;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direcciones) {
		this.direccion = direcciones;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulos) {
		this.titulo = titulos;
	}

	public int getIcono() {
		return icono;
	}

	public void setIcono(int icono) {
		this.icono = icono;
	}
	
	public ImageList getImagenesList() {
		return imgs;
	}

	public void setImagenesList(ImageList imagenes) {
		this.imgs = imagenes;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double[] getCoord() {
		return coord;
	}

	public void setCoord(double[] coord) {
		this.coord = coord;
	}
	
	/**
	 * Requires coord to hold at least two entries. With coord null, as most constructors leave it,
	 * this throws a NullPointerException; with a shorter array it throws an
	 * ArrayIndexOutOfBoundsException.
	 */
	public double getLatitud(){
		return this.coord[0];
	}
	
	public double getLongitud(){
		return this.coord[1];
	}

	/**
	 * Nulls the reference fields, while id, icono and bundlePrepopulate keep their values; imgs is
	 * dropped without calling its cleanList.
	 */
	public void cleanItem() {
		this.titulo = null;
		this.descripcion = null;
		this.direccion = null;
		this.categoria = null;
		this.coord = null;
		this.imgs = null;
		this.icon = null;
		this.externalUrl=null;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public boolean isBundlePrepopulate() {
		return bundlePrepopulate;
	}

	public void setBundlePrepopulate(boolean bundlePrepopulate) {
		this.bundlePrepopulate = bundlePrepopulate;
	}
	
}
