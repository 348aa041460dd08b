package com.daldetor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.daldetor.GuideTestCase;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.adapters.efficientloader.MemoryLruCache;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.fennolin.guide.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the shared helpers the screens rest on.
 */
public class UtilsTest extends GuideTestCase {

	@Test
	public void shortTimesTakeTheirOwnOutputAndTheNoTimeMark() {
		// Shortening is idempotent: an already short time passes through unchanged, and "-" stays
		// "-".
		assertEquals("10:00", Utils.setTimeToShortTime("10:00:00"));
		assertEquals("10:00", Utils.setTimeToShortTime(Utils.setTimeToShortTime("10:00:00")));
		assertEquals("-", Utils.setTimeToShortTime("-"));
	}

	@Test
	public void theExtensionGivesTheMimeTypeTheSaversTest() {
		// The upper-case .PNG still maps to the PNG type. A name with no extension, or a null
		// name, falls back to the JPG type.
		assertEquals(Constants.MIME_TYPE_PNG, Utils.getExtension("walls_1.PNG"));
		assertEquals(Constants.MIME_TYPE_MP3, Utils.getExtension("walls_tour.mp3"));
		assertEquals(Constants.MIME_TYPE_JPG, Utils.getExtension("photo"));
		assertEquals(Constants.MIME_TYPE_JPG, Utils.getExtension(null));
	}

	@Test
	public void attractionLinksParseAndOtherLinksGiveTheErrorValue() {
		assertEquals(107, Utils.getAttractionFromLIGProtocol("lig://attraction/107"));
		assertEquals(Constants.LIG_PROTOCOL_ERROR, Utils.getAttractionFromLIGProtocol("lig://profile/3"));
		assertEquals(Constants.LIG_PROTOCOL_ERROR, Utils.getAttractionFromLIGProtocol("lig://attraction/north"));
		assertEquals(Constants.LIG_PROTOCOL_ERROR, Utils.getAttractionFromLIGProtocol("http://www.fennolin-town.example"));
	}

	@Test
	public void theFacebookErrorCheckTellsNoErrorFromAnExpiredToken() {
		// A JSON body without an error object means no error, and error code 1008 means an expired
		// token. A body that is not JSON is reported as something other than no error.
		assertEquals(Constants.FACEBOOK_NO_ERROR, Utils.checkIsFacebookSessionValid("{\"id\":\"3\"}"));
		assertEquals(Constants.FACEBOOK_TOKEN_EXPIRED, Utils.checkIsFacebookSessionValid("{\"error\":{\"code\":1008,\"message\":\"x\"}}"));
		assertNotEquals(Constants.FACEBOOK_NO_ERROR, Utils.checkIsFacebookSessionValid("<html>"));
	}

	@Test
	public void aMapOverNoPointsIsCentredOnZero() {
		// Empty arrays give {0, 0}. Two points give their midpoint: (40 + 41) / 2 = 40.5 and (-4 +
		// -3) / 2 = -3.5.
		assertArrayEquals(new double[] { 0, 0 }, Utils.calculateCenterMap(new double[0], new double[0]), 0);
		assertArrayEquals(new double[] { 40.5, -3.5 }, Utils.calculateCenterMap(new double[] { 40, 41 }, new double[] { -4, -3 }), 1e-9);
	}

	@Test
	public void themedNamesResolveToRealResources() {
		assertEquals(R.drawable.ic_action_refresh, Utils.getThemeDrawable(RuntimeEnvironment.getApplication(), "ic_action_refresh"));
		// Setting BASE_THEME from "2" selects the dark variants, so "Text" resolves to Text_dark
		// and the no-title theme is the dark one. setTheme(null) gives the light theme.
		Utils.BASE_THEME = Utils.setTheme("2");
		assertEquals(R.color.Text_dark, Utils.getThemeColor(RuntimeEnvironment.getApplication(), "Text"));
		assertEquals(R.style.Theme_Guide_Dark_NoTitle, Utils.getBaseThemeNoTitle());
		assertEquals(R.style.Theme_Guide_Light, Utils.setTheme(null));
	}

	@Test
	public void anImageLoadedOnceIsServedFromTheMemoryCacheByItsAddress() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity activity = Robolectric.buildActivity(SlidingMenuFragmentActivity.class).setup().get();
		MemoryLruCache cache = new MemoryLruCache(activity);
		String url = server.getBaseUrl() + "/Media/images/walls.png";
		final ImageView first = new ImageView(activity);
		ExternalBitmapWorkerTask.loadIcon(activity, first, url, cache, false);
		waitUntil(() -> cache.getBitmapFromCache(url) != null);

		// With the server stopped, the second load can only be served from the cache. Since
		// nothing is awaited, the drawable must be set at once and hold the very bitmap instance
		// the cache keeps.
		server.stop();
		ImageView second = new ImageView(activity);
		ExternalBitmapWorkerTask.loadIcon(activity, second, url, cache, false);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) second.getDrawable()).getBitmap();
		assertSame(cache.getBitmapFromCache(url), shown);
	}
}
