/*
 * Replacement for the AR viewer SDK (com.dalvitor, not served by any registry): the distance bar the AR view shows over the camera.
 */
package com.dalvitor.apps.ARviewer.Overlays;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class CustomViews {

	private static double seekbarValue;

	/**
	 * A bar from 0 to max (steps of 1/steps of the unit), its value and an OK button whose parent is
	 * the returned view.
	 */
	public static View createSeekBars(Context context, double current, final double max, final String unit,
			final int steps, int min, View.OnClickListener ok) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundColor(Color.argb(200, 0, 0, 0));
		final TextView label = new TextView(context);
		label.setTextColor(Color.WHITE);
		SeekBar bar = new SeekBar(context);
		bar.setMax((int) (max * steps));
		seekbarValue = Math.max(min, Math.min(max, current));
		bar.setProgress((int) Math.round(seekbarValue * steps));
		label.setText(String.format("%.1f%s", seekbarValue, unit));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekbarValue = (double) progress / steps;
				label.setText(String.format("%.1f%s", seekbarValue, unit));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		Button button = new Button(context);
		button.setText(android.R.string.ok);
		button.setOnClickListener(ok);
		root.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(label);
		root.addView(button);
		return root;
	}

	/**
	 * The value the last bar shows, in its unit.
	 */
	public static double getSeekbarValue() {
		return seekbarValue;
	}
}
