/*
 * Keeps an ordered Vector of MenuItemJSON entries and offers column-style getters that copy one
 * field of every entry into a String array. Each array lines up index for index with the list.
 * Entries come in already built, from seven strings, or empty for later filling by setters.
 * cleanList clears each entry and drops the list; afterwards getCount returns 0 and the other
 * methods need a new list through setMenuItemList.
 */
package com.daldetor.api.model;

import java.util.Vector;

public class MenuItemsJSON {
	private Vector<MenuItemJSON> menulist = null;

	public MenuItemsJSON() {
		menulist = new Vector<MenuItemJSON>();
	}

	/**
	 * Adopts the caller's Vector rather than copying it, so both sides see the same entries.
	 */
	public MenuItemsJSON(Vector<MenuItemJSON> menulist) {
		this.menulist = menulist;
	}

	public Vector<MenuItemJSON> getMenuItemList() {
		return menulist;
	}

	public void setMenuItemList(Vector<MenuItemJSON> menulist) {
		this.menulist = menulist;
	}

	public void addMenuItem(MenuItemJSON ai) {
		menulist.addElement(ai);
	}

	/**
	 * Arguments pass unchanged to the MenuItemJSON constructor, so they must follow its order.
	 */
	public void addMenuItem(String hdpiIconUrl, String ldpiIconUrl,
			String mdpiIconUrl, String xdpiIconUrl, String label, String rank,
			String type) {
		menulist.addElement(new MenuItemJSON(hdpiIconUrl, ldpiIconUrl,
				mdpiIconUrl, xdpiIconUrl, label, rank, type));
	}

	public void addMenuItem() {
		menulist.addElement(new MenuItemJSON());
	}

	public MenuItemJSON getMenuItem(int pos) {
		return menulist.elementAt(pos);
	}

	/**
	 * Slot i holds the field of the entry at i, so arrays from these getters line up; a null field
	 * gives null in that slot and an empty list gives a zero-length array.
	 */
	public String[] getMenuItemHdpiIconUrl() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getHdpiIconUrl();
		}
		return urls;
	}
	
	public String[] getMenuItemLdpiIconUrl() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getLdpiIconUrl();
		}
		return urls;
	}
	
	public String[] getMenuItemMdpiIconUrl() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getMdpiIconUrl();
		}
		return urls;
	}
	
	public String[] getMenuItemXdpiIconUrl() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getXdpiIconUrl();
		}
		return urls;
	}
	
	/**
	 * Holds labels despite the local name urls, in the same list order as the other getters.
	 */
	public String[] getMenuItemLabel() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getLabel();
		}
		return urls;
	}
	
	public String[] getMenuItemRank() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getRank();
		}
		return urls;
	}
	
	public String[] getMenuItemType() {
		String[] urls = new String[menulist.size()];
		for (int i = 0; i < menulist.size(); i++) {
			urls[i] = menulist.elementAt(i).getType();
		}
		return urls;
	}

	public int getCount() {
		return menulist != null ? menulist.size() : 0;
	}

	/**
	 * Entries are cleaned before the list is cleared, so any entry still referenced elsewhere also
	 * loses its values.
	 */
	public void cleanList() {
		if (menulist != null) {
			for (int i = 0; i < menulist.size(); i++) {
				menulist.elementAt(i).cleanJSON();
			}
			menulist.clear();
			menulist = null;
		}
	}
}
