/*
 * Shows a splash screen while two background loads run, then opens the sliding-menu activity.
 * LoadDatabase reads the stored app properties off the UI thread and copies them into Preferences.
 * When it finishes and the status flag is set, GetPropertiesTask fetches fresh properties from the
 * web service and stores them through the properties cache. A Handler polls first after
 * splashDelay and then every nextDelay, and forwards to the prepared intent only once both ready
 * flags are set; if the database load failed, it shows the install error dialog instead. The
 * properties fetch is cancelled after a fixed number of polls, so a slow network cannot keep the
 * splash open.
 */
package com.daldetor.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.daldetor.amazonsns.NotificationsCounter;
import com.daldetor.amazonsns.PushManager;
import com.daldetor.api.model.PropertyJSON;
import com.daldetor.api.model.PropertyParserJSON;
import com.daldetor.cache.PropertiesCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.inappbilling.InAppBilling;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.PropertiesItem;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;
import com.twitter.android.TwitterInstance;

import java.util.Locale;

public class LetItGuideSplashActivity2 extends SherlockActivity {

	/**
	 * Milliseconds before the first readiness poll; nextDelay is the gap between later polls.
	 */
	private long splashDelay = 4000;
	private long nextDelay = 1 * 1000;
	private Handler handler;
	private Runnable runnable;
	private Intent lig;
	private boolean isBDReady;
	private boolean isPropertiesReady;
	private aGuideDatabase aguidedatabase;
	private Preferences prefs;
	private boolean dbError;
	private ImageView splash;
	private ProgressBar pBar;
	/**
	 * The running properties task, or null. Both task callbacks set it back to null, so
	 * startPropertiesConfiguration runs at most one fetch at a time.
	 */
	private GetPropertiesTask loader=null;
	/**
	 * Number of polls the properties fetch may stay unfinished before it is cancelled and treated
	 * as done; countTimeProperties counts those polls.
	 */
	private int timeoutProperties = 5;
	private int countTimeProperties = 0;
	private InAppBilling mInAppBilling;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so that the
		// inflated views pick it up.
		setTheme(R.style.Theme_Sherlock_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash2);

		splash = (ImageView)findViewById(R.id.splash_image);
		pBar = (ProgressBar)findViewById(R.id.splash_progress);

		FacebookInstance.ENABLE_HASH_KEY = false;

		mInAppBilling = new InAppBilling(this);
		mInAppBilling.setUpInAppBilling();

		handler = new Handler(){
			public void handleMessage(Message msg) {

				if(isBDReady && isPropertiesReady)
				{
					if(dbError)
					{
						showErrorDialog();
					}
					else
					{
						//both loaders have finished, or the properties timed out
						removeCallbacks(runnable);
						if (lig !=null)
						{
							startActivity(lig);
							finish();

						}
					}
				}
				else
				{

					//check if properties couldn't be loaded in time
					if(!isPropertiesReady)
					{
						// Worked timing: the first poll at 4 s finds the count at 0. Polls at 4,
						// 5, 6, 7 and 8 s raise it to 5. The poll at 9 s cancels the task and
						// marks the properties ready, and the poll at 10 s forwards if the
						// database is ready. There is no such limit on the database load.
						if(countTimeProperties == timeoutProperties)
						{
							if(loader != null)
							{
								loader.cancel(true);
							}
							isPropertiesReady = true;
						}
						else
						{
							countTimeProperties++;
						}
					}

					//keep waiting for the loaders to finish
					sendEmptyMessageDelayed(0, nextDelay);
					Log.i("PUSH", "Splash :: handler delay");
				}
			}
		};

		runnable = new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				
			}
		};

		// Must run before the extras check below, which sets flags and extras on the intent it
		// creates.
		initFirstActivity();
		
		int flags = this.getIntent().getFlags();
		
		// Only when the activity was not relaunched from the recent-tasks list is the "type" extra
		// passed on. The target then starts in a fresh, cleared task.
		if ((flags&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0){
			Bundle extras = this.getIntent().getExtras();
			if (extras != null){
				if (extras.containsKey("type")){
					lig.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					lig.putExtra("type", extras.getBoolean("type"));
				}
			}
		}
		
		// The posted runnable cannot run until onCreate returns on this same thread, so the flag
		// resets below still come first.
		handler.postDelayed(runnable, splashDelay);
		isBDReady = false;
		dbError = false;
		isPropertiesReady = false;
		new LoadDatabase().execute();
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	/**
	 * Lets a view tap skip the rest of the wait. It uses the same test as the polling handler and
	 * does nothing while either load is still running.
	 */
	public void finishSplash(View v)
	{
		if(isBDReady && isPropertiesReady)
		{
			if(dbError)
			{
				showErrorDialog();
			}
			else
			{
				//both loaders have finished, or the properties timed out
				if (handler !=null)
					handler.removeCallbacks(runnable);
				if (lig !=null)
				{
					startActivity(lig);
					finish();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splash.setImageResource(R.drawable.lig_landscape);
		}
		else {
			splash.setImageResource(R.drawable.lig_portrait);
		}

	}

	/**
	 * Releases the billing helper and stops the pending poll and fetch, so neither runs against a
	 * destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInAppBilling != null)
		{
			mInAppBilling.releaseHelper();
			mInAppBilling = null;
		}

		unbindDrawables(findViewById(R.layout.splash2));
		cleanSplashScreen();
	}

	/**
	 * Recursively detaches background drawable callbacks and then removes all children, so the
	 * drawables no longer point at the views.
	 */
	private void unbindDrawables(View view) {

		if (view != null){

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

	/**
	 * The cancelled task goes to onCancelled rather than onPostExecute, so the ready flag is not
	 * touched after teardown.
	 */
	private void cleanSplashScreen(){
		if (handler != null){
			handler.removeCallbacks(runnable);
			handler = null;
		}

		if (loader != null){
			loader.cancel(true);
			loader = null;
		}

		lig = null;
		splash = null;
		pBar = null;
		aguidedatabase = null;
		prefs = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the user cannot leave the splash while the loads run.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs on the LoadDatabase worker thread. It sets dbError when the database instance is
	 * missing, reports an install error, or no preferences exist.
	 */
	private void preloadOptions() {
		prefs = Preferences.getInstance(this);
		aguidedatabase = aGuideDatabase.getInstance(this);
		FacebookInstance.getInstance(this).setPrefs(prefs);
		TwitterInstance.getInstance(this).setPrefs(prefs);
		PushManager.shared().takeOff(getApplicationContext());
		//Start the image cache
		MemoryCache.getInstance(LetItGuideSplashActivity2.this);

		if (aguidedatabase == null)
		{
			dbError = true;

		}
		else 
		{

			if (aguidedatabase.isInstallError())
			{
				dbError = true;
			}
			else if(prefs == null)
			{
				dbError = true;
			}
			else {

				// The stored properties are copied into Preferences only once.
				// setPropertiesLoaded(true) below makes later launches skip this block.
				if (!prefs.isPropertiesLoaded()){
					PropertiesItem prop = aguidedatabase.getAppProperties();
					prefs.setEncriptationEnable(prop.isEncrypt());
					prefs.setADSEnabled(prop.isAds());
					prefs.setC2DMActivated(prop.isPush());
					prefs.setMapsEnable(prop.isMaps());
					prefs.setConnexionModeEnable(prop.isConnMode());
					prefs.setDefaultConnexionMode(prop.isDefConnMode());

					// The connection mode falls back to the default when none is stored (-1) or
					// when choosing the mode is disabled.
					if (prefs.getPreferences() == -1 || !prop.isConnMode()){
						prefs.setPreferences(prefs.getDefaultConnexionMode());
					}

					prefs.setFavouriteEnabled(aguidedatabase.isMenuItemEnabled("favourites"));
					prefs.setADMOBKey(prop.getAdmobKey());
					prefs.setGoogleMapsKey(prop.getGmapsKey());
					prefs.setBundleImagesConfig(prop.getBundleConfig());
					prefs.setHideDownloadContent(prop.isHideDownloadContent());
					prefs.setAboutUsHtmlUrl(prop.getAboutUsHtmlUrl());
					if (prop.getThemeItem()!=null)
					{
						Utils.BASE_THEME=prop.getThemeItem().getTheme();
						prefs.setItemCSS(prop.getThemeItem().getItemCSS());
						prefs.setPrimaryTextColor(prop.getThemeItem().getPrimaryTextColor());
						prefs.setSecondaryTextColor(prop.getThemeItem().getSecondaryTextColor());
						prefs.setInfoCSS(prop.getThemeItem().getInfoCSS());
						prefs.setBackgroundImage(prop.getThemeItem().getBgPortrait());
						prefs.setBgImageIsAColor(prop.getThemeItem().isBgImageIsAColor());
						prefs.setIconShapeType(prop.getThemeItem().getIconShape());
					}
					prefs.setPropertiesLoaded(true);
					prefs.setIdGuide(aguidedatabase.getGuideApiID());

					// After a database update, first_launch is set to true, which brings push
					// setup back into play.
					if (Constants.FLAG_UPDATE_DB){
						SharedPreferences sharedPref = getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean(getString(R.string.first_launch), true);
						editor.commit();
					}

				}

				Locale locale = Locale.getDefault();

				if (prefs!=null && aguidedatabase != null)
				{
					// The default language is looked up from the device locale on every launch,
					// including ones that skip the copy above.
					prefs.setDefaultLanguage(aguidedatabase.getDefaultLanguage(locale.getLanguage()));
				}

				//Push Notifications Amazon SNS

				if (Constants.FLAG_UPDATE_DB){
					// After a database update, push is enabled once and the update flag is
					// cleared. Otherwise push is enabled while first_launch is true, which is also
					// the default when the key is absent.
					if (prefs != null && prefs.getC2DMActivated() && prefs.getStatus()){
						PushManager.enablePushOnUpdateDB(PushManager.isMentionsEnabled());
						Constants.FLAG_UPDATE_DB = false;
					}
				}
				else{
					SharedPreferences sharedPref = getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE);
					boolean configurePush = sharedPref.getBoolean(getString(R.string.first_launch), true);
					if (prefs != null && prefs.getC2DMActivated() && prefs.getStatus() && configurePush){
						PushManager.enablePush(PushManager.isMentionsEnabled());
					}
				}

				NotificationsCounter.initNotificationCount();
			}
		}
	}


	private void initFirstActivity()
	{
		lig = Utils.createIntent(this,SlidingMenuFragmentActivity.class);
	}
	
	/**
	 * The dialog is not cancelable, and the back key is consumed, so the accept button, which
	 * closes the activity, is the only way out.
	 */
	private void showErrorDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.install_error_dialog_text)
		.setTitle(R.string.install_error_dialog_title);
		if(Utils.hasHoneycomb())
			builder.setIcon(Utils.getThemeDrawable(this, "ic_action_warning"));
		else			
			builder.setIcon(R.drawable.ic_action_warning);

		builder.setPositiveButton(R.string.install_error_dialog_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();


	}


	/**
	 * Starts loading the guide's properties from the web service, unless a load is already running.
	 */
	private void startPropertiesConfiguration(String ApiKey, int idGuide)
	{
		if (loader == null)
		{
			loader = new GetPropertiesTask(ApiKey, idGuide);
			loader.execute();
		}

	}

	/**
	 * Parses the JSON and stores it through the cache. The theme settings are applied only when
	 * the store reports no error.
	 */
	private void getPropertyResponse(String propertyjson, String apiID, int idGuide){

		if (this!=null){
			PropertyParserJSON parserj;
			parserj = new PropertyParserJSON(propertyjson);
			parserj.parseJSONProperties();

			PropertyJSON property = parserj.getPropertyJSON();
			boolean error = uploadCacheProperties(property, apiID, idGuide);

			if (!error){

				if (property.getTheme()!=null)
				{
					Utils.BASE_THEME=Utils.setTheme(property.getTheme().getId());
					if (prefs != null)
					{
						prefs.setItemCSS(property.getTheme().getItemCSS());
						prefs.setInfoCSS(property.getTheme().getInfoCSS());
						prefs.setPrimaryTextColor(property.getTheme().getPrimaryTextColor());
						prefs.setSecondaryTextColor(property.getTheme().getSecondaryTextColor());
						prefs.setBackgroundColor(property.getBackgroundColor());
						prefs.setBackgroundImage(property.getBackgroundImage());
						prefs.setBgImageIsAColor(property.isBackgroundImageAColor());
						prefs.setIconShapeType(property.getShapeType());
					}
				}
			}

			if (property!=null)
			{
				property.cleanJSON();
			}

		}
	}

	/**
	 * Returns the value of uploadPropertiesDB, which the caller treats as an error flag.
	 */
	private boolean uploadCacheProperties(PropertyJSON property, String apiID, int idGuide){
		PropertiesCache propCache = new PropertiesCache(this, property, apiID, idGuide);
		boolean error = propCache.uploadPropertiesDB();
		propCache.cleanPropertiesCache();

		return error;
	}


	@Override
	public void onStart() {
		super.onStart();

		//Google Analytics - Start
		GAApplication.sendFragmentSelectedToAnalytics("/Splash");

	}
	/**
	 * The apiID field holds the key passed to the constructor.
	 */
	private class GetPropertiesTask extends AsyncTask<Void, Void, String>{

		String apiID;
		int idGuide;
		public GetPropertiesTask(String apiKey, int idGuide){
			this.apiID = apiKey;
			this.idGuide = idGuide;
		}
		@Override
		protected void onPreExecute(){
			if (pBar != null)
			{
				pBar.setVisibility(View.VISIBLE);
			}

			// Reloads the preferences if the field is null, because the fetch needs the default
			// language.
			if (prefs == null)
			{
				prefs = Preferences.getInstance(LetItGuideSplashActivity2.this);
			}
		}

		@Override
		protected String doInBackground(Void... param) {
			Log.i("PUSH", "Splash :: Dinamic Properties onBackground");
			String result = null;
			// Without preferences, or when the request throws, the result stays null and
			// onPostExecute finishes without applying anything.
			if(prefs!=null){
				try {
					result = WSHttp.getPropertiesJSON(this.apiID, prefs.getDefaultLanguage());


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A cancelled task neither applies the result nor sets the ready flag; the timeout in
			// the handler has already set it.
			if (!isCancelled()){

				if (result !=null){

					getPropertyResponse(result, apiID, idGuide);

				}

				if (pBar != null)
				{
					pBar.setVisibility(View.GONE);
				}

				// Set even when the result was null, so a failed fetch does not hold the splash
				// open.
				isPropertiesReady = true;
				Log.i("PUSH", "Splash :: Dinamic Properties onPostExecute");
				super.onPostExecute(result);
			}

			loader=null;
		}

		@Override
		protected void onCancelled(){

			if (pBar != null)
			{
				pBar.setVisibility(View.GONE);
			}

			Log.i("PUSH", "Splash :: Dinamic Properties onCanceled");
			loader=null;
		}
	}

	private class LoadDatabase extends AsyncTask<Void, Void, Void>
	{


		@Override
		protected void onPreExecute()
		{

			if (pBar != null)
			{
				pBar.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onCancelled(){

		}
		@Override
		protected Void doInBackground(Void... values) {
			preloadOptions();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {


			if (pBar != null)
			{
				pBar.setVisibility(View.GONE);
			}

			// The database is marked ready before the fetch is decided. Without a set status flag,
			// or with preferences or the database missing, the properties are marked ready at once
			// and no fetch starts.
			isBDReady = true;

			if(prefs != null && aguidedatabase !=null)
			{
				if(prefs.getStatus())
				{
				try {
					startPropertiesConfiguration(aguidedatabase.getGuideApiID(), aguidedatabase.getGuideID());
				} catch (SQLiteException e) {
					e.printStackTrace();
					// isPropertiesReady stays false here, so the error dialog appears only after
					// the properties timeout. For example, the handler counts five polls, marks
					// the properties ready on the sixth, and shows the dialog on the seventh.
					dbError = true;
				}
				}else
				{
					isPropertiesReady=true;
				}
			}
			else
			{
				isPropertiesReady=true;
			}
		}
	}
}
