package com.daldetor.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.daldetor.api.model.PropertyJSON;
import com.daldetor.security.InstallationUDID;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

import java.util.TimeZone;

public class Preferences {
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private Resources res;
	private Context activity;
	
	private static Preferences instance;
	public static final String CONFIG_FILE = "CONFIG_FILE";

	public static final String GUIDE_FILE = "GUIDE_FILE";
	public static final String THEME_FILE = "THEME_FILE";

	public static final String MEDIA_FILE = "MEDIA_FILE";

	public static final String CIPHER_FILE = "CIPHER_FILE";
	public static final String C2DM_FILE = "C2DM_FILE";

	public static final String GOOGLE_ADS_FILE = "GOOGLE_ADS_FILE";

	public static final String FACEBOOK_FILE = "FACEBOOK_FILE";
	public static final String TWITTER_FILE = "TWITTER_FILE";
	public static final String WHATS_NEW_FILE = "WHATS_NEW_FILE";

	public static final String SHARED_MODE = "mode";
	public static final String LANGUAGE_FILE = "LANGUAGE_FILE";
	public static final String MENU_FILE = "MENU_FILE";
	public static final String GOOGLE_MAPS_FILE = "GOOGLE_MAPS_FILE";
	public static final String INSTALLATION_UDID_FILE = "INSTALLATION_UDID_FILE";

	public static final String SLIDING_PROPERTIES_FILE = "SLIDING_PROPERTIES_FILE";
	public static final String APPUSER_PROPERTIES_FILE = "APPUSER_PROPERTIES_FILE";

	public static final String MENU_ITEMS = "menu_items";

	public static final String DEFAULT_LANGUAGE = "default_language";
	public static final String TIME_ZONE = "time_zone";

	public static final String FACEBOOK_ACCOUNT = "facebok_account";
	public static final String FACEBOOK_SHARE_MESSAGE = "facebook_share_message";
	public static final String FACEBOOK_DESCRIPTION_APP = "description_app";
	public static final String FACEBOOK_SHARE_URL = "share_url";
	public static final String FACEBOOK_SHARE_ICON = "share_icon";
	public static final String MEDIA_COMPLETE_DOWNLOADED = "media_complete";

	public static final String CIPHER_KEY_GENERATED = "key_generated";
	public static final String ENABLE_ENCRIPT_FILES = "enable_ecription";

	public static final String TWITTER_AUTH_KEY = "twitter_auth_key";
	public static final String TWITTER_AUTH_SECRET_KEY = "twitter_auth_secret_key";
	public static final String TWITTER_ACCOUNT = "twitter_account";
	public static final String TWITTER_SHARE_MESSAGE = "twitter_share_message";
	public static final String TWITTER_FROM = "twitter_from";
	public static final String TWITTER_REFRESH_TIMER = "twitter_refresh_timer";
	
	public static final String WHATS_NEW_VISIBLE = "whats_new_visible";
	
	public static final String C2DM_KEY_GENERATED = "c2dm_key_generated";
	public static final String C2DM_ACTIVATED = "c2dm_activated";
	public static final String C2DM_LAST_NOTIFICATION_MESSAGE = "last_notification_message";

	public static final String ADS_ENABLED = "ads_enabled";
	public static final String ADS_KEY = "ads_key";
	public static final String REMOVE_ADS = "remove_ads";

	public static final String MENU_LANGUAGE = "language";
	public static final String MENU_CATEGORIES = "attractions";
	public static final String MENU_INFOS = "infos";
	public static final String MENU_NEAR_BY = "near_by";
	public static final String MENU_FEATURED = "featured";
	public static final String MENU_FAVORITES = "favorites";
	public static final String MENU_AR = "ar";
	public static final String MENU_LOCAL_MAPS = "local_maps";

	public static final String MAPS_ENABLED = "maps_enabled";
	public static final String CONNEXION_MODE_ENABLED = "connexion_mode_enabled";
	public static final String DEFAULT_CONNEXION_MODE = "connexion_mode_default";
	public static final String FAVOURITE_ENABLED = "favourite_enabled";
	public static final String PROPERTIES_LOADED = "properties_loaded";
	public static final String GOOGLE_MAPS_KEY = "google_maps_key";
	public static final String BUNDLE_IMAGES_CONFIG = "bundle_images_config";
	public static final String HIDE_DOWNLOAD_CONTENT = "hide_download_content";
	public static final String ABOUT_US_HTML_URL = "about_us_html_url";
	public static final String DASHBOARD_ITEMS = "dashboard_items";
	public static final String SLIDING_OPEN = "sliding_open";
	public static final String ID_GUIDE = "id_guide";
	public static final String APPUSER_ID = "appuser_id";
	public static final String APPUSER_TWITTER_ID = "appuser_twitter_id";

	public static final String THEME_ICON_SHAPE_TYPE = "icon_shape";
	public static final String THEME_ITEM_CSS = "item_css";
	public static final String THEME_INFO_CSS = "info_css";
	public static final String THEME_BACKGROUND_COLOR = "background_color";
	public static final String THEME_BACKGROUND_IMAGE = "background_image";
	public static final String THEME_BACKGROUND_IMAGE_IS_A_COLOR = "background_image_a_color";
	public static final String THEME_PRIMARY_TEXT_COLOR = "primary_text_color";
	public static final String THEME_SECONDARY_TEXT_COLOR = "secondary_text_color";

	public static final String INSTALLATION_UDID = "INSTALLATION_UDID";

	public static final String TWITTER_FROM_DEFAULT = "@sampleapp";

	// modos de conexion
	public static final int MODO_OFFLINE = 0;
	public static final int MODO_WIFI = 1;
	public static final int MODO_WIFI3G = 2;
	public static final int MODO_DEFUALT = -1;

	public static final int MOVING_FILES = 1;
	public static final int NOT_MOVED_FILES = 0;
	public static final int FILES_MOVED_SUCCESFULLY = 2;

	/**
	 * Resources are read once from the first Context. Menu titles and error text therefore use the
	 * configuration that was active at that time.
	 */
	private Preferences(Context act) {
		activity = act;
		res = act.getResources();
	}

	/**
	 * singleton
	 * 
	 * @param act
	 */
	public final static Preferences getInstance(Context act) {
		// Only the first call creates the instance. The Context passed on that call is kept for
		// every later call, and the Context given to later calls is ignored.
		initialize(act);
		return instance;
	}

	private static void initialize(Context act) {
		// The null check has no synchronization, so two threads calling at the same moment could
		// each build an instance. Only the last one assigned is kept in the static field.
		if (instance == null) {
			instance = new Preferences(act);
		}
	}

	/**
	 * Metodo que retorna si hay conexion o no
	 * 
	 * @return
	 */
	private boolean isOnline() {
		// getActiveNetworkInfo() returns null when no network is active. The null check turns that
		// case into "offline" instead of throwing.
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo()
				.isConnected() : false;
	}

	/**
	 * Metodo que devuelve si hay conexion wifi
	 * 
	 * @return
	 */
	private boolean isWIFIOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo(TYPE_WIFI) can return null on devices without Wi-Fi. That case counts as
		// not connected.
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
				: false;
	}

	/**
	 * Metodo para leer la configuracion de la Aplicacion
	 * 
	 * @return
	 */
	private int readConfig() {
		SharedPreferences sharedSettings = activity.getSharedPreferences(
				Preferences.CONFIG_FILE, Context.MODE_PRIVATE);
		// The fallback reads GUIDE_FILE, so a mode stored in CONFIG_FILE always takes precedence
		// over the configured default.
		int mod = sharedSettings.getInt(Preferences.SHARED_MODE,
				getDefaultConnexionMode());

		return mod;
	}

	/**
	 * Metodo que devuelve si hay conexion segun el modo configurado
	 * 
	 * @return
	 */
	public boolean getStatus() {
		// The mode saved by setPreferences decides the result. When no mode was ever saved, the
		// default connection mode from GUIDE_FILE is used instead, and that is 0 (MODO_OFFLINE)
		// unless setDefaultConnexionMode stored another value.
		int modo = readConfig();
		// MODO_OFFLINE always reports no connection, even when a network is up.
		if (modo == MODO_OFFLINE)
			return false;
		// MODO_WIFI needs a connected Wi-Fi network. MODO_WIFI3G accepts any active connected
		// network. Any other value, including MODO_DEFUALT (-1), falls through to false.
		if ((modo == MODO_WIFI && isWIFIOnline())
				|| (modo == MODO_WIFI3G && isOnline()))
			return true;
		return false;

	}

	public void messageError() {
		// Shows a short toast using the Context captured on the first getInstance call.
		Toast.makeText(activity, res.getString(R.string.opcionNoPosible),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Method to return the number of dashboard items
	 * 
	 * @return
	 */
	public int getDashboardItems() {
		SharedPreferences sharedSettings = activity.getSharedPreferences(
				Preferences.CONFIG_FILE, Context.MODE_PRIVATE);
		// Returns 0 when no count was stored.
		int elements = sharedSettings.getInt(Preferences.DASHBOARD_ITEMS, 0);

		return elements;
	}

	/**
	 * Method to store the number of dashboard items
	 * 
	 * @param items
	 */
	public void setDashboardItems(int items) {
		settings = activity.getSharedPreferences(Preferences.CONFIG_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(Preferences.DASHBOARD_ITEMS, items);
		// Every setter commits synchronously, so the value is on disk when the method returns.
		editor.commit();
	}

	/**
	 * Guarda en preferences el ultimo modo configurado
	 * 
	 * @param nuevoModo
	 */
	public void setPreferences(int nuevoModo) {
		settings = activity.getSharedPreferences(Preferences.CONFIG_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(Preferences.SHARED_MODE, nuevoModo);
		editor.commit();
	}

	public int getPreferences() {
		settings = activity.getSharedPreferences(Preferences.CONFIG_FILE,
				Context.MODE_PRIVATE);
		// Unlike readConfig, this returns MODO_DEFUALT (-1) when nothing was saved. Callers can
		// use that to tell "never chosen" apart from an explicit mode, while getStatus treats the
		// same case as the default mode.
		int mod = settings.getInt(Preferences.SHARED_MODE,
				Preferences.MODO_DEFUALT);
		return mod;
	}

	/**
	 * Store default language
	 * 
	 * @param idioma
	 */
	public void setDefaultLanguage(String idioma) {
		settings = activity.getSharedPreferences(Preferences.LANGUAGE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.DEFAULT_LANGUAGE, idioma);
		editor.commit();
	}

	/**
	 * Get default language
	 */
	public String getDefaultLanguage() {
		settings = activity.getSharedPreferences(Preferences.LANGUAGE_FILE,
				Context.MODE_PRIVATE);
		// Falls back to "en" when no language was stored.
		String idioma = settings.getString(Preferences.DEFAULT_LANGUAGE, "en");
		return idioma;
	}

	/**
	 * Store default time zone
	 * 
	 * @param timeZone
	 */
	public void setTimeZone(String timeZone) {
		// Time zone is kept in LANGUAGE_FILE together with the default language.
		settings = activity.getSharedPreferences(Preferences.LANGUAGE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.TIME_ZONE, timeZone);
		editor.commit();
	}

	/**
	 * Get default time zone
	 */
	public String getTimeZone() {
		settings = activity.getSharedPreferences(Preferences.LANGUAGE_FILE,
				Context.MODE_PRIVATE);
		// The fallback is the display name of the device's current default TimeZone, not an id. It
		// therefore changes with the device setting until a value is stored.
		String idioma = settings.getString(Preferences.TIME_ZONE, TimeZone
				.getDefault().getDisplayName());
		return idioma;
	}

	/**
	 * Metodo para guardar la cuenta de facebook o no
	 * 
	 * @param save
	 */
	public void setSaveFacebookAccount(boolean save) {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.FACEBOOK_ACCOUNT, save);
		editor.commit();
	}

	/**
	 * Metodo para obtener si se guarda la cuenta o no
	 * 
	 * @return
	 */
	public boolean getSaveFacebookAccount() {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true, so the account is saved unless disabled.
		boolean save = settings.getBoolean(Preferences.FACEBOOK_ACCOUNT, true);
		return save;
	}

	/**
	 * Metodo para compartir nombre del punto de interes en facebook
	 * 
	 * @param share
	 */
	public void setShareFacebookMessage(boolean share) {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.FACEBOOK_SHARE_MESSAGE, share);
		editor.commit();
	}

	/**
	 * Metodo para obtener se se comparte nombre del punto de interes en
	 * facebook
	 * 
	 * @return
	 */
	public boolean getShareFacebookMessage() {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		// Defaults to false, so nothing is shared until enabled.
		boolean save = settings.getBoolean(Preferences.FACEBOOK_SHARE_MESSAGE,
				false);
		return save;
	}

	/**
	 * Set the share url in facebook
	 * 
	 * @param link
	 */
	public void setSaveFacebookLink(String link) {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.FACEBOOK_SHARE_URL, link);
		editor.commit();
	}

	/**
	 * Return the share url in facebook
	 * 
	 * @return
	 */
	public String getSaveFacebookLink() {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		// Falls back to the fixed default URL when no link was stored.
		String save = settings.getString(Preferences.FACEBOOK_SHARE_URL,
				"http://www.sampleapp.example/");
		return save;
	}

	/**
	 * Method publish the description of the app in facebook shared
	 * 
	 * @param desc
	 */
	public void setSaveFacebookDescription(String desc) {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.FACEBOOK_DESCRIPTION_APP, desc);
		editor.commit();
	}

	/**
	 * Get the description of the app to publish
	 * 
	 * @return
	 */
	public String getSaveFacebookDescription() {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		// Without a stored description, this falls back to ApplicationInfo.name, which may be
		// null.
		String save = settings.getString(Preferences.FACEBOOK_DESCRIPTION_APP,
				activity.getApplicationInfo().name);
		return save;
	}

	/**
	 * Method publish the icon of the app in facebook shared
	 * 
	 * @param icon
	 */
	public void setSaveFacebookIcon(String icon) {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.FACEBOOK_SHARE_ICON, icon);
		editor.commit();
	}

	/**
	 * Method to retrieve the icon of the app
	 * 
	 * @return
	 */
	public String getSaveFacebookIcon() {
		settings = activity.getSharedPreferences(Preferences.FACEBOOK_FILE,
				Context.MODE_PRIVATE);
		String save = settings.getString(Preferences.FACEBOOK_SHARE_ICON,
				"http://www.sampleapp.example/images/logo.png");
		return save;
	}

	/**
	 * Save the access token of the user
	 * 
	 * @param token
	 * @param secretToken
	 */
	public void setStoreTwitterAccessToken(String token, String secretToken) {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// The token and the secret are written in one commit, so they are saved together.
		editor.putString(Preferences.TWITTER_AUTH_KEY, token);
		editor.putString(Preferences.TWITTER_AUTH_SECRET_KEY, secretToken);
		editor.commit();
	}

	/**
	 * Get the Twitter Auth Key
	 * 
	 * @return
	 */
	public String getTwitterAuthKey() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		// Null means no token has been stored, or it was cleared by resetTwitterAuth.
		String authKey = settings.getString(Preferences.TWITTER_AUTH_KEY, null);
		return authKey;
	}

	/**
	 * Get the Twitter Auth Secret Key
	 * 
	 * @return
	 */
	public String getTwitterAuthSecretKey() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		String authSecretKey = settings.getString(
				Preferences.TWITTER_AUTH_SECRET_KEY, null);
		return authSecretKey;
	}

	/**
	 * Save twitter account or not
	 * 
	 * @param save
	 */
	public void setSaveTwitterAccount(boolean save) {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.TWITTER_ACCOUNT, save);
		editor.commit();
	}

	/**
	 * Return a boolean that indicates is social twitter is enabled or not
	 * 
	 * @return
	 */
	public boolean getSaveTwitterAccount() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true.
		boolean save = settings.getBoolean(Preferences.TWITTER_ACCOUNT, true);
		return save;
	}

	/**
	 * Save twitter message or not
	 * 
	 * @param share
	 */
	public void setShareTwitterMessage(boolean share) {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.TWITTER_SHARE_MESSAGE, share);
		editor.commit();
	}

	/**
	 * Return the twitter message enabled or not
	 * 
	 * @return
	 */
	public boolean getShareTwitterMessage() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		// Defaults to false.
		boolean share = settings.getBoolean(Preferences.TWITTER_SHARE_MESSAGE,
				false);
		return share;
	}

	/**
	 * Reset twitter user auth
	 */
	public void resetTwitterAuth() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// Writing null with putString removes the key, so both getters return their null default
		// afterwards. This is the "not authorized" state they report.
		editor.putString(Preferences.TWITTER_AUTH_KEY, null);
		editor.putString(Preferences.TWITTER_AUTH_SECRET_KEY, null);
		editor.commit();
	}

	/**
	 * Get the twitter account name
	 * 
	 * @return
	 */
	public String getTwitterFrom() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		// Falls back to TWITTER_FROM_DEFAULT when no account name was stored.
		String authKey = settings.getString(Preferences.TWITTER_FROM,
				TWITTER_FROM_DEFAULT);
		return authKey;
	}

	/**
	 * Store the twitter account name that publish the updates
	 * 
	 * @param from
	 */
	public void setTwitterFrom(String from) {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// A null account name is stored as TWITTER_FROM_DEFAULT and never as null, so
		// getTwitterFrom always has a value to return.
		if (from == null) {
			editor.putString(Preferences.TWITTER_FROM, TWITTER_FROM_DEFAULT);
		} else {
			editor.putString(Preferences.TWITTER_FROM, from);
		}
		editor.commit();
	}

	/**
	 * Get the time used to refresh twitter
	 * 
	 * @return
	 */
	public long getTwitterRefreshTimer() {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		// The value is a long read with getLong, so it must be written with setTwitterRefreshTimer
		// (putLong). Without a stored value it is 30000, which is 30 seconds if the unit is
		// milliseconds.
		long refreshTimer = settings.getLong(
				Preferences.TWITTER_REFRESH_TIMER, 30000L);
		return refreshTimer;
	}

	/**
	 * Set the time used to refresh twitter
	 */
	public void setTwitterRefreshTimer(long refreshTime) {
		settings = activity.getSharedPreferences(Preferences.TWITTER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putLong(Preferences.TWITTER_REFRESH_TIMER, refreshTime);
		editor.commit();
	}

	/**
	 * Method defined to store if media is downloaded or not
	 * 
	 * @param mediaIsDownloaded
	 */
	public void setMediaDownloaded(boolean mediaIsDownloaded) {
		settings = activity.getSharedPreferences(Preferences.MEDIA_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.MEDIA_COMPLETE_DOWNLOADED,
				mediaIsDownloaded);
		editor.commit();
	}

	/**
	 * Method to retrieve if the media is already downloaded
	 */
	public boolean getMediaDownloaded() {
		settings = activity.getSharedPreferences(Preferences.MEDIA_FILE,
				Context.MODE_PRIVATE);
		// False until setMediaDownloaded(true) is committed.
		boolean mediaDown = settings.getBoolean(
				Preferences.MEDIA_COMPLETE_DOWNLOADED, false);
		return mediaDown;
	}

	/**
	 * Method to return if the files are being moved
	 * 
	 */
	public boolean isMovingFiles() {
		settings = activity.getSharedPreferences(Preferences.MEDIA_FILE,
				Context.MODE_PRIVATE);
		boolean mediaMoving;
		try {
			mediaMoving = settings.getInt(
					Preferences.MEDIA_COMPLETE_DOWNLOADED,
					Preferences.NOT_MOVED_FILES) == Preferences.MOVING_FILES ? true
					: false;
		} catch (ClassCastException e) {
			// The key holds the boolean written by setMediaDownloaded, not a move state.
			mediaMoving = false;
		}
		return mediaMoving;
	}

	/**
	 * Method defined to store if the key generation is executed or not
	 * 
	 * @param isKeyGenerated
	 */
	public void setKeyGenerated(boolean isKeyGenerated) {
		settings = activity.getSharedPreferences(Preferences.CIPHER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.CIPHER_KEY_GENERATED, isKeyGenerated);
		editor.commit();
	}

	/**
	 * Method defined to return if the key generation is executed or not
	 * 
	 */
	public boolean getKeyGenerated() {
		settings = activity.getSharedPreferences(Preferences.CIPHER_FILE,
				Context.MODE_PRIVATE);
		// False on a fresh install, so key generation has not been recorded yet.
		boolean keyGenerated = settings.getBoolean(
				Preferences.CIPHER_KEY_GENERATED, false);
		return keyGenerated;
	}

	/**
	 * Set the encriptation of the files enabled or not
	 * 
	 * @param enableEncriptation
	 */
	public void setEncriptationEnable(boolean enableEncriptation) {
		settings = activity.getSharedPreferences(Preferences.CIPHER_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.ENABLE_ENCRIPT_FILES, enableEncriptation);
		editor.commit();
	}

	/**
	 * Return if encriptation is enabled
	 * 
	 * @return
	 */
	public boolean isEncriptationEnabled() {
		settings = activity.getSharedPreferences(Preferences.CIPHER_FILE,
				Context.MODE_PRIVATE);
		// Encryption is off unless explicitly enabled.
		boolean keyGenerated = settings.getBoolean(
				Preferences.ENABLE_ENCRIPT_FILES, false);
		return keyGenerated;
	}

	/**
	 * Store the C2DM KEY generated after succes
	 * 
	 * @param c2dmKeyGenerated
	 */
	public void setC2DMKeyGenerated(String c2dmKeyGenerated) {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.C2DM_KEY_GENERATED, c2dmKeyGenerated);
		editor.commit();
	}

	/**
	 * Erase the C2DM KEY generated
	 */
	public void clearC2DMKeyGenerated() {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// The key is cleared by writing an empty string rather than removing it.
		// getC2DMKeyGenerated also defaults to "", so callers should treat "" as "no key".
		editor.putString(Preferences.C2DM_KEY_GENERATED, "");
		editor.commit();
	}

	/**
	 * Return the key generated to send to google
	 * 
	 * @return
	 */
	public String getC2DMKeyGenerated() {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		// Returns "" both when the key was never stored and after clearC2DMKeyGenerated.
		String c2dmKeyGenerated = settings.getString(
				Preferences.C2DM_KEY_GENERATED, "");
		return c2dmKeyGenerated;
	}
	
	/**
	 * Store if C2DM is activated or not
	 * 
	 * @param activated
	 */
	public void setC2DMActivated(boolean activated) {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.C2DM_ACTIVATED, activated);
		editor.commit();
	}

	/**
	 * Return if C2DM is activated or not
	 * 
	 * @return
	 */
	public boolean getC2DMActivated() {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true, so push is treated as activated until setC2DMActivated(false) is
		// stored.
		boolean c2dmActivated = settings.getBoolean(
				Preferences.C2DM_ACTIVATED, true);
		return c2dmActivated;
	}
	
	/**
	 * Store the last C2DM notification message
	 * 
	 * @param message
	 */
	public void setC2DMLastNotificationMessage(String message) {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.C2DM_LAST_NOTIFICATION_MESSAGE, message);
		editor.commit();
	}

	/**
	 * Erase the last C2DM notification message
	 */
	public void clearC2DMLastNotificationMessage() {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// Cleared to "" to match the empty default of the getter.
		editor.putString(Preferences.C2DM_LAST_NOTIFICATION_MESSAGE, "");
		editor.commit();
	}

	/**
	 * Return the last C2DM notification message
	 * 
	 * @return
	 */
	public String getC2DMLastNotificationMessage() {
		settings = activity.getSharedPreferences(Preferences.C2DM_FILE,
				Context.MODE_PRIVATE);
		String message = settings.getString(
				Preferences.C2DM_LAST_NOTIFICATION_MESSAGE, "");
		return message;
	}

	/**
	 * Show a alert indicating the push was registered
	 */
	public void registeredPushMessage() {
		// Uses the Context captured on the first getInstance call.
		Toast.makeText(activity, R.string.registered_push,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show a alert when the user click to unregister
	 */
	public void unregisteredPushMessage() {
		Toast.makeText(activity, R.string.unregistered_push,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Store if the admob are enabled
	 * 
	 * @param ads
	 */
	public void setADSEnabled(boolean ads) {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.ADS_ENABLED, ads);
		editor.commit();
	}

	/**
	 * Get if the admob are enabled and not removed
	 */
	public boolean getADSEnabled() {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		// Defaults to false, so ads stay off until setADSEnabled(true) is called.
		boolean ads = settings.getBoolean(Preferences.ADS_ENABLED, false);
		// Ads show only when they are enabled and the remove-ads flag is not set. A stored removal
		// therefore hides ads even when ADS_ENABLED is true. getOnlyADSEnabled ignores the removal
		// flag.
		return ads && !getRemoveAds();
	}
	
	/**
	 * Get if the admob are enabled
	 */
	public boolean getOnlyADSEnabled() {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		boolean ads = settings.getBoolean(Preferences.ADS_ENABLED, false);
		return ads;
	}
	/**
	 * Store the admob key
	 * 
	 * @param admobKey
	 */
	public void setADMOBKey(String admobKey) {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.ADS_KEY, admobKey);
		editor.commit();
	}

	/**
	 * Get the admob key
	 * 
	 * @return
	 */
	public String getADMOBKey() {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		// Null when no ad key was stored.
		String ads = settings.getString(Preferences.ADS_KEY, null);
		return ads;
	}

	/**
	 * Method to remove ads from the app
	 * 
	 * @param inApp
	 */
	public void setRemoveAds(boolean inApp) {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.REMOVE_ADS, inApp);
		editor.commit();
	}

	/**
	 * Method to return if the remove ads are enabled
	 */
	public boolean getRemoveAds() {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_ADS_FILE,
				Context.MODE_PRIVATE);
		// Defaults to false, so ads are not suppressed until setRemoveAds(true) is stored.
		boolean inApp = settings.getBoolean(Preferences.REMOVE_ADS, false);
		return inApp;
	}

	/**
	 * Method to store the language configured in the actual menu
	 */
	public void setMenuLanguage(String lang) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_LANGUAGE, lang);
		editor.commit();
	}

	/**
	 * Method to get the language configured in the menu
	 * 
	 * @return
	 */
	public String getMenuLanguage() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		// Null means no menu language is set, either never stored or cleared by
		// restoreMenuPreferences.
		String lang = settings.getString(Preferences.MENU_LANGUAGE, null);
		return lang;
	}

	/**
	 * Method to store the title in the actual menu of the categories option
	 */
	public void setMenuCategoriesTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_CATEGORIES, title);
		editor.commit();
	}

	/**
	 * Method to get the title configured in the menu of the categories option
	 * 
	 * @return
	 */
	public String getMenuCategoriesTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		// Menu titles fall back to localized string resources from the Resources captured at
		// construction. A stored title always overrides them.
		String lang = settings.getString(Preferences.MENU_CATEGORIES,
				res.getString(R.string.menu3));
		return lang;
	}

	/**
	 * Method to store the title in the actual menu of the near by option
	 */
	public void setMenuNearByTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_NEAR_BY, title);
		editor.commit();
	}

	/**
	 * Method to get the title configured in the menu of the near by option
	 * 
	 * @return
	 */
	public String getMenuNearByTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		String lang = settings.getString(Preferences.MENU_NEAR_BY,
				res.getString(R.string.menu4));
		return lang;
	}

	/**
	 * Method to store the title in the actual menu of the infos option
	 */
	public void setMenuInfosTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_INFOS, title);
		editor.commit();
	}

	/**
	 * Method to get the title configured in the menu of the infos option
	 * 
	 * @return
	 */
	public String getMenuInfosTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		String lang = settings.getString(Preferences.MENU_INFOS,
				res.getString(R.string.menu5));
		return lang;
	}

	/**
	 * Method to store the title in the actual menu of the featured option
	 */
	public void setMenuFeaturedTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_FEATURED, title);
		editor.commit();
	}

	/**
	 * Method to get the title configured in the menu of the featured option
	 * 
	 * @return
	 */
	public String getMenuFeaturedTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		String lang = settings.getString(Preferences.MENU_FEATURED,
				res.getString(R.string.menu1));
		return lang;
	}

	/**
	 * Method to store the title in the actual menu of the local maps option
	 */
	public void setMenuLocalMapsTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_LOCAL_MAPS, title);
		editor.commit();
	}

	/**
	 * Method to get the title configured in the menu of the local maps option
	 * 
	 * @return
	 */
	public String getMenuLocalMapsTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		String lang = settings.getString(Preferences.MENU_LOCAL_MAPS,
				res.getString(R.string.preferencias));
		return lang;
	}

	/**
	 * Method to get the title configured in the menu of the favorites option
	 * 
	 * @return
	 */
	public String getMenuFavouritesTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		String lang = settings.getString(Preferences.MENU_FAVORITES,
				res.getString(R.string.menu_favourites));
		return lang;
	}

	/**
	 * Method to store the title in the favorites menu
	 */
	public void setMenuFavouritesTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_FAVORITES, title);
		editor.commit();
	}

	/**
	 * Method to get the title configured in the menu of the AR option
	 * 
	 * @return
	 */
	public String getMenuARTitle() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		String lang = settings.getString(Preferences.MENU_AR,
				res.getString(R.string.menu10));
		return lang;
	}

	/**
	 * Method to store the title in the AR menu
	 */
	public void setMenuARTitle(String title) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.MENU_AR, title);
		editor.commit();
	}

	/**
	 * Method to store if all items are going to be in the menu or reach the max
	 */
	public void setMenuItems(int items) {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(Preferences.MENU_ITEMS, items);
		editor.commit();
	}

	/**
	 * Method to get if the visible items in the menu menu
	 * 
	 * @return
	 */
	public int getMenuItems() {
		settings = activity.getSharedPreferences(Preferences.MENU_FILE,
				Context.MODE_PRIVATE);
		// Defaults to 8 only while no value is stored. restoreMenuPreferences stores 0, not this
		// default.
		int items = settings.getInt(Preferences.MENU_ITEMS, 8);
		return items;
	}

	/**
	 * Metodo para restaurar el menu de preferences
	 */
	public void restoreMenuPreferences() {
		// Resets the item count to 0 and removes the menu language. Writing null with putString
		// deletes the key, so getMenuLanguage returns null again. Note that getMenuItems defaults
		// to 8, but after a restore it returns the stored 0.
		setMenuItems(0);
		setMenuLanguage(null);

	}

	/**
	 * Method to store if the maps is enable only online
	 */
	public void setMapsEnable(boolean maps) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.MAPS_ENABLED, maps);
		editor.commit();
	}

	/**
	 * Method to get if the maps is enable only online
	 * 
	 * @return
	 */
	public boolean getMapsEnable() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true, so maps are enabled until setMapsEnable(false) is stored.
		boolean maps = settings.getBoolean(Preferences.MAPS_ENABLED, true);
		return maps;
	}

	/**
	 * Method to store if the modes off/wifi/wifi3g are enabled in preferences
	 */
	public void setConnexionModeEnable(boolean conn) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.CONNEXION_MODE_ENABLED, conn);
		editor.commit();
	}

	/**
	 * Method to get if the modes off/wifi/wifi3g are enabled in preferences
	 * 
	 * @return
	 */
	public boolean getConnexionModeEnable() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true, so the mode choices are offered until disabled.
		boolean conn = settings.getBoolean(
				Preferences.CONNEXION_MODE_ENABLED, true);
		return conn;
	}

	/**
	 * Method to store the value of the default connection mode (offline or wifi
	 * or "wifi and carrier data")
	 */
	public void setDefaultConnexionMode(int def) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(Preferences.DEFAULT_CONNEXION_MODE, def);
		editor.commit();
	}

	/**
	 * Method to get the value of the default connection mode (offline or wifi
	 * or "wifi and carrier data")
	 */
	public int getDefaultConnexionMode() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Defaults to 0, which is MODO_OFFLINE. readConfig relies on this when no mode was chosen.
		int def = settings.getInt(Preferences.DEFAULT_CONNEXION_MODE, 0);
		return def;
	}

	/**
	 * Method to store the default value for favourite enabled or not
	 */
	public void setFavouriteEnabled(boolean fav) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.FAVOURITE_ENABLED, fav);
		editor.commit();
	}

	/**
	 * Method to return the favourite enabled or not
	 */
	public boolean getFauvoriteEnabled() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Defaults to false.
		boolean def = settings.getBoolean(Preferences.FAVOURITE_ENABLED, false);
		return def;
	}

	/**
	 * Method to defined if the properties were loaded correctly
	 */
	public void setPropertiesLoaded(boolean success) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.PROPERTIES_LOADED, success);
		editor.commit();
	}

	/**
	 * Method to return if the properties were loaded or not
	 */
	public boolean isPropertiesLoaded() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// False until setPropertiesLoaded(true) is stored, including on a fresh install.
		boolean loaded = settings.getBoolean(Preferences.PROPERTIES_LOADED,
				false);
		return loaded;
	}

	/**
	 * Method to store the google maps key
	 * 
	 * @param gmapsKey
	 */
	public void setGoogleMapsKey(String gmapsKey) {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_MAPS_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.GOOGLE_MAPS_KEY, gmapsKey);
		editor.commit();
	}

	/**
	 * Method that return the google maps key
	 * 
	 * @return
	 */
	public String getGoogleMapsKey() {
		settings = activity.getSharedPreferences(Preferences.GOOGLE_MAPS_FILE,
				Context.MODE_PRIVATE);
		// Null when no maps key was stored.
		String gmapsKey = settings.getString(Preferences.GOOGLE_MAPS_KEY, null);
		return gmapsKey;
	}

	/**
	 * Method to store the bundle images configuration
	 * 
	 * @param bundleConfig
	 */
	public void setBundleImagesConfig(int bundleConfig) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(Preferences.BUNDLE_IMAGES_CONFIG, bundleConfig);
		editor.commit();
	}

	/**
	 * Method that return the bundle images configuration
	 * 
	 * @return
	 */
	public int getBundleImagesConfig() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Defaults to 0 when no configuration was stored.
		int bundleConfig = settings.getInt(Preferences.BUNDLE_IMAGES_CONFIG, 0);
		return bundleConfig;
	}

	/**
	 * Method to store if download content is hide or not
	 * 
	 * @param hideDownloadContent
	 */
	public void setHideDownloadContent(boolean hideDownloadContent) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.HIDE_DOWNLOAD_CONTENT, hideDownloadContent);
		editor.commit();
	}

	/**
	 * Method that return if download content is hidden or not
	 * 
	 * @return
	 */
	public boolean getHideDownloadContent() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		boolean hideDownloadContent = settings.getBoolean(
				Preferences.HIDE_DOWNLOAD_CONTENT, false);
		return hideDownloadContent;
	}

	/**
	 * Method to store the url of the about us html
	 * 
	 * @param aboutUsHtmlUrl
	 */
	public void setAboutUsHtmlUrl(String aboutUsHtmlUrl) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.ABOUT_US_HTML_URL, aboutUsHtmlUrl);
		editor.commit();
	}

	/**
	 * Method that return the url of the about us html
	 * 
	 * @return
	 */
	public String getAboutUsHtmlUrl() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Defaults to a page in the app's assets when no URL was stored.
		String aboutUsHtmlUrl = settings.getString(
				Preferences.ABOUT_US_HTML_URL,
				"file:///android_asset/web/iphone.html");
		return aboutUsHtmlUrl;
	}

	/**
	 * Method to store first time sliding or not
	 * 
	 * @param firstTimeSliding
	 */
	public void setFirstTimeSliding(boolean firstTimeSliding) {
		settings = activity.getSharedPreferences(
				Preferences.SLIDING_PROPERTIES_FILE, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.SLIDING_OPEN, firstTimeSliding);
		editor.commit();
	}

	/**
	 * Method to return first time sliding or not (this is equal to the sliding
	 * is open when the enter the app)
	 * 
	 * @return
	 */
	public boolean isFirstTimeSliding() {
		settings = activity.getSharedPreferences(
				Preferences.SLIDING_PROPERTIES_FILE, Context.MODE_PRIVATE);
		// Defaults to true, so on a fresh install the sliding panel counts as a first-time open.
		boolean isSlidingOpened = settings.getBoolean(Preferences.SLIDING_OPEN,
				true);
		return isSlidingOpened;
	}

	public void setIdGuide(String guideID) {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.ID_GUIDE, guideID);
		editor.commit();
	}

	public String getIdGuide() {
		settings = activity.getSharedPreferences(Preferences.GUIDE_FILE,
				Context.MODE_PRIVATE);
		// Null when no guide id was stored.
		String guideId = settings.getString(Preferences.ID_GUIDE, null);
		return guideId;
	}

	public void setAppUserId(String userId) {
		settings = activity.getSharedPreferences(
				Preferences.APPUSER_PROPERTIES_FILE, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.APPUSER_ID, userId);
		editor.commit();
	}

	public String getAppUserId() {
		settings = activity.getSharedPreferences(
				Preferences.APPUSER_PROPERTIES_FILE, Context.MODE_PRIVATE);
		// Null when no user id was stored.
		String userId = settings.getString(Preferences.APPUSER_ID,
				null);
		return userId;
	}

	public void setAppUserTwitterId(String userId) {
		settings = activity.getSharedPreferences(
				Preferences.APPUSER_PROPERTIES_FILE, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.APPUSER_TWITTER_ID, userId);
		editor.commit();
	}

	public String getAppUserTwitterId() {
		settings = activity.getSharedPreferences(
				Preferences.APPUSER_PROPERTIES_FILE, Context.MODE_PRIVATE);
		// Null when no Twitter user id was stored.
		String userId = settings.getString(Preferences.APPUSER_TWITTER_ID,
				null);
		return userId;
	}
	
	public void enableWhatsNews(boolean enable) {
		settings = activity.getSharedPreferences(Preferences.WHATS_NEW_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.WHATS_NEW_VISIBLE, enable);
		editor.commit();
	}

	public boolean isWhatsNewsEnabled() {
		settings = activity.getSharedPreferences(Preferences.WHATS_NEW_FILE,
				Context.MODE_PRIVATE);
		// Defaults to true, so the "what's new" content shows until enableWhatsNews(false) is
		// stored.
		boolean enabled = settings.getBoolean(Preferences.WHATS_NEW_VISIBLE, true);
		return enabled;
	}

	public void setItemCSS(String css) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.THEME_ITEM_CSS, css);
		editor.commit();
	}

	public String getItemCSS() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		// When no CSS is stored this uses Utils.getThemeCSSItemDesc(). getInfoCSS falls back to
		// the same value.
		String css = settings.getString(Preferences.THEME_ITEM_CSS, Utils.getThemeCSSItemDesc());
		return css;
	}

	public void setInfoCSS(String cssInfo) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.THEME_INFO_CSS, cssInfo);
		editor.commit();
	}

	public String getInfoCSS() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		// The fallback is the same item CSS used by getItemCSS.
		String cssInfo = settings
				.getString(Preferences.THEME_INFO_CSS, Utils.getThemeCSSItemDesc());
		return cssInfo;
	}

	/**
	 * Method used to set color background of the app
	 * 
	 * @param bgColor
	 */
	public void setBackgroundColor(String bgColor) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		if (bgColor != null) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on other text. In that case nothing is committed, because
			// the exception happens before commit().
			editor.putInt(Preferences.THEME_BACKGROUND_COLOR,
					Color.parseColor(bgColor));
		} else {
			// A null colour stores the resource colour named "theme_bg_custom_color", the same
			// fallback getBackgroundColor uses, so null and "never set" give the same result.
			editor.putInt(
					Preferences.THEME_BACKGROUND_COLOR,
					activity.getResources().getColor(
							Utils.getThemeColor(activity, "theme_bg_custom_color")));
		}

		editor.commit();
	}

	/**
	 * Method used to return the background image of the app
	 */
	public String getBackgroundImage() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		String bgImage = settings
				.getString(Preferences.THEME_BACKGROUND_IMAGE, null);
		return bgImage;
	}

	/**
	 * Method used to set background image of the app
	 * 
	 * @param bgImage
	 */
	public void setBackgroundImage(String bgImage) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(Preferences.THEME_BACKGROUND_IMAGE, bgImage);
		editor.commit();
	}

	/**
	 * Method used to return the color background configured for the app
	 */
	public int getBackgroundColor() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		// The fallback resource colour is resolved on every call, even when a stored value exists,
		// because the default argument is evaluated first.
		int bgColor = settings.getInt(
				Preferences.THEME_BACKGROUND_COLOR,
				activity.getResources()
						.getColor(Utils.getThemeColor(activity, "theme_bg_custom_color")));
		return bgColor;
	}

	/**
	 * Method used to set color primary text color
	 * 
	 * @param primaryTextColor
	 */
	public void setPrimaryTextColor(String primaryTextColor) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		if (primaryTextColor != null) {
			// Stored as an int colour, not as a string. The same parse and null rules apply as for
			// the background colour, with "Text" as the fallback resource.
			editor.putInt(Preferences.THEME_PRIMARY_TEXT_COLOR,
					Color.parseColor(primaryTextColor));
		} else {
			editor.putInt(
					Preferences.THEME_PRIMARY_TEXT_COLOR,
					activity.getResources().getColor(
							Utils.getThemeColor(activity, "Text")));
		}
		editor.commit();
	}

	/**
	 * Method used to get the color of the primary text color for the app
	 */
	public int getPrimaryTextColor() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		// This must stay in line with the null branch of setPrimaryTextColor so that unset and
		// reset values match.
		int primaryTextColor = settings.getInt(
				Preferences.THEME_PRIMARY_TEXT_COLOR,
				activity.getResources()
						.getColor(Utils.getThemeColor(activity, "Text")));
		return primaryTextColor;
	}

	/**
	 * Method used to set the secondary text color of the app
	 * 
	 * @param secondaryTextColor
	 */
	public void setSecondaryTextColor(String secondaryTextColor) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		if (secondaryTextColor != null) {
			// Stored as an int colour, with "Secondary_Text" as the fallback when the argument is
			// null.
			editor.putInt(Preferences.THEME_SECONDARY_TEXT_COLOR,
					Color.parseColor(secondaryTextColor));
		} else {
			editor.putInt(
					Preferences.THEME_SECONDARY_TEXT_COLOR,
					activity.getResources().getColor(
							Utils.getThemeColor(activity, "Secondary_Text")));
		}
		editor.commit();
	}

	/**
	 * Method used to get the secondary text color of the app
	 */
	public int getSecondaryTextColor() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		int secondaryTextColor = settings.getInt(
				Preferences.THEME_SECONDARY_TEXT_COLOR,
				activity.getResources().getColor(
						Utils.getThemeColor(activity, "Secondary_Text")));
		return secondaryTextColor;
	}

	/**
	 * Method to save that background image is a color or not
	 * 
	 * @param bgImageIsAColor
	 */
	public void setBgImageIsAColor(boolean bgImageIsAColor) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(Preferences.THEME_BACKGROUND_IMAGE_IS_A_COLOR,
				bgImageIsAColor);
		editor.commit();
	}

	/**
	 * Method to return if background image is a color or not
	 */
	public boolean isBackgroundImageAColor() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		boolean isBgImageAColor = settings.getBoolean(
				Preferences.THEME_BACKGROUND_IMAGE_IS_A_COLOR, false);
		return isBgImageAColor;
	}

	/**
	 * Method to store the icon shape type
	 * 
	 * @param type
	 */
	public void setIconShapeType(int type) {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(Preferences.THEME_ICON_SHAPE_TYPE, type);
		editor.commit();
	}

	/**
	 * Method to return the icon shape type
	 */
	public int getIconShapeType() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		// Defaults to PropertyJSON.RECTANGLE_SHAPE when no shape was stored.
		int type = settings.getInt(Preferences.THEME_ICON_SHAPE_TYPE,
				PropertyJSON.RECTANGLE_SHAPE);
		return type;
	}

	/**
	 * Method to return if the shape type is circle or not
	 */
	public boolean isIconShapeTypeCircle() {
		settings = activity.getSharedPreferences(Preferences.THEME_FILE,
				Context.MODE_PRIVATE);
		int type = settings.getInt(Preferences.THEME_ICON_SHAPE_TYPE,
				PropertyJSON.RECTANGLE_SHAPE);
		// Only CIRCLE_SHAPE counts as a circle. An unset value defaults to RECTANGLE_SHAPE and so
		// returns false.
		return type == PropertyJSON.CIRCLE_SHAPE;
	}

	/**
	 * Return a UDID (unique ID) generated for this installation
	 * 
	 * @return
	 */
	public String getUDID() {
		// Returns the installation id stored in INSTALLATION_UDID_FILE. On the first call the
		// stored value is null, so an id is obtained from InstallationUDID and saved. Later calls
		// read the saved value back and do not call InstallationUDID again.
		settings = activity.getSharedPreferences(
				Preferences.INSTALLATION_UDID_FILE, Context.MODE_PRIVATE);
		String udid = settings.getString(Preferences.INSTALLATION_UDID, null);
		if (udid == null) {
			udid = setUDID(settings);
		}
		return udid;
	}

	/**
	 * Store in the preferences
	 */
	private String setUDID(SharedPreferences sett) {
		// The id comes from InstallationUDID and is written under INSTALLATION_UDID with commit(),
		// so it is on disk before it is returned. The SharedPreferences passed in must be the
		// INSTALLATION_UDID_FILE instance, or getUDID will not find the id next time.
		String udid = InstallationUDID.id(activity);
		SharedPreferences.Editor edit = sett.edit();
		edit.putString(Preferences.INSTALLATION_UDID, udid);
		edit.commit();
		return udid;
	}

}
