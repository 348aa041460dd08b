/*
 * Replacement for the AR viewer SDK (com.dalvitor, not served by any registry): the AR activity. There is no camera or compass: over a dark frame it lists
 * the layer's places within distanceFilter metres of the user, nearest first, with their
 * distances.
 */
package com.dalvitor.apps.ARviewer;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvitor.apps.ARviewer.Location.ARLocationManager;
import com.dalvitor.sdk.ARviewer.Types.GenericLayer;
import com.dalvitor.sdk.ARviewer.Types.GeoNode;
import com.dalvitor.sdk.ARviewer.Types.GeoNodePositionComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ARBase extends Activity {

	/** Whether the options menu may show. */
	protected boolean showMenu = true;
	/** Places farther than this, in metres, are not shown. */
	protected float distanceFilter = 10000f;

	private GenericLayer myLayer;
	private ArrayList<GeoNode> resources;
	private Layers layers;
	private LinearLayout nodesView;

	/**
	 * The frame over the camera where screens add their own views.
	 */
	public class Layers {

		private final FrameLayout frame;

		Layers(FrameLayout frame) {
			this.frame = frame;
		}

		public void addExtraElement(View view, ViewGroup.LayoutParams params) {
			frame.addView(view, params);
		}

		public void removeExtraElement(View view) {
			frame.removeView(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.rgb(20, 24, 28));
		nodesView = new LinearLayout(this);
		nodesView.setOrientation(LinearLayout.VERTICAL);
		frame.addView(nodesView);
		layers = new Layers(frame);
		setContentView(frame);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected boolean loadParameters() {
		return true;
	}

	protected void loadConfig(boolean reload) {
	}

	public Layers getLayers() {
		return layers;
	}

	public GenericLayer getMyLayer() {
		return myLayer;
	}

	public void setMyLayer(GenericLayer layer) {
		myLayer = layer;
	}

	/**
	 * The places shown, null until a layer with places is set.
	 */
	public ArrayList<GeoNode> getResourcesList() {
		return resources;
	}

	/**
	 * Shows the layer's places within distanceFilter of the user, nearest first.
	 */
	public void showResources() {
		if (myLayer == null || myLayer.getNodes() == null) {
			return;
		}
		Location user = ARLocationManager.getInstance(this).getLocation();
		ArrayList<GeoNode> shown = new ArrayList<GeoNode>();
		for (GeoNode node : myLayer.getNodes()) {
			if (user != null && user.distanceTo(node.getLocation()) <= distanceFilter) {
				shown.add(node);
			}
		}
		GeoNodePositionComparator comparator = new GeoNodePositionComparator();
		comparator.setCurrentLocation(user);
		Collections.sort(shown, comparator);
		resources = shown;
		nodesView.removeAllViews();
		for (GeoNode node : shown) {
			TextView label = new TextView(this);
			label.setTextColor(Color.WHITE);
			label.setPadding(16, 8, 16, 8);
			label.setText(node.getName() + " (" + Math.round(user.distanceTo(node.getLocation())) + " m)");
			nodesView.addView(label);
		}
	}
}
