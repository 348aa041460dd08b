/*
 * Carries one icon variant of a menu entry: a path for each of five screen densities plus a state
 * label such as STATE_NORMAL. MenuIconsList picks the path for the device density, and
 * isStateElement lets MenuList find the variant for a wanted state.
 */
package com.daldetor.model;

public class MenuItemIcons {
	
	public final static String STATE_NORMAL = "normal";
	public final static String STATE_PRESSED = "pressed";
	public final static String STATE_FOCUSED = "focused";
	
	private String iconLDPI;	
	private String iconMDPI;
	private String iconHDPI;
	private String iconXDPI;
	private String iconXXDPI;
	private String state;
	
	public MenuItemIcons(){
		
	}

	public MenuItemIcons(String iconLDPI, String iconMDPI, String iconHDPI, String iconXDPI, String iconXXDPI, String state){
		this.iconLDPI = iconLDPI;
		this.iconMDPI = iconMDPI;
		this.iconHDPI = iconHDPI;
		this.iconXDPI = iconXDPI;
		this.iconXXDPI = iconXXDPI;
		this.state = state;
	}
	
	public String getIconLDPI() {
		return iconLDPI;
	}

	public void setIconLDPI(String iconLDPI) {
		this.iconLDPI = iconLDPI;
	}
	
	public String getIconMDPI() {
		return iconMDPI;
	}

	public void setIconMDPI(String iconMDPI) {
		this.iconMDPI = iconMDPI;
	}
	
	public String getIconHDPI() {
		return iconHDPI;
	}

	public void setIconHDPI(String iconHDPI) {
		this.iconHDPI = iconHDPI;
	}
	
	public String getIconXDPI() {
		return iconXDPI;
	}

	public void setIconXDPI(String icon) {
		this.iconXDPI = icon;
	}
	
	public String getIconXXDPI() {
		return iconXXDPI;
	}

	public void setIconXXDPI(String iconXXDPI) {
		this.iconXXDPI = iconXXDPI;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * Case-sensitive; returns false if either state is null, so a variant with no state is never
	 * selected.
	 */
	public boolean isStateElement(String estado){
		boolean resultado = false;
		if (estado != null && this.state != null){
			resultado = this.state.equals(estado);
		}
		return resultado;
	}
	
	/**
	 * Nulls the five density paths but keeps the state, so isStateElement still answers after
	 * cleaning.
	 */
	public void cleanItem(){
		this.iconLDPI = null;
		this.iconMDPI = null;
		this.iconHDPI = null;
		this.iconXDPI = null;
		this.iconXXDPI = null;
	}
}
