/*
 * Keeps an ordered Vector of GuideMenuItem entries, each built from an id, an API id, a title and
 * an icon. It exposes each field as an array aligned with item positions. It also returns the last
 * entry and tears the list down in cleanList.
 */
package com.daldetor.model;

import java.util.Vector;

public class GuideMenuList {

	private Vector<GuideMenuItem> menulist;
	
	public GuideMenuList(){
		this.menulist = new Vector<GuideMenuItem>();
	}
	
	/**
	 * Keeps the caller's vector itself, not a copy, so changes through either reference show in
	 * both.
	 */
	public GuideMenuList(Vector<GuideMenuItem> menulist){
		this.menulist = menulist;
	}

	public Vector<GuideMenuItem> getGuideMenuList() {
		return menulist;
	}

	public void setGuideMenuList(Vector<GuideMenuItem> menulist) {
		this.menulist = menulist;
	}
	
	public void addGuideMenuItem(GuideMenuItem mi){
		this.menulist.addElement(mi);
	}
	
	public void addGuideMenuItem(int id, String apiId, String title, String icon){
		this.menulist.addElement(new GuideMenuItem(id, apiId, title, icon));
	}
	
	public void addGuideMenuItem(){
		this.menulist.addElement(new GuideMenuItem());
	}
	
	public GuideMenuItem getGuideMenuItem(int pos){
		return this.menulist.elementAt(pos);
	}
	
	public int[] getGuideMenuItemIDs(){
		int [] ids = new int[this.menulist.size()];
		for(int i=0; i<this.menulist.size(); i++){
			ids[i] = this.menulist.elementAt(i).getId();
		}
		return ids;
	}
	
	public String[] getGuideMenuItemApiIds(){
		String [] titulos = new String[this.menulist.size()];
		for(int i=0; i<this.menulist.size(); i++){
			titulos[i] = this.menulist.elementAt(i).getApiId();
		}
		return titulos;
	}
	
	public String[] getGuideMenuItemIconos(){
		String [] iconos = new String[this.menulist.size()];
		for(int i=0; i<this.menulist.size(); i++){
			iconos[i] = this.menulist.elementAt(i).getUrlIcon();
		}
		return iconos;
	}
	
	public String[] getGuideMenuItemTitles(){
		String [] titles = new String[this.menulist.size()];
		for(int i=0; i<this.menulist.size(); i++){
			titles[i] = this.menulist.elementAt(i).getTitle();
		}
		return titles;
	}
	
	/**
	 * Vector.lastElement throws NoSuchElementException when the list is empty, so check getCount
	 * first.
	 */
	public GuideMenuItem getLastGuideMenuItem(){
		return this.menulist.lastElement();
	}
	
	public void cleanList(){
		for(int i=0; i<this.menulist.size(); i++){
			this.menulist.elementAt(i).cleanItem();
		}
		this.menulist.clear();
		this.menulist = null;
	}
	
	/**
	 * Unlike the rest of the class, this tolerates a null vector and returns 0, so it can still be
	 * called after cleanList.
	 */
	public int getCount() {
		return this.menulist != null ? this.menulist.size() : 0;
	}
}
