/*
 * Binds featured attractions onto the shared featured layout through a view holder: a name with a
 * star, categories, a remote icon and an arrow. items, cats and urls are read at the same position
 * and must be equally long, while ids is optional. The largeImage flag is fixed at construction
 * and only changes how icons are shaped.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.memory.MemoryCache;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

/**
 * Featured attractions: name, categories and icon. In the large-image style the image is the
 * attraction's first photo, shown uncropped.
 */
public class RowFeaturesPullToRefreshAdapter extends BaseAdapter {

	private Activity context;
	private int[] ids;
	private String[] items;
	private String[] cats;
	private String[] urls;
	private boolean largeImage;
	private LayoutInflater mInflater;
	private Preferences prefs;

	public RowFeaturesPullToRefreshAdapter(Activity cont, int[] ids, String[] elem, String[] cats, String[] urls, boolean largeImage) {
		context = cont;
		this.ids = ids;
		items = elem;
		this.cats = cats;
		this.urls = urls;
		this.largeImage = largeImage;
		mInflater = LayoutInflater.from(cont);
		prefs = Preferences.getInstance(cont);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Colors are set once per inflated row and kept when the row is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_featured, null);
			holder = new ViewHolder();
			holder.text1AttractionRow = (TextView) convertView.findViewById(R.id.text1_features);
			holder.text2AttractionRow = (TextView) convertView.findViewById(R.id.text2_features);
			holder.iconAttractionRow = (ImageView) convertView.findViewById(R.id.icon_features);
			holder.arrowAttractionRow = (ImageView) convertView.findViewById(R.id.arrow_features);
			holder.text1AttractionRow.setTextColor(prefs.getPrimaryTextColor());
			holder.text2AttractionRow.setTextColor(prefs.getSecondaryTextColor());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text1AttractionRow.setText(items[position]);
		// Every row here is featured, so the star is always set.
		holder.text1AttractionRow.setCompoundDrawablesWithIntrinsicBounds(Utils.getThemeDrawable(context, "ic_action_important_featured_item"), 0, 0, 0);
		holder.text2AttractionRow.setText(cats[position]);
		ExternalBitmapWorkerTask.loadIcon(context, holder.iconAttractionRow, urls[position],
				MemoryCache.getInstance(context).getMemoryCache(), !largeImage && prefs.isIconShapeTypeCircle());
		holder.arrowAttractionRow.setImageResource(Utils.getThemeDrawable(context, "ic_navigation_next_item"));
		return convertView;
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Example: with ids null, position 2 reports id 2, so a listener gets a real id only when
		// ids covers that position.
		return ids != null && position < ids.length ? ids[position] : position;
	}

	private static class ViewHolder {
		TextView text1AttractionRow;
		TextView text2AttractionRow;
		ImageView iconAttractionRow;
		ImageView arrowAttractionRow;
	}

	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter() {
		context = null;
		ids = null;
		items = null;
		cats = null;
		urls = null;
		mInflater = null;
		prefs = null;
	}
}
