/*
 * Shows the user's favourite attractions in a pull-to-refresh list with a multi-select delete
 * mode. When the activity is created, the list is filled from the local database. Pulling down
 * starts a background task: when the user is logged in, it fetches each favourite's details from
 * the web service, stores them through the favourites cache and shows them, and falls back to the
 * database if that fails. The field datosAtts holds the list data that the adapter, row clicks,
 * deletes and the map all index into, so every reload replaces it together with the adapter. An
 * action mode tracks whether rows are being selected for deletion.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowFavouritesPullToRefreshAdapter;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.api.model.FavoritesAttractionsParserJSON;
import com.daldetor.cache.FavoritesCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import java.util.Vector;

import org.json.JSONObject;

/**
 * The constructor turns on retained instance, so fields such as datosAtts and loader survive
 * configuration changes, while onCreateView and onActivityCreated rebuild the views and rerun
 * initData each time.
 */
public class PullToRefreshFavoritesFragment extends SherlockListFragment {

	/**
	 * Error code from the web service. When doInBackground receives it for a favourite id, that
	 * favourite is deleted from the local database.
	 */
	public static final int CODE_ATTRACTION_NOT_EXIST = 1015;

	private LinearLayout linRoot;

	private GetDataTask loader;

	private RowFavouritesPullToRefreshAdapter rowFav;

	private Preferences prefs;
	private String title;
	private String idioma;

	private PullToRefreshListView pTRlistView; 
	private String pTRLabel;

	/**
	 * Current list data, whose item positions match the adapter rows. Before it is replaced it is
	 * emptied with cleanList and set to null.
	 */
	private AttractionsJSON datosAtts;
	private	AttractionListener listenerAtt; 

	/**
	 * Only ever set to true, in loadData. onPrepareOptionsMenu reads it to show or hide the map
	 * item.
	 */
	private boolean listMapEnabled;

	private aGuideDatabase bd;


	/** Modes for ActionModes*/
	private ActionMode actionMode = null;

	public PullToRefreshFavoritesFragment() {
		super();
		// Retaining the instance keeps the running GetDataTask and the loaded data when the
		// activity is recreated.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	public static PullToRefreshFavoritesFragment newInstance(){
		PullToRefreshFavoritesFragment f = new PullToRefreshFavoritesFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		linRoot = (LinearLayout)inflater.inflate(R.layout.new_pull_to_refresh_favourite_detail_view, null);

		return linRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		initData(linRoot);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {    
		super.onSaveInstanceState(outState);  
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
		case R.id.maps:
			loadGoogleMapsData();
			break;
		case R.id.edit_favorites:
			// actionMode is assigned in actionModeCallback.onCreateActionMode and reset in
			// onDestroyActionMode. The null check stops a second edit mode from starting while one
			// is open.
			if(actionMode==null){
				getSherlockActivity().startActionMode(actionModeCallback);
				actionMode.invalidate();
			}
			
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating, so repeated preparation does not add the
		// favourites items twice.
		menu.clear();
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_favorites, menu);

		if(menu.findItem(R.id.maps) != null){
			if(!listMapEnabled){
				menu.findItem(R.id.maps).setVisible(false);
			}
			else{
				menu.findItem(R.id.maps).setVisible(true);
			}
		}
		getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(),"ic_drawer"));
		
	}




	/**
	 * Sets up the database and preferences, the title (the database menu title, or the string
	 * resource when that is null), the list's look, the click and refresh listeners, and then the
	 * first load from the database.
	 */
	private void initData(LinearLayout linRoot){
		bd = aGuideDatabase.getInstance(getActivity());
		prefs = Preferences.getInstance(getActivity());
		listenerAtt = new AttractionListener();
		
		//TODO multi idioma
		idioma = prefs.getDefaultLanguage();
		title = bd.getTitleFromMenuItem("favourites", idioma);

		if(title==null){
			title = getResources().getString(R.string.menu_favourites);
		}

		pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
		pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		pTRlistView.getRefreshableView().setCacheColorHint(0);
		pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);

		pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(),"list_selector2"));
		pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(),"ic_action_refresh")));

		pTRlistView.setOnItemClickListener(listenerAtt);
		
		// The last-updated label gets the current date and time, abbreviated, formatted for the
		// device locale.
		long currentTime = System.currentTimeMillis();
		pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);

		pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		    	// While rows are checked for deletion, a pull is ended at once so no reload
		    	// replaces the data those checked positions refer to.
		    	if (actionMode!=null) {
					pTRlistView.onRefreshComplete();
				} else {
					loadDataFromWS();
				}
		    }
		});
		
		loadDataFromBD();

		// Multiple choice is set so rows can hold checked states in edit mode. Click handling
		// itself goes through AttractionListener.
		pTRlistView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a new adapter from the parallel name, category, icon and featured arrays. Nothing
	 * happens when the data is null or the fragment is detached. The map flag is read from the
	 * field datosAtts.
	 */
	private void loadData(AttractionsJSON datosAtt){

		if(datosAtt!=null && getSherlockActivity()!=null){
			if(datosAtts.isListMapEnabled() && getSherlockActivity()!=null){
				listMapEnabled = true;
				getSherlockActivity().invalidateOptionsMenu();
			}
			rowFav = new RowFavouritesPullToRefreshAdapter(this, getActivity(), datosAtt.getAttractionItemNames(), datosAtt.getAttractionItemCategories(), datosAtt.getAttractionItemUrlIcons(), datosAtt.getAttractionFeaturedItem());
			setListAdapter(rowFav);
		}
	}

	/**
	 * Reloads the favourites saved in the database for the current language. An empty adapter is
	 * installed first so the list is blank while the old data is released.
	 */
	private void loadDataFromBD(){
		if(bd==null){ //conexion para la guia
			bd = aGuideDatabase.getInstance(getActivity());
		}

		// start with an empty adapter
		rowFav = new RowFavouritesPullToRefreshAdapter(this, getActivity(), new String[0], new String[0], new String[0], new boolean[0]);
		setListAdapter(rowFav);
		
		if(datosAtts != null){
			datosAtts.cleanList();
			datosAtts = null;
		}

		if(bd!=null){
			datosAtts = bd.getDatosJSONCategoryAttractionByFavouriteList(idioma);
		}

		//TODO dialogo del viaje original
		if(datosAtts.getCount()!=0){
			loadData(datosAtts);
		}
		else{	
			emptyListAlert();
			if(linRoot!=null){
				TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
				empty.setText(R.string.no_results);
			}
		}

		
	}

	private void loadDataFromWS(){
		// load data in the background
		initThread();
	}



	/**
	 * Parses one web-service response into a single attraction. The caller checks the result for
	 * null.
	 */
	private AttractionJSON getFavoriteResponse(String resp){
		FavoritesAttractionsParserJSON parser = new FavoritesAttractionsParserJSON(resp);

		parser.parseFavoriteAttractionsJSON();

		return parser.getFavoriteAttractionJSON();
	}



	/**
	 * @return true if no data was received
	 */
	private boolean getFavoritesResponse(AttractionsJSON resp){
		// Takes over resp as the new datosAtts after releasing the old one. It returns true only
		// when resp is null, so a non-null but empty result still goes through the cache upload
		// and is not reported as an error.
		boolean error = false;

		if(datosAtts != null){
			datosAtts.cleanList();
			datosAtts = null;
		}

		datosAtts = resp;

		if(datosAtts!=null){
			loadDataFromCache(datosAtts);
			if(linRoot!=null && datosAtts.getCount()==0){
				TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
				emptyListAlert();
					if(empty!=null){
					empty.setText(R.string.no_results);
				}
			}
		}
		else{
			emptyListAlert();
			error = true;
		}
		return error;
	}



	/**
	 * Returns true (error) when the fragment is detached. Otherwise it returns the result of
	 * writing the attractions to the favourites database, and the cache is cleaned afterwards
	 * either way.
	 */
	private boolean uploadCache(AttractionsJSON datosAtts){
		boolean error = true;
		FavoritesCache favoritesCache; 

		if(getSherlockActivity()!=null){
			favoritesCache = new FavoritesCache(getSherlockActivity().getApplicationContext(), datosAtts);
			error = favoritesCache.uploadFavoritesDB();
			favoritesCache.cleanFavoritesCache();
			favoritesCache = null;
		}

		return error;
	}

	private void initThread(){
		loader = new GetDataTask();
		loader.execute();
	}


	

	/**
	 * If the cache upload reports an error, the list is rebuilt from the database and datosAtts is
	 * replaced. Otherwise the downloaded data is shown as it is.
	 */
	private void loadDataFromCache(AttractionsJSON datosAtts){
		boolean error;

		if(getSherlockActivity()!=null){
			error = uploadCache(datosAtts);

			if(error){
				loadDataFromBD();
			}
			else{
				loadData(datosAtts);
			}
		}
	}

	/**
	 * The toast text is built from the favourites and attractions menu titles, with a string
	 * resource used when the database returns null. It needs bd to be set already, because it is
	 * called without a check.
	 */
	private void emptyListAlert(){
		String favs;
		String cats;
		
		favs = bd.getTitleFromMenuItem("favourites", idioma);
		cats = bd.getTitleFromMenuItem("attractions", idioma);
		
		if(favs==null){
			favs = getResources().getString(R.string.menu_favourites);
		}
		
		if(cats==null){
			cats = getResources().getString(R.string.menu3);
		}
		
		if(getActivity()!=null){
			Toast.makeText(getActivity(),
					getResources().getString(R.string.empty_list_favourite_dialog_title, favs, cats),
					Toast.LENGTH_LONG).show();
		}
		
	}



	public class LoadOptionsListener implements TextWatcher  { 
		public void afterTextChanged(Editable s) {
			s.length();
		} 
		public void  beforeTextChanged (CharSequence s, int start, int count, int after)  {
		} 
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		} 
	}    


	/**  Show attraction on the list
	 */
	public class AttractionListener implements AdapterView.OnItemClickListener{
		/**
		 * The header added by the pull-to-refresh list is at adapter position 0, so positions
		 * shift down by one. For example, a click at position 1 reads item 0. Position 0 also maps
		 * to item 0.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// list positions are shifted by the pull-to-refresh header
			int position_here = position - 1;
			if (position == 0){
				position_here = position;
			}
			
			// In edit mode a click only toggles the row's check and refreshes the action mode.
			// Otherwise it opens the attraction's detail screen.
			if (actionMode!=null) {
				rowFav.toggleChecked(position_here);
				actionMode.invalidate();
			} else {    
				if(datosAtts!=null){
					loadAttraction(datosAtts.getAttractionItem(position_here));
				}
			}
		}
	}

	/**
	 * Opens the detail activity with the attraction's id and name under the keys "id" and
	 * "titulo".
	 */
	public void loadAttraction(AttractionJSON attraction ) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", attraction.getId());
		bundle.putString("titulo", attraction.getName());


		Intent intent = new Intent(getActivity(), AttractionDetailFragmentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/** 
	 * Open the map with the favourite attractions
	 */
	public void loadGoogleMapsData(){
		if (datosAtts!=null) {
			// The map is centred on the point that Utils computes from all favourite coordinates.
			// The arrays are passed in matching order, one entry per marker.
			double[] center = Utils.calculateCenterMap(datosAtts.getAttractionMapItemLatitudes(), datosAtts.getAttractionMapItemLongitudes());
			openMap(datosAtts.getAttractionMapItemLatitudes(), datosAtts.getAttractionMapItemLongitudes(), center, datosAtts.getAttractionMapItemUrlIcons(), datosAtts.getAttractionMapItemNames(), datosAtts.getAttractionMapItemCategories(), datosAtts.getAttractionMapItemIDs(), false);
		}
	}


	private void openMap(double[] latitudes, double[] longitudes, double[] center, String[] urlIcons, String[] names, String[] categories, int[] idsAtt, boolean manMap){
		loadGoogleMaps(latitudes, longitudes, center, urlIcons, names, categories, idsAtt, manMap);
	}


	/**
	 * Open GoogleMaps
	 */
	private void loadGoogleMaps(double[] latitudes, double[] longitudes, double[] center, 
			String[] urlIcons, String[] names, String[] categories, int[] idsAtt, boolean manMap){
		Bundle mapsBundle = new Bundle();

		mapsBundle.putIntArray("idsAttractions", idsAtt);
		mapsBundle.putStringArray("nombres", names);
		mapsBundle.putStringArray("categorias", categories);
		mapsBundle.putDoubleArray("latitudes", latitudes);
		mapsBundle.putDoubleArray("longitudes", longitudes);
		mapsBundle.putDoubleArray("usuario", center);
		mapsBundle.putStringArray("fotos", urlIcons);
		// singleMode is false because several markers are shown. The zoom level is fixed at 10
		// rather than worked out from the points.
		mapsBundle.putBoolean("singleMode", false);
		mapsBundle.putBoolean("muneco", manMap);
		//TODO controlar el zoom
		mapsBundle.putInt("zoomLevel", 10);

		Intent i = new Intent(getActivity(), GoogleMapsFragmentActivity.class);
		i.putExtras(mapsBundle);
		getActivity().startActivity(i);

	}


	/****************** ASYNCTASK *****************/
	private class GetDataTask extends AsyncTask<Void, Void, AttractionsJSON> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread and makes one web request per stored favourite id. A local
		 * datosAtts shadows the field, so the shown data is not touched until onPostExecute.
		 */
		@Override
		protected AttractionsJSON doInBackground(Void... params) {

			String resp;
			AttractionJSON datosAtt;
			AttractionsJSON datosAtts = null;
			int statusLogin;

			//conexion con los datos del usuario 
			if(prefs!=null && prefs.getStatus()){

				try {
					// A null id array gives an empty, non-null result, which onPostExecute treats
					// as an empty list and not as a connection error.
					int[] favs = bd.selectAllFavourites();

					if(favs!=null){
						datosAtts = new AttractionsJSON(); 
						for(int i = 0; i < favs.length; i++ ){
							resp = WSHttp.getFavoritesAttractionsDetailJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(),favs[i]);
							if(resp!=null){
								JSONObject root = new JSONObject(resp);
								// A response with an error object adds no item. Only the code
								// CODE_ATTRACTION_NOT_EXIST also deletes the favourite locally,
								// and other codes just skip that id.
								if(!root.isNull("error")){
									root = root.getJSONObject("error");
									if(!root.isNull("code")){
										statusLogin = root.getInt("code");
										if(statusLogin == CODE_ATTRACTION_NOT_EXIST){
											bd.deleteFavouriteItem(favs[i]);
										}
									}
								}
								else{
									datosAtt = getFavoriteResponse(resp);
									// The setId call runs only after this null check.
									if(datosAtt!=null){
										datosAtt.setId(favs[i]);
										datosAtts.addAttractionItem(datosAtt);
									}
								}
							}
						}
					}
					else{
						datosAtts = new AttractionsJSON();
					}
				} catch (Exception e) {
					// Any exception throws away the partial results and returns null, which makes
					// onPostExecute fall back to the database.
					e.printStackTrace();
					datosAtts = null;
				}
			}
			else{ // cancelar el thread
				// When the user is not logged in, the task cancels itself. onCancelled then ends
				// the refresh animation instead of onPostExecute running.
				cancel(true);
			}
			return datosAtts;
		}


		@Override
		protected void onPostExecute(AttractionsJSON result) {
			TextView empty = null;

			if(!isCancelled()){

				if(linRoot!=null){
					empty = (TextView) linRoot.findViewById(android.R.id.empty);
				}

				//se ha producido algun error de conexion
				if(result==null){
					//error solo cuando estamos logeados
					if(prefs!=null && prefs.getStatus() && getActivity()!=null) {
						// The error toast is shown only to a logged-in user, since the request is
						// made only in that case.
						Toast.makeText(getActivity(),
								R.string.notification_list_error,
								Toast.LENGTH_LONG).show();
					}	

					// start with an empty adapter
					rowFav = new RowFavouritesPullToRefreshAdapter(PullToRefreshFavoritesFragment.this, getActivity(), new String[0], new String[0], new String[0], new boolean[0]);
					setListAdapter(rowFav);

					if(datosAtts != null){
						datosAtts.cleanList();
						datosAtts = null;
					}

					// The fallback reads datosAtts from the database with no null check.
					datosAtts = bd.getDatosJSONCategoryAttractionByFavouriteList(idioma);

					if(datosAtts.getCount()!=0){
						loadData(datosAtts);
					}
					else{	
						emptyListAlert();
						if(empty!=null){
							empty.setText(R.string.no_results);
						}
					}
				}
				else{

					if(result.getCount()==0){
						emptyListAlert();
						if(empty!=null){
							empty.setText(R.string.no_results);
						}
					}
					else{
						//longitud de mis favoritos correcta
						getFavoritesResponse(result);
					}
				}

				//kill the refresh label 
				if(pTRlistView != null){
					long currentTime = System.currentTimeMillis();
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Ends the pull-to-refresh animation in every case that was not cancelled.
					pTRlistView.onRefreshComplete();
				}

				super.onPostExecute(result);

			}
		}


		@Override
		protected void onCancelled() {
			// The view may already have been released by cleanFavoritesDetailFragment, hence the
			// null check.
			if(pTRlistView != null){
				pTRlistView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanFavoritesDetailFragment();
	}

	/**
	 * Cancels a running loader, then releases the adapter, the data and the view references. It
	 * runs from onDestroy, so the task is stopped before the fragment goes away.
	 */
	public void cleanFavoritesDetailFragment(){
		//limpiamos el hilo
		if(loader!=null && !loader.isCancelled()){
			loader.cancel(true);
			loader = null;
		}
		if(rowFav!=null){
			rowFav.cleanAdapter();
			rowFav = null;
		}
		if(datosAtts!=null){
			datosAtts.cleanList();
			datosAtts = null;
		}
		linRoot = null;
		prefs = null;
		title = null;
		idioma = null;
		if(pTRlistView!=null){
			pTRlistView.setAdapter(null);
			pTRlistView= null;
		}
	}

	public void deleteItem(int position){
		int id;
		if(datosAtts!=null){
			// The database row is deleted first by the attraction's id, then the item is removed
			// from memory at the same position, so both stay in step.
			id = datosAtts.getAttractionItem(position).getId();
			bd.deleteFavouriteItem(id);
			datosAtts.removeAttractionItem(position);	

			//TODO alert del final de los viajes
			if(datosAtts.getCount()!=0){
				loadData(datosAtts);
			}
			else{
				// When the last item is removed, the adapter is rebuilt from the now-empty arrays
				// so no old rows are left on screen.
				rowFav = new RowFavouritesPullToRefreshAdapter(this, getActivity(), datosAtts.getAttractionItemNames(), datosAtts.getAttractionItemCategories(), datosAtts.getAttractionItemUrlIcons(), datosAtts.getAttractionFeaturedItem());
				setListAdapter(rowFav);
				if(linRoot!=null){
					TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
					emptyListAlert();
					if(empty!=null){
						empty.setText(R.string.no_results);
					}
				}
			}
		}
	}
	
	/**
	 * positions must be in descending order. Each removal shifts the items after it, so larger
	 * indices have to be removed first.
	 */
	public void deleteItemsMultiChoice(Vector<Integer> positions){
		int id;
		if(datosAtts!=null){
			for(int i = 0; i<positions.size(); i++){
				id = datosAtts.getAttractionItem(positions.get(i)).getId();
				bd.deleteFavouriteItem(id);
				datosAtts.removeAttractionItem(positions.get(i));
			}

			//TODO alert del final de los viajes
			if(datosAtts.getCount()!=0){
				loadData(datosAtts);
			}
			else{
				rowFav = new RowFavouritesPullToRefreshAdapter(this, getActivity(), datosAtts.getAttractionItemNames(), datosAtts.getAttractionItemCategories(), datosAtts.getAttractionItemUrlIcons(), datosAtts.getAttractionFeaturedItem());
				setListAdapter(rowFav);
				if(linRoot!=null){
					TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
					emptyListAlert();
					if(empty!=null){
						empty.setText(R.string.no_results);
					}
				}
			}
		}
	}

	/******************* Action Bar Actions *******************/

	ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the action-mode menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field lets the edit menu item start a new mode and makes row clicks
			// open details again.
			actionMode = null;
			if (rowFav != null) {
				rowFav.exitMultiMode();
			}
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			actionMode = mode;
			if(actionMode!=null){
				actionMode.getMenuInflater().inflate(R.menu.abs_menu_favorites_multichoice, menu);
			}
			if (rowFav != null) {
				rowFav.enterMultiMode();
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Vector<Integer> positionsDelete = null;
			boolean toRet = true;

			switch (item.getItemId()) {
			case R.id.delete_favorite:
				if ( rowFav != null ) {
					positionsDelete = new Vector<Integer>();
					// Scans from the last row to the first, so the list is descending, as
					// deleteItemsMultiChoice requires. For example, checked rows 1 and 3 give [3,
					// 1], and removing 3 first keeps index 1 valid.
					for (int i=rowFav.getCount()-1; i>=0; i--) {
						if (rowFav.isChecked(i)) {
							positionsDelete.add(i);
						}
					}
					if (positionsDelete.size() > 0) {
						deleteItemsMultiChoice(positionsDelete);
						positionsDelete.clear();
					} else {
						Toast.makeText(getActivity(),
							R.string.edit_favorites_remove_empty,
							Toast.LENGTH_LONG).show();
					}
					// The delete may have built a new adapter, which is read again from rowFav
					// here, so multi mode is switched on again for the rows still shown.
					rowFav.enterMultiMode();
				}
				break;
			default:
				toRet = false;
				break;
			}
			
			return toRet;
		}
	};


}
