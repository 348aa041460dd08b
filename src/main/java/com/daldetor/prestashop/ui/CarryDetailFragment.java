/*
 * Shows the current cart and, when the buy button is pressed, saves it as a historical purchase.
 * onActivityCreated builds the list with a header and a RowLineaPedidoAdapter, which also receives
 * the total-price label and a second text view, and then wires the button. A purchase runs
 * SaveCarryDatabaseTask, which writes the adapter's cart through
 * aGuideDatabase.getShoppingDatabase().addHistoricalCarryItem off the UI thread. On success the
 * task resets the CarryData singleton and empties the adapter.
 */
package com.daldetor.prestashop.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.prestashop.adapters.RowLineaPedidoAdapter;
import com.fennolin.guide.R;

public class CarryDetailFragment extends SherlockFragment {
    
	private LinearLayout linRoot;
	private ListView pedido;
	private RowLineaPedidoAdapter rlpa;
	private aGuideDatabase bd;
	private Button buyButton;

    /**
     * Create a new instance of CarryDetailFragment.
     */
    public static CarryDetailFragment newInstance() {
    	CarryDetailFragment f = new CarryDetailFragment();
        return f;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linRoot = (LinearLayout) inflater.inflate(R.layout.prestashop_sliding_menu_item, null);
	return linRoot;
	}
	@Override public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		bd  = aGuideDatabase.getInstance(getActivity());
		

		pedido = (ListView) linRoot.findViewById(R.id.sliding_list_menu);
		LinearLayout listViewHeader = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.prestashop_row_header_items_pedido, null);
		// The header is added before setAdapter, which older ListView versions require.
		pedido.addHeaderView(listViewHeader);
		pedido.setHeaderDividersEnabled(true);
		rlpa = new RowLineaPedidoAdapter(getActivity(), getActivity().getSupportFragmentManager(),(TextView) linRoot.findViewById(R.id.lbl_total_price), (TextView) linRoot.findViewById(R.id.text2_menu_item));
		pedido.setAdapter(rlpa);
		
		buyButton = (Button) linRoot.findViewById(R.id.button_buy);
		buyButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty cart, judged by the adapter count, or a missing adapter or database
				// shows a toast instead of starting the task.
				if(rlpa != null && bd != null){
					if(rlpa.getCount() > 0){
						SaveCarryDatabaseTask scdt = new SaveCarryDatabaseTask(bd, rlpa);
						scdt.execute();
					}else{
						Toast.makeText(getActivity(), "Carrito vacio. No ha sido posible realizar el pedido", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getActivity(), "Ha ocurrido un error inesperado. Por favor, inténtelo de nuevo más tarde", Toast.LENGTH_LONG).show();
				}	
			}
		});
	}
	
	
	/**
	 * Detaches the adapter from the list before clearing it, then drops both.
	 */
	public void cleanCarryDetailFragment(){
		
		linRoot = null;
		if(pedido != null){
			pedido.setAdapter(null);
			pedido = null;
		}
		if(rlpa != null){
		rlpa.cleanAdapter();
		rlpa = null;
		}
	}
	public RowLineaPedidoAdapter getRowLineaPedidoAdapter(){
		return rlpa;
	}
	
	public ListView getListViewPedido(){
		return pedido;
	}
	/**
	 * Holds its own references to the database and adapter, independent of the fragment fields
	 * that cleanCarryDetailFragment clears.
	 */
	public class SaveCarryDatabaseTask extends AsyncTask<Void, Void, Boolean>
	{
		private aGuideDatabase bd;
		private RowLineaPedidoAdapter rlpa;
		public SaveCarryDatabaseTask(aGuideDatabase bd_, RowLineaPedidoAdapter rl_) {
			bd = bd_;
			rlpa = rl_;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a background thread and returns true on failure. A null shopping database,
			// adapter or cart list counts as failure without touching the database.
			boolean error = true;
			if(bd.getShoppingDatabase() != null && rlpa != null && rlpa.getListaDePedidos() != null ){
				error = bd.getShoppingDatabase().addHistoricalCarryItem(rlpa.getListaDePedidos());
			}
			
			return error;
		}
		@Override
		protected void onPostExecute(Boolean error) {
			// Runs on the UI thread. getActivity is null once the fragment is detached, and the
			// toasts are skipped then.
			if(error){
				if(getActivity() != null)
					Toast.makeText(getActivity(), "Ha ocurrido un error inesperado. Por favor, inténtelo de nuevo más tarde", Toast.LENGTH_LONG).show();
			}else{
				
				if(getActivity() != null)
					Toast.makeText(getActivity(), "Compra realizada. Vea más información en el Historial de compras", Toast.LENGTH_LONG).show();
				//limpiar el fragment
				if(rlpa.getListaDePedidos() != null ){
					// cleanCarryData clears the saved cart and resets the CarryData singleton
					// before the adapter reloads.
					rlpa.getListaDePedidos().cleanCarryData();
					rlpa.reloadCarryData();
					// Emptying the new cart redraws the list and its total.
					rlpa.removeAllPedidos();
				}
				rlpa = null;
				bd = null;

			}
			
			super.onPostExecute(error);
		}
		
		@Override	
		protected void onCancelled() {
			// Shown when the task is cancelled instead of finishing.
			Toast.makeText(getActivity(), "Ha ocurrido un error inesperado. Por favor, inténtelo de nuevo más tarde", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The home item is consumed here with no further action.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// Clears any menu items and sets the activity title.
    	menu.clear();
    	
        getActivity().setTitle("Carrito");      
        
    }

}
