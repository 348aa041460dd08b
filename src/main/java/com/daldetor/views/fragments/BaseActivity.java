package com.daldetor.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the main screen: the guide's theme, the sliding menu (home toggles it), the settings and
 * notifications screens it opens, the preferences and database, and the ad banner's lifecycle,
 * as ProfileBaseDetailActivity does ads.
 */
public class BaseActivity extends SlidingFragmentActivity {

	protected Intent settings;
	protected Intent notifications;

	private Preferences prefs;
	private aGuideDatabase bd;

	private ABSAdManagerListener adListener;
	private AdView adView;
	private LinearLayout adContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the progress window feature must be set before super.onCreate.
		setTheme(Utils.BASE_THEME);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setSupportProgressBarIndeterminateVisibility(false);

		settings = new Intent(this, SherelockPreferenceSettings.class);
		notifications = new Intent(this, PullToRefreshNotificationDetailSherlock.class);

		getPreferences();
		getDatabase();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public Preferences getPreferences() {
		if (prefs == null) {
			prefs = Preferences.getInstance(this);
		}
		return prefs;
	}

	public aGuideDatabase getDatabase() {
		if (bd == null) {
			bd = aGuideDatabase.getInstance(this);
		}
		return bd;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void prepareAds() {
		boolean useAds = getPreferences().getStatus() && getPreferences().getADSEnabled();
		adListener = new ABSAdManagerListener(getSherlock());
		adContainer = AdManager.enableLinearAd(this, useAds, adContainer, R.id.adView_linear);
		adView = AdManager.onCreateAd(this, useAds, adContainer, adListener, getPreferences().getADMOBKey());
	}

	public void loadNewAd() {
		boolean useAds = getPreferences().getStatus() && getPreferences().getADSEnabled();
		adContainer = AdManager.enableLinearAd(this, useAds, adContainer, R.id.adView_linear);
		if (useAds) {
			adView = AdManager.onResumeAd(this, useAds, adContainer, adView, adListener, UserAdsManager.getInstance(),
					getPreferences().getADMOBKey());
		}
	}

	/**
	 * Refreshes the pending-notification count the menu's badge shows.
	 */
	public void resetContador() {
		MenuFragment.updateNotificationscon();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.resumeAd(adView);
	}

	@Override
	public void onPause() {
		super.onPause();
		AdManager.pauseAd(adView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdManager.destroyAd(adView, adListener);
		adContainer = null;
		prefs = null;
		bd = null;
	}
}
