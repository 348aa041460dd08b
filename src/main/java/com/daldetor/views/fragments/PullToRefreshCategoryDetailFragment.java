/*
 * Shows the attractions of one category, or of all attractions when the category id is -1, in a
 * pull-to-refresh list, taking them from the local database or from a web service. initData reads
 * the stored last-update time. When prefs.getStatus() is true and that time is more than a day
 * old, it starts a GetDataTask, which fetches one page with WSHttp, parses it, stores it through
 * CategoryDetailCache and shows it; otherwise the list is read from the database. A pull resets
 * the page counter and starts a new task unless a selection action mode is open. The field
 * datosAttsCats is shared by the adapter, item clicks, the map action and the add-to-favourites
 * action, so list positions must keep matching its items.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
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
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowAttractionsPullToRefreshAdapter;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsCategoriesParserJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.cache.CategoryDetailCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class PullToRefreshCategoryDetailFragment extends SherlockListFragment {
	
	/**
	 * The value -1 selects the "all" queries in both the database and the web service; onCreate
	 * overwrites it with the argument, or with 1 when no arguments were set.
	 */
	private int idCat	= -1;//atracciones sin categoria
	private LinearLayout linRoot;
	private int lastLoaded		= 0;
	private RowAttractionsPullToRefreshAdapter rowAttrac;
	private AttractionsJSON datosAttsCats;
	private boolean isMoreItems;
	private Preferences prefs;
	private aGuideDatabase bd;
	private AttractionListener listenerAtt;
	private GetDataTask loader;
	private ProgressBar pBar;
	private PullToRefreshListView pTRlistView;
	private String pTRLabel;
	/**
	 * One-based page number sent to the web service: reset to 0 before a fetch, incremented in
	 * doInBackground before the request and decremented again when the request fails.
	 */
	private int pagina;
	private int maxItems;
	/**
	 * Page size used both for the request and for the scroll-position arithmetic in onPostExecute.
	 */
	private static final int MORE_ITEMS 		= 20;// Nº ITEMS POR PAGINA
	/**
	 * Only ever set to true, in loadData; once true the maps menu item stays visible.
	 */
	private boolean listMapEnabled; 
	private boolean allowSelectItems;
	/**
	 * The only category id for which rows can be multi-selected and added to favourites.
	 */
	private final int ID_ALL_DRAGONS = 16320;
	/**
	 * Non-null exactly while the selection action mode is open; while it is set, taps toggle
	 * checks instead of opening details, and pulls are ended without reloading.
	 */
	private ActionMode actionMode = null;
	
	public PullToRefreshCategoryDetailFragment() {
		setHasOptionsMenu(true);
		// Retaining the instance keeps the fields and any running task across activity
		// re-creation.
		setRetainInstance(true);
	}
	
	public static PullToRefreshCategoryDetailFragment newInstance(int idCat, String title) {
		PullToRefreshCategoryDetailFragment f = new PullToRefreshCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idCategory", idCat);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the id falls back to 1, not to the field's default of -1.
		idCat = getArguments() != null ? getArguments().getInt("idCategory") : 1; 
		if(idCat == ID_ALL_DRAGONS){
			allowSelectItems = true;
		}else{
			allowSelectItems = false;	
		}
		GAApplication.sendFragmentSelectedToAnalytics("/Categories", idCat);	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linRoot = (LinearLayout) inflater.inflate(R.layout.new_pull_to_refresh_category_detail, null);
		return linRoot;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(linRoot);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
			case R.id.maps:
				loadGoogleMapsData();
				break;
			case R.id.edit_favorites:
                if (actionMode == null) {
                	getSherlockActivity().startActionMode(actionModeCallback);
                	// Relies on onCreateActionMode having stored the new mode during
                	// startActionMode; the null check above prevents starting a second mode.
                	actionMode.invalidate();
                }
				break;
			case R.id.atras:
				// Clears this fragment's state first, then sends a back key to the activity.
				finish();
				break;
			default : 
				retValue = super.onOptionsItemSelected(item);
				break;
		}
		return retValue;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is inflated again on every prepare, so it is cleared first to avoid duplicate
		// items.
		menu.clear();
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_category_detail, menu);
		if(menu.findItem(R.id.maps) != null){
			if(listMapEnabled == false){
				menu.findItem(R.id.maps).setVisible(false);
			}else{
				menu.findItem(R.id.maps).setVisible(true);
			}
		}
		// The edit-favourites item is hidden for every category except ID_ALL_DRAGONS.
		if(!allowSelectItems){
			if(menu.findItem(R.id.edit_favorites) != null){
				menu.findItem(R.id.edit_favorites).setVisible(false);
			}
		}
		getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	}	
	/**
	 * Initialise datos.
	 * @param linRoot
	 */
	private void initData(LinearLayout linRoot) {
		//BASE DE DATOS
		bd = aGuideDatabase.getInstance(getActivity());
		//PREFERENCIAS
		prefs = Preferences.getInstance(getActivity());
		listenerAtt = new AttractionListener();
		pagina = 0;
		maxItems = MORE_ITEMS;//20 por defecto
		isMoreItems = false;
		pBar = (ProgressBar) linRoot.findViewById(R.id.page_progress);
		//PullToRefreshListView
		pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
		
		pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		pTRlistView.getRefreshableView().setCacheColorHint(0);
		pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
		pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2")); 
		pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
		
		pTRlistView.setOnItemClickListener(listenerAtt);
		pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if((actionMode != null)){
						// While rows are being selected the refresh is ended at once, so the list
						// and its checked positions are left as they are.
						pTRlistView.onRefreshComplete();
						}else{
						// With pagina at 0, doInBackground will request page 1.
						pagina = 0;
						loader = new GetDataTask();
						loader.execute();
						}
			}
		});
		if(allowSelectItems){
		// Multiple choice is only enabled for the category that allows selection.
		pTRlistView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		
		long lastUpdated;
		// The "all" list and each single category keep separate last-update times in the database.
		if(idCat == -1){
			lastUpdated = bd.getLastUpdatedCatDetAll();
		}else{
			lastUpdated = bd.getLastUpdatedCatDet(idCat);
		}
		
		long currentTime = System.currentTimeMillis();
		if(prefs.getStatus()){
			// Datos con más de un día de antigüedad: recargar desde el servicio web
			if(currentTime - lastUpdated > 86400000L){
				loadDataFromWS();
			}else{
				if(lastUpdated == 0){
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
					if(idCat == -1){
						updateLastUpdatedLabelAll(currentTime);	
					}else{
						updateLastUpdatedLabel(currentTime);
					}
				}else{
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				}
				loadDataFromBD();
			}
		}else{
			// Offline, the label is only set when a time is stored; otherwise pTRLabel keeps its
			// current value.
			if(lastUpdated != 0){
				pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
			}	
			loadDataFromBD();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Actualizar el listado con los nuevos valores.
	 * @param datosAttCat
	 */
private void loadData(final AttractionsJSON datosAttCat) {
		// A null result or a detached fragment leaves the current adapter in place.
		if(datosAttCat != null && getActivity() != null){
			// The map flag is read from the field, which each caller has already set to the object
			// passed in.
			if(datosAttsCats != null && datosAttsCats.isListMapEnabled() == true && getSherlockActivity() != null){
				listMapEnabled = true;
				getSherlockActivity().invalidateOptionsMenu();
			}
			// The adapter receives parallel arrays from the same data object, so a row position is
			// also the item's index in datosAttsCats.
			rowAttrac = new RowAttractionsPullToRefreshAdapter(getActivity(), datosAttCat.getAttractionItemNames(), datosAttCat.getAttractionItemUrlIcons(), datosAttCat.getAttractionItemCategories(), datosAttCat.getAttractionFeaturedItem(), datosAttCat.getAttractionItemIDs());
			this.setListAdapter(rowAttrac);
		}
	}
	
	/**
	 * Cargar datos desde el Web Service.
	 */
	private void loadDataFromWS() {
		initThread();
		
		// An empty adapter is shown until the task delivers data.
		rowAttrac = new RowAttractionsPullToRefreshAdapter(getActivity(), new String[]{}, new String[]{}, new String[]{}, new boolean[]{}, new int[]{});
		this.setListAdapter(rowAttrac);
	}
	/**
	 * Carga datos desde la base de datos.
	 */
	private void loadDataFromBD() {
		if(bd == null){
			bd = aGuideDatabase.getInstance(getActivity());
		}
		if(prefs == null){
			prefs = Preferences.getInstance(getActivity());
		}
		
		// The list is emptied before reading, so a failed read leaves an empty list rather than
		// stale rows.
		rowAttrac = new RowAttractionsPullToRefreshAdapter(getActivity(), new String[]{}, new String[]{}, new String[]{}, new boolean[]{}, new int[]{});
		this.setListAdapter(rowAttrac);
		
		if(datosAttsCats != null){
			// The old data is cleaned before the reference is dropped.
			datosAttsCats.cleanList();
			datosAttsCats = null;
		}
		if(bd != null && prefs != null){
			if(idCat == -1){
				datosAttsCats = bd.getDatosCategoryAttractionJSON(prefs.getDefaultLanguage(), false, false);
			}else{
				datosAttsCats = bd.getDatosAttractionByCategoryAttractionJSON(idCat, prefs.getDefaultLanguage());
			}
		}
		loadData(datosAttsCats);
		pTRlistView.setVisibility(View.VISIBLE);
		if(pTRlistView != null){
			// Ends any running refresh animation and shows the stored last-update text.
			pTRlistView.onRefreshComplete();
			pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
		}
	}
	
	/**
	 * Asignar variable de mas items a la lista.
	 * @param objJSON
	 */
	private void setMoreItems(JSONObject objJSON){
		// True when the response has a "next" key whose value is not JSON null.
		isMoreItems = objJSON.isNull("next") == false;
	}
	
	/**
	 * Formatear respuesta en formato JSON.
	 * @param resp
	 * @return true si hubo error
	 */
	@SuppressWarnings("unused")
	private boolean getCategoryResponse(String resp) {
		// Returns false on success: the parsed data replaces the field and is stored and shown by
		// loadDataFromCache, and an empty result puts the no-results text in the empty view. When
		// parsing yields null, a toast is shown and the same text is set.
		boolean retValue = true;
		AttractionsCategoriesParserJSON parser = new AttractionsCategoriesParserJSON(resp);
		parser.parseJSONAttractionsCategories();
		if(datosAttsCats != null){
			datosAttsCats.cleanList();
			datosAttsCats = null;
		}
		datosAttsCats = parser.getAttractionsCategoriesJSON();				
		if(datosAttsCats != null){
			loadDataFromCache(datosAttsCats);
			if(linRoot != null && datosAttsCats.getCount() == 0){
				TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
		        empty.setText(R.string.no_results);	
			}
			retValue = false;//no hay error
		}else{
			if(getActivity() != null){
				Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
			}
			if(linRoot != null){
				TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
		        empty.setText(R.string.no_results);	
			}
		}
		return retValue;		
	}
	
	
	/**
	 * Insertar en base de datos los datos de atracciones.
	 * @param datosAttsCats
	 * @param lastUpdated
	 * @return true si hubo error
	 */
	@SuppressWarnings("unused")
	private boolean uploadCache(AttractionsJSON datosAttsCats, long lastUpdated){
		// Reports an error (true) unless the fragment is attached and CategoryDetailCache stores
		// the data successfully; the cache helper is cleaned after each upload.
		boolean insertError = true;
		if(getSherlockActivity() != null){
			CategoryDetailCache catDetCache = new CategoryDetailCache(getSherlockActivity().getApplicationContext(), datosAttsCats, idCat, lastUpdated);
			insertError = catDetCache.uploadCategoryDetailDB();
			catDetCache.cleanCategoryDetailCache();
		}
		return insertError;
	}
	
	/**
	 * Despite the name, writes the time into the database: into the category row's
	 * lastUpdatedCatDet for idCat here, and into the guide table's lastUpdatedCatDetAll in the
	 * "all" variant below.
	 */
	private void updateLastUpdatedLabel(long lastUpdated){
		if(bd != null && prefs != null){
			bd.updateLastUpdatedPTRFromTable("category", "lastUpdatedCatDet", lastUpdated, idCat);
		}
	}
	private void updateLastUpdatedLabelAll(long lastUpdated){
		if(bd != null && prefs != null){
			bd.updateLastUpdatedPTRFromTable("guide", "lastUpdatedCatDetAll", lastUpdated);
		}
	}
	
	/**
	 * Fetches one page in the background and applies it on the UI thread; initThread and the pull
	 * listener keep it in loader so cleanup can cancel it.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String resp = null;
			if(prefs != null && prefs.getStatus()){
				// Example: after a pull, pagina goes from 0 to 1, and page "1" is requested with
				// maxItems "20".
				pagina++;
				try {
					if(idCat != -1){
						resp = WSHttp.getAttractionsCategoriesJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), idCat, String.valueOf(pagina), String.valueOf(maxItems));
					}else{
						resp = WSHttp.getAllAttractionsJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), String.valueOf(pagina), String.valueOf(maxItems));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}else{
				//cancelar task porque no hay internet
				cancel(true);
			}
			try {
				return resp;
			} catch (Exception e) {
				e.printStackTrace();
				return null;				
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A task that cancelled itself because the status is off gets onCancelled instead of
			// this method, which ends the refresh there.
			if(isCancelled() == false){
				if(result == null){
					// The error toast is only shown when the status is on; the list then falls
					// back to the database, or, when detached, to the no-results text.
					if(prefs != null && prefs.getStatus() == true && getActivity() != null){
						Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
					}
					if(getActivity() != null){
						loadDataFromBD();
					}else if(linRoot != null){
						TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
						empty.setText(R.string.no_results);
					}
					// Undoes the increment so the next fetch asks for the same page again.
					pagina--;
				}else{
					getCategoryResponse(result);
				}
				if(pTRlistView != null){
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
					//Nos situamos donde estabamos
					if(lastLoaded - ((pagina - 1) * MORE_ITEMS) > 0){
						pTRlistView.getRefreshableView().setSelection((pagina - 1)*MORE_ITEMS);
					}
				}
				super.onPostExecute(result);
			}
		}
		@Override
		protected void onCancelled() {
			// Runs after either self-cancellation or cancellation in cleanup, so the refresh
			// animation does not keep spinning.
			if(pTRlistView != null){
				pTRlistView.onRefreshComplete();
			}
		}
	}
	
	private void initThread(){
		loader = new GetDataTask();
		loader.execute();
	}
	
	/**
	 * One timestamp is used for both the stored update time and the label. If storing fails, the
	 * list is reloaded from the database, which also cleans the parsed object passed in, because
	 * it is the same object as the field.
	 */
	private void loadDataFromCache(AttractionsJSON datosAttsCats){
		if(getSherlockActivity() != null){
			long lastUpdated = System.currentTimeMillis();
			boolean error = this.uploadCache(datosAttsCats, lastUpdated);
			if(error == true){
				this.loadDataFromBD();
			}else{
				pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				loadData(datosAttsCats);
			}		
		}
	}
	
	public class AttractionListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			// La cabecera del pull-to-refresh ocupa la primera posición
			int index = position-1;
			// The header at position 0 is clamped to index 0 instead of -1; for example, position
			// 3 maps to index 2.
			if(position == 0){
				index = position; 
			}
			if(actionMode != null){
				// In selection mode a tap only toggles the adapter's check; invalidating refreshes
				// the action mode.
				rowAttrac.toggleChecked(index);
				actionMode.invalidate();
			}else if(datosAttsCats != null){
				loadAttraction(datosAttsCats.getAttractionItem(index));
			}
		}
	}
	
	public void loadAttraction(AttractionJSON attraction){
		// The detail activity receives the attraction id under "id" and its name under "titulo".
		Bundle bundle = new Bundle();
		bundle.putInt("id", attraction.getId());
		bundle.putString("titulo", attraction.getName());
		
		Intent intent = new Intent(getActivity(), AttractionDetailFragmentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void loadGoogleMapsData(){
		if(datosAttsCats != null){
			// The map center is computed by Utils from the same coordinate arrays that are sent to
			// the map.
			double[] center = Utils.calculateCenterMap(datosAttsCats.getAttractionMapItemLatitudes(), datosAttsCats.getAttractionMapItemLongitudes());
			openMap(datosAttsCats.getAttractionMapItemLatitudes(), datosAttsCats.getAttractionMapItemLongitudes(), center, 
					datosAttsCats.getAttractionMapItemUrlIcons(), datosAttsCats.getAttractionMapItemNames(), datosAttsCats.getAttractionMapItemCategories(), datosAttsCats.getAttractionMapItemIDs(), false);
		}
	}
	  
		/**
		 * The computed center is passed in as users and ends up under the "usuario" key.
		 */
		private void openMap(double[] lat, double[] lon, double[] users, String[] logos, String[] names, String[] descs, int[] ids, boolean mFirefighter){
			//lanzar google maps
			loadGoogleMaps(lat, lon, users, logos, names, descs, ids, mFirefighter);
		}
		
		/**
		 * Cargar Google Maps.
		 * @param lat
		 * @param lon
		 * @param users
		 * @param logos
		 * @param names
		 * @param descs
		 * @param ids
		 */
		private void loadGoogleMaps(double[] lat, double[] lon, double[] users, String[] logos, String[] names, String[] descs, int[] ids, boolean mFirefighter){
			Bundle mapsBundle = new Bundle();
			mapsBundle.putIntArray("idsAttractions", ids);
			mapsBundle.putStringArray("nombres", names);
			mapsBundle.putStringArray("categorias", descs);
			mapsBundle.putDoubleArray("latitudes", lat);
			mapsBundle.putDoubleArray("longitudes", lon);
			mapsBundle.putDoubleArray("usuario", users);
			mapsBundle.putStringArray("fotos", logos);
			// Multi-marker mode with a fixed zoom level of 10.
			mapsBundle.putBoolean("singleMode", false);
			mapsBundle.putBoolean("muneco", mFirefighter);
			mapsBundle.putInt("zoomLevel", 10);

			Intent i = new Intent(getActivity(), GoogleMapsFragmentActivity.class);
			i.putExtras(mapsBundle);
			getActivity().startActivity(i);
		}
	@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels the task and drops the adapter, data and views when the fragment is
			// destroyed.
			cleanPullToRefreshCategoryDetailFragment();
		}
		
		public void cleanPullToRefreshCategoryDetailFragment(){
			if(loader != null){
		        // An already cancelled task is left referenced; a running one is cancelled and
		        // dropped.
		        if ( !loader.isCancelled() ){
		        	loader.cancel(true);
		        	loader = null;
		        }
			}
			
			if(rowAttrac != null){
				rowAttrac.cleanAdapter();
				rowAttrac = null;
			}
			if(datosAttsCats != null){
				datosAttsCats.cleanList();
				datosAttsCats = null;
			}
			linRoot = null;
			if(datosAttsCats != null){
				datosAttsCats.cleanList();
				datosAttsCats = null;
			}
			bd = null;
			prefs = null;
			if(pTRlistView != null){
				// Detaches the adapter before the list reference is dropped.
				pTRlistView.setAdapter(null);
				pTRlistView = null;
			}
		}
		private void finish(){
			cleanPullToRefreshCategoryDetailFragment();
			// The activity gets a back key code with a null event, so its onKeyDown must accept a
			// null event.
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
		
		public class LoadOptionsListener implements TextWatcher{
			@Override
			public void afterTextChanged(Editable s) {
				s.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		}
		
		/**
		 * Creating the mode stores it in actionMode, inflates the multichoice menu and puts the
		 * adapter in multi mode; destroying it clears the field and leaves multi mode.
		 */
		ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
			

	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	            // Returning false tells the framework the menu was not changed.
	            return false;
	        }

	        @Override
	        public void onDestroyActionMode(ActionMode mode) {

	            actionMode = null;
		        if(rowAttrac != null){
	        		rowAttrac.exitMultiMode();
	        	}
	        
	        }

	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

	            actionMode = mode;

	            if (actionMode != null) {
	                MenuInflater inflater = actionMode.getMenuInflater();
	                inflater.inflate(R.menu.abs_menu_category_detail_multichoice, menu);
	            }
	        	if(rowAttrac != null){
	        		rowAttrac.enterMultiMode();
	        	}
	        	
	            return  true;
	        }

	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	            boolean retValue = true;
	        	switch (item.getItemId()) {        		
		    		case R.id.add_favorite:
		    			if(rowAttrac != null){
		    				if(rowAttrac.getCheckedItems().size() > 0){
		    					// Checked adapter positions are mapped to attraction ids through
		    					// datosAttsCats, so the data must not have been replaced since the
		    					// rows were checked.
		    					int[] idsInsert = new int[rowAttrac.getCheckedItems().size()];
		    					int count = 0;
			    				for(Iterator<Integer> it = rowAttrac.getCheckedItems().iterator(); it.hasNext();){
			    					Integer pos = it.next();
			    					idsInsert[count] = datosAttsCats.getAttractionItem(pos).getId();
			    					count++;
								}
			    				// Only ids not already stored are inserted; for example, checked
			    				// ids {5, 9} with 9 already a favourite insert only 5. When the
			    				// lookup returns null nothing is inserted, but the checks are
			    				// still reset and the success toast is still shown.
			    				Vector<Integer> idsExisten = bd.getFavouritesExist(idsInsert);
			    				if(idsExisten != null) {
				    				for (int i = 0; i < idsInsert.length; i++) {
				    					if (!idsExisten.contains(idsInsert[i])) {
				    						bd.addFavouriteItemDirect(idsInsert[i]);
				    					}
				    				}
			    				}
			    				rowAttrac.resetCheckedItems();
			    				Toast.makeText(getActivity(), R.string.edit_favorites_add_ok, Toast.LENGTH_LONG).show();
		    				}else{
		    					Toast.makeText(getActivity(), R.string.edit_favorites_add_empty, Toast.LENGTH_LONG).show();
		    				}
		    			}
	    				break;
	    			default : 
	    				// Items this callback does not handle return false.
	    				retValue = false;
	    				break;
		    	}
	            return retValue;
	        }
		};
		
}
