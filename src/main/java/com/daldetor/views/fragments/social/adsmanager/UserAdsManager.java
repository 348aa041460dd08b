package com.daldetor.views.fragments.social.adsmanager;

import java.util.Calendar;

/**
 * What the user's profile tells the ads: birth date, gender ("male" or "female") and place.
 */
public class UserAdsManager {

	private static UserAdsManager instance;

	private Calendar calendar;
	private String gender;
	private double latitude;
	private double longitude;

	public static synchronized UserAdsManager getInstance() {
		if (instance == null) {
			instance = new UserAdsManager();
		}
		return instance;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
