/*
 * Keeps an ordered list of ProfileJSON entries, with methods to add, fetch by index and count
 * them. The three array getters each build a fresh array in which index i matches element i of the
 * list, so the ID, name and icon arrays line up with one another.
 */
package com.daldetor.views.fragments.social.model;

import java.util.Vector;

//Class that models the Json response when searching users

public class ProfilesJSON {
	
	private Vector<ProfileJSON> profileslist;
	
	public ProfilesJSON() {
		profileslist = new Vector<ProfileJSON>();
	}
	
	/**
	 * Stores the caller's vector itself, so changes made to it elsewhere show up here.
	 */
	public ProfilesJSON(Vector<ProfileJSON> profilelist) {
		this.profileslist = profilelist;
	}
	
	public Vector<ProfileJSON> getProfileList() {
		return profileslist;
	}

	public void setProfileList(Vector<ProfileJSON> profilelist) {
		this.profileslist = profilelist;
	}
	
	public void addProfileItem (ProfileJSON profileItem) {
		profileslist.addElement(profileItem);
	}
	
	/**
	 * Creates an entry with only an ID, name and icon URL; every other string is null.
	 */
	public void addProfileItem (int userProfileID, String userProfileName, String userProfileIconUrl) {
		profileslist.addElement(new ProfileJSON (userProfileID,userProfileName,userProfileIconUrl,null,null,null,null,null,null,null,null));
	}
	
	public void addProfileItem () {
		profileslist.addElement(new ProfileJSON());
	}
	
	/**
	 * pos must be from 0 to getCount() - 1, or elementAt throws.
	 */
	public ProfileJSON getProfileItem (int pos) {
		return profileslist.elementAt(pos);
	}
	
	public int[] getProfileItemIDs() {
		int[] returnList = new int[profileslist.size()];
		for (int i = 0; i < profileslist.size(); i++) {
			returnList[i] = profileslist.elementAt(i).getUserProfileID();
		}
		return returnList;		
	}
	
	public String[] getProfileItemNames() {
		String[] returnList = new String[profileslist.size()];
		for (int i = 0; i < profileslist.size(); i++) {
			returnList[i] = profileslist.elementAt(i).getUserProfileName();
		}
		return returnList;		
	}
	
	public String[] getProfileItemIcons() {
		String[] returnList = new String[profileslist.size()];
		for (int i = 0; i < profileslist.size(); i++) {
			returnList[i] = profileslist.elementAt(i).getUserProfileIconUrl();
		}
		return returnList;		
	}
	
	public int getCount () {
		if (profileslist != null){
			return profileslist.size();
		} else {
			return 0;
		}
	}

	/**
	 * Cleans every entry and then leaves the list null. getCount returns 0 afterwards and
	 * cleanList can run again, but the add and get methods need setProfileList to be called first.
	 */
	public void cleanList () {
		if (profileslist != null) {
			for (int i=0; i<profileslist.size();i++) {
				profileslist.elementAt(i).cleanJSON();
			}
			this.profileslist.clear();
			this.profileslist = null;
		}
	}
}
