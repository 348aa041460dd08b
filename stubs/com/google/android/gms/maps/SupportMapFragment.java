/*
 * Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Google Play services, which
 * no registry serves; a map renderer and service): the fragment that shows a GoogleMap; it draws a plain background.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		// Never null here, unlike the library's getMap, which may give null early.
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(230, 230, 220));
		return view;
	}
}
