/*
 * Turns a user search response into a ProfilesJSON. The constructor parses the text and creates an
 * empty list. parseProfileJSON appends one ProfileJSON per element of the users array, in array
 * order, and getProfilesJSON returns the result. For each user only the ID, name, icon URL and
 * moderator flag are read.
 */
package com.daldetor.views.fragments.social.model;

import com.daldetor.api.model.Tags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserProfileParserJSON {
	
	private JSONObject root;
	private ProfilesJSON profileItems;	
	
	/**
	 * If parsing fails, root and profileItems both stay null, parseProfileJSON does nothing and
	 * getProfilesJSON returns null.
	 */
	public SearchUserProfileParserJSON (String attDetail) {
		try {
			root = new JSONObject(attDetail);
			profileItems = new ProfilesJSON();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseProfileJSON() {
		// Get root element
		if (root != null) {
			// Get users array
			if (!root.isNull(Tags.TAG_USERS)) {
				try {
					JSONArray userArray = root.getJSONArray(Tags.TAG_USERS);
					// Add an element for each item in the array
					for (int i=0; i<userArray.length();i++) {
						JSONObject userObj = userArray.getJSONObject(i);
						// Get the profile attributes
						addProfileElement (userObj);
					}
				} catch (JSONException e) {
					// A users value that is not an array, or any element that is not an object,
					// drops the whole list, including users already added.
					e.printStackTrace();
					profileItems = null;
				}				
			}
		}		
	}
	
	/**
	 * The entry is added only after every read succeeds. A wrong-typed value therefore skips just
	 * that user, and the loop moves on to the next one.
	 */
	private void addProfileElement (JSONObject attObj) {
		
		try {			
			// Create new profile item in list
			if (profileItems != null) {
				if (attObj != null) {
					ProfileJSON profileItem = new ProfileJSON();
					
					if (!attObj.isNull(Tags.TAG_PROFILE_ID)) {
						profileItem.setUserProfileID(attObj.getInt(Tags.TAG_PROFILE_ID));
					}
					// Check if user has been registered with a social provider
					if (!attObj.isNull(Tags.TAG_PROFILE_USER_NAME_FACEBOOK)) {
						profileItem.setUserProfileName(attObj.getString(Tags.TAG_PROFILE_USER_NAME_FACEBOOK));
					} else {
						if (!attObj.isNull(Tags.TAG_PROFILE_USER_NAME_TWITTER)) {
							profileItem.setUserProfileName(attObj.getString(Tags.TAG_PROFILE_USER_NAME_TWITTER));
						}
					}
					if (!attObj.isNull(Tags.TAG_PROFILE_URL_ICON)) {
						profileItem.setUserProfileIconUrl(attObj.getString(Tags.TAG_PROFILE_URL_ICON));
					}
					// Check if the user is moderator
					if (!attObj.isNull(Tags.TAG_PROFILE_MODERATOR)) {
						profileItem.setModeratorUser(attObj.getBoolean(Tags.TAG_PROFILE_MODERATOR));
					}
	
					profileItems.addProfileItem(profileItem);
				}
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	public ProfilesJSON getProfilesJSON () {
		return profileItems;
	}
	
}
