/*
 * Shows a pull-to-refresh list of info items for the guide, filled either from the local database
 * or from a web service. During setup, if the preferences status is on and the stored last-update
 * time is more than a day old, a background task fetches one page from the web service; otherwise
 * the list is read from the database. Fetched JSON is parsed, written to the cache database and
 * then shown, and a failed cache write makes the list fall back to database contents. Pulling the
 * list fetches from page 1 again, and tapping a row opens a detail fragment in the hosting
 * sliding-menu activity. Because the instance is retained, the fetched data and the running task
 * outlive each view.
 */
package com.daldetor.views.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.daldetor.adapters.RowAboutAdapter;
import com.daldetor.api.model.InfosJSON;
import com.daldetor.api.model.InfosParserJSON;
import com.daldetor.cache.InfoCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import org.json.JSONObject;

public class PullToRefreshInfoFragment extends SherlockListFragment {

    private int maxItems;
    private boolean isMoreItems;
    private InfosJSON datosAbout;
    private aGuideDatabase bd;
    private LinearLayout linRoot;
    private PullToRefreshListView pTRlistView;
    private String title;
    private Preferences prefs;
    private AboutListener listenerAbout;
    private String idioma;
    private GetDataTask loader;
    private RowAboutAdapter rowAbout;
    private ProgressBar pBar;
    private String pTRLabel;
    /**
     * Compared in onPostExecute with the list index of the first row of the current page. With its
     * initial value of 0, page 1 gives 0 - 0, which is not above 0, so no scroll happens.
     */
    private int lastLoaded = 0;
    
    private FragmentActivity fa;
    
    /**
     * Page size sent to the web service as maxItems, and also the step used to find the first row
     * of a page; for example, page 3 starts at index 40.
     */
    private static final int MORE_ITEMS = 20;
    
    /**
     * Number of the last page requested. It is incremented before each request and decremented
     * again when the request gives no response, so a failed fetch does not advance it.
     */
    private int pagina;
    
	public PullToRefreshInfoFragment(){
    	super();
    	// The instance is retained across configuration changes. The activity reference is
    	// refreshed in onActivityCreated after rotation and cleared in cleanup.
    	setHasOptionsMenu(true);
        setRetainInstance(true);
	}
    /**
     * Storing the activity here lets addFragment work before onActivityCreated replaces it with
     * getActivity().
     */
    public static PullToRefreshInfoFragment newInstance(final FragmentActivity fa) {
		final PullToRefreshInfoFragment f = new PullToRefreshInfoFragment();
		f.setFragmentActivity(fa);
		return f;
	}
    
    public void setFragmentActivity(final FragmentActivity fa){
    	this.fa = fa;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initData later finds the progress bar, the list and the empty
        // view inside this root.
        linRoot = (LinearLayout) inflater.inflate(R.layout.new_pull_to_refresh_info_activity, null);
        return linRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fa = getActivity();
        // initData needs the root from onCreateView and an attached activity, so it runs here
        // rather than in onCreate.
        initData(linRoot);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    	// Removes all items, so this fragment shows no option items and only resets the action bar
    	// icon.
    	menu.clear();
    	getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer")); 
    };
    
    /**
	 * Inicializamos las variables, cargar la base de datos e iniciar cargador
	 * @param linRoot
	 */
	private void initData(LinearLayout linRoot){
		//Creamos la base de datos
		bd = aGuideDatabase.getInstance(getActivity());
		prefs = Preferences.getInstance(getActivity());
		idioma = prefs.getDefaultLanguage();
        // Title stored for the current language, with a string resource used when the database has
        // none.
        title = bd.getTitleFromMenuItem("infos", idioma);
        if (title == null) title = getResources().getString(R.string.menu5);
        
		// Starts at 0 because the task increments before requesting, so the first request asks for
		// page 1.
		pagina = 0;
		maxItems = MORE_ITEMS;
		isMoreItems = false;
		pBar = (ProgressBar)linRoot.findViewById(R.id.page_progress);
		listenerAbout = new AboutListener();
		pTRlistView = (PullToRefreshListView)linRoot.findViewById(R.id.ptr_list);
        pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
        pTRlistView.getRefreshableView().setCacheColorHint(0);
        pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
        pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
        pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_refresh")));
        pTRlistView.setOnItemClickListener(listenerAbout);
        
        // Set a listener to be invoked when the list should be refreshed.
        pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Resetting to 0 makes a pull fetch page 1 again instead of the next page.
            	pagina = 0;
            	loader = new GetDataTask();
            	loader.execute();
            }
        });
        
        long lastUpdated = bd.getLastUpdatedAbout();
        long currentTime = System.currentTimeMillis();
        if (prefs.getStatus()) {
        	// 86,400,000 ms is 24 hours. For example, data fetched 25 hours ago goes to the web
        	// service, while data fetched 2 hours ago is read from the database.
        	if ((currentTime - lastUpdated) > 86400000L) { //Nos vamos a internet
        		loadDataFromWS();
        	}
        	else { //Cargamos de BD
        		if (lastUpdated == 0) {
        			pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
        			updateLastUpdatedLabel(currentTime);
        		}
        		else pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        		loadDataFromBD();
        	}
        }
        else {
    		// With status off, the label is set only when an earlier update time exists; the list
    		// is still read from the database.
    		if (lastUpdated != 0) pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        	loadDataFromBD();
        }
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanPullToRefreshInfoFragment();
	}
	
	/**
	 * The task is cancelled first so that its onPostExecute does not run against the fields
	 * cleared below. The adapter and the data get their own clean calls before being dropped.
	 */
	public void cleanPullToRefreshInfoFragment() {
		if (loader != null && !loader.isCancelled()) {
			loader.cancel(true);
			loader = null;
		}

		prefs = null;
		
		if (rowAbout != null) {
			rowAbout.cleanAdapter();
			rowAbout =null;
		}
		
		bd = null;
		
		if (pTRlistView != null) {
			pTRlistView.setAdapter(null);
	        pTRlistView = null;
		}
        
		linRoot = null;
		
		idioma = null;
		
		if (datosAbout != null) {
			datosAbout.cleanList();
			datosAbout = null;
		}
		
		title = null;
		
		fa = null;
		
	}	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void loadData(InfosJSON datosAbout){
		// The adapter is built only when there is data and the fragment is still attached, because
		// it needs a Context.
		if (datosAbout!= null && getActivity()!=null) {
			rowAbout = new RowAboutAdapter(getActivity(), datosAbout.getAboutItemIDs(), datosAbout.getAboutItemTitulos());  
			setListAdapter(rowAbout);
		}
    }
	
	/**
	 * Cargamos Datos de la BD
	 */
	private void loadDataFromBD(){
		
		if (bd == null) bd = aGuideDatabase.getInstance(getActivity());
		// An empty adapter is set first, so the list stays empty if the database returns nothing;
		// any data already held is then released before being replaced.
		rowAbout = new RowAboutAdapter(getActivity(), new int[0], new String[0]);  
		setListAdapter(rowAbout);
		
		//Comprobamos si ya tenemos datos cargados
		if (datosAbout != null) {
			datosAbout.cleanList();
			datosAbout = null;
		}
		
		//Cargamos todos los artículos de la Base de Datos
		if (bd != null) datosAbout = bd.getDatosInfosJSON(idioma);
		// loadData skips a null result, which leaves the empty adapter in place.
		loadData(datosAbout);
		pTRlistView.setVisibility(View.VISIBLE);
		if (pTRlistView != null) {
			// Ends any running pull animation and shows the time held in pTRLabel.
			pTRlistView.onRefreshComplete();
			pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
		}
		
	}
	
	/**
	 * Cargamos Datos desde INTERNET
	 */
	private void loadDataFromWS(){
		// The task runs asynchronously, so the empty adapter set next is what the list shows until
		// onPostExecute fills it.
		initThread();
		
		rowAbout = new RowAboutAdapter(getActivity(), new int[0], new String[0]);  
		setListAdapter(rowAbout);
	}
	
	/**
	 * Recibe el JSON devuelto por el Web Service y
	 * comprueba si tiene un siguiente o no
	 * @param objJSON - JSON devuelto por el Web Service
	 */
	private void setMoreItems(JSONObject objJSON){
		// A non-null "next" field means the server has another page.
		isMoreItems = !objJSON.isNull("next");
	}
	
	/**
	 * Returns true on failure, meaning the parser produced no data. On success the previous data
	 * is replaced, written to the cache and shown, and an empty result sets the empty view to the
	 * no-results text.
	 */
	private boolean getAboutResponse(String resp){
		boolean error=true;
		
		InfosParserJSON parser = new InfosParserJSON(resp);
		parser.parseJSONInfos();
		
		if (datosAbout != null) {
			datosAbout.cleanList();
			datosAbout = null;
		}
		datosAbout = parser.getInfosJSON();
		//si esta todo bien devuelve no error 
		if (datosAbout!=null){
			loadDataFromCache(datosAbout);
			error = false;
			if(linRoot!=null){
				 if (datosAbout.getCount()==0){//si no da resultado
					TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
					empty.setText(R.string.no_results);
				}
			}
		}else{
			//Fallo al decodificar el JSON
			if (getActivity() != null) Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
            if (linRoot != null) {
                TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
                empty.setText(R.string.no_results);
            }
		}
		
		return error;
	}
	
	/**
	 * Returns true when no activity is attached or when uploadInfoDB reports an error; the cache
	 * helper is cleaned only when it was created.
	 */
	private boolean uploadCache(InfosJSON datosAbout, long lastUpdated) {
		boolean error = true;
		if (getSherlockActivity() != null) {
			InfoCache infoCache = new InfoCache(getSherlockActivity().getApplicationContext(), datosAbout, lastUpdated);
			error = infoCache.uploadInfoDB();
			infoCache.cleanInfoCache();
		}
		return error;
	}
	
	/**
	 * Nothing is written once cleanup has cleared bd or prefs.
	 */
	private void updateLastUpdatedLabel(long time) {
		if (bd != null && prefs != null) {
			bd.updateLastUpdatedPTRFromTable("guide", "lastUpdatedAbout", time);
		}
	}
	
	/**
	 * Iniciar un thread para realizar la consulta al servidor
	 */
	private void initThread(){  
        loader = new GetDataTask();
    	loader.execute();
	}
	
	/**
	 * Cargar los datos obtenidos en la caché
	 */
	private void loadDataFromCache(InfosJSON datosAbout) {
		if (getSherlockActivity() != null) {
			// The time is read once, so the value stored with the cache and the label shown match.
			// If the cache write fails, the list is refilled from the database instead of from the
			// parsed data.
			long lastUpdated = System.currentTimeMillis();
			boolean error = uploadCache(datosAbout, lastUpdated);
			if (error) loadDataFromBD();
			else {
				pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				loadData(datosAbout);
			}
		}
	}
	
	/**
	 * Fetches one page in the background and applies the result on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute(){
        }

		@Override
		protected String doInBackground(Void... params) {
			String resp = null;
			// When status is off or prefs has been cleared, the task cancels itself, so
			// onCancelled runs instead of onPostExecute and ends the refresh animation.
			if (prefs != null && prefs.getStatus()) {
				pagina++;
				try {
					resp = WSHttp.getInfosJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), String.valueOf(pagina), String.valueOf(maxItems));
				} catch (Exception e) {
					e.printStackTrace();
					resp = null;
				}
			}
			else {
				cancel(true);
			}
			return resp;
		}

		@Override
        protected void onPostExecute(String result) {
			if (!isCancelled()) {
				// A null result shows an error toast only when status is on. It falls back to the
				// database while the fragment is attached, otherwise it sets the no-results text,
				// and it undoes the page increment.
				if (result == null) {
					if (prefs!= null && prefs.getStatus() && getActivity() != null) {
						Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
					}
					if (getActivity() != null) loadDataFromBD();
					else {
						if (linRoot != null) {
							TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
							empty.setText(R.string.no_results);
						}
					}
					pagina--;
				}
				else getAboutResponse(result);
				if (pTRlistView != null) {
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
					// Scrolls to the first row of the current page only when more rows than that
					// have been loaded; for example, with pagina 2 the target is index 20 and
					// needs lastLoaded above 20.
					if (lastLoaded - (pagina-1)*MORE_ITEMS > 0) {
						pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_ITEMS);
					}
				}
				super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			// Without this, a cancelled request would leave the pull header in its loading state.
			if (pTRlistView != null) pTRlistView.onRefreshComplete();
		}
    }
	
    //Listener para el PullToRefreshListView
    public class AboutListener implements AdapterView.OnItemClickListener {
 
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		// Positions are shifted down by one for the pull-to-refresh header, while position 0
    		// also maps to 0; for example, position 3 reads item 2.
    		int index; //Para Pulltorefresh
    		if(arg2==0) index=arg2;
    		else index=arg2-1;
        	
        	// The detail view opens only when status is on and data is loaded; otherwise
        	// prefs.messageError() is called.
        	if (prefs.getStatus() && datosAbout!=null){
        		// Sends the item id to analytics under "/Detail", then opens the detail fragment
        		// with the item's title, URI and external flag.
        		GAApplication.sendFragmentSelectedToAnalytics("/Detail", datosAbout.getAboutItem(index).getId());
				WebDetailFragment idf = WebDetailFragment.newInstance( datosAbout.getAboutItem(index).getTitle(), datosAbout.getAboutItem(index).getUri(), datosAbout.getAboutItem(index).isExternalUri());
				addFragment(idf);
        	}
        	else prefs.messageError();
        }
    } 
    
    private void addFragment(final Fragment fragment) {
		// The fragment is added only when the activity is a SlidingMenuFragmentActivity.
		// Otherwise, or after cleanup has cleared fa, the tap has no effect.
		if (fa == null) return;
		if (fa instanceof SlidingMenuFragmentActivity) {
			final SlidingMenuFragmentActivity fca = (SlidingMenuFragmentActivity)fa;
			fca.addContent(fragment);

		}
	}
}
