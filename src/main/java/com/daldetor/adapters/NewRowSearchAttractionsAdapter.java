/*
 * Shows search results as rows of a name and an icon, taking the text and icon address for each
 * position from the parallel arrays items and urls. getView reuses rows through a ViewHolder and
 * loads each icon asynchronously through the shared memory cache, drawn circular when the stored
 * preference says so. cleanAdapter releases the arrays, inflater, context and preferences and
 * unbinds the parent captured on the first getView call.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.memory.MemoryCache;
import com.daldetor.store.Preferences;
import com.fennolin.guide.R;

public class NewRowSearchAttractionsAdapter extends BaseAdapter{

	//###################################################################################
	//Attributes
	//###################################################################################
	private Activity context;
	/**
	 * Row texts; its length sets the row count.
	 */
	private String[] items;
	private LayoutInflater mInflater;
	private ViewGroup container;
	/**
	 * Icon addresses indexed in step with items, so it needs at least as many entries as items.
	 */
	private String[] urls;
	private Preferences prefs;
	
	//###################################################################################
	//Constructor
	//###################################################################################

	public NewRowSearchAttractionsAdapter(Activity cont, String[] elem, String[] urls){
		context = cont;
		items = elem;
		this.urls = urls;
		this.mInflater = LayoutInflater.from(cont);
		this.container = null;
		this.prefs = Preferences.getInstance(cont);
	}

	//###################################################################################
	//Adapter methods
	//###################################################################################
	public View getView(final int position, View convertView, ViewGroup container) {
		// Only the first parent is kept; cleanAdapter later unbinds it.
		if(this.container == null){
			this.container = container;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_search_content, null);
			holder = new ViewHolder();
			holder.text1AttractionRow = (TextView)convertView.findViewById(R.id.text1_features);
			holder.iconAttractionRow = (ImageView)convertView.findViewById(R.id.icon_features);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The old text is cleared before the new one is set on a recycled row.
		freeTextMemory(holder.text1AttractionRow);
		holder.text1AttractionRow.setText(items[position]);
		
		// The icon shape is read from the preferences on every bind, so a changed setting applies
		// to rows drawn afterwards.
		ExternalBitmapWorkerTask.loadIcon(context, holder.iconAttractionRow, urls[position], MemoryCache.getInstance(context).getMemoryCache(), prefs.isIconShapeTypeCircle());

		return convertView;
	}

	private void freeTextMemory(TextView text){
		if(text != null){
			text.setText(null);
		}
	}

	@Override
	public int getCount() {
		// Gives zero rows after cleanAdapter has released the items.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}


	//###################################################################################
	//Static Subclass
	//###################################################################################

	/** * Defines el tipo "ViewHolder" que permite almancenar los datos que se presentar√°n del item que viene de la clase "Row" */
	private static class ViewHolder {
		TextView text1AttractionRow;               // variable que almacena el texto del objeto "Row"
		ImageView iconAttractionRow;
	}

	//###################################################################################
	//Other Methods
	//###################################################################################
	
	public void cleanAdapter(){
		this.context = null;
		this.items = null;
		this.mInflater = null;
		this.urls = null;
		this.prefs = null;
		// The parent is unbound last and its reference is kept.
		unbindDrawables(this.container);
	}
	
	/**
	 * Unbind all the View and its children
	 */
	private void unbindDrawables(View view) {
		if(view != null){
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException from removeAllViews, so it is
				// cleared with removeAllViewsInLayout; other groups use removeAllViews.
				if(view instanceof AdapterView<?>){
					((ViewGroup) view).removeAllViewsInLayout();
				}else{
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}
}
