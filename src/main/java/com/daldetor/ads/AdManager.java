/*
 * Static helpers that build a smart-banner AdView inside a LinearLayout, load it with a request
 * that can carry a birthday and gender, show or hide the container, and pass pause, resume and
 * destroy on to the view. onResumeAd builds the view itself when it is handed null, so it works
 * whether or not onCreateAd ran. destroyAd also clears the listener's action bar reference.
 */
package com.daldetor.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.ActionBarSherlock;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;

public class AdManager {

    public static ABSAdManagerListener createAdListener (ActionBarSherlock abs) {
    	return new ABSAdManagerListener(abs);
    }
	
	public static AdView onCreateAd(Activity act, boolean showAd, LinearLayout idLinear, ABSAdManagerListener adListener, String AdsID ){
		
	    AdView anuncio = null;
	    // When ads are off, no view is built and null is returned; the pause, resume and destroy
	    // helpers accept null.
	    if (showAd) {
	    	anuncio = loadAdView(act, idLinear, adListener, AdsID);
	    }
	    return anuncio;
	}
	
    public static AdView onResumeAd(Activity act, boolean showAd, LinearLayout idLinearMenu ,AdView anuncio, AdListener adListener, UserAdsManager userAdsManager, String AdsID){	    
	    if (showAd){
	           // The view is built lazily here, so the caller must keep the returned view for
	           // later calls; passing null again adds another view to the layout.
	           if (anuncio == null) {
	              anuncio = loadAdView(act, idLinearMenu, adListener, AdsID);
	            }
	           
	           AdRequest.Builder builder = new AdRequest.Builder();
	        
	           if(userAdsManager !=null){
		           	if(userAdsManager.getCalendar()!=null)
		           		builder.setBirthday(userAdsManager.getCalendar().getTime());
		           	if(userAdsManager.getGender()!=null){
		           		// The gender match is exact and case-sensitive: "male" sets 1 and "female"
		           		// sets 2, the request's male and female codes, and any other value leaves
		           		// gender unset.
		           		if(userAdsManager.getGender().equals("male"))
		           			builder.setGender(1);
		           		else if(userAdsManager.getGender().equals("female"))
		           			builder.setGender(2);
		           	}
			        
	               
	           }
	           
	           AdRequest adRequest = builder.build();

            // A new request is loaded on every call with showAd true, not only when the view was
            // just created.
            anuncio.loadAd(adRequest);
	      }
	    return anuncio;
	    
	}
	
    public static LinearLayout enableLinearAd (Activity act, boolean showAd, LinearLayout linAdView, int idLinear) {
    	// The layout is looked up by id only when the caller passes none; returning it lets the
    	// caller reuse it on the next call.
    	if (linAdView == null) {
    		linAdView = (LinearLayout) act.findViewById(idLinear);
    	}
    	if (linAdView != null) {
	   	    if (showAd) {
		    	    linAdView.setVisibility(View.VISIBLE);	    	    
		    	    linAdView.setBackgroundColor(act.getResources().getColor(R.color.abs__background_holo_dark));
	   	    } else {
	   	    	    linAdView.setVisibility(View.GONE);
	        }
    	}
    	return linAdView;
    }
    
	private static AdView loadAdView(Activity act, LinearLayout linAdView, AdListener adListener, String AdsID) {
		AdView anuncio = new AdView(act);
 	    anuncio.setAdUnitId(AdsID); //Ad unit ID
 	    // The smart banner size lets the ad's width follow the screen width.
 	    anuncio.setAdSize(AdSize.SMART_BANNER);  //Ad Size
 	    anuncio.setAdListener(adListener);	    
 	    if (linAdView != null) {
 	    	linAdView.addView(anuncio);	
 	    }
 	    return anuncio;
	}

	public static void resumeAd (AdView adView) {
		if (adView != null) {
			adView.resume();
		}
	}
    
   public static void pauseAd (AdView adView) {
	  if (adView != null) {
	 	  adView.pause();  	   
	  }
    }
   
   public static  void destroyAd (AdView adView, ABSAdManagerListener adListener) {
	  if (adView != null) {
	 	 adView.destroy();
	  }
	  if (adListener != null) {
		  adListener.clearAdListener();
	  }
   }
}
