/*
 * Holds an id and title for a list row.
 */
package com.daldetor.model;

/**
 * One guide information entry of the about list: its id and title.
 */
public class AboutItem {

	private int id;
	private String titulo;

	public AboutItem() {
	}

	public AboutItem(int id, String titulo) {
		this.id = id;
		this.titulo = titulo;
	}

	public int getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	/**
	 * Only the title is dropped; id keeps its value.
	 */
	public void cleanItem() {
		this.titulo = null;
	}
}
