/*
 * Drives the app from launch to its main sliding-menu screen and checks what a user sees first:
 * the menu's row titles and the content fragment shown. One test runs offline on the built-in
 * data. Another runs online against the test server, whose properties change the colours, the icon
 * shape, the first menu title and the starting screen; it also matches the device's push
 * registration against the server's record. The last test shows that choosing a menu row replaces
 * the content and closes the menu.
 */
package com.daldetor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetor.GuideTestCase;
import com.daldetor.store.Preferences;
import com.daldetor.views.fragments.PullToRefreshCategoryFragment;
import com.daldetor.views.fragments.PullToRefreshFeaturedAttractionsFragment;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.fennolin.guide.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class StartTest extends GuideTestCase {

	/**
	 * Asks the adapter for a fresh view (null convertView) at every position, so titles are read
	 * whether or not the ListView has laid out its rows; an empty adapter gives an empty array.
	 */
	private static String[] menuTitles(SlidingMenuFragmentActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.sliding_list_menu);
		ListAdapter adapter = menu.getAdapter();
		String[] titles = new String[adapter.getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) adapter.getView(i, null, menu).findViewById(R.id.title_sliding_menu)).getText().toString();
		}
		return titles;
	}

	@Test
	public void theLauncherEndsInTheMainScreenWithTheGuidesMenu() throws Exception {
		SlidingMenuFragmentActivity main = startApp();

		// Offline, the expected titles follow the adapter's order, and the category list is the
		// first screen.
		assertEquals(Arrays.asList("Places", "Featured", "Information", "Near me", "Favourites", "Town maps", "Look around",
				"All places", "Social", "My cart", "About us", "Ticket calculator", "Fun photo", "Top comments", "My profile"), Arrays.asList(menuTitles(main)));
		assertTrue(content(main) instanceof PullToRefreshCategoryFragment);
	}

	@Test
	public void onlineTheServersPropertiesReachThePreferencesAndTheDeviceIsRegistered() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();

		Preferences prefs = Preferences.getInstance(main);
		// The colour is compared as the whole ARGB int, alpha included.
		assertEquals(0xFFF0F0F0, prefs.getPrimaryTextColor());
		assertTrue(prefs.isIconShapeTypeCircle());
		assertEquals("Highlights", menuTitles(main)[0]);
		assertTrue(content(main) instanceof PullToRefreshFeaturedAttractionsFragment);

		// The registration id and ARN are read from the private preferences file the push setup
		// writes; the server must know a device with that id and hold the same ARN.
		SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE);
		String registrationId = push.getString("registrationId", null);
		assertNotNull(server.getDevice(registrationId));
		assertEquals(server.getDevice(registrationId).getString("amazonArn"), push.getString("amazonArn", null));
	}

	@Test
	public void aMenuRowSwapsTheContentToItsScreen() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		main.getSlidingMenu().showMenu();

		clickMenu(main, "featured");

		assertTrue(content(main) instanceof PullToRefreshFeaturedAttractionsFragment);
		// Choosing the row also closes the sliding menu opened above.
		assertTrue(!main.getSlidingMenu().isMenuShowing());
	}
}
