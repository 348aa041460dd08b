/*
 * Base screen for user profiles. It reads idProfile and myProfile from the launching intent and
 * lazily caches the preferences and database singletons. It handles up, back and logout, and runs
 * an ad banner through AdManager across the lifecycle. prepareAds builds the ad listener that
 * loadNewAd reuses, so it must run first. onResume and onPause forward to AdManager, and onDestroy
 * releases the ad and cached references.
 */
package com.daldetor.views.fragments.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.facebook.android.FacebookInstance;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;
import com.twitter.android.TwitterInstance;

public class ProfileBaseDetailActivity extends SherlockFragmentActivity {
    
    protected Preferences prefs;
    private aGuideDatabase bd;    
    
    private ABSAdManagerListener adListener;
    private AdView adView;
    private LinearLayout adContainer;
        
    protected boolean myProfile;
    
    protected int idProfile;
           
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and window feature are set before super.onCreate, since Android requires window
        // features to be requested before content is added.
        setTheme(Utils.BASE_THEME);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminate(true);
        	    	    	
    	super.onCreate(savedInstanceState);
    	
        Bundle b = getIntent().getExtras();
        if (b != null) {            
            // getInt yields 0 when the extra is absent.
            idProfile = b.getInt("idProfile");
            myProfile = b.getBoolean("myProfile", false);
        }
        
        // The global flag overrides whatever the intent asked for.
        if (!Constants.MY_PROFILE_ENABLED) {
            myProfile = false;
        }
        
        // Get needed stuff
        getPreferences();
        getDatabase();      
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                    break;                    
            case R.id.logout_profile_option:                
                // Logging out signs out of Facebook and Twitter, then relaunches the profile
                // screen as the user's own profile with id 0.
                closeSocialNetworks();
                restartActivity();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void closeSocialNetworks() {
    	if (getPreferences() != null) {            
            if (FacebookInstance.getInstance(this) != null) {
                FacebookInstance.getInstance(this).logoutFacebook();
            }

            // Clearing both stored ids makes the menu's profile entry fall back to id 0 on its
            // next use.
            getPreferences().resetTwitterAuth();
            
            getPreferences().setAppUserId(null);
            getPreferences().setAppUserTwitterId(null);
            
            TwitterInstance.getInstance(this).shutdown();            
        }
    }
    
    public void restartActivity() {
        Bundle b = new Bundle();

        b.putInt("idProfile", 0);
        b.putBoolean("myProfile", true);
        
        Intent intent = Utils.createIntent(this, UserProfileActivity.class);
        // CLEAR_TOP removes activities above an existing UserProfileActivity in the task instead
        // of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(b);
        startActivity(intent);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is emptied on every prepare, so this base class shows no option items.
        menu.clear();
        return true;
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    /**
     * Fetches the shared instance on first use and again after cleanBaseActivity has cleared it.
     */
    public Preferences getPreferences(){
        if(prefs == null){
            prefs = Preferences.getInstance(this);
        }
        return prefs;
    }

    public aGuideDatabase getDatabase(){
        if(bd == null){
            bd = aGuideDatabase.getInstance(this);
        }

        return bd;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {                    
            return(super.onKeyDown(keyCode, event));
        } 
    }
    
    public void prepareAds(){
        // Ads are used only when both the status and the ads-enabled preference are true.
        boolean useAds = (
            prefs.getStatus() && prefs.getADSEnabled() ? true : false);
        
        // This listener is reused by loadNewAd and released in cleanBaseActivity.
        adListener = new ABSAdManagerListener(getSherlock());
        
        adContainer = AdManager.enableLinearAd(this, useAds, adContainer, R.id.adView_linear);
                
        adView = AdManager.onCreateAd(this, useAds, adContainer, adListener, prefs.getADMOBKey());
    }
    
    public void loadNewAd(){
        boolean useAds = (
            prefs.getStatus() && prefs.getADSEnabled() ? true : false);
        
        adContainer = AdManager.enableLinearAd(this, useAds, adContainer, R.id.adView_linear);
        
        // Reload the banner through the UserAdsManager
        if (useAds) {
            // The banner is reloaded only when ads are enabled; otherwise adView keeps its
            // previous value.
            adView = AdManager.onResumeAd(this, useAds, adContainer, 
                adView, adListener, UserAdsManager.getInstance(), prefs.getADMOBKey());
        }
    }
    
    public int getProfileID() {
        return idProfile;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();    	
    	// Releases the ad and clears the cached references once the framework teardown has run.
    	cleanBaseActivity();
    }

    private void cleanBaseActivity() {
    	prefs = null;
    	bd = null;
    	
    	AdManager.destroyAd(adView, adListener);    	
    	
    	adContainer = null;    	    	
    }
    
    protected void setProgressBarGone(){
        setSupportProgressBarIndeterminateVisibility(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AdManager.resumeAd(adView);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        AdManager.pauseAd(adView);
    }
}
