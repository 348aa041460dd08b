/*
 * Preference entry whose widget area holds a Twitter share button. Each constructor builds the
 * button at 64 dp high. onCreateView wraps it in a right-aligned horizontal layout once, then
 * returns that same layout on later calls.
 */
package com.twitter.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldetor.utils.Utils;

	public class TwitterButtonPreference extends Preference {
		
		private LinearLayout layout = null;
		private ShareOnTwitterButton twitterButton;
		
		public TwitterButtonPreference(Context context) {
		    super(context);
		    initButton(context);
		}

		public TwitterButtonPreference(Context context, AttributeSet attrs) {
		    super(context, attrs);
		    initButton(context);
		}

		public TwitterButtonPreference(Context context, AttributeSet attrs,
		    int defStyle) {
		    super(context, attrs, defStyle);
		    initButton(context);
		}

		@Override
		protected View onCreateView(ViewGroup parent) {
			// The layout is cached so the button is added to a parent only once; a new layout on
			// each call would try to give the same button view a second parent.
			if (layout == null) {
				layout = new LinearLayout(getContext());
				layout.setGravity(Gravity.RIGHT);
				layout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
				layout.addView(twitterButton, 0);
				// The layout takes the platform widget_frame id, the id that Preference layouts
				// use for their widget area.
				layout.setId(android.R.id.widget_frame);
			}

			return layout;
		}
		
		public ShareOnTwitterButton getTwitterButton() {
			return twitterButton;
		}
		
		public void initButton(Context context) {
			twitterButton = new ShareOnTwitterButton(context);
			twitterButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dipsToPixels(context,64)));
		}
	}
