/*
 * Builds one ProfileJSON from a profile response. The constructor parses the text and creates an
 * empty ProfileJSON. parseProfileJSON must run before getProfileJSON has anything to return. It
 * copies the nested profile object's attributes first, then the top-level unread mentions,
 * subscription, following and followers values. parseProfileSubscriptionJSON reads only the
 * subscription flag and leaves profileItem untouched. Any key that is missing or JSON null leaves
 * its field at the default.
 */
package com.daldetor.views.fragments.social.model;

import com.daldetor.api.model.Tags;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileParserJSON {
	
	private JSONObject root;
	private ProfileJSON profileItem;	
	
	/**
	 * If parsing fails, root and profileItem both stay null. parseProfileJSON then does nothing
	 * and getProfileJSON returns null.
	 */
	public ProfileParserJSON (String attDetail) {
		try {
			root = new JSONObject(attDetail);
			profileItem = new ProfileJSON();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseProfileJSON() {
		// Get root element
		if (root != null) {
			// Get profile object
			if (!root.isNull(Tags.TAG_PROFILE)) {
				// This catch only sees failures of getJSONObject, such as the profile value not
				// being an object. Errors inside getProfileElement are caught there.
				try {
					JSONObject profileObj = root.getJSONObject(Tags.TAG_PROFILE);
					// Get the profile attributes
					getProfileElement (profileItem, profileObj);
				} catch (JSONException e) {
					e.printStackTrace();
					// Once set to null here, the remaining values are skipped, since the
					// setters below do not check profileItem.
					profileItem = null;
					return;
				}				
			}
			// Get number of unread mentions
			if (!root.isNull(Tags.TAG_UNREAD_MENTIONS)) {
				try {
					profileItem.setUserProfileUnreadMentions(root.getInt(Tags.TAG_UNREAD_MENTIONS));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Check that the user is subscribed
			if (!root.isNull(Tags.TAG_PROFILE_SUBSCRIBED)) {
				try {
					profileItem.setSubscribedUser(root.getBoolean(Tags.TAG_PROFILE_SUBSCRIBED));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (!root.isNull(Tags.TAG_PROFILE_FOLLOWING)) {
				try {
					profileItem.setUserProfileFollowing(root.getString(Tags.TAG_PROFILE_FOLLOWING));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (!root.isNull(Tags.TAG_PROFILE_FOLLOWERS)) {
				try {
					profileItem.setUserProfileFollowers(root.getString(Tags.TAG_PROFILE_FOLLOWERS));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Returns false when the flag is false and also when it is absent, JSON null or not a boolean.
	 * Callers cannot tell these cases apart.
	 */
	public boolean parseProfileSubscriptionJSON() {
		// Get root element
		if (root != null) {
			// Check that the user is subscribed
			if (!root.isNull(Tags.TAG_PROFILE_SUBSCRIBED)) {
				try {
					return root.getBoolean(Tags.TAG_PROFILE_SUBSCRIBED);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		}
		return false;
	}
	
	/**
	 * Writes into the profileItem field. A single try covers every key, so the first wrong-typed
	 * value stops the copy: fields read before it stay set and later ones keep their defaults.
	 */
	private void getProfileElement (ProfileJSON rootItem, JSONObject attObj) {
		
		try {			
			// Fill the profile item with the object's attributes
			if (profileItem != null) {
				if (attObj != null) {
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
					if (!attObj.isNull(Tags.TAG_PROFILE_GAME_CENTER_ID)) {
						profileItem.setUserProfileGameCenter(attObj.getString(Tags.TAG_PROFILE_GAME_CENTER_ID));
					}
					// The birth date value is stored in the age field exactly as received.
					if (!attObj.isNull(Tags.TAG_PROFILE_BIRTH_DATE)) {
						profileItem.setUserProfileAge(attObj.getString(Tags.TAG_PROFILE_BIRTH_DATE));
					}
					if (!attObj.isNull(Tags.TAG_PROFILE_GENDER)) {
						profileItem.setUserProfileGender(attObj.getString(Tags.TAG_PROFILE_GENDER));
					}
					if (!attObj.isNull(Tags.TAG_PROFILE_LOCATION)) {
						profileItem.setUserProfileLocation(attObj.getString(Tags.TAG_PROFILE_LOCATION));
					}
					if (!attObj.isNull(Tags.TAG_PROFILE_LAST_SEEN)) {
						profileItem.setUserProfileLastSeen(attObj.getString(Tags.TAG_PROFILE_LAST_SEEN));
					}
					if (!attObj.isNull(Tags.TAG_PROFILE_MEMBER_FOR)) {
						profileItem.setUserProfileMemberFor(attObj.getString(Tags.TAG_PROFILE_MEMBER_FOR));
					}
					
					// Check if the user is moderator
					if (!attObj.isNull(Tags.TAG_PROFILE_MODERATOR)) {
						profileItem.setModeratorUser(attObj.getBoolean(Tags.TAG_PROFILE_MODERATOR));
					}
					
					// Check the user's latitude and longitude
					if (!attObj.isNull(Tags.TAG_LATITUDE)) {
						profileItem.setLatitude(attObj.getDouble(Tags.TAG_LATITUDE));
					}
	
					if (!attObj.isNull(Tags.TAG_LONGITUDE)) {
						profileItem.setLongitude(attObj.getDouble(Tags.TAG_LONGITUDE));
					}
				}
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns null if the constructor failed or the profile value was not an object. Otherwise it
	 * returns the item, which may be only partly filled.
	 */
	public ProfileJSON getProfileJSON () {
		return profileItem;
	}
	
}
