/*
 * Describes one menu entry: a type string from the MENU_ constants, an optional custom title, a
 * visibility flag, its MenuIconsList and a section derived from the type. The section is
 * recomputed by defineSectionFromType in each typed constructor and in setType, so it stays in
 * step with the type. MenuList groups entries by section and labels them by type or title.
 */
package com.daldetor.model;

public class MenuItem {
	
	public final static String MENU_ATTRACTIONS = "attractions";
	public final static String MENU_FEATURED = "featured";
	public final static String MENU_NEAR_BY = "near_by";
	public final static String MENU_INFOS = "infos";
	public final static String MENU_ALL_ITEMS = "all_items";
	public final static String MENU_AR = "ar";
	public final static String MENU_DEFAULT = "default";
	public final static String MENU_CART = "cart";
	public final static String MENU_FAVOURITES = "favourites";
	public final static String MENU_ABOUT_US = "about";
	public final static String MENU_INDOOR_MAPS = "indoor_maps";
	public final static String MENU_PROFILE = "profile";
	public final static String MENU_FUNNY_PHOTO = "funny_photo";
	public final static String MENU_TOP_COMMENTS = "top_comments";
	public final static String MENU_CALCULATOR = "calculator";
	public final static String MENU_SEARCH_USERS = "search_users";
	
	// Tipos de agrupaciones de datos para mostrar en menus como subgrupos
	public final static String SECTION_SOCIAL = "social";
	public final static String SECTION_MENU = "menu";
	
	private String type;
	private String titulo;
	private MenuIconsList icons;
	private boolean visible;
	private String sectionType;
	
	/**
	 * Leaves every field unset: type, title, icons and section are null and visible is false, so
	 * addMenuIcon needs setIconsList to supply a list first.
	 */
	public MenuItem(){
	}
	
	/**
	 * A null titulo makes MenuList fall back to the default title for the type.
	 */
	public MenuItem(String type,String titulo,boolean visible){
		this.type = type;
		this.titulo = titulo;
		this.icons = new MenuIconsList();
		this.visible = visible;
		this.sectionType = defineSectionFromType();
	}
	
	public MenuItem(String type,boolean visible){
		this.type = type;
		this.titulo = null;
		this.icons = new MenuIconsList();
		this.visible = visible;
		this.sectionType = defineSectionFromType();
	}
	
	public MenuItem(String type){
		this.type = type;
		this.titulo = null;
		this.icons = new MenuIconsList();
		this.visible = true;
		this.sectionType = defineSectionFromType();
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		this.sectionType = defineSectionFromType();
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * Case-sensitive match; returns false when either side is null, so an item with a null type
	 * never matches.
	 */
	public boolean isTypeElement(String tipo){
		boolean resultado = false;
		if (tipo != null && this.type != null){
			resultado = this.type.equals(tipo);
		}
		return resultado;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public MenuIconsList getIcons() {
		return icons;
	}

	public void setIconsList(MenuIconsList icons) {
		this.icons = icons;
	}
	
	public void addMenuIcon(String iconLDPI, String iconMDPI, String iconHDPI, String iconXDPI, String iconXXDPI, String state){
		this.icons.addMenuItemIcons(iconLDPI, iconMDPI, iconHDPI, iconXDPI, iconXXDPI, state);
	}
	
	/**
	 * Example: type "profile" gives "social", while "attractions" or a null type gives "menu". The
	 * comparison is case-sensitive, unlike MenuList's title and icon lookups.
	 */
	public String defineSectionFromType() {
		if (this.type != null) {
			if (MenuItem.MENU_TOP_COMMENTS.equals(this.type) || MenuItem.MENU_PROFILE.equals(this.type)
					|| MenuItem.MENU_SEARCH_USERS.equals(this.type)) {
				return MenuItem.SECTION_SOCIAL;
			}
		}
		return MenuItem.SECTION_MENU;
	}
	
	public String getSectionType() {
		return this.sectionType;
	}
	
	/**
	 * Cleans the icon list before dropping it and nulls the type, so isTypeElement then returns
	 * false for this item.
	 */
	public void cleanItem(){
		this.type = null;
		this.titulo = null;
		if (this.icons != null)
			this.icons.cleanList();
		this.icons = null;
		this.sectionType = null;
	}

}
