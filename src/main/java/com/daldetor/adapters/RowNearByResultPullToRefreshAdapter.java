/*
 * Binds near-by results onto the shared featured layout, reading the name, featured flag,
 * categories, distance and icon url at the same position. All of these arrays must be at least as
 * long as items, which alone sets the row count.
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
 * Result of a near-by search: name, categories and distance in km of each attraction.
 */
public class RowNearByResultPullToRefreshAdapter extends BaseAdapter {

	private Activity context;
	private String[] items;
	private String[] urls;
	private String[] cats;
	private String[] distances;
	private boolean[] isFeatured;
	private LayoutInflater mInflater;
	private Preferences prefs;

	public RowNearByResultPullToRefreshAdapter(Activity cont, String[] elem, String[] urls, String[] cats,
			String[] distances, boolean[] isFeatured) {
		context = cont;
		items = elem;
		this.urls = urls;
		this.cats = cats;
		this.distances = distances;
		this.isFeatured = isFeatured;
		mInflater = LayoutInflater.from(cont);
		prefs = Preferences.getInstance(cont);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Colors are set once on inflation. The child views are looked up again on each bind,
		// since no holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_featured, null);
			((TextView) convertView.findViewById(R.id.text1_features)).setTextColor(prefs.getPrimaryTextColor());
			((TextView) convertView.findViewById(R.id.text2_features)).setTextColor(prefs.getSecondaryTextColor());
		}
		TextView name = (TextView) convertView.findViewById(R.id.text1_features);
		name.setText(items[position]);
		// The star appears only on featured rows; passing 0 removes it from a recycled row.
		name.setCompoundDrawablesWithIntrinsicBounds(
				isFeatured[position] ? Utils.getThemeDrawable(context, "ic_action_important_featured_item") : 0, 0, 0, 0);
		((TextView) convertView.findViewById(R.id.text2_features)).setText(cats[position] + " - " + distances[position] + " km");
		// Example: categories "Museum" and distance "1.2" give "Museum - 1.2 km"; the distance
		// string is shown as given. The icon shape follows the circle-icon preference.
		ExternalBitmapWorkerTask.loadIcon(context, (ImageView) convertView.findViewById(R.id.icon_features), urls[position],
				MemoryCache.getInstance(context).getMemoryCache(), prefs.isIconShapeTypeCircle());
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
		return position;
	}
}
