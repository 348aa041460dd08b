/*
 * Shows a list of notifications that the user can pull down to reload. onCreate sets up the list's
 * loading header and the ads, then picks a source from the status preference: either it starts a
 * GetDataTask that loads from the web service or the database while an empty adapter is shown, or
 * it fills the list from the database straight away. Each pull starts a fresh GetDataTask. Its
 * result replaces the list adapter or sets the empty-view text, and it refreshes the "last
 * updated" label. onDestroy cancels the latest task and clears fields first, and the task's
 * callbacks check those fields for null.
 */
package com.daldetor.views.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowNotificationAdapter;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.amazonsns.NotificationsCounter;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.model.NotificationList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.daldetor.webservices.WSHttp;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullToRefreshNotificationDetailSherlock extends SherlockListActivity{
	
	/**
	 * Parallel arrays that share one index; initArrays must size them before any add* method
	 * writes to an index.
	 */
	private String[] fechas, titulos, descs;
	public static final int GET_NOTIFICATIONS = 0;

	private RowNotificationAdapter rowNotifAdapter;

	private aGuideDatabase bd;
	private Preferences prefs;
	private LinearLayout linRoot;
	private NotificationList notificationList;
	/**
	 * Holds only the most recently started task, because each pull overwrites it;
	 * cleanPullToRefresh cancels this one.
	 */
	private GetDataTask loader;

	// Ads variables
	private LinearLayout adContainer;
	private AdView adView;
	private ABSAdManagerListener adListener;
	
	//Pull to refresh
	private PullToRefreshListView pTRlistView; 
	/**
	 * Formatted time of the last load, shown in the pull header as its last-updated text.
	 */
	private String pTRLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.BASE_THEME);
		// Window features must be requested before setContentView, so this and the progress
		// setting come before the layout is inflated.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminate(true); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pull_to_refresh_notification_detail);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Pull to refresh
			pTRlistView = (PullToRefreshListView) findViewById(R.id.ptr_list);
			pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			// A zero cache colour hint lets the themed background show through while the list
			// scrolls.
			pTRlistView.getRefreshableView().setCacheColorHint(0);
			pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
	        
	        ILoadingLayout loadingLayout = pTRlistView.getLoadingLayoutProxy();
	        loadingLayout.setHeaderBackground(Utils.getThemeLayout(this, "list_selector2"));
	        loadingLayout.setLoadingDrawable(getResources().getDrawable(Utils.getThemeDrawable(this, "ic_action_refresh")));
	        
	        // Update the LastUpdatedLabel
	        long currentTime = System.currentTimeMillis();
			// Combines the date and time flags with abbreviation, so the label shows both in short
			// form.
			pTRLabel = DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        
	        loadingLayout.setLastUpdatedLabel(pTRLabel);
	      //Set a listener to be invoked when the list should be refreshed.
	        pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	                //Do work to refresh the list here.
	              loader = new GetDataTask();
	            	loader.execute();
	            }
	        });
				
		//DB
		bd = aGuideDatabase.getInstance(this);
		prefs = Preferences.getInstance(this);

		loadBackgroundOrientation();

		boolean adsAreEnabled = true;

		// Ads stay on only when both the status and the ads-enabled preferences are true.
		if (!prefs.getStatus() || !prefs.getADSEnabled()) {
			adsAreEnabled = false;
		}

		adListener = new ABSAdManagerListener(getSherlock());
		adContainer = AdManager.enableLinearAd(this, adsAreEnabled, adContainer,
				R.id.adView_linear);
		adView = AdManager.onCreateAd(this, adsAreEnabled, adContainer,
				adListener, prefs.getADMOBKey());

		// The same status flag picks the source: true starts the background load, false reads the
		// local database directly.
		if (prefs.getStatus())
			loadDataFromWS();
		else
			loadDataFromBD();		
		
	}
	
	@Override 
	public void onConfigurationChanged(Configuration conf) { 
		super.onConfigurationChanged(conf);
		loadBackgroundOrientation();
	}

	private void loadBackgroundOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			loadBackground(false);
		else
			loadBackground(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AdManager.resumeAd(adView);

		boolean adsAreEnabled = false;

		if (prefs.getStatus() && prefs.getADSEnabled())
			adsAreEnabled = true;

		adContainer = AdManager.enableLinearAd(this, adsAreEnabled, adContainer,
				R.id.adView_linear);

		if (adsAreEnabled) {
			adView = AdManager.onResumeAd(this, adsAreEnabled, adContainer,
					adView, adListener, UserAdsManager.getInstance(),
					prefs.getADMOBKey());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AdManager.pauseAd(adView);
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy so the running task is cancelled, and the fields it checks
		// are null, before the views go away.
		cleanPullToRefresh();

		super.onDestroy();
		final View view = findViewById(R.layout.pull_to_refresh_notification_detail);
		this.unbindDrawables(view);
	}

	/**
	 * Walks the tree depth first. It detaches each background drawable's callback so the drawable
	 * no longer references its view, then removes the children of each group after recursing into
	 * them. A null view does nothing.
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
	
	@Override 
	public boolean onMenuItemSelected(int featureId, MenuItem item) { 
		// Home closes the screen and reports the item as handled; other items go to the
		// superclass.
		boolean ret=true;
		switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    default:
	        ret=super.onMenuItemSelected(featureId, item);
	        break;
	    }
	    return ret;
	}

	/**
	 * Builds the adapter from the stored notifications, passing the current unread count to it.
	 */
	private void loadDataFromBD() {

		if (bd != null)
			notificationList = bd.getDatosNotificationList();

		if (this != null) {
			rowNotifAdapter = new RowNotificationAdapter(
					this,
					notificationList.getNotificationItemTitulos(),
					notificationList.getNotificationItemDescriptions(),
					notificationList.getNotificationItemfechas(),
					NotificationsCounter.getNotificationsCount());
			this.setListAdapter(rowNotifAdapter);
		}

		// The counter is reset only after the adapter has read it, so the unread count is shown
		// once and then cleared.
		NotificationsCounter.resetNotificationsCount();
	}

	
	private void loadDataFromWS(){
			
		initThread();
		
			// Placeholder with no rows. The task's onPostExecute is queued on the main thread and
			// so runs after onCreate returns, and its adapter replaces this one.
			rowNotifAdapter = new RowNotificationAdapter(this, new String[0],
					  new String[0], new String[0], NotificationsCounter.getNotificationsCount());
			this.setListAdapter(rowNotifAdapter);

	}
	

	
	/**
	 * Returns null if the text is not valid JSON or parsing throws; onPostExecute treats null as a
	 * load error.
	 */
	private NotificationList getNotificationsResponsePull(String response) {

		NotificationList nl = null;

		try{
		try {

			JSONObject jResponse = new JSONObject(response);

			nl = tratarJSONRespPull(jResponse);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return nl;

	}


	/**
	 * Reads the "notifications" array and adds one item per element, in array order. If the key is
	 * missing, a short error toast appears and the list comes back empty.
	 */
	private NotificationList tratarJSONRespPull(JSONObject jResponse) {

		NotificationList nl = new NotificationList();
		
		try {
			JSONArray jArray = jResponse.getJSONArray("notifications");
			
			
			// An empty array leaves the list with zero items, which onPostExecute shows as the
			// no-results text.
			if(jArray != null && jArray.length()!=0){
				for(int i=0; i<jArray.length(); i++){
					nl.addNotificationItem(getTime(jArray.getJSONObject(i)), getTitle(jArray.getJSONObject(i)), getDescription(jArray.getJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.notification_list_error,
					Toast.LENGTH_SHORT).show();
		}
		
		return nl;

	}
	
	private void initArrays(int arrayLength){
		fechas = new String[arrayLength];
		titulos = new String[arrayLength];
		descs = new String[arrayLength];
	}
	
	private void addTime(int count, JSONObject jObj){
		fechas[count] = getTime(jObj);
	}
	
	/**
	 * isNull is true both when "time" is absent and when it is JSON null, so either case gives "No
	 * Date".
	 */
	private String getTime(JSONObject jObj){
		String ret;
		

		try {
			if(!jObj.isNull("time"))
				ret = dateFormat(jObj.getString("time"));
			else
				ret = "No Date";
		} catch (JSONException e) {
			e.printStackTrace();
			ret="Date Error";
		}
		
		return ret;
	}
	
	private void addTitle(int count, JSONObject jObj){
		titulos[count] = getTitle(jObj);
	}
	
	/**
	 * Reads the "alert" field; if it is absent or null, the title becomes "No Title".
	 */
	private String getTitle(JSONObject jObj){		
		String ret;
		
		try {

		
			if(!jObj.isNull("alert"))
				ret = jObj.getString("alert");
			else
				ret = "No Title";
		} catch (JSONException e) {
			e.printStackTrace();
			ret="Title Error";
		}
	
		
		return ret;
	}
	
	
	
	private void addDescription(int count, JSONObject jObj){
		
		descs[count] = getDescription(jObj);
	}
	
	/**
	 * Reads the "text" field; if it is absent or null, the description becomes "No Description".
	 */
	private String getDescription(JSONObject jObj){
		String ret;
		
		try {

			
			if(!jObj.isNull("text"))
				ret = jObj.getString("text");
			else
				ret = "No Description";
		} catch (JSONException e) {
			e.printStackTrace();
			ret="Description Error";
		}
		
	
		
		return ret;
	}
	
	private void initThread(){
		loader = new GetDataTask();
		loader.execute();
		
	}
	
	/**
	 * Parses a month-first timestamp as UTC and prints only a day-first date in the device's zone.
	 * In a zone two hours ahead of UTC, 22:30 UTC falls at 00:30, so the printed day is one later
	 * than in the input. An unparseable input gives "Date Error".
	 */
	private String dateFormat(String fechaVieja) {
		String fechaNueva;
		SimpleDateFormat df = null;
		

		try {
			 df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
					Locale.getDefault());
			 df.setTimeZone(TimeZone.getTimeZone("UTC"));
			 Date dFechaOld = df.parse(fechaVieja);
			 df.setTimeZone(TimeZone.getDefault());
			 df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			 fechaNueva = df.format(dFechaOld);

				} catch (ParseException e) {
					e.printStackTrace();
					fechaNueva = "Date Error" ;
				}

	
		return fechaNueva;

	}

	/**
	 * The root layout gets either a colour or an image from the preferences, with the landscape or
	 * portrait variant chosen by the flag.
	 */
	private void loadBackground(boolean isLandscape) {
		linRoot = (LinearLayout) findViewById(R.id.pull_to_refresh_notification_detail_root);
		AssetsUtils.loadBackground(isLandscape, linRoot, this,
				prefs.isBackgroundImageAColor(), prefs.getBackgroundColor(),
				prefs.getBackgroundImage());

	}
	
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	/**
	 * Clears references so the activity's data can be released. After this, doInBackground sees
	 * null prefs and bd and returns null, and onPostExecute skips the views because they are null.
	 */
	private void cleanPullToRefresh(){
		if(loader != null && !loader.isCancelled()){
			loader.cancel(true);
			loader = null;
		}
		if(notificationList != null)
			notificationList.cleanList();
		
		notificationList=null;
		
		prefs=null;
		
		if(rowNotifAdapter != null){
			rowNotifAdapter.cleanAdapter();
			rowNotifAdapter=null;
		}
		
		bd=null;
		
		if(pTRlistView != null){
			pTRlistView.setAdapter(null);
			pTRlistView = null;
		}
		
		fechas = null;
		titulos = null;
		descs = null;
		
		linRoot=null;
		
		AdManager.destroyAd(adView, adListener);
		adContainer=null;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Reports the "/Notifications" screen to analytics each time the activity starts.
		GAApplication.sendFragmentSelectedToAnalytics("/Notifications");
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, NotificationList> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NotificationList doInBackground(Void... params) {
			NotificationList nl = null;
			
			// With status on, it fetches by the guide's API id and parses the reply; any exception
			// leaves the result null. With status off, it reads the database instead.
			if (prefs != null && prefs.getStatus() && bd != null) { 
				try {
					String response = WSHttp.getNotificationsAmazon(bd.getGuideApiID());
					nl = getNotificationsResponsePull(response);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (bd != null) {
				nl = bd.getDatosNotificationList();
			}
			

			return nl;
		}

		@Override
		protected void onPostExecute(NotificationList result) {
			if(!isCancelled()){
				final TextView tv;
			if (result != null){
				// With zero items, only the empty-view text is set; the current adapter is kept,
				// so rows from an earlier load stay visible.
				if(result.getCount() == 0 && linRoot!=null){ 	
					tv = (TextView) linRoot.findViewById(android.R.id.empty);
					tv.setText(R.string.no_results);
				}else{
					rowNotifAdapter = new RowNotificationAdapter(
							PullToRefreshNotificationDetailSherlock.this,
							result.getNotificationItemTitulos(),
							result.getNotificationItemDescriptions(),
							result.getNotificationItemfechas(),
							NotificationsCounter.getNotificationsCount());
					setListAdapter(rowNotifAdapter);
				}
			} else {
				if(linRoot!=null){
					tv = (TextView) linRoot.findViewById(android.R.id.empty);
					tv.setText(R.string.no_results);
					Toast.makeText(PullToRefreshNotificationDetailSherlock.this, R.string.notification_list_error, Toast.LENGTH_LONG).show();
					
				}

			}
			
			// Call onRefreshComplete when the list has been refreshed.
			if(pTRlistView != null){
	            long currentTime = System.currentTimeMillis();
	    		// Update the LastUpdatedLabel
	    		pTRLabel = DateUtils.formatDateTime(PullToRefreshNotificationDetailSherlock.this, currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Hides the header's spinner and then stores the new time, so the next pull shows
				// when this load finished.
				pTRlistView.onRefreshComplete();
				pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel); 
			}

			super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			if(pTRlistView != null)
				pTRlistView.onRefreshComplete();
		}

	}

}
