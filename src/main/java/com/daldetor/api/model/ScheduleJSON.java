/*
 * Holds the two strings exactly as given, with no parsing or checks; cleanJSON nulls both.
 */
package com.daldetor.api.model;

/**
 * One schedule line: the days it covers ("MON-WED") and its hours ("10:00 / 18:00").
 */
public class ScheduleJSON {

	private String date;
	private String time;

	/**
	 * Both strings stay null until set.
	 */
	public ScheduleJSON() {
	}

	public ScheduleJSON(String date, String time) {
		this.date = date;
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void cleanJSON() {
		this.date = null;
		this.time = null;
	}
}
