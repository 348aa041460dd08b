/*
 * Holds the application display settings: language, menu flags, an optional menu item list and
 * theme, a background that is either a colour or an image, and an icon shape. The shape is stored
 * as an int code but can also be read and written as a text name through getShapeTypeEnum and
 * setShapeTypeEnum. Both constructors start it at the rectangle code. cleanJSON drops the nested
 * objects after asking them to clear themselves.
 */
package com.daldetor.api.model;

public class PropertyJSON {
	
	public static final String RECTANGLE_SHAPE_ENUM = "rectangle";
	public static final String CIRCLE_SHAPE_ENUM = "circle";
	
	/**
	 * Integer codes for shapeType: rectangle is 0 and circle is one more, 1.
	 */
	public static int RECTANGLE_SHAPE = 0;
	public static int CIRCLE_SHAPE = RECTANGLE_SHAPE + 1;
	
	private boolean mapsEnabled;
	private String defaultLanguage;
	private boolean defaultMenuItems;
	private boolean defaultLanguageMenuItems;
	private MenuItemsJSON menuItems;
	private ThemeJSON theme;
	private String backgroundColor;
	private String backgroundImage;
	/**
	 * Selects whether backgroundColor or backgroundImage is the one in use.
	 */
	private boolean isBackgroundImageAColor;
	private int shapeType;

	public PropertyJSON(String defaultLanguage, boolean defaultMenuItems,
			boolean defaultLanguageMenuItems) {
		super();
		this.defaultLanguage = defaultLanguage;
		this.defaultMenuItems = defaultMenuItems;
		this.defaultLanguageMenuItems = defaultLanguageMenuItems;
		this.shapeType = RECTANGLE_SHAPE;
	}

	public PropertyJSON() {
		super();
		this.shapeType = RECTANGLE_SHAPE;
		
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public MenuItemsJSON getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(MenuItemsJSON menuItems) {
		this.menuItems = menuItems;
	}

	public boolean isDefaultMenuItems() {
		return defaultMenuItems;
	}

	public void setDefaultMenuItems(boolean defaultMenuItems) {
		this.defaultMenuItems = defaultMenuItems;
	}

	public boolean isDefaultLanguageMenuItems() {
		return defaultLanguageMenuItems;
	}

	public void setDefaultLanguageMenuItems(boolean defaultLanguageMenuItems) {
		this.defaultLanguageMenuItems = defaultLanguageMenuItems;
	}
	
	public boolean isMapsEnabled() {
		return mapsEnabled;
	}

	public void setMapsEnabled(boolean mapsEnabled) {
		this.mapsEnabled = mapsEnabled;
	}

	/**
	 * Nulls the string and object fields, first cascading cleanList into the menu list and
	 * cleanJSON into the theme. The boolean flags and shapeType keep their values.
	 */
	public void cleanJSON() {
		defaultLanguage = null;
		if (menuItems != null) {
			menuItems.cleanList();
			menuItems = null;
		}
		if (theme != null) {
			theme.cleanJSON();
			theme = null;
		}
		backgroundColor = null;
		backgroundImage = null;
	}

	public ThemeJSON getTheme() {
		return theme;
	}

	public void setTheme(ThemeJSON theme) {
		this.theme = theme;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isBackgroundImageAColor() {
		return isBackgroundImageAColor;
	}

	public void setBackgroundImageAColor(boolean isBackgroundImageAColor) {
		this.isBackgroundImageAColor = isBackgroundImageAColor;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public int getShapeType() {
		return shapeType;
	}
	
	/**
	 * Maps the code to its name and falls back to the rectangle name for any unknown code. For
	 * example, 1 gives the circle name, while 0 or 7 give the rectangle name.
	 */
	public String getShapeTypeEnum() {
		return shapeType == RECTANGLE_SHAPE ? RECTANGLE_SHAPE_ENUM : shapeType == CIRCLE_SHAPE ? CIRCLE_SHAPE_ENUM : RECTANGLE_SHAPE_ENUM;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}
	
	/**
	 * Uses an exact, case-sensitive match on the two names. Null or any other text leaves the
	 * current shape unchanged.
	 */
	public void setShapeTypeEnum(String type) {
		if (type != null) {
			if (RECTANGLE_SHAPE_ENUM.equals(type)) {
				shapeType = RECTANGLE_SHAPE;
			} else if(CIRCLE_SHAPE_ENUM.equals(type)) {
				shapeType = CIRCLE_SHAPE;
			}
		}
	}
	
	
	
}
