/*
 * Keeps an ordered Vector of NearByAttractionJSON entries and exposes it as parallel arrays, one
 * per field. Each field comes either from the entry's distance or from its wrapped AttractionJSON.
 * Index i of every array refers to the same entry, and the name lookups return that index, so
 * arrays read after one sort stay aligned. cleanList cleans each entry and drops the list, after
 * which only getCount works without a new list.
 */
package com.daldetor.api.model;

import java.util.Collections;
import java.util.Vector;

public class NearByAttractionsJSON {
	private Vector<NearByAttractionJSON> attractionslist = null;

	public NearByAttractionsJSON() {
		attractionslist = new Vector<NearByAttractionJSON>();
	}

	/**
	 * Uses the given Vector directly, so later sorting also reorders the caller's Vector.
	 */
	public NearByAttractionsJSON(Vector<NearByAttractionJSON> attslist) {
		attractionslist = attslist;
	}

	public Vector<NearByAttractionJSON> getNearByAttractionsList() {
		return attractionslist;
	}

	public void setNearByAttractionsList(Vector<NearByAttractionJSON> attslist) {
		attractionslist = attslist;
	}

	public void addNearByAttractionItem(NearByAttractionJSON ai) {
		attractionslist.addElement(ai);
	}

	public void addNearByAttractionItem() {
		attractionslist.addElement(new NearByAttractionJSON());
	}

	public NearByAttractionJSON getNearByAttractionItem(int pos) {
		return attractionslist.elementAt(pos);
	}
	
	/**
	 * Each distance comes back formatted by getDistance, with at most one decimal, or "?" when it
	 * cannot be parsed.
	 */
	public String[] getNearByAttractionItemDistances() {
		String[] dist = new String[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			dist[i] = attractionslist.elementAt(i).getDistance();
		}
		return dist;
	}

	/**
	 * Each entry must have an attraction set; an entry added by the no-argument adder has none,
	 * and this getter and the other attraction-based getters then throw NullPointerException.
	 */
	public int[] getNearByAttractionItemIDs() {
		int[] ids = new int[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			ids[i] = attractionslist.elementAt(i).getAttJSON().getId();
		}
		return ids;
	}

	public String[] getNearByAttractionItemNames() {
		String[] titulos = new String[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			titulos[i] = attractionslist.elementAt(i).getAttJSON().getName();
		}
		return titulos;
	}

	public String[] getNearByAttractionItemUrlIcons() {
		String[] titulos = new String[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			titulos[i] = attractionslist.elementAt(i).getAttJSON().getIconUrl();
		}
		return titulos;
	}

	public String[] getNearByAttractionItemUris() {
		String[] titulos = new String[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			titulos[i] = attractionslist.elementAt(i).getAttJSON().getUri();
		}
		return titulos;
	}

	public String[] getNearByAttractionItemCategories() {
		String[] cats = new String[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			cats[i] = attractionslist.elementAt(i).getAttJSON().getCategories();
		}
		return cats;
	}

	public int getCount() {
		return attractionslist != null ? attractionslist.size() : 0;
	}

	public void cleanList() {
		if (attractionslist != null) {
			for (int i = 0; i < attractionslist.size(); i++) {
				(attractionslist.elementAt(i)).cleanJSON();
			}
			attractionslist.clear();
			attractionslist = null;
		}
	}

	/**
	 * Longitude and latitude arrays share indices, so longs[i] and lats[i] form one point.
	 */
	public double[] getNearByAttractionItemLongitudes() {
		double[] longs = new double[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			longs[i] = attractionslist.elementAt(i).getAttJSON().getLongitude();
		}
		return longs;
	}

	public double[] getNearByAttractionItemLatitudes() {
		double[] lats = new double[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			lats[i] = attractionslist.elementAt(i).getAttJSON().getLatitude();
		}
		return lats;
	}

	/**
	 * Returns the first exact match, so duplicate names resolve to the lowest index, or -1 when
	 * none match; every scanned entry needs a non-null name.
	 */
	public int getPositionAttractionByName(String name) {
		for (int i = 0; i < attractionslist.size(); i++) {
			if (attractionslist.elementAt(i).getAttJSON().getName()
					.equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same scan with case ignored, so "museo" matches "Museo"; a null argument matches nothing and
	 * yields -1.
	 */
	public int getPositionAttractionByNameIgnoreCase(String name) {
		for (int i = 0; i < attractionslist.size(); i++) {
			if (attractionslist.elementAt(i).getAttJSON().getName()
					.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sorts in place; Collections.sort is stable, so entries the comparator ranks equal keep their
	 * order. Arrays and indices taken before the sort no longer line up with the list.
	 */
	public void sortResultAttractionList(ComparadorNearByJSON comparador) {
		Collections.sort(attractionslist, comparador);
	}
	
	/**
	 * Copies each attraction's featured flag, index for index with the other arrays.
	 */
	public boolean[] getNearByAttractionFeatured() {
		boolean[] featured = new boolean[attractionslist.size()];
		for (int i = 0; i < attractionslist.size(); i++) {
			featured[i] = attractionslist.elementAt(i).getAttJSON().isFeatured();
		}
		return featured;
	}
}
