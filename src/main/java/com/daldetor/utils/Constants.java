package com.daldetor.utils;

public class Constants
{

	public static final String MIME_TYPE_PNG = "image/png";
	public static final String MIME_TYPE_JPG = "image/jpeg";
	public static final String MIME_TYPE_GIF = "image/gif";
	public static final String MIME_TYPE_MP3 = "audio/mp3";
	public static final String MIME_TYPE_MBTILES = "image/jpeg";
	public static final int IMAGE_QUALITY = 60;
	public static final String EURO = "\u20AC";

	
	public static final int ID_ALL_ITEMS = 16320;
	public static final int ID_SOCIAL = 15902;
	
	public static final int MORE_ITEMS = 20;
	
	/**
	 * In this pattern MM is the month and mm the minutes, and HH gives 24-hour time, so changing
	 * the letter case changes the meaning.
	 */
	public static final String OUTPUT_DATE_FORMAT_WS = "MM/dd/yyyy HH:mm:ss";
	public static final String PROFILE_MALE = "male";
	public static final String PROFILE_FEMALE = "female";
/*	WHATS NEW	*/
	public static final boolean WHATS_NEW_ENABLED = false;
/*	PULL TO REFRESH	*/
	/*	DAY	*/
	public static final long TIME_TO_PTR_DAILY = 24 * 60 * 60 * 1000;
	/*	WEEK	*/
	public static final long TIME_TO_PTR_WEEKLY = 7 * TIME_TO_PTR_DAILY;
	
	
	public static final boolean DYNAMICS_PROPERTIES = true;
	
	public static final boolean PAGINATION_ENABLED = false;
	
	public static final boolean CACHE_ENABLED = true;

	public static final String CALCULATOR_URL = "http://apps-host.example/calc/calculator.php";

	public static final int WEB_DETAIL_FROM_ATTRACTION_DETAIL = 0;
	public static final int WEB_DETAIL_FROM_INFO_ACTIVITY = 1;
	public static final int WEB_DETAIL_FROM_PREFERENCE_SETTINGS = 2;
	/*	FACEBOOK	*/
	public static final int FACEBOOK_NO_ERROR = -1;
	public static final int FACEBOOK_TOKEN_EXPIRED = 1008;
/*	FLAG UPDATE ATTRACTIONS	*/
	public static boolean FLAG_UPDATE_DB = false;

	/*	LIG SCHEME	*/
	public static final String LIG_PROTOCOL = "lig://";
	public static final String LIG_PROTOCOL_SEPARATOR = "/";
	/**
	 * -1 is reused by LIG_PROTOCOL_ERROR, FACEBOOK_NO_ERROR and RETURN_ACTIVITY_NULL, so a bare -1
	 * on its own does not say which of them a value means.
	 */
	public static final int LIG_PROTOCOL_ERROR = -1;

	public static final String LIG_PROTOCOL_ATTRACTION = "attraction";
	public static final String LIG_PROTOCOL_PROFILE = "profile";
	
	public static final int RETURN_ACTIVITY_NULL = -1;
	
/*	MY PROFILE	*/
	public static boolean MY_PROFILE_ENABLED = true;
	
	public static final String MY_POSITION = "my position";

}
