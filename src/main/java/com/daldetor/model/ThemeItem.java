/*
 * Holds the visual settings of one theme: CSS strings, text and background colors, a
 * background-image flag, an icon shape code and a portrait background. Besides plain accessors, it
 * turns a theme string into an int through Utils.setTheme. It also maps the integer icon shape to
 * and from the strings "rectangle" and "circle" using PropertyJSON constants.
 */
package com.daldetor.model;

import com.daldetor.api.model.PropertyJSON;
import com.daldetor.utils.Utils;

public class ThemeItem {
	private int theme;
	private String infoCSS;
	private String itemCSS;
	private String primaryTextColor;
	private String secondaryTextColor;
	private String backgroundColor;
	private boolean bgImageIsAColor;
	private int iconShape; //enum PropertyJSON
	private String bgPortrait;

	/**
	 * itemCSS comes before infoCSS, and both are Strings, so swapping them at a call site compiles
	 * without error.
	 */
	public ThemeItem(int theme, String itemCSS, String infoCSS, String primaryTextColor, String secondaryTextColor, String backgroundColor, boolean bgImageIsAColor, int iconShape, String bgPortrait) {
		this.theme =theme;
		this.itemCSS=itemCSS;
		this.infoCSS=infoCSS;
		this.primaryTextColor=primaryTextColor;	
		this.secondaryTextColor=secondaryTextColor;	
		this.backgroundColor=backgroundColor;
		this.bgImageIsAColor=bgImageIsAColor;
		this.iconShape=iconShape;
		this.bgPortrait = bgPortrait;
	}
	
	/**
	 * Leaves every field at its Java default: ints 0, the boolean false, and Strings null.
	 */
	public ThemeItem() {}

	public int getTheme() {
		return theme;
	}

	/**
	 * Takes a String but stores the int produced by Utils.setTheme, whereas the constructor takes
	 * the int directly.
	 */
	public void setTheme(String theme) {
		this.theme= Utils.setTheme(theme);
	}

	public String getItemCSS() {
		return itemCSS;
	}

	public void setItemCSS(String itemCSS) {
		this.itemCSS = itemCSS;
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

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public String getInfoCSS() {
		return infoCSS;
	}

	public void setInfoCSS(String infoCSS) {
		this.infoCSS = infoCSS;
	}

	public boolean isBgImageIsAColor() {
		return bgImageIsAColor;
	}

	public void setBgImageIsAColor(boolean bgImageIsAColor) {
		this.bgImageIsAColor = bgImageIsAColor;
	}

	public int getIconShape() {
		return iconShape;
	}
	
	public String getBgPortrait() {
		return bgPortrait;
	}

	public void setBgPortrait(String bgPortrait) {
		this.bgPortrait = bgPortrait;
	}

	/**
	 * Any code other than CIRCLE_SHAPE, including codes matching neither constant, reads as
	 * "rectangle".
	 */
	public String getIconShapeEnum() {
		return (iconShape == PropertyJSON.RECTANGLE_SHAPE)? "rectangle" : (iconShape == PropertyJSON.CIRCLE_SHAPE) ? "circle" : "rectangle";
	}
	
	public void setIconShape(int iconShape) {
		this.iconShape = iconShape;
	}
	
	/**
	 * Matching is exact and case-sensitive, so null or any other text, such as "Circle", leaves
	 * iconShape unchanged. setIconShapeEnum("circle") followed by getIconShapeEnum() gives
	 * "circle".
	 */
	public void setIconShapeEnum(String iconShape) {
		if(iconShape!=null){
			if ("rectangle".equals(iconShape)) {
				this.iconShape = PropertyJSON.RECTANGLE_SHAPE;
			} else if ("circle".equals(iconShape)){
				this.iconShape = PropertyJSON.CIRCLE_SHAPE;
			}
		}
	}
	
}
