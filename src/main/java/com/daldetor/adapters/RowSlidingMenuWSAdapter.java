/*
 * Feeds a list of menu rows from arrays that run in step by position: titles, default icons,
 * optional icon addresses, types and sections. The constructor works out once which positions open
 * a section. getView then inflates a row or reuses a recycled one and sets its header, title, icon
 * and badge. A row with an icon address loads it through ExternalBitmapWorkerTask with the shared
 * memory cache; every other row takes the Drawable at the same index.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.amazonsns.LIGPushCounter;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.MenuItem;
import com.fennolin.guide.R;

/**
 * The entries of the sliding menu: title and icon (the one the guide gives, else the default), a
 * header above the first entry of each section, and the unread mentions on the profile entry.
 * Each row's content description is its menu type, which the menu listener reads.
 */
public class RowSlidingMenuWSAdapter extends BaseAdapter {

	private Activity context;
	private String[] titles;
	private Drawable[] defaultIcons;
	/**
	 * Icon addresses by position. A null array, a shorter array or a null entry all make that row
	 * fall back to defaultIcons.
	 */
	private String[] wsIcons;
	private String[] types;
	private String[] sections;
	/**
	 * True at the positions that start a section. It is sized to sections, so a position past its
	 * end never shows a header.
	 */
	private boolean[] sectionHeaders;
	private LayoutInflater mInflater;

	public RowSlidingMenuWSAdapter(Activity cont, String[] titles, Drawable[] defaultIcons, String[] wsIcons,
			String[] types, String[] sections) {
		context = cont;
		this.titles = titles;
		this.defaultIcons = defaultIcons;
		this.wsIcons = wsIcons;
		this.types = types;
		this.sections = sections;
		mInflater = LayoutInflater.from(cont);
		resetSectionTypesMenuItem();
	}

	/**
	 * Marks again the first entry of each section as the one that shows the section's header.
	 */
	public void resetSectionTypesMenuItem() {
		// With sections null the array is empty and no row gets a header. Example: sections {A, A,
		// B} gives {true, false, true}.
		sectionHeaders = new boolean[sections != null ? sections.length : 0];
		for (int i = 0; i < sectionHeaders.length; i++) {
			// A null section never gets a header. Each entry is compared only with the one just
			// before it, so a section that returns after another one shows its header a second
			// time.
			sectionHeaders[i] = sections[i] != null && (i == 0 || !sections[i].equals(sections[i - 1]));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_sliding_menu, null);
		}
		// Set on every bind because a recycled view still carries the type of the row it showed
		// before.
		convertView.setContentDescription(types[position]);
		TextView section = (TextView) convertView.findViewById(R.id.section_sliding_menu);
		// The bounds check lets sections be shorter than titles.
		if (position < sectionHeaders.length && sectionHeaders[position]) {
			// Any section that is not the social one gets the general menu header.
			section.setText(MenuItem.SECTION_SOCIAL.equals(sections[position]) ? R.string.section_social : R.string.section_menu);
			section.setVisibility(View.VISIBLE);
		} else {
			section.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title_sliding_menu)).setText(titles[position]);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon_sliding_menu);
		// The loader shows a placeholder at once and cancels any load still pending on a recycled
		// row for a different address; the icon is never cropped round here.
		if (wsIcons != null && position < wsIcons.length && wsIcons[position] != null) {
			ExternalBitmapWorkerTask.loadIcon(context, icon, wsIcons[position], MemoryCache.getInstance(context).getMemoryCache(), false);
		} else {
			// Also replaces whatever image a recycled row still had.
			icon.setImageDrawable(defaultIcons[position]);
		}
		TextView badge = (TextView) convertView.findViewById(R.id.badge_sliding_menu);
		// Only the profile row reads the mention counter. Every other row gets 0, so a badge left
		// over on a recycled view is hidden.
		int mentions = MenuItem.MENU_PROFILE.equals(types[position]) ? LIGPushCounter.getInstance(context).getMentionsCounter() : 0;
		badge.setText(String.valueOf(mentions));
		badge.setVisibility(mentions > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public int getCount() {
		// The row count follows titles. types, and defaultIcons for rows without an address, must
		// be at least as long, or getView reads past their ends.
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
}
