/*
 * Exercises the detail screen of attraction 101. It opens the screen with an intent carrying the
 * id, reads its list of images, description and "more info" rows, and follows each row to the
 * activity it starts: dial, mail, web, video, panorama, indoor maps and related category. The
 * helpers find the detail fragment by its tag and build each row view straight from the adapter,
 * so the tests never depend on layout or scrolling. Online tests start the server, where a pull
 * first refreshes the local database and only then the fragment.
 */
package com.daldetor.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetor.GuideTestCase;
import com.daldetor.adapters.RowAttractionDetailPullToRefreshAdapter;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.views.OnlinePanoramaActivity;
import com.fennolin.guide.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttractionDetailTest extends GuideTestCase {

	/**
	 * Builds the activity with the id extra and runs it through setup, then waits until the detail
	 * fragment exists and has its view and a list adapter with at least one row, since the rows
	 * arrive after creation; callers can then read rows without waiting again.
	 */
	private AttractionDetailFragmentActivity open(int id) throws Exception {
		Intent intent = new Intent().putExtra("id", id);
		AttractionDetailFragmentActivity activity = Robolectric.buildActivity(AttractionDetailFragmentActivity.class, intent).setup().get();
		waitUntil(() -> detail(activity) != null && detail(activity).getView() != null && detail(activity).getListAdapter() != null
				&& detail(activity).getListAdapter().getCount() > 0);
		return activity;
	}

	/**
	 * Returns null until the fragment with this tag has been added, which is why the wait in open
	 * checks it first.
	 */
	private static PullToRefreshAttractionDetailFragment detail(AttractionDetailFragmentActivity activity) {
		return (PullToRefreshAttractionDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(AttractionDetailFragmentActivity.TAG_DETAIL);
	}

	/** The rows of the "more info" panel: their texts. */
	private static List<String> moreInfo(AttractionDetailFragmentActivity activity) {
		ListView list = (ListView) detail(activity).getView().findViewById(R.id.attraction_detail_masinfo_list);
		List<String> texts = new ArrayList<String>();
		// Texts are collected in adapter order, so an index in the returned list is also the row's
		// position in the ListView.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1_features)).getText().toString());
		}
		return texts;
	}

	private static void clickMoreInfo(AttractionDetailFragmentActivity activity, String text) {
		ListView list = (ListView) detail(activity).getView().findViewById(R.id.attraction_detail_masinfo_list);
		// indexOf gives -1 when no row has the text, and getView then fails, so the text must
		// match a row exactly.
		int position = moreInfo(activity).indexOf(text);
		// performItemClick goes through the ListView's item-click listener with the row's real
		// position and id, as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The row of the detail's list whose first text is title. */
	private static View row(AttractionDetailFragmentActivity activity, String title) {
		ListAdapter adapter = detail(activity).getListAdapter();
		// Rows without a text1_features view, such as the image strip, are skipped; the first row
		// whose title matches wins.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, detail(activity).getListView());
			TextView text = (TextView) row.findViewById(R.id.text1_features);
			if (text != null && title.equals(text.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void anAttractionShowsItsNameDescriptionImagesSchedulesAndRates() throws Exception {
		AttractionDetailFragmentActivity activity = open(101);

		assertEquals("Town Walls", activity.getSupportActionBar().getTitle());
		ListAdapter rows = detail(activity).getListAdapter();
		// Row 0 holds the image strip; two child views mean the local data has two images for
		// attraction 101.
		LinearLayout images = (LinearLayout) rows.getView(0, null, detail(activity).getListView()).findViewById(R.id.container_images_detail);
		assertEquals(2, images.getChildCount());
		assertTrue(detail(activity).getAttractionJSON().getDescription().contains("12th century"));
		List<String> info = moreInfo(activity);
		// The second condition accepts the schedule formatted differently, as long as the weekday
		// hours appear.
		assertTrue(info.contains("Mon-Fri  -  10:00 / 18:00\nSat-Sun  -  11:00 / 14:00") || info.toString().contains("10:00 / 18:00"));
		assertTrue(info.toString().contains("Adults"));
		assertTrue(info.toString().contains("Children"));
	}

	@Test
	public void anOnlinePullBringsTheServersDetailIntoTheDatabase() throws Exception {
		startServer();
		AttractionDetailFragmentActivity activity = open(101);
		// Going online only after opening means the first load came from the database, and the
		// pull is what fetches the server's data.
		setOnline(true);
		pull((PullToRefreshListView) detail(activity).getView().findViewById(R.id.ptr_list));
		aGuideDatabase bd = aGuideDatabase.getInstance(activity);
		// Waits first for the database to hold the server's version, recognised by its video URL
		// scheme, and then for the fragment to pick it up; checking only the fragment would race
		// with the database write.
		waitUntil(() -> bd.getAttractionJSONDataMacroFromNM(101, "en").getVideoUrl().startsWith("https://"));
		// The media URLs now point at the test server's base URL, so the image list was replaced
		// as well.
		assertTrue(bd.getAttractionJSONDataMacroFromNM(101, "en").getMedias().getMediasItemUrls()[0].startsWith(server.getBaseUrl()));
		waitUntil(() -> detail(activity).getAttractionJSON().getVideoUrl().startsWith("https://"));
		clickMoreInfo(activity, "Youtube");
		// The video row starts a wrapping intent, and the intent that opens the video is carried
		// in its EXTRA_INTENT.
		Intent video = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://www.youtube.com/watch?v=walls101", video.getDataString());
	}

	@Test
	public void theMoreInfoRowsCallMailAndOpenTheAttractionsAddresses() throws Exception {
		setOnline(true);
		AttractionDetailFragmentActivity activity = open(101);

		clickMoreInfo(activity, activity.getString(R.string.telefono));
		Intent dial = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+34 900 000 101", dial.getData().toString());

		clickMoreInfo(activity, "Email");
		Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("walls@fennolin-town.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		clickMoreInfo(activity, activity.getString(R.string.irA));
		// The web row starts the browser intent directly, so its data is read from the started
		// intent itself.
		assertEquals("http://www.fennolin-town.example/walls", nextStarted(activity).getDataString());
	}

	@Test
	public void theAudioRowPlaysItsFirstTrack() throws Exception {
		AttractionDetailFragmentActivity activity = open(101);
		ListAdapter rows = detail(activity).getListAdapter();
		View audio = null;
		// Scans the rows until one holds the play/pause button; if none does, audio stays null and
		// the click throws.
		for (int i = 0; i < rows.getCount() && audio == null; i++) {
			View row = rows.getView(i, null, detail(activity).getListView());
			audio = row.findViewById(R.id.startPausePlayerBtn);
		}
		audio.performClick();
		idle();
		// Once playback starts and the looper has run, the time label ends with the track's total
		// length of one minute.
		assertTrue(((TextView) ((View) audio.getParent()).findViewById(R.id.tiempo_audio)).getText().toString().endsWith("/01:00"));
	}

	@Test
	public void thePanoramaRowStartsThePanoramaWithTheSixSidesImages() throws Exception {
		startServer();
		setOnline(true);
		AttractionDetailFragmentActivity activity = open(101);
		row(activity, activity.getString(R.string.detail_panorama)).performClick();
		Intent[] started = new Intent[1];
		// The panorama is started only after some background work, so the loop keeps whatever
		// nextStarted returns in a one-element array, because a lambda cannot assign a local, and
		// waits until it is not null.
		waitUntil(() -> (started[0] = nextStarted(activity)) != null);
		Intent panorama = started[0];
		assertEquals(OnlinePanoramaActivity.class.getName(), panorama.getComponent().getClassName());
		assertEquals(101, panorama.getIntExtra("idAtt", 0));
		// Building the panorama activity from this intent makes it load the six sides for the
		// "idAtt" extra, 101.
		OnlinePanoramaActivity cube = Robolectric.buildActivity(OnlinePanoramaActivity.class, panorama).setup().get();
		idle();
		// Each face, turned to with a drag, is its side's 128-pixel image, not the 64-pixel placeholder.
		ImageView face = (ImageView) ((android.view.ViewGroup) cube.findViewById(android.R.id.content)).getChildAt(0);
		// Six drags from x=100 to x=300 step across the six faces; before each drag, the face
		// shown must be 128 pixels wide.
		for (int i = 0; i < 6; i++) {
			assertEquals(128, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
			long now = SystemClock.uptimeMillis();
			face.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
			face.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100, 0));
		}
	}

	@Test
	public void anAttractionWithMapsOpensItsIndoorMapWithItsMarkers() throws Exception {
		AttractionDetailFragmentActivity activity = open(101);
		row(activity, activity.getString(R.string.indoor_maps)).performClick();
		Intent indoor = nextStarted(activity);
		assertEquals(LocalIndoorMapsSherlockActivity.class.getName(), indoor.getComponent().getClassName());
		LocalIndoorMapsSherlockActivity maps = Robolectric.buildActivity(LocalIndoorMapsSherlockActivity.class, indoor).setup().get();
		idle();
		// The map image and the one marker of attraction 107 on it.
		assertEquals(2, ((android.view.ViewGroup) maps.findViewById(R.id.relative_marker)).getChildCount());
	}

	@Test
	public void relatedAttractionsOpenInTheirList() throws Exception {
		AttractionDetailFragmentActivity activity = open(101);
		row(activity, "Monuments").performClick();
		Intent related = nextStarted(activity);
		assertEquals(com.daldetor.views.CategoryRelatedAttractionsDetail.class.getName(), related.getComponent().getClassName());
		// The "IDCat" extra carries the category id, which is 1 for Monuments in the local data.
		assertEquals(1, related.getIntExtra("IDCat", 0));
		com.daldetor.views.CategoryRelatedAttractionsDetail monuments = Robolectric.buildActivity(
				com.daldetor.views.CategoryRelatedAttractionsDetail.class, related).setup().get();
		// The list is the first child of the activity's content root.
		ListView list = (ListView) ((android.view.ViewGroup) monuments.findViewById(android.R.id.content)).getChildAt(0);
		// The places of the walls in that category.
		assertEquals(Arrays.asList("North Gate", "West Gate"), rows(list));
	}
}
