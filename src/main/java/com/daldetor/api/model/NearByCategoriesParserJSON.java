/*
 * Parses a JSON text whose categories array holds objects with id and name into a CategoriesJSON
 * list. The constructor parses the text and creates the empty list, parseJSONNearByCategories
 * fills it in array order, and getNearByCategoriesJSON returns it. If the text could not be
 * parsed, the getter returns null.
 */
package com.daldetor.api.model;

public class NearByCategoriesParserJSON {
	private org.json.JSONObject root = null;
	private CategoriesJSON catslist = null;

	public NearByCategoriesParserJSON(String categories) {
		try {
			root = new org.json.JSONObject(categories);
			catslist = new CategoriesJSON();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseJSONNearByCategories() {
		try {
			if (root != null && !root.isNull(Tags.TAG_CATEGORIES)) {
				// Obtener categorías
				org.json.JSONArray elements = root
						.getJSONArray(Tags.TAG_CATEGORIES);
				// A non-object entry throws and ends the loop, keeping the categories parsed so
				// far.
				for (int i = 0; i < elements.length(); i++) {
					addNearByCategoryElement(catslist, elements.getJSONObject(i));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	private void addNearByCategoryElement(CategoriesJSON catslist,
			org.json.JSONObject catObj) {
		if (catslist != null && catObj != null) {
			try {
				// Only id and name are read; a wrongly typed id drops this category alone, since
				// the add is skipped.
				CategoryJSON catElement = new CategoryJSON();

				if (!catObj.isNull(Tags.TAG_ID)) {
					catElement.setId(catObj.getInt(Tags.TAG_ID));
				}

				if (!catObj.isNull(Tags.TAG_NAME)) {
					catElement.setName(catObj.getString(Tags.TAG_NAME));
				}

				catslist.addCategoryItem(catElement);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public CategoriesJSON getNearByCategoriesJSON() {
		return catslist;
	}
}
