/*
 * Every test class extends this base. Before each test it clears the app's static singletons and
 * settings by reflection and sets shadow behaviour for storage and media; after each test it stops
 * any replacement server it started. The static block points twitter4j at a port chosen once per
 * process, which startServer later binds. The helpers drive the app: startApp runs the splash
 * through to the main screen, waitUntil and idle run the looper, and the menu, list, pull and
 * Twitter helpers imitate a user's taps.
 */
package com.daldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetor.store.Preferences;
import com.daldetor.views.LetItGuideSplashActivity2;
import com.daldetor.views.TwitterAuthorization;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.daldetor.webservices.WSHttp;
import com.fennolin.guide.R;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import guideserver.GuideServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as its launcher does, against the web-service replacement when a test goes
 * online.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtons.class)
public abstract class GuideTestCase {

	/**
	 * Null until startServer runs; stopServer checks it, so tests that stay offline skip the
	 * teardown.
	 */
	protected GuideServer server;

	/**
	 * The app keeps singletons in static fields, which outlive a test in Robolectric's sandbox:
	 * each test starts the app afresh, as a new process would.
	 */
	@Before
	public void resetProcessState() throws Exception {
		// Each entry is "class:field"; every listed static is set to null, so no object from the
		// previous test survives into this one.
		String[] nulls = {
				"com.daldetor.database.aGuideDatabase:instance", "com.daldetor.database.aGuideDatabase:sqliteDb",
				"com.daldetor.database.FavouritesDatabase:instance", "com.daldetor.database.FavouritesDatabase:sqliteDb",
				"com.daldetor.prestashop.database.ShoppingDatabase:instance", "com.daldetor.prestashop.database.ShoppingDatabase:sqliteDb",
				"com.daldetor.prestashop.model.CarryData:instance", "com.daldetor.store.Preferences:instance",
				"com.daldetor.memory.MemoryCache:instance", "com.daldetor.security.Encrypter:instance",
				"com.daldetor.amazonsns.PushManager:instance", "com.daldetor.amazonsns.PushManager:context",
				"com.daldetor.amazonsns.PushManager:sharedPref", "com.daldetor.amazonsns.LIGPushCounter:instance",
				"com.facebook.android.FacebookInstance:instance", "com.facebook.Session:activeSession",
				"com.twitter.android.TwitterInstance:instance",
				"com.daldetor.views.fragments.social.adsmanager.UserAdsManager:instance",
				"com.daldetor.views.fragments.MenuFragment:appIcon", "com.daldetor.views.fragments.MenuFragment:rowSlidingMenuWS",
				"com.daldetor.views.fragments.AttractionDetailFragmentActivity:onImageSelectedListener",
				"com.daldetor.views.fragments.GoogleMapsFragment:view", "com.daldetor.views.fragments.GoogleMapsFragmentActivity:view",
				"com.dalvitor.apps.ARviewer.Location.ARLocationManager:instance",
				"com.google.android.gms.gcm.GoogleCloudMessaging:instance" };
		for (String entry : nulls) {
			// Splitting on the colon turns "com.daldetor.store.Preferences:instance" into the
			// class name and the field "instance"; no entry holds a second colon.
			String[] parts = entry.split(":");
			setStatic(parts[0], parts[1], null);
		}
		// These flags and counters get starting values rather than null, because reflection cannot
		// set null into a primitive field.
		setStatic("com.daldetor.database.aGuideDatabase", "installError", false);
		setStatic("com.daldetor.amazonsns.NotificationsCounter", "numNotifications", 0);
		setStatic("com.daldetor.amazonsns.NotificationsCounter", "numMentions", 0);
		setStatic("com.daldetor.inappbilling.InAppBilling", "purchased", false);
		setStatic("com.daldetor.utils.Constants", "FLAG_UPDATE_DB", false);
		setStatic("com.daldetor.utils.Constants", "MY_PROFILE_ENABLED", true);
		setStatic("com.daldetor.utils.Utils", "BASE_THEME", R.style.Theme_Guide_Light);
		// The device's storage is mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The host decodes no audio: every track plays for one minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Works only on a field declared in that class itself, which must be static and not final. A
	 * missing class or field throws and fails the setup. The null target is what makes set act on
	 * the static field.
	 */
	private static void setStatic(String className, String field, Object value) throws Exception {
		java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	// twitter4j reads its addresses once per process, before any test may start a server, so every
	// test's server listens on this port.
	private static final int PORT = freePort();

	static {
		String twitter = "http://127.0.0.1:" + PORT + "/twitter/";
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", twitter + "oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", twitter + "1.1/");
	}

	/**
	 * Binding to port 0 makes the system pick a free port. The socket closes on return, leaving
	 * that port for startServer to bind.
	 */
	private static int freePort() {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the replacement on the loopback port and points the app at it. */
	protected GuideServer startServer() throws Exception {
		// Always binds PORT, because the twitter4j properties already name it. The server's base
		// URL is published under WSHttp.SERVER_SETTING.
		server = GuideServer.start(PORT);
		System.setProperty(WSHttp.SERVER_SETTING, server.getBaseUrl());
		return server;
	}

	@After
	public void stopServer() {
		// Clearing the property keeps a later offline test from aiming at a server that is gone.
		if (server != null) {
			server.stop();
			System.clearProperty(WSHttp.SERVER_SETTING);
		}
	}

	/** Lets the main looper and the background tasks run until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 30 seconds with an AssertionError. Each round runs 50 ms of main-looper
		// time before checking the condition. The 10 ms sleep leaves real time for background
		// threads, which the looper does not run.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Advances the main looper by 10 ms and runs what falls due in that time; unlike waitUntil, it
	 * checks nothing.
	 */
	protected static void idle() {
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	/** Sets the connection mode: online needs Wi-Fi and mobile data mode. */
	protected static void setOnline(boolean online) {
		// Goes through the app's Preferences singleton; any value other than online sets the
		// offline mode.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setPreferences(online ? Preferences.MODO_WIFI3G : Preferences.MODO_OFFLINE);
	}

	/** Runs the launcher until it starts the main screen, then the main screen. */
	protected SlidingMenuFragmentActivity startApp() throws Exception {
		// setup() takes the splash through create, start and resume. Its own work then runs while
		// waitUntil polls for the activity it asks to start.
		final LetItGuideSplashActivity2 splash = Robolectric.buildActivity(LetItGuideSplashActivity2.class).setup().get();
		// A one-element array lets the anonymous Callable hand the intent back out, because the
		// locals it uses must be effectively final.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		SlidingMenuFragmentActivity main = Robolectric.buildActivity(SlidingMenuFragmentActivity.class, next[0]).setup().get();
		idle();
		return main;
	}

	/** Taps the menu entry of the given type. */
	protected static void clickMenu(SlidingMenuFragmentActivity main, String type) {
		ListView menu = (ListView) main.findViewById(R.id.sliding_list_menu);
		ListAdapter adapter = menu.getAdapter();
		// Rows are built fresh through the adapter rather than read from the screen, so entries
		// scrolled out of view are found too. The first row whose content description equals type
		// is tapped.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, menu);
			if (type.equals(row.getContentDescription())) {
				menu.performItemClick(row, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + type);
	}

	/** The list of a pull-to-refresh screen. */
	protected static ListView list(Fragment fragment) {
		// The pull-to-refresh widget wraps the ListView; getRefreshableView returns that inner
		// list, which holds the adapter.
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.ptr_list)).getRefreshableView();
	}

	/** The titles (first text) of a list's rows, without its header and footer rows. */
	protected static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// For example, one header, one footer and three items give a count of 5, so positions 1 to
		// 3 are read. Every item row must hold an R.id.text1_features TextView, or the lookup or
		// cast fails.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.text1_features)).getText().toString());
		}
		return titles;
	}

	/** Taps a row (counted without the list's header rows). */
	protected static void clickRow(ListView list, int index) {
		// With one header row, index 0 taps adapter position 1.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The main screen's content fragment once its view exists. */
	protected static Fragment content(final SlidingMenuFragmentActivity main) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Ready only when a fragment sits in content_frame and has built its view. The
				// fragment is looked up again after the wait, because the one found inside the
				// Callable is not kept.
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
				return f != null && f.getView() != null;
			}
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** An action-bar item with the given id, as a tap on it hands it over. */
	protected static com.actionbarsherlock.view.MenuItem menuItem(int id) {
		// Group, category and order are 0 and the title is empty, so only the id carries
		// information.
		return new ActionMenuItem(RuntimeEnvironment.getApplication(), 0, id, 0, 0, "");
	}

	/** What a pull on the list does: the list refreshes and its listener runs. */
	protected static void pull(PullToRefreshListView ptr) throws Exception {
		// The listener is read from the private field mOnRefreshListener. The screen must have set
		// it beforehand, or the onRefresh call throws a NullPointerException.
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ListView> listener = (PullToRefreshBase.OnRefreshListener<ListView>) field.get(ptr);
		// The list enters its refreshing state first, so the listener finds it refreshing, as
		// after a real pull.
		ptr.setRefreshing(false);
		listener.onRefresh(ptr);
	}

	/**
	 * Each call takes the next activity start the shadow recorded, so two calls return two
	 * successive intents, and null once none are left.
	 */
	protected static <T extends Activity> Intent nextStarted(T activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs Twitter's authorization screen to its end: the authorization page, whose callback the
	 * WebView would load, then the access token and the user on the server.
	 */
	protected static void authorizeOnTwitter(Intent auth) throws Exception {
		assertEquals(TwitterAuthorization.class.getName(), auth.getComponent().getClassName());
		TwitterAuthorization authorization = Robolectric.buildActivity(TwitterAuthorization.class, auth).setup().get();
		WebView web = (WebView) authorization.findViewById(R.id.twitter_web_view);
		// The page is fetched over real HTTP with redirects turned off, so the server's redirect
		// can be read. Its Location header is the callback the WebView would have loaded.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		// Handing the callback to the WebView client's onLoadResource lets the screen act on it as
		// it would on a device.
		shadowOf(web).getWebViewClient().onLoadResource(web, page.getHeaderField("Location"));
		final Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
		// The token exchange and the user lookup finish in the background; the Twitter user id
		// appearing in the preferences marks their end.
		waitUntil(() -> prefs.getAppUserTwitterId() != null);
		assertTrue(authorization.isFinishing());
	}

	/** The device's GPS reports this position to the location manager. */
	protected static Location reportPosition(LocationManager locations, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		return here;
	}
}
