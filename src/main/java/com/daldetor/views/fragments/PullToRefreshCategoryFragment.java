/*
 * Shows a pull-to-refresh list of the guide's categories in the user's default language, filled
 * either from the local database or from a paged web service call. initData decides the source:
 * when prefs.getStatus() is true and the stored update time is over a day old, a GetDataTask
 * fetches JSON, and getCategoryResponse parses it, stores it through CategoryCache and shows it;
 * otherwise, or when the fetch fails, loadDataFromBD reads the saved copy. All paths share
 * datosCategories, which backs both the adapter and the item click routing, plus pagina and
 * pTRLabel. A tap opens a subcategory list, a category detail fragment or an attraction screen,
 * added through the host SlidingMenuFragmentActivity.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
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
import com.daldetor.adapters.RowCategoryPullToRefreshAdapter;
import com.daldetor.api.model.CategoriesJSON;
import com.daldetor.api.model.CategoriesParserJSON;
import com.daldetor.cache.CategoryCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.AttractionItem;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import org.json.JSONObject;

public class PullToRefreshCategoryFragment extends SherlockListFragment{

    /**
     * Task started by initData or by a pull; cleanPullToRefresCategoryFragment cancels it so a
     * late result does not touch released fields.
     */
    private GetDataTask loader;
	private ProgressBar pBar;
	private CategoryListener listenerCategory;
	private Preferences prefs;
	private RowCategoryPullToRefreshAdapter rowCat;
	private aGuideDatabase bd;
	private PullToRefreshListView pTRlistView;
	private LinearLayout linRoot;
	private String idioma;
	private CategoriesJSON datosCategories;
	/**
	 * Page number sent to the web service; set to 0 before a fetch and incremented in
	 * doInBackground, so the first request asks for page 1.
	 */
	private int pagina;
	/**
	 * Page size sent with each request, always MORE_ITEMS (20) in the shown code.
	 */
	private int maxItems;
	/**
	 * Set by setMoreItems: true when the response's "next" field exists and is not JSON null.
	 */
	private boolean isMoreItems;
	private static final int MORE_ITEMS = 20;
	private String title;
	/**
	 * Compared in onPostExecute with the start index of the latest page to decide whether to
	 * scroll to it.
	 */
	private int lastLoaded = 0;
	/**
	 * Formatted date shown as the pull header's "last updated" text; loadDataFromBD and
	 * onPostExecute apply it after each load.
	 */
	private String pTRLabel;
	/**
	 * Host used by addFragment and passed to subcategory fragments; navigation only works when it
	 * is a SlidingMenuFragmentActivity.
	 */
	private FragmentActivity fa = null;
	public PullToRefreshCategoryFragment() {
		super();
		setHasOptionsMenu(true);
		// The instance is retained, so loader, pagina and datosCategories outlive a configuration
		// change. fa is set through newInstance and refreshed in onActivityCreated.
		setRetainInstance(true);
	}
	
	public static PullToRefreshCategoryFragment newInstance(FragmentActivity fa) {
		PullToRefreshCategoryFragment f = new PullToRefreshCategoryFragment();
		f.setFragmentActivity(fa);
		return f;
	}
	
	public void setFragmentActivity(FragmentActivity fa) {
		this.fa = fa;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		linRoot = (LinearLayout)inflater.inflate(R.layout.new_pull_to_refresh_category_activity, null);
		return linRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs here rather than in onCreateView because it needs the attached activity for
		// the database, preferences and theme lookups.
		fa = getActivity();
		initData(linRoot);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Inflating appends items, so the menu is cleared first to keep repeated prepares from
		// stacking duplicate entries.
		menu.clear();
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_category, menu);
        getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	}

	/**
	 * Load Data from DB or Web Service
	 * @param linRoot
	 */
	private void initData(LinearLayout linRoot){

        bd = aGuideDatabase.getInstance(getActivity());
        prefs = Preferences.getInstance(getActivity());
		idioma = prefs.getDefaultLanguage();
		// Screen title comes from the database's "attractions" menu entry for the current
		// language, with a string resource as fallback when none is stored.
		title = bd.getTitleFromMenuItem("attractions", idioma);
        if (title == null) {
            title = getResources().getString(R.string.menu3);
        }
		// Paging restarts on every setup, including after a retained instance gets a new activity.
		pagina = 0;
		maxItems = MORE_ITEMS; 
		isMoreItems = false;
		
		// Pull To Refresh
		pBar = (ProgressBar)linRoot.findViewById(R.id.page_progress);
        listenerCategory = new CategoryListener();
        pTRlistView = (PullToRefreshListView)linRoot.findViewById(R.id.ptr_list);
        pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
        // A transparent cache color hint keeps the list from drawing a solid background behind
        // rows while scrolling.
        pTRlistView.getRefreshableView().setCacheColorHint(0x00000000);
        pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);

        // Loading layout appearance and list listeners
        pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(),"list_selector2"));
        pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
        pTRlistView.setOnItemClickListener(listenerCategory);
		// Each pull resets pagina so the new task asks for page 1 again; if prefs.getStatus() is
		// false the task cancels itself and onCancelled ends the refresh animation.
		pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pagina = 0;
                loader = new GetDataTask();
                loader.execute();
			}
		});
        // A stored value of 0 means no update time has been recorded.
        long lastUpdated = bd.getLastUpdatedCategory();
        long currentTime = System.currentTimeMillis();
		if(prefs.getStatus()){ // Load From Web Service

			//If there is more than one day, we update the information
            if(currentTime-lastUpdated>24*3600*1000){
                loadDataFromWS();// Update
            }else{//If there isnt more than one day, load from DB
                /*************************************
                 * Load from DB
                 ************************************/
                if(lastUpdated==0){
                    // With no stored time, the current time is shown and also saved as the update
                    // time.
                    pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                    updateLastUpdatedLabel(currentTime);
                }else{
                    pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME); // Time read from database
                }
                loadDataFromBD();
            }
		}else{//Load from DB
            // When no time is stored, pTRLabel keeps whatever value it already had.
            if(lastUpdated!=0)
                pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), lastUpdated, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME); // Time read from database

            loadDataFromBD();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanPullToRefresCategoryFragment();
    }

    /**
     * Cancels the running task and drops the references held by the fragment; most later callbacks
     * check these fields for null before using them.
     */
    public void cleanPullToRefresCategoryFragment(){

        if(loader!=null && !loader.isCancelled()){
            loader.cancel(true);
            loader = null;
        }

        prefs = null;
        if(rowCat!=null){
            rowCat.cleanAdapter();
            rowCat = null;
        }
        bd = null;
        if(pTRlistView!=null){
            pTRlistView.setAdapter(null);
            pTRlistView = null;
        }
        linRoot = null;
        idioma = null;
        if(datosCategories!=null){
            datosCategories.cleanList();
            datosCategories = null;
        }
        title = null;
        fa = null;
    }

    @Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Reload de new CategoryJSON information into de listView
	 * @param datosCat
	 */
	private void loadData(CategoriesJSON datosCat){
		
		// Skipped when there is no data or the fragment is detached, since the adapter needs a
		// context; the adapter takes parallel arrays, one entry per category.
		if(datosCat!=null && getActivity()!=null){
			rowCat = new RowCategoryPullToRefreshAdapter(
                    getActivity(),
                    datosCat.getCategoriesItemNames(),
                    datosCat.getCategoriesItemDescriptions(),
                    formatearContadores(datosCat.getCategoriesItemNCountCatAtts()),
                    datosCat.getCategoriesItemUrlIcons(),
                    datosCat.getCategoriesCountSubcategories());
			setListAdapter(rowCat);
		}
	}
	
	/**
	 * Load data from Database
	 */
    private void loadDataFromBD(){

        // bd may have been released by cleanup, so it is fetched again before reading.
        if(bd == null)
            bd = aGuideDatabase.getInstance(getActivity());
        // An empty adapter is set first so the list shows no stale rows if the database returns
        // nothing.
        rowCat = new RowCategoryPullToRefreshAdapter(getActivity(), new String[0], new String[0], new String[0], new String[0], new int[0]);
        setListAdapter(rowCat);

        // The previous list is cleared before being replaced by the database copy for the current
        // language.
        if(datosCategories!=null){
            datosCategories.cleanList();
            datosCategories = null;
        }
        if(bd!=null)
            datosCategories = bd.getDatosCategoriesJSON(idioma);

        loadData(datosCategories);
        pTRlistView.setVisibility(View.VISIBLE);
        if(pTRlistView!=null){
            pTRlistView.onRefreshComplete();
            pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
        }
    }
	
	/**
	 * Load data from Web Service
	 */
    private void loadDataFromWS(){
        // Starting the task before setting the empty adapter is harmless: onPostExecute runs on
        // the main thread, so it cannot run before this method returns.
        initThread();
        rowCat = new RowCategoryPullToRefreshAdapter(getActivity(), new String[0],
                new String[0], new String[0], new String[0], new int[0]);
        setListAdapter(rowCat);
    }
	
	private void setMoreItems(JSONObject objJSON){
		// org.json's isNull is true both for a missing key and for an explicit null value.
		this.isMoreItems=!objJSON.isNull("next");
	}
	
	/**
	 * Returns true on failure, false once parsing produced a category list; a successful parse is
	 * stored, shown, and an empty result sets the "no results" text.
	 */
	private boolean getCategoryResponse(String resp){
		boolean error = true;
		CategoriesParserJSON parserCat = new CategoriesParserJSON(resp);
        parserCat.parseJSONCategories();
        if(datosCategories!=null){
        	datosCategories.cleanList();
            datosCategories = null;
        }
        // When the parser yields nothing, datosCategories stays null, which leads to the error
        // toast below.
        if(parserCat.getCategoriesJSON()!=null)
        	datosCategories = parserCat.getCategoriesJSON();
        if(getSherlockActivity()!=null){
            getSherlockActivity().invalidateOptionsMenu();
        }
        if(datosCategories!=null){
        	loadDataFromCache(datosCategories);
        	error = false;
        	if(linRoot!=null && datosCategories!=null && datosCategories.getCount()==0){
        		TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
        		empty.setText(R.string.no_results);
        	}
        }else{
        	if(getActivity()!=null)
        		Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
        	if(linRoot!=null){
        		TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
        		empty.setText(R.string.no_results);
        	}
        }
        return error;
	}
	
	/**
	 * Upload in DB all the information of categories JSON
	 * @param datosCategories
	 * @return
	 */
	private boolean uploadCache(CategoriesJSON datosCategories, long currentTime){
        boolean error = true;
        if(bd!=null && getSherlockActivity()!=null ){
            CategoryCache categoryCache = new CategoryCache(getSherlockActivity().getApplicationContext(), datosCategories, bd.getGuideID(), currentTime);
            error = categoryCache.uploadCategoryDB();
            categoryCache.cleanCategoryCache();
            categoryCache = null;
        }
        return error;
	}
	
	/**
	 * Save in database de last time updated from PullToRrefresh
	 * @param time
	 */
	private void updateLastUpdatedLabel(long time){
		// Writes the time to the lastUpdatedCategory column of the guide table.
		if(bd!=null && prefs!=null)
			bd.updateLastUpdatedPTRFromTable("guide", "lastUpdatedCategory", time);
	}
	
	
	/*******************************************
	 * Methods to use Async Task & WS
	 *******************************************/
	/**
	 * Start new Thread
	 */
	private void initThread(){
		loader = new GetDataTask();
        loader.execute();
	}
	
	/**
	 * Load information into cache and then into database
	 * @param datosCategories
	 */
	private void loadDataFromCache(CategoriesJSON datosCategories){
		//Load into Cache
		if(getSherlockActivity()!=null){
            // The same timestamp is stored with the cache and used for the label, so the saved
            // update time and the shown text match.
            long currentTime = System.currentTimeMillis();
            boolean error = uploadCache(datosCategories, currentTime);

            // If storing fails, the list is reloaded from the database instead of showing the
            // parsed data.
            if(error){
                loadDataFromBD();
            }else{
                pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                loadData(datosCategories);
            }
		}
	}


	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String resp = null;
			// When prefs.getStatus() is false the task cancels itself, so onCancelled runs in
			// place of onPostExecute.
			if(prefs!=null && prefs.getStatus()){ // Load From Web Service
				pagina++;
				try {
					// Any exception becomes a null response, which onPostExecute treats as a
					// failed load.
					resp = WSHttp.getCategoriesJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), true, String.valueOf(pagina), String.valueOf(maxItems));
				} catch (Exception e) {
					e.printStackTrace();
					resp = null;
				}
			}else{
				this.cancel(true);
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {

			if(!isCancelled()){

				// A null response shows an error toast only when prefs.getStatus() is true, then
				// falls back to the database copy when attached.
				if(result==null){
					if(prefs!=null && prefs.getStatus() && getActivity()!=null){
						Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
					}
					if(getActivity()!=null){// Error on response but Load data from BD
						loadDataFromBD();
					}else{
						if(linRoot!=null){
							TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
							empty.setText(R.string.no_results);
						}
					}
					// Undoes the increment from doInBackground so the next attempt requests the
					// same page again.
					pagina--;
				}else{
					getCategoryResponse(result);
				}
				if(pTRlistView!=null){
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
					// Scrolls to the first row of the newest page when lastLoaded reaches past it,
					// e.g. pagina 2 selects row 20 only when lastLoaded exceeds 20.
					if(lastLoaded-((pagina-1)*MORE_ITEMS)>0){
						pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_ITEMS);
					}
				}
				super.onPostExecute(result);
			}
	    }

        @Override
        protected void onCancelled() {
            if(pTRlistView!=null){
                pTRlistView.onRefreshComplete();
            }
        }
    }
	
	/*
	 * Formate the numbers of the categories 
	 */
	private String[] formatearContadores(int[] contadores){
        // Output has one formatted string per count, in the same order; an empty array gives an
        // empty array.
        String[] contadoresString = new String[contadores.length];

        for(int i = 0; i < contadores.length; i++){
            contadoresString[i] = Utils.formatearContador(contadores[i]);
        }

        return contadoresString;
    }
	
	public class CategoryListener implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the pull-to-refresh header
			int index = position - 1;
			// Positions 0 and 1 both map to index 0; position 3, for example, maps to index 2.
			if(position==0){
				index = position;
			}
			if(datosCategories!=null){
				// Categories that have subcategories open their subcategory list; all others go to
				// detail.
				if(datosCategories.getCategoryItem(index).getSubcategoriesCount()>0){
					startSubcategories(index);
				}else{
					startCategoryDetailOrAttractionDetail(index);
				}
			}
		}
	}
	
	/***********************************************
	 * Functions to navigate into categories & SubCategories
	 **********************************************/
	/**
	 * Method to show AttractionDetailFragmentActivity when the category has only one attraction,
	 * otherwise the category detail fragment
	 * @param position
	 */
	private void startCategoryDetailOrAttractionDetail(int position){
		
		if(datosCategories!=null){

			int ID =datosCategories.getCategoryItem(position).getId();
			// Check it have only 1 att detail
			AttractionItem att = null;
			// A non-null result means the category holds exactly one attraction, which then opens
			// directly.
			if(bd!=null && prefs!=null)
				att = bd.onlyOneCategoryDetailItem(ID, prefs.getDefaultLanguage());
			
			if(att!=null && datosCategories.getCategoryItem(position).getSubcategoriesCount()==0){// Start Attraction Detail
				// Set name & ID of attraction
				Bundle bundle = new Bundle();
				// The attraction is passed as extras under the keys "id" and "titulo".
				bundle.putInt("id", att.getId());
				bundle.putString("titulo", att.getTitulo());
				Intent intent = new Intent(getActivity(), AttractionDetailFragmentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{// Start/Add Fragment Attractions Detail of Category
                // Otherwise the category's attraction list opens inside the sliding menu host,
                // titled with the category name.
                String title = datosCategories.getCategoryItem(position).getName();
                //Start category detail into fragment
                PullToRefreshCategoryDetailFragment cdf =
                        PullToRefreshCategoryDetailFragment.newInstance(ID, title);
                addFragment(cdf);
			}
		}
	}
	
	/**
	 * Add the subcategories fragment of the selected category
	 * @param position
	 */
	private void startSubcategories(int position){
		if(datosCategories!=null){

            int ID =datosCategories.getCategoryItem(position).getId();
            String title = datosCategories.getCategoryItem(position).getName();
            //Add Fragment Subcategories of Category
            PullToRefreshSubCategoryFragment cdf =
                    PullToRefreshSubCategoryFragment.newInstance(fa, ID, title);
            addFragment(cdf);
		}
	}

    private void addFragment(Fragment fragment){
        // Fragments are added only through a SlidingMenuFragmentActivity host; with any other
        // host, or a null one, the tap does nothing.
        if(fa!=null && fa instanceof SlidingMenuFragmentActivity){
            SlidingMenuFragmentActivity fca = (SlidingMenuFragmentActivity)fa;
            fca.addContent(fragment);
        }
    }
}
