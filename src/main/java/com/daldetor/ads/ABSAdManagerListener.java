/*
 * Listens to ad events and turns off the action bar's indeterminate progress indicator on each one
 * (load, failure, open, close and leaving the app), logging the event first.
 */
package com.daldetor.ads;

import android.util.Log;

import com.actionbarsherlock.ActionBarSherlock;
import com.google.android.gms.ads.AdListener;

public class ABSAdManagerListener  extends AdListener {

	private ActionBarSherlock abs = null;
	
	public ABSAdManagerListener(ActionBarSherlock abs) {
		this.abs = abs;
	}

	@Override
    public void onAdLoaded() {
      Log.d("ABSadListener", "onAdLoaded");
      setProgressBarGone();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      String message = "onAdFailedToLoad: failed to receive ad (" + errorCode + ")";
      Log.d("ABSadListener", message);
      setProgressBarGone();

    }

    @Override
    public void onAdOpened() {
      Log.d("ABSadListener", "onAdOpened");
      setProgressBarGone();
    }

    @Override
    public void onAdClosed() {
      Log.d("ABSadListener", "onAdClosed");
      setProgressBarGone();
    }

    @Override
    public void onAdLeftApplication() {
      Log.d("ABSadListener", "onAdLeftApplication");
      setProgressBarGone();
    }
    
    /**
     * The null check lets callbacks that arrive after clearAdListener do nothing.
     */
    private void setProgressBarGone() {
		if (abs != null) {
			abs.setProgressBarIndeterminateVisibility(false);
		}    	
    }
    
    /**
     * Clear the ActionBarSherlock reference
     */
    public void clearAdListener() {
    	// Dropping the reference means later ad callbacks no longer touch the action bar;
    	// AdManager.destroyAd calls this after destroying the view.
    	if (abs != null) {
    		abs = null;
    	}
    }
	
}
