/*
 * Presents a checkable list of categories and an exponentially scaled distance slider, then opens
 * a detail fragment for the chosen category ids and distance. Setup runs in onActivityCreated:
 * initData reads categories from the local database into a fresh adapter and a per-row boolean
 * selection array, show wires the list and slider, and initGPSDialog builds the prompt used when
 * no location provider is enabled. The selection array is the state the click listeners,
 * select-all toggle, onResume and launchSearch all share, indexed by list position. A background
 * task can instead fetch categories as JSON from a web service and reload the list through the
 * same loadData path. cleanNearByFragment releases all of this state when the fragment is
 * destroyed.
 */
package com.daldetor.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowNearByAdapter;
import com.daldetor.api.model.CategoriesJSON;
import com.daldetor.api.model.NearByCategoriesParserJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.fennolin.guide.R;

import java.text.DecimalFormat;
import java.util.Vector;

public class PullToRefreshNearByFragment extends SherlockListFragment {
	
	private CheckedTextView checkAll;
	
	private LinearLayout linRoot;
	
	private aGuideDatabase bd;
	private Preferences prefs;
	private String title;
	
	private SeekBar sk;
	private TextView distancia;
	private ListView listCat;
	
	private GetDataTask loader;
	
	private SeekBarListener listenerKM;
	private ListListener listenerCheck;
	
	/**
	 * Ids of the selected categories, emptied and refilled on each search before being copied into
	 * an int array.
	 */
	private Vector<Integer> checks;
	
	private CategoriesJSON datosCategories;
	
	/**
	 * The trailing space is part of the value; convertInfinityToMaxValuex compares against it
	 * exactly.
	 */
	public static final String NO_LIMIT = "No Limit ";
	
	private RowNearByAdapter rowNear;
	
	/**
	 * One flag per list row, true when that category is selected; it is allocated in loadData and
	 * then read by launchSearch and onResume.
	 */
	private boolean[] auxiliar;
	
	private String items[];
	
	private AlertDialog dialogGPS;
	private GPSConfSi gpsSi;
	private GPSConfNo gpsNo;
	
	/**
	 * Number of slider steps rather than a distance; progress divided by this gives the value in
	 * [0,1] fed to expValue.
	 */
	private final int MAX_KM = 1000;
	private final int MIDDLE = 2;
	
	/**
	 * Mean of the exponential mapping; the slider's midpoint shows about 3.5.
	 */
	private final double MEAN_VALUE_EXP = 5.0;
	
	private FragmentActivity fa;
	
	private boolean allSelected = true;
	
	public PullToRefreshNearByFragment(){
		// The instance is retained across configuration changes, so auxiliar and allSelected
		// survive rotation; fa is set through newInstance and refreshed in onActivityCreated.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		fa = null;
	}
	
	/**
	 * The activity is stored early so addFragment can work, and onActivityCreated later replaces
	 * it with getActivity().
	 */
	public static PullToRefreshNearByFragment newInstance(FragmentActivity fa) {
		PullToRefreshNearByFragment f = new PullToRefreshNearByFragment();
		f.setFragmentActivity(fa);
    	return f;
    }
	
	public void setFragmentActivity(FragmentActivity fa){
		this.fa = fa; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 
    	linRoot = (LinearLayout)inflater.inflate(R.layout.new_pull_to_refresh_near_by_activity, null);
    	return linRoot;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.search_nearby:
				initSearch();
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu){
		// Clearing first keeps repeated preparations from stacking duplicate menu items.
		menu.clear();
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_near_by, menu);
		getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		fa = getActivity();
		bd = aGuideDatabase.getInstance(getActivity());
		// initData must run before show, because it creates the adapter and finds the views that
		// show configures; the dialog that initSearch shows is built last.
		initData(linRoot);
		show();
		initGPSDialog();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	private void initData(LinearLayout linRoot) {
		bd = aGuideDatabase.getInstance(getActivity());
		prefs = Preferences.getInstance(getActivity());
		title = bd.getTitleFromMenuItem("near_by", prefs.getDefaultLanguage());
		if(title == null) {
			title = getResources().getString(R.string.menu4);
		}
		
		listenerKM = new SeekBarListener();
		listenerCheck = new ListListener();
		
		checks = new Vector<Integer>();
		
		sk = (SeekBar)linRoot.findViewById(R.id.seek_nearby);
		
		distancia = (TextView)linRoot.findViewById(R.id.nearby_distance_value);
		
		checkAll = (CheckedTextView) linRoot.findViewById(R.id.check_all);
		
		// Since the instance is retained, allSelected restores the toggle's label and check state
		// after the view is recreated.
		if(allSelected) {
			checkAll.setText(R.string.select_none);	
			checkAll.setChecked(true);
		}
		else {
			checkAll.setText(R.string.select_all);
			checkAll.setChecked(false);
		}
		
		checkAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkAll!=null) {
					// A checked toggle means everything is selected, so a click clears every row;
					// otherwise it selects every row, and the flag flips either way.
					if(checkAll.isChecked()) {
						clearAllCategories();
						checkAll.setText(R.string.select_all);
						checkAll.setChecked(false);
					}
					else {
						selectAllCategories();
						checkAll.setText(R.string.select_none);
						checkAll.setChecked(true);
					}
					allSelected = !allSelected;
				}
			}
		});
		
		// ListFragment looks up the list inside the inflated layout, so the layout must provide
		// the standard list id.
		listCat = getListView();
		
		loadDataFromBD();
    }
	
	private void show() {
		listCat.setVerticalFadingEdgeEnabled(false);
		listCat.setCacheColorHint(Color.TRANSPARENT);
		listCat.setVerticalScrollBarEnabled(false);
		listCat.setTextFilterEnabled(true);
		listCat.setAdapter(rowNear);
		listCat.setOnItemClickListener(listenerCheck);
		listCat.setItemsCanFocus(false);
	    listCat.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    
		sk.setMax(MAX_KM);
		sk.setProgress(MAX_KM/MIDDLE);
		
		sk.setOnSeekBarChangeListener(listenerKM);
		// Sets the label before any drag, e.g. progress 500 of 1000 gives 0.5, shown as 3.5.
		distancia.setText(expValue((double)sk.getProgress()/(double)MAX_KM, MEAN_VALUE_EXP));
	}
	
	public boolean[] itemsSeleccionados(){
		return auxiliar;
	}
	
	public void selectAllCategories(){
		if (listCat != null) {
			// Writes auxiliar for every list row, so the array must be at least as long as the
			// list's item count.
			for(int i = 0; i < listCat.getCount(); i++){
				listCat.setItemChecked(i, true);
				auxiliar[i] = true;
			}
		}
	}
	
	public void clearAllCategories(){
		if (listCat != null) {
			for(int i = 0; i < listCat.getCount(); i++){
				listCat.setItemChecked(i, false);
				auxiliar[i] = false;
			}
		}
	}
	
	public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			distancia.setText(expValue((double)progress/(double)MAX_KM, MEAN_VALUE_EXP));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	public class ListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			CheckedTextView check = (CheckedTextView) view.findViewById(R.id.checkedtext);

			// Inverts this row's stored flag and shows the new state on the row's own checked text
			// view.
			check.setChecked(!auxiliar[position]);
			auxiliar[position] = check.isChecked();
		}
	}
	
	// Maps a uniform value in [0,1) to an exponentially distributed distance
	private String expValue(double uniformValue,double meanValue){
		// Inverse-CDF mapping: 0.5 gives -5 × ln(0.5) ≈ 3.466, and 0.999 gives about 34.5; at 1.0
		// the log is negative infinity, so the result is positive infinity.
		double res = -meanValue * Math.log(1-uniformValue);
		
		return roundTwoDecimals(res);
	}
	
	private String convertInfinityToMax(String km){
		// DecimalFormat renders infinity as this symbol by default, so the slider's maximum is
		// shown as the no-limit label.
		return km.equals("\u221E")? NO_LIMIT : km;
	}
	
	private String roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("##.#");
	    String res = twoDForm.format(d);
	    
	    // Commas from locales that use them as the decimal separator become dots; a negative zero,
	    // which arises at progress 0 since -5 × 0 is -0.0, is shown as "0".
	    return res != null ? "-0".equals(res)?"0":convertInfinityToMax(res.replace(",", ".")):"";
	}
	
	private void addFragment(Fragment fragment) {
		if(fa != null) {
			// Fragments are only added when the host is the sliding-menu activity; otherwise the
			// call does nothing.
			if(fa instanceof SlidingMenuFragmentActivity) {
				SlidingMenuFragmentActivity fca = ((SlidingMenuFragmentActivity)fa);
				
				fca.addContent(fragment);
			}
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// prefs can be null after cleanNearByFragment, so it is looked up again.
			if(prefs == null) { prefs = Preferences.getInstance(getActivity()); }
			String resp = null;
			// With a false status no request is made and null is returned, which onPostExecute
			// reports as an error.
			if(prefs.getStatus()) { 
				try { 
					resp = WSHttp.getCategoriesJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), false, null, null); 
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			return resp;
		}
		
		@Override
	    protected void onPostExecute(String result) {
			// A cancelled task must not touch views that cleanup may have released.
			if(!isCancelled()) {
				if(result == null) {

					Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
				}
				else {
					getCategoryResponse(result);
				}
				if(listCat != null) { listCat.invalidate(); }
				super.onPostExecute(result);
			 }
	    }
		
		@Override
		protected void onCancelled() {
			
		}
	}
	
	public void initSearch() {
		// Either GPS or network location counts as enabled; if neither is, the dialog lets the
		// user open settings or search anyway.
		if(LocationProviderEnabled()) {
			launchSearch();
		}
		else {
			dialogGPS.show();
		}
	}
	
	private void launchSearch() {
		checks.removeAllElements();
		boolean sel = false;
		if(auxiliar != null) {
			for(int i=0; i < auxiliar.length; i++){
				// Position i is mapped to a category through datosCategories, which relies on the
				// adapter having been built from the same object in the same order.
				if(auxiliar[i]){ checks.addElement(datosCategories.getCategoryItem(i).getId()); sel = true; }
			}
		}
		
		if(sel) {
    		PullToRefreshNearByDetailFragment nbdf = PullToRefreshNearByDetailFragment.newInstance(vectorToArray(checks),
        			convertInfinityToMaxValuex(distancia.getText().toString()));
    		addFragment(nbdf);
		}
		else {
			Toast.makeText(getActivity(), R.string.noCategorySel, Toast.LENGTH_SHORT).show();
		}
	}
	
	private String convertInfinityToMaxValuex(String km){
		return km.equals(NO_LIMIT)? "100000" : km;
	}
	
	private int[] vectorToArray(Vector<Integer> vec) {
		int[] res = new int[vec.size()];
		
		for(int i=0; i < vec.size(); i++) {
			res[i] = vec.elementAt(i);
		}
		
		return res;
	}
	
	private class GPSConfSi implements DialogInterface.OnClickListener{

	    public void onClick(DialogInterface dialog, int which){
	        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        getActivity().startActivity(callGPSSettingIntent);
	    }
	}
	
	private class GPSConfNo implements DialogInterface.OnClickListener{

	    public void onClick(DialogInterface dialog, int which){
	        // Declining to enable location still runs the search.
	        dialogGPS.cancel();
	        launchSearch();
	    }
	}
	
	private void initGPSDialog() {
		gpsSi = new GPSConfSi();
    	gpsNo = new GPSConfNo();
    	
    	// Non-cancelable, so the dialog closes only through one of its two buttons.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				   	.setTitle(R.string.gpsDisabled)
				   	.setCancelable(false)
				   	.setPositiveButton(R.string.si, gpsSi)
				   	.setNegativeButton(R.string.no, gpsNo);
    	
    	if(Utils.hasHoneycomb()) {
    		builder.setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_warning"));
    	}
    	else {
    		builder.setIcon(R.drawable.ic_action_warning);
    	}
    	
		dialogGPS = builder.create();
	}
	
	private boolean GPSEnabled(){
		String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return provider != null && provider.contains("gps");
	}
	
	private boolean LocationProviderEnabled(){
		String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// Looks for provider names in the allowed-providers setting; a null setting counts as
		// disabled.
		return provider != null && (provider.contains("gps") || provider.contains("network"));
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        cleanNearByFragment();
	}
	
	public void cleanNearByFragment() {
        // Cancels a running fetch so onPostExecute skips its UI work after the fragment is gone.
        if(loader != null && !loader.isCancelled()) {
            loader.cancel(true);
            loader = null;
        }
        
        bd = null;
        prefs = null;
        
        sk = null;
        
        if(listCat != null) {
	        listCat.setAdapter(null);
	        listCat = null;
        }
	    
	    distancia = null;
	    
	    listenerKM = null;
		
		listenerCheck = null;
		
		auxiliar = null;
	    
	    if(datosCategories != null) {
	    	datosCategories.cleanList();
	    	datosCategories = null;
	    }
	    
	    items = null;
	    
	    if (rowNear != null) {
	    	rowNear.cleanAdapter();
	    	rowNear = null;
	    }
	    
	    if(checks != null) {
	    	checks.clear();
	    	checks = null;
	    }
	    
	    linRoot = null;
	    
	    fa = null;
	    
	    gpsSi = null;
		gpsNo = null;
		
		if(dialogGPS != null) {
			dialogGPS.dismiss();
			dialogGPS = null;
		}
		
		title = null;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The list's checked state does not survive on its own, so selected rows are checked again
		// from auxiliar; rows whose flag is false are left as they are.
		if((auxiliar != null) && (listCat != null)) {
			for(int i=0; i < auxiliar.length; i++){
				if(auxiliar[i]){ listCat.setItemChecked(i, true); }
			}
		}
	}
	
	private void loadDataFromWS() {
		
		// The task starts first; until it finishes the list shows an empty adapter and the
		// selection array is empty.
		initThread();
		
		if (listCat != null) {
			if(rowNear != null) { rowNear.cleanAdapter(); }
			rowNear = new RowNearByAdapter(getActivity(), new String[0], new String[0]);
			listCat.setAdapter(rowNear);
		}
		
		auxiliar = new boolean[0];
	}
	
	private void loadDataFromBD() {
		if(bd == null) { bd = aGuideDatabase.getInstance(getActivity()); }
		
		if (listCat != null) {
			if(rowNear != null) { rowNear.cleanAdapter(); }
			rowNear = new RowNearByAdapter(getActivity(), new String[0], new String[0]);
			listCat.setAdapter(rowNear);
		}
		
		if(datosCategories != null) {
			datosCategories.cleanList();
			datosCategories = null;
		}
		
		// prefs comes from initData; without it datosCategories stays null and loadData does
		// nothing.
		if((bd != null) && (prefs != null)) {
			datosCategories = bd.getDatosCategoriesJSON(prefs.getDefaultLanguage());
		}
		
		loadData(datosCategories);
	}
	
	/**
	 * Returns false once parsing yields a category list and true when it yields null.
	 */
	private boolean getCategoryResponse(String resp) {
		boolean res = true;
		
		NearByCategoriesParserJSON parser = new NearByCategoriesParserJSON(resp);
		parser.parseJSONNearByCategories();
		
		if(datosCategories != null) {
			datosCategories.cleanList();
    		datosCategories = null;
		}
		
		datosCategories = parser.getNearByCategoriesJSON();
		
		if(datosCategories != null) {
			loadData(datosCategories);
			
			// A parsed but empty list shows the no-results text in the layout's empty view.
			if((linRoot != null) && datosCategories.getCount() == 0) {
				TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
				empty.setText(R.string.no_results);
			}
			
			res = false;
		}
		else {
			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
			if(linRoot != null) {
				TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
				empty.setText(R.string.no_results);
			}
		}
		
		return res;
	}
	
	private void initThread() {
		loader = new GetDataTask();
		loader.execute();
	}
	
	private void loadData(CategoriesJSON datosCat) {
		if(datosCat != null) {
			// An activity is needed to build the adapter, so a result arriving after detach is not
			// displayed.
			if((datosCat.getCount() != 0) && (getActivity() != null)) {
				
				items = datosCat.getCategoriesItemNames();
				
				if (rowNear != null) {
					rowNear.cleanAdapter();
				}
				
				
				rowNear = new RowNearByAdapter(getActivity(), items, datosCat.getCategoriesItemUrlIcons());
				
				if(listCat != null) { listCat.setAdapter(rowNear); }
				
				// Only the first load allocates flags and selects every row; later reloads keep
				// the existing array, which must still match the row count.
				if(auxiliar == null){ auxiliar = new boolean[items.length]; selectAllCategories(); }
			}
			else {
				if(linRoot != null) {
					TextView empty = (TextView)linRoot.findViewById(android.R.id.empty);
					empty.setText(R.string.no_results);
				}
				
				if(auxiliar == null){ auxiliar = new boolean[0]; }
			}
		}
	}
	
}
