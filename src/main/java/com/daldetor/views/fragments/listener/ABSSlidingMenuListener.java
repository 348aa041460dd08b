/*
 * Routes sliding-menu clicks to screen content, using the clicked row's content description as a
 * key matched in loadActivity. A match either returns a fragment to show, or starts an activity or
 * the browser itself and returns null. A returned fragment is parked in newContent and the menu is
 * told to close. Only when the menu's closed callback fires is that fragment switched in and the
 * options menu invalidated. The callback is registered only when the host is a
 * SlidingMenuFragmentActivity, and cleanABSSlidingMenuListener drops every reference.
 */
package com.daldetor.views.fragments.listener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.daldetor.ar.LetItGuideARActivity;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.CategoryList;
import com.daldetor.multimedia.PhotoActivity;
import com.daldetor.prestashop.ui.CarryDetailFragment;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.GeneralMapsFragment;
import com.daldetor.views.fragments.PullToRefreshCategoryDetailFragment;
import com.daldetor.views.fragments.PullToRefreshCategoryFragment;
import com.daldetor.views.fragments.PullToRefreshFavoritesFragment;
import com.daldetor.views.fragments.PullToRefreshFeaturedAttractionsFragment;
import com.daldetor.views.fragments.PullToRefreshInfoFragment;
import com.daldetor.views.fragments.PullToRefreshNearByFragment;
import com.daldetor.views.fragments.PullToRefreshSwipeCommentsTopFragment;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.daldetor.views.fragments.WebDetailActivity;
import com.daldetor.views.fragments.WebDetailFragment;
import com.daldetor.views.fragments.social.UserProfileActivity;
import com.fennolin.guide.R;
import com.slidingmenu.lib.SlidingMenu;

public class ABSSlidingMenuListener implements AdapterView.OnItemClickListener {

	private aGuideDatabase bd;	
	private SlidingMenuFragmentActivity smfa;
	private Preferences prefs;
	/**
	 * Fragment waiting for the menu to finish closing; set by onItemClick, then switched in and
	 * cleared by the onClosed callback.
	 */
	private Fragment newContent;	
	/**
	 * Computed once at construction from the database; stays false when no database is given.
	 */
	private boolean hayIndoorMaps;	

	/**
	 * Defaults to -1 in the constructor; forwarded when the "infos" item is chosen.
	 */
	private int returnActivity;

	/**GET AND SET METHODS*/	
	public void setReturnActivity(int returnActivity) {
		this.returnActivity = returnActivity;
	}

	public ABSSlidingMenuListener(FragmentActivity fragmentActivity, aGuideDatabase bd, Preferences prefs){
		this.bd = bd;
		this.prefs = prefs;
		// For any other host smfa stays null, no close callback is registered, and onItemClick
		// ignores every click.
		if(fragmentActivity != null && fragmentActivity instanceof SlidingMenuFragmentActivity) {
			smfa = (SlidingMenuFragmentActivity) fragmentActivity; 
			smfa.getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener(){
				@Override
				public void onClosed() {
					// Guards against the callback firing after cleanABSSlidingMenuListener has
					// cleared smfa.
					if(smfa != null){
						smfa.invalidateOptionsMenu();

						if(newContent != null) {
							smfa.switchContent(newContent);
							// Clearing prevents a later close with no new selection from switching
							// the same fragment again.
							newContent = null;
						}
					}
				}
			});
		}		
		returnActivity = -1;
		newContent = null;
		if (bd != null){
			hayIndoorMaps = bd.existsMaps();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		if(view != null && smfa != null) {
			// The row view's content description is the routing key that loadActivity compares
			// against.
			newContent = loadActivity(smfa, view.getContentDescription().toString());
			if(newContent != null) {
				// This only closes the menu; the switch to newContent happens later in the
				// onClosed callback.
				switchFragment();
			}
		}
	}

	/**
	 * Keys are compared ignoring case. A null return means an activity was started instead, so the
	 * caller leaves the menu open.
	 */
	public Fragment loadActivity(FragmentActivity fa, String name){
		Fragment newContent = null;

		if(name != null) {
			if (name.equalsIgnoreCase("attractions")) {
				newContent = startCategoryListOrCategoryDetail();
			}else if (name.equalsIgnoreCase("infos")) {
				newContent = startInfoListOrInfoDetail(returnActivity);
			}else if (name.equalsIgnoreCase("featured")) {
				newContent = PullToRefreshFeaturedAttractionsFragment.newInstance();
			}else if (name.equalsIgnoreCase("near_by")) {
				newContent = PullToRefreshNearByFragment.newInstance(smfa);
			}else if (name.equalsIgnoreCase("all_items")) {
				newContent = redirectToAllDragons();
			}else if (name.equalsIgnoreCase("favourites")) {
				newContent = PullToRefreshFavoritesFragment.newInstance();

			}else if (name.equalsIgnoreCase("cart")) {
				newContent = CarryDetailFragment.newInstance();
			}else if (name.equalsIgnoreCase("indoor_maps")) {
				newContent = GeneralMapsFragment.newInstance();
			}else if (name.equalsIgnoreCase("ar")) {
				fa.startActivity(new Intent(fa, LetItGuideARActivity.class));
				return null;
			}else if (name.equalsIgnoreCase("social")) {
				newContent = redirectToSocialCategory();
			}else if (name.equalsIgnoreCase("funny_photo")) {
				fa.startActivity(new Intent(Utils.createIntent(fa, PhotoActivity.class)));
				return null;
			}else if (name.equalsIgnoreCase("top_comments")) {
				newContent = PullToRefreshSwipeCommentsTopFragment.newInstance();
			}else if (name.equalsIgnoreCase("profile")) {
				Bundle b = new Bundle();

				// The profile id comes from the app user id if set, else the Twitter id, else 0;
				// the stored string is parsed as an int, so "42" becomes 42.
				if (prefs.getAppUserId() != null) 
					b.putInt("idProfile", Integer.valueOf(prefs.getAppUserId()));
				else if (prefs.getAppUserTwitterId() != null)
					b.putInt("idProfile", Integer.valueOf(prefs.getAppUserTwitterId()));
				else 
					b.putInt("idProfile", 0);
				b.putBoolean("myProfile", true);
				Intent intent = new Intent(fa, UserProfileActivity.class);
				intent.putExtras(b);
				// Started for a result with request code 1.
				fa.startActivityForResult(intent, 1);
				return null;
			}else if (name.equalsIgnoreCase("about")) {
				loadAboutUs();
				return null;
			}else if (name.equalsIgnoreCase("calculator")) {
				newContent = WebDetailFragment.newInstance(
						smfa.getResources().getString(R.string.menu_calculator), 
						"http://guide-maker.example/mylittlepony/calculator.php", true);
			}else {
				// Any key not matched above opens the external website in a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.guide-maker.example")); 
				fa.startActivity(intent);
				return null;
			}
		}
		// Fallback to the category list when name is null or a branch produced nothing, for
		// example "infos" while prefs.getStatus() is false.
		newContent = newContent == null ? startCategoryListOrCategoryDetail() : newContent;

		return newContent;				
	}

	/**
	 * Whatever the query returns, the fragment handed back is the category list fragment.
	 */
	private Fragment startCategoryListOrCategoryDetail(){
		CategoryList catList = bd.checkDatosCategoryList(prefs.getDefaultLanguage());

		Fragment newContent = PullToRefreshCategoryFragment.newInstance(smfa);

		catList.cleanList();
		return newContent;
	}

	private Fragment redirectToAllDragons() {
		return PullToRefreshCategoryDetailFragment.newInstance(
				16320, "All Dragons");
	}

	private Fragment redirectToSocialCategory() {
		return PullToRefreshCategoryDetailFragment.newInstance(
				15902, "Social");
	}

	private Fragment startInfoListOrInfoDetail(int retorno){
		Fragment newContent = null;

		// The info list is offered only when the preference status is true; otherwise null is
		// returned and loadActivity falls back to the category list.
		if (prefs.getStatus()){
			newContent = PullToRefreshInfoFragment.newInstance(smfa);

		}
		return newContent;        
	}

	private void switchFragment(){
		if(smfa != null) {
			// Showing content closes the menu, which fires the onClosed callback registered in the
			// constructor.
			smfa.getSlidingMenu().showContent();
		}
	}

	/**
	 * After this call smfa is null, so both onItemClick and the close callback do nothing.
	 */
	public void cleanABSSlidingMenuListener(){
		bd = null;	
		smfa = null;
		prefs = null;
		newContent = null;
	}

	private void loadAboutUs() {
		if(prefs != null && smfa != null) {
			Bundle b = new Bundle();
			// With status true the remote about-us URL is shown; otherwise a page bundled in the
			// app assets.
			if (prefs.getStatus()){
				b.putString("webPage", prefs.getAboutUsHtmlUrl());
			}else {
				b.putString("webPage", "file:///android_asset/web/iphone.html");
			}			

			b.putString("titulo", smfa.getResources().getString(R.string.menu_about_us));
			Intent i = new Intent(smfa, WebDetailActivity.class);
			i.putExtras(b);
			smfa.startActivity(i);            
		}
	}
}
