/*
 * Binds each of the attraction's extra-information entries to the shared featured-row layout,
 * showing only its icon and its first text. texts, icons and ids are parallel arrays read at the
 * same position, so icons and ids must be at least as long as texts, which alone sets the row
 * count. The primary text color is applied once, when a row is first inflated, and is kept when
 * the row is recycled.
 */
package com.daldetor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.daldetor.store.Preferences;
import com.fennolin.guide.R;

/**
 * The "more info" rows of an attraction: an icon and a text of one or more lines (address,
 * phone, email, web, schedules, rates, video).
 */
public class NewMoreInfoAttractionListBaseAdapter extends BaseAdapter {

	private String[] texts;
	private int[] icons;
	private int[] ids;
	private LayoutInflater mInflater;
	private Preferences prefs;

	public NewMoreInfoAttractionListBaseAdapter(SherlockFragmentActivity context, String[] texts, int[] icons, int[] ids) {
		this.texts = texts;
		this.icons = icons;
		this.ids = ids;
		mInflater = LayoutInflater.from(context);
		prefs = Preferences.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The second text and the arrow are hidden only on inflation; recycled rows come from this
		// same adapter and already have them hidden, so each bind only replaces the text and the
		// icon.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_featured, null);
			convertView.findViewById(R.id.text2_features).setVisibility(View.GONE);
			convertView.findViewById(R.id.arrow_features).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.text1_features)).setTextColor(prefs.getPrimaryTextColor());
		}
		((TextView) convertView.findViewById(R.id.text1_features)).setText(texts[position]);
		((ImageView) convertView.findViewById(R.id.icon_features)).setImageResource(icons[position]);
		return convertView;
	}

	@Override
	public int getCount() {
		return texts != null ? texts.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	/**
	 * The id comes from the caller's ids array rather than from the position, so a click handler
	 * gets the entry's own id.
	 */
	@Override
	public long getItemId(int position) {
		return ids[position];
	}
}
