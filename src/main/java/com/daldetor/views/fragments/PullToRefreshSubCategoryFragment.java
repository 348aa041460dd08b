/*
 * Shows a pull-to-refresh list of the subcategories of one category id, read from a web service or
 * from the local database. After the activity is created, initData picks the source: with the
 * Preferences status flag on and the stored timestamp over a day old it starts GetDataTask,
 * otherwise it binds rows read from the database. The task fetches one page in the background;
 * getCategoryResponse parses it, and loadDataFromCache writes it to the database and then binds
 * it. A failed write or a null response falls back to the database copy. Tapping a row opens an
 * attraction detail activity when the database has one for that id, otherwise it pushes a category
 * detail fragment into the sliding-menu activity.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
import android.graphics.Color;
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
import com.daldetor.api.model.SubCategoriesParserJSON;
import com.daldetor.cache.SubCategoryCache;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.AttractionItem;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;

import org.json.JSONObject;

/**
 * The fragment is retained across configuration changes, so fields such as datosCategories, pagina
 * and loader outlive the activity, while views are re-inflated in onCreateView.
 */
public class PullToRefreshSubCategoryFragment extends SherlockListFragment  {
	
	private PullToRefreshListView pTRlistView;
	
	private CategoryListener listenerCategory;
	
	private CategoriesJSON datosCategories;
	
	private RowCategoryPullToRefreshAdapter rowCat;
	
	private Preferences prefs;
	
	private ProgressBar pBar;
	

    /**
     * The running download task, kept so that cleanup can cancel it; a new one is built for each
     * request.
     */
    private GetDataTask loader;
    
    private LinearLayout linRoot;
    
    private aGuideDatabase bd;
    
    private int lastLoaded=0;
    
    private String title;
    
    /**
     * Page number sent to the web service: reset to 0 on a pull, incremented just before each
     * request, and decremented again when the request fails.
     */
    private int pagina;
    
    /**
     * Page size sent with each request; set to MORE_ITEMS (20) in initData.
     */
    private int maxItems;
    
    /**
     * Set by setMoreItems from the presence of a non-null "next" key in a response.
     */
    private boolean isMoreItems;
    
    private String idioma;
   
    private static final int MORE_ITEMS = 20;
    
    /**
     * Activity that addFragment casts; set by newInstance, then replaced in onActivityCreated.
     */
    private FragmentActivity fa =null;
    
    private int idCat;
    
    /**
     * Formatted date and time shown as the pull-to-refresh "last updated" label.
     */
    private String pTRLabel;
    
    
    public PullToRefreshSubCategoryFragment() { 
      // Empty constructor required for fragment subclasses
    	
    	this.setHasOptionsMenu(true);
    	this.setRetainInstance(true);
    } 

    public static PullToRefreshSubCategoryFragment newInstance(FragmentActivity fa) { 
    	PullToRefreshSubCategoryFragment f = new PullToRefreshSubCategoryFragment();
    	f.setFragmentActivity(fa);
    	return f; 
     }
    
    /**
     * Arguments are stored under the keys "idCategory" and "title", which onCreate reads back.
     */
    public static PullToRefreshSubCategoryFragment newInstance(FragmentActivity fa, int idCat, String title) { 
    	PullToRefreshSubCategoryFragment f = new PullToRefreshSubCategoryFragment(); 
    	Bundle args = new Bundle();
        args.putInt("idCategory", idCat);
        args.putString("title", title);
        f.setArguments(args);
        f.setFragmentActivity(fa);
        return f; 
     }
    
    public void setFragmentActivity (FragmentActivity fa){
    	this.fa = fa;
    }
   
 
   @Override 
   public void onCreate(Bundle savedInstanceState) { 
	   super.onCreate(savedInstanceState); 
       // Load the category id and title from the arguments
	   idCat = getArguments() != null ? getArguments().getInt("idCategory") : 1;
	   // Without an arguments bundle, idCat falls back to 1 and title to an empty string; a title
	   // missing from the bundle stays null until initData.
	   title = getArguments() != null ? getArguments().getString("title") : "";
	   
   }

   @Override 
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
       // Inflated without a parent; the root is kept in linRoot because initData looks up every
       // child view from it.
       linRoot = (LinearLayout) inflater.inflate(
                R.layout.new_pull_to_refresh_category_activity, null);
       return linRoot;
   }
   
   @Override 
   public void onActivityCreated(Bundle savedInstanceState) { 
       super.onActivityCreated(savedInstanceState);
       // Uses the activity attached now, since a retained instance may still hold the one passed
       // to newInstance.
       fa = getActivity();
       initData(linRoot);
   }
   

 @Override
 public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
 
 } 
 
 

 @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      item.getItemId();
   
      return super.onOptionsItemSelected(item);
   }
 

 @Override
 public void onPrepareOptionsMenu(Menu menu) {
	 // Cleared first so that repeated calls do not stack duplicate items from the same menu
	 // resource.
	 menu.clear();
	 this.getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_category, menu);
	 getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	
 }
 
 private void initData(LinearLayout linRoot){
	 
	 bd = aGuideDatabase.getInstance(getActivity());
	 prefs = Preferences.getInstance(getActivity());
	 idioma = prefs.getDefaultLanguage();
	 
	 // A null title is replaced by a string resource.
	 if (title == null){
		 title = getResources().getString(R.string.menu3);
	 }
	 
	 pagina = 0;
	 maxItems = MORE_ITEMS;
	 isMoreItems = false;
	 
	 pBar = (ProgressBar) linRoot.findViewById(R.id.page_progress);
	 listenerCategory = new CategoryListener();
	 
	 
	 pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
	 pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
	 pTRlistView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
	 pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
	 pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
	 pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(),"ic_action_refresh")) );
	 
	 
	 pTRlistView.setOnItemClickListener(listenerCategory);
	 
	 // A pull resets pagina to 0, so doInBackground increments it and requests page 1 again.
	 pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

		     @Override
		     public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		    	 
		    	 pagina = 0;
		    	 loader = new GetDataTask();
		    	 loader.execute();
		    	
		    }

	   });
	 
	 // Staleness rule: with the status flag on, more than 24*60*60*1000 = 86,400,000 ms since
	 // lastUpdated means fetching from the web service; otherwise the database copy is shown with
	 // lastUpdated as its label.
	 long lastUpdated = bd.getLastUpdatedSubcategories(idCat); 
	 long currentTime = System.currentTimeMillis();
	 // getStatus gates all network access; when it is false, GetDataTask also cancels itself
	 // without a request.
	 if (prefs.getStatus()){
		 if ( currentTime - lastUpdated > 24*60*60*1000){
		 // Load pull to refresh from WS
		    loadDataFromWS();
		 }else{
			 if (lastUpdated == 0){
				 pTRLabel = DateUtils.formatDateTime(getSherlockActivity(),
						 currentTime,
		                        DateUtils.FORMAT_SHOW_TIME
		                                | DateUtils.FORMAT_SHOW_DATE
		                                | DateUtils.FORMAT_ABBREV_ALL);
				 
				 updateLastUpdatedLabel(currentTime);
			 }else{
				 pTRLabel = DateUtils.formatDateTime(getSherlockActivity(),
						 lastUpdated,
		                        DateUtils.FORMAT_SHOW_TIME
		                                | DateUtils.FORMAT_SHOW_DATE
		                                | DateUtils.FORMAT_ABBREV_ALL);
			 }
			 
			//Load pull to refresh from BD
			 loadDataFromBD();	 
		 }
	 }else{
		 
		 // With the status flag off, only the database is read and the label shows the stored
		 // time.
		 pTRLabel = DateUtils.formatDateTime(getSherlockActivity(),
				 lastUpdated,
                 DateUtils.FORMAT_SHOW_TIME
                         | DateUtils.FORMAT_SHOW_DATE
                         | DateUtils.FORMAT_ABBREV_ALL);
		 
		//Load the pull to refresh from BD
		 loadDataFromBD();
	 }
	  
 }

@Override
public void onDestroy() {
	super.onDestroy();
	cleanPullToRefresCategoryFragment();
}


public void cleanPullToRefresCategoryFragment(){

	// cancel(true) may interrupt the request; AsyncTask then calls onCancelled instead of
	// onPostExecute.
	if (loader!=null && !loader.isCancelled()){
		loader.cancel(true);
		loader = null;
	}
	
	prefs = null;
	
	if (rowCat!=null){
	  rowCat.cleanAdapter();
	  rowCat=null;
	}
	
	
	bd=null;
	
	if (pTRlistView!=null){
		pTRlistView.setAdapter(null);
		pTRlistView=null;
	}
	
	
	linRoot = null;
	
	idioma = null;
	
	// The parsed data is emptied before the reference is dropped, as is done at every other point
	// where datosCategories is replaced.
	if (datosCategories!=null) {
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
  * Builds the adapter from the parallel name, description, counter and icon arrays, with an empty
  * int array as the last argument. It does nothing when the data is null or the fragment has no
  * activity, leaving any earlier adapter in place.
  */
 private void loadData(CategoriesJSON datosCat)
 {
	 if (datosCat!=null && getActivity()!=null ){
		 rowCat = new RowCategoryPullToRefreshAdapter(getActivity(),
					datosCat.getCategoriesItemNames(),
					datosCat.getCategoriesItemDescriptions(),
					formatearContadores(datosCat.getCategoriesItemNCountCatAtts()),
					datosCat.getCategoriesItemUrlIcons(),
					new int[0]);
					
			this.setListAdapter(rowCat);	
	 	}
 }
 
 
 private void loadDataFromBD(){
	 
	 if (bd == null){
		 bd = aGuideDatabase.getInstance(getActivity());
	 }

	 // An empty adapter is installed first, so the list shows no rows if the database returns
	 // null.
	 rowCat = new RowCategoryPullToRefreshAdapter(getActivity(),new String[0],new String[0],new String[0],new String[0], new int[0]);
	 this.setListAdapter(rowCat);
	 
	 if (datosCategories!=null){
		 datosCategories.cleanList();
		 datosCategories = null;
	 }
	 
	 if (bd!=null){
		 datosCategories = bd.getDatosSubCategoriesJSON(idioma,idCat);
	 }

	 loadData(datosCategories);
	 
	 pTRlistView.setVisibility(View.VISIBLE);
	 if (pTRlistView != null) {
	        // Ends the refresh animation when this path runs after a pull or a failed request.
	        pTRlistView.onRefreshComplete();
	        pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
	        
	 }
	
 	
 }

private void loadDataFromWS() {
	

	// The task is started before the empty placeholder adapter is set; onPostExecute runs on the
	// UI thread only after this method returns, so its result replaces the placeholder.
	initThread();

	rowCat = new RowCategoryPullToRefreshAdapter(getActivity(),
			new String[0], new String[0], new String[0], new String[0],new int[0]);
	
	this.setListAdapter(rowCat);
	

}

private void setMoreItems(JSONObject objJSON){
     	
     	// true when the response has a "next" key holding a non-null value.
     	isMoreItems =  !(objJSON.isNull("next")); 
     }

/**
 * Returns false when the parser produced data, even an empty list, and true when it produced null;
 * the error case shows a toast and the no_results text.
 */
private boolean getCategoryResponse(String resp) {
	
	boolean error = true;
	
    SubCategoriesParserJSON parser = new SubCategoriesParserJSON(resp);
    parser.parseJSONCategories();

    if (datosCategories != null) {
    	datosCategories.cleanList();
    	datosCategories = null;
    }

    datosCategories = parser.getCategoriesJSON();
    
    if (getSherlockActivity() != null) {
        // Makes the activity call onPrepareOptionsMenu again, which rebuilds the menu.
        getSherlockActivity().invalidateOptionsMenu();
				
    }
    
    if (datosCategories!=null){
    	 loadDataFromCache(datosCategories);
    	 
    	 // An empty result sets the text of the list's android.R.id.empty view.
    	 if (linRoot != null &&  datosCategories.getCount() == 0) {
				TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
				empty.setText(R.string.no_results);
			}
    	 
    	 error = false;
    	
    	}else{
    		
    		if( getActivity()!=null){
				Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
    		}
    		
    		if (linRoot!=null) {
				
				TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
				empty.setText(R.string.no_results);
			}
    		
    	}
			
    return error;
	 
}  
 	
 /**
  * Returns true when no activity is attached; otherwise the value from uploadCategoryDB is used as
  * the error flag, and the cache helper is cleaned after the upload.
  */
 private boolean uploadCache(CategoriesJSON datosCategories, long lastUpdated){
		
		boolean error = true;
		
		if (getSherlockActivity()!=null){
			SubCategoryCache categoryCache = new SubCategoryCache(getSherlockActivity().getApplicationContext(),datosCategories,idCat,lastUpdated);
	 		error = categoryCache.uploadCategoryDB();
	 		categoryCache.cleanCategoryCache();
			}
	 	return error;
		
	}
 
 
 private void updateLastUpdatedLabel(long time){
 	
 	if (bd!=null && prefs!=null){
 		// Writes the time into column lastUpdatedSubcats of table category for idCat, and does so
 		// only while bd and prefs have not been cleared by cleanup.
 		bd.updateLastUpdatedPTRFromTable("category", "lastUpdatedSubcats", time,idCat);
 	}
 }
 


  private void initThread(){
	  
	  
	  // A fresh task is created because an AsyncTask instance can be executed only once.
	  loader = new GetDataTask();
 	  loader.execute();
  }
  
  // Stores the downloaded data in the DB; on failure the list is reloaded from the DB
  private void loadDataFromCache(CategoriesJSON datosCategories){
	  
	  if (getSherlockActivity()!=null){
		  // The timestamp is taken once, so the value stored with the cache and the label
		  // formatted below are the same.
		  long lastUpdated = System.currentTimeMillis();
		  boolean error = uploadCache(datosCategories, lastUpdated);
		  // When the write fails, the list shows whatever the database already holds instead of
		  // the downloaded data.
		  if (error){
			  loadDataFromBD();
		  }else{
			  pTRLabel = DateUtils.formatDateTime(getSherlockActivity(),
					  lastUpdated,
	                  DateUtils.FORMAT_SHOW_TIME
	                          | DateUtils.FORMAT_SHOW_DATE
	                          | DateUtils.FORMAT_ABBREV_ALL);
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
           
           // prefs is null after cleanup. When prefs is null or the status flag is off, the task
           // cancels itself and returns null, so onCancelled stops the spinner instead of
           // onPostExecute running.
           if (prefs != null && prefs.getStatus()) {

				// Example: after a pull, pagina goes from 0 to 1, and the request asks for page
				// "1" with size "20".
				pagina = pagina + 1;
				try {

					resp = WSHttp.getSubcategoriesJSON(prefs.getIdGuide(),
							prefs.getDefaultLanguage(),idCat, String.valueOf(pagina),
							String.valueOf(maxItems));

				} catch (Exception e) {
					// Any exception becomes a null result, which onPostExecute treats as a
					// connection error.
					e.printStackTrace();
					resp = null;

				}
			} else {
				//sin conexion
				this.cancel(true);
				
			}

			return resp;
       }

       @Override
       protected void onPostExecute(String result) {
    	   
    	   if (!isCancelled()){
    	   // A null result shows an error toast only while online, then reloads from the database
    	   // if an activity is attached, or else sets the no_results text.
    	   if (result == null) {
				//Error de conexion a la hora de hacer la peticion de los datos al servidor
				//Obtenemos los datos de la BD.
				if (prefs != null && prefs.getStatus()) {
					
					if (getActivity()!=null){
					Toast.makeText(getActivity(),
							R.string.notification_list_error,
							Toast.LENGTH_LONG).show();
					}
				}
				
				
				if(getActivity()!=null){
				loadDataFromBD();
				} else {
					
					if (linRoot != null) {
						TextView empty = (TextView) linRoot.findViewById(android.R.id.empty);
						empty.setText(R.string.no_results);
					}
				}
			     // Undoes the increment from doInBackground, so the next request asks for the same
			     // page again.
			     pagina = pagina - 1;
				
			}  else
			   getCategoryResponse(result);
        	   
       	if (pTRlistView != null) {
            pTRlistView.onRefreshComplete();
            pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
            if (lastLoaded - (pagina - 1) * MORE_ITEMS > 0) {
		      	pTRlistView.getRefreshableView().setSelection((pagina - 1)* MORE_ITEMS);
			}
       	}
       		
       super.onPostExecute(result);

    	   }
       }
       
       @Override
       protected void onCancelled() {
    	   // Runs after any cancellation, including the self-cancel when offline, so the
    	   // pull-to-refresh spinner does not keep spinning.
    	   if (pTRlistView != null) {
               pTRlistView.onRefreshComplete();
           }
       }


       
   }

 /**
  * Returns one formatted string per count, in the same order; an empty input gives an empty array.
  */
 private String[] formatearContadores(int[] contadores) {

	 String [] contadoresString = new String [contadores.length];
	 for (int i = 0 ; i < contadores.length; i ++)
		 contadoresString[i]= Utils.formatearContador(contadores[i]);
	 return contadoresString;
	
 }
  
private void startCategoryDetailOrAttractionDetail(int position){
	
	 if (datosCategories!=null){
		 
		 AttractionItem att;
			 
			 // The position must index the same list that loadData bound to the adapter.
			 int ID = datosCategories.getCategoryItem(position).getId();
			 
			 // When no attraction is found, or bd or prefs has been cleared, att is null and the
			 // row opens a category detail fragment instead.
			 if (bd!=null && prefs!=null)
        	    	 att = bd.onlyOneCategoryDetailItem(ID,prefs.getDefaultLanguage());
			     else
				     att=null;
			
			 if (att!=null){
			 
				 Bundle bundle = new Bundle();
		         bundle.putInt("id",att.getId());
		         bundle.putString("titulo", att.getTitulo());
		        
		         Intent intent= new Intent(getActivity(),AttractionDetailFragmentActivity.class);
		         intent.putExtras(bundle);
		         startActivity(intent); 
		         
			 }else{
				 
				 String title = datosCategories.getCategoryItem(position).getName();
				 PullToRefreshCategoryDetailFragment cdf = PullToRefreshCategoryDetailFragment.newInstance(ID,title);
				 addFragment(cdf);
			 }
		}
}

private void addFragment(Fragment fragment){
	
	// A fragment is added only when the attached activity is a
	// SlidingMenuFragmentActivity; otherwise the click does nothing.
	if (fa!=null){
		if (fa instanceof SlidingMenuFragmentActivity){
			SlidingMenuFragmentActivity fca = (SlidingMenuFragmentActivity) fa;
			fca.addContent(fragment);
		}
	}
}


 public class CategoryListener implements AdapterView.OnItemClickListener {
    	
    	@Override
		  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		   
			 int index = arg2;
			 // Clicked positions above 0 are shifted down by one before the adapter index is used:
			 // position 3 maps to row 2, while 0 stays 0.
			 if (arg2!=0)
			 index--;
			 startCategoryDetailOrAttractionDetail(index);
		
     }

}
 
 

}
