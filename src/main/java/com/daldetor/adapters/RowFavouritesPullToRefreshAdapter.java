/*
 * Binds favourite attractions onto the shared featured layout and keeps a multi-select mode with a
 * set of checked positions. The fragment switches modes with enterMultiMode and exitMultiMode and
 * flips rows with toggleChecked. Each of these rebinds the list, so backgrounds and buttons follow
 * the new state. items, cats, urls and isFeatured are read at the same position, so all four must
 * be at least as long as items.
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
import com.daldetor.views.fragments.PullToRefreshFavoritesFragment;
import com.fennolin.guide.R;

import java.util.HashSet;

/**
 * Favourite attractions. In multi-select mode the checked rows are highlighted and each row shows
 * a delete button that removes that favourite through the fragment.
 */
public class RowFavouritesPullToRefreshAdapter extends BaseAdapter {

	private PullToRefreshFavoritesFragment fragment;
	private Activity context;
	private String[] items;
	private String[] cats;
	private String[] urls;
	private boolean[] isFeatured;
	private LayoutInflater mInflater;
	/**
	 * Holds the positions, not the ids, of the checked rows. It is emptied on leaving multi-select
	 * mode.
	 */
	private HashSet<Integer> checkedItems;
	private Preferences prefs;
	private boolean multiMode;

	public RowFavouritesPullToRefreshAdapter(PullToRefreshFavoritesFragment fragment, Activity cont, String[] elem,
			String[] cats, String[] urls, boolean[] isFeatured) {
		this.fragment = fragment;
		context = cont;
		items = elem;
		this.cats = cats;
		this.urls = urls;
		this.isFeatured = isFeatured;
		mInflater = LayoutInflater.from(cont);
		prefs = Preferences.getInstance(cont);
		checkedItems = new HashSet<Integer>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		// A featured row gets the theme star at the left of its name. Passing 0 clears the star,
		// so a recycled row does not keep another row's star.
		holder.text1AttractionRow.setCompoundDrawablesWithIntrinsicBounds(
				isFeatured[position] ? Utils.getThemeDrawable(context, "ic_action_important_featured_item") : 0, 0, 0, 0);
		holder.text2AttractionRow.setText(cats[position]);
		ExternalBitmapWorkerTask.loadIcon(context, holder.iconAttractionRow, urls[position],
				MemoryCache.getInstance(context).getMemoryCache(), prefs.isIconShapeTypeCircle());
		if (multiMode) {
			// The background's selected state marks checked rows. Setting the unselected state
			// explicitly resets a recycled row.
			convertView.getBackground().setState(checkedItems.contains(position)
					? new int[] { android.R.attr.state_selected } : new int[] { -android.R.attr.state_selected });
			holder.arrowAttractionRow.setImageResource(R.drawable.dislike_button);
			// Each bind installs a listener that captures this row's position, and the fragment
			// carries out the deletion.
			holder.arrowAttractionRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragment != null) {
						fragment.deleteItem(position);
					}
				}
			});
		} else {
			// Outside multi-select mode the background is always unselected, whatever was checked
			// before.
			convertView.getBackground().setState(new int[] { -android.R.attr.state_selected });
			holder.arrowAttractionRow.setImageResource(Utils.getThemeDrawable(context, "ic_navigation_next_item"));
			holder.arrowAttractionRow.setOnClickListener(null);
			// Setting a click listener leaves the view clickable even after the listener is
			// removed, so clickability is turned off to let taps reach the row.
			holder.arrowAttractionRow.setClickable(false);
		}
		return convertView;
	}

	public void enterMultiMode() {
		multiMode = true;
		notifyDataSetChanged();
	}

	public void exitMultiMode() {
		checkedItems.clear();
		multiMode = false;
		notifyDataSetChanged();
	}

	public boolean isChecked(int pos) {
		return checkedItems.contains(pos);
	}

	public void toggleChecked(int pos) {
		// remove returns false when the position was not checked, and the position is then added,
		// so a second toggle of the same position unchecks it.
		if (!checkedItems.remove(pos)) {
			checkedItems.add(pos);
		}
		notifyDataSetChanged();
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
		fragment = null;
		context = null;
		items = null;
		cats = null;
		urls = null;
		mInflater = null;
		prefs = null;
	}
}
