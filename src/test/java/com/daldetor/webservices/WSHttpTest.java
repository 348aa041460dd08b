/*
 * Checks the app's parsers and its comment, vote and token flows against responses from WSHttp's
 * static calls, with startServer run before every test. Each read test takes the response text,
 * hands it to the matching parser, calls that parser's parse method and then checks one value of
 * the parsed model. Where no parser is used, the text is opened as a JSONObject. The writing tests
 * first create a profile for a token and then send JSON bodies built by appUser. Each writing test
 * uses its own token and its own attraction id.
 */
package com.daldetor.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldetor.GuideTestCase;
import com.daldetor.api.model.AttractionDetailParserJSON;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsCategoriesParserJSON;
import com.daldetor.api.model.CategoriesParserJSON;
import com.daldetor.api.model.FavoritesAttractionsParserJSON;
import com.daldetor.api.model.FeaturedAttractionsParserJSON;
import com.daldetor.api.model.InfosParserJSON;
import com.daldetor.api.model.NearByAttractionsParserJSON;
import com.daldetor.api.model.PropertyParserJSON;
import com.daldetor.api.model.SubCategoriesParserJSON;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.model.LocationMapsParserJSON;
import com.daldetor.views.fragments.social.model.SearchUserProfileParserJSON;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class WSHttpTest extends GuideTestCase {

	/**
	 * These are passed as the first two arguments to most WSHttp calls below, and L also goes to
	 * the detail parser's constructor.
	 */
	private static final String G = "1", L = "en";

	/**
	 * startServer is inherited from GuideTestCase and runs before each test, ahead of any WSHttp
	 * call in it.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/**
	 * Every expected value here is a fact of the served data, such as the first category being
	 * "Monuments" or attraction 101 having two medias and two rates.
	 */
	@Test
	public void eachKindOfContentParsesWithTheAppsParser() throws Exception {
		PropertyParserJSON properties = new PropertyParserJSON(WSHttp.getPropertiesJSON(G, L));
		properties.parseJSONProperties();
		assertEquals("featured", properties.getPropertyJSON().getMenuItems().getMenuItem(0).getType());

		// The trailing "1", "20" pair recurs on every paged call here, while getComments takes
		// "20", "1" in the opposite order and searchUserProfileJSON takes the ints 1, 20.
		CategoriesParserJSON categories = new CategoriesParserJSON(WSHttp.getCategoriesJSON(G, L, true, "1", "20"));
		categories.parseJSONCategories();
		assertEquals("Monuments", categories.getCategoriesJSON().getCategoryItem(0).getName());

		SubCategoriesParserJSON subcategories = new SubCategoriesParserJSON(WSHttp.getSubcategoriesJSON(G, L, 2, "1", "20"));
		subcategories.parseJSONCategories();
		assertEquals(2, subcategories.getCategoriesJSON().getCount());

		AttractionsCategoriesParserJSON inCategory = new AttractionsCategoriesParserJSON(WSHttp.getAttractionsCategoriesJSON(G, L, 1, "1", "20"));
		inCategory.parseJSONAttractionsCategories();
		assertEquals(3, inCategory.getAttractionsCategoriesJSON().getCount());

		FeaturedAttractionsParserJSON featured = new FeaturedAttractionsParserJSON(WSHttp.getFeaturedAttractionsJSON(G, L, "1", "20"));
		featured.parseFeaturedAttractionsJSON();
		assertEquals("Covered Market", featured.getAttractionsJSON().getAttractionItem(2).getName());

		AttractionDetailParserJSON detail = new AttractionDetailParserJSON(WSHttp.getAttractionDetailJSON(G, L, 101), L);
		detail.parseAttractionDetailJSON();
		AttractionJSON walls = detail.getAttractionJSON();
		assertEquals(2, walls.getMedias().getCount());
		assertEquals(2, walls.getRates().getCount());

		InfosParserJSON infos = new InfosParserJSON(WSHttp.getInfosJSON(G, L, "1", "20"));
		infos.parseJSONInfos();
		assertEquals("Getting here", infos.getInfosJSON().getAboutItem(0).getTitle());

		NearByAttractionsParserJSON nearBy = new NearByAttractionsParserJSON(
				WSHttp.getNearByAttractionsDetailJSON(G, L, "40.4168,-3.7038", "1", "1,4", "1", "20"));
		nearBy.parseJSONNearByAttractions();
		assertEquals(4, nearBy.getAttractionsCategoriesJSON().getCount());

		FavoritesAttractionsParserJSON favourite = new FavoritesAttractionsParserJSON(WSHttp.getFavoritesAttractionsDetailJSON(G, L, 103));
		favourite.parseFavoriteAttractionsJSON();
		assertEquals("Bell Tower", favourite.getFavoriteAttractionJSON().getName());

		// No parser is used for notifications, so the raw text must hold a top-level
		// "notifications" array, here of three entries.
		assertEquals(3, new JSONObject(WSHttp.getNotificationsAmazon(G)).getJSONArray("notifications").length());
		// parseJSONLocationMaps returns the place name itself rather than filling a model to read
		// back.
		assertEquals("Fennolin, North Hill", new LocationMapsParserJSON(WSHttp.getPositionMaps(40.49, -3.61)).parseJSONLocationMaps());

		SearchUserProfileParserJSON users = new SearchUserProfileParserJSON(WSHttp.searchUserProfileJSON(G, "tom", 1, 20));
		users.parseProfileJSON();
		assertEquals(1, users.getProfilesJSON().getCount());
	}

	/**
	 * Builds a key and its object with no enclosing braces, so callers wrap it in "{...}" and
	 * append more keys. The token is pasted in as it is, so it must not contain a quote or a
	 * backslash.
	 */
	private static String appUser(String token) {
		return "\"appUser\":{\"facebookAccessToken\":\"" + token + "\", \"facebookShare\":false, \"udid\":\"u\", \"device\":\"android\", \"appVersion\":\"4\"}";
	}

	@Test
	public void aPostedCommentIsListedWithItsAuthor() throws Exception {
		String token = "fb-token-1";
		// The profile is created before anything is sent, so the token is a known one;
		// anUnknownTokenGetsError1008 shows what a token with no profile gets.
		WSHttp.createUserProfile("{\"facebookAccessToken\":\"" + token + "\", \"udid\":\"u\", \"device\":\"android\", \"appVersion\":\"4\"}", G);

		String reply = WSHttp.sendComments("{" + appUser(token) + ", \"attraction\":{\"id\":103}, \"language\":{\"designator\":\"en\"}, "
				+ "\"time\":\"06/01/2024 10:00:00\", \"text\":\"Great bells\"}", G, 103);
		// -1 is the value this test expects from checkIsFacebookSessionValid when the reply
		// carries no session error.
		assertEquals(-1, Utils.checkIsFacebookSessionValid(reply));

		// The same token is passed to getComments, and the check reads the first entry of the
		// "comments" array.
		JSONObject listed = new JSONObject(WSHttp.getComments(G, L, 103, "20", "1", token, null, null)).getJSONArray("comments").getJSONObject(0);
		assertEquals("Great bells", listed.getString("text"));
		// The profile was created with no name, so only the prefix of the listed author name is
		// checked.
		assertTrue(listed.getJSONObject("appUser").getString("facebookName").startsWith("Facebook user"));
	}

	@Test
	public void aSecondIdenticalVoteWithdrawsTheFirst() throws Exception {
		String token = "fb-token-2";
		// This profile is created with only the token, fewer fields than in the comment test.
		WSHttp.createUserProfile("{\"facebookAccessToken\":\"" + token + "\"}", G);
		String like = "{" + appUser(token) + ", \"attraction\":{\"id\":102}, \"vote\":1}";

		// After this vote of 1 from the new user, positiveVotes on attraction 102 is expected to
		// read 1.
		WSHttp.sendVote(like);
		assertEquals(1, new JSONObject(WSHttp.getInfoAttraction(102, token, null, null)).getInt("positiveVotes"));
		// The same user and attraction are sent again with "vote":0, so positiveVotes goes from 1
		// back to 0 and the stored userVote reads "0".
		WSHttp.sendVote(like.replace("\"vote\":1", "\"vote\":0"));
		JSONObject votes = new JSONObject(WSHttp.getInfoAttraction(102, token, null, null));
		assertEquals(0, votes.getInt("positiveVotes"));
		assertEquals("0", votes.getJSONObject("appUserAttractions").getJSONObject("userVote").getString("vote"));
	}

	@Test
	public void anUnknownTokenGetsError1008() throws Exception {
		// This token was never given to createUserProfile, so the reply must be non-null and carry
		// 1008.
		String reply = WSHttp.sendComments("{" + appUser("never-issued") + ", \"attraction\":{\"id\":101}, \"text\":\"hi\"}", G, 101);
		assertNotNull(reply);
		assertEquals(1008, Utils.checkIsFacebookSessionValid(reply));
	}
}
