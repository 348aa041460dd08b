/*
 * Each test builds a reply string by hand, runs the matching parser and uploads the result through
 * its cache class with the fixed time NOW. It then reads the data back through the database
 * methods the screens call. GuideTestCase clears the database's singleton reference before each
 * test, and the database already holds rows the tests did not upload, such as the places of
 * category 15902.
 */
package com.daldetor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldetor.GuideTestCase;
import com.daldetor.api.model.AttractionDetailParserJSON;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsCategoriesParserJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.api.model.CategoriesJSON;
import com.daldetor.api.model.CategoriesParserJSON;
import com.daldetor.api.model.FeaturedAttractionsParserJSON;
import com.daldetor.api.model.InfosJSON;
import com.daldetor.api.model.InfosParserJSON;
import com.daldetor.api.model.PropertyParserJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.MenuList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Replies of the shapes the parsers read go through the parser and the cache into the guide
 * database, where the screens' readers find them.
 */
public class CacheTest extends GuideTestCase {

	/**
	 * A fixed time, so the stored last-updated values can be compared exactly.
	 */
	private static final long NOW = 1700000000000L;
	private aGuideDatabase bd;

	@Before
	public void setUp() {
		bd = aGuideDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String attraction(int id, String name, String categories, boolean featured) {
		return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"uri\":\"u\",\"categories\":\"" + categories
				+ "\",\"iconUrl\":\"http://h/i" + id + ".png\",\"latitude\":40.41,\"longitude\":-3.70,\"featured\":" + featured + "}";
	}

	@Test
	public void categoriesAreStoredAndListedByTheCategoryScreen() {
		CategoriesParserJSON parser = new CategoriesParserJSON("{\"browseAllAttractions\":{\"count\":7},\"categories\":["
				+ "{\"id\":1,\"name\":\"Walls and towers\",\"description\":\"d\",\"iconUrl\":\"http://h/c1.png\",\"menu\":true,"
				+ "\"categoryAttractions\":{\"count\":3},\"subcategories\":[]},"
				+ "{\"id\":4,\"name\":\"Markets\",\"description\":\"Food\",\"iconUrl\":\"http://h/c4.png\",\"menu\":true,"
				+ "\"categoryAttractions\":{\"count\":1},\"subcategories\":[]}],\"next\":null}");
		parser.parseJSONCategories();
		// Every upload here is expected to return false. The two categories must then come back in
		// reply order, with NOW as the category update time.
		assertFalse(new CategoryCache(RuntimeEnvironment.getApplication(), parser.getCategoriesJSON(), bd.getGuideID(), NOW).uploadCategoryDB());

		CategoriesJSON stored = bd.getDatosCategoriesJSON("en");
		assertEquals("Walls and towers", stored.getCategoryItem(0).getName());
		assertEquals("Markets", stored.getCategoryItem(1).getName());
		assertEquals(NOW, bd.getLastUpdatedCategory());
	}

	@Test
	public void aCategorysAttractionsAreStoredAndListed() {
		AttractionsCategoriesParserJSON parser = new AttractionsCategoriesParserJSON("{\"attractions\":["
				+ attraction(101, "Town Walls", "Monuments", true) + "," + attraction(110, "Wall Museum", "Monuments", false) + "],\"next\":null}");
		parser.parseJSONAttractionsCategories();
		// 1 is the category id the places are stored under, and it matches the category read back
		// below.
		assertFalse(new CategoryDetailCache(RuntimeEnvironment.getApplication(), parser.getAttractionsCategoriesJSON(), 1, NOW).uploadCategoryDetailDB());

		AttractionsJSON stored = bd.getDatosAttractionByCategoryAttractionJSON(1, "en");
		assertEquals(2, stored.getCount());
		assertEquals("Wall Museum", stored.getAttractionItem(1).getName());
	}

	@Test
	public void aDroppedAttractionKeepsItsOtherCategories() {
		AttractionsCategoriesParserJSON parser = new AttractionsCategoriesParserJSON("{\"attractions\":["
				+ attraction(101, "Town Walls", "Monuments", true) + "," + attraction(103, "Bell Tower", "Monuments", false) + "],\"next\":null}");
		parser.parseJSONAttractionsCategories();
		// The upload's result is not checked here, only what the database holds afterwards.
		new CategoryDetailCache(RuntimeEnvironment.getApplication(), parser.getAttractionsCategoriesJSON(), 1, NOW).uploadCategoryDetailDB();

		assertEquals(2, bd.getDatosAttractionByCategoryAttractionJSON(1, "en").getCount());
		// Category 15902 was not in the reply. Its first place, Clock Square, comes from rows
		// already in the database and must survive the upload to category 1.
		AttractionsJSON social = bd.getDatosAttractionByCategoryAttractionJSON(15902, "en");
		assertEquals("Clock Square", social.getAttractionItem(0).getName());
	}

	@Test
	public void featuredAttractionsAreStoredWithTheirCategories() {
		FeaturedAttractionsParserJSON parser = new FeaturedAttractionsParserJSON("{\"attractions\":["
				+ attraction(108, "Covered Market", "Markets", true).replace("}", ",\"firstImageUrl\":\"http://h/m.png\",\"categoriesId\":\"4\"}")
				+ "],\"next\":null}");
		parser.parseFeaturedAttractionsJSON();
		assertFalse(new FeaturedAttractionCache(RuntimeEnvironment.getApplication(), parser.getAttractionsJSON(), NOW).uploadFeaturedAttractionsDB());

		AttractionsJSON featured = bd.getDatosCategoryAttractionJSON("en", true, false);
		assertEquals(1, featured.getCount());
		assertEquals("Covered Market", featured.getAttractionItem(0).getName());
	}

	@Test
	public void anAttractionsDetailIsStoredWithItsImagesRatesSchedulesAndPanorama() {
		// Extends the attraction with a description and contact fields, and with categoriesId
		// "1,15902". It also adds three images, one of them with _icon_ in its name, one rate, one
		// Monday–Tuesday schedule line and six panorama sides.
		String detail = attraction(103, "Bell Tower", "Monuments", false).replace("}", ",\"description\":\"<p>Bells</p>\","
				+ "\"address\":\"3 Tower Lane\",\"phone\":\"+34 1\",\"categoriesId\":\"1,15902\","
				+ "\"images\":[\"http://h/t1.png\",\"http://h/t2.png\",\"http://h/_icon_t.png\"],"
				+ "\"rates\":[{\"description\":\"Adults\",\"admission\":3.5}],"
				+ "\"scheduleLines\":[{\"startDate\":\"01/01/2020\",\"endDate\":null,\"monday\":true,\"tuesday\":true,\"wednesday\":false,"
				+ "\"thursday\":false,\"friday\":false,\"saturday\":false,\"sunday\":false,\"startHour\":\"09:00:00\",\"endHour\":\"13:00:00\"}],"
				+ "\"panorama\":{\"front\":\"http://h/f.png\",\"back\":\"http://h/b.png\",\"left\":\"http://h/l.png\",\"right\":\"http://h/r.png\","
				+ "\"top\":\"http://h/t.png\",\"bottom\":\"http://h/o.png\"}}");
		AttractionDetailParserJSON parser = new AttractionDetailParserJSON(detail, "en");
		parser.parseAttractionDetailJSON();
		assertFalse(new AttractionDetailCache(RuntimeEnvironment.getApplication(), 103, parser.getAttractionJSON(), NOW).uploadAttractionDetailDB());

		AttractionJSON stored = bd.getAttractionJSONDataMacroFromNM(103, "en");
		assertEquals("<p>Bells</p>", stored.getDescription());
		// Three image URLs give two medias; the _icon_ one is not counted among them.
		assertEquals(2, stored.getMedias().getCount());
		assertEquals("Adults", stored.getRates().getRateItem(0).getAdmission());
		// The schedule's "09:00:00" and "13:00:00" come back without seconds, joined as "09:00 /
		// 13:00".
		assertEquals("09:00 / 13:00", stored.getSchedules().getScheduleJSONTimes()[0]);
		assertEquals(6, bd.getPanoramaSidesFromAttraction(103).getCount());
		// Listing 15902 in categoriesId leaves that category with three places.
		assertTrue(bd.getDatosAttractionByCategoryAttractionJSON(15902, "en").getCount() == 3);

		// A second download replaces the icon instead of adding another.
		new AttractionDetailCache(RuntimeEnvironment.getApplication(), 103, parser.getAttractionJSON(), NOW).uploadAttractionDetailDB();
		// Counts the icon rows straight in the image table, where is_icon=1 marks them; after two
		// identical uploads exactly one must remain.
		android.database.Cursor icons = bd.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM image WHERE fk_attraction=103 AND is_icon=1", null);
		icons.moveToFirst();
		assertEquals(1, icons.getInt(0));
		icons.close();

		// A place the database did not have gets its download time too.
		parser = new AttractionDetailParserJSON(attraction(120, "Old Mill", "Monuments", false), "en");
		parser.parseAttractionDetailJSON();
		new AttractionDetailCache(RuntimeEnvironment.getApplication(), 120, parser.getAttractionJSON(), NOW).uploadAttractionDetailDB();
		assertEquals(NOW, bd.getLastUpdatedAttDet(120));
	}

	@Test
	public void infosAreStoredAndListed() {
		// Here the uri field carries the info's HTML body.
		InfosParserJSON parser = new InfosParserJSON("{\"infos\":[{\"id\":5,\"title\":\"Opening hours\",\"uri\":\"<p>9 to 5</p>\"}],\"next\":null}");
		parser.parseJSONInfos();
		assertFalse(new InfoCache(RuntimeEnvironment.getApplication(), parser.getInfosJSON(), NOW).uploadInfoDB());

		InfosJSON stored = bd.getDatosInfosJSON("en");
		assertEquals(1, stored.getCount());
		assertEquals("Opening hours", stored.getAboutItem(0).getTitle());
	}

	@Test
	public void propertiesReplaceTheMenuAndAReplyMissingTheBackgroundLeavesItAsItWas() {
		String menu = "\"menuItems\":[{\"visible\":true,\"type\":\"featured\",\"label\":\"Highlights\",\"rank\":\"1\"},"
				+ "{\"visible\":true,\"type\":\"attractions\",\"label\":\"Places\",\"rank\":\"2\"}]";
		// This reply lacks theme and backgroundColor, and the parser then leaves the menu items
		// null even though the reply lists two, so it has nothing to replace the menu with.
		PropertyParserJSON broken = new PropertyParserJSON("{\"appProperties\":{\"isBackgroundImageAColor\":false}," + menu + "}");
		broken.parseJSONProperties();
		assertNull(broken.getPropertyJSON().getMenuItems());

		PropertyParserJSON parser = new PropertyParserJSON("{\"appProperties\":{\"theme\":{\"id\":\"2\"},\"isBackgroundImageAColor\":true,"
				+ "\"backgroundColor\":\"#202020\"}," + menu + "}");
		parser.parseJSONProperties();
		// The properties cache takes both the guide's API id and its guide id from the same
		// database.
		assertFalse(new PropertiesCache(RuntimeEnvironment.getApplication(), parser.getPropertyJSON(), bd.getGuideApiID(), bd.getGuideID()).uploadPropertiesDB());

		MenuList stored = bd.getCustomizedMenuFromGuide("en");
		// The two uploaded items replace the menu and are read back with Highlights, rank 1,
		// first.
		assertEquals(2, stored.getCount());
		assertEquals("Highlights", stored.getMenuItem(0).getTitulo());
	}
}
