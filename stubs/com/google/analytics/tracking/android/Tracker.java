/*
 * Stand-in for Google Analytics v3's Tracker: it keeps its fields and the hits sent through it in
 * memory instead of dispatching them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String propertyId;
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hit.put("&tid", propertyId);
		synchronized (hits) {
			// Kept in memory only, where the library would queue it for dispatch.
			hits.add(hit);
		}
	}
}
