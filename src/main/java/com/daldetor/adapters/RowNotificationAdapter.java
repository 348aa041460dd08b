/*
 * Binds notifications with a title, description and date read at the same position, and marks the
 * first newCount rows as unread. All three arrays must be at least as long as titles, which sets
 * the row count.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennolin.guide.R;

/**
 * Received notifications, newest first; the first newCount rows are the unread ones and stand
 * out.
 */
public class RowNotificationAdapter extends BaseAdapter {

	private String[] titles;
	private String[] descriptions;
	private String[] dates;
	private int newCount;
	private LayoutInflater mInflater;

	public RowNotificationAdapter(Activity cont, String[] titles, String[] descriptions, String[] dates, int newCount) {
		this.titles = titles;
		this.descriptions = descriptions;
		this.dates = dates;
		this.newCount = newCount;
		mInflater = LayoutInflater.from(cont);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_notification, null);
		}
		// Example: newCount 2 marks positions 0 and 1; 0 marks none, and a value past the end
		// marks every row.
		boolean isNew = position < newCount;
		TextView title = (TextView) convertView.findViewById(R.id.title_notification);
		title.setText(titles[position]);
		// Style and background are set on every bind, in both branches, so a recycled unread row
		// does not keep its look.
		title.setTypeface(null, isNew ? Typeface.BOLD_ITALIC : Typeface.BOLD);
		((TextView) convertView.findViewById(R.id.text_notification)).setText(descriptions[position]);
		((TextView) convertView.findViewById(R.id.date_notification)).setText(dates[position]);
		// 0x00000000 has zero alpha, so read rows stay transparent.
		convertView.setBackgroundColor(isNew ? 0xFFFFF4D6 : 0x00000000);
		return convertView;
	}

	@Override
	public int getCount() {
		return titles != null ? titles.length : 0;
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
	 * Method for clean the adapter and release its references
	 */
	public void cleanAdapter() {
		// newCount is kept, but with titles null getCount returns 0, so no row is bound.
		titles = null;
		descriptions = null;
		dates = null;
		mInflater = null;
	}
}
