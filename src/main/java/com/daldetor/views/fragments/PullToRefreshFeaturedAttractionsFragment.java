/*
 * Shows a pull-to-refresh list of featured attractions, filled either from the local database or
 * from a paged web-service request run on a background AsyncTask. At setup, initData picks the
 * source: when prefs.getStatus() is true and the stored last-update time is more than a day old it
 * fetches, otherwise it reads the database. A fetched response is parsed, written to the database
 * through FeaturedAttractionCache and then shown; a failed write or a failed request falls back to
 * the database. The shared field datosAtts backs the list rows, item clicks and the map action.
 * pagina is incremented before each request and decremented when the request fails, and a pull
 * resets it to 0 first.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowFeaturesPullToRefreshAdapter;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.api.model.FeaturedAttractionsParserJSON;
import com.daldetor.cache.FeaturedAttractionCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import org.json.JSONObject;

public class PullToRefreshFeaturedAttractionsFragment extends SherlockListFragment {
	
	/**
	 * The pull-to-refresh wrapper; getRefreshableView() returns the inner ListView used for
	 * styling and for setSelection.
	 */
	private PullToRefreshListView pTRlistView;
	
	private RowFeaturesPullToRefreshAdapter rowFeat;
	
	/**
	 * Current data set, released with cleanList and replaced on every database or web load; item
	 * clicks and the map action read from it.
	 */
	private AttractionsJSON datosAtts;
	
	private LinearLayout linRoot;
	
	//datos + maps
	private String idioma;
	
	private String title;
	
	/**
	 * Formatted "last updated" text for the pull header, set before a load completes so that
	 * onRefreshComplete paths can apply it; it stays null when offline with no stored time.
	 */
	private String pTRLabel;
	
	//control de scroll pagination + orden
	private int pagina;
	
	/**
	 * Page size sent with each request, set to MORE_ITEMS in initData.
	 */
	private int maxItems;
	
	private int lastLoaded = 0;
	
	/**
	 * Set by setMoreItems to true when a response's "next" key is present and not null.
	 */
	private boolean isMoreItems;
	
	//share preferences
	private Preferences prefs;
	
	//bd
	private aGuideDatabase bd;
	
	// --progressBar
	private ProgressBar pBar; 
	
	//--listeners
	private AttractionListener listenerAtt;
	
	/**
	 * Set by loadData when the data enables a map list; onPrepareOptionsMenu shows or hides the
	 * maps item from it.
	 */
	private boolean listMapEnabled;
	
	private static final int MORE_ITEMS = 20;
	
	/**
	 * Held so that cleanFeaturedDetailFragment can cancel a request still running when the
	 * fragment is destroyed.
	 */
	private GetDataTask loader;
	
	/**
	 * Id of the last attraction opened; onResume reattaches the adapter when it is set and
	 * AIRBNB_STYLE is on.
	 */
	private int idAttractionVisited = -1;

	/**
	 * When true, rows use first-image URLs instead of icon URLs, and the flag is passed to the
	 * adapter and the database query.
	 */
	private boolean AIRBNB_STYLE = false; 
			

	/*
	 * Constructor to create fragment class for the view
	 */
	public PullToRefreshFeaturedAttractionsFragment() {
		
		// Registering an options menu makes onPrepareOptionsMenu run, and retaining the instance
		// keeps fields such as datosAtts and pagina across configuration changes.
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root is kept in linRoot because initData and the empty-text updates look up child
		// views from it.
		linRoot = (LinearLayout)inflater.inflate(R.layout.new_pull_to_refresh_featured_attractions, null);
		
		return linRoot;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// initData needs the root inflated in onCreateView and an attached activity, so it runs
		// here.
		initData(linRoot);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		boolean result = true;
		
		// Only the maps item is handled here; any other item goes to the superclass.
		switch (item.getItemId()) {
			case R.id.maps:
				loadGoogleMapsData();
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		return result;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating because it is inflated again each time it is
		// prepared, which would otherwise add duplicate items.
		menu.clear();
		
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_featured, menu);
		
		// The maps item stays hidden until loadData sets listMapEnabled and invalidates the menu.
		if(menu.findItem(R.id.maps)!= null){
			if(!listMapEnabled){
				menu.findItem(R.id.maps).setVisible(false);	
			}else {
				menu.findItem(R.id.maps).setVisible(true);
			}
		}
		
		getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	
	}
	
	
	
	private void initData(LinearLayout linRoot){
	
		bd = aGuideDatabase.getInstance(getActivity());
		
		prefs = Preferences.getInstance(getActivity());
		
		//-- datos List
		listenerAtt = new AttractionListener();
		
		idioma = prefs.getDefaultLanguage();
			
		title = bd.getTitleFromMenuItem("featured", idioma);
		
		//si existen problemas
		if(title == null){
			title = getResources().getString(R.string.menu1);
		}
			
		// pagina starts at 0 because doInBackground increments it before the request, so the first
		// request asks for page 1.
		pagina = 0;
		maxItems = MORE_ITEMS;
			
		isMoreItems = false;
			
		//Progress bar y list view
		
		pBar = (ProgressBar)linRoot.findViewById(R.id.page_progress);
		pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
		
		pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		
		// A transparent cache color hint stops the list from drawing a solid color behind rows
		// while scrolling.
		pTRlistView.getRefreshableView().setCacheColorHint(0);
		
		pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
		
		pTRlistView.getLoadingLayoutProxy().setHeaderBackground(
				Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
		
		
		pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(
				getSherlockActivity().getResources().getDrawable(
						Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
		
		pTRlistView.setOnItemClickListener(listenerAtt);
		
		// A pull resets pagina to 0 so the refresh always fetches page 1; when offline,
		// doInBackground cancels the task and onCancelled ends the pull animation.
		pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				pagina = 0;
				
				loader = new GetDataTask();
            		
				loader.execute();
            }
        });

		
		
		//Init ArrayList datosAtts
		long lastUpdated = bd.getLastUpdatedFeatured();
		
		long currentTime = System.currentTimeMillis();
		
		if(prefs.getStatus()){
			
			// cached data older than one day is reloaded from the web service
			if((currentTime - lastUpdated) > 86400000L){
				
				// For example, a last update 90,000,000 ms ago exceeds 86,400,000 ms (24 hours)
				// and triggers a fetch, while one 3,600,000 ms ago reads the database.
				loadDataFromWS();
			}
			else {
				
				// With no stored time, the label shows the current time, and that time is written
				// back as the last update.
				if(lastUpdated == 0){
					
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					
					updateLastUpdatedLabel(currentTime);
				}
				else {
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}
				
				loadDataFromBD();
			}
		}
		else {
			if(lastUpdated!=0){
				pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			}
			loadDataFromBD();
		}
		
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(AIRBNB_STYLE){
			if ((idAttractionVisited != -1) && (pTRlistView != null) && (datosAtts != null)) {
				
				this.setListAdapter(rowFeat);
			}
		}	
	}
	
	
	//UI y datos
	private void loadData(AttractionsJSON datosAtt){
		
		// Null data or a detached fragment leaves the current adapter in place.
		if((datosAtt!= null) && (getActivity()!= null) ){
		
			if(datosAtts.isListMapEnabled() && (getSherlockActivity() != null)){
				listMapEnabled = true;
				getSherlockActivity().invalidateOptionsMenu();
			}
			
			// The adapter takes parallel arrays indexed alike: ids, names, categories and either
			// first-image or icon URLs.
			rowFeat = new RowFeaturesPullToRefreshAdapter(getActivity(), datosAtt.getAttractionItemIDs(),
					datosAtt.getAttractionItemNames(), datosAtt.getAttractionItemCategories(),
					(AIRBNB_STYLE)?datosAtt.getAttractionItemFirstImageUrls():datosAtt.getAttractionItemUrlIcons(), AIRBNB_STYLE);
			
			this.setListAdapter(rowFeat);		
		}
	}
	
	private void loadDataFromBD(){
		
		if(bd == null){
			bd = aGuideDatabase.getInstance(getActivity());
		}
		if(datosAtts != null) {
			
			// The old data is released before being replaced by the database read.
			datosAtts.cleanList();
			datosAtts = null;
		}
		
		// An empty adapter is set before the read, so a null result leaves the list empty instead
		// of showing old rows.
		rowFeat = new RowFeaturesPullToRefreshAdapter(getActivity(), new int[0],
				new String[0], new String[0], new String[0], AIRBNB_STYLE);
		this.setListAdapter(rowFeat);
		
		if(bd != null){
			
			datosAtts = bd.getDatosCategoryAttractionJSON(idioma, true, AIRBNB_STYLE);
			
		}
			
		loadData(this.datosAtts);
		
		pTRlistView.setVisibility(ListView.VISIBLE);
		
		if(pTRlistView != null){
				
				// Ends any running pull animation and applies the label; the task's failure path
				// reaches here through this method too.
				pTRlistView.onRefreshComplete();
	
			pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
		}
		
	}
	
	
	private void loadDataFromWS(){
	
		// The task runs asynchronously, so the empty adapter set next is what the list shows until
		// onPostExecute loads data.
		initThread();
		
		//cuando termina el Thread cargamos los datos
		rowFeat = new RowFeaturesPullToRefreshAdapter(getActivity(), new int[0],
				new String[0], new String[0], new String[0],AIRBNB_STYLE);
		this.setListAdapter(rowFeat);
		
	}
	
	//datos Thread
	
	private void setMoreItems(JSONObject objJSON){
		
		//dependemos del valor next
		this.isMoreItems = !objJSON.isNull("next");
	}
	
	/**
	 * Returns true when the parser yields no data, otherwise false. On success it caches and shows
	 * the data through loadDataFromCache, and when there are zero items it sets the empty view to
	 * no_results; on failure it shows an error toast and the same empty text.
	 */
	private boolean getCategoryResponse(String resp){
		boolean error = true;
		
		FeaturedAttractionsParserJSON parser = new FeaturedAttractionsParserJSON(resp);
		
		parser.parseFeaturedAttractionsJSON();
		
		if(datosAtts != null){
			datosAtts.cleanList();
			datosAtts = null;
		}
		
		datosAtts = parser.getAttractionsJSON();
		
		if(datosAtts != null){
			
			//error
			error = false;
			
			//actualizar los datos de la BD
			loadDataFromCache(this.datosAtts);
			
			if((linRoot != null)){
				
				if(datosAtts.getCount() == 0) {
					TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
					
					empty.setText(R.string.no_results);
				}
			}
		}
		else {
			if(getActivity()!= null) {
				Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
			}
			
			if(linRoot != null){
				TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
				
				empty.setText(R.string.no_results);
			}
		}	
			
		return error;
	}
	
	/**
	 * Returns true, meaning an error, when no activity is attached or when the database upload
	 * reports one; the cache helper is cleaned after the upload whether or not it failed.
	 */
	private boolean uploadCache(AttractionsJSON datosAtts, long lasUpdated){
		
		boolean error = true;
		
		if (getSherlockActivity() != null){
			
			FeaturedAttractionCache featuredAttCache = new FeaturedAttractionCache(getSherlockActivity().getApplicationContext(),
					datosAtts, lasUpdated);
			
			// upload DB
			error = featuredAttCache.uploadFeaturedAttractionsDB();
							
			featuredAttCache.cleanFeaturedAttractionCache();
		}
		
		return error;
		
	}
	
	/**
	 * Writes the time to the "lastUpdatedFeatured" column of the "guide" table, and does nothing
	 * if bd or prefs is null.
	 */
	private void updateLastUpdatedLabel(long time){
		
		if((bd!= null) && (prefs!= null)){
			bd.updateLastUpdatedPTRFromTable("guide", "lastUpdatedFeatured", time);
		}
	}
	
	
	//-- Thread
	
	private void initThread(){
		
		loader = new GetDataTask();
		
		loader.execute();	
		
	}
	
	/**
	 * Stamps the fetched data with the current time. If the write fails, loadDataFromBD replaces
	 * datosAtts with whatever the database holds; otherwise the label is formatted and the fetched
	 * data is shown directly.
	 */
	private void loadDataFromCache(AttractionsJSON datosAtts){
		
		if(getSherlockActivity() != null){
			
			long lastUpdated = System.currentTimeMillis();
			
			boolean error = uploadCache(datosAtts, lastUpdated);
			
			if(error){
				
				loadDataFromBD();
			}
			else {
				
				pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				
				loadData(datosAtts);
			}
		}
	}
	
	
	private class GetDataTask extends AsyncTask<Void, Void, String>{

		
		@Override
		protected void onPreExecute() {
			
		}
		
		
		@Override
		protected String doInBackground(Void... params) {
			
			String resp = null;
			
			// When offline, or after cleanup has nulled prefs, the task cancels itself;
			// onPostExecute then skips its work and onCancelled ends the pull animation.
			if((prefs ==null) || (!prefs.getStatus())){
				
				cancel(true);
			}
			else {
			
				// After a pull resets pagina to 0, this sends page "1" with a size of "20".
				pagina += 1;
				
				try {
					
					resp = WSHttp.getFeaturedAttractionsJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), String.valueOf(pagina), String.valueOf(maxItems));
					
				}catch (Exception e) {
					
					// Any exception becomes a null response, which onPostExecute handles like an
					// unavailable file.
					e.printStackTrace();
					
					resp = null;
				}
			}
			return resp;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			if(!this.isCancelled()){
				
				// A null result shows a toast only when online, falls back to the database, and
				// undoes the increment: for example, pagina goes from 0 to 1 and back to 0, so the
				// next pull requests page 1 again.
				if(result == null){ //notificar que el archivo no esta disponible
					
					//si no existe internet
					if((prefs ==null) || (!prefs.getStatus())){
						
					}
					else if(getActivity() != null){					
						Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
					}
					
					// Without an activity the database read cannot run, so only the empty text is
					// set.
					if(getActivity() != null){
						
						loadDataFromBD();
					}
					else {
						if(linRoot!= null){
							TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
							
							empty.setText(R.string.no_results);
						}
					}
					
					//decrementamos la pagina por si se hubieran incrementado
					pagina -= 1;
					
				}
				else {
				
					getCategoryResponse(result);
				}
				
				// This runs on both paths; on success, loadDataFromCache has already set pTRLabel
				// to the fetch time.
				if(pTRlistView != null){
					
					pTRlistView.onRefreshComplete();
					
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
					
					// lastLoaded is only ever 0 here, so this jump never runs as written. With it
					// set to, say, 45 and pagina 2, it would move to row 20, the first row of the
					// page just fetched.
					if ((lastLoaded - ((pagina-1)*MORE_ITEMS)) > 0){
						pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_ITEMS);
					}
				}	
			
				super.onPostExecute(result);	
			}
		}
		
		
		@Override
		protected void onCancelled() {
			
			if(pTRlistView != null){
				
				pTRlistView.onRefreshComplete();
				
			}	
		}
	}
	
	
	
	//-- Listeners
	
	
public class LoadOptionsListener implements TextWatcher{

	@Override
	public void afterTextChanged(Editable editable) {
		
		editable.length();
	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}
}
	
	
	public class AttractionListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Positions are shifted by one for the list header, so position 3 maps to item 2,
			// while position 0 is kept as index 0.
			int index = position -1; //descontamos el header
			
			if(position == 0){
				index = position;
			}
			
			if(datosAtts!=null){
				loadAttraction(datosAtts.getAttractionItem(index));	
			}
				
		}
	}
	
	
	/**
	 * Passes the id and name as the "id" and "titulo" extras and records the id for onResume.
	 */
	public void loadAttraction(AttractionJSON attraction){
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("id", attraction.getId());
		
		bundle.putString("titulo", attraction.getName());
		
		idAttractionVisited = attraction.getId();
		
		Intent intent = new Intent(getActivity(), AttractionDetailFragmentActivity.class);
		
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	
	/**
	 * The center is computed from all map latitudes and longitudes; nothing opens when no data is
	 * loaded.
	 */
	public void loadGoogleMapsData(){
		
		if((datosAtts != null)){
			
			double[] center = Utils.calculateCenterMap(datosAtts.getAttractionMapItemLatitudes(), datosAtts.getAttractionMapItemLongitudes());
			
			openMap(datosAtts.getAttractionMapItemLatitudes(),
					datosAtts.getAttractionMapItemLongitudes(), center,
					datosAtts.getAttractionMapItemUrlIcons(),
					datosAtts.getAttractionMapItemNames(),
					datosAtts.getAttractionMapItemCategories(),
					datosAtts.getAttractionMapItemIDs(),
					false);
		}
	
	}
	
	
	private void openMap(double[] lat, double [] lon, double[] coor, String[] logos, String[] names, String[] descs, int[] ids, boolean showMan){
		
		loadGoogleMaps(lat, lon, coor, logos, names, descs, ids, showMan);
	}
	
	
	/**
	 * "usuario" carries the computed center rather than a user position, "muneco" comes from
	 * showMan, and single mode is off with a fixed zoom of 10.
	 */
	private void loadGoogleMaps(double[] lat, double [] lon, double[] coor, String[] logos, String[] names, String[] descs, int[] ids, boolean showMan){
		
		Bundle mapsBundle = new Bundle();
		
		mapsBundle.putIntArray("idsAttractions", ids);
		mapsBundle.putStringArray("nombres", names);
		mapsBundle.putStringArray("categorias", descs);
		mapsBundle.putDoubleArray("latitudes", lat);
		mapsBundle.putDoubleArray("longitudes", lon);
		mapsBundle.putDoubleArray("usuario", coor);
		mapsBundle.putStringArray("fotos", logos);
		mapsBundle.putBoolean("singleMode", false);
		mapsBundle.putBoolean("muneco", showMan);
		mapsBundle.putInt("zoomLevel", 10);
		
		Intent i = new Intent(getActivity(), GoogleMapsFragmentActivity.class);
		i.putExtras(mapsBundle);
		// This needs an attached activity, because getActivity() is dereferenced directly.
		getActivity().startActivity(i);
	
	}
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		cleanFeaturedDetailFragment();
	}
	
	
	/**
	 * Cancels a running request, releases the adapter and nulls the views and prefs; a task that
	 * still reaches doInBackground after this sees prefs as null and cancels itself.
	 */
	public void cleanFeaturedDetailFragment(){
		
		if(loader != null && !loader.isCancelled()){
			loader.cancel(true);
			loader = null;
		}
		
		if(rowFeat != null){
			rowFeat.cleanAdapter();
			rowFeat = null;
		}
		
		linRoot = null;
		
		prefs = null;
	
		title = null;
		
		idioma = null;
		
		if(pTRlistView != null){
			pTRlistView.setAdapter(null);
			pTRlistView = null;
		}
	}
	
	
	/**
	 * Takes no arguments; all state is built later in initData.
	 */
	public static PullToRefreshFeaturedAttractionsFragment newInstance(){
		
		PullToRefreshFeaturedAttractionsFragment f = new PullToRefreshFeaturedAttractionsFragment();
	
		return f;
	}
		
}
