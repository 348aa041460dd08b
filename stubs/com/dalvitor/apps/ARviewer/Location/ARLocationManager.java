/*
 * Replacement for the AR viewer SDK (com.dalvitor, not served by any registry): where the device is and which provider the searches use (GPS or the
 * network), kept in the app's preferences.
 */
package com.dalvitor.apps.ARviewer.Location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class ARLocationManager {

	private static final String PREFS = "ar_location";
	private static final String KEY_GPS = "gps_enabled";

	private static ARLocationManager instance;

	private final Context context;
	private final SharedPreferences prefs;
	private Location location;

	private ARLocationManager(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized ARLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new ARLocationManager(context);
		}
		return instance;
	}

	public boolean isGPSEnabled() {
		return prefs.getBoolean(KEY_GPS, true);
	}

	public void setGPSEnabled() {
		prefs.edit().putBoolean(KEY_GPS, true).commit();
	}

	public void setNetworkEnabled() {
		prefs.edit().putBoolean(KEY_GPS, false).commit();
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * The position set last, else the last fix of the chosen provider, else of the other one.
	 */
	public Location getLocation() {
		if (location != null) {
			return location;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			String first = isGPSEnabled() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			String second = isGPSEnabled() ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
			Location last = lm.getLastKnownLocation(first);
			return last != null ? last : lm.getLastKnownLocation(second);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Searches around the user make sense once a position is known.
	 */
	public boolean isSearchEnable(Context context) {
		return getLocation() != null;
	}
}
