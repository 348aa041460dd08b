/*
 * Shows a push-notification settings screen with a main toggle, a mentions toggle and a link to
 * the notification list, and applies the user's choices through PushManager. onCreate first runs
 * uploadConfig to load the stored flags into pulsado and mentionsPulsado, then builds the
 * checkboxes from those fields, so that order matters. Changes are only sent when save() runs,
 * from the back key or the home, back or save menu items. The main flag is kept in Preferences,
 * while the mentions flag lives in the "Amazon_SNS_Properties" shared preferences.
 */
package com.daldetor.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.amazonsns.PushManager;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.PullToRefreshNotificationDetailSherlock;
import com.fennolin.guide.R;

public class NotificationSettings extends SherlockPreferenceActivity {

	/**
	 * pulsado and mentionsPulsado mirror the two checkboxes, and initialMentionState is the last
	 * mentions value written to storage.
	 */
	private CheckBoxPreference check, mentionsCheck;
	private boolean pulsado, mentionsPulsado, initialMentionState;
	private Preferences prefs;
	private boolean isLogged;

	@Override
	public void onCreate(Bundle icicle) {
		setTheme(Utils.BASE_THEME);
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.notifications_settings);
		setTitle(R.string.settings_push_setup);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		prefs = Preferences.getInstance(this);
		// A user counts as logged in when either stored user id is non-null.
		isLogged = prefs.getAppUserId() != null || prefs.getAppUserTwitterId() != null;
		uploadConfig();
		initCheckbox();
		initList();
		initMentionsCheckbox();
	}

	private void initCheckbox() {
		check = (CheckBoxPreference) findPreference("activarNotificaciones");
		check.setChecked(pulsado);
		// Keeps pulsado in step with the box, and for a logged-in user makes the mentions box
		// follow it, both its enabled state and its checked state. mentionsCheck is assigned later
		// in onCreate, but it is set by the time a click arrives.
		check.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				pulsado= !pulsado;
				check.setChecked(pulsado);
				if (mentionsCheck != null && isLogged) {
					mentionsCheck.setEnabled(pulsado);
					mentionsCheck.setChecked(pulsado);
					mentionsPulsado = pulsado;
				}
				return true;
			}
		});
	}
	private void initMentionsCheckbox() {
		mentionsCheck = (CheckBoxPreference) findPreference("activarMenciones");
		// Mentions can only be toggled by a logged-in user with push enabled
		if (isLogged && (pulsado || !isLogged)) {
			mentionsCheck.setChecked(mentionsPulsado);
			mentionsCheck.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if(isLogged) {
						mentionsPulsado = !mentionsPulsado;
						mentionsCheck.setChecked(mentionsPulsado);
					}
					return true;
				}
			});
		} else {
			mentionsCheck.setEnabled(false);
		}		
    }

	/**
	 * Tapping the "notificationList" screen opens PullToRefreshNotificationDetailSherlock.
	 */
	private void initList() {
		PreferenceScreen pscr = (PreferenceScreen) findPreference("notificationList");
		Intent lista=new Intent(this, PullToRefreshNotificationDetailSherlock.class);
		pscr.setIntent(lista);
	}

	private void uploadConfig() {
		pulsado = prefs.getC2DMActivated();
		
		SharedPreferences sharedPref = getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE);
		// When the key is missing, the default is the Preferences flag, so a first run never
		// triggers the re-enable below.
		boolean pushEnabled = sharedPref.getBoolean("pushEnabled", pulsado);
		// initialMentionState keeps the last stored value, so save() can tell whether mentions
		// changed.
		mentionsPulsado = initialMentionState = sharedPref.getBoolean("pushMentionsEnabled", pulsado);

		// Preferences says push is on but the SNS store says it is not, so registration is
		// requested again with the stored mentions choice.
		if(pulsado && !pushEnabled) {
	    	PushManager.enablePush(mentionsPulsado);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menupreferences2, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {							
			// Home and the back item both save and then close the screen, while the save item
			// saves and stays open.
			case android.R.id.home:
			case R.id.atras_menupref2:
				save();
				salir();
			break;
	
			case R.id.save_menupref2:
				save();
			break;
		
			default:
				return super.onMenuItemSelected(featureId, item);
		}
		
		return true;
	}

	private void save() {
		pulsado = check.isChecked();
		
		// XOR is true only when the box differs from the stored flag. For example, a checked box
		// with a stored false gives true, which means a change.
		boolean hayCambios = pulsado ^ prefs.getC2DMActivated();
		if(hayCambios){
			// Any push change, and any stored update, depends on getStatus(). When it is false,
			// only messageError runs.
			if(prefs.getStatus()) {
				if(pulsado) {
					Toast.makeText(this, R.string.push_start_register_toast, Toast.LENGTH_LONG).show();
					mentionsPulsado = true;
					// Turning push on also turns mentions on, but only for a logged-in user. When
					// nobody is logged in, the AND makes it false.
					mentionsPulsado = mentionsPulsado && this.isLogged;
					mentionsCheck.setChecked(mentionsPulsado);
					Log.i("PUSH", "NotificationSettings :: enablingPush...");
					PushManager.enablePush(mentionsPulsado);
				} else {
					Toast.makeText(this, R.string.push_start_unregister_toast, Toast.LENGTH_LONG).show();
					mentionsPulsado = false;
					mentionsPulsado = mentionsPulsado && this.isLogged;
					mentionsCheck.setChecked(mentionsPulsado);
					Log.i("PUSH", "NotificationSettings :: disablingPush...");
					PushManager.disablePush();
				}
				// Both flags are stored only after the PushManager call has been issued.
				prefs.setC2DMActivated(pulsado);
				saveMentionsState(mentionsPulsado);
			} else {
				prefs.messageError();
			}
		} else {
			// The main toggle is unchanged here, so only a logged-in user's mentions change
			// against its last stored state triggers a call.
			if(this.isLogged) {
				// This reads the box itself, which the user may have toggled since the last save.
				mentionsPulsado = mentionsCheck.isChecked();
				if(mentionsPulsado != initialMentionState) {
					if(prefs.getStatus()) {
						if(mentionsPulsado) {
							Toast.makeText(this, R.string.push_start_register_toast, Toast.LENGTH_LONG).show();
							Log.i("PUSH", "NotificationSettings :: enablingMentionsPush...");
							PushManager.enableMentionsPush();
						} else {
							Toast.makeText(this, R.string.push_start_unregister_toast, Toast.LENGTH_LONG).show();
							Log.i("PUSH", "NotificationSettings :: disablingMentionsPush...");
							PushManager.disableMentionsPush();
						}
						saveMentionsState(mentionsPulsado);
					} else {
						prefs.messageError();
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves before finishing, and returning true consumes the key so the default handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			save();
			salir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void salir() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Updating initialMentionState as well means a second save with no new change sends no repeat
	 * call.
	 */
	private void saveMentionsState(boolean state){
		SharedPreferences sharedPref = this.getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		editor.putBoolean("pushMentionsEnabled", state);
		initialMentionState = state;
		editor.commit();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Each time the screen starts, it reports its path to analytics.
	    GAApplication.sendFragmentSelectedToAnalytics("/NotificationSettings");
	}	
	
}
