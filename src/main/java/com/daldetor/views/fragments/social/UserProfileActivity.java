/*
 * Shows a user's profile as action-bar tabs, each of which swaps one fragment into the
 * detail_content_frame container: details, activity and, for the signed-in user's own profile,
 * mentions and wall. For one's own profile the screen needs either a Facebook access token or a
 * complete Twitter token and secret pair. refreshSocialNetworksTokens reloads these tokens in
 * onCreate and onResume, and they decide which tabs appear and whether a fragment loads. When
 * neither kind of token is present, onResume shows a login dialog built once in initLoginDialog. A
 * Handler registered with the Facebook and Twitter singletons receives login results and, on
 * LOGIN_OK, loads the details fragment through reselectFirstTab, guarded by the shared login flag.
 */
package com.daldetor.views.fragments.social;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.amazonsns.LIGPushCounter;
import com.daldetor.utils.AssetsUtils;
import com.facebook.Session;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.fennolin.guide.R;
import com.readystatesoftware.viewbadger.BadgeView;
import com.twitter.android.ShareOnTwitterButton;
import com.twitter.android.TwitterInstance;

import twitter4j.TwitterException;

/**
 * Implements TabListener, so this one instance receives the select, unselect and reselect
 * callbacks for every tab it adds.
 */
public class UserProfileActivity extends ProfileBaseDetailActivity implements
ActionBar.TabListener{

	/**
	 * The fragment last placed in the content frame. It is saved and restored under the "mContent"
	 * key, and the handler ignores messages while it is null.
	 */
	private Fragment mContent;
	/**
	 * Set to true once onTabReselected or reselectFirstTab has loaded the details fragment, and
	 * both of them act only while it is false. onResume sets it back to false when no tokens
	 * exist, and adds the mentions and wall tabs only while it is false.
	 */
	private boolean login = false; 
	/**
	 * There is one cached fragment per tab. Each is created lazily when its tab is selected, then
	 * cleaned and nulled when that tab is unselected, so a later selection builds a new instance.
	 */
	private ProfileUserDetailsFragment userProfileDetails;
	private ProfileMyDetailsFragment myProfileDetails;
	private ProfileActivityFragment profileActivity;
	private ProfileMentionsFragment profileMentions;
	private ProfileWallFragment profileWall;

	private Dialog dialogLogin;
	/**
	 * These check views come from the login dialog and stay null until initLoginDialog runs, which
	 * is why refreshSocialNetworksTokens null-checks them.
	 */
	CheckedTextView checkFacebook;
	CheckedTextView checkTwitter;
	/**
	 * Working copies of the share preferences. They are flipped by clicks on the check views and
	 * written back to prefs only in the dialog's cancel listener.
	 */
	private boolean shareFacebook;
	private boolean shareTwitter;
	/**
	 * A null value means not signed in. Twitter counts as signed in only when both the token and
	 * the secret are non-null.
	 */
	private String accessToken; 
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret;
	private Handler handler;
	
	/**
	 * Message codes that the handler switches on.
	 */
	private final int LOGIN_OK = 0;
	private final int LOGIN_ERROR = 1;

	public UserProfileActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);				
		// On recreation, restores the reference to the fragment that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		// The dialog must exist first so that its check views are found before
		// refreshSocialNetworksTokens configures them. The handler is then handed to the same
		// Facebook and Twitter singletons that initLoginDialog set up.
		initLoginDialog();
		initHandler();
		refreshSocialNetworksTokens();
		setContentView(R.layout.abs_profile_tabs_detail_content_frame);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Tab positions map to fragments by index in onTabSelected: 0 is details, 1 is activity, 2
		// is mentions and 3 is wall.
		Tab newTab0 = getSupportActionBar().newTab();
		newTab0.setText(R.string.profile_title);
		Tab newTab1 = getSupportActionBar().newTab();
		newTab1.setText(R.string.profile_tab_activity);
		Tab newTab2 = getSupportActionBar().newTab();
		newTab2.setText(R.string.profile_tab_mentions);
		newTab0.setTabListener(this);
		newTab1.setTabListener(this);
		newTab2.setTabListener(this);
		Tab newTab3 = getSupportActionBar().newTab();
		newTab3.setText(R.string.profile_tab_wall);
		newTab3.setTabListener(this);
		getSupportActionBar().addTab(newTab0);
		getSupportActionBar().addTab(newTab1);
		// Mentions and wall are added only when idProfile, as a string, equals the stored app user
		// id or Twitter user id. For example, idProfile 42 matches a stored "42".
		if (myProfile) {
			if ((prefs.getAppUserId() != null && prefs.getAppUserId().equals(Integer.toString(idProfile)))
						||
				(prefs.getAppUserTwitterId() != null && prefs.getAppUserTwitterId().equals(Integer.toString(idProfile)))	) {
				getSupportActionBar().addTab(newTab2);
				getSupportActionBar().addTab(newTab3);
				// A count of zero leaves the plain text tab without a badge.
				int mentions = unreadMentionsBadge();
				if (mentions > 0) {
					addBadgeNumber(newTab2, R.string.profile_tab_mentions, mentions);
				}
			}
		}
		// Selecting the first tab loads its fragment through the tab listener callbacks.
		getSupportActionBar().setSelectedNavigationItem(0);  
		
		loadBackground(R.id.detail_content_frame_view_root);
		
		prepareAds();
	}
	
	/**
	 * Paints the root layout with the background colour or image held in prefs.
	 */
	private void loadBackground(int resFrameLayoutId) {
		LinearLayout linRoot = (LinearLayout) findViewById(resFrameLayoutId);
		AssetsUtils.loadSecondaryBackground(linRoot, this, prefs.isBackgroundImageAColor(), prefs.getBackgroundColor(), prefs.getBackgroundImage());
	}

	/**
	 * Replaces the tab's plain text with a custom view: the inflated label, upper-cased and
	 * wrapped in a FrameLayout, with a BadgeView at its top right showing the count. For example,
	 * a count of 3 shows "3".
	 */
	private void addBadgeNumber(Tab tab, int textResource, int badgeNumber) {
		FrameLayout root = new FrameLayout(this);
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		LayoutInflater infl = LayoutInflater.from(this);
		LinearLayout parent = (LinearLayout) infl.inflate(R.layout.inflate_textview_badger_tabbar, null);
		TextView tv = (TextView)parent.findViewById(R.id.tabbar_badger);
		tv.setText(getResources().getString(textResource).toUpperCase());
        root.addView(parent);
		BadgeView badger = new BadgeView(this, parent, 0);
        badger.setText(String.valueOf(badgeNumber));
        badger.setBadgeMargin(0);
        badger.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badger.show();
		tab.setCustomView(root);
	}
	
	/**
	 * A tab's custom view is dropped by replacing the tab itself: the tab at position is removed
	 * and a plain-text tab with the same listener is inserted at the same index.
	 */
	private void hideBadgeNumber(ActionBar aB, int position, int textResource) {
		aB.removeTabAt(position);
		Tab newTabAux = getSupportActionBar().newTab();
		newTabAux.setText(textResource);
		newTabAux.setTabListener(this);
		aB.addTab(newTabAux, position);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadNewAd();
		refreshSocialNetworksTokens();
		if (myProfile) {
			// On one's own profile with no Facebook token and no complete Twitter pair, the dialog
			// is shown and login is cleared so the post-login reload can run. Otherwise, if only
			// the two base tabs exist, mentions and wall are added. Unlike onCreate, this path
			// does not compare ids.
			if (accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null)) {
				showLoginDialog();
				login = false;
			} else if (!login && getSupportActionBar().getNavigationItemCount() == 2) {
				Tab newTab2 = getSupportActionBar().newTab();
				newTab2.setText(R.string.profile_tab_mentions);
				newTab2.setTabListener(this);
				getSupportActionBar().addTab(newTab2);
				int mentions = unreadMentionsBadge();
				if (mentions > 0) {
					addBadgeNumber(newTab2, R.string.profile_tab_mentions, mentions);
				}
				Tab newTab3 = getSupportActionBar().newTab();
				newTab3.setText(R.string.profile_tab_wall);
				newTab3.setTabListener(this);
				getSupportActionBar().addTab(newTab3);
			}
	    }
	}
	
	/**
	 * Reads the unread mentions count from the push counter singleton.
	 */
	private int unreadMentionsBadge() {
		return LIGPushCounter.getInstance(this).getMentionsCounter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Any exception thrown by putFragment, for instance when mContent is null or not added, is
		// only logged, so saving the rest of the state goes on.
		try {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * These three menu overrides only delegate to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) { 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook session receives the result so that it can complete a login it started.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		// A result code of 10 for request code 3 also closes this screen.
		if (requestCode == 3 && resultCode == 10) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the fragments, the dialog and the tokens, then detaches drawable callbacks and
		// clears the child views of both root containers.
		cleanAttractionDetailFragmentActivity();
		unbindDrawables(findViewById(R.id.detail_content_frame_view_root));
		unbindDrawables(findViewById(R.id.menu_frame));
	}
	
	/**
	 * Each cached fragment has its clean method called before its reference is dropped. The dialog
	 * is dismissed and the three tokens are cleared.
	 */
	private void cleanAttractionDetailFragmentActivity() {
		if (mContent != null) {
			mContent = null;
		}
		if (myProfileDetails != null) {
			myProfileDetails.cleanProfileDetailFragment();
			myProfileDetails = null;
		}
		if (userProfileDetails != null) {
			userProfileDetails.cleanProfileDetailFragment();
			userProfileDetails = null;
		}
		if (profileActivity != null) {
			profileActivity.cleanProfileActivityFragment();
			profileActivity = null;
		}
		if (profileMentions != null) {
			profileMentions.cleanProfileMentionsFragment();
			profileMentions = null;
		}
		if (profileWall != null) {
			profileWall.cleanProfileWallFragment();
			profileWall = null;
		}
		if (dialogLogin != null) {
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		accessToken = null;
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
	}

	private void unbindDrawables(View view) {
		// findViewById returns null when a view is not in the layout, and such a view is skipped.
		if (view == null ) return;
		if( view.getBackground() != null ) view.getBackground().setCallback(null);
		// Recurses into every child before calling removeAllViews, so the background callback is
		// cleared throughout the whole tree.
		if(view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Another user's profile always loads. One's own profile loads only with a token;
		// otherwise nothing is replaced.
		if (!myProfile || accessToken != null || (accessTokenTwitter != null && accessTokenTwitterSecret != null)) {

			// For one's own profile, idProfile becomes the signed-in account id, the app user id
			// with Facebook and the Twitter id otherwise. The stored ids must be numeric strings
			// for parseInt.
			if (myProfile) {
				if (accessToken != null && prefs.getAppUserId() != null) {
					idProfile = Integer.parseInt(prefs.getAppUserId());
				} else if (accessTokenTwitter != null && accessTokenTwitterSecret != null) {
					if (prefs.getAppUserTwitterId() != null) {
						idProfile = Integer.parseInt(prefs.getAppUserTwitterId());
					}
				}
			}

			// A fragment still cached from earlier is reused, otherwise one is created for the
			// current idProfile. If replace throws IllegalStateException, a toast is shown and
			// mContent is left as it was.
			if (tab.getPosition() == 0) {
				if (myProfile) {
					if (myProfileDetails == null) {
						myProfileDetails = ProfileMyDetailsFragment.newInstance(idProfile);
					}
					try {
						ft.replace(R.id.detail_content_frame, myProfileDetails, "detail");
						mContent = myProfileDetails;
					}catch (IllegalStateException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.notification_list_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (userProfileDetails == null) {
						userProfileDetails = ProfileUserDetailsFragment.newInstance(idProfile);
					}
					try {
						ft.replace(R.id.detail_content_frame, userProfileDetails, "detail");
						mContent = userProfileDetails;
					}catch (IllegalStateException e) {
						e.printStackTrace();
						Toast.makeText(this, R.string.notification_list_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (tab.getPosition() == 1){
				if (profileActivity == null) {
					profileActivity = ProfileActivityFragment.newInstance(idProfile);
				}
				try {
					ft.replace(R.id.detail_content_frame, profileActivity, "detail");
					mContent = profileActivity;
				}catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.notification_list_error, Toast.LENGTH_SHORT).show();
				}
			} else if (tab.getPosition() == 2){
				LIGPushCounter.getInstance(this).getMentionsCounter();
				if (profileMentions == null) {
					profileMentions = ProfileMentionsFragment.newInstance(idProfile);
				}
				try {
					ft.replace(R.id.detail_content_frame, profileMentions, "detail");
					mContent = profileMentions;
				}catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.notification_list_error, Toast.LENGTH_SHORT).show();
				}
			} else if (tab.getPosition() == 3){
				if (profileWall == null) {
					profileWall = ProfileWallFragment.newInstance(idProfile);
				}
				try {
					ft.replace(R.id.detail_content_frame, profileWall, "detail");
					mContent = profileWall;
				}catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.notification_list_error, Toast.LENGTH_SHORT).show();
				}
			}
		
		}  

	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		// Leaving a tab cleans and drops its fragment, so selecting that tab again builds a new
		// one.
		if (tab.getPosition() == 0) {
			if (myProfileDetails != null) {
				myProfileDetails.cleanProfileDetailFragment();
				myProfileDetails = null;
			}
			if (userProfileDetails != null) {
				userProfileDetails.cleanProfileDetailFragment();
				userProfileDetails = null;
			}
		} else if (tab.getPosition() == 1){
			if (profileActivity != null) {
				profileActivity.cleanProfileActivityFragment();
				profileActivity = null;
			}
		} else if (tab.getPosition() == 2){
			if (profileMentions != null) {
				profileMentions.cleanProfileMentionsFragment();
				profileMentions = null;
			}
			// If the counter reads 0 on leaving, tab 2 is rebuilt without its badge. If it reads
			// 4, the badge view is kept.
			int mentions = LIGPushCounter.getInstance(this).getMentionsCounter();
			if ( mentions == 0) {
				hideBadgeNumber(getSupportActionBar(), tab.getPosition(), R.string.profile_tab_mentions);
			}
		} else if (tab.getPosition() == 3){
			if (profileWall != null) {
				profileWall.cleanProfileWallFragment(); 
				profileWall = null;
			}
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		
		// Acts once per login cycle and only for tab 0. One's own details fragment is always
		// rebuilt, with the old one cleaned first, because the signed-in id may have changed.
		// Another user's details fragment is reused if one is cached.
		if (!login) {
			login = true;

			if (myProfile) {
				if (accessToken != null && prefs.getAppUserId() != null) {
					idProfile = Integer.parseInt(prefs.getAppUserId());
				} else if (accessTokenTwitter != null && accessTokenTwitterSecret != null) {
					if (prefs.getAppUserTwitterId() != null) {
						idProfile = Integer.parseInt(prefs.getAppUserTwitterId());
					}
				}
			}
			
			if (tab.getPosition() == 0) {
				if (myProfile) {
					if (myProfileDetails != null) {
						myProfileDetails.cleanProfileDetailFragment();
					}
					myProfileDetails = ProfileMyDetailsFragment.newInstance(idProfile);
					ft.replace(R.id.detail_content_frame, myProfileDetails, "detail");
					mContent = myProfileDetails;
				} else {
					if (userProfileDetails == null) {
						userProfileDetails = ProfileUserDetailsFragment.newInstance(idProfile);
					}
					ft.replace(R.id.detail_content_frame, userProfileDetails, "detail");
					mContent = userProfileDetails;
				}
			}
			
			// The progress bar is hidden once the details fragment is in place.
			setProgressBarGone();
		}

	}
	
	/**
	 * Builds the dialog once: no title, a message, a Facebook login button, a Twitter button and
	 * two share check views. The activity, prefs and buttons are registered with both singletons,
	 * and the Twitter one is limited to authorisation.
	 */
	private void initLoginDialog() {
	    dialogLogin = new Dialog(this);
	    dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialogLogin.setContentView(R.layout.new_customized_login_comment);
	    dialogLogin.setCancelable(false);
	    // Touching outside the dialog cancels it, which runs the listener below.
	    dialogLogin.setCanceledOnTouchOutside(true);
	    dialogLogin.setOnCancelListener(new Dialog.OnCancelListener(){
	    	
	    	@Override
	    	public void onCancel(DialogInterface dialog) {
	    		// Only one preference is saved per cancel: the one whose checkbox was set up by the
	    		// last refresh, Facebook when it has a token, else Twitter. With no token at all,
	    		// cancelling the dialog closes the activity.
	    		if (accessToken != null || accessTokenTwitter != null || accessTokenTwitterSecret != null) {
					if (accessToken == null && accessTokenTwitter != null && accessTokenTwitterSecret != null
							&& shareTwitter != prefs.getShareTwitterMessage()) {
						prefs.setShareTwitterMessage(shareTwitter);
						Toast.makeText(UserProfileActivity.this, R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					} else if (accessToken != null && shareFacebook != prefs.getShareFacebookMessage()) {
						prefs.setShareFacebookMessage(shareFacebook);
						Toast.makeText(UserProfileActivity.this, R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					}
				} else {
					finish();
				}
	    	}
	    });
	    
	    TextView message = (TextView) dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
	    message.setText(R.string.facebook_auth_profile);
		
	    LoginButton loginFb = (LoginButton) dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		FacebookInstance.getInstance(this).setActivity(this);
		FacebookInstance.getInstance(this).setPrefs(prefs);
		FacebookInstance.getInstance(this).setLoginButton(loginFb);
		
		
		ShareOnTwitterButton loginTw = (ShareOnTwitterButton) dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(this).setActivity(this);
		TwitterInstance.getInstance(this).setPrefs(prefs);
		TwitterInstance.getInstance(this).setOnlyAuth(true);
		TwitterInstance.getInstance(this).setShareOnTwitterButton(loginTw);
		
		checkFacebook = (CheckedTextView) dialogLogin.findViewById(R.id.share_facebook);
		checkTwitter = (CheckedTextView) dialogLogin.findViewById(R.id.share_twitter);
	}
	
	/**
	 * Does nothing once onDestroy has cleared the dialog.
	 */
	public void showLoginDialog() {
		if (dialogLogin != null) {
			dialogLogin.show();
		}
	}
	
	public void hideLoginDialog() {
		if (dialogLogin != null && dialogLogin.isShowing()) {
			dialogLogin.dismiss();
		}
	}
	
	/**
	 * Facebook's token comes from its singleton. Twitter's pair comes first from an authorised
	 * singleton, and an IllegalStateException clears it. Then the check view for a single network
	 * is set up to show its stored preference, labelled with an enabled or disabled suffix.
	 */
	public void refreshSocialNetworksTokens() {
		accessToken = FacebookInstance.getInstance(this).getAccessToken();
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
		try {
			if (TwitterInstance.getInstance(this).isAuthorized()) {
				accessTokenTwitter = TwitterInstance.getInstance(this).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(this).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			accessTokenTwitter = null;
			accessTokenTwitterSecret = null;
		}
		// A stored key pair in prefs overrides whatever the Twitter singleton returned.
		if (prefs.getTwitterAuthKey() != null) {
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
		// Facebook takes priority: when both networks are signed in, only the Facebook check view
		// is configured.
		if (accessToken != null) {
			if (checkFacebook != null) {
				checkFacebook.setVisibility(View.VISIBLE);
				shareFacebook = prefs.getShareFacebookMessage();
				checkFacebook.setChecked(shareFacebook);
				if (checkFacebook.isChecked()) {
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_enabled));
				} else {
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_disabled));
				}
				// A click flips the working flag and relabels the view. The preference itself is
				// saved only when the dialog is cancelled.
				checkFacebook.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareFacebook=!shareFacebook;
	    				checkFacebook.setChecked(shareFacebook);
	    				if (checkFacebook.isChecked()) {
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(getResources().getText(R.string.login_share_enabled));
						} else {
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				if (shareFacebook != prefs.getShareFacebookMessage()) {
					prefs.setShareFacebookMessage(shareFacebook);
				}
			}
		} else if (accessTokenTwitter != null && accessTokenTwitterSecret != null) {

			if (checkTwitter != null) {
				checkTwitter.setVisibility(View.VISIBLE);
				shareTwitter = prefs.getShareTwitterMessage();
				checkTwitter.setChecked(shareTwitter);
				if (checkTwitter.isChecked()) {
					checkTwitter.setText(R.string.twitter_share_messages_bar);
					checkTwitter.append(getResources().getText(R.string.login_share_enabled));
				} else {
					checkTwitter.setText(R.string.twitter_share_messages_bar);
					checkTwitter.append(getResources().getText(R.string.login_share_disabled));
				}
				checkTwitter.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareTwitter=!shareTwitter;
	    				checkTwitter.setChecked(shareTwitter);
	    				if (checkTwitter.isChecked()) {
							checkTwitter.setText(R.string.twitter_share_messages_bar);
							checkTwitter.append(getResources().getText(R.string.login_share_enabled));
						} else {
							checkTwitter.setText(R.string.twitter_share_messages_bar);
							checkTwitter.append(getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				if (shareTwitter != prefs.getShareTwitterMessage()) {
					prefs.setShareTwitterMessage(shareTwitter);
				}
			}
			
		}

	}
	
	/**
	 * The Handler is created during onCreate, so it runs on the main thread. Registering it with
	 * both singletons routes their login results here.
	 */
	private void initHandler() {
	    handler = new Handler()    {
	        @Override
	        public void handleMessage(Message msg)
	        {
        		
	        	// Messages are dispatched on what. They are dropped while no fragment is shown yet.
	        	if (mContent != null) {
	        		switch(msg.what)
	                {
	                // LOGIN_OK loads the details fragment, and LOGIN_ERROR shows a long error
	                // toast.
	                case LOGIN_OK:
	                	reselectFirstTab();    
	                	break;
	                case LOGIN_ERROR:  
	                	if (UserProfileActivity.this != null) {
							Toast.makeText(UserProfileActivity.this, R.string.notification_list_error, Toast.LENGTH_LONG).show();
						}
                		break;
                	default:
                		break;
	                }
        		} 
	        }
	    };
	    FacebookInstance.getInstance(this).setHandler(handler);
	    TwitterInstance.getInstance(this).setHandler(handler);
	}
	
	/**
	 * Does the same job as tab 0 in onTabReselected, but commits its own transaction because it
	 * runs outside any tab callback. It leaves the tab selection unchanged, and because it sets
	 * login, repeated LOGIN_OK messages reload only once until onResume clears the flag.
	 */
	private void reselectFirstTab() {
		if (!login) {
			login = true;

			if (myProfile) {
				if (accessToken != null && prefs.getAppUserId() != null) {
					idProfile = Integer.parseInt(prefs.getAppUserId());
				} else if (accessTokenTwitter != null && accessTokenTwitterSecret != null) {
					if (prefs.getAppUserTwitterId() != null) {
						idProfile = Integer.parseInt(prefs.getAppUserTwitterId());
					}
				}
			}
			if (myProfile) {
				if (myProfileDetails != null) {
					myProfileDetails.cleanProfileDetailFragment();
				}
				myProfileDetails = ProfileMyDetailsFragment.newInstance(idProfile);
				getSupportFragmentManager().beginTransaction().replace(R.id.detail_content_frame, myProfileDetails, "detail").commit();
				mContent = myProfileDetails;
			} else {
				if (userProfileDetails == null) {
					userProfileDetails = ProfileUserDetailsFragment.newInstance(idProfile);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.detail_content_frame, userProfileDetails, "detail").commit();
				mContent = userProfileDetails;
			}
	
			setProgressBarGone();
		}
	}
	
	
}
