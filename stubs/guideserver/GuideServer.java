/*
 * Working replacement of the guide's web service (no such server can be had here): the REST API
 * WSHttp, LIGPushWS and CommentImageManager call, the guide's media files, and the few Twitter
 * OAuth and REST endpoints twitter4j uses. Guide content comes from guide.json beside this file
 * (the same demo guide as the bundled database, plus a place only the server has); social state
 * (users, comments, votes, follows, mentions) and push devices live in memory. It listens on
 * 127.0.0.1 only.
 *
 *   GuideServer.start(0)                      a free port; server.getBaseUrl() is the address
 *   java ... guideserver.GuideServer [port]   from the command line
 */
package guideserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideServer implements HttpHandler {

	/** Folder of guide.json and media/. */
	public static final File HOME = new File("stubs/guideserver");

	static final int ERROR_TOKEN = 1008;
	static final int ERROR_GONE = 1015;
	static final int ERROR_NOT_FOUND = 1404;
	static final int ERROR_REQUEST = 1400;

	private final HttpServer http;
	private final JSONObject guide;
	private final String base;
	private final SimpleDateFormat wsDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	// Social state.
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	private final Map<Integer, Map<Integer, Integer>> attractionVotes = new HashMap<Integer, Map<Integer, Integer>>();
	private final Set<String> follows = new HashSet<String>();
	private final List<int[]> mentions = new ArrayList<int[]>();
	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	// Twitter OAuth: request token -> secret, authorized request token -> verifier and screen
	// name, access token -> secret and screen name.
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	private final Map<String, String[]> verifiers = new HashMap<String, String[]>();
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();
	// What was posted on the users' behalf: "twitter name: text" and "facebook name: text".
	private final List<String> posts = new ArrayList<String>();
	private int nextUserId = 1;
	private int nextCommentId = 1;

	static class User {
		int id;
		String network;
		String name;
		String token;
		String secret;
		String photoUrl;
		String gameCenterId;
		String birthDate;
		String gender;
		String location;
		double latitude;
		double longitude;
		boolean moderator;
		Date creationDate = new Date();
		Date lastSeen = new Date();
	}

	static class Comment {
		int id;
		int attraction;
		int user;
		int parent;
		String text;
		String image;
		Date time;
		final Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
		final Map<Integer, Date> voteTimes = new HashMap<Integer, Date>();
		final Set<Integer> flags = new HashSet<Integer>();
	}

	private GuideServer(int port) throws IOException, JSONException {
		wsDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		guide = new JSONObject(new String(read(new File(HOME, "guide.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/rest/resources";
		seed();
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public static GuideServer start(int port) throws IOException {
		try {
			GuideServer server = new GuideServer(port);
			server.http.start();
			return server;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		GuideServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Guide web service replacement at " + server.getBaseUrl());
	}

	/** The address the app's "guide.ws.server" setting takes. */
	public String getBaseUrl() {
		return base;
	}

	/** Twitter's address, for twitter4j's own configuration keys. */
	public String getTwitterUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/twitter/";
	}

	public void stop() {
		http.stop(0);
	}

	private void seed() throws JSONException {
		JSONArray seedUsers = guide.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			User user = newUser(u.getString("network"), u.getString("name"), "seed-token-" + (i + 1), null);
			user.moderator = u.optBoolean("moderator");
		}
		JSONArray seedComments = guide.getJSONArray("comments");
		for (int i = 0; i < seedComments.length(); i++) {
			JSONObject c = seedComments.getJSONObject(i);
			Comment comment = newComment(c.getInt("attraction"), c.getInt("user"), 0, c.getString("text"), null);
			comment.time = parseDate(c.getString("time"));
			JSONArray likes = c.optJSONArray("likes");
			for (int j = 0; likes != null && j < likes.length(); j++) {
				comment.votes.put(likes.getInt(j), 1);
				comment.voteTimes.put(likes.getInt(j), comment.time);
			}
		}
	}

	/* ------------------------------------------------------------------ routing */

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/twitter/")) {
				twitter(ex, path.substring("/twitter".length()), method, q);
				return;
			}
			if (path.startsWith("/rest/resources/Media/")) {
				media(ex, path.substring("/rest/resources/Media/".length()));
				return;
			}
			String p = path.startsWith("/rest/resources") ? path.substring("/rest/resources".length()) : path;
			Object reply = route(method, p, q, ex);
			if (reply == null) {
				send(ex, 404, error(ERROR_NOT_FOUND, "Not found: " + p));
			} else {
				send(ex, reply instanceof JSONObject && ((JSONObject) reply).has("error") ? 400 : 200, reply.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, error(ERROR_REQUEST, String.valueOf(e.getMessage())));
		}
	}

	private Matcher m;

	private boolean is(String regex, String path) {
		m = Pattern.compile(regex).matcher(path);
		return m.matches();
	}

	private Object route(String method, String p, Map<String, String> q, HttpExchange ex) throws Exception {
		String g = "/Guides/(\\w+)";
		String gl = g + "/(\\w+)";
		if (method.equals("GET")) {
			if (is(gl + "/Properties", p)) return properties();
			if (is(gl + "/Categories", p)) return categories(0, m.group(2), q, q.containsKey("page"));
			if (is(gl + "/Categories/(\\d+)/Subcategories", p)) return categories(Integer.parseInt(m.group(3)), m.group(2), q, true);
			if (is(gl + "/Categories/(\\d+)/Attractions", p)) return attractions(byCategory(Integer.parseInt(m.group(3))), q, false, null);
			if (is(gl + "/Attractions", p)) return attractions(allAttractions(), q, false, null);
			if (is(gl + "/Attractions/Search", p)) return attractions(search(q.get("text")), q, false, null);
			if (is(gl + "/Attractions/Featured", p)) return attractions(featured(), q, true, null);
			if (is(gl + "/Attractions/NearBy", p)) return nearBy(q);
			if (is(gl + "/Attractions/(\\d+)/Summary", p)) return summary(Integer.parseInt(m.group(3)));
			if (is(gl + "/Attractions/(\\d+)", p)) return detail(Integer.parseInt(m.group(3)));
			if (is(gl + "/Infos", p)) return infos(q);
			if (is(g + "/Notifications", p)) return notifications();
			if (is("/Geocode", p)) return geocode(q.get("latlng"));
			if (is(gl + "/Attractions/(\\d+)/Comments", p)) return commentList(Integer.parseInt(m.group(3)), q, viewer(q));
			if (is(gl + "/Comments/Top", p)) return topComments(q, viewer(q));
			if (is(gl + "/Attractions/(\\d+)/Comments/(\\d+)/Conversation", p)) return conversation(Integer.parseInt(m.group(4)), q, viewer(q));
			if (is("/Attractions/(\\d+)/Votes", p)) return attractionVotes(Integer.parseInt(m.group(1)), viewer(q));
			if (is(g + "/Users/Top", p)) return topCommenters(q);
			if (is(g + "/Users/Search", p)) return searchUsers(q);
			if (is(g + "/Users/(\\d+)", p)) return profile(Integer.parseInt(m.group(2)), q.get("viewer"), false);
			if (is(gl + "/Users/(\\d+)/Activity", p)) return activity(Integer.parseInt(m.group(3)), q);
			if (is(gl + "/Users/(\\d+)/Wall", p)) return wall(Integer.parseInt(m.group(3)), q);
			if (is(gl + "/Users/(\\d+)/Mentions", p)) return mentionList(Integer.parseInt(m.group(3)), q);
		} else if (method.equals("POST")) {
			if (is(g + "/Attractions/(\\d+)/Comments", p)) return postComment(Integer.parseInt(m.group(2)), 0, body(ex), null);
			if (is(gl + "/Attractions/(\\d+)/Comments/Image", p)) return postImageComment(ex, Integer.parseInt(m.group(3)), 0);
			if (is(gl + "/Attractions/(\\d+)/Comments/(\\d+)/Replies/Image", p)) return postImageComment(ex, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
			if (is("/Comments/(\\d+)/Replies", p)) return reply(Integer.parseInt(m.group(1)), body(ex), null);
			if (is("/Votes", p)) return voteAttraction(body(ex));
			if (is("/CommentVotes", p)) return voteComment(body(ex));
			if (is("/Subscriptions", p)) return subscribe(body(ex));
			if (is(g + "/Users", p)) return createUser(body(ex));
			if (is(gl + "/Devices", p)) return device(body(ex), true);
		} else if (method.equals("PUT")) {
			if (is(g + "/Users/(\\d+)", p)) return updateUser(Integer.parseInt(m.group(2)), body(ex), q);
			if (is(gl + "/Devices", p)) return device(body(ex), false);
		}
		return null;
	}

	/* ------------------------------------------------------------------ guide content */

	private JSONObject properties() throws JSONException {
		return new JSONObject(guide.getJSONObject("properties").toString());
	}

	private String mediaUrl(String folder, String file) {
		return file == null ? null : base + "/Media/" + folder + "/" + file;
	}

	private List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray array = guide.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private JSONObject attraction(int id) throws JSONException {
		for (JSONObject a : list("attractions")) {
			if (a.getInt("id") == id) return a;
		}
		return null;
	}

	private JSONObject category(int id) throws JSONException {
		for (JSONObject c : list("categories")) {
			if (c.getInt("id") == id) return c;
		}
		return null;
	}

	private List<JSONObject> allAttractions() throws JSONException {
		return list("attractions");
	}

	private boolean inCategory(JSONObject a, int idCat) throws JSONException {
		JSONArray cats = a.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getInt(i) == idCat) return true;
		}
		return false;
	}

	/** The attractions of a category and of its subcategories. */
	private List<JSONObject> byCategory(int idCat) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : list("attractions")) {
			boolean in = inCategory(a, idCat);
			for (JSONObject c : list("categories")) {
				if (c.getInt("parent") == idCat && inCategory(a, c.getInt("id"))) in = true;
			}
			if (in) out.add(a);
		}
		return out;
	}

	private List<JSONObject> featured() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : list("attractions")) {
			if (a.optBoolean("featured")) out.add(a);
		}
		return out;
	}

	private List<JSONObject> search(String text) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
		for (JSONObject a : list("attractions")) {
			if (a.getString("name").toLowerCase(Locale.ROOT).contains(t)) out.add(a);
		}
		return out;
	}

	private String categoryNames(JSONObject a) throws JSONException {
		StringBuilder sb = new StringBuilder();
		JSONArray cats = a.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = category(cats.getInt(i));
			if (c == null || c.getInt("id") == 16320 || c.getInt("id") == 15902) continue;
			if (sb.length() > 0) sb.append(", ");
			sb.append(c.getString("name"));
		}
		return sb.toString();
	}

	private String categoryIds(JSONObject a) throws JSONException {
		JSONArray cats = a.getJSONArray("categories");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cats.length(); i++) {
			if (sb.length() > 0) sb.append(",");
			sb.append(cats.getInt(i));
		}
		return sb.toString();
	}

	/** An attraction in the list form (A). */
	private JSONObject item(JSONObject a, boolean featuredList) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", a.getInt("id"));
		o.put("name", a.getString("name"));
		o.put("uri", base + "/Attractions/" + a.getInt("id"));
		o.put("categories", categoryNames(a));
		o.put("iconUrl", mediaUrl("images", a.optString("icon", null)));
		o.put("latitude", a.getDouble("latitude"));
		o.put("longitude", a.getDouble("longitude"));
		o.put("featured", a.optBoolean("featured"));
		if (featuredList) {
			JSONArray images = a.optJSONArray("images");
			o.put("firstImageUrl", images != null && images.length() > 0 ? mediaUrl("images", images.getString(0)) : JSONObject.NULL);
			o.put("categoriesId", categoryIds(a));
		}
		return o;
	}

	private int page(Map<String, String> q) {
		try {
			return Math.max(1, Integer.parseInt(q.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private int size(Map<String, String> q, int dflt) {
		try {
			return Math.max(1, Integer.parseInt(q.get("size")));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The items of the requested page and the address of the next page, if there is one. */
	private <T> List<T> pageOf(List<T> all, Map<String, String> q, JSONObject reply, String key) throws JSONException {
		int page = page(q), size = size(q, 20);
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		reply.put("next", to < all.size() ? key + "?page=" + (page + 1) + "&size=" + size : JSONObject.NULL);
		return all.subList(from, to);
	}

	private JSONObject attractions(List<JSONObject> all, Map<String, String> q, boolean featuredList, double[] from) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (JSONObject a : pageOf(all, q, reply, "attractions")) {
			out.put(item(a, featuredList));
		}
		reply.put("attractions", out);
		return reply;
	}

	private int count(int idCat) throws JSONException {
		return byCategory(idCat).size();
	}

	/** Top-level categories (parent 0) or the subcategories of parent. */
	private JSONObject categories(int parent, String lang, Map<String, String> q, boolean paged) throws JSONException {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject c : list("categories")) {
			if (c.getInt("parent") == parent) chosen.add(c);
		}
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (JSONObject c : paged ? pageOf(chosen, q, reply, "categories") : chosen) {
			JSONObject o = new JSONObject();
			int id = c.getInt("id");
			o.put("id", id);
			o.put("name", c.getString("name"));
			o.put("uri", base + "/Categories/" + id);
			o.put("description", c.getString("description"));
			o.put("iconUrl", mediaUrl("images", c.optString("icon", null)));
			o.put("menu", c.optBoolean("menu", true));
			o.put("categoryAttractions", new JSONObject().put("count", count(id)).put("uri", base + "/Categories/" + id + "/Attractions"));
			JSONArray subs = new JSONArray();
			for (JSONObject s : list("categories")) {
				if (s.getInt("parent") == id) subs.put(new JSONObject().put("categoryAttractions", new JSONObject().put("count", count(s.getInt("id")))));
			}
			o.put("subcategories", subs);
			out.put(o);
		}
		if (!paged) reply.put("next", JSONObject.NULL);
		reply.put("categories", out);
		reply.put("browseAllAttractions", new JSONObject().put("count", guide.getInt("browseAllAttractions"))
				.put("iconUrl", JSONObject.NULL).put("uri", base + "/Attractions"));
		return reply;
	}

	private JSONObject summary(int id) throws JSONException {
		JSONObject a = attraction(id);
		return a == null ? new JSONObject(error(ERROR_GONE, "The place is no longer in the guide")) : item(a, false);
	}

	/** The detail (D) of an attraction. */
	private JSONObject detail(int id) throws JSONException {
		JSONObject a = attraction(id);
		if (a == null) return new JSONObject(error(ERROR_GONE, "The place is no longer in the guide"));
		JSONObject o = item(a, false);
		Map<Integer, Integer> votes = votesOf(id);
		o.put("positiveVotes", Collections.frequency(votes.values(), 1));
		o.put("negativeVotes", Collections.frequency(votes.values(), -1));
		for (String key : new String[] { "url", "address", "description", "shortDescription", "phone", "mail", "videoChannel" }) {
			o.put(key, a.has(key) ? a.get(key) : JSONObject.NULL);
		}
		o.put("categoriesId", categoryIds(a));
		JSONArray images = new JSONArray();
		JSONArray files = a.optJSONArray("images");
		for (int i = 0; files != null && i < files.length(); i++) {
			images.put(mediaUrl("images", files.getString(i)));
		}
		if (a.has("icon")) images.put(mediaUrl("images", "_icon_" + a.getString("icon")));
		o.put("images", images);
		if (a.has("rates")) o.put("rates", a.getJSONArray("rates"));
		if (a.has("scheduleLines")) o.put("scheduleLines", a.getJSONArray("scheduleLines"));
		if (a.has("panorama")) {
			JSONObject sides = a.getJSONObject("panorama"), pano = new JSONObject();
			for (String side : new String[] { "front", "back", "left", "right", "top", "bottom" }) {
				pano.put(side, mediaUrl("panorama", sides.getString(side)));
			}
			o.put("panorama", pano);
		}
		return o;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** The attractions of the given categories within radius km, nearest first. */
	private JSONObject nearBy(Map<String, String> q) throws JSONException {
		String[] coord = q.get("coordinates").split(",");
		final double lat = Double.parseDouble(coord[0]), lon = Double.parseDouble(coord[1]);
		double radius = Double.parseDouble(q.get("radius"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String cat : q.get("categories").split(",")) {
			for (JSONObject a : byCategory(Integer.parseInt(cat.trim()))) {
				if (!found.contains(a) && distanceKm(lat, lon, a.getDouble("latitude"), a.getDouble("longitude")) <= radius) found.add(a);
			}
		}
		final Map<JSONObject, Double> km = new HashMap<JSONObject, Double>();
		for (JSONObject a : found) km.put(a, distanceKm(lat, lon, a.getDouble("latitude"), a.getDouble("longitude")));
		Collections.sort(found, (x, y) -> Double.compare(km.get(x), km.get(y)));
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (JSONObject a : pageOf(found, q, reply, "nearby")) {
			out.put(item(a, false).put("distance", String.valueOf(km.get(a))));
		}
		reply.put("attractions", out);
		return reply;
	}

	private JSONObject infos(Map<String, String> q) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (JSONObject i : pageOf(list("infos"), q, reply, "infos")) {
			out.put(new JSONObject().put("id", i.getInt("id")).put("title", i.getString("title")).put("uri", i.getString("content")));
		}
		reply.put("infos", out);
		return reply;
	}

	private JSONObject notifications() throws JSONException {
		return new JSONObject().put("notifications", guide.getJSONArray("notifications"));
	}

	/** The nearest known place to "lat,lon". */
	private JSONObject geocode(String latlng) throws JSONException {
		String[] c = latlng.split(",");
		double lat = Double.parseDouble(c[0]), lon = Double.parseDouble(c[1]);
		JSONObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (JSONObject place : list("places")) {
			double km = distanceKm(lat, lon, place.getDouble("latitude"), place.getDouble("longitude"));
			if (km < bestKm) {
				bestKm = km;
				best = place;
			}
		}
		JSONArray results = new JSONArray();
		if (best != null) {
			results.put(new JSONObject().put("types", new JSONArray().put("administrative_area_level_3").put("political"))
					.put("formatted_address", best.getString("name")));
		}
		return new JSONObject().put("results", results).put("status", best != null ? "OK" : "ZERO_RESULTS");
	}

	/* ------------------------------------------------------------------ users */

	private User newUser(String network, String name, String token, String secret) {
		User u = new User();
		u.id = nextUserId++;
		u.network = network;
		u.name = name;
		u.token = token;
		u.secret = secret;
		u.photoUrl = mediaUrl("users", "user.png");
		users.put(u.id, u);
		tokens.put(token, u);
		return u;
	}

	/** The user the tokens of a request (query or "appUser") belong to, null when none is given. */
	private User viewer(Map<String, String> q) {
		String token = q.get("facebookAccessToken") != null ? q.get("facebookAccessToken") : q.get("twitterOAuthToken");
		return token == null ? null : tokens.get(token);
	}

	private boolean hasToken(Map<String, String> q) {
		return q.get("facebookAccessToken") != null || q.get("twitterOAuthToken") != null;
	}

	private User author(JSONObject appUser) throws JSONException {
		if (appUser == null) return null;
		String token = appUser.optString("facebookAccessToken", null);
		if (token == null) token = appUser.optString("twitterOAuthToken", null);
		return token == null ? null : tokens.get(token);
	}

	private JSONObject userJSON(User u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", u.id);
		o.put(u.network.equals("twitter") ? "twitterName" : "facebookName", u.name);
		if (u.network.equals("facebook")) o.put("facebookId", "fb" + u.id);
		o.put("photoUrl", u.photoUrl);
		o.put("moderator", u.moderator);
		return o;
	}

	private Object createUser(JSONObject body) throws JSONException {
		String fb = body.optString("facebookAccessToken", null);
		String tw = body.optString("twitterOAuthToken", null);
		User u = tokens.get(fb != null ? fb : tw);
		if (u == null) {
			if (fb != null) {
				u = newUser("facebook", "Facebook user " + nextUserId, fb, null);
			} else if (tw != null && accessTokens.containsKey(tw)
					&& accessTokens.get(tw)[0].equals(body.optString("twitterOAuthTokenSecret"))) {
				// Each sign-in brings a new token: the account's screen name finds its user.
				for (User known : users.values()) {
					if (known.network.equals("twitter") && known.name.equals(accessTokens.get(tw)[1])) u = known;
				}
				if (u == null) {
					u = newUser("twitter", accessTokens.get(tw)[1], tw, accessTokens.get(tw)[0]);
				} else {
					u.token = tw;
					u.secret = accessTokens.get(tw)[0];
					tokens.put(tw, u);
				}
			} else {
				return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
			}
		}
		u.lastSeen = new Date();
		return profile(u.id, null, true);
	}

	private Object updateUser(int id, JSONObject body, Map<String, String> q) throws JSONException {
		User u = users.get(id);
		User caller = viewer(q) != null ? viewer(q) : author(body);
		if (u == null || caller != u) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		u.gameCenterId = body.optString("gameCenterId", u.gameCenterId);
		u.birthDate = body.optString("birthDate", u.birthDate);
		u.gender = body.optString("gender", u.gender);
		u.location = body.optString("location", u.location);
		u.latitude = Double.parseDouble(body.optString("latitude", String.valueOf(u.latitude)));
		u.longitude = Double.parseDouble(body.optString("longitude", String.valueOf(u.longitude)));
		u.lastSeen = new Date();
		return profile(id, null, true);
	}

	private int unreadMentions(int userId) {
		int n = 0;
		for (int[] mention : mentions) {
			if (mention[0] == userId && mention[2] == 0) n++;
		}
		return n;
	}

	private int countFollows(int id, boolean following) {
		int n = 0;
		for (String f : follows) {
			String[] pair = f.split(">");
			if (Integer.parseInt(pair[following ? 0 : 1]) == id) n++;
		}
		return n;
	}

	/** The profile (PR) of a user; viewer is the user asking whether they follow it. */
	private Object profile(int id, String viewerId, boolean own) throws JSONException {
		User u = users.get(id);
		if (u == null) return new JSONObject(error(ERROR_NOT_FOUND, "No such user"));
		JSONObject p = userJSON(u);
		p.put("gameCenterId", u.gameCenterId != null ? u.gameCenterId : JSONObject.NULL);
		p.put("birthDate", u.birthDate != null ? u.birthDate : JSONObject.NULL);
		p.put("gender", u.gender != null ? u.gender : JSONObject.NULL);
		p.put("location", u.location != null ? u.location : JSONObject.NULL);
		p.put("latitude", u.latitude);
		p.put("longitude", u.longitude);
		p.put("lastSeen", wsDate.format(u.lastSeen));
		p.put("creationDate", wsDate.format(u.creationDate));
		JSONObject reply = new JSONObject().put("profile", p);
		reply.put("unreadMentions", unreadMentions(id));
		reply.put("following", String.valueOf(countFollows(id, true)));
		reply.put("followers", String.valueOf(countFollows(id, false)));
		reply.put("subscribed", viewerId != null && follows.contains(viewerId + ">" + id));
		return reply;
	}

	private Object subscribe(JSONObject body) throws JSONException {
		int me = body.getInt("appUserId"), other = body.getInt("appUserSubscribedId");
		if (!users.containsKey(me) || !users.containsKey(other)) return new JSONObject(error(ERROR_NOT_FOUND, "No such user"));
		String pair = me + ">" + other;
		boolean subscribed = !follows.remove(pair);
		if (subscribed) follows.add(pair);
		return new JSONObject().put("subscribed", subscribed);
	}

	private JSONObject usersList(List<User> all, Map<String, String> q) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (User u : pageOf(all, q, reply, "users")) out.put(userJSON(u));
		return reply.put("users", out);
	}

	private JSONObject searchUsers(Map<String, String> q) throws JSONException {
		List<User> found = new ArrayList<User>();
		String text = q.get("text") == null ? "" : q.get("text").toLowerCase(Locale.ROOT);
		for (User u : users.values()) {
			if (u.name.toLowerCase(Locale.ROOT).contains(text)) found.add(u);
		}
		return usersList(found, q);
	}

	/** Users by the number of comments they wrote. */
	private JSONObject topCommenters(Map<String, String> q) throws JSONException {
		final Map<Integer, Integer> written = new HashMap<Integer, Integer>();
		for (Comment c : comments.values()) written.merge(c.user, 1, Integer::sum);
		List<User> all = new ArrayList<User>();
		for (User u : users.values()) if (written.containsKey(u.id)) all.add(u);
		Collections.sort(all, (a, b) -> written.get(b.id) - written.get(a.id));
		return usersList(all, q);
	}

	/* ------------------------------------------------------------------ comments and votes */

	private Comment newComment(int attraction, int user, int parent, String text, String image) {
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.attraction = attraction;
		c.user = user;
		c.parent = parent;
		c.text = text;
		c.image = image;
		c.time = new Date();
		comments.put(c.id, c);
		return c;
	}

	private String attractionName(int id) throws JSONException {
		JSONObject a = attraction(id);
		return a != null ? a.getString("name") : "";
	}

	private boolean inConversation(Comment c) {
		if (c.parent != 0) return true;
		for (Comment other : comments.values()) {
			if (other.parent == c.id) return true;
		}
		return false;
	}

	/** A comment (CO) as the viewer sees it. */
	private JSONObject commentJSON(Comment c, User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(c.id));
		o.put("text", c.text != null ? c.text : JSONObject.NULL);
		o.put("image", c.image != null ? c.image : JSONObject.NULL);
		o.put("time", wsDate.format(c.time));
		o.put("likes", Collections.frequency(c.votes.values(), 1));
		o.put("dislikes", Collections.frequency(c.votes.values(), -1));
		Integer vote = viewer != null ? c.votes.get(viewer.id) : null;
		o.put("vote", vote != null ? String.valueOf(vote) : JSONObject.NULL);
		o.put("flagged", viewer != null && c.flags.contains(viewer.id));
		o.put("inConversation", inConversation(c));
		o.put("appUser", userJSON(users.get(c.user)));
		String name = attractionName(c.attraction);
		o.put("attraction", new JSONObject().put("id", c.attraction)
				.put("localizedAttractions", new JSONArray().put(new JSONObject().put("name", name))));
		o.put("name", name);
		return o;
	}

	private int score(Comment c) {
		return Collections.frequency(c.votes.values(), 1) - Collections.frequency(c.votes.values(), -1);
	}

	/** An attraction's comments, newest first, and on the first page its best-liked one. */
	private JSONObject commentList(int attraction, Map<String, String> q, User viewer) throws JSONException {
		if (hasToken(q) && viewer == null) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		List<Comment> all = new ArrayList<Comment>();
		Comment top = null;
		for (Comment c : comments.values()) {
			if (c.attraction == attraction && c.parent == 0) {
				all.add(0, c);
				if (score(c) > 0 && (top == null || score(c) > score(top))) top = c;
			}
		}
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (Comment c : pageOf(all, q, reply, "comments")) out.put(commentJSON(c, viewer));
		reply.put("comments", out);
		reply.put("topComment", top != null && page(q) == 1 ? commentJSON(top, viewer) : JSONObject.NULL);
		return reply;
	}

	/** The best-liked comment of each attraction, best first. */
	private JSONObject topComments(Map<String, String> q, User viewer) throws JSONException {
		Map<Integer, Comment> best = new LinkedHashMap<Integer, Comment>();
		for (Comment c : comments.values()) {
			Comment b = best.get(c.attraction);
			if (c.parent == 0 && score(c) > 0 && (b == null || score(c) > score(b))) best.put(c.attraction, c);
		}
		List<Comment> all = new ArrayList<Comment>(best.values());
		Collections.sort(all, (a, b) -> score(b) - score(a));
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		boolean first = true;
		for (Comment c : pageOf(all, q, reply, "comments")) {
			out.put(commentJSON(c, viewer).put("king", first && page(q) == 1));
			first = false;
		}
		return reply.put("comments", out);
	}

	/**
	 * A comment and its replies, oldest first. The newest CONVERSATION_PAGE come at once; "prev"
	 * is the address of the older ones.
	 */
	private JSONObject conversation(int idComment, Map<String, String> q, User viewer) throws JSONException {
		Comment root = comments.get(idComment);
		if (root == null) return new JSONObject(error(ERROR_NOT_FOUND, "No such comment"));
		if (root.parent != 0) root = comments.get(root.parent);
		List<Comment> all = new ArrayList<Comment>();
		all.add(root);
		for (Comment c : comments.values()) {
			if (c.parent == root.id) all.add(c);
		}
		int before = q.get("before") != null ? Integer.parseInt(q.get("before")) : all.size();
		int from = Math.max(0, before - 10);
		JSONArray out = new JSONArray();
		for (Comment c : all.subList(from, before)) out.put(commentJSON(c, viewer));
		JSONObject reply = new JSONObject().put("comments", out);
		if (from > 0) {
			StringBuilder prev = new StringBuilder(base + "/Guides/" + guide.getString("apiId") + "/en/Attractions/" + root.attraction
					+ "/Comments/" + root.id + "/Conversation?before=" + from);
			for (String key : new String[] { "facebookAccessToken", "twitterOAuthToken", "twitterOAuthTokenSecret" }) {
				if (q.get(key) != null) prev.append('&').append(key).append('=').append(q.get(key));
			}
			reply.put("prev", prev.toString());
		} else {
			reply.put("prev", JSONObject.NULL);
		}
		return reply;
	}

	private Object postComment(int attraction, int parent, JSONObject body, String image) throws JSONException {
		User u = author(body.optJSONObject("appUser"));
		if (u == null) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		if (attraction(attraction) == null) return new JSONObject(error(ERROR_GONE, "The place is no longer in the guide"));
		String text = body.optString("text", null);
		if ((text == null || text.trim().isEmpty()) && image == null) return new JSONObject(error(ERROR_REQUEST, "The comment is empty"));
		Comment c = newComment(attraction, u.id, parent, text, image);
		u.lastSeen = c.time;
		share(body.optJSONObject("appUser"), u, text != null ? text : image);
		if (text != null) {
			for (User mentioned : users.values()) {
				// The app names a user as "@", the first word of the name and a space.
				if (mentioned != u && (text + " ").contains("@" + mentioned.name.split(" ")[0] + " ")) mentions.add(new int[] { mentioned.id, c.id, 0 });
			}
		}
		return commentJSON(c, u);
	}

	private Object reply(int idComment, JSONObject body, String image) throws JSONException {
		Comment parent = comments.get(idComment);
		if (parent == null) return new JSONObject(error(ERROR_NOT_FOUND, "No such comment"));
		return postComment(parent.attraction, parent.parent != 0 ? parent.parent : parent.id, body, image);
	}

	private Object postImageComment(HttpExchange ex, int attraction, int idComment) throws Exception {
		Map<String, byte[]> parts = multipart(ex);
		JSONObject body = new JSONObject(new String(parts.get("comment"), StandardCharsets.UTF_8));
		String file = UUID.randomUUID() + ".jpg";
		File dir = new File(System.getProperty("java.io.tmpdir"), "guideserver-uploads");
		dir.mkdirs();
		try (OutputStream out = new java.io.FileOutputStream(new File(dir, file))) {
			out.write(parts.get("image"));
		}
		String url = mediaUrl("uploads", file);
		return idComment == 0 ? postComment(attraction, 0, body, url) : reply(idComment, body, url);
	}

	private Map<Integer, Integer> votesOf(int attraction) {
		Map<Integer, Integer> votes = attractionVotes.get(attraction);
		if (votes == null) {
			votes = new HashMap<Integer, Integer>();
			attractionVotes.put(attraction, votes);
		}
		return votes;
	}

	private JSONObject attractionVotes(int attraction, User viewer) throws JSONException {
		Map<Integer, Integer> votes = votesOf(attraction);
		JSONObject reply = new JSONObject();
		reply.put("positiveVotes", Collections.frequency(votes.values(), 1));
		reply.put("negativeVotes", Collections.frequency(votes.values(), -1));
		Integer mine = viewer != null ? votes.get(viewer.id) : null;
		reply.put("appUserAttractions", new JSONObject().put("userVote",
				new JSONObject().put("vote", mine != null ? String.valueOf(mine) : "0")));
		return reply;
	}

	/** A like (1), dislike (-1) or withdrawal (0) of the user's vote on an attraction. */
	private Object voteAttraction(JSONObject body) throws JSONException {
		User u = author(body.optJSONObject("appUser"));
		if (u == null) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		int attraction = body.getJSONObject("attraction").getInt("id");
		int vote = body.getInt("vote");
		if (vote == 0) votesOf(attraction).remove(u.id);
		else {
			votesOf(attraction).put(u.id, vote);
			share(body.optJSONObject("appUser"), u, (vote > 0 ? "likes " : "dislikes ") + attractionName(attraction));
		}
		return attractionVotes(attraction, u);
	}

	/** A vote or flag on a comment; vote "0" withdraws the user's vote. */
	private Object voteComment(JSONObject body) throws JSONException {
		User u = author(body.optJSONObject("appUser"));
		if (u == null) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		Comment c = comments.get(body.getJSONObject("comment").getInt("id"));
		if (c == null) return new JSONObject(error(ERROR_NOT_FOUND, "No such comment"));
		if (!body.isNull("vote")) {
			int vote = body.getInt("vote");
			if (vote == 0) c.votes.remove(u.id);
			else {
				c.votes.put(u.id, vote);
				c.voteTimes.put(u.id, new Date());
				share(body.optJSONObject("appUser"), u, (vote > 0 ? "likes " : "dislikes ") + "a comment on " + attractionName(c.attraction));
			}
		}
		if (!body.isNull("flag") && body.getBoolean("flag")) c.flags.add(u.id);
		Integer vote = c.votes.get(u.id);
		return new JSONObject().put("vote", vote != null ? String.valueOf(vote) : "0").put("flag", c.flags.contains(u.id));
	}

	private JSONObject commentsPage(List<JSONObject> all, Map<String, String> q) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray out = new JSONArray();
		for (JSONObject o : pageOf(all, q, reply, "comments")) out.put(o);
		return reply.put("comments", out);
	}

	/** What the user did: the comments they wrote and their votes on comments, newest first. */
	private Object activity(int id, Map<String, String> q) throws JSONException {
		User u = users.get(id);
		if (u == null) return new JSONObject(error(ERROR_NOT_FOUND, "No such user"));
		List<Object[]> events = new ArrayList<Object[]>();
		for (Comment c : comments.values()) {
			if (c.user == id) events.add(new Object[] { c.time, commentJSON(c, null).put("vote", JSONObject.NULL) });
			if (c.votes.containsKey(id)) events.add(new Object[] { c.voteTimes.get(id), commentJSON(c, u) });
		}
		return commentsPage(newestFirst(events), q);
	}

	/** What the users this one follows did. */
	private Object wall(int id, Map<String, String> q) throws JSONException {
		if (hasToken(q) && viewer(q) == null) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		List<Object[]> events = new ArrayList<Object[]>();
		for (Comment c : comments.values()) {
			for (User other : users.values()) {
				if (!follows.contains(id + ">" + other.id)) continue;
				if (c.user == other.id) events.add(new Object[] { c.time, commentJSON(c, null) });
				if (c.votes.containsKey(other.id)) {
					events.add(new Object[] { c.voteTimes.get(other.id),
							commentJSON(c, other).put("actionAppUser", userJSON(other)) });
				}
			}
		}
		return commentsPage(newestFirst(events), q);
	}

	/** The comments mentioning the user; reading them marks them read. */
	private Object mentionList(int id, Map<String, String> q) throws JSONException {
		if (hasToken(q) && viewer(q) == null) return new JSONObject(error(ERROR_TOKEN, "The session has expired"));
		List<Object[]> events = new ArrayList<Object[]>();
		for (int[] mention : mentions) {
			if (mention[0] == id) {
				Comment c = comments.get(mention[1]);
				events.add(new Object[] { c.time, commentJSON(c, users.get(id)) });
				mention[2] = 1;
			}
		}
		return commentsPage(newestFirst(events), q);
	}

	private static List<JSONObject> newestFirst(List<Object[]> events) {
		Collections.sort(events, (a, b) -> ((Date) b[0]).compareTo((Date) a[0]));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object[] e : events) out.add((JSONObject) e[1]);
		return out;
	}

	/* ------------------------------------------------------------------ push devices */

	/** Registers (POST) or updates (PUT) a device; the reply carries its ARN. */
	private Object device(JSONObject body, boolean create) throws JSONException {
		String key = body.optString("amazonArn", body.optString("registrationId", null));
		if (key == null) return new JSONObject(error(ERROR_REQUEST, "No device id"));
		JSONObject d = devices.get(key);
		if (d == null) {
			if (!create) return new JSONObject(error(ERROR_NOT_FOUND, "No such device"));
			d = new JSONObject().put("amazonArn", "arn:guide:device:" + UUID.randomUUID()).put("pushEnabled", true)
					.put("pushEnabledMentions", true);
			devices.put(d.getString("amazonArn"), d);
		}
		if (body.has("registrationId")) {
			d.put("registrationId", body.getString("registrationId"));
			devices.put(body.getString("registrationId"), d);
		}
		if (body.has("pushEnabled")) d.put("pushEnabled", body.getBoolean("pushEnabled"));
		if (body.has("pushEnabledMentions")) d.put("pushEnabledMentions", body.getBoolean("pushEnabledMentions"));
		d.put("appVersion", body.optString("appVersion"));
		return new JSONObject().put("device", d);
	}

	/** The device registered under a registration id or ARN, null when there is none. */
	public JSONObject getDevice(String key) {
		return devices.get(key);
	}

	/** What was posted on the users' behalf, oldest first. */
	public List<String> getPosts() {
		return new ArrayList<String>(posts);
	}

	/** Posts on the user's network when the flag of that network is set. */
	private void share(JSONObject appUser, User u, String text) {
		if (appUser != null && appUser.optBoolean(u.network + "Share")) {
			posts.add(u.network + " " + u.name + ": " + text);
		}
	}

	/* ------------------------------------------------------------------ Twitter */

	private Map<String, String> oauthParams(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, String> params = new HashMap<String, String>(q);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String part : auth.substring(6).split(",")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
			}
		}
		params.putAll(query(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
		return params;
	}

	private void twitter(HttpExchange ex, String path, String method, Map<String, String> q) throws Exception {
		JSONObject conf = guide.getJSONObject("twitter");
		Map<String, String> params = oauthParams(ex, q);
		String consumer = params.get("oauth_consumer_key");
		// Only the consumer key's presence in the configuration is checked; oauth_signature is
		// never verified, while Twitter rejects any request whose signature does not match.
		if (path.startsWith("/oauth/") && !path.equals("/oauth/authenticate") && !path.equals("/oauth/authorize")
				&& (consumer == null || !conf.getJSONObject("consumers").has(consumer))) {
			send(ex, 401, "Invalid consumer key");
			return;
		}
		if (path.equals("/oauth/request_token")) {
			String token = "rt" + UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString();
			requestTokens.put(token, secret);
			send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
			String token = params.get("oauth_token");
			if (!requestTokens.containsKey(token)) {
				send(ex, 401, "Invalid request token");
				return;
			}
			String verifier = UUID.randomUUID().toString().substring(0, 8);
			String screenName = params.get("screen_name") != null ? params.get("screen_name") : conf.getString("defaultScreenName");
			verifiers.put(token, new String[] { verifier, screenName });
			ex.getResponseHeaders().add("Location", conf.getString("callback") + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(ex, 302, "");
		} else if (path.equals("/oauth/access_token")) {
			String[] v = verifiers.remove(params.get("oauth_token"));
			if (v == null || !v[0].equals(params.get("oauth_verifier"))) {
				send(ex, 401, "Invalid verifier");
				return;
			}
			requestTokens.remove(params.get("oauth_token"));
			// The user_id is the current user count plus 100, so it changes between sign-ins,
			// while Twitter always returns the account's own fixed id.
			String token = (users.size() + 100) + "-" + UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString();
			accessTokens.put(token, new String[] { secret, v[1] });
			send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + token.split("-")[0] + "&screen_name=" + v[1]);
		} else {
			String[] account = accessTokens.get(params.get("oauth_token"));
			if (account == null) {
				send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
			} else if (path.endsWith("/account/verify_credentials.json") || path.endsWith("/users/show.json")) {
				// A screen_name parameter overrides the token's account for both paths; Twitter's
				// verify_credentials always describes the signed-in account.
				String name = params.get("screen_name") != null ? params.get("screen_name") : account[1];
				send(ex, 200, twitterUser(name).toString());
			} else if (path.endsWith("/statuses/update.json") && method.equals("POST")) {
				// Any text is accepted and gets one fixed created_at; Twitter stamps the real time
				// and rejects duplicate or over-long statuses.
				posts.add("twitter " + account[1] + ": " + params.get("status"));
				send(ex, 200, new JSONObject().put("id", posts.size()).put("id_str", String.valueOf(posts.size()))
						.put("text", params.get("status")).put("created_at", "Mon Jun 03 10:00:00 +0000 2024")
						.put("user", twitterUser(account[1])).toString());
			} else {
				send(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
			}
		}
	}

	private JSONObject twitterUser(String screenName) throws JSONException {
		return new JSONObject().put("id", Math.abs(screenName.hashCode())).put("id_str", String.valueOf(Math.abs(screenName.hashCode())))
				.put("name", screenName).put("screen_name", screenName)
				.put("profile_image_url", mediaUrl("users", "user.png")).put("created_at", "Mon Jun 03 10:00:00 +0000 2024");
	}

	/* ------------------------------------------------------------------ files and helpers */

	private void media(HttpExchange ex, String name) throws IOException {
		File file = name.startsWith("uploads/")
				? new File(new File(System.getProperty("java.io.tmpdir"), "guideserver-uploads"), name.substring(8))
				: new File(new File(HOME, "media"), name.replaceFirst("^(images|panorama|users)/(_icon_)?", "images/"));
		if (name.contains("..") || !file.isFile()) {
			send(ex, 404, error(ERROR_NOT_FOUND, "No such file"));
			return;
		}
		byte[] data = read(file);
		// Sent as plain bytes: URL.getContent(), which the app's image download uses, hands back a
		// stream for them on the JVM as on Android (the JVM decodes image/* types itself).
		ex.getResponseHeaders().add("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static String error(int code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Date parseDate(String s) {
		try {
			return wsDate.parse(s);
		} catch (java.text.ParseException e) {
			return new Date();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) return out;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) out.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return out;
	}

	private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
		return new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = read(ex.getRequestBody());
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int start = indexOf(data, boundary, 0);
		while (start >= 0) {
			int headerStart = start + boundary.length + 2;
			int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(data, boundary, headerStart);
			if (headerEnd < 0 || next < 0) break;
			String headers = new String(data, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(headers);
			if (name.find()) {
				byte[] content = new byte[next - 2 - (headerEnd + 4)];
				System.arraycopy(data, headerEnd + 4, content, 0, content.length);
				parts.put(name.group(1), content);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] read(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return read(in);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		if (!ex.getResponseHeaders().containsKey("Content-Type")) {
			ex.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		}
		ex.sendResponseHeaders(status, status == 302 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (status != 302) out.write(data);
		}
	}
}
