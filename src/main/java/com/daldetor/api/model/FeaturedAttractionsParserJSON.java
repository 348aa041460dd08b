/*
 * Turns a JSON text into an AttractionsJSON list of AttractionJSON items. The constructor parses
 * the text into a root object and creates the empty list. parseFeaturedAttractionsJSON must then
 * be called before getAttractionsJSON returns a filled list, and it reads the attractions array
 * one object at a time. If the text cannot be parsed, both root and the list stay null, so parsing
 * does nothing and the getter returns null.
 */
package com.daldetor.api.model;

public class FeaturedAttractionsParserJSON {
	private org.json.JSONObject root = null;
	private AttractionsJSON attslist = null;

	public FeaturedAttractionsParserJSON(String featured) {
		try {
			root = new org.json.JSONObject(featured);
			attslist = new AttractionsJSON();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseFeaturedAttractionsJSON() {
		try {
			// A missing or JSON-null attractions key gives an empty result, not an error.
			if (root != null && !root.isNull(Tags.TAG_ATTRACTIONS)) {
				org.json.JSONArray elements = root
						.getJSONArray(Tags.TAG_ATTRACTIONS);
				// An entry that is not a JSON object throws here, outside the per-element try,
				// which ends the loop: later items are skipped and earlier ones stay in the list.
				for (int i = 0; i < elements.length(); i++) {
					addAttractionElement(attslist, elements.getJSONObject(i));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	private void addAttractionElement(AttractionsJSON attslist,
			org.json.JSONObject attObj) {
		if (attslist != null && attObj != null) {
			try {
				// Each key is copied only when present and non-null, so absent keys leave the
				// AttractionJSON defaults. A key of the wrong type throws and skips the add below,
				// which drops the whole element.
				AttractionJSON attElement = new AttractionJSON();

				if (!attObj.isNull(Tags.TAG_ID)) {
					attElement.setId(attObj.getInt(Tags.TAG_ID));
				}

				if (!attObj.isNull(Tags.TAG_NAME)) {
					attElement.setName(attObj.getString(Tags.TAG_NAME));
				}

				if (!attObj.isNull(Tags.TAG_URI)) {
					attElement.setUri(attObj.getString(Tags.TAG_URI));
				}

				if (!attObj.isNull(Tags.TAG_CATEGORIES)) {
					attElement.setCategories(attObj
							.getString(Tags.TAG_CATEGORIES));
				}

				if (!attObj.isNull(Tags.TAG_ICON_URL)) {
					attElement.setIconUrl(attObj
							.getString(Tags.TAG_ICON_URL));
				}

				if (!attObj.isNull(Tags.TAG_LATITUDE)) {
					attElement.setLatitude(attObj
							.getDouble(Tags.TAG_LATITUDE));
				}

				if (!attObj.isNull(Tags.TAG_LONGITUDE)) {
					attElement.setLongitude(attObj
							.getDouble(Tags.TAG_LONGITUDE));
				}

				if (!attObj.isNull(Tags.TAG_FEATURED)) {
					attElement.setFeatured(attObj
							.getBoolean(Tags.TAG_FEATURED));
				}

				if (!attObj.isNull(Tags.TAG_FIRST_IMAGE_URL)) {
					attElement.setFirstImageUrl(attObj.getString(Tags.TAG_FIRST_IMAGE_URL));
				}
				
				if (!attObj.isNull(Tags.TAG_CATEGORIES_ID)) {
					// Split on bare commas without trimming, so "1, 2" yields "1" and " 2".
					String[] items = attObj.getString(Tags.TAG_CATEGORIES_ID).split(",");
					attElement.setCategoriesId(items);
				}

				attslist.addAttractionItem(attElement);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public AttractionsJSON getAttractionsJSON() {
		return attslist;
	}
}
