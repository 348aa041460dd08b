/*
 * Parses a JSON text whose attractions array holds attraction objects with a distance into a
 * NearByAttractionsJSON list. The constructor parses the text and makes the empty list,
 * parseJSONNearByAttractions fills it, and getAttractionsCategoriesJSON returns it. Each array
 * object yields one NearByAttractionJSON wrapping a freshly built AttractionJSON. If the text
 * cannot be parsed, both fields stay null and nothing is added.
 */
package com.daldetor.api.model;

public class NearByAttractionsParserJSON {
	private org.json.JSONObject root = null;
	private NearByAttractionsJSON attItems = null;

	public NearByAttractionsParserJSON(String attDetail) {
		try {
			root = new org.json.JSONObject(attDetail);
			attItems = new NearByAttractionsJSON();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseJSONNearByAttractions() {
		try {
			if (root != null && !root.isNull(Tags.TAG_ATTRACTIONS)) {
				org.json.JSONArray elements = root
						.getJSONArray(Tags.TAG_ATTRACTIONS);
				// A non-object entry throws and stops the loop, and the items parsed before it are
				// kept.
				for (int i = 0; i < elements.length(); i++) {
					addAttractionElement(attItems, elements.getJSONObject(i));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	private void addAttractionElement(NearByAttractionsJSON attslist,
			org.json.JSONObject catObj) {
		if (attslist != null && catObj != null) {
			try {
				NearByAttractionJSON nbaj = new NearByAttractionJSON();
				// Unlike the featured parser, this one does not read the first-image URL or the
				// category ids, so those AttractionJSON fields keep their defaults.
				AttractionJSON attElement = new AttractionJSON();
				
				if (!catObj.isNull(Tags.TAG_CATEGORIES)) {
					attElement.setCategories(catObj
							.getString(Tags.TAG_CATEGORIES));
				}
				if (!catObj.isNull(Tags.TAG_NAME)) {
					attElement.setName(catObj.getString(Tags.TAG_NAME));
				}
				if (!catObj.isNull(Tags.TAG_URI)) {
					attElement.setUri(catObj.getString(Tags.TAG_URI));
				}
				if (!catObj.isNull(Tags.TAG_ID)) {
					attElement.setId(catObj.getInt(Tags.TAG_ID));
				}
				if (!catObj.isNull(Tags.TAG_ICON_URL)) {
					attElement.setIconUrl(catObj
							.getString(Tags.TAG_ICON_URL));
				}
				if (!catObj.isNull(Tags.TAG_LATITUDE)) {
					attElement.setLatitude(catObj
							.getDouble(Tags.TAG_LATITUDE));
				}
				if (!catObj.isNull(Tags.TAG_LONGITUDE)) {
					attElement.setLongitude(catObj
							.getDouble(Tags.TAG_LONGITUDE));
				}
				if (!catObj.isNull(Tags.TAG_FEATURED)) {
					attElement.setFeatured(catObj
							.getBoolean(Tags.TAG_FEATURED));
				}
				
				// The attraction is attached before the distance check, so every added entry has a
				// non-null attraction even without a distance, which the list's attraction-based
				// getters rely on.
				nbaj.setAttJSON(attElement);
					
				if (!catObj.isNull(Tags.TAG_DISTANCE)) {
					// When this key is absent, the distance stays null and getDistance later shows
					// "?".
					nbaj.setDistance(catObj.getString(Tags.TAG_DISTANCE));
				}

				attslist.addNearByAttractionItem(nbaj);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public NearByAttractionsJSON getAttractionsCategoriesJSON() {
		return attItems;
	}
}
