/*
 * Parses a JSON text whose infos array holds objects with id, title and uri into an InfosJSON
 * list. The constructor parses the text and creates the empty list, parseJSONInfos fills it, and
 * getInfosJSON returns it. If the text cannot be parsed, both fields stay null and the getter
 * returns null.
 */
package com.daldetor.api.model;

public class InfosParserJSON {
	private org.json.JSONObject root = null;
	private InfosJSON infoslist = null;

	public InfosParserJSON(String infos) {
		try {
			root = new org.json.JSONObject(infos);
			infoslist = new InfosJSON();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	public void parseJSONInfos() {
		try {
			if (root != null && !root.isNull(Tags.TAG_INFOS)) {
				org.json.JSONArray elements = root
						.getJSONArray(Tags.TAG_INFOS);
				// An entry that is not a JSON object throws out of the loop and ends parsing
				// there, keeping the items added before it.
				for (int i = 0; i < elements.length(); i++) {
					addInfoElement(infoslist, elements.getJSONObject(i));
				}
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	private void addInfoElement(InfosJSON infoslist,
			org.json.JSONObject infoObj) {
		if (infoslist != null && infoObj != null) {
			try {
				// Only id, title and uri are read, so any other InfoJSON field keeps what the
				// no-argument constructor sets.
				InfoJSON infoElement = new InfoJSON();

				if (!infoObj.isNull(Tags.TAG_ID)) {
					infoElement.setId(infoObj.getInt(Tags.TAG_ID));
				}

				if (!infoObj.isNull(Tags.TAG_TITLE)) {
					infoElement.setTitle(infoObj
							.getString(Tags.TAG_TITLE));
				}

				if (!infoObj.isNull(Tags.TAG_URI)) {
					infoElement.setUri(infoObj.getString(Tags.TAG_URI));
				}

				infoslist.addAboutItem(infoElement);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public InfosJSON getInfosJSON() {
		return infoslist;
	}
}
