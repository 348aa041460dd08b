/*
 * Holds a Vector of InfoJSON items with adders, indexed access, and helpers that copy each item's
 * id or title into arrays in list order. cleanList clears each item, empties the list and sets it
 * to null. After that, getCount still returns 0, but the other methods need a list set through
 * setAboutList.
 */
package com.daldetor.api.model;

import java.util.Vector;

public class InfosJSON {
	private Vector<InfoJSON> infoslist = null;

	public InfosJSON() {
		infoslist = new Vector<InfoJSON>();
	}

	/**
	 * Keeps the given Vector itself rather than a copy, so changes through either reference are
	 * shared.
	 */
	public InfosJSON(Vector<InfoJSON> aboutlist) {
		infoslist = aboutlist;
	}

	public Vector<InfoJSON> getAboutList() {
		return infoslist;
	}

	public void setAboutList(Vector<InfoJSON> aboutlist) {
		infoslist = aboutlist;
	}

	public void addAboutItem(InfoJSON ai) {
		infoslist.addElement(ai);
	}

	public void addAboutItem(int id, String title, String uri,
			boolean isExternalUri) {
		infoslist.addElement(new InfoJSON(id, title, uri, isExternalUri));
	}

	public void addAboutItem() {
		infoslist.addElement(new InfoJSON());
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when pos is outside 0..size-1.
	 */
	public InfoJSON getAboutItem(int pos) {
		return infoslist.elementAt(pos);
	}

	public int[] getAboutItemIDs() {
		int[] ids = new int[infoslist.size()];
		for (int i = 0; i < infoslist.size(); i++) {
			ids[i] = infoslist.elementAt(i).getId();
		}
		return ids;
	}

	public String[] getAboutItemTitulos() {
		String[] titulos = new String[infoslist.size()];
		for (int i = 0; i < infoslist.size(); i++) {
			titulos[i] = infoslist.elementAt(i).getTitle();
		}
		return titulos;
	}

	public int getCount() {
		return infoslist != null ? infoslist.size() : 0;
	}

	public void cleanList() {
		if (infoslist != null) {
			for (int i = 0; i < infoslist.size(); i++) {
				(infoslist.elementAt(i)).cleanJSON();
			}
			infoslist.clear();
			infoslist = null;
		}
	}
}
