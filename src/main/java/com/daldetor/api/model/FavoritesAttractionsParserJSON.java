/*
 * Fills a single AttractionJSON from a JSON object text. The constructor parses the text and
 * creates an empty item. parseFavoriteAttractionsJSON copies each listed field that is present and
 * not null, and the getter returns the item. If the text does not parse, both fields stay null and
 * the getter returns null.
 */
package com.daldetor.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesAttractionsParserJSON {
	private JSONObject root;
	private AttractionJSON attslist;
	
	/**
	 * Constructor de FavoritesAttractionsParser
	 * @param favorites
	 */
	public FavoritesAttractionsParserJSON(String favorites){
		try {			
			this.root = new JSONObject(favorites);
			this.attslist = new AttractionJSON();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parseo de JSON...
	 */
	public void parseFavoriteAttractionsJSON() {
		if(this.root != null){
			this.addAttractionElement(this.attslist, this.root);	
		}
	}
	
	/**
	 * Se llenan los campos de la atracción con los elementos del JSON
	 * @param attitem AttractionJSON
	 * @param attObj JSONObject
	 */
	private void addAttractionElement(AttractionJSON attitem, JSONObject attObj) {
		// Fields are read in order; a JSONException such as a wrong type stops the remaining
		// fields but keeps those already set.
		try {
			if(!attObj.isNull(Tags.TAG_ID)){
				attitem.setId(attObj.getInt(Tags.TAG_ID));
			}
			
			if(!attObj.isNull(Tags.TAG_NAME)){
				attitem.setName(attObj.getString(Tags.TAG_NAME));
			}
			
			if(!attObj.isNull(Tags.TAG_URI)){
				attitem.setUri(attObj.getString(Tags.TAG_URI));
			}

			if(!attObj.isNull(Tags.TAG_CATEGORIES)){
				attitem.setCategories(attObj.getString(Tags.TAG_CATEGORIES));
			}
			
			if(!attObj.isNull(Tags.TAG_ICON_URL)){
				attitem.setIconUrl(attObj.getString(Tags.TAG_ICON_URL));
			}
			
			// Missing coordinates leave the item's own defaults untouched.
			if(!attObj.isNull(Tags.TAG_LATITUDE)){
				attitem.setLatitude(attObj.getDouble(Tags.TAG_LATITUDE));
			}

			if(!attObj.isNull(Tags.TAG_LONGITUDE)){
				attitem.setLongitude(attObj.getDouble(Tags.TAG_LONGITUDE));
			}
			
			if(!attObj.isNull(Tags.TAG_FEATURED)){
				attitem.setFeatured(attObj.getBoolean(Tags.TAG_FEATURED));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Obtener clase AttractionJSON
	 * @return
	 */
	public AttractionJSON getFavoriteAttractionJSON() {
		return this.attslist;
	}
}
