/*
 * Shows the two Twitter options and the login button, keeping their values in the fields pulsado
 * and pulsadoCompartir. onCreate copies the stored values into those fields, binds the checkboxes
 * to them and points the shared TwitterInstance at this activity, its prefs and the button in
 * auth-only mode. Changes reach Preferences only through save(), which runs from the save item,
 * the back and home items and the back key. onDestroy then drops the references.
 */
package com.daldetor.views;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;
import com.twitter.android.TwitterButtonPreference;
import com.twitter.android.TwitterInstance;

/**
 * Actividad que maneja las preferencias.
 * 
 * 
 */
// empezamos cargando el fichero de preferencias.
public class TwitterSettings extends SherlockPreferenceActivity {

	private Preferences prefs;
	
	private boolean pulsado;
	
	private boolean pulsadoCompartir;
	
	private CheckBoxPreference check;
	
	private CheckBoxPreference checkCompartir;

	// Metodo principal
	public void onCreate(Bundle icicle) {
		// The theme is set before super.onCreate so it applies when the window is created.
		setTheme(Utils.BASE_THEME);
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.twitter_settings); // xml
		setTitle(R.string.twitter_preferences_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		prefs = Preferences.getInstance(this);
		// Must precede the checkbox setup, whose initial states come from the fields it fills.
		uploadConfig();
		initCheckbox();
		initCheckboxShareOnTwitterComments();
		initTwitterButton();
	}

	private void initCheckbox() {
		check = (CheckBoxPreference) findPreference("recordarTwitter");
		check.setChecked(pulsado);		
		check.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		                @Override
		                public boolean onPreferenceClick(Preference preference) {
		                    // Flips the field and forces the checkbox to match; returning true
		                    // marks the click as handled. save() reads the checkbox itself, so
		                    // both stay in agreement.
		                    pulsado = !pulsado;
		                    check.setChecked(pulsado);
		                    return true;
		                }
		            });
	}
	
	private void initCheckboxShareOnTwitterComments() {
		checkCompartir = (CheckBoxPreference) findPreference("compartirComentariosTwitter");
		checkCompartir.setChecked(pulsadoCompartir);
		checkCompartir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		                @Override
		                public boolean onPreferenceClick(Preference preference) {
		                    // Same toggle as above for the comment-sharing option.
		                    pulsadoCompartir = !pulsadoCompartir;
		                    checkCompartir.setChecked(pulsadoCompartir);
		                    return true;
		                }
		            });
	}
	
	private void initTwitterButton() {
		TwitterButtonPreference tbp = (TwitterButtonPreference) findPreference("loginTwitterButton");
		TwitterInstance.getInstance(this).setActivity(this);
		TwitterInstance.getInstance(this).setPrefs(prefs);
		// Marks the shared instance as auth-only for logins started from this screen.
		TwitterInstance.getInstance(this).setOnlyAuth(true);
		// Hands the button widget to the shared instance so it can refresh it after login or
		// logout.
		TwitterInstance.getInstance(this).setShareOnTwitterButton(tbp.getTwitterButton());
	}
	
	private void uploadConfig() {
		pulsado = prefs.getSaveTwitterAccount();
		pulsadoCompartir = prefs.getShareTwitterMessage();
	}

	// Genera el menu
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menupreferences2, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Opciones del menu segun su id
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean salir = true;
		switch (item.getItemId()) {
		case R.id.atras_menupref2:
		// Back item and home both save and close; the save item below saves and stays open.
		case android.R.id.home:
			save();
			salir();
			break;
		case R.id.save_menupref2:
			save();
			break;
		default:
			salir = super.onMenuItemSelected(featureId, item);
			break;
		}
		return salir;
	}

	/**
	 * Reads the current checkbox states and writes each value only when it differs from what
	 * Preferences already holds.
	 */
	private void save() {		
		pulsado = check.isChecked();
		pulsadoCompartir = checkCompartir.isChecked();
		if (pulsado != prefs.getSaveTwitterAccount()) {
			prefs.setSaveTwitterAccount(pulsado);
		}
		
		if (pulsadoCompartir != prefs.getShareTwitterMessage()) {
			prefs.setShareTwitterMessage(pulsadoCompartir);
		}

	}

	// Eventos al pulsar las teclas, boton retroceso.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean salir = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			// The back key saves before closing and returns true so the default handling does not
			// run.
			save();
			salir();
			salir = true;
		} else {
			salir = super.onKeyDown(keyCode, event);
		}
		return salir;
	}

	// Cierra la actividad.
	private void salir() {
		finish();
	}

	@Override
	protected void onDestroy() {
		cleanTwitterSettings();
		super.onDestroy();
		unbindDrawables(findViewById(R.layout.twitter_settings));
	}
	
	/**
	 * Detaches each background's callback and empties every ViewGroup depth-first; a null view is
	 * a no-op.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	private void cleanTwitterSettings() { 
		// Drops references to the prefs and both checkboxes; nothing else clears the fields.
		prefs = null;
		check = null;
		checkCompartir = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports "/TwitterSettings" to analytics each time the screen starts.
		GAApplication.sendFragmentSelectedToAnalytics("/TwitterSettings");
	}
}
