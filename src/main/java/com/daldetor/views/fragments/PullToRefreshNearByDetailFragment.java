/*
 * Shows nearby attractions for a set of category ids within a radius, in a pull-to-refresh list
 * with an autocomplete search box and a maps menu item. Once the activity is created it builds
 * views and listeners, opens a spinner dialog and picks GPS or network location, running a
 * UserLocation on a background thread; messages to its handler then trigger filling the list. With
 * the preferences status flag set, results come from a paged web-service call in GetDataTask and
 * are bound and cached; otherwise, or when that call fails, database attractions are filtered by
 * distance. Tapping a row or entering a matching name opens the attraction detail screen, and the
 * maps item hands the result arrays to the map screen. cleanNearByDetailFragment drops the
 * location listeners and all references, both on destroy and before leaving through back.
 */
package com.daldetor.views.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowNearByResultPullToRefreshAdapter;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.api.model.ComparadorNearByJSON;
import com.daldetor.api.model.NearByAttractionJSON;
import com.daldetor.api.model.NearByAttractionsJSON;
import com.daldetor.api.model.NearByAttractionsParserJSON;
import com.daldetor.cache.NearByDetailCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.handlechanges.HandlerDialog;
import com.daldetor.maps.UserLocation;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitor.apps.ARviewer.Location.ARLocationManager;
import com.fennolin.guide.R;

import java.util.Vector;

import org.json.JSONObject;

public class PullToRefreshNearByDetailFragment extends SherlockListFragment{
	
	/**
	 * Page size for web-service requests; also the row stride used to scroll to the start of the
	 * latest page.
	 */
	private static final int MORE_ITEMS = 20;
	/**
	 * Metres per kilometre: km*METROS gives the radius in metres for Location.distanceTo, and
	 * distance/METROS turns metres back into the whole-kilometre label.
	 */
	private static final double METROS = 1000.0;
	private ListNearByResultListener listenerResult;
	private RowNearByResultPullToRefreshAdapter rowNearByResult;
    private Preferences prefs;
    /**
     * Current result set; list rows, autocomplete names, the validator and the map arrays are all
     * read from it, so it is replaced before adapters are rebuilt.
     */
    private NearByAttractionsJSON nbAttJSON;
    private aGuideDatabase bd;
    /*Distancia en la que realizar la busqueda*/
    private float km;
    private String idioma;
    private ProgressDialog dialog;
    private AutoCompleteTextView actv;
    /**
     * Last page requested; onRefresh resets it to 0, each web request increments it before
     * sending, and a failed request steps it back.
     */
    private int pagina;
    private int maxItems;
    private boolean isMoreItems;
    /**
     * Set once results are shown; onPrepareOptionsMenu keeps the maps item hidden until it is
     * true.
     */
    private boolean resultsOK;
    private HandlerDialog handler;
    /**
     * Thread running the UserLocation; non-null means a location search has already started, which
     * initThread uses to decide whether to restart it.
     */
    private Thread background;
    private DialogCancel dialogCancel;
    private UserLocation ul;
    /**
     * Location snapshot taken in fillList; the first web request, the database distance filter and
     * the map screen's user marker all read it.
     */
    private Location userLoc;
    private AdapterView.OnItemClickListener listenerAutoComplete;
    private TextView.OnEditorActionListener editorListener;
    private AutoCompleteTextView.Validator validatorListener;
    private ArrayAdapter<String> adapter;
    private LinearLayout linRoot;
    private int[] paramIdsCat;
    private String paramDistance;
    /**
     * Only ever 0 in this class; compared in onPostExecute against the first row of the latest
     * page.
     */
    private int lastLoaded = 0;
    private GetDataTask loader;
    private PullToRefreshListView pTRlistView;
    private String pTRLabel;
    private LinearLayout searchBar;
    private ProgressBar pBar;
    private ComparadorNearByJSON comp;
    
	/**
	 * Packs the category ids and the distance string, for example "5" for a 5 km radius, into the
	 * arguments that onCreate reads back.
	 */
	public static PullToRefreshNearByDetailFragment newInstance(int[] idsCat, String distance){
        PullToRefreshNearByDetailFragment f = new PullToRefreshNearByDetailFragment();
        Bundle args = new Bundle();
        args.putIntArray("paramIdsCat", idsCat);
        args.putString("paramDistance", distance);
        f.setArguments(args);
        return f;
    }
    
	public PullToRefreshNearByDetailFragment() {
		// The instance is retained across configuration changes, so handler, location helper and
		// loaded results outlive activity recreation; the null checks in startSearch and
		// initLoadDialog reuse them.
		setRetainInstance(true);
		paramIdsCat = null;
		paramDistance = null;
        
        resultsOK = false;
        this.setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	// Missing arguments fall back to an empty id array and an empty distance; getIntArray and
    	// getString still return null when the bundle lacks the key, which onActivityCreated
    	// checks.
    	paramIdsCat = getArguments() != null ? getArguments().getIntArray("paramIdsCat") : new int[0];
    	paramDistance = getArguments() != null ? getArguments().getString("paramDistance") : "";
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	linRoot = (LinearLayout)inflater.inflate(R.layout.new_pull_to_refresh_near_by_detail, null);	
		
        return linRoot;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The maps item opens the map with current results; the atras item cleans up and leaves
        // through a back key event.
        switch (item.getItemId()) {
	        case R.id.maps:
	        	loadGoogleMapsData();
	        	break;
	        case R.id.atras:
	            finish();
	            break;
	        default:
	        	return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// The menu is cleared and reinflated on every prepare, so the maps item's visibility is
    	// recomputed from resultsOK each time clearActionBar invalidates it.
    	menu.clear();
    	getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_near_by_detail,menu);
    	if (!resultsOK) {
    		if(menu.findItem(R.id.maps) != null)
    			menu.findItem(R.id.maps).setVisible(false);
		}
    	
    	getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         
        // Both are null after cleanNearByDetailFragment, so an already cleaned retained instance
        // starts no new search. Order matters: initData sets prefs and the list view that
        // startSearch uses, and initLoadDialog creates the dialog that startSearch gives the
        // handler.
        if (paramIdsCat != null && paramDistance != null){
       
			initData(linRoot);
			initLoadDialog();
			startSearch();
        }
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
	private void initData(LinearLayout linRoot) {
    	bd = aGuideDatabase.getInstance(getActivity());
    	prefs = Preferences.getInstance(getActivity());
        idioma = prefs.getDefaultLanguage();
        // Parses the radius string, so "2.5" gives 2.5 km; a non-numeric string throws
        // NumberFormatException here.
        km = Float.parseFloat(paramDistance);
        comp = new ComparadorNearByJSON(); 
        listenerAutoComplete = new AutoCompleteListenerListener();
        editorListener = new AutoCompleteSelectedListener();
        validatorListener = new ValidatorListener();
        listenerResult = new ListNearByResultListener();
        actv = (AutoCompleteTextView) linRoot.findViewById(R.id.search_bar_near_by_detail);
        actv.setOnItemClickListener(listenerAutoComplete);
        actv.setOnEditorActionListener(editorListener);
        actv.setValidator(validatorListener);
		actv.clearListSelection();
		actv.setText("");
	   	actv.addTextChangedListener(new LoadOptionsListener());
	   	searchBar = (LinearLayout)linRoot.findViewById(R.id.search_bar_layout_near_by_detail);
	   	// Paging state starts at page 0 with MORE_ITEMS per page.
	   	pagina = 0;
	   	maxItems = MORE_ITEMS;
	   	isMoreItems = false;
	   	
	   	pBar = (ProgressBar) linRoot.findViewById(R.id.page_progress);
	   	
	   	pTRlistView = (PullToRefreshListView)linRoot.findViewById(R.id.ptr_list);
	   	pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
        pTRlistView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
        pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
        pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
        pTRlistView.setOnItemClickListener(listenerResult);
        
        // Set a listener to be invoked when the list should be refreshed.
 		pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
 		
        	@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        		// A pull only refetches when GPS has a fix; the page counter resets so the task
        		// asks for page 1 again, using a fresh location from ul rather than userLoc.
        		if (ul != null && ul.getGPSOn()) {
        			pagina = 0;
        			loader = new GetDataTask(ul.getUserLocation(), paramDistance);
        			loader.execute();
            		
        		}
            }
        });
    }
    
    /**
     * Chooses how to obtain the user's position and starts it; the handler built here is the path
     * by which location results come back to the fragment.
     */
    private void startSearch() {
		
		if (handler == null) {
			// Created once and kept by the retained instance. A message whose data has wifi=true
			// restarts the search over the network; any other message, including the empty one
			// sent when the dialog is cancelled, ends the wait: the list is filled if GPS has a
			// fix, otherwise the fragment closes.
			handler = new HandlerDialog() {
				@Override
				public void handleMessage(Message msg) {
					if ((msg.getData()).getBoolean("wifi")) {
						ul.removeTimer();
						initThread(ul, false);
					}
					else {
						if (getDialog() != null) {
							getDialog().dismiss();
						}
						ul.removeTimer();
						if (ul.getGPSOn()) {
							fillList();
						}
						else {
							finish();
						}
					}
				}
			};
		}
		
		// The handler only gets the dialog and list when a dialog exists, so it can dismiss the
		// spinner itself.
		if (dialog != null) {
			handler.setDialog(dialog);
			handler.setListView(pTRlistView.getRefreshableView());
		}
		
		if (ul == null) {
			ul = new UserLocation(getActivity(), handler);
		}
		// Branch order: GPS available in both ul and ARLocationManager uses GPS; WiFi with the
		// status flag and AR GPS off uses the network; WiFi with the flag while AR GPS is on
		// switches ARLocationManager to network, starts the search, then switches it back; GPS
		// available in ul only turns AR GPS on first; with none of these an error is shown and the
		// fragment leaves.
		if (ul.GPSEnabled() && (ARLocationManager.getInstance(getActivity()).isGPSEnabled())) {
			initThread(ul, true);
		}
		else if (ul.WIFIEnabled() && (prefs.getStatus()) && (!ARLocationManager.getInstance(getActivity()).isGPSEnabled())) {
			initThread(ul, false);
		}
		else if (ul.WIFIEnabled() && (prefs.getStatus())) {
			ARLocationManager.getInstance(getActivity()).setNetworkEnabled();
			initThread(ul, false);
			ARLocationManager.getInstance(getActivity()).setGPSEnabled();
		}
		else if (ul.GPSEnabled() && (!ARLocationManager.getInstance(getActivity()).isGPSEnabled())) {
			ARLocationManager.getInstance(getActivity()).setGPSEnabled();
			initThread(ul, true);
		}
		else {
			if (dialog != null) {
				dialog.dismiss();
			}
			prefs.messageError();
			finish();
		}
	
	}
	
    /**
     * The first call starts the UserLocation thread and shows a GPS or WiFi wait message according
     * to gpsOn. Later calls fill the list at once when a GPS fix exists, otherwise start a new
     * thread with the same wait message. Text is only set when initLoadDialog has created a
     * dialog.
     */
    private void initThread(UserLocation ul, boolean gpsOn) {
		if (background == null) {
			background = new Thread(ul);
			background.start();
			if(gpsOn) {
				if (dialog != null) {
					dialog.setTitle(R.string.gpsTitle);
					dialog.setMessage(getResources().getString(R.string.gpsContenido));
					dialog.show();
				}
			}
			else {
				if (dialog != null) {
					dialog.setTitle(R.string.wifiTitle);
					dialog.setMessage(getResources().getString(R.string.wifiContenido));
					dialog.show();
				}
			}
		}
		else {
			if (ul.getGPSOn()) {
				if (dialog != null && dialog.isShowing()) {							
					dialog.dismiss();
				}
				fillList();
			}
			else {
				background = new Thread(ul);
				background.start();
				if(gpsOn) {
					if (dialog != null) {
						dialog.setTitle(R.string.gpsTitle);
						dialog.setMessage(getResources().getString(R.string.gpsContenido));
						dialog.show();
					}
				}
				else {
					if (dialog != null) {
						dialog.setTitle(R.string.wifiTitle);
						dialog.setMessage(getResources().getString(R.string.wifiContenido));
						dialog.show();
					}
				}
			}
		}
	}
    
    /**
     * Builds the spinner once per view; it can be cancelled by back but not by outside touches,
     * and cancelling goes through DialogCancel to the handler.
     */
    private void initLoadDialog() {
    	if (dialogCancel == null) {
			dialogCancel = new DialogCancel();
		}
        if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(dialogCancel);
			dialog.show();
		}
    }
    
    /**
     * Snapshots the location, then loads from the web service when the preferences status flag is
     * set, else from the local database.
     */
    private void fillList() {
    	userLoc = ul.getUserLocation();
    	if(prefs.getStatus()) {
    		loadDataFromWS();
    	}
    	else {
    		fillListFromDB();
    	}
    }
    
    /**
     * Keeps every attraction of the requested categories whose stored coordinates lie within the
     * radius and pass Utils.isCorrectLatitudeLongitude. Example: with km 2.5 the cutoff is 2500 m;
     * a point 1800 m away is kept and labelled "1", since the integer cast truncates 1.8.
     */
    private void fillListFromDB() {
    	Vector<AttractionsJSON> vCat = new Vector<AttractionsJSON>();
    	AttractionsJSON cat = null;
    	double lat = 0, lon = 0;
    		if(bd != null) {
    			cat = bd.getDatosAttractionAndSubAttractionsByCategoryAttractionJSON(paramIdsCat, idioma);
    		}
    		
            if(cat != null) {
            	vCat.addElement(cat);
            }
                
        	double[] loc = null;
        	
        	Location locRec = new Location("gps");
            nbAttJSON = new NearByAttractionsJSON();            
            for (AttractionsJSON aa : vCat) {
            	for(int i=0;i<aa.getCount();i++) {
            		// One Location object is reused for every attraction, its coordinates
            		// overwritten each pass.
            		loc = bd.getLocationAtraction(aa.getAttractionItem(i).getId());
            		lat = loc[0];
            		lon = loc[1];
            		locRec.setLatitude(lat);
        			locRec.setLongitude(lon);
        			// With no user location nothing passes, so the list ends up empty.
        			if (userLoc != null && userLoc.distanceTo(locRec) <= km*METROS) {
        				double[] ds = {lat, lon};
           			 	
        				if (Utils.isCorrectLatitudeLongitude(lat, lon)) {
        					nbAttJSON.addNearByAttractionItem(new NearByAttractionJSON(
        							new AttractionJSON(aa.getAttractionItem(i).getId(),aa.getAttractionItem(i).getName(),aa.getAttractionItem(i).getIconUrl(),
        									aa.getAttractionItem(i).getCategories(),lat, lon), 
        									Integer.toString((int)(userLoc.distanceTo(locRec) / METROS))));
        				}
        			}
        				
            	}
            	
            }
            show();
	}
    
    /**
     * Binds nbAttJSON to the screen; with no results, or once the fragment is detached, only the
     * empty-view text is set.
     */
    private void show() {
		
		if (isEmptyAttractions() || getActivity() == null) {
			if (linRoot != null) {
				TextView et = (TextView) linRoot.findViewById(android.R.id.empty);
				et.setText(R.string.no_results);
			}
        }
        else {
        	clearActionBar();
			
			// Sorted with comp before the arrays are taken, so row order matches item order in
			// nbAttJSON; the click listeners rely on that when they index nbAttJSON by row.
			nbAttJSON.sortResultAttractionList(comp);
			
	        if (pTRlistView != null) {
				rowNearByResult = new RowNearByResultPullToRefreshAdapter(getActivity(), nbAttJSON.getNearByAttractionItemNames(), nbAttJSON.getNearByAttractionItemUrlIcons(), 
						nbAttJSON.getNearByAttractionItemCategories(), nbAttJSON.getNearByAttractionItemDistances(), nbAttJSON.getNearByAttractionFeatured());
				pTRlistView.setAdapter(rowNearByResult);
				
				long currentTime = System.currentTimeMillis();
                // Format date string
                pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
				// Ends any pull animation and stamps the header with the current date and time as
				// the last update.
				pTRlistView.onRefreshComplete();
				pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
			}
        	if (actv != null) {
        		// The dropdown offers exactly the names the validator accepts.
        		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, nbAttJSON.getNearByAttractionItemNames());
        		actv.setAdapter(adapter);
        	}
        }
	}
    
    /**
     * Marks results as available and asks the activity to rebuild the menu so the maps item
     * appears.
     */
    private void clearActionBar() {
    	resultsOK = true;
    	if (getSherlockActivity() != null) {
    		getSherlockActivity().invalidateOptionsMenu();
    	}
        
	}
	
	public class LoadOptionsListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			if (editable.length() != 0) {
				
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
	}
	
	public class AttractionListener implements android.widget.AdapterView.OnItemClickListener {

		public AttractionListener() {
			
		}
		
		/**
		 * Maps list position to item index by subtracting one, with position 0 also mapped to 0:
		 * position 3 opens item 2, positions 0 and 1 both open item 0. The item only opens if its
		 * name passes the validator.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			int index;
			if (nbAttJSON != null && actv != null) {
				index = position-1;
				if (position == 0) {
					index = position;
				}
				if (actv.getValidator().isValid(nbAttJSON.getNearByAttractionItem(index).getAttJSON().getName())) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);
					actv.setText("");
					loadAttraction(nbAttJSON.getNearByAttractionItem(index));
				}
				
			}
		}
		
	}
	
	public class ListNearByResultListener implements android.widget.AdapterView.OnItemClickListener {

		public ListNearByResultListener() {
			
		}
		
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Same position-to-index mapping as AttractionListener; the keyboard is hidden and the
			// search text cleared before the detail screen starts.
			int index = position-1;
			if (position == 0) {
				index = position;
			}
			
			if (nbAttJSON != null && actv != null && actv.getValidator().isValid(nbAttJSON.getNearByAttractionItem(index).getAttJSON().getName())) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);
				actv.setText("");
				loadAttraction(nbAttJSON.getNearByAttractionItem(index));
			}
				
		}
		
	}
	
	public class AutoCompleteListenerListener implements android.widget.AdapterView.OnItemClickListener {

		private String nombre;
		private int index;
		public AutoCompleteListenerListener() {
			
		}
		
		/**
		 * Uses the text now in the box rather than the clicked position, so the index comes from a
		 * name lookup; it proceeds only on an exact name match.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			if (nbAttJSON != null && actv != null) {
				nombre = actv.getText().toString();
    			
				if (actv.getValidator().isValid(nombre)) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);
					index = nbAttJSON.getPositionAttractionByName(nombre);
					actv.setText("");
					loadAttraction(nbAttJSON.getNearByAttractionItem(index));
				}
				
			}
			
		}
		
	}
	
	public class AutoCompleteSelectedListener implements TextView.OnEditorActionListener {

		private String nombre;
		private int index;
		public AutoCompleteSelectedListener() {
			
		}
		
		/**
		 * Treats any editor action like an autocomplete pick: an exact name match opens that
		 * attraction. It returns true whether or not a match was found, so the action always
		 * counts as handled.
		 */
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (nbAttJSON != null && actv != null) {
				nombre = view.getText().toString();
    			
				if (actv.getValidator().isValid(nombre)) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);
					index = nbAttJSON.getPositionAttractionByName(nombre);
					actv.setText("");
					loadAttraction(nbAttJSON.getNearByAttractionItem(index));
				}
				
			}
			return true;
			
		}
		
	}
	
	/**
	 * Restricts the search box to current result names. isValid needs an exact match; fixText,
	 * which AutoCompleteTextView applies to text isValid rejects, finds a case-insensitive match
	 * and returns the stored spelling, or an empty string when none matches. Both reject
	 * everything while nbAttJSON is null.
	 */
	public class ValidatorListener implements AutoCompleteTextView.Validator {
		private int index;
		
		public ValidatorListener() {
			
		}
		
		@Override
		public boolean isValid(CharSequence text) {
			boolean exist = false;
			if (nbAttJSON != null) {
				index = nbAttJSON.getPositionAttractionByName(text.toString());
				if (index != -1) {
					exist = true;
				}
			}
			
			return exist;
		}

		@Override
		public CharSequence fixText(CharSequence paramCharSequence) {
			if (nbAttJSON != null) {
				index = nbAttJSON.getPositionAttractionByNameIgnoreCase(paramCharSequence.toString());
				if (index != -1) {
					return nbAttJSON.getNearByAttractionItem(index).getAttJSON().getName();
				}
			}
			return "";
		}
	}
	
	/**
	 * Builds the same map extras as loadGoogleMaps, but only with the status flag set and results
	 * present; with the flag unset it shows the preferences error. userLoc is dereferenced and
	 * must be non-null.
	 */
	public void initParamsMaps() {
    	if (nbAttJSON != null) { 
    		 if(prefs.getStatus()) {
    			 if(!isEmptyAttractions()) {
	    			 Bundle mapsBundle = new Bundle();
	       			 mapsBundle.putIntArray("idsAttractions", nbAttJSON.getNearByAttractionItemIDs());
	       			 mapsBundle.putStringArray("nombres", nbAttJSON.getNearByAttractionItemNames());
	       			 mapsBundle.putStringArray("categorias", nbAttJSON.getNearByAttractionItemCategories());
	       			 mapsBundle.putDoubleArray("latitudes", nbAttJSON.getNearByAttractionItemLatitudes());
	       			 mapsBundle.putDoubleArray("longitudes", nbAttJSON.getNearByAttractionItemLongitudes());
	       			 mapsBundle.putDoubleArray("usuario", createUserLocation(userLoc.getLatitude(), userLoc.getLongitude()));
	       			 mapsBundle.putStringArray("fotos", nbAttJSON.getNearByAttractionItemUrlIcons());
	       			 mapsBundle.putBoolean("singleMode", false);
	       			 mapsBundle.putBoolean("muneco", true);
	       			 mapsBundle.putInt("zoomLevel", Utils.setZoomFromDistance(km));
	       			 Intent i = new Intent(getActivity(), GoogleMapsFragmentActivity.class);
	       			 i.putExtras(mapsBundle);
	       			 (getActivity()).startActivity(i);
    			 }
    			 
    		 }
    		 else {
    			 prefs.messageError();
    		 }
    	 }
    }
    
    /**
     * Opens the detail screen with the attraction's id and name as extras.
     */
    public void loadAttraction(NearByAttractionJSON attraction) {

		Bundle bundle = new Bundle();
    	bundle.putInt("id", attraction.getAttJSON().getId());
		bundle.putString("titulo", attraction.getAttJSON().getName());
		Intent intent = new Intent(getActivity(), AttractionDetailFragmentActivity.class);
		intent.putExtras(bundle);
		(getActivity()).startActivity(intent);
    }
    
    /**
     * Releases everything first, then asks the activity to act as if back were pressed;
     * getActivity still works because cleanup does not touch the activity.
     */
    private void finish() {
    	cleanNearByDetailFragment();
		(getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}	
    
    private double[] createUserLocation(double latitud, double longitud) {
		double[] user = new double[2];
		user[0] = latitud;
		user[1] = longitud;
		return user;
	}
    
    /**
     * Null or zero items both count as empty.
     */
    private boolean isEmptyAttractions() {
		return (nbAttJSON==null || nbAttJSON.getCount()==0);
	}
    
    /**
     * Sends the result arrays to the map screen with the user marker on; userLoc is dereferenced,
     * so it must be non-null whenever nbAttJSON is.
     */
    public void loadGoogleMapsData() {
		if (nbAttJSON != null) { 
	   		 openMap(/*array de latitudes*/nbAttJSON.getNearByAttractionItemLatitudes(), /*array de longitudes*/nbAttJSON.getNearByAttractionItemLongitudes(), 
					 /*array de coordenadas usuario*/
					 createUserLocation(userLoc.getLatitude(), userLoc.getLongitude()),
					 /*array de logos*/nbAttJSON.getNearByAttractionItemUrlIcons(), 
					 /*array de nombres*/nbAttJSON.getNearByAttractionItemNames(), 
					 /*array de categorias*/nbAttJSON.getNearByAttractionItemCategories(), 
					 /*ids*/nbAttJSON.getNearByAttractionItemIDs(), true, km);
		 }
		
	} 
    
	private void openMap(double[] lat, double[] lon, double[] users, String[] logos, 
    		String[]names, String[] descs, int[] ids, boolean showMan, float km) {
       	
    	loadGoogleMaps(lat, lon, users, logos, names, descs, ids, showMan, km);
    	
    }
	
	/**
	 * usuario holds the user's latitude then longitude from createUserLocation, and zoomLevel is
	 * derived from the search radius.
	 */
	private void loadGoogleMaps(double[] lat, double[] lon, double[] users, String[] logos, 
    		String[]names, String[] descs, int[] ids, boolean showMan, float km) {
    	Bundle mapsBundle = new Bundle();
   		mapsBundle.putIntArray("idsAttractions",ids);
		mapsBundle.putStringArray("nombres", names);
		mapsBundle.putStringArray("categorias", descs);
		mapsBundle.putDoubleArray("latitudes", lat);
		mapsBundle.putDoubleArray("longitudes", lon);
		mapsBundle.putDoubleArray("usuario", users);
		mapsBundle.putStringArray("fotos", logos);
		mapsBundle.putBoolean("singleMode", false);
		mapsBundle.putBoolean("muneco", showMan);
		mapsBundle.putInt("zoomLevel", Utils.setZoomFromDistance(km));
		Intent i = Utils.createIntent(getActivity(), GoogleMapsFragmentActivity.class);
		i.putExtras(mapsBundle);
		(getActivity()).startActivity(i);
    }
	
	/**
	 * Uses isShown, so a bar whose parent is hidden counts as hidden and is made visible.
	 */
	public void toogleSearchBar() {
		if (searchBar != null) {
			if (searchBar.isShown()) {
				searchBar.setVisibility(View.GONE);
			}
			else {
				searchBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Dismissed and dropped with the view; because the instance is retained, the next
		// onActivityCreated builds a new dialog for the new activity in initLoadDialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroyView();
	}
	
	public void onDestroy() {
		super.onDestroy();
		cleanNearByDetailFragment();
	}
	
	/**
	 * Stops location updates and clears the result list, then nulls every reference; the null
	 * checks leave a second call, from finish and then onDestroy, with nothing to do. Nulling
	 * paramIdsCat and paramDistance stops onActivityCreated from searching again.
	 */
	public void cleanNearByDetailFragment() {
		if (ul != null) {
			ul.removeGPSListener();
			ul.removeWIFIListener();
			ul = null;
		}
		
		bd = null;
		prefs = null;
		if (nbAttJSON != null) {
			nbAttJSON.cleanList();
			nbAttJSON = null;
		}
		idioma = null;
		listenerResult = null;
		if (pTRlistView != null) {
			pTRlistView.setAdapter(null);
			pTRlistView = null;
		}
		
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		handler = null;
		background = null;
			
		dialogCancel = null;
		userLoc = null;
		listenerAutoComplete = null;
		editorListener = null;
		validatorListener = null;
		adapter = null;
		actv = null;
		linRoot = null;
		paramIdsCat = null;
		paramDistance = null;
		searchBar = null;
		comp = null;
	}
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Fetches one page from the web service off the main thread and applies it on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private Location userLocation;
		private String dist;
    	
    	public GetDataTask(Location userLocation, String dist) {
    		this.userLocation = userLocation;
    		this.dist = dist;
    	}

    	@Override
    	protected void onPreExecute() {
    	}

    	@Override
    	protected String doInBackground(Void... params) {
    		String resp = null;
    		    		
    		try {
    			// With the status flag unset the task cancels itself, so onCancelled runs instead
    			// of onPostExecute and only ends the refresh animation.
    			if (prefs != null && prefs.getStatus()) {
    				pagina++;
    				if (ul != null) {
	    				// Both halves of "lat,lon" come from the location captured when the task was
	    				// created.
	    				String coord = userLocation.getLatitude() + "," + userLocation.getLongitude();
	    				String ids = "";
	    				// Joins the category ids with commas: [3, 7, 9] gives "3,7,9". An empty
	    				// array makes the last-index read throw, which the catch turns into a null
	    				// response.
	    				for (int i=0;i<(paramIdsCat.length - 1);i++) {
	    					ids += paramIdsCat[i] + ",";
	    				}
	    				ids += paramIdsCat[paramIdsCat.length - 1];
	    				// Asks for page pagina holding maxItems attractions within dist of coord.
	    				resp = WSHttp.getNearByAttractionsDetailJSON(
	    						prefs.getIdGuide(),
	    						prefs.getDefaultLanguage(),
	    						coord,
	    						/*radio (distancia)*/dist, ids,
	    						/*número de página que se quiere recuperar*/String.valueOf(pagina),/*número de atracciones que se quiere obtener*/ 
	    						String.valueOf(maxItems));
    				}	
    			}
    			else {
    				cancel(true);
    				resp = null;
    			}
			} catch (Exception e) {
				e.printStackTrace();
				resp = null;
			}
    	       
    		return resp;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		if (!isCancelled()) {
    			// A null result means an exception or no request; the toast shows only while the
    			// status flag is set, the list falls back to database results, and the page
    			// counter is stepped back so the next pull asks for the same page.
    			if (result == null) {
	    			if (prefs != null && prefs.getStatus() && getActivity() != null) {
	    				Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
	    			}
	    			
	    			fillListFromDB();
	    			pagina--;
	        	}
	        	else {
	        		getNearByResultsResponse(result);
	        		
	        	}
    			if (pTRlistView != null) {
        			
        			long currentTime = System.currentTimeMillis();
                    // Format date string
                    pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
        			pTRlistView.onRefreshComplete();
        			pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
        			
        			// Scrolls to the first row of the current page, (pagina-1)*MORE_ITEMS, for
        			// example row 20 for page 2, when lastLoaded lies beyond it.
        			if (lastLoaded - ((pagina-1) * MORE_ITEMS) > 0) {
        				pTRlistView.getRefreshableView().setSelection((pagina-1) * MORE_ITEMS);
    				}
				}
    			super.onPostExecute(result);
    		       	
    		}
    	}
    	
    	@Override
        protected void onCancelled() {
            if (pTRlistView != null) {
    			pTRlistView.onRefreshComplete();
    		}
        }
	}
	
	
	/**
	 * Starts the request, then shows an empty adapter until the task's onPostExecute binds the
	 * results.
	 */
	private void loadDataFromWS() {
		
		initThread();
		
		if (pTRlistView != null) {
			rowNearByResult = new RowNearByResultPullToRefreshAdapter(getActivity(), new String[0], new String[0], 
					new String[0], new String[0], new boolean[0]);
			pTRlistView.setAdapter(rowNearByResult);
		}
	}

	/**
	 * isNull is true for a missing key or a JSON null, so isMoreItems is true only when next has a
	 * value.
	 */
	private void setMoreItems(JSONObject objJSON) {

		isMoreItems = (!objJSON.isNull("next") ? true : false);
		
	}
	
	/**
	 * Parses the response and replaces nbAttJSON, clearing the old list first. Parsed results,
	 * even zero of them, are bound and written to the cache, and an empty set gets the no-nearby
	 * text; a null parse shows the error toast and no-results text. Returns false on success, true
	 * on failure.
	 */
	private boolean getNearByResultsResponse(String resp) {
		boolean error = true;
		 
		NearByAttractionsParserJSON parser = new NearByAttractionsParserJSON(resp);
		parser.parseJSONNearByAttractions();
		
		if (nbAttJSON != null) {
			nbAttJSON.cleanList();
			nbAttJSON = null;
		}
		nbAttJSON = parser.getAttractionsCategoriesJSON();
		
		if (nbAttJSON != null) {
			loadData(nbAttJSON);
			loadDataFromCache(nbAttJSON);
			if (linRoot != null && nbAttJSON.getCount() == 0) {
				
				TextView et = (TextView) linRoot.findViewById(android.R.id.empty);
				et.setText(R.string.no_near_attractions);
			}
			error = false;
		}
		else {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.notification_list_error , Toast.LENGTH_LONG).show();
			}
			if (linRoot != null) {
				TextView et = (TextView) linRoot.findViewById(android.R.id.empty);
				et.setText(R.string.no_results);
			}
		}
		
		return error;
	}
	
	/**
	 * Writes the results to the local cache through NearByDetailCache with the application
	 * context, then releases it; returns the upload's result, or true when the fragment is
	 * detached.
	 */
	private boolean uploadCache (NearByAttractionsJSON nbAttsJSON) {
		boolean error = true;
		if (getSherlockActivity() != null) {

			NearByDetailCache nearByDetailCache = new NearByDetailCache(getSherlockActivity().getApplicationContext(), nbAttsJSON);
			
			error = nearByDetailCache.uploadNearByDetailDB();
			nearByDetailCache.cleanNearByDetailCache();
		}

		return error;
	}
	
	/**
	 * Runs GetDataTask from userLoc, the position captured by fillList, unlike onRefresh, which
	 * reads ul again.
	 */
	private void initThread() {
        loader = new GetDataTask(userLoc, paramDistance);
		loader.execute(new Void[] {});
		
	}
	
	private void loadDataFromCache(NearByAttractionsJSON nbAttsJSON) {
		
		if (getSherlockActivity() != null) {

			uploadCache(nbAttsJSON);
		}
	}
	
	/**
	 * Binds the given results to the list and autocomplete, without sorting or a last-updated
	 * label, and enables the maps item.
	 */
	private void loadData(NearByAttractionsJSON nbAttsJSON) {
		if (nbAttsJSON != null) {
			clearActionBar();
			if (pTRlistView != null) {
				rowNearByResult = new RowNearByResultPullToRefreshAdapter(getActivity(), nbAttsJSON.getNearByAttractionItemNames(), nbAttsJSON.getNearByAttractionItemUrlIcons(), 
						nbAttsJSON.getNearByAttractionItemCategories(), nbAttsJSON.getNearByAttractionItemDistances(), nbAttsJSON.getNearByAttractionFeatured());
				pTRlistView.setAdapter(rowNearByResult);
				
			}
			if (actv != null) {
				adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, nbAttsJSON.getNearByAttractionItemNames());
				actv.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Cancel posts message 0 with no data, so the handler reads wifi as false and either fills the
	 * list from an existing GPS fix or closes the fragment.
	 */
	public class DialogCancel implements DialogInterface.OnCancelListener {

		public DialogCancel() {
			
		}
		
		@Override
		public void onCancel(DialogInterface arg0) {
			if(handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
		
	}

}
