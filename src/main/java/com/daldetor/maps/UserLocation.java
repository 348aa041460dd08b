/*
 * Finds one position for the user and reports it to the caller's Handler. run checks the providers
 * on the calling thread, then posts listener registration and two timers to the main looper, so
 * listener callbacks and timeouts all run on the main thread and share location, fix and
 * useNetwork. The first fix from either listener stops everything, and every outcome reaches the
 * handler as what 0. The receiver tells the outcomes apart through the "wifi" extra, getGPSOn and
 * getUserLocation.
 */
package com.daldetor.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldetor.utils.BundleParams;
import com.dalvitor.apps.ARviewer.Location.ARLocationManager;

/**
 * Looks for the user's position on a thread of its own and tells the handler when it has one.
 * It listens to GPS (or to the network when the searches are set to it); when GPS gives nothing in
 * NEAR_BY_TIMEOUT_GPS_TO_WIFI_SEC and the network can locate, it sends a message with "wifi" true
 * and the next run listens to the network. After NEAR_BY_TIMEOUT_SEC without a position it sends
 * an empty message.
 */
public class UserLocation implements Runnable {

	private final Context context;
	private final Handler handler;
	private final LocationManager locationManager;
	/**
	 * Main-looper handler that runs the registration and both timeouts; removeTimer cancels its
	 * callbacks.
	 */
	private final Handler timers = new Handler(Looper.getMainLooper());
	private Location location;
	/**
	 * Set by the first fix and never cleared here, so once it is true both timeouts do nothing.
	 */
	private boolean fix;
	/**
	 * Set only by gpsTimeout; it makes later runs skip GPS.
	 */
	private boolean useNetwork;

	/**
	 * Two instances of one class, so removeUpdates can stop GPS and network updates separately.
	 */
	private final LocationListener gpsListener = new FixListener();
	private final LocationListener wifiListener = new FixListener();

	private class FixListener implements LocationListener {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
			fix = true;
			// Only the first fix is reported: timers and both listeners stop before the handler is
			// told.
			removeTimer();
			removeGPSListener();
			removeWIFIListener();
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private final Runnable gpsTimeout = new Runnable() {
		@Override
		public void run() {
			// Without a usable network provider nothing happens here, and GPS keeps listening
			// until timeout fires.
			if (!fix && WIFIEnabled()) {
				removeGPSListener();
				useNetwork = true;
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putBoolean("wifi", true);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (!fix) {
				removeGPSListener();
				removeWIFIListener();
				handler.sendEmptyMessage(0);
			}
		}
	};

	public UserLocation(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void run() {
		// GPS is used only when the network was not chosen and both the system and
		// ARLocationManager report GPS on; in every other case the network is used.
		final boolean gps = !useNetwork && GPSEnabled() && ARLocationManager.getInstance(context).isGPSEnabled();
		timers.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Cancels the timers of a previous run so that an old timeout can't end this
					// search.
					removeTimer();
					if (gps) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
						// Seconds become milliseconds as a long, e.g. 30 gives 30000.
						timers.postDelayed(gpsTimeout, BundleParams.NEAR_BY_TIMEOUT_GPS_TO_WIFI_SEC * 1000L);
					} else {
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, wifiListener, Looper.getMainLooper());
					}
					timers.postDelayed(timeout, BundleParams.NEAR_BY_TIMEOUT_SEC * 1000L);
				} catch (SecurityException e) {
					handler.sendEmptyMessage(0);
				} catch (IllegalArgumentException e) {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * The position found, else the last one GPS or the network knew; null when there is none.
	 */
	public Location getUserLocation() {
		if (location != null) {
			return location;
		}
		try {
			// The GPS position is preferred even when the network's is newer.
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return last != null ? last : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * True once a position was found.
	 */
	public boolean getGPSOn() {
		return fix;
	}

	public boolean GPSEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean WIFIEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void removeTimer() {
		timers.removeCallbacks(gpsTimeout);
		timers.removeCallbacks(timeout);
	}

	public void removeGPSListener() {
		locationManager.removeUpdates(gpsListener);
	}

	public void removeWIFIListener() {
		locationManager.removeUpdates(wifiListener);
	}
}
