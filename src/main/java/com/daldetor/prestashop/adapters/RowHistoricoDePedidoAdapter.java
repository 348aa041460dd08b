/*
 * Binds a list of ItemPedidos orders to list rows, each showing an order's date, state and total.
 * getView inflates a row layout only when no recycled view is given, keeps its three text views in
 * a ViewHolder stored as the view's tag, and fills them from the list entry at that position. The
 * first parent seen is kept so that cleanAdapter, after releasing each order's data, can detach
 * drawable callbacks and remove child views from that container.
 */
package com.daldetor.prestashop.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetor.prestashop.model.ItemPedidos;
import com.fennolin.guide.R;

import java.util.ArrayList;

public class RowHistoricoDePedidoAdapter extends BaseAdapter {
	
	/**
	 * Held by reference; cleanAdapter calls cleanList on every entry and then drops the list,
	 * after which getCount reports 0.
	 */
	private ArrayList<ItemPedidos> list;
	private LayoutInflater mInflater;
	private ViewGroup container;
	private FragmentManager fm;
	
	public RowHistoricoDePedidoAdapter(Context cont, FragmentManager fm, ArrayList<ItemPedidos> list){
		this.list = list;
		mInflater = LayoutInflater.from(cont);
		container = null;
		this.fm = fm;
	}	
	
	public RowHistoricoDePedidoAdapter(Context cont, ArrayList<ItemPedidos> list){
		this.list = list;
		mInflater = LayoutInflater.from(cont);
		container = null;
		this.fm = null;
	}

	public FragmentManager getFm() {
		return fm;
	}

	public void setFm(FragmentManager fm) {
		this.fm = fm;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Only the first parent is recorded, and that is the view tree cleanAdapter later tears
		// down.
		if(container == null) {
			container = parent;
		}
		
		if(convertView==null){
		LayoutInflater inflater = mInflater;
		convertView = inflater.inflate(R.layout.prestashop_row_historico_pedido, null);
		
		holder = new ViewHolder();
		holder.text1PedidoRow = (TextView) convertView.findViewById(R.id.text1_date);
        holder.text2PedidoRow = (TextView) convertView.findViewById(R.id.text2_state);
        holder.text3PedidoRow = (TextView) convertView.findViewById(R.id.text3_total_cost);

        convertView.setTag(holder);
		}
		else{
			//Recuperamos la vista que contiene ya el layout necesario
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each field is blanked before its new value is set, so a recycled row shows only the
		// current order's text.
		freeTextMemory(holder.text1PedidoRow);
  		holder.text1PedidoRow.setText(list.get(position).getDate());
  		freeTextMemory(holder.text2PedidoRow);
  		holder.text2PedidoRow.setText(list.get(position).getState());
  		freeTextMemory(holder.text3PedidoRow);
  		holder.text3PedidoRow.setText(list.get(position).getTotalCount());
		
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list, as after cleanAdapter, is shown as an empty list instead of failing.
		return (list != null) ? list.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void cleanAdapter(){
		if(list != null){		
			for(ItemPedidos i : list){
				i.cleanList();
			}
			list = null;
		}
		mInflater = null;
		// Runs even when the list was already null, so a second cleanAdapter call only repeats the
		// view teardown on the same container.
		unbindDrawables(container);
	}
	
	/**
	 * Depth-first: each view's background callback is detached, each ViewGroup's children are
	 * handled before their parent, and then the parent's children are removed with
	 * removeAllViewsInLayout.
	 */
	private void unbindDrawables(View view) {
	    if (view == null)
	        return;
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViewsInLayout();
	    }
	}
	
	private void freeTextMemory(TextView text){
		if(text != null)
			text.setText(null);
	}

	/**
	 * Creamos la clase para almacenar la vista que contenga 
	 * el layout necesario. De esta manera solo se llama a
	 * inflater cuando se necesite crear una nueva vista del
	 * layout, el resto se obtienen directamente a partir de
	 * "getTag"
	 */
	private static class ViewHolder {
	    TextView text1PedidoRow;
	    TextView text2PedidoRow;
	    TextView text3PedidoRow;
	}
}
