/*
 * Lists the about entries as text rows with a trailing theme arrow, reusing the featured-row
 * layout with its icon and second text hidden. Titles come from items, and ids supplies optional
 * stable ids that fall back to the position. cleanAdapter drops every reference, after which
 * getCount reports zero rows.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

/**
 * The guide's information pages: a title and an arrow per row.
 */
public class RowAboutAdapter extends BaseAdapter {

	private Activity context;
	private int[] ids;
	private String[] items;
	private LayoutInflater mInflater;
	private Preferences prefs;

	public RowAboutAdapter(Activity cont, int[] ids, String[] elem) {
		context = cont;
		this.ids = ids;
		items = elem;
		mInflater = LayoutInflater.from(cont);
		prefs = Preferences.getInstance(cont);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The color, the hidden views and the arrow image are set once per inflated row, so a
		// recycled row only needs its title replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_featured, null);
			((TextView) convertView.findViewById(R.id.text1_features)).setTextColor(prefs.getPrimaryTextColor());
			convertView.findViewById(R.id.icon_features).setVisibility(View.GONE);
			convertView.findViewById(R.id.text2_features).setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.arrow_features)).setImageResource(Utils.getThemeDrawable(context, "ic_navigation_next_item"));
		}
		((TextView) convertView.findViewById(R.id.text1_features)).setText(items[position]);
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
		// Falls back to the position when ids is null or shorter than items. For example, with two
		// ids, position 3 gets id 3.
		return ids != null && position < ids.length ? ids[position] : position;
	}

	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter() {
		context = null;
		ids = null;
		items = null;
		mInflater = null;
		prefs = null;
	}
}
