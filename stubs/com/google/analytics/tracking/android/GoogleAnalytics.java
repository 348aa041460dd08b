/*
 * Stand-in for Google Analytics v3 (not served by any registry): no hit leaves the device. Trackers
 * keep the hits they are given in memory.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger();
	private boolean dryRun;
	private boolean appOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String propertyId) {
		Tracker tracker = trackers.get(propertyId);
		if (tracker == null) {
			tracker = new Tracker(propertyId);
			trackers.put(propertyId, tracker);
		}
		return tracker;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setDryRun(boolean dryRun) {
		// Only stored here. Unlike the library, trackers still keep every hit whatever dry run or
		// opt-out say.
		this.dryRun = dryRun;
	}

	public void setAppOptOut(boolean optOut) {
		this.appOptOut = optOut;
	}

}
