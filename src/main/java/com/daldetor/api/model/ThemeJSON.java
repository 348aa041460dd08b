/*
 * Holds a theme's id, two CSS strings, and primary and secondary text colors, filled through
 * constructors or setters; cleanJSON empties every field so the object keeps no strings after use.
 */
package com.daldetor.api.model;

public class ThemeJSON {

	private String id;
	private String infoCSS;
	private String itemCSS;
	
	private String primaryTextColor;
	private String secondaryTextColor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}	

	public String getInfoCSS() {
		return infoCSS;
	}

	public void setInfoCSS(String infoCSS) {
		this.infoCSS = infoCSS;
	}

	public String getItemCSS() {
		return itemCSS;
	}

	public void setItemCSS(String itemCSS) {
		this.itemCSS = itemCSS;
	}
	
	/**
	 * Leaves both text colors null.
	 */
	public ThemeJSON(String id,String infoCSS,String itemCSS) {
		super();
		this.id=id;
		this.infoCSS = infoCSS;
		this.itemCSS = itemCSS;
	}
	
	public ThemeJSON(String id,String infoCSS,String itemCSS,String primaryTextColor,String secondaryTextColor) {
		super();
		this.id=id;
		this.infoCSS = infoCSS;
		this.itemCSS = itemCSS;
		this.primaryTextColor = primaryTextColor;
		this.secondaryTextColor = secondaryTextColor;
	}
	
	public ThemeJSON(String id) {
		// Delegates to the three-argument constructor, so both CSS strings and both colors start
		// out null.
		this(id,null,null);
	}
	
	public ThemeJSON() {
		super();
	}
	
	public String getPrimaryTextColor() {
		return primaryTextColor;
	}

	public void setPrimaryTextColor(String primaryTextColor) {
		this.primaryTextColor = primaryTextColor;
	}

	public String getSecondaryTextColor() {
		return secondaryTextColor;
	}

	public void setSecondaryTextColor(String secondaryTextColor) {
		this.secondaryTextColor = secondaryTextColor;
	}

	public void cleanJSON() {
		this.id=null;
		// Chained assignment: the null goes into secondaryTextColor first, and the result passes
		// back through primaryTextColor and itemCSS to infoCSS, so all four end up null.
		this.infoCSS=		
		this.itemCSS	=		
		this.primaryTextColor	=		
		this.secondaryTextColor =null;
	}
}
