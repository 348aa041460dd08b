/*
 * Replacement for the AR viewer SDK (com.dalvitor, not served by any registry): a named set of places the AR view shows.
 */
package com.dalvitor.sdk.ARviewer.Types;

import android.location.Location;

import java.util.ArrayList;

public class GenericLayer {

	private final int id;
	private final String type;
	private final String name;
	private final String description;
	private ArrayList<GeoNode> nodes;

	public GenericLayer(int id, String type, String name, String description, String iconUrl, String url,
			String owner, String updated, Location origin, Double radius) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public ArrayList<GeoNode> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<GeoNode> nodes) {
		this.nodes = nodes;
	}
}
