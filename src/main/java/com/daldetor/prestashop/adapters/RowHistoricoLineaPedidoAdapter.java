/*
 * Binds the lines of a single ItemPedidos order to list rows showing product name, category,
 * quantity and line price. getView reuses recycled row views through a ViewHolder kept in the view
 * tag and reads each line with getItemPedido(position), so positions run from 0 to one less than
 * that order's getCount(). The first parent passed to getView is kept so that cleanAdapter, after
 * emptying the order with removeAllData, can detach drawable callbacks and remove child views from
 * that container.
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
import com.daldetor.prestashop.utils.Utils;
import com.fennolin.guide.R;

public class RowHistoricoLineaPedidoAdapter extends BaseAdapter {
	
	/**
	 * A single order whose lines are the rows; its getCount gives the row count and cleanAdapter
	 * empties it through removeAllData.
	 */
	private ItemPedidos list;
	private LayoutInflater mInflater;
	private ViewGroup container;
	private FragmentManager fm;
	
	public RowHistoricoLineaPedidoAdapter(Context cont, FragmentManager fm, ItemPedidos list){
		this.list = list;
		mInflater = LayoutInflater.from(cont);
		container = null;
		this.fm = fm;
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
		// Only the first parent is kept; it is the container cleanAdapter later unbinds.
		if(container == null) {
			container = parent;
		}
		
		if(convertView==null){
		LayoutInflater inflater = mInflater;
		convertView = inflater.inflate(R.layout.prestashop_row_historico_pedido_detalle, null);
		
		holder = new ViewHolder();
		holder.text1LineaPedidoRow = (TextView) convertView.findViewById(R.id.text1_product);
        holder.text2LineaPedidoRow = (TextView) convertView.findViewById(R.id.text2_category);
        holder.text3LineaPedidoRow = (TextView) convertView.findViewById(R.id.text3_cantidad);
        holder.text4LineaPedidoRow = (TextView) convertView.findViewById(R.id.text4_price);

        convertView.setTag(holder);
		}
		else{
			//Recuperamos la vista que contiene ya el layout necesario
			holder = (ViewHolder) convertView.getTag();
		}
		
        // Clearing before setting means a recycled row never keeps the previous line's text if a
        // new value is empty.
        freeTextMemory(holder.text1LineaPedidoRow);
  		holder.text1LineaPedidoRow.setText(list.getItemPedido(position).getName());
  		freeTextMemory(holder.text2LineaPedidoRow);
        holder.text2LineaPedidoRow.setText(list.getItemPedido(position).getCategory());
        freeTextMemory(holder.text3LineaPedidoRow);
        // Quantity gets a unit suffix, so a quantity of 3 is shown as "3 u.".
        holder.text3LineaPedidoRow.setText(list.getItemPedido(position).getCantidad()+" u.");
        freeTextMemory(holder.text4LineaPedidoRow);
        // Quantity, unit price and currency all go to Utils.calculateTotalPrice, whose result is
        // the text shown in the price column.
        holder.text4LineaPedidoRow.setText(Utils.calculateTotalPrice(list.getItemPedido(position).getCantidad(), list.getItemPedido(position).getPrecio(),
        		list.getItemPedido(position).getCurrency()));

		return convertView;
	}

	@Override
	public int getCount() {
		// Returns 0 once cleanAdapter has released the order, so the list view asks for no rows
		// from a null order.
		return ((list != null) ? list.getCount(): 0);
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Empties the very ItemPedidos passed to the constructor, so any other code holding that
	 * object sees it emptied too.
	 */
	public void cleanAdapter(){
		if(list != null){
			list.removeAllData();
			list = null;
		}
		mInflater = null;
		unbindDrawables(container);
	}
	
	/**
	 * Recursively detaches each background's callback and removes every ViewGroup's children once
	 * their own subtrees are handled.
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
		TextView text1LineaPedidoRow;
        TextView text2LineaPedidoRow;
        TextView text3LineaPedidoRow;
        TextView text4LineaPedidoRow;
	}
}
