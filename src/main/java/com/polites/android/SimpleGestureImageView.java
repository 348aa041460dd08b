/*
 * The constructor builds one touch listener, sized to the screen, and installs it as the view's
 * touch listener. Click listeners are handed to that touch listener, so a tap reaches them through
 * its touch handling.
 */
package com.polites.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * The gallery's image view without zoom: a tap on it is its click, through
 * SimpleGestureImageViewTouchListener.
 */
public class SimpleGestureImageView extends ImageView {

	private SimpleGestureImageViewTouchListener gestureImageViewTouchListener;

	public SimpleGestureImageView(Context context) {
		super(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		gestureImageViewTouchListener = new SimpleGestureImageViewTouchListener(this, metrics.widthPixels, metrics.heightPixels);
		super.setOnTouchListener(gestureImageViewTouchListener);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The click listener is not kept on the view itself; only the touch listener holds it.
		gestureImageViewTouchListener.setOnClickListener(l);
	}
}
