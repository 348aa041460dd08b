/*
 * Binds category names to checkable text rows, using only the text at each position; the adapter
 * does not store the check state itself.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.daldetor.store.Preferences;
import com.fennolin.guide.R;

/**
 * The categories a near-by search may look in, each with a check mark; the list's choice mode
 * keeps the checks.
 */
public class RowNearByAdapter extends BaseAdapter {

	private String[] items;
	private String[] urls;
	private LayoutInflater mInflater;
	private Preferences prefs;

	public RowNearByAdapter(Activity cont, String[] elem, String[] urls) {
		items = elem;
		this.urls = urls;
		mInflater = LayoutInflater.from(cont);
		prefs = Preferences.getInstance(cont);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The text color is applied once per inflated row, so a recycled row only gets its new
		// name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_near_by, null);
			((CheckedTextView) convertView.findViewById(R.id.checkedtext)).setTextColor(prefs.getPrimaryTextColor());
		}
		((CheckedTextView) convertView.findViewById(R.id.checkedtext)).setText(items[position]);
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
		// Ids are positions, so the list's checked ids are indexes into items.
		return position;
	}

	/**
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter() {
		// After this call getCount returns 0.
		items = null;
		urls = null;
		mInflater = null;
		prefs = null;
	}
}
