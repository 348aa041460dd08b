/*
 * Turns a JSON text into a PropertyJSON. The constructor parses the text into a root object,
 * parseJSONProperties copies the settings object and then the menu item array into the
 * PropertyJSON, and getPropertyJSON hands the result back. Call order matters, because
 * getPropertyJSON returns an object holding only default values until parseJSONProperties has run.
 * JSON errors are printed and swallowed rather than thrown.
 */
package com.daldetor.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyParserJSON {
	private JSONObject root;
	private PropertyJSON prop;

	/**
	 * If the text is not valid JSON, both root and prop stay null, so parseJSONProperties does
	 * nothing and getPropertyJSON returns null.
	 */
	public PropertyParserJSON(String properties) {
		super();
		try {
			root = new JSONObject(properties);
			prop = new PropertyJSON();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parsea las propiedades de la aplicacion (tema, fondo, forma de iconos)
	 * y la lista de elementos del menu.
	 */
	public void parseJSONProperties() {
		try {
			if(root != null) {
				if (!root.isNull(Tags.TAG_PROPERTIES)) {
					// A JSONException from any getter aborts the rest of the parse, but values
					// already copied into prop are kept.
					JSONObject appProp = root.getJSONObject(Tags.TAG_PROPERTIES);
					if (!appProp.isNull(Tags.TAG_MAPS_ENABLED)) {
						prop.setMapsEnabled(appProp.getBoolean(Tags.TAG_MAPS_ENABLED));
					}
					if (!appProp.isNull(Tags.TAG_DEFAULT_LANGUAGE)) {
						prop.setDefaultLanguage(appProp.getString(Tags.TAG_DEFAULT_LANGUAGE));
					}
					if (!appProp.isNull(Tags.TAG_DEFAULT_MENU_ITEMS)) {
						prop.setDefaultMenuItems(appProp.getBoolean(Tags.TAG_DEFAULT_MENU_ITEMS));
					}
					if (!appProp.isNull(Tags.TAG_DEFAULT_LANG_MENU_ITEMS)) {
						prop.setDefaultLanguageMenuItems(appProp.getBoolean(Tags.TAG_DEFAULT_LANG_MENU_ITEMS));
					}
					if (!appProp.isNull(Tags.TAG_DEFAULT_LANG_MENU_ITEMS)) {
						prop.setDefaultLanguageMenuItems(appProp.getBoolean(Tags.TAG_DEFAULT_LANG_MENU_ITEMS));
					}
					if (!appProp.isNull(Tags.TAG_THEME)) {
						JSONObject theme = appProp.getJSONObject(Tags.TAG_THEME);
						if (theme != null) {
							ThemeJSON themesJSON = new ThemeJSON();
							
							if (!theme.isNull(Tags.TAG_ID)) {
								themesJSON.setId(theme.getString(Tags.TAG_ID));
							}
							if (!theme.isNull(Tags.TAG_ITEM_CSS)) {
								themesJSON.setItemCSS(theme.getString(Tags.TAG_ITEM_CSS));
							}
							if (!theme.isNull(Tags.TAG_INFO_CSS)) {
								themesJSON.setInfoCSS(theme.getString(Tags.TAG_INFO_CSS));
							}
							if (!theme.isNull(Tags.TAG_PRIMARY_COLOR_TEXT)) {
								themesJSON.setPrimaryTextColor(theme.getString(Tags.TAG_PRIMARY_COLOR_TEXT));
							}
							if (!theme.isNull(Tags.TAG_SECONDARY_COLOR_TEXT)) {
								themesJSON.setSecondaryTextColor(theme.getString(Tags.TAG_SECONDARY_COLOR_TEXT));
							}
							prop.setTheme(themesJSON);
						}
					}
					// The flag picks the field. When true, the colour is read with optString,
					// which does not throw if the key is absent. When false, the image is read
					// with getString, which throws if its key is missing; the icon shape and the
					// menu items are then skipped.
					if (!appProp.isNull(Tags.TAG_IS_BACKGROUND_IMAGE_A_COLOR)) {
						boolean bgIsAColor = appProp.getBoolean(Tags.TAG_IS_BACKGROUND_IMAGE_A_COLOR);
						if (bgIsAColor) {
							prop.setBackgroundColor(appProp.optString(Tags.TAG_BACKGROUND_COLOR));
						} else {
							prop.setBackgroundImage(appProp.getString(Tags.TAG_BACKGROUND));
						}
						prop.setBackgroundImageAColor(bgIsAColor);
						
					}
					if (!appProp.isNull(Tags.TAG_ICON_SHAPE)) {
						prop.setShapeTypeEnum(appProp.getString(Tags.TAG_ICON_SHAPE));
					}
				}
				
				// Menu items are read after the settings because addMenuItem consults the
				// defaultMenuItems and mapsEnabled values just stored in prop.
				if(!root.isNull(Tags.TAG_MENU_ITEMS)) {
					JSONArray menuArrays = root.getJSONArray(Tags.TAG_MENU_ITEMS);
					MenuItemsJSON menuItems = new MenuItemsJSON();
					for(int i=0; i<menuArrays.length(); i++) {
						addMenuItem(menuItems, menuArrays.getJSONObject(i));
					}
					prop.setMenuItems(menuItems);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one menu item from an array entry and adds it unless it is filtered out; an item is
	 * kept only when its visible flag is present and true. Errors are caught here, so a malformed
	 * entry is dropped without stopping the loop over the others.
	 */
	private void addMenuItem(MenuItemsJSON menuItems, JSONObject propObj) {
		try {
			if(prop!=null && propObj!=null) {
				boolean visible = false;
				if(!propObj.isNull(Tags.TAG_VISIBLE)) {
					visible = propObj.getBoolean(Tags.TAG_VISIBLE);
				}
				
				if(visible) {
					MenuItemJSON menuItem = new MenuItemJSON();
					
					// Icon URLs are copied only when default menu items are not in use; otherwise
					// they stay unset.
					if(!propObj.isNull(Tags.TAG_HDPI_ICON) && !prop.isDefaultMenuItems()) {
						menuItem.setHdpiIconUrl(propObj.getString(Tags.TAG_HDPI_ICON));
					}
					if(!propObj.isNull(Tags.TAG_MDPI_ICON) && !prop.isDefaultMenuItems()) {
						menuItem.setMdpiIconUrl(propObj.getString(Tags.TAG_MDPI_ICON));
					}
					if(!propObj.isNull(Tags.TAG_LDPI_ICON) && !prop.isDefaultMenuItems()) {
						menuItem.setLdpiIconUrl(propObj.getString(Tags.TAG_LDPI_ICON));
					}
					if(!propObj.isNull(Tags.TAG_XDPI_ICON) && !prop.isDefaultMenuItems()) {
						menuItem.setXdpiIconUrl(propObj.getString(Tags.TAG_XDPI_ICON));
					}
					if(!propObj.isNull(Tags.TAG_LABEL)) {
						menuItem.setLabel(propObj.getString(Tags.TAG_LABEL));
					}
					if(!propObj.isNull(Tags.TAG_RANK)) {
						menuItem.setRank(propObj.getString(Tags.TAG_RANK));
					}
					// The type is compared further down ignoring case, so a value written in
					// different capitals is treated the same way.
					if(!propObj.isNull(Tags.TAG_TYPE)) {
						menuItem.setType(propObj.getString(Tags.TAG_TYPE));
					}
					// "near_by" solo si los mapas estan activos; "search_users" nunca se agrega
					if(menuItem.getType().equalsIgnoreCase("near_by")) {
						if (prop.isMapsEnabled()) {
							menuItems.addMenuItem(menuItem);
						}
					}else if(!menuItem.getType().equalsIgnoreCase("search_users")) {
						menuItems.addMenuItem(menuItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Obtiene las propiedades a cargar
	 */
	public PropertyJSON getPropertyJSON() {
		return prop;
	}
	
	
}
