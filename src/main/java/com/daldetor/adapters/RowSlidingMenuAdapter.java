/*
 * Builds the sliding menu adapter with no icon addresses, so every row shows the Drawable at its
 * own index in icons.
 */
package com.daldetor.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * The sliding menu's entries with only the local icons.
 */
public class RowSlidingMenuAdapter extends RowSlidingMenuWSAdapter {

	public RowSlidingMenuAdapter(Activity cont, String[] titles, Drawable[] icons, String[] types, String[] sections) {
		super(cont, titles, icons, null, types, sections);
	}
}
