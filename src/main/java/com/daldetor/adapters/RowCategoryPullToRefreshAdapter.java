/*
 * Binds category rows onto the shared featured layout through a view holder: a name, a secondary
 * line, a remote icon and a theme arrow. Every optional array is checked against the position, so
 * counts, descriptions, urls and subcategoriesCount may be null or shorter than items. Only items
 * sets the row count.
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
 * Category list: name, number of places and icon. A category with subcategories shows the
 * arrow. The subcategory counts may be fewer than the names (subcategory lists pass none).
 */
public class RowCategoryPullToRefreshAdapter extends BaseAdapter {

	private Activity context;
	private String[] items;
	private String[] descriptions;
	private String[] counts;
	private String[] urls;
	private int[] subcategoriesCount;
	private LayoutInflater mInflater;
	private Preferences prefs;

	public RowCategoryPullToRefreshAdapter(Activity cont, String[] elem, String[] descriptions, String[] counts,
			String[] urls, int[] subcategoriesCount) {
		context = cont;
		items = elem;
		this.descriptions = descriptions;
		this.counts = counts;
		this.urls = urls;
		this.subcategoriesCount = subcategoriesCount;
		mInflater = LayoutInflater.from(cont);
		prefs = Preferences.getInstance(cont);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches the four child views, and the text colors are set once here, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_featured, null);
			holder = new ViewHolder();
			holder.text1CategoryRow = (TextView) convertView.findViewById(R.id.text1_features);
			holder.text2CategoryRow = (TextView) convertView.findViewById(R.id.text2_features);
			holder.iconCategoryRow = (ImageView) convertView.findViewById(R.id.icon_features);
			holder.arrowCategoryRow = (ImageView) convertView.findViewById(R.id.arrow_features);
			holder.text1CategoryRow.setTextColor(prefs.getPrimaryTextColor());
			holder.text2CategoryRow.setTextColor(prefs.getSecondaryTextColor());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text1CategoryRow.setText(items[position]);
		// The count takes priority over the description. When both are missing or too short, the
		// second line is set to null and so cleared.
		String count = counts != null && position < counts.length ? counts[position] : null;
		holder.text2CategoryRow.setText(count != null ? count : (descriptions != null && position < descriptions.length ? descriptions[position] : null));
		// A null url is passed when urls is too short. The icon's shape follows the circle-icon
		// preference.
		ExternalBitmapWorkerTask.loadIcon(context, holder.iconCategoryRow,
				urls != null && position < urls.length ? urls[position] : null,
				MemoryCache.getInstance(context).getMemoryCache(), prefs.isIconShapeTypeCircle());
		// Example: with five items and a subcategoriesCount of length three, positions 3 and 4
		// have no arrow.
		boolean hasSubcategories = subcategoriesCount != null && position < subcategoriesCount.length && subcategoriesCount[position] > 0;
		holder.arrowCategoryRow.setImageResource(Utils.getThemeDrawable(context, "ic_navigation_next_item"));
		// INVISIBLE rather than GONE keeps the arrow's space, so the text lines up whether or not
		// a row has subcategories.
		holder.arrowCategoryRow.setVisibility(hasSubcategories ? View.VISIBLE : View.INVISIBLE);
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

	/**
	 * Stored as the row's tag when the row is inflated and read back when it is recycled.
	 */
	private static class ViewHolder {
		TextView text1CategoryRow;
		TextView text2CategoryRow;
		ImageView iconCategoryRow;
		ImageView arrowCategoryRow;
	}

	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter() {
		// After this call getCount returns 0.
		context = null;
		items = null;
		descriptions = null;
		counts = null;
		urls = null;
		subcategoriesCount = null;
		mInflater = null;
		prefs = null;
	}
}
