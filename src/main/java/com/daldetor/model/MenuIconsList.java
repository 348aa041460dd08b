/*
 * Holds the icon sets of one menu entry, each a MenuItemIcons with one path per screen density and
 * a state. getTituloFromState reads the device density from Resources and returns the path for
 * that density from the set at a given index. MenuList calls it once it has found the set whose
 * state matches.
 */
package com.daldetor.model;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Vector;

public class MenuIconsList {

	private Vector<MenuItemIcons> menuicons;
	
	public MenuIconsList(){
		menuicons = new Vector<MenuItemIcons>();
	}
	
	public MenuIconsList(Vector<MenuItemIcons> menuicons){
		this.menuicons = menuicons;
	}
	
	public Vector<MenuItemIcons> getMenuIconsList() {
		return menuicons;
	}

	public void setMenuIconsList(Vector<MenuItemIcons> menuicons) {
		this.menuicons = menuicons;
	}
	
	public void addMenuItemIcon(MenuItemIcons mii){
		this.menuicons.addElement(mii);
	}
	
	public void addMenuItemIcons(String iconLDPI, String iconMDPI, String iconHDPI, String iconXDPI, String iconXXDPI, String state){
		this.menuicons.addElement(new MenuItemIcons(iconLDPI, iconMDPI, iconHDPI, iconXDPI, iconXXDPI, state));
	}
	
	public void addMenuItem(){
		this.menuicons.addElement(new MenuItemIcons());
	}
	
	public MenuItemIcons getMenuItemIcon(int pos){
		return this.menuicons.elementAt(pos);
	}
	
	public int getCount(){
		return this.menuicons.size();
	}
	
	/**
	 * Returns null when res is null or the density is none of the listed buckets, for example 280
	 * dpi, and callers treat that as no icon. The index is only read once a density bucket
	 * matches.
	 */
	public String getTituloFromState(Resources res, int index){
		String iconType = null;
		if (res != null){
			int densityLevel = res.getDisplayMetrics().densityDpi;
			switch(densityLevel){
				case DisplayMetrics.DENSITY_LOW:
					iconType = this.menuicons.elementAt(index).getIconLDPI();
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					iconType = this.menuicons.elementAt(index).getIconMDPI();
					break;
				case DisplayMetrics.DENSITY_TV: // 213dpi se trata como HDPI
				case DisplayMetrics.DENSITY_HIGH:
					iconType = this.menuicons.elementAt(index).getIconHDPI();
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					iconType = this.menuicons.elementAt(index).getIconXDPI();
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					iconType = this.menuicons.elementAt(index).getIconXXDPI();
					break;
			}
		}else{
			iconType = null;
		}
		return iconType;
	}
	
	/**
	 * Cleans each set, then nulls the vector, after which the list can no longer be used.
	 */
	public void cleanList(){
		for (int i = 0; i < this.menuicons.size(); i++) {
			this.menuicons.elementAt(i).cleanItem();
		}
		this.menuicons.clear();
		this.menuicons = null;
	}
}
