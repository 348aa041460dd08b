/*
 * Walks the main screen's browsing paths on the local data: categories into subcategories or
 * attraction lists, the featured list, All items and Social, favourites, information pages, about
 * and the calculator. Each path ends by checking either the fragment now shown in the content area
 * or the intent last started, which is mostly an AttractionDetailFragmentActivity with the
 * attraction's id. The tests that start the server and go online check three things: a pull adds
 * what the server has, favourites the server no longer holds are dropped, and information pages
 * are served again from a cache.
 */
package com.daldetor.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.daldetor.GuideTestCase;
import com.daldetor.database.aGuideDatabase;
import com.fennolin.guide.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

public class BrowseTest extends GuideTestCase {

	/**
	 * The id is read with a default of 0, so a missing extra fails the equality.
	 */
	private static void assertDetailOf(Intent started, int id) {
		assertEquals(AttractionDetailFragmentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra("id", 0));
	}

	@Test
	public void aCategoryWithSubcategoriesOpensThemAndASingleAttractionOpensItsDetail() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		Fragment categories = content(main);
		assertEquals(Arrays.asList("Monuments", "Museums", "Viewpoints", "All items", "Social"), rows(list(categories)));

		// Museums, at position 1, has subcategories, so the click replaces the content instead of
		// starting an activity.
		clickRow(list(categories), 1);
		Fragment subcategories = content(main);
		assertTrue(subcategories instanceof PullToRefreshSubCategoryFragment);
		assertEquals(Arrays.asList("Art museums", "History museums"), rows(list(subcategories)));

		clickRow(list(subcategories), 0);
		assertDetailOf(nextStarted(main), 104);
	}

	@Test
	public void aCategoryListsItsAttractionsWhichOpenTheirDetailAndTheirMap() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickRow(list(content(main)), 0);
		PullToRefreshCategoryDetailFragment monuments = (PullToRefreshCategoryDetailFragment) content(main);
		assertEquals(Arrays.asList("Town Walls", "Clock Square", "Bell Tower"), rows(list(monuments)));

		clickRow(list(monuments), 1);
		assertDetailOf(nextStarted(main), 102);

		// The maps option passes the ids of all three listed attractions to the map screen.
		monuments.onOptionsItemSelected(menuItem(R.id.maps));
		Intent map = nextStarted(main);
		assertEquals(GoogleMapsFragmentActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(3, map.getIntArrayExtra("idsAttractions").length);
	}

	@Test
	public void aCategoryWithOneAttractionOpensItsDetail() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		// Viewpoints, at position 2, has a single attraction, so the click starts its detail
		// directly instead of listing it.
		clickRow(list(content(main)), 2);
		assertDetailOf(nextStarted(main), 106);
	}

	@Test
	public void allItemsAndSocialListTheirAttractionsAndAllItemsAddsFavourites() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "social");
		assertEquals(Arrays.asList("Clock Square", "Hill Viewpoint"), rows(list(content(main))));

		clickMenu(main, "all_items");
		PullToRefreshCategoryDetailFragment all = (PullToRefreshCategoryDetailFragment) content(main);
		assertEquals(5, rows(list(all)).size());
		// Edit favourites enters a selection mode in which clicks on rows 0 and 2 select instead
		// of opening, and the add action then stores the selected ids 101 and 103.
		all.onOptionsItemSelected(menuItem(R.id.edit_favorites));
		clickRow(list(all), 0);
		clickRow(list(all), 2);
		all.actionModeCallback.onActionItemClicked(null, menuItem(R.id.add_favorite));

		Vector<Integer> favourites = aGuideDatabase.getInstance(main).getAllFavoritesIds();
		assertEquals(2, favourites.size());
		assertTrue(favourites.contains(101) && favourites.contains(103));
	}

	@Test
	public void featuredListsTheFeaturedAttractions() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "featured");
		Fragment featured = content(main);
		assertEquals(Arrays.asList("Town Walls", "Clock Square"), rows(list(featured)));
		clickRow(list(featured), 0);
		assertDetailOf(nextStarted(main), 101);
	}

	@Test
	public void favouritesOpenRemoveAndLeaveWhenTheServerSaysTheyAreGone() throws Exception {
		startServer();
		SlidingMenuFragmentActivity main = startApp();
		aGuideDatabase bd = aGuideDatabase.getInstance(main);
		// Favourites are written to the database before the screen opens, so its first load lists
		// them in this order.
		bd.addFavouriteItem(102);
		bd.addFavouriteItem(104);
		bd.addFavouriteItem(107);
		clickMenu(main, "favourites");
		PullToRefreshFavoritesFragment favourites = (PullToRefreshFavoritesFragment) content(main);
		assertEquals(Arrays.asList("Clock Square", "Fine Arts Museum", "North Gate"), rows(list(favourites)));
		clickRow(list(favourites), 1);
		assertDetailOf(nextStarted(main), 104);

		// Deleting position 1 drops the middle row, leaving the two others in order.
		favourites.deleteItem(1);
		assertEquals(Arrays.asList("Clock Square", "North Gate"), rows(list(favourites)));

		// After the online pull only 102 is left, both in the list and in the database, since the
		// server no longer holds the other favourite.
		setOnline(true);
		pull((PullToRefreshListView) favourites.getView().findViewById(R.id.ptr_list));
		waitUntil(() -> rows(list(favourites)).size() == 1);
		assertEquals(Arrays.asList("Clock Square"), rows(list(favourites)));
		assertEquals(Arrays.asList(102), bd.getAllFavoritesIds());
	}

	@Test
	public void anInfoOpensItsPageWhoseAttractionLinkOpensTheAttraction() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "infos");
		Fragment infos = content(main);
		// The information list comes from the server in the background, so the test waits for its
		// three rows before clicking.
		waitUntil(() -> rows(list(infos)).size() == 3);
		clickRow(list(infos), 0);

		WebDetailFragment page = (WebDetailFragment) content(main);
		WebView web = (WebView) page.getView().findViewById(R.id.webview_screen);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Trains stop at the North Gate station"));
		// A link with the app's own scheme is caught by the WebViewClient and opens the attraction
		// whose id ends the path, 107.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lig://attraction/107");
		assertDetailOf(nextStarted(main), 107);

		// Reopened the same day, the page comes from the cache, still as a page.
		clickMenu(main, "infos");
		Fragment again = content(main);
		waitUntil(() -> rows(list(again)).size() == 3);
		clickRow(list(again), 0);
		WebView cached = (WebView) content(main).getView().findViewById(R.id.webview_screen);
		// The cached page is loaded as data and never by URL, so the last loaded URL stays null.
		assertNull(shadowOf(cached).getLastLoadedUrl());
		assertTrue(shadowOf(cached).getLastLoadDataWithBaseURL().data.contains("Trains stop at the North Gate station"));
	}

	@Test
	public void aboutAndCalculatorOpenTheirPages() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		main.getSlidingMenu().showMenu();
		clickMenu(main, "about");
		Intent about = nextStarted(main);
		assertEquals(WebDetailActivity.class.getName(), about.getComponent().getClassName());
		// About opens as a separate activity on an asset page, while the calculator opens in the
		// content area.
		assertEquals("file:///android_asset/web/iphone.html", about.getStringExtra("webPage"));

		clickMenu(main, "calculator");
		WebDetailFragment calculator = (WebDetailFragment) content(main);
		assertNotNull(shadowOf((WebView) calculator.getView().findViewById(R.id.webview_screen)).getLastLoadedUrl());
	}

	@Test
	public void anOnlinePullShowsWhatTheServerHasAndTheDatabaseHadNot() throws Exception {
		startServer();
		SlidingMenuFragmentActivity main = startApp();
		Fragment categories = content(main);
		assertTrue(!rows(list(categories)).contains("Markets"));

		setOnline(true);
		PullToRefreshListView ptr = (PullToRefreshListView) categories.getView().findViewById(R.id.ptr_list);
		pull(ptr);
		waitUntil(() -> rows(list(categories)).contains("Markets"));
		// A second pull reloads the first page rather than asking for the next.
		pull(ptr);
		// Waits for the second refresh to end, so the check sees the result of the reload and not
		// the list left by the first pull.
		waitUntil(() -> !ptr.isRefreshing());
		assertTrue(rows(list(categories)).toString(), rows(list(categories)).contains("Markets"));
	}
}
