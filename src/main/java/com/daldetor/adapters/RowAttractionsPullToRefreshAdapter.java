/*
 * Binds parallel arrays of attraction names, categories, icon urls, featured flags and ids to rows
 * with a title, a subtitle, a remote icon and a trailing image. In normal mode every row shows a
 * navigation arrow and is unselected. In multi mode, rows whose position is in the checked set
 * draw their background as selected, and rows whose id is a stored favorite show a favorite marker
 * instead of the arrow. Changes to the mode, and most changes to the checks, call
 * notifyDataSetChanged so visible rows rebind. Favorite ids are reloaded from the database on
 * entering multi mode and on reset.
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
import com.daldetor.database.aGuideDatabase;
import com.daldetor.memory.MemoryCache;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

import java.util.HashSet;
import java.util.Vector;

public class RowAttractionsPullToRefreshAdapter  extends BaseAdapter{
	

    private Activity context;
    private String[] items;
    private int [] ids;
    private String[] urls;
    private boolean[] isFeatured;
    private String[] cats;
    private LayoutInflater mInflater;
    private ViewGroup container;
    /**
     * Positions, not ids, of the rows checked in multi mode.
     */
    private HashSet<Integer> checkedItems;
    /**
     * Favorite attraction ids; null until enterMultiMode or resetCheckedItems first loads them.
     */
    private Vector<Integer> idFavorites;
    private Preferences prefs;
    /**
     * Defaults to false, so rows bind in normal mode until enterMultiMode.
     */
    private boolean multiMode;
    
    public RowAttractionsPullToRefreshAdapter(Activity cont, String[] elem,String [] urls,String [] cats,boolean[] isFeatured,int [] ids){
        context = cont;
        items = elem;
        
        this.urls=urls;
        this.cats=cats;
        this.isFeatured=isFeatured;
        this.ids = ids;

        mInflater=LayoutInflater.from(cont);
        container=null;
        prefs = Preferences.getInstance(cont);
        checkedItems = new HashSet<Integer>();
    }


	 @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		 if(container==null){
			 container=parent;
		 }
        ViewHolder holder;
        if (convertView==null){
        	convertView = mInflater.inflate(R.layout.row_featured,null);
        	holder=new ViewHolder();
        	holder.text1AttractionRow=(TextView) convertView.findViewById(R.id.text1_features);
        	holder.text2AttractionRow=(TextView) convertView.findViewById(R.id.text2_features);
        	holder.iconAttractionRow=(ImageView) convertView.findViewById(R.id.icon_features);
        	holder.arrowAttractionRow=(ImageView) convertView.findViewById(R.id.arrow_features);
        	// Text colors are set only when a row is inflated; recycled rows keep them.
        	holder.text1AttractionRow.setTextColor(prefs.getPrimaryTextColor());
        	holder.text2AttractionRow.setTextColor(prefs.getSecondaryTextColor());
        	convertView.setTag(holder);
        }else{
        	holder=(ViewHolder) convertView.getTag();
        }
        freeTextMemory(holder.text1AttractionRow);
        freeTextMemory(holder.text2AttractionRow);
        holder.text1AttractionRow.setText(items[position]);
        
        // Featured rows get a leading theme drawable; it is cleared explicitly otherwise because a
        // recycled row may still carry it.
        if(isFeatured[position]){
        	holder.text1AttractionRow.setCompoundDrawablesWithIntrinsicBounds(Utils.getThemeDrawable(context, "ic_action_important_featured_item"),0,0,0);
        }else{
        	holder.text1AttractionRow.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        
        
        holder.text2AttractionRow.setText(cats[position]);
        
        // Whether the icon is drawn as a circle comes from the icon shape preference.
        ExternalBitmapWorkerTask.loadIcon(context,
				holder.iconAttractionRow,
				urls[position],
				MemoryCache.getInstance(context).getMemoryCache(), prefs.isIconShapeTypeCircle());
        
        // Background state is set in every branch because recycled rows may keep the selected
        // state. The negated attribute leaves state_selected out, so the drawable shows its
        // unselected look.
        if(multiMode){
        	 if(checkedItems.contains(position)){
        		 convertView.getBackground().setState(new int[]{android.R.attr.state_selected});
        	 }else{
        		 convertView.getBackground().setState(new int[]{-android.R.attr.state_selected});
        	 }
        	 
        	 // Favorites are matched by the row's id, not its position; with idFavorites null no
        	 // marker is shown.
        	 if(idFavorites!=null && idFavorites.contains(ids[position])){
        		 holder.arrowAttractionRow.setImageResource(R.drawable.ic_action_favorite_featured_list_pressed);
        		 holder.arrowAttractionRow.setVisibility(View.VISIBLE);
        	 }else{
        		 holder.arrowAttractionRow.setVisibility(View.GONE);
        	 }
        }else{
        	convertView.getBackground().setState(new int[]{-android.R.attr.state_selected});
        	holder.arrowAttractionRow.setImageResource(Utils.getThemeDrawable(context, "ic_navigation_next_item"));
        	holder.arrowAttractionRow.setVisibility(View.VISIBLE);
        }
       
        return convertView;
    }
    public void enterMultiMode(){
    	// Favorites are loaded before the flag is set, so the rebind below sees current data.
    	getFavoritesIds();
    	multiMode=true;
    	notifyDataSetChanged();
    }
    public void exitMultiMode(){
    	// Leaving multi mode also clears every check.
    	checkedItems.clear();
    	multiMode=false;
    	notifyDataSetChanged();
    }
   
    /**
     * Outside multi mode a check is recorded without a rebind, since rows don't show checks then.
     */
    public void setChecked(int pos, boolean checked) {
        if (checked) {
            checkedItems.add(pos);
        } else {
            checkedItems.remove(pos);
        }
        if (multiMode) {
            notifyDataSetChanged();
        }
    }
   
    public boolean isChecked(int pos) {
        return checkedItems.contains(pos);
    }
   
    public void toggleChecked(int pos) {
        // The casts only box the position; unlike setChecked, this method rebinds even outside
        // multi mode.
        if (checkedItems.contains((Integer) pos)) {
            checkedItems.remove((Integer) pos);
        } else {
            checkedItems.add((Integer) pos);
        }

        notifyDataSetChanged();
    }
   
    public HashSet<Integer> getCheckedItems() {
        // Returns the live set, not a copy; changes made through it alter the checks without a
        // rebind.
        return checkedItems;
    }
   
    public void resetCheckedItems() {
    	// Favorites are reloaded too, so markers reflect any change since multi mode was entered.
    	getFavoritesIds();
        checkedItems.clear();
        notifyDataSetChanged();
    }
    /**
     * method for update the ids favorite ids list
     */
    private void getFavoritesIds(){
    	// Replaces the whole favorites vector with the database's current ids.
    	idFavorites=aGuideDatabase.getInstance(context).getAllFavoritesIds();
    }
    
	
    
	 /**
		 * Method for free the memory in the textview in the row
		 * @param text
		 */
		private void freeTextMemory(TextView text){
			if(text!=null){
				text.setText(null);
			}
		}

	 @Override
    public int getCount() {
        return items!=null?items.length:0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    private static class ViewHolder{
		TextView  text1AttractionRow;
		TextView  text2AttractionRow;
		ImageView iconAttractionRow;
		ImageView arrowAttractionRow;
	}
    /**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter(){
		// After this, items is null, so getCount returns zero.
		context=null;
		items=null;
		mInflater=null;
		urls=null;
		unbindDrawables(container);
		prefs=null;
		cats=null;
		prefs=null;
	}
	/**
	 * Releases the drawable callbacks and removes the child views recursively
	 * @param view
	 */
	private void unbindDrawables(View view){
		if(view!=null){
			if(view.getBackground()!=null){
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup){
				for(int i=0;i<((ViewGroup)view).getChildCount();i++){
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				// AdapterView does not support removeAllViews, so the list itself uses
				// removeAllViewsInLayout.
				if(view instanceof AdapterView){
					((ViewGroup)view).removeAllViewsInLayout();
				}else{
					((ViewGroup)view).removeAllViews();
				}
				
			}
		}
	}
	
   
}
