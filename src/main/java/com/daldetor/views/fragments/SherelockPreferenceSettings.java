package com.daldetor.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.store.Preferences;
import com.daldetor.utils.BundleParams;
import com.daldetor.utils.Utils;
import com.daldetor.views.MediaDownloaderSettings;
import com.daldetor.views.NotificationSettings;
import com.daldetor.views.TwitterSettings;
import com.facebook.Session;
import com.facebook.android.FacebookButtonPreference;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;

/**
 * The general settings: the connection mode (when the guide lets the user choose it), and the
 * entries to the notification, Twitter and content-download settings and to the Facebook sign-in.
 */
public class SherelockPreferenceSettings extends SherlockPreferenceActivity {

	private Preferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.BASE_THEME);
		super.onCreate(savedInstanceState);
		setTitle(R.string.preferencias);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		prefs = Preferences.getInstance(this);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		if (prefs.getConnexionModeEnable()) {
			ListPreference mode = new ListPreference(this);
			mode.setKey(BundleParams.LOAD_PREFERENCES_SETTINGS_MODOS_CONEXION);
			mode.setPersistent(false);
			mode.setTitle(R.string.settings_connection_mode);
			mode.setDialogTitle(R.string.settings_connection_mode);
			mode.setEntries(R.array.connection_modes);
			mode.setEntryValues(new String[] { String.valueOf(Preferences.MODO_OFFLINE), String.valueOf(Preferences.MODO_WIFI),
					String.valueOf(Preferences.MODO_WIFI3G) });
			int current = prefs.getPreferences();
			mode.setValue(String.valueOf(current >= 0 ? current : prefs.getDefaultConnexionMode()));
			mode.setSummary(mode.getEntry());
			mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					prefs.setPreferences(Integer.parseInt((String) newValue));
					ListPreference list = (ListPreference) preference;
					list.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
					return true;
				}
			});
			screen.addPreference(mode);
		}
		screen.addPreference(entry("pushPreferences", R.string.settings_push_setup, NotificationSettings.class));
		screen.addPreference(entry(BundleParams.LOAD_PREFERENCES_SETTINGS_TWITTER_PREFERENCES, R.string.twitter_preferences_title, TwitterSettings.class));
		if (!prefs.getHideDownloadContent()) {
			screen.addPreference(entry(BundleParams.LOAD_PREFERENCES_SETTINGS_LIG_DOWNLOADER, R.string.media_downloader_title, MediaDownloaderSettings.class));
		}
		FacebookButtonPreference facebook = new FacebookButtonPreference(this);
		facebook.setKey(BundleParams.LOAD_PREFERENCES_SETTINGS_FACEBOOK_PREFERENCES);
		facebook.setTitle(R.string.login_on_facebook);
		screen.addPreference(facebook);
		setPreferenceScreen(screen);

		FacebookInstance facebookInstance = FacebookInstance.getInstance(this);
		facebookInstance.setActivity(this);
		facebookInstance.setPrefs(prefs);
		facebookInstance.setLoginButton(facebook.getFacebookButton());
	}

	private Preference entry(String key, int title, Class<?> screen) {
		Preference preference = new Preference(this);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setIntent(new Intent(this, screen));
		return preference;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
