/*
 * Robolectric tests of the guide's maps: a category's Google map and its switch to the offline
 * osmdroid map, an attraction's map tab, the indoor town maps, the near-by search with its results
 * map, and the look-around AR view. Helpers reach each screen the way a user does, through menus
 * and rows. Each next activity is then built from the Intent the previous screen started. The
 * offline tests first copy the stub tile archive into the SD maps path, where the osmdroid screens
 * find it when they set up. Marker overlays are found by type and tapped at pixels computed from
 * the map's projection.
 */
package com.daldetor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldetor.GuideTestCase;
import com.daldetor.ar.LetItGuideARActivity;
import com.daldetor.osmdroid.ExtendedItemizedIconOverlay;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;
import com.daldetor.views.fragments.GeneralMapsFragment;
import com.daldetor.views.fragments.GoogleMapsFragment;
import com.daldetor.views.fragments.OSMFragment;
import com.daldetor.views.fragments.GoogleMapsFragmentActivity;
import com.daldetor.views.fragments.PullToRefreshCategoryDetailFragment;
import com.daldetor.views.fragments.PullToRefreshNearByDetailFragment;
import com.daldetor.views.fragments.PullToRefreshNearByFragment;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.dalvitor.sdk.ARviewer.Types.GeoNode;
import com.fennolin.guide.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.GeoPoint;
import microsoft.mappoint.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MapsTest extends GuideTestCase {

	/** The map of the Monuments list, as its menu opens it. */
	private Intent monumentsMap() throws Exception {
		// Opens the first row of the main list, the Monuments category, and selects its maps item.
		// Callers build a GoogleMapsFragmentActivity from the returned Intent.
		SlidingMenuFragmentActivity main = startApp();
		clickRow(list(content(main)), 0);
		((PullToRefreshCategoryDetailFragment) content(main)).onOptionsItemSelected(menuItem(R.id.maps));
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertOpensDetail(Activity host, int id) {
		// getNextStartedActivity consumes the queued Intent, so this must run right after the
		// action that opened the detail. The "id" extra defaults to 0 when absent, which no
		// attraction id here matches.
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(AttractionDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getIntExtra("id", 0));
	}

	/** The marker overlays of an osmdroid map, the user's last. */
	private static List<ExtendedItemizedIconOverlay<?>> markers(MapView map) {
		// Keeps the overlay manager's order, so the indices callers use follow the order in which
		// the screen added its overlays.
		List<ExtendedItemizedIconOverlay<?>> markers = new ArrayList<ExtendedItemizedIconOverlay<?>>();
		for (Overlay overlay : map.getOverlayManager()) {
			if (overlay instanceof ExtendedItemizedIconOverlay) {
				markers.add((ExtendedItemizedIconOverlay<?>) overlay);
			}
		}
		return markers;
	}

	/** A tap just above an item's point, where its pin is drawn, once the map has drawn a frame. */
	private static void tap(MapView map, ExtendedItemizedIconOverlay<?> overlay) {
		// The projection is read only after one frame has been drawn into a throwaway bitmap of
		// the map's size.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		// toMapPixels gives whole-map pixels; adding half the view size and subtracting the scroll
		// turns them into view coordinates. For example, map x 1000 with scroll 900 in a 480-wide
		// view lands at 1000 + 240 − 900 = 340.
		Point at = map.getProjection().toMapPixels(((OverlayItem) overlay.getItem(0)).getPoint(), null);
		at.offset(map.getWidth() / 2 - map.getScrollX(), map.getHeight() / 2 - map.getScrollY());
		long now = SystemClock.uptimeMillis();
		// A single up event 4 pixels above the point hits the pin drawn above its anchor. It is
		// handed straight to the overlay's onSingleTapUp rather than through the view's touch
		// handling.
		overlay.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 4, 0), map);
		idle();
	}

	@Test
	public void aListsMapShowsItsAttractionsWhoseDialogOpensTheirDetailAndSwitchesToTheOfflineMap() throws Exception {
		setOnline(true);
		GoogleMapsFragmentActivity maps = Robolectric.buildActivity(GoogleMapsFragmentActivity.class, monumentsMap()).setup().get();
		// getMap on the support fragment returns the map on which the activity placed its markers.
		GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMap();
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Town Walls", "Clock Square", "Bell Tower")));

		// Marker 1 is Clock Square, attraction 102. Its dialog shows the title upper-cased, and
		// its button opens the detail.
		map.performMarkerClick(map.getMarkers().get(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("CLOCK SQUARE", ((TextView) dialog.findViewById(R.id.title_att_marker)).getText().toString());
		dialog.findViewById(R.id.button_att_marker).performClick();
		assertOpensDetail(maps, 102);

		// mode_maps switches the map type to satellite. switch_submenu_markers starts the offline
		// OSMActivity with the three attraction names in the "nombres" extra.
		maps.onOptionsItemSelected(menuItem(R.id.mode_maps));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		maps.onOptionsItemSelected(menuItem(R.id.switch_submenu_markers));
		Intent offline = shadowOf(maps).getNextStartedActivity();
		assertEquals(OSMActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals(3, offline.getStringArrayExtra("nombres").length);
	}

	/** Leaves the guide's tile archive where the media download puts it. */
	private static void downloadedTileArchive(Activity host) throws Exception {
		// REPLACE_EXISTING lets the copy run over an archive already in place instead of throwing
		// FileAlreadyExistsException.
		java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/guideserver/media/maps/guide_map.zip"),
				java.nio.file.Paths.get(AssetsUtils.getSDOSMapsPath(host) + "guide_map.zip"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void theOfflineMapShowsTheGuidesTilesAndMarkersWhoseDialogOpensTheirDetailAndSwitchesBack() throws Exception {
		setOnline(true);
		Intent google = monumentsMap();
		GoogleMapsFragmentActivity maps = Robolectric.buildActivity(GoogleMapsFragmentActivity.class, google).setup().get();
		// The switch's Intent stays queued while the archive is copied, so the archive is in place
		// before OSMActivity is built from that Intent and sets up.
		maps.onOptionsItemSelected(menuItem(R.id.switch_submenu_markers));
		downloadedTileArchive(maps);
		OSMActivity offline = Robolectric.buildActivity(OSMActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
		idle();
		MapView map = (MapView) offline.findViewById(R.id.osm_mapview);
		// The archive's tiles come in their own TilesOverlay, told apart by its minimum zoom of
		// 11; exactly one such overlay must exist.
		int archiveOverlays = 0;
		for (Overlay overlay : map.getOverlayManager()) {
			if (overlay instanceof TilesOverlay && ((TilesOverlay) overlay).getMinimumZoomLevel() == 11) {
				archiveOverlays++;
			}
		}
		assertEquals(1, archiveOverlays);
		assertEquals(3, markers(map).size());
		// The category's places are all on screen.
		for (ExtendedItemizedIconOverlay<?> marker : markers(map)) {
			GeoPoint place = (GeoPoint) ((OverlayItem) marker.getItem(0)).getPoint();
			assertTrue(place + " off " + map.getBoundingBox(), map.getBoundingBox().contains(place));
		}

		// Overlay 0 is Town Walls, attraction 101.
		tap(map, markers(map).get(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("TOWN WALLS", ((TextView) dialog.findViewById(R.id.title_att_marker)).getText().toString());
		dialog.findViewById(R.id.button_att_marker).performClick();
		assertOpensDetail(offline, 101);

		// Going back to Google starts its activity and finishes this one.
		offline.onMenuItemSelected(0, menuItem(R.id.open_google_maps));
		assertEquals(GoogleMapsFragmentActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void anAttractionsMapTabShowsItOfflineAndSwitchesToGoogle() throws Exception {
		AttractionDetailFragmentActivity detail = Robolectric.buildActivity(AttractionDetailFragmentActivity.class,
				new Intent().putExtra("id", 101)).setup().get();
		downloadedTileArchive(detail);
		// Navigation item 2 is the map tab. Here it shows an OSMFragment in detail_content_frame
		// carrying this attraction's single marker.
		detail.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		OSMFragment offline = (OSMFragment) detail.getSupportFragmentManager().findFragmentById(R.id.detail_content_frame);
		MapView osm = (MapView) offline.getView().findViewById(R.id.osm_mapview);
		assertEquals(1, markers(osm).size());
		assertTrue(osm.getBoundingBox().contains((GeoPoint) ((OverlayItem) markers(osm).get(0).getItem(0)).getPoint()));
		// The downloaded archive has the tile under the map's centre at the zoom it opens at.
		java.lang.reflect.Field provider = TilesOverlay.class.getDeclaredField("mTileProvider");
		// The provider sits in TilesOverlay's private field mTileProvider, so it is read through
		// reflection.
		provider.setAccessible(true);
		MapTileProviderBase archive = null;
		for (Overlay overlay : osm.getOverlayManager()) {
			if (overlay instanceof TilesOverlay && ((TilesOverlay) overlay).getMinimumZoomLevel() == 11) {
				archive = (MapTileProviderBase) provider.get(overlay);
			}
		}
		// Converts the centre to whole-map pixels at the current zoom. Dividing by the 256-pixel
		// tile size gives tile indices; for example, pixel x 70000 is tile 273.
		Point pixel = TileSystem.LatLongToPixelXY(osm.getMapCenter().getLatitudeE6() / 1E6,
				osm.getMapCenter().getLongitudeE6() / 1E6, osm.getZoomLevel(), null);
		MapTile centre = new MapTile(osm.getZoomLevel(), pixel.x / 256, pixel.y / 256);
		// The loop reassigns archive, so an effectively final copy is needed for the lambda. The
		// provider loads tiles later, hence the wait for the centre tile.
		MapTileProviderBase tiles = archive;
		waitUntil(() -> tiles.getMapTile(centre) != null);

		setOnline(true);
		// Online, the Google button replaces the fragment in the same frame with a
		// GoogleMapsFragment whose first marker is Town Walls.
		offline.onOptionsItemSelected(menuItem(R.id.google_maps_button_osmviewer));
		idle();
		Fragment google = detail.getSupportFragmentManager().findFragmentById(R.id.detail_content_frame);
		assertTrue(google instanceof GoogleMapsFragment);
		GoogleMap map = ((SupportMapFragment) google.getFragmentManager().findFragmentById(R.id.google_map)).getMap();
		assertEquals("Town Walls", map.getMarkers().get(0).getTitle());
	}

	@Test
	public void theTownMapsShowTheirLevelsAndMarkersWhichOpenTheirAttraction() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "indoor_maps");
		GeneralMapsFragment maps = (GeneralMapsFragment) content(main);
		ViewGroup pins = (ViewGroup) maps.getView().findViewById(R.id.relative_marker);
		// The level's image and its pins.
		assertEquals(3, pins.getChildCount());
		// Child 0 is the level's image, so pins start at index 1; child 2 is Clock Square's pin.
		// On these maps the dialog keeps the title's case.
		pins.getChildAt(2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Clock Square", ((TextView) dialog.findViewById(R.id.title_att_marker)).getText().toString());
		dialog.findViewById(R.id.button_att_marker).performClick();
		assertOpensDetail(main, 102);

		// The action bar title ends with the level's position, " (1/2)". next moves to the second
		// level, which has one pin, and only that suffix changes.
		String first = main.getSupportActionBar().getTitle().toString();
		assertTrue(first, first.endsWith(" (1/2)"));
		maps.getView().findViewById(R.id.next).performClick();
		idle();
		assertEquals(2, ((ViewGroup) maps.getView().findViewById(R.id.relative_marker)).getChildCount());
		assertEquals(first.replace("(1/2)", "(2/2)"), main.getSupportActionBar().getTitle().toString());
	}

	/** The near-by screen's results after a search for the categories within 6.5 km of the user. */
	private List<String> searchNearBy(SlidingMenuFragmentActivity main, double latitude, double longitude, String... chosen) throws Exception {
		// Opens the near-by screen and waits until the category list has loaded all the chosen
		// names.
		clickMenu(main, "near_by");
		PullToRefreshNearByFragment search = (PullToRefreshNearByFragment) content(main);
		ListView categories = search.getListView();
		List<String> names = new ArrayList<String>();
		waitUntil(() -> {
			// names is cleared on every poll, so after the wait it holds each row's label at the
			// row's position.
			names.clear();
			for (int i = 0; i < categories.getCount(); i++) {
				names.add(((TextView) categories.getAdapter().getView(i, null, categories).findViewById(R.id.checkedtext)).getText().toString());
			}
			return names.containsAll(java.util.Arrays.asList(chosen));
		});
		// All categories start chosen: none, then these.
		search.getView().findViewById(R.id.check_all).performClick();
		// Positions in names and in the list come from the same adapter. Clicking a row whose
		// label is chosen turns that category back on.
		for (int i = 0; i < categories.getCount(); i++) {
			if (java.util.Arrays.asList(chosen).contains(names.get(i))) {
				categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
			}
		}
		((SeekBar) search.getView().findViewById(R.id.seek_nearby)).setProgress(728);
		// Progress 728 displays as 6.5 km, the radius the results are later checked against.
		assertEquals("6.5", ((TextView) search.getView().findViewById(R.id.nearby_distance_value)).getText().toString());
		search.onOptionsItemSelected(menuItem(R.id.search_nearby));
		idle();
		Fragment results = content(main);
		assertTrue(results instanceof PullToRefreshNearByDetailFragment);

		// The position is reported only after the results screen has asked for GPS updates, so it
		// reaches a live request.
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		waitUntil(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		reportPosition(locations, latitude, longitude);
		ListView list = list(results);
		// Results load later. Rows between the header and footer views are read as "name -
		// distance", the form distances parses.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		List<String> found = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			found.add(((TextView) row.findViewById(R.id.text1_features)).getText() + " - " + ((TextView) row.findViewById(R.id.text2_features)).getText());
		}
		return found;
	}

	/** The distances in km of near-by results. */
	private static List<Double> distances(List<String> found) {
		List<Double> km = new ArrayList<Double>();
		for (String row : found) {
			// Keeps the number before the trailing " km"; for example, "Bell Tower - 5.1 km" gives
			// 5.1.
			km.add(Double.parseDouble(row.replaceAll(".* - ([0-9.]+) km$", "$1")));
		}
		return km;
	}

	@Test
	public void nearBySearchKeepsTheChosenCategoriesWithinTheRadiusNearestFirst() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		// At the Town History Museum: the old town is 5 to 6.3 km away, the hill viewpoint 7 km.
		List<String> found = searchNearBy(main, 40.45, -3.65, "Monuments", "Viewpoints");
		// Bell Tower comes first and both other monuments are in range. Neither the 7 km viewpoint
		// nor the museum appears.
		assertTrue(found.toString(), found.get(0).startsWith("Bell Tower"));
		assertTrue(found.toString(), found.toString().contains("Town Walls") && found.toString().contains("Clock Square"));
		assertFalse(found.toString(), found.toString().contains("Hill Viewpoint") || found.toString().contains("Museum"));
		// Being equal to its own sorted copy shows nearest-first order, and the largest distance
		// must stay within the 6.5 km radius.
		List<Double> km = distances(found);
		List<Double> sorted = new ArrayList<Double>(km);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, km);
		assertTrue(km.toString(), sorted.get(sorted.size() - 1) <= 6.5);
	}

	@Test
	public void onlineNearByResultsComeFromTheServerAndShowOnTheirMapsWithTheUser() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		List<String> found = searchNearBy(main, 40.419, -3.708, "Social");
		// The covered market, where the user stands, is only on the server.
		assertTrue(found.toString(), found.get(0).startsWith("Covered Market"));
		assertTrue(found.toString(), found.get(1).startsWith("Clock Square"));
		assertEquals(2, found.size());

		((PullToRefreshNearByDetailFragment) content(main)).onOptionsItemSelected(menuItem(R.id.maps));
		GoogleMapsFragmentActivity maps = Robolectric.buildActivity(GoogleMapsFragmentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMap();
		// The map carries both results plus the user's own marker, added last under the title "my
		// position".
		assertEquals(3, map.getMarkers().size());
		assertEquals("my position", map.getMarkers().get(2).getTitle());

		maps.onOptionsItemSelected(menuItem(R.id.switch_submenu_markers));
		OSMActivity offline = Robolectric.buildActivity(OSMActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
		idle();
		MapView osm = (MapView) offline.findViewById(R.id.osm_mapview);
		List<ExtendedItemizedIconOverlay<?>> markers = markers(osm);
		// The offline map has the same three marker overlays, with the user's last.
		assertEquals(3, markers.size());
		// The user's own marker takes a tap without a dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		// The latest dialog being the same object before and after shows that the tap opened none.
		tap(osm, markers.get(2));
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theLookAroundViewShowsTheGuidesPlacesWithinTheChosenDistance() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The position is reported before the app starts, so the AR screen has one as soon as it
		// opens.
		Location here = reportPosition(locations, 40.4168, -3.7038);
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "ar");
		Intent open = shadowOf(main).getNextStartedActivity();
		LetItGuideARActivity ar = Robolectric.buildActivity(LetItGuideARActivity.class, open).setup().get();
		// The resource list fills in later, so the test waits until it has entries.
		waitUntil(() -> ar.getResourcesList() != null && !ar.getResourcesList().isEmpty());
		List<String> names = new ArrayList<String>();
		for (GeoNode node : ar.getResourcesList()) {
			names.add(node.getName());
		}
		// Within the first 10 km: all but the hill viewpoint.
		assertTrue(names.toString(), names.contains("Town History Museum") && !names.contains("Hill Viewpoint"));

		// The distance submenu appends a bar as the last child of the content view's root. In that
		// bar, child 0 is the seek bar and child 2 is the button that applies it.
		ar.onMenuItemSelected(0, new RoboMenuItem(R.id.distance_submenu_ar));
		ViewGroup frame = (ViewGroup) ar.findViewById(android.R.id.content);
		ViewGroup bar = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(((ViewGroup) frame.getChildAt(0)).getChildCount() - 1);
		((SeekBar) bar.getChildAt(0)).setProgress(10);
		bar.getChildAt(2).performClick();
		names.clear();
		for (GeoNode node : ar.getResourcesList()) {
			names.add(node.getName());
			// After progress 10 is applied, every place is within 1000 m of the reported position,
			// so the museum drops out while Clock Square stays.
			assertTrue(here.distanceTo(node.getLocation()) <= 1000);
		}
		assertTrue(names.toString(), names.contains("Clock Square") && !names.contains("Town History Museum"));
	}
}
