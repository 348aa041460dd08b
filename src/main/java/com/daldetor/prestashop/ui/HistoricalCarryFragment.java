package com.daldetor.prestashop.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.prestashop.adapters.RowHistoricoDePedidoAdapter;
import com.daldetor.prestashop.model.ItemPedidos;
import com.daldetor.store.Preferences;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.fennolin.guide.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of historical carry.
 */

public class HistoricalCarryFragment extends SherlockListFragment {
    
	private ListView lv;
	private String idioma;
	private FragmentActivity fa = null;
	private AdapterView.OnItemClickListener listListener;
	private aGuideDatabase bd;
	private LinearLayout linRoot;
	private ArrayList<ItemPedidos> histPedidos;
	private RowHistoricoDePedidoAdapter rowHistPed;
	private Preferences prefs;
	private String title;
	
  
    /**
     * The activity is passed by setter rather than arguments; onActivityCreated refreshes it, so
     * item clicks go to the activity the fragment is attached to.
     */
    public static HistoricalCarryFragment newInstance(FragmentActivity fa) {
        
    	HistoricalCarryFragment fragment = new HistoricalCarryFragment();
        fragment.setFragmentActivity(fa);
        return fragment;
    }
    
    public void setFragmentActivity(FragmentActivity fa) {
    	
        this.fa = fa;
    }

    public HistoricalCarryFragment() {
    	
    	super();  
    	
    	// Retained across configuration changes, so fields such as fa and the adapter survive
    	// while the activity is recreated; onActivityCreated points fa at the new activity.
    	setRetainInstance(true);
    	setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
	        //Instancia el layout de la lsita   
	        linRoot = (LinearLayout) inflater.inflate(R.layout.prestashop_historical_cart_list, null);
	        return linRoot;
    }
         

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
 
    /**
     * Keep on sync the select menu element and title.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
    	
    	// Cleared first because onPrepareOptionsMenu runs on every menu refresh; inflating without
    	// it would append duplicate items each time.
    	menu.clear();
    	
        getSherlockActivity().getSupportMenuInflater().inflate(R.menu.prestashop_menu_historical_list, menu);         
      
        //Poner el título en la ventana. 
        getActivity().setTitle(title);
    }
     

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
        super.onActivityCreated(savedInstanceState);
        fa = getActivity();

        // Runs here rather than in onCreateView because initData needs getActivity() and show
        // needs the list view already attached.
        initData(linRoot);
        show(linRoot);          
     
    }
    
    private void initData(LinearLayout linRoot) {
    	
    	bd = aGuideDatabase.getInstance(getActivity());
    	prefs = Preferences.getInstance(getActivity());
    	idioma = prefs.getDefaultLanguage();      
    	
    	title = bd.getTitleFromMenuItem("cart", idioma);
    	// Fallback when the database has no "cart" menu title for the current language.
    	if(title == null) title = "Carrito";
    	
    	//Poner el título en la ventana. 
    	getActivity().setTitle(title);
    	
    	listListener = new ListHistoricalCarryListener();
    	//Datos para la lista de pedidos.
    	if(bd.getShoppingDatabase() != null) {    	
    		histPedidos = bd.getShoppingDatabase().selectHistoricalCarryData();
    		rowHistPed = new RowHistoricoDePedidoAdapter(getActivity(), histPedidos);
    	}    
    }
    
    private void show(LinearLayout linRoot) {
    	
    	//Inicializa la lista.
        if(rowHistPed != null) {
        	
	        // An empty history shows the no_results text in the android.R.id.empty view instead of
	        // binding the adapter.
	        if(rowHistPed.getCount() != 0) {
	        	
	        	lv = getListView();
	            lv.setVerticalScrollBarEnabled(false);
	            lv.setVerticalFadingEdgeEnabled(false);
	            // Zero disables the cache color hint so the background does not flash while
	            // scrolling.
	            lv.setCacheColorHint(0);
	            lv.setTextFilterEnabled(true);
	            lv.setAdapter(rowHistPed);
	            lv.setOnItemClickListener(listListener);
	        } 
	        else { //No hay datos para mostrar.
	        	if(linRoot != null)
	        		((TextView)linRoot.findViewById(android.R.id.empty)).setText(R.string.no_results);
	        }	    
        }
    }
    
    //Llama al metodo correspondiente de la activity.
	private void addFragment(Fragment fragment) {
		
		// Only a SlidingMenuFragmentActivity can host the detail; any other or null activity
		// ignores the request and hides the progress bar.
		if(fa != null && fa instanceof SlidingMenuFragmentActivity) {
			SlidingMenuFragmentActivity fca = (SlidingMenuFragmentActivity) fa;
			fca.addContent(fragment);
		} else {
			setProgressBarGone();
		}
	}

    /**
     * Listener para List View.
     */
    public class ListHistoricalCarryListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The progress bar is shown before the null check, so it stays visible until onResume
			// hides it.
			setProgressBarVisible();
			if(histPedidos != null) {
				
				// position indexes histPedidos directly, which assumes the adapter shows the same
				// list in the same order.
				int ID = histPedidos.get(position).getId();
		    	HistoricalCarryDetailFragment hcdf = 
		    			HistoricalCarryDetailFragment.newInstance(ID, title);	    	
		    	addFragment(hcdf);	    
			}		
		}
    }  
    
    @Override
    public void onDestroy() {
    	
    	super.onDestroy();
    	// Releases references after super.onDestroy; because the instance is retained, this runs
    	// only when the fragment is truly destroyed.
    	cleanHistoricalCarryFragment();
    }
   
    /**
     *Cleans the attributes of the class.
     */
    public void cleanHistoricalCarryFragment() {
    	
    	listListener = null;
    	
    	if(rowHistPed != null) {
    		rowHistPed.cleanAdapter();
    		rowHistPed = null;
    	}
    	
    	if(histPedidos != null) {
    		// Each order's inner list is cleared before dropping the outer list.
    		Iterator<ItemPedidos> it = histPedidos.iterator();
    		while(it.hasNext()) {
    			ItemPedidos item = it.next();
    			item.cleanList();
    		}
        	histPedidos = null;
    	}
    	
    	idioma = null;
    	
    	if(lv != null) {
    		// Detaching the adapter stops the list view from holding the cleaned adapter.
    		lv.setAdapter(null);
    		lv = null;
    	}
    	
    	bd = null;
    	prefs = null;
    	title = null;
    	linRoot = null;
    	fa = null;
    }

	/**
	 * Sets the progress bar of the application visible.
	 */
	private void setProgressBarVisible() {
		
		if(getSherlockActivity() != null){
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	/**
	 * Sets the progress bar of the application invisible.
	 */
	private void setProgressBarGone() {
		
		if(getSherlockActivity() != null) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	/**
	 * When the activity returns to foreground.
	 */
	@Override
    public void onResume() {
    	
		super.onResume();
		// Returning from the detail fragment hides the bar shown by the item click.
		setProgressBarGone();	
    }

}
