/*
 * Holds the detail data of one attraction: text fields for description, address, phone, web
 * address and email, plus nested image, rate, schedule and map lists. The three field-filling
 * constructors each set a larger subset, leaving the rest null until a setter fills them.
 * cleanItem tears the object down when it is no longer needed.
 */
package com.daldetor.model;

public class AttractionInfo{
	
	private String descripcion;
	private String direccion;
	private String phone;
	private String url;
	private String email;
	private ImageList imageneslist;
	private RateList ratelist;
	private ScheduleList schedulelist;
	private MapList maplist;
	
	public AttractionInfo(){ }
	
	/**
	 * Leaves maplist, phone and email null.
	 */
	public AttractionInfo(String descripcion, ImageList imagenes, String direccion,
			RateList ratelist, ScheduleList sched, String url){
		this.descripcion = descripcion;
		this.imageneslist = imagenes;
		this.direccion = direccion;
		this.ratelist = ratelist;
		this.schedulelist = sched;
		this.url = url;
	}
	
	/**
	 * Leaves phone and email null.
	 */
	public AttractionInfo(String descripcion, ImageList imagenes, String direccion,
			RateList ratelist, ScheduleList sched, String url, MapList maps){
		this.descripcion = descripcion;
		this.imageneslist = imagenes;
		this.direccion = direccion;
		this.ratelist = ratelist;
		this.schedulelist = sched;
		this.url = url;
		this.maplist = maps;
	}
	
	/**
	 * The tlf argument goes into the phone field.
	 */
	public AttractionInfo(String descripcion, ImageList imagenes, String direccion,
			RateList ratelist, ScheduleList sched, String url, MapList maps, String tlf, String email){
		this.descripcion = descripcion;
		this.imageneslist = imagenes;
		this.direccion = direccion;
		this.ratelist = ratelist;
		this.schedulelist = sched;
		this.url = url;
		this.maplist = maps;
		this.phone = tlf;
		this.email = email;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	/**
	 * Returns the stored ImageList itself, so changes to it affect this object; it is null unless
	 * a constructor or setImagenes set it.
	 */
	public ImageList getImagenes() {
		return imageneslist;
	}

	public void setImagenes(ImageList imagenes) {
		this.imageneslist = imagenes;
	}

	public RateList getRatelist() {
		return ratelist;
	}

	public void setRatelist(RateList ratelist) {
		this.ratelist = ratelist;
	}

	public ScheduleList getSchedulelist() {
		return schedulelist;
	}

	public void setScheduleList(ScheduleList schedulelist) {
		this.schedulelist = schedulelist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * maplist is set only by the seven- and nine-argument constructors or by setMapList.
	 */
	public MapList getMapList() {
		return maplist;
	}

	public void setMapList(MapList maps) {
		this.maplist = maps;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Calls cleanList on the image, rate and schedule lists only when they are non-null, then
	 * drops the references. maplist is dropped without a cleanList call, and email keeps its
	 * value.
	 */
	public void cleanItem() {
		this.descripcion = null;
		if(this.imageneslist != null){this.imageneslist.cleanList();}
		this.imageneslist = null;
		this.direccion = null;
		this.phone = null;
		this.url = null;
		if(this.ratelist != null){this.ratelist.cleanList();}
		this.ratelist = null;
		if(this.schedulelist != null){this.schedulelist.cleanList();}
		this.schedulelist = null;
		this.maplist = null;
	}
	
}
