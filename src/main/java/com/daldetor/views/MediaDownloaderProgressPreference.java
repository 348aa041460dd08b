/*
 * Preference row that shows a small indeterminate spinner. The spinner is created once, with the
 * preference, and outlives each row view. onCreateView inflates the row layout, and onBindView
 * moves the same ProgressBar into that layout's container, taking it out of any earlier parent.
 * startProgressBar and stopProgressBar only toggle its visibility, so they work whether or not the
 * row is currently shown.
 */
package com.daldetor.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fennolin.guide.R;

public class MediaDownloaderProgressPreference extends Preference {

	private final String TAG = this.getClass().getName();
	private ProgressBar progressBar;
	
	public MediaDownloaderProgressPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initPreference(context);
	}
	
	public MediaDownloaderProgressPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		initPreference(context);
	}
	
	private void initPreference(Context context){
		
		// Created hidden; only startProgressBar makes it visible.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
		
	}
	
	@Override
    protected View onCreateView(ViewGroup parent) {
		// Returns null if inflation fails, with the failure logged.
		RelativeLayout layout = null;

        try {
            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout)mInflater.inflate(R.layout.media_downloader_progress_preference, parent, false);
        } catch (Exception e) {
            Log.e(TAG, "Error creating progressbar preference", e);
        }

        return layout;
	}
	
	@Override
    public void onBindView(View view) {
		super.onBindView(view);

        try {
            // move our progress bar into place
            ViewParent oldContainer = progressBar.getParent();
            ViewGroup newContainer = (ViewGroup)view.findViewById(R.id.progressBarPrefContainer);

            // A view can have only one parent, so it must leave the old container before addView.
            // When it is rebound into the same container, nothing moves.
            if (oldContainer != newContainer) {
                // move progress bar to new container
                if (oldContainer != null) {
                    ((ViewGroup)oldContainer).removeView(progressBar);
                }

                // Clears whatever the layout put in the container, so the spinner is its only
                // child.
                newContainer.removeAllViews();
                newContainer.addView(progressBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } catch (Exception ex) {
            // Failures such as a layout without the container are logged rather than thrown, which
            // leaves the row without a spinner.
            Log.e(TAG, "Error binding view: " + ex.toString());
        }
	}
	
	public void startProgressBar(){
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}
	
	public void stopProgressBar(){
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
}
