/*
 * Groups static helpers used across the screens. The only shared state is BASE_THEME, which the
 * theme helpers read to pick style and resource variants, so it must be set before they are
 * called. Resource lookups go by name through getIdentifier and fall back from the themed name to
 * the plain one. Link, map and social helpers parse or build strings and turn bad input into a
 * fixed default such as LIG_PROTOCOL_ERROR, (0,0) or 0 instead of throwing.
 */
package com.daldetor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.daldetor.store.Preferences;
import com.daldetor.views.fragments.social.UserProfileActivity;
import com.fennolin.guide.R;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Static helpers shared by the screens: themes and themed resources, versions, times, file names,
 * links, maps and the JSON the social web service takes.
 */
public class Utils {

	/**
	 * Style of every themed activity; the splash sets it from the guide's theme.
	 */
	public static int BASE_THEME = R.style.Theme_Guide_Light;

	private static final String THEME_LIGHT = "1";
	private static final String THEME_DARK = "2";

	/*	THEMES	*/

	/**
	 * Style for a theme id of the guide ("1" light, "2" dark); null or unknown ids give the light
	 * theme.
	 */
	public static int setTheme(String themeId) {
		// Comparing from the constant lets a null id reach the light default without an exception.
		if (THEME_DARK.equals(themeId)) {
			return R.style.Theme_Guide_Dark;
		}
		return R.style.Theme_Guide_Light;
	}

	public static int getBaseThemeNoTitle() {
		// Reads BASE_THEME, so it follows whatever the splash set; any style but the dark one
		// gives the light no-title style.
		if (BASE_THEME == R.style.Theme_Guide_Dark) {
			return R.style.Theme_Guide_Dark_NoTitle;
		}
		return R.style.Theme_Guide_Light_NoTitle;
	}

	/**
	 * Suffix of the resources made for the current theme, null for the light theme's.
	 */
	private static String getThemeSuffix() {
		return BASE_THEME == R.style.Theme_Guide_Dark ? "dark" : null;
	}

	private static int getThemeResource(Context context, String name, String type) {
		int id = 0;
		String suffix = getThemeSuffix();
		if (suffix != null) {
			// The dark theme first tries name_dark, e.g. "bg_header" looks for "bg_header_dark".
			id = context.getResources().getIdentifier(name + "_" + suffix, type, context.getPackageName());
		}
		// getIdentifier gives 0 when no resource has the name, so the plain name is the fallback,
		// and 0 is returned when that is missing too.
		if (id == 0) {
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
		}
		return id;
	}

	/**
	 * Drawable named name in the current theme's variant, else the plain one.
	 */
	public static int getThemeDrawable(Context context, String name) {
		return getThemeResource(context, name, "drawable");
	}

	/**
	 * Drawable (a state list) for backgrounds such as the pull-to-refresh header.
	 */
	public static int getThemeLayout(Context context, String name) {
		return getThemeResource(context, name, "drawable");
	}

	public static int getThemeColor(Context context, String name) {
		return getThemeResource(context, name, "color");
	}

	/**
	 * The colour that stands out against the colour named name.
	 */
	public static int getThemeInverseColor(Context context, String name) {
		// With the dark theme, "text" looks for "text_inverse_dark" and then "text_inverse".
		return getThemeResource(context, name + "_inverse", "color");
	}

	public static Drawable setThemeBgCustomPortraitFromColor(int color) {
		// Takes a colour value, not a resource id.
		return new ColorDrawable(color);
	}

	/**
	 * CSS of the descriptions when the guide gives none.
	 */
	public static String getThemeCSSItemDesc() {
		return "body{font-family:sans-serif;font-size:15px;color:#202020;margin:8px;}"
				+ "a{color:#1E6FB8;}img{max-width:100%;}";
	}

	/*	VERSIONS	*/

	public static boolean hasFroyo() {
		// Each version check compares the running API level with the named release, so it is true
		// on that release and on later ones.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives "0" rather than an exception.
			return "0";
		}
	}

	public static String getUniqueCode(Context context) {
		// Delegates to Preferences, so this is whatever id it keeps.
		return Preferences.getInstance(context).getUDID();
	}

	public static int dipsToPixels(Context context, int dips) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dips at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/*	TIMES, COUNTERS, FILES	*/

	/**
	 * "10:00:00" gives "10:00"; any other text, such as "10:00" or "-", is returned as it is.
	 */
	public static String setTimeToShortTime(String time) {
		// One or two hour digits are accepted, so "9:30:00" gives "9:30"; null comes back as null.
		if (time != null && time.matches("\\d{1,2}:\\d{2}:\\d{2}")) {
			return time.substring(0, time.lastIndexOf(':'));
		}
		return time;
	}

	public static String formatearContador(int count) {
		// Plain decimal without grouping: 1500 gives "1500".
		return String.valueOf(count);
	}

	/**
	 * MIME type of a file by its extension; unknown or missing extensions count as JPEG.
	 */
	public static String getExtension(String fileName) {
		if (fileName != null) {
			// Lower-cased first, so "MAP.MBTILES" matches.
			String name = fileName.toLowerCase();
			if (name.endsWith(".png"))
				return Constants.MIME_TYPE_PNG;
			if (name.endsWith(".gif"))
				return Constants.MIME_TYPE_GIF;
			if (name.endsWith(".mp3"))
				return Constants.MIME_TYPE_MP3;
			if (name.endsWith(".mbtiles"))
				return Constants.MIME_TYPE_MBTILES;
		}
		return Constants.MIME_TYPE_JPG;
	}

	/**
	 * The part of a remote file's name that tells one upload from another: the file name without
	 * its folders and extension.
	 */
	public static String getCurrentTimeMilisFromImg(String url) {
		// Without a slash, lastIndexOf gives -1 and the whole string is kept; url must not be
		// null.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole: "a/b/1400000000.jpg" gives
		// "1400000000", while ".jpg" stays ".jpg".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Local name of a downloaded file, e.g. "attraction_12_1400000000.jpg".
	 */
	public static String getLocalName(String type, int id, String stamp, String ext) {
		// No dot is added, so ext must carry it, as ".jpg" does in the example.
		return type + "_" + id + "_" + stamp + ext;
	}

	/*	INTENTS AND LINKS	*/

	public static Intent createIntent(Context context, Class<?> cls) {
		return new Intent(context, cls);
	}

	/**
	 * The profile opens for a result with request code 1, so context must be an Activity or the
	 * cast throws ClassCastException.
	 */
	public static void loadProfile(Context context, int idProfile, boolean myProfile) {
		Bundle bundle = new Bundle();
		bundle.putInt("idProfile", idProfile);
		bundle.putBoolean("myProfile", myProfile);
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 1);
	}

	public static boolean isLIGProtocolLink(String url) {
		// Null gives false.
		return url != null && url.startsWith(Constants.LIG_PROTOCOL);
	}

	/**
	 * The attraction id of a "lig://attraction/<id>" link, LIG_PROTOCOL_ERROR for any other link.
	 */
	public static int getAttractionFromLIGProtocol(String url) {
		if (isLIGProtocolLink(url)) {
			// split takes the separator as a regular expression and drops trailing empty parts.
			String[] parts = url.substring(Constants.LIG_PROTOCOL.length()).split(Constants.LIG_PROTOCOL_SEPARATOR);
			// Needs exactly two parts with the attraction keyword first; any other shape, an id
			// that isn't a number or one out of int range gives LIG_PROTOCOL_ERROR.
			if (parts.length == 2 && Constants.LIG_PROTOCOL_ATTRACTION.equals(parts[0])) {
				try {
					return Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					return Constants.LIG_PROTOCOL_ERROR;
				}
			}
		}
		return Constants.LIG_PROTOCOL_ERROR;
	}

	/*	MAPS	*/

	/**
	 * True for a latitude in [-90,90] and a longitude in [-180,180], except (0,0), which means no
	 * position.
	 */
	public static boolean isCorrectLatitudeLongitude(double lat, double lon) {
		// Bounds are inclusive; NaN fails every comparison and gives false.
		return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0);
	}

	/**
	 * Centre {lat, lon} of the points; (0,0) when there are none.
	 */
	public static double[] calculateCenterMap(double[] latitudes, double[] longitudes) {
		double[] center = new double[] { 0, 0 };
		// Null arrays, no points or arrays of different lengths leave (0,0).
		if (latitudes != null && longitudes != null && latitudes.length > 0 && latitudes.length == longitudes.length) {
			double minLat = latitudes[0], maxLat = latitudes[0], minLon = longitudes[0], maxLon = longitudes[0];
			for (int i = 1; i < latitudes.length; i++) {
				minLat = Math.min(minLat, latitudes[i]);
				maxLat = Math.max(maxLat, latitudes[i]);
				minLon = Math.min(minLon, longitudes[i]);
				maxLon = Math.max(maxLon, longitudes[i]);
			}
			// Midpoint of the bounding box, not the mean: latitudes 10, 20 and 40 give (10 + 40) /
			// 2 = 25, not 23.3.
			center[0] = (minLat + maxLat) / 2;
			center[1] = (minLon + maxLon) / 2;
		}
		return center;
	}

	/**
	 * Map zoom that shows a circle of km around the centre: the smaller the circle, the closer.
	 */
	public static int setZoomFromDistance(float km) {
		// Each limit is inclusive except 50: 1 gives 15, 20 gives 11, 49.9 gives 10 and 50 or more
		// gives 9.
		if (km <= 1)
			return 15;
		if (km <= 2)
			return 14;
		if (km <= 5)
			return 13;
		if (km <= 10)
			return 12;
		if (km <= 20)
			return 11;
		if (km < 50)
			return 10;
		return 9;
	}

	/*	SOCIAL	*/

	/**
	 * Code of the error a web-service reply carries: FACEBOOK_NO_ERROR when it has none,
	 * FACEBOOK_TOKEN_EXPIRED when the token it was sent is no longer valid, 0 when it is not JSON.
	 */
	public static int checkIsFacebookSessionValid(String json) {
		if (json == null) {
			return 0;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// isNull is true when "error" is missing or JSON null, so both count as no error.
			if (obj.isNull("error")) {
				return Constants.FACEBOOK_NO_ERROR;
			}
			// An "error" that isn't an object or has no int "code" throws and ends as 0, like text
			// that isn't JSON.
			return obj.getJSONObject("error").getInt("code");
		} catch (JSONException e) {
			return 0;
		}
	}

	/**
	 * Body of a vote or flag on a comment. vote ("1", "-1", "0" or "null") and flag ("true" or
	 * "null") go in unquoted.
	 */
	public static String createJSONUserComment(Context context, String accessToken, String oAuthToken,
			String oAuthSecret, String idComment, String vote, String flag, boolean shareWithFacebook,
			boolean shareWithTwitter) {
		String formatComment = "{\"appUser\":{";

		// Each token block ends with ", " because the appUser fields below always follow, so the
		// object closes correctly whichever blocks are present; the share flags are written
		// unquoted as true or false.
		if (accessToken != null) {
			formatComment += "\"facebookAccessToken\":\"" + accessToken + "\", ";
			formatComment += "\"facebookShare\":" + shareWithFacebook + ", ";
		}

		if (oAuthToken != null && oAuthSecret != null) {
			formatComment += "\"twitterOAuthToken\":\"" + oAuthToken + "\", ";
			formatComment += "\"twitterOAuthTokenSecret\":\"" + oAuthSecret + "\", ";
			formatComment += "\"twitterShare\":" + shareWithTwitter + ", ";
		}

		// Always written, and it closes appUser.
		formatComment += "\"udid\":\"" + getUniqueCode(context) + "\", \"device\":\"android\", \"appVersion\":\""
				+ getVersionCode(context) + "\"}, ";
		// idComment goes in unquoted, so it must be numeric text: "5", vote "1" and flag "null"
		// end the body with "comment":{"id":5}, "vote":1, "flag":null}.
		formatComment += "\"comment\":{\"id\":" + idComment + "}, ";
		formatComment += "\"vote\":" + vote + ", ";
		formatComment += "\"flag\":" + flag + "}";

		return formatComment;
	}

	/**
	 * The short form of a user's name: its first word.
	 */
	public static String getUserName(String fullName) {
		if (fullName == null) {
			return null;
		}
		String name = fullName.trim();
		// Only a space splits, not a tab; trimming first makes "  ab cd " give "ab", and a single
		// word comes back whole.
		int space = name.indexOf(' ');
		return space > 0 ? name.substring(0, space) : name;
	}

	/**
	 * Uses the same downloader as getTwitterUserProfileImage, so only the URL differs.
	 */
	public static Bitmap getFacebookUserProfileImage(String url) {
		return AssetsUtils.downloadImage(url);
	}

	public static Bitmap getTwitterUserProfileImage(String url) {
		return AssetsUtils.downloadImage(url);
	}
}
