/*
 * Binds parallel arrays of attraction names, image names, urls and bundle flags to simple rows,
 * each with a title and an icon loaded from local assets by a worker task. All arrays are indexed
 * by row position, so each must be at least as long as the names array, which alone sets the row
 * count. cleanAdapter drops every array and the inflater, and unbinds the list captured on the
 * first getView call.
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

import com.daldetor.adapters.efficientloader.LocalAssetsBitmapWorkerTask2;
import com.fennolin.guide.R;

public class RowAttractionsAdapter  extends BaseAdapter{
	

    private Activity context;
    private String[] items;
    private String[] images;
    private String[] urls;
    private boolean[] bundlePreps;
    private LayoutInflater mInflater;
    private ViewGroup container;
    
    /**
     * The arrays are kept by reference, not copied, so later changes by the caller show up in rows
     * bound afterwards.
     */
    public RowAttractionsAdapter(Activity cont, String[] elem,String [] imgs,String [] urls,boolean[] bundlePreps) {
        context = cont;
        items = elem;
        images=imgs;
        this.urls=urls;
        this.bundlePreps=bundlePreps;
        mInflater=LayoutInflater.from(cont);
        container=null;
        
    }


	 @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		 // Only the first parent is kept, as the root that cleanAdapter unbinds.
		 if(container==null){
			 container=parent;
		 }
        ViewHolder holder;
        if (convertView==null){
        	convertView = mInflater.inflate(R.layout.row_featured,null);
        	holder=new ViewHolder();
        	holder.text1AttractionRow=(TextView) convertView.findViewById(R.id.text1_features);
        	holder.iconAttractionRow=(ImageView) convertView.findViewById(R.id.icon_features);
        	convertView.setTag(holder);
        }else{
        	holder=(ViewHolder) convertView.getTag();
        }
        freeTextMemory(holder.text1AttractionRow);
        holder.text1AttractionRow.setText(items[position]);
        // The same position indexes the image, url and bundle-flag arrays; a shorter array throws
        // for the later rows.
        LocalAssetsBitmapWorkerTask2.loadIcon(context,images[position], holder.iconAttractionRow,urls[position],bundlePreps[position]);
        return convertView;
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
        // Only the names array sets the count, which is zero when it is null, as it is after
        // cleanAdapter.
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
		ImageView iconAttractionRow;
	}
    /**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter(){
		context=null;
		items=null;
		images=null;
		bundlePreps=null;
		mInflater=null;
		urls=null;
		unbindDrawables(container);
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
				// AdapterView does not support removeAllViews, so its children are removed with
				// removeAllViewsInLayout; other groups use removeAllViews.
				if(view instanceof AdapterView){
					((ViewGroup)view).removeAllViewsInLayout();
				}else{
					((ViewGroup)view).removeAllViews();
				}
				
			}
		}
	}
	
   
}
