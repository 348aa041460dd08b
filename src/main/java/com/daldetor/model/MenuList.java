/*
 * Holds the ordered menu entries and turns them into parallel arrays for the UI: types, titles,
 * sections, drawables and icon paths, all indexed by menu position. Titles come from each entry's
 * custom title, otherwise from a string resource chosen by type. Icons come from the entry's
 * normal-state path for the device density, loaded through AssetsUtils, otherwise from a themed or
 * fixed drawable chosen by type. getIconFromState links the three model classes by finding the
 * entry by type, then its icon set by state, then the density path.
 */
package com.daldetor.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

import java.util.Vector;

public class MenuList {
	
	private Vector<MenuItem> menulist;
	
	public MenuList(){
		menulist = new Vector<MenuItem>();
	}
	
	/**
	 * Shares the passed vector rather than copying it.
	 */
	public MenuList(Vector<MenuItem> menulist){
		this.menulist = menulist;
	}
	
	public Vector<MenuItem> getMenuList() {
		return menulist;
	}

	public void setMenuList(Vector<MenuItem> menulist) {
		this.menulist = menulist;
	}

	public void addMenuItem(MenuItem mi){
		this.menulist.addElement(mi);
	}
	
	public void addMenuItem(String type){
		this.menulist.addElement(new MenuItem(type));
	}
	
	public void addMenuItem(String type, boolean visible){
		this.menulist.addElement(new MenuItem(type, visible));
	}
	
	public void addMenuItem(String type, String titulo, boolean visible){
		this.menulist.addElement(new MenuItem(type, titulo, visible));
	}
	
	public void addMenuItem(){
		this.menulist.addElement(new MenuItem());
	}
	
	public MenuItem getMenuItem(int pos){
		return this.menulist.elementAt(pos);
	}
	
	/**
	 * Entry i is the type of the entry at position i, the same order used by the title, section
	 * and icon arrays.
	 */
	public String[] getMenuItemIDs(){
		String[] menuIDs = new String[this.menulist.size()];
		for (int i = 0; i < this.menulist.size(); i++) {
			menuIDs[i] = this.menulist.elementAt(i).getType(); 
		}
		return menuIDs;
	}
	
	/**
	 * Example: an entry ("near_by", null title) gets R.string.menu4, while an entry titled "Shop"
	 * keeps "Shop". Types with no mapping, such as "default" or "all_items", yield null.
	 */
	public String[] getMenuItemTitulos(Context context){
		String[] titulos = new String[this.menulist.size()];
		for (int i = 0; i < this.menulist.size(); i++) {
			String tituloPersonalizado = this.menulist.elementAt(i).getTitulo();
			if (tituloPersonalizado != null){
				titulos[i] = tituloPersonalizado;
			}else{
				titulos[i] = getDefaultTitle(context.getResources(), this.menulist.elementAt(i).getType());
			}
		}
		return titulos;
	}
	
	/**
	 * Returns a new vector, empty for a null section; entries built with the no-argument
	 * constructor have a null section and never appear.
	 */
	public Vector<MenuItem> getMenuItemsBySection(String sectionType) {
		Vector<MenuItem> selectedMenuItems = new Vector<MenuItem>();
		if (sectionType != null) {
			for (int i = 0; i < this.menulist.size(); i++) {
				String typeOfMenuItem = this.menulist.elementAt(i).getSectionType();
				if (typeOfMenuItem != null && sectionType.equals(typeOfMenuItem)) {
					selectedMenuItems.add(this.menulist.elementAt(i));
				}
			}
		}
		return selectedMenuItems;
	}
	
	/**
	 * Entry i is null for an entry whose section was never set.
	 */
	public String[] getMenuItemSections() {
		String[] sections = new String[this.menulist.size()];
		for (int i = 0; i < this.menulist.size(); i++) {
			sections[i] = this.menulist.elementAt(i).getSectionType();
		}
		return sections;
	}
	
	/**
	 * Matches case-insensitively, so "NEAR_BY" maps like "near_by"; a null tag or a type with no
	 * title string gives null.
	 */
	private String getDefaultTitle(Resources res, String tag){
		String titulo = null;
		if (tag != null){
			if (tag.equalsIgnoreCase(MenuItem.MENU_ATTRACTIONS)){
				titulo = res.getString(R.string.menu3);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_INFOS)){
				titulo = res.getString(R.string.menu5);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_FEATURED)){
				titulo = res.getString(R.string.menu1);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_NEAR_BY)){
				titulo = res.getString(R.string.menu4);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_AR)){
				titulo = res.getString(R.string.menu10);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_FAVOURITES)){
				titulo = res.getString(R.string.menu_favourites);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_INDOOR_MAPS)){
				titulo = res.getString(R.string.indoor_maps);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_CART)){
				titulo = res.getString(R.string.menu_car);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_FUNNY_PHOTO)){
				titulo = res.getString(R.string.menu_funny_photo);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_TOP_COMMENTS)){
				titulo = res.getString(R.string.menu_top_comments);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_PROFILE)){
				titulo = res.getString(R.string.menu_profile);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_SEARCH_USERS)){
				titulo = res.getString(R.string.menu_search_users);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_ABOUT_US)){
				titulo = res.getString(R.string.menu_about_us);
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_CALCULATOR)){
				titulo = res.getString(R.string.menu_calculator);
			}else {
				titulo = null;
			}
		}
		return titulo;
	}
	
	/**
	 * For each entry, asks getIconFromState for the normal-state path at the device density. A
	 * non-null path is loaded as an asset drawable; otherwise the built-in icon for the type is
	 * used. Because the lookup goes by type, two entries sharing a type get the first one's icon,
	 * and an entry with a null type gets a null drawable.
	 */
	public Drawable[] getMenuItemIconos(Context context){
		Drawable[] iconos = new Drawable[this.menulist.size()];
		for (int i = 0; i < this.menulist.size(); i++) {
			String iconoRecortado = getIconFromState(context.getResources(), this.menulist.elementAt(i).getType(), MenuItemIcons.STATE_NORMAL);
			if (iconoRecortado != null){
				iconos[i] = AssetsUtils.getDrawable(context, iconoRecortado);
			}else{
				iconos[i] = getDefaultIcon(context, this.menulist.elementAt(i).getType());
			}
		}
		return iconos;
	}
	
	/**
	 * Same lookup without loading: entries with no normal-state path for the current density stay
	 * null, so callers must check each one.
	 */
	public String[] getMenuItemIconosWS(Context context){
		String[] iconos = new String[this.menulist.size()];
		for (int i = 0; i < this.menulist.size(); i++) {
			String iconoRecortado = getIconFromState(context.getResources(), this.menulist.elementAt(i).getType(), MenuItemIcons.STATE_NORMAL);
			if (iconoRecortado != null){
				iconos[i] = iconoRecortado;
			}
		}
		return iconos;
	}
	
	// Carga los iconos por defecto, las imagenes son locales
	public Drawable[] getMenuItemIconosDefault(Context context){
		Drawable[] iconos = new Drawable[this.menulist.size()];
		for (int i = 0; i < this.menulist.size(); i++) {
			iconos[i] = getDefaultIcon(context, this.menulist.elementAt(i).getType());
		}
		return iconos;
	}
	
	/**
	 * Known types map to a theme-dependent drawable name resolved by Utils.getThemeDrawable, the
	 * calculator to a fixed drawable, and any other non-null type to R.drawable.iconaguide; only a
	 * null tag returns null.
	 */
	private Drawable getDefaultIcon(Context context, String tag){
		Drawable icono = null;
		Resources res = context.getResources();
		if (tag != null){
			if (tag.equalsIgnoreCase(MenuItem.MENU_ATTRACTIONS)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_view_as_list"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_INFOS)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_about"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_FEATURED)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_important"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_NEAR_BY)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_search"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_AR)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_switch_camera"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_FAVOURITES)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_favorite"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_INDOOR_MAPS)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_make_available_offline"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_FUNNY_PHOTO)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_camera"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_TOP_COMMENTS)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_topcomments"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_PROFILE)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_person"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_SEARCH_USERS)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "find_user"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_ABOUT_US)){
				icono = res.getDrawable(Utils.getThemeDrawable(context, "ic_action_help"));
			}else if (tag.equalsIgnoreCase(MenuItem.MENU_CALCULATOR)){
				icono = res.getDrawable(R.drawable.breeding_calculator);
			}else {
				icono = res.getDrawable(R.drawable.iconaguide);
			}
		}
		return icono;
	}
	
	public int getCount(){
		return this.menulist.size();
	}
	
	/**
	 * Returns the index of the first entry whose type equals type exactly, or -1 when none does or
	 * type is null.
	 */
	public int getPositionOfElement(String type) {
		for (int i = 0; i < this.menulist.size(); i++) {
			if (this.menulist.elementAt(i).isTypeElement(type)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Scans entries in order and, in the first entry whose type matches, returns the density path
	 * of the first icon set whose state equals estado. If that entry has no such state, the scan
	 * goes on to later entries of the same type. The returned path can still be null when res is
	 * null or the density bucket is not covered.
	 */
	public String getIconFromState(Resources res, String tipo,String estado){
		String icono = null;
		for (int i = 0; i < this.menulist.size(); i++) {
			if (this.menulist.elementAt(i).isTypeElement(tipo)){
				for (int j = 0; j < this.menulist.elementAt(i).getIcons().getCount(); j++) {
					if (this.menulist.elementAt(i).getIcons().getMenuItemIcon(j).isStateElement(estado)){
						icono = this.menulist.elementAt(i).getIcons().getTituloFromState(res,j);
						return icono;
					}
				}
			}
		}
		return icono;
	}
	
	/**
	 * Throws NoSuchElementException on an empty list.
	 */
	public MenuItem getLastMenuItem() {
		return this.menulist.lastElement();
	}
	
	/**
	 * Matches MENU_PROFILE case-insensitively and keeps scanning after a hit; entries with a null
	 * type are skipped.
	 */
	public boolean existProfileMenuEntry(Context context) {
		boolean menuHasProfileEntry = false;
		for (int i = 0; i < this.menulist.size(); i++) {
			String type = this.menulist.elementAt(i).getType();
			if (type != null && type.equalsIgnoreCase(MenuItem.MENU_PROFILE)) {
					menuHasProfileEntry = true;
			}
		}
		return menuHasProfileEntry;
	}
	
	/**
	 * Cleans each entry, which also cleans its icon lists, then nulls the vector; no method of
	 * this list may be called afterwards.
	 */
	public void cleanList(){
		for (int i = 0; i < this.menulist.size(); i++) {
			this.menulist.elementAt(i).cleanItem();
		}
		this.menulist.clear();
		this.menulist = null;
	}
}
