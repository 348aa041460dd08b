/*
 * Shows the lines of the shopping cart held in the CarryData singleton and lets the user edit
 * them: tapping a quantity opens a ModifyCarryDialog for that line and tapping the delete icon
 * removes it. Each change goes to CarryData, then notifyDataSetChanged, then the total TextView is
 * refreshed, which also writes the total back into the cart through setTotalCount. An optional
 * date TextView shows the cart's stored date, stamped with the current local time when a line is
 * added to an empty undated cart and reset to the "Fecha" placeholder when removeLineaPedido
 * leaves the cart's list empty.
 */
package com.daldetor.prestashop.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.prestashop.model.CarryData;
import com.daldetor.prestashop.model.ItemPedido;
import com.daldetor.prestashop.ui.ModifyCarryDialog;
import com.daldetor.prestashop.utils.Utils;
import com.fennolin.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RowLineaPedidoAdapter extends BaseAdapter {
	
	/**
	 * Shared CarryData instance rather than an adapter-owned list, so every change made here is
	 * visible to other code and cleanAdapter leaves the cart lines intact.
	 */
	private CarryData list;
	private LayoutInflater mInflater;
	private ViewGroup container;
	private FragmentManager fm;
	private TextView totalPrice;
	private TextView dateTime;
	
	public RowLineaPedidoAdapter(Context cont, FragmentManager fm, TextView totalPrice, TextView date){
		list = CarryData.getInstance();
		mInflater = LayoutInflater.from(cont);
		container = null;
		this.fm = fm;
		this.totalPrice = totalPrice;
		dateTime = date;
		// Date is set before the total; with an empty cart and no stored date this stamps the
		// current time into the cart.
		setLocalTimeNewPedido(dateTime);
		setTotalPriceNewPedido(totalPrice);
	}	
	
	/**
	 * Built without a date view or FragmentManager, so date updates are skipped and quantity taps
	 * open no dialog.
	 */
	public RowLineaPedidoAdapter(Context cont, TextView totalPrice){
		list = CarryData.getInstance();
		mInflater = LayoutInflater.from(cont);
		container = null;
		this.fm = null;
		this.totalPrice = totalPrice;
		setTotalPriceNewPedido(totalPrice);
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
		if(container == null) {
			container = parent;
		}
		
		if(convertView==null){
		LayoutInflater inflater = mInflater;
		convertView = inflater.inflate(R.layout.prestashop_row_items_pedido, null);
		
		holder = new ViewHolder();
		holder.text1LineaPedidoRow = (TextView) convertView.findViewById(R.id.text1_product);
        holder.text2LineaPedidoRow = (TextView) convertView.findViewById(R.id.text2_category);
        holder.text3LineaPedidoRow = (TextView) convertView.findViewById(R.id.text3_cantidad);
        holder.text4LineaPedidoRow = (TextView) convertView.findViewById(R.id.text4_price);
        holder.deleteIconLineaPedidoRow = (ImageView) convertView.findViewById(R.id.delete_product);

        convertView.setTag(holder);
		}
		else{
			//Recuperamos la vista que contiene ya el layout necesario
			holder = (ViewHolder) convertView.getTag();
		}
		
		     
		//Asignamos fila por fila una referencia al item correspondiente
		//para que en caso de un dialogo editable, sea el item seleccionado el
		//que se elimine
		final int pos = position;
        freeTextMemory(holder.text1LineaPedidoRow);
  		holder.text1LineaPedidoRow.setText(list.getItemPedido(position).getName());
  		freeTextMemory(holder.text2LineaPedidoRow);
        holder.text2LineaPedidoRow.setText(list.getItemPedido(position).getCategory());
        freeTextMemory(holder.text3LineaPedidoRow);
        holder.text3LineaPedidoRow.setText(list.getItemPedido(position).getCantidad()+" u.");
        //Cambio la cantidad por un dialogo que se edita manualmente
        holder.text3LineaPedidoRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The line is read again at click time, so the dialog gets whatever line is at pos
				// when tapped.
				showEditDialog(list.getItemPedido(pos), pos);
			}
        	
        });
        freeTextMemory(holder.text4LineaPedidoRow);
        
     //Calculamos el precio completo (price*count)
        holder.text4LineaPedidoRow.setText(Utils.calculateTotalPrice(list.getItemPedido(position).getCantidad(), list.getItemPedido(position).getPrecio(),
        		list.getItemPedido(position).getCurrency()));
     //Añadimos listener a la imagen para eliminar un elemento de la lista
       holder.deleteIconLineaPedidoRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pos is rebound each time the row is filled, so a recycled row deletes the line
				// it currently shows.
				removeLineaPedido(pos);
			}
    	   
       });

		return convertView;
	}
	
	private void showEditDialog(ItemPedido item, int position) {
		
		// Without a FragmentManager the quantity tap does nothing.
		if(fm != null){
	    FragmentManager fm = this.fm;
	    ModifyCarryDialog editNameDialog = new ModifyCarryDialog(item, position);
	    editNameDialog.show(fm, "fragment_edit_name");
		}

	}

	@Override
	public int getCount() {
		// Returns 0 when the cart reference is null.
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
	 * Releases only view references; the cart data stays in CarryData.
	 */
	public void cleanAdapter(){
		mInflater = null;
		unbindDrawables(container);
		totalPrice = null;
		dateTime = null;
	}
	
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
	
	public void addNuevaLineaPedido(ItemPedido list_item) {
		if((list != null)){
			// Called before the line is added, so for the first line of an undated cart the count
			// is still 0 and the current time is stamped; for later lines the stored date is shown
			// unchanged.
			setLocalTimeNewPedido(dateTime);
			list.addNuevaLineaPedido(list_item);
			notifyDataSetChanged();
			setTotalPriceNewPedido(totalPrice);
		}
	}
	
	public void removeLineaPedido(int position){
		// Negative or out-of-range positions are ignored without any change or refresh.
		if((list != null) && (position >= 0) && (position < list.getCount())){
			list.removeLineaPedido(position);
			notifyDataSetChanged();
			setTotalPriceNewPedido(totalPrice);
			// Runs after removal, so removing the last line lets the cart's list report 0 and the
			// date is reset to the placeholder.
			clearLocalTimeNewPedido(dateTime);
		}
	}
	
	/**
	 * Unlike removeLineaPedido, this does not reset the shown or stored date.
	 */
	public void removeAllPedidos(){
		if((list != null)){
			//Se recorre desde el final para no saltar elementos al eliminar
			for(int i = list.getCount() - 1; i >= 0; i--){
				list.removeLineaPedido(i);
			}
			notifyDataSetChanged();
			setTotalPriceNewPedido(totalPrice);
		}
	}
	
	/**
	 * Replaces the line in place; positions outside 0 to getCount()-1 are ignored.
	 */
	public void modifyLineaPedido(int position, ItemPedido newItem) {
		if((list != null) && (position >= 0) && (position < list.getCount())){
			list.modifyLineaPedido(position, newItem);
			notifyDataSetChanged();
			setTotalPriceNewPedido(totalPrice);
		}
	}
	
	/** Devuelve el coste total de la lista de pedidos */
	public String calculateTotalPrice(){
		// Sum of unit price times quantity over every non-null line.
		float total = 0;
		String currency = null;
		
		if(list != null){
			for(int i=0; i < list.getCount(); i++){
				if(list.getItemPedido(i) != null){
					// Currency comes only from the line at index 0; if that line is null the
					// currency stays null. Example: lines of 2.50×2 and 1.00×3 give 8.0 in the
					// first line's currency.
					if(i == 0){
						currency = list.getItemPedido(i).getCurrency();
					}
					total += list.getItemPedido(i).getPrecio()*list.getItemPedido(i).getCantidad();
				}
			}
		}
		return Utils.setPrice(total, currency);
	}
	
	public CarryData getListaDePedidos() {
		return list;
	}
	
	/**
	 * Three cases: a stored date is shown as is; with no stored date and an empty cart the current
	 * local time in MM/dd/yyyy HH:mm:ss is shown and saved; otherwise the "Fecha" placeholder is
	 * shown.
	 */
	private void setLocalTimeNewPedido(TextView time) {
		String timeStamp = "Fecha";
		if((list != null) && (time != null) && (list.getCarryDataList() != null)){
			if(list.getCarryDataList().getDate() != null){
				timeStamp = list.getCarryDataList().getDate();
			}else if(list.getCount() == 0){
				//Get the local time
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());

			    //Get the date today.
			    Date today = new Date();
                timeStamp = sdf.format(today);
                list.getCarryDataList().setDate(timeStamp);
			}
			if(timeStamp != null){
				time.setText(timeStamp);
			}
		}
	}
	
	/**
	 * With a null view nothing is computed, so the cart's stored total is only updated when a
	 * total view exists.
	 */
	private void setTotalPriceNewPedido(TextView price) {
		if(price != null){
		String total = calculateTotalPrice();
		price.setText(total);
		list.getCarryDataList().setTotalCount(total);
		}
	}
	
	/**
	 * Only acts when a date view exists, so without one the stored date is kept even for an empty
	 * cart.
	 */
	private void clearLocalTimeNewPedido(TextView time) {
		if((list != null) && (list.getCarryDataList() != null)){
			if(list.getCarryDataList().getCount() == 0){
				if(time != null){
					time.setText("Fecha");
	                list.getCarryDataList().setDate(null);
				}
			}
		}
	}  
	
	/**
	 * The adapter keeps whichever instance it fetched; this fetches it again so later reads and
	 * edits go to the current singleton.
	 */
	public void reloadCarryData() {
      //Recargamos la instancia del carrito
		list = CarryData.getInstance();	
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
        ImageView deleteIconLineaPedidoRow;
	}
}
