/*
 * Shows one stored cart, read by id from the shopping database, with its lines, total, date and
 * state. newInstance puts the cart id and title into the arguments, and onCreate reads them.
 * onActivityCreated runs initData, which loads the cart and builds the adapter and views, and then
 * show, which binds them. The fragment is retained and has its own menu. The menu's back item
 * clears every field and hands a back key to the activity, and onDestroy clears the same fields.
 */
package com.daldetor.prestashop.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.prestashop.adapters.RowHistoricoLineaPedidoAdapter;
import com.daldetor.prestashop.model.ItemPedidos;
import com.fennolin.guide.R;

public class HistoricalCarryDetailFragment extends SherlockFragment {
    
	private LinearLayout linRoot;
	private ListView pedido;
	private aGuideDatabase bd;
	private ItemPedidos datosPedido;
	private String title = null;
	private TextView totalPrice;
	private TextView date;
	private TextView state;
	
	private int idCarry;
	private RowHistoricoLineaPedidoAdapter rlpa;


    /**
     * Create a new instance of HistoricalCarryDetailFragment for the
     * given cart id and title.
     */
    public static HistoricalCarryDetailFragment newInstance(int id, String t) {
    	HistoricalCarryDetailFragment f = new HistoricalCarryDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idCarry", id);
        args.putString("title", t);
        f.setArguments(args);
        return f;
    }

    /**
     * Retained across configuration changes, so idCarry, title and the loaded cart stay with the
     * same object. The options-menu flag makes onPrepareOptionsMenu run.
     */
    public HistoricalCarryDetailFragment(){
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }
    
   

    
	/**
	 * When creating, retrieve the cart id and title from the arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, the cart id falls back to 1 and the title to an empty string.
		idCarry = getArguments() != null ? getArguments().getInt("idCarry"):1;
		title = getArguments() != null ? getArguments().getString("title"):"";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linRoot = (LinearLayout) inflater.inflate(R.layout.prestashop_historical_cart_detail, null);
		return linRoot;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.atras:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	menu.clear();
    	
    	// The menu is rebuilt from scratch each time, so only this screen's items show.
    	getSherlockActivity().getSupportMenuInflater().inflate(R.menu.prestashop_menu_historical_cart_detail, menu);
        
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	cleanHistoricalCarryDetailDetailFragment();
    }

    
    /**
     * Each step either checks for null or just assigns null, so running it again, from finish and
     * later from onDestroy, changes nothing.
     */
    public void cleanHistoricalCarryDetailDetailFragment(){
    	
    	if(rlpa != null){
    		rlpa.cleanAdapter();
    		rlpa = null;
    	}
    	if(datosPedido != null){
            datosPedido.cleanList();
    		datosPedido = null;
    	}

    	linRoot = null;
    	bd = null;
    	title = null;
    	if(pedido != null){
    			pedido.setAdapter(null);
    			pedido = null;
    	}
    	totalPrice = null;
    	date = null;
        state = null;
    }
    private void setProgressBarGone() {
		// getSherlockActivity is null while the fragment is detached, and the call is skipped
		// then.
		if (getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
    
    @Override
	public void onResume() {
		super.onResume();

		setProgressBarGone();
		
	}
    private void finish() {
    	cleanHistoricalCarryDetailDetailFragment();
    	
		// Passes the back key code with a null KeyEvent, leaving the navigation to the activity's
		// onKeyDown.
		getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
    
	@Override public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// initData must run first, because show uses the list, adapter, labels and cart that it
		// sets.
		initData(linRoot);
		
		show(linRoot);
	}
	
	
	private void initData(LinearLayout linRoot) {
		bd = aGuideDatabase.getInstance(getActivity());
		getActivity().setTitle(title);
		// Without a shopping database the cart and adapter are not loaded, so the list gets no
		// adapter and the labels keep their layout text.
		if(bd.getShoppingDatabase() != null){
			datosPedido = bd.getShoppingDatabase().selectHistoricalCarryData(idCarry);
			
            rlpa = new RowHistoricoLineaPedidoAdapter(getActivity(), getActivity().getSupportFragmentManager(), datosPedido);
		}
		
		
		
		pedido = (ListView) linRoot.findViewById(R.id.sliding_list_menu);
		
		totalPrice = (TextView) linRoot.findViewById(R.id.lbl_total_price);
		date = (TextView) linRoot.findViewById(R.id.text2_menu_item);
		 state = (TextView) linRoot.findViewById(R.id.lbl_cart_state_value);
		 
			// The header is added before show calls setAdapter, which older ListView versions
			// require.
			LinearLayout listViewHeader = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.prestashop_row_header_items_historico_pedido_detalle, null);
			pedido.addHeaderView(listViewHeader);
			pedido.setHeaderDividersEnabled(true);
		 
	}
	
	private void show(LinearLayout linRoot) {
		pedido.setVerticalScrollBarEnabled(false);
		pedido.setVerticalFadingEdgeEnabled(false);
		pedido.setCacheColorHint(0);
		pedido.setTextFilterEnabled(true);
		pedido.setAdapter(rlpa);
		// The labels are filled only when a cart was loaded.
		if(datosPedido != null){
			totalPrice.setText(datosPedido.getTotalCount());
			date.setText(datosPedido.getDate());
			state.setText(datosPedido.getState());
		}
		
	}

}
