/*
 * Holds one user's profile as plain values that parsers fill and views read. Values are stored
 * exactly as given, with no checks, and counts, age and dates are kept as strings. The two long
 * constructors set most fields at once, and the longer one builds on the shorter. The no-arg
 * constructor with the setters lets a parser fill fields one at a time. cleanJSON drops the string
 * references when the object is no longer needed.
 */
package com.daldetor.views.fragments.social.model;

//Class that models the Json response when getting users profile information

public class ProfileJSON {
	
	private String userProfileName;
	private String userProfileIconUrl;
	private String userProfileGameCenter;
	private String userProfileAge;
	private String userProfileGender;
	private String userProfileLocation;
	private String userProfileLastSeen;
	private String userProfileMemberFor;
	private String userProfileFollowing;
	private String userProfileFollowers;
	/**
	 * Holds the platform value that is exposed through getPlatformUser and setPlatformUser.
	 */
	private String device;
	private int userProfileID;
	/**
	 * No constructor sets this; it stays 0 until setUserProfileUnreadMentions is called.
	 */
	private int userProfileUnreadMentions;
	/**
	 * Read and written through isSubscribedUser and setSubscribedUser.
	 */
	private boolean subscribed;
	private boolean moderator;
	/**
	 * Latitude and longitude default to 0.0, so an unset coordinate looks the same as a real zero.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Strings start as null, the ints as 0, the booleans as false and the doubles as 0.0.
	 */
	public ProfileJSON () {
		
	}
	
	/**
	 * Unread mentions, subscribed, moderator, device and the coordinates keep their default values
	 * here.
	 */
	public ProfileJSON (int pUserProfileID, String pUserProfileName, String pUserProfileIconUrl, String pUserProfileGameCenter, String pUserProfileAge, String pUserProfileGender, String pUserProfileLocation, String pUserProfileLastSeen, String pUserProfileMemberFor, String pUserProfileFollowing, String pUserProfileFollowers) {
		this.userProfileID = pUserProfileID;
		this.userProfileName = pUserProfileName;
		this.userProfileIconUrl = pUserProfileIconUrl;
		this.userProfileGameCenter = pUserProfileGameCenter;
		this.userProfileAge = pUserProfileAge;
		this.userProfileGender = pUserProfileGender;
		this.userProfileLocation = pUserProfileLocation;
		this.userProfileLastSeen = pUserProfileLastSeen;
		this.userProfileMemberFor = pUserProfileMemberFor;
		this.userProfileFollowing = pUserProfileFollowing;
		this.userProfileFollowers = pUserProfileFollowers;
	}
	
	/**
	 * Hands the eleven shared values to the shorter constructor and then sets five more. Following
	 * and followers come last here, after the coordinates, unlike in the shorter form.
	 */
	public ProfileJSON (int pUserProfileID, String pUserProfileName, String pUserProfileIconUrl, String pUserProfileGameCenter, String pUserProfileAge, String pUserProfileGender, String pUserProfileLocation, String pUserProfileLastSeen, String pUserProfileMemberFor, boolean pSubscribed, boolean pModerator, String platformUser, double latitude, double longitude, String pUserProfileFollowing, String pUserProfileFollowers) {
		//Profile Constructor
		this(pUserProfileID,pUserProfileName,pUserProfileIconUrl,pUserProfileGameCenter,pUserProfileAge,pUserProfileGender,pUserProfileLocation,pUserProfileLastSeen,pUserProfileMemberFor,pUserProfileFollowing,pUserProfileFollowers);
		this.subscribed = pSubscribed;
		this.moderator = pModerator;
		this.device = platformUser;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	
	public String getUserProfileName() {
		return userProfileName;
	}
	public void setUserProfileName(String pUserProfileName) {
		this.userProfileName = pUserProfileName;
	}
	public String getUserProfileIconUrl() {
		return userProfileIconUrl;
	}
	public void setUserProfileIconUrl(String pUserProfileIconUrl) {
		this.userProfileIconUrl = pUserProfileIconUrl;
	}
	public String getUserProfileGameCenter() {
		return userProfileGameCenter;
	}
	public void setUserProfileGameCenter(String pUserProfileGameCenter) {
		this.userProfileGameCenter = pUserProfileGameCenter;
	}
	public String getUserProfileAge() {
		return userProfileAge;
	}
	public void setUserProfileAge(String pUserProfileAge) {
		this.userProfileAge = pUserProfileAge;
	}
	public String getUserProfileGender() {
		return userProfileGender;
	}
	public void setUserProfileGender(String pUserProfileGender) {
		this.userProfileGender = pUserProfileGender;
	}
	public String getUserProfileLocation() {
		return userProfileLocation;
	}
	public void setUserProfileLocation(String pUserProfileLocation) {
		this.userProfileLocation = pUserProfileLocation;
	}
	public String getUserProfileLastSeen() {
		return userProfileLastSeen;
	}
	public void setUserProfileLastSeen(String pUserProfileLastSeen) {
		this.userProfileLastSeen = pUserProfileLastSeen;
	}
	public String getUserProfileMemberFor() {
		return userProfileMemberFor;
	}
	public void setUserProfileMemberFor(String pUserProfileMemberFor) {
		this.userProfileMemberFor = pUserProfileMemberFor;
	}
	public int getUserProfileID() {
		return userProfileID;
	}
	public void setUserProfileID(int pUserProfileID) {
		this.userProfileID = pUserProfileID;
	}
	public int getUserProfileUnreadMentions() {
		return userProfileUnreadMentions;
	}
	public void setUserProfileUnreadMentions(int pUserProfileUnreadMentions) {
		this.userProfileUnreadMentions = pUserProfileUnreadMentions;
	}
	/**
	 * Wraps the subscribed field under the name isSubscribedUser.
	 */
	public boolean isSubscribedUser() {
		return subscribed;
	}
	public void setSubscribedUser(boolean pSubscribedUser) {
		subscribed = pSubscribedUser;
	}
	public boolean isModeratorUser() {
		return moderator;
	}
	public void setModeratorUser(boolean pIsModerator) {
		this.moderator = pIsModerator;
	}
	public String getPlatformUser() {
		return device;
	}
	public void setPlatformUser(String pIsPlatformUser) {
		this.device = pIsPlatformUser;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double pLatitude) {
		this.latitude = pLatitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double pLongitude) {
		this.longitude = pLongitude;
	}
	
	public String getUserProfileFollowing() {
		return userProfileFollowing;
	}

	public void setUserProfileFollowing(String userProfileFollowing) {
		this.userProfileFollowing = userProfileFollowing;
	}

	public String getUserProfileFollowers() {
		return userProfileFollowers;
	}

	public void setUserProfileFollowers(String userProfileFollowers) {
		this.userProfileFollowers = userProfileFollowers;
	}

	/**
	 * Nulls only the eleven String fields. ID, unread mentions, both flags and the coordinates
	 * keep their values, so a cleaned object still reports its old ID.
	 */
	public void cleanJSON () {
		this.userProfileName = null;
		this.userProfileIconUrl = null;
		this.userProfileGameCenter = null;
		this.userProfileAge = null;
		this.userProfileGender = null;
		this.userProfileLocation = null;
		this.userProfileLastSeen = null;
		this.userProfileMemberFor = null;
		this.userProfileFollowing = null;
		this.userProfileFollowers = null;
		this.device = null;
	}
}
