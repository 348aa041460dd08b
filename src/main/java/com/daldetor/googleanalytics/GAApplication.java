package com.daldetor.googleanalytics;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Class that encapsulates code required to setup and get access to a Google
 * Analytics Tracker for this application.
 */

public class GAApplication extends Application {

	// The following line should be changed to include the correct property id.
	private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";

	// Dispatch period in seconds.
	private static final int GA_DISPATCH_PERIOD = 30;

	// Prevent hits from being sent to reports, i.e. during testing.
	private static final boolean GA_IS_DRY_RUN = false;

	// GA Logger verbosity.
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	// Key used to store a user's tracking preferences in shared preferences.
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	/**
	 * Static so the helper methods can reach it without a context; it stays null until onCreate
	 * has run.
	 */
	private static Tracker mTracker;

	private static GoogleAnalytics mGa;

	private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);
		// The tracker is bound to the single property id above; every hit from the static helpers
		// goes there.
		mTracker = mGa.getTracker(GA_PROPERTY_ID);

		// Set dispatch period.
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Set the opt out flag when user updates a tracking preference.
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals(TRACKING_PREF_KEY)) {
					// A missing value reads as false, which means not opted out.
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
							sharedPreferences.getBoolean(key, false));
				}
			}
		};
		// SharedPreferences keeps listeners weakly, so a strong reference is held in a field to
		// keep it firing after initializeGa returns.
		mPrefListener = listener;
		userPrefs.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initializeGa();
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	/**
	 * Send a screen view to Google Analytics
	 */
	public static void sendFragmentSelectedToAnalytics(String fragName, int section, String attractionName) {
		// Calls made before onCreate, or while the tracker is unset, are dropped silently.
		if (mTracker != null) {
			String subSection = null;

			// check section num and attraction name to put into a string
			if (section != 0) { // num is assigned
				subSection = "/" + section;
				if (attractionName != null)
					subSection += attractionName;
			}

			// set screen name
			String screenNameGa = fragName;
			if (subSection != null) { // section and attraction name
				screenNameGa += subSection;
			}
			mTracker.set("&cd", screenNameGa);

			mTracker.send(MapBuilder.createAppView().build());

			// change screen name to prevent duplicate screen hit into GA
			mTracker.set("&cd", GAConstants.INDETERMINATE_SCREEN); // reset
		}
	}

	/**
	 * Send a screen view to Google Analytics
	 */
	public static void sendFragmentSelectedToAnalytics(String fragName) {
		sendFragmentSelectedToAnalytics(fragName, 0, null);
	}

	/**
	 * Send a screen view to Google Analytics
	 */
	public static void sendFragmentSelectedToAnalytics(String fragName, int section) {
		sendFragmentSelectedToAnalytics(fragName, section, null);
	}

	/**
	 * Send a screen view to Google Analytics
	 */
	public static void sendFragmentSelectedToAnalytics(String fragName, String section) {
		// Passing null for attractionName leaves the call unambiguous and it resolves to the
		// String version below.
		sendFragmentSelectedToAnalytics(fragName, section, null);
	}

	/**
	 * Send a screen view to Google Analytics
	 */
	public static void sendFragmentSelectedToAnalytics(String fragName, String section, String attractionName) {
		if (mTracker != null) {
			String subSection = null;

			// check section and attraction name to put into a string
			if (section != null) { // section is assigned
				subSection = "/" + section;
				if (attractionName != null)
					subSection += attractionName;
			}

			// set screen name
			String screenNameGa = fragName;
			if (subSection != null) { // section and attraction name
				screenNameGa += subSection;
			}
			mTracker.set("&cd", screenNameGa);

			mTracker.send(MapBuilder.createAppView().build());

			// change screen name to prevent duplicate screen hit into GA
			mTracker.set("&cd", GAConstants.INDETERMINATE_SCREEN); // reset
		}
	}

}
