/*
 * Holds one schedule line; days and hours are text as received.
 */
package com.daldetor.model;

/**
 * One schedule line of an attraction: its days and its hours.
 */
public class ScheduleItem {

	private String fecha;
	private String hora;

	public ScheduleItem() {
	}

	public ScheduleItem(String fecha, String hora) {
		this.fecha = fecha;
		this.hora = hora;
	}

	public String getFecha() {
		return fecha;
	}

	public String getHora() {
		return hora;
	}

	public void cleanItem() {
		this.fecha = null;
		this.hora = null;
	}
}
