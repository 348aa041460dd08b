package com.daldetor.webservices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Client of the guide's REST web service. Every call returns the body of the reply, whatever its
 * status, with the line breaks removed, as LIGPushWS does; callers parse it and read errors from
 * its "error" object.
 * 
 * The service lives at the address of the "guide.ws.server" setting (a system property), by
 * default the production server. Guide content is under {server}/Guides/{guide}/{language}/...
 */
public class WSHttp {

	/** Production address of the service, also the push service's (LIGPushWS). */
	public static final String DEFAULT_SERVER = "https://ws.push-service.example/rest/resources";
	/** Name of the setting that points the app at another server. */
	public static final String SERVER_SETTING = "guide.ws.server";

	private static final String DEFAULT_CHARSET = "utf-8";

	public WSHttp() {
	}

	public static String getServer() {
		return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
	}

	private static String guide(String idGuide, String lang) {
		return getServer() + "/Guides/" + idGuide + "/" + lang;
	}

	/**
	 * Query string of the given name/value pairs; null values are left out.
	 */
	private static String query(String... pairs) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				sb.append(sb.length() == 0 ? "?" : "&");
				sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], DEFAULT_CHARSET));
			}
		}
		return sb.toString();
	}

	private static String tokens(String accessToken, String oAuthToken, String oAuthSecret, String... more)
			throws UnsupportedEncodingException {
		String[] pairs = new String[6 + more.length];
		pairs[0] = "facebookAccessToken";
		pairs[1] = accessToken;
		pairs[2] = "twitterOAuthToken";
		pairs[3] = oAuthToken;
		pairs[4] = "twitterOAuthTokenSecret";
		pairs[5] = oAuthSecret;
		System.arraycopy(more, 0, pairs, 6, more.length);
		return query(pairs);
	}

	private static String get(String url) throws UnsupportedEncodingException, IOException {
		return execute(new HttpGet(url));
	}

	private static String send(HttpEntityEnclosingRequestBase request, String json)
			throws UnsupportedEncodingException, IOException {
		request.setHeader("Content-type", "application/json");
		request.setEntity(new StringEntity(json, DEFAULT_CHARSET));
		return execute(request);
	}

	private static String execute(HttpUriRequest request) throws UnsupportedEncodingException, IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			InputStream es = entity.getContent();
			BufferedReader lector = new BufferedReader(new InputStreamReader(es, DEFAULT_CHARSET));
			StringBuilder sb = new StringBuilder();
			String linea = lector.readLine();
			while (linea != null) {
				sb.append(linea);
				linea = lector.readLine();
			}
			lector.close();
			return sb.toString();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/*	GUIDE CONTENT	*/

	public static String getPropertiesJSON(String idGuide, String lang) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Properties");
	}

	/**
	 * With paged false the whole list comes back and page and size are not sent.
	 */
	public static String getCategoriesJSON(String idGuide, String lang, boolean paged, String page, String size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Categories" + (paged ? query("page", page, "size", size) : ""));
	}

	public static String getSubcategoriesJSON(String idGuide, String lang, int idCat, String page, String size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Categories/" + idCat + "/Subcategories" + query("page", page, "size", size));
	}

	public static String getAttractionsCategoriesJSON(String idGuide, String lang, int idCat, String page, String size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Categories/" + idCat + "/Attractions" + query("page", page, "size", size));
	}

	public static String getAllAttractionsJSON(String idGuide, String lang, String page, String size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions" + query("page", page, "size", size));
	}

	public static String searchItemsJSON(String idGuide, String lang, String text, int page, int size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/Search"
				+ query("text", text, "page", String.valueOf(page), "size", String.valueOf(size)));
	}

	public static String getFeaturedAttractionsJSON(String idGuide, String lang, String page, String size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/Featured" + query("page", page, "size", size));
	}

	/**
	 * coordinates is "lat,lon", radius in km, categories the ids joined with commas.
	 */
	public static String getNearByAttractionsDetailJSON(String idGuide, String lang, String coordinates, String radius,
			String categories, String page, String size) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/NearBy" + query("coordinates", coordinates, "radius", radius,
				"categories", categories, "page", page, "size", size));
	}

	public static String getFavoritesAttractionsDetailJSON(String idGuide, String lang, int idAttraction)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/" + idAttraction + "/Summary");
	}

	public static String getAttractionDetailJSON(String idGuide, String lang, int idAttraction)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/" + idAttraction);
	}

	public static String getInfosJSON(String idGuide, String lang, String page, String size)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Infos" + query("page", page, "size", size));
	}

	public static String getNotificationsAmazon(String idGuide) throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Guides/" + idGuide + "/Notifications");
	}

	/**
	 * Reverse geocoding: the places around a position.
	 */
	public static String getPositionMaps(double latitude, double longitude) throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Geocode" + query("latlng", latitude + "," + longitude));
	}

	/*	COMMENTS AND VOTES	*/

	public static String getComments(String idGuide, String lang, int idAttraction, String size, String page,
			String accessToken, String oAuthToken, String oAuthSecret) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/" + idAttraction + "/Comments"
				+ tokens(accessToken, oAuthToken, oAuthSecret, "page", page, "size", size));
	}

	public static String getCommentsTop(String idGuide, String lang, String size, String page, String accessToken,
			String oAuthToken, String oAuthSecret) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Comments/Top" + tokens(accessToken, oAuthToken, oAuthSecret, "page", page, "size", size));
	}

	public static String getCommentsConversation(String idGuide, String lang, int idAttraction, String accessToken,
			String oAuthToken, String oAuthSecret, int idComment) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Attractions/" + idAttraction + "/Comments/" + idComment + "/Conversation"
				+ tokens(accessToken, oAuthToken, oAuthSecret));
	}

	/**
	 * The older part of a conversation, at the "prev" address a conversation reply gives.
	 */
	public static String getCommentsConversation(String previousUrl) throws UnsupportedEncodingException, IOException {
		return get(previousUrl);
	}

	public static String getInfoAttraction(int idAttraction) throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Attractions/" + idAttraction + "/Votes");
	}

	public static String getInfoAttraction(int idAttraction, String accessToken, String oAuthToken, String oAuthSecret)
			throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Attractions/" + idAttraction + "/Votes" + tokens(accessToken, oAuthToken, oAuthSecret));
	}

	public static String sendComments(String json, String idGuide, int idAttraction) throws UnsupportedEncodingException, IOException {
		return send(new HttpPost(getServer() + "/Guides/" + idGuide + "/Attractions/" + idAttraction + "/Comments"), json);
	}

	public static String replyComments(String json, int idComment) throws UnsupportedEncodingException, IOException {
		return send(new HttpPost(getServer() + "/Comments/" + idComment + "/Replies"), json);
	}

	/**
	 * Like (1), dislike (-1) or withdraw (0) the user's vote on an attraction.
	 */
	public static String sendVote(String json) throws UnsupportedEncodingException, IOException {
		return send(new HttpPost(getServer() + "/Votes"), json);
	}

	/**
	 * Vote on or flag a comment.
	 */
	public static String sendUserCommentVote(String json) throws UnsupportedEncodingException, IOException {
		return send(new HttpPost(getServer() + "/CommentVotes"), json);
	}

	/*	USERS	*/

	public static String createUserProfile(String json, String idGuide) throws UnsupportedEncodingException, IOException {
		return send(new HttpPost(getServer() + "/Guides/" + idGuide + "/Users"), json);
	}

	public static String updateUserProfile(String json, String accessToken, String oAuthToken, String oAuthSecret,
			int idProfile, String idGuide) throws UnsupportedEncodingException, IOException {
		return send(new HttpPut(getServer() + "/Guides/" + idGuide + "/Users/" + idProfile
				+ tokens(accessToken, oAuthToken, oAuthSecret)), json);
	}

	public static String getProfileDetailJSON(int idProfile, String idGuide) throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Guides/" + idGuide + "/Users/" + idProfile);
	}

	/**
	 * The profile, and whether the user myAppUserId follows it.
	 */
	public static String getProfileDetailWithSubscriptionsJSON(int idProfile, String idGuide, String myAppUserId)
			throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Guides/" + idGuide + "/Users/" + idProfile + query("viewer", myAppUserId));
	}

	public static String getProfileActivityJSON(int idProfile, int page, int size, String lang, String idGuide)
			throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Users/" + idProfile + "/Activity"
				+ query("page", String.valueOf(page), "size", String.valueOf(size)));
	}

	public static String getProfileWallJSON(String accessToken, String oAuthToken, String oAuthSecret, int idProfile,
			int page, int size, String lang, String idGuide) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Users/" + idProfile + "/Wall"
				+ tokens(accessToken, oAuthToken, oAuthSecret, "page", String.valueOf(page), "size", String.valueOf(size)));
	}

	public static String getProfileMentionsJSON(String accessToken, String oAuthToken, String oAuthSecret, int idProfile,
			int page, int size, String lang, String idGuide) throws UnsupportedEncodingException, IOException {
		return get(guide(idGuide, lang) + "/Users/" + idProfile + "/Mentions"
				+ tokens(accessToken, oAuthToken, oAuthSecret, "page", String.valueOf(page), "size", String.valueOf(size)));
	}

	public static String getTopCommentersProfileJSON(String idGuide, int page, int size)
			throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Guides/" + idGuide + "/Users/Top" + query("page", String.valueOf(page), "size", String.valueOf(size)));
	}

	public static String searchUserProfileJSON(String idGuide, String text, int page, int size)
			throws UnsupportedEncodingException, IOException {
		return get(getServer() + "/Guides/" + idGuide + "/Users/Search"
				+ query("text", text, "page", String.valueOf(page), "size", String.valueOf(size)));
	}

	/**
	 * Follow or stop following a user; the reply tells the new state.
	 */
	public static String sendUserSubscription(String json) throws UnsupportedEncodingException, IOException {
		return send(new HttpPost(getServer() + "/Subscriptions"), json);
	}
}
