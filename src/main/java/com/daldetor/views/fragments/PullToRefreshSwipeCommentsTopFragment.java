/*
 * Shows a pull-to-refresh, swipeable list of top comments loaded page by page from a web service,
 * along with a login dialog whose Facebook and Twitter checkboxes control sharing. On activity
 * creation, initData builds a main-thread Handler, the dialog, the tokens and the list listeners,
 * then show() starts the wsComments runnable on a plain Thread; its JSON reply comes back through
 * the Handler into getCommentsResponse, which appends rows to the shared list and rebuilds the
 * adapter. Scrolling to the bottom starts GetDataTask, which advances pagina and sends its result
 * to the same parser. The fields loader, pagina, lastLoaded and isMoreReviews coordinate the two
 * paths, and cleanCommentsTopFragment nulls everything on destroy.
 */
package com.daldetor.views.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewRowCommentPTRSwipeTopFragmentAdapter;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.RowCommentTopList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.PTRSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fennolin.guide.R;
import com.twitter.android.ShareOnTwitterButton;
import com.twitter.android.TwitterInstance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

public class PullToRefreshSwipeCommentsTopFragment extends SherlockFragment implements IShowedFragment{
			
	/**
	 * Page size. It is used both as the request size (through maxComments) and as the row
	 * threshold in the scroll and reselection arithmetic.
	 */
	private static final int MORE_COMMENTS = 20;
	/**
	 * Request size sent to the service. initData sets it to MORE_COMMENTS and nothing else changes
	 * it.
	 */
	private int maxComments;
	/**
	 * One-based page index. resetMaxComments sets it back to 1, GetDataTask raises it before each
	 * request, and it is lowered again when that request is cancelled or yields null.
	 */
	private int pagina;
	/**
	 * True when the last parsed response had a non-null "next" field. When it is false,
	 * GetDataTask makes no request and returns null.
	 */
	private boolean isMoreReviews;
	private boolean shareTwitter;
	private boolean shareFacebook;
	
	private Preferences prefs;
	private LinearLayout linRoot; 
	private ProgressBar pBar;
		
	private RowCommentTopList list;
	private String title;
	
	/**
	 * Value placed in Message.arg1 by wsComments and matched in handleMessage.
	 */
	private static final int GET_COMMENTS = 1;
	/**
	 * Bundle key for the response text. handleMessage reads the literal "json", so the two must
	 * stay equal.
	 */
	private final String TAG_JSON = "json";
	private Handler handler;
	
	public static final String FLAG_COMMENT = "true";
	public static final String NULL = "null";
	public static final String NEGATIVE_VOTE = "-1";
	public static final String POSITIVE_VOTE = "1";
	public static final String NEUTRAL_VOTE = "0";
	
	private Dialog dialogLogin;
	
	private String accessToken;
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret;
	
	private PTRSwipeListView pTRlistView;
	/**
	 * Non-null while a GetDataTask page load is in flight. The handler, the pull-to-refresh
	 * listener and the scroll trigger all check it to avoid overlapping work.
	 */
	private GetDataTask loader = null;
	/**
	 * Row count at which the last page load was triggered. It stops repeated scroll callbacks at
	 * the same bottom position from starting new loads, and the first-page handler resets it to 0.
	 */
	private int lastLoaded = 0;
	
	private LinearLayout writeCommentBar;
	
	private NewRowCommentPTRSwipeTopFragmentAdapter rowCommentAdapter;
	
	CheckedTextView checkFacebook, checkTwitter;
	
	private String pTRLabel;
	
	private aGuideDatabase bd;
	
	public PullToRefreshSwipeCommentsTopFragment() { } 
	
	public static PullToRefreshSwipeCommentsTopFragment newInstance() {    
		PullToRefreshSwipeCommentsTopFragment f = new PullToRefreshSwipeCommentsTopFragment();    
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so onActivityCreated can pass this same root to
		// initData.
		linRoot = (LinearLayout) inflater.inflate(R.layout.new_comments_top_ptr_swipe_detail_fragment,null);
		return linRoot;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initData runs here rather than in onCreateView because it needs the attached activity
		// for preferences, the database and the dialog.
		initData(linRoot);
	}
				
	private boolean noShowMenu = true;
	
	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clears every action item this fragment would show and sets the action bar icon to the
		// theme's "ic_drawer" drawable.
		menu.clear();
		getSherlockActivity().getSupportActionBar().setIcon(Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	}
		
	/**
	 * Fetches the preferences singleton on first use and caches it. cleanCommentsTopFragment nulls
	 * it.
	 */
	private Preferences getPreferences(){
		if(prefs == null){
			prefs = Preferences.getInstance(getSherlockActivity());
		}
		return prefs;
    }
    
    /**
     * Same lazy caching for the database singleton. wsComments and GetDataTask call this from
     * background threads.
     */
    private aGuideDatabase getDatabase(){
		if(bd == null){
			bd = aGuideDatabase.getInstance(getSherlockActivity());
		}
		return bd;
    }
	
	private void initData(LinearLayout linRoot){
	
	// prefs is assigned directly here because refreshSocialNetworksTokens, wsComments and
	// GetDataTask read the field without going through getPreferences().
	prefs = Preferences.getInstance(getSherlockActivity());
	pBar = (ProgressBar) linRoot.findViewById(R.id.comments_progress);
	// Looks up the localized title for the "top_comments" menu item in the default language and
	// falls back to the string resource when the database has none.
	title = getDatabase().getTitleFromMenuItem("top_comments", prefs.getDefaultLanguage());
		
		if (title == null){
			title = getResources().getString(R.string.menu_top_comments);
		}
		
		list = new RowCommentTopList();
		
		// Created inside onActivityCreated on the main thread, so handleMessage runs on the UI
		// thread, where getCommentsResponse can touch views.
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) { 
                Bundle datosRecibidos = msg.getData();           			
                switch (msg.arg1) {
                case GET_COMMENTS:                	
                	// A first-page reply that arrives while a GetDataTask is running is dropped
                	// rather than appended during paging. lastLoaded is still reset, so the next
                	// bottom scroll can trigger again.
                	if(loader == null){
                		getCommentsResponse(datosRecibidos.getString("json"));
                	}
                	lastLoaded = 0;
                	// Removes any queued posts of wsComments from this handler's queue.
                	removeCallbacks(wsComments);
                	break;            	
                }
            }
        } ;
        
		// Order matters: initLoginDialog creates checkFacebook and checkTwitter, which
		// refreshSocialNetworksTokens configures only when they are non-null. setListListener must
		// assign pTRlistView before show(), because resetMaxComments clears the list only when the
		// list view exists.
		initLoginDialog();
		refreshSocialNetworksTokens();
		setListListener(linRoot);
		
		pagina = 1;
		maxComments = MORE_COMMENTS;
		writeCommentBar = (LinearLayout) linRoot.findViewById(R.id.search_bar_layout_comments_activity);
		show(linRoot);
	}
	
	
	private void show(LinearLayout linRoot){
		
			// Each call restarts at page 1 and empties the list before fetching. onShowedFragment
			// calls this too, so every showing reloads from the first page.
			resetMaxComments();		
			getFirstComments(maxComments,pagina);
			
	}
	
	/**
	 * Collects the Facebook token and the Twitter token pair, then configures at most one share
	 * checkbox per call: Facebook when its token exists, otherwise Twitter when both Twitter
	 * values exist. It runs from initData and again from onResume.
	 */
	public void refreshSocialNetworksTokens(){
	
	accessToken =  FacebookInstance.getInstance(getSherlockActivity()).getAccessToken();
		
		try {
			// The token pair is read from the authorized client first. An IllegalStateException is
			// ignored and leaves the previous values in place.
			if(TwitterInstance.getInstance(getSherlockActivity()).isAuthorized()){
				accessTokenTwitter = TwitterInstance.getInstance(getSherlockActivity()).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(getSherlockActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IllegalStateException e){}
		
		// Twitter keys stored in preferences override the ones just read from the client.
		if(prefs != null && prefs.getTwitterAuthKey() != null){
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
		
		if(accessToken!=null){
			//Facebook
			if(checkFacebook != null){
				checkFacebook.setVisibility(View.VISIBLE);
				// The checkbox starts from the stored preference, and the label is the share text
				// followed by the enabled or disabled suffix.
				shareFacebook = prefs.getShareFacebookMessage();
				checkFacebook.setChecked(shareFacebook);
				
				if(checkFacebook.isChecked()){
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_enabled));
				}else{
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_disabled));
				}

		        // A click only flips the in-memory flag and the label. The dialog's cancel
		        // listener persists the change.
		        checkFacebook.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	shareFacebook = !shareFacebook;
		            	checkFacebook.setChecked(shareFacebook); 
		                    		
		            	if(checkFacebook.isChecked()){
		        			checkFacebook.setText(R.string.facebook_share_messages_bar);
		        			checkFacebook.append(getSherlockActivity().getResources().getText(R.string.login_share_enabled));
		        		}else{
		        			checkFacebook.setText(R.string.facebook_share_messages_bar);
		        			checkFacebook.append(getSherlockActivity().getResources().getText(R.string.login_share_disabled));
		        		}
		            }
		        }); 
		        
		        if(shareFacebook != prefs.getShareFacebookMessage()){
		        	prefs.setShareFacebookMessage(shareFacebook);
		        }	
			}
		}
		else{
			//Twitter
			if(accessTokenTwitter!=null && accessTokenTwitterSecret!=null){
				if(checkTwitter != null){
					checkTwitter.setVisibility(View.VISIBLE);
					shareTwitter = prefs.getShareTwitterMessage();
			        checkTwitter.setChecked(shareTwitter);
			        	         
			        if(checkTwitter.isChecked()){
						checkTwitter.setText(R.string.twitter_share_messages_bar);
						checkTwitter.append(getResources().getText(R.string.login_share_enabled));
					}else{
						checkTwitter.setText(R.string.twitter_share_messages_bar);
						checkTwitter.append(getResources().getText(R.string.login_share_disabled));
					}
			        checkTwitter.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View v) {
				            	// As with Facebook, the click changes only shareTwitter and the
				            	// label; persistence happens when the dialog is cancelled.
				            	shareTwitter = !shareTwitter;
				            	checkTwitter.setChecked(shareTwitter); 
				                    		
						        	if(checkTwitter.isChecked()){
										checkTwitter.setText(R.string.twitter_share_messages_bar);
										checkTwitter.append(getSherlockActivity().getResources().getText(R.string.login_share_enabled));
									}else{
										checkTwitter.setText(R.string.twitter_share_messages_bar);
										checkTwitter.append(getSherlockActivity().getResources().getText(R.string.login_share_disabled));
									}
				            }
			        }); 
			        
			        if(shareTwitter != prefs.getShareTwitterMessage()){
		        	prefs.setShareTwitterMessage(shareTwitter);
			        }
				}
			}
		}
		
	}
	
	public String getAccessToken(){
		return accessToken;
	}
	
	public String getAccessTokenTwitter(){
		return accessTokenTwitter;
	}
	
	public String getAccessTokenTwitterSecret(){
		return accessTokenTwitterSecret;
	}
	
	/**
	 * Wires three listeners onto the list view: pull-to-refresh, scroll paging and swipe/click
	 * handling. If the view is missing from the layout, none of them is set.
	 */
	private void setListListener(LinearLayout linRoot) {
		pTRlistView  = (PTRSwipeListView) linRoot.findViewById(R.id.ptr_list);
				
		if(pTRlistView != null){
			pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			// A cache color hint of 0 makes the list's scroll cache transparent.
			pTRlistView.getRefreshableView().setCacheColorHint(0);
			pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
			
			pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
			Drawable icon = getSherlockActivity().getResources().getDrawable((Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
			pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(icon);
				        
	        pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        	public void onRefresh(PullToRefreshBase<ListView> refreshView) {	  
	        		// A pull reloads from page 1 unless a page task is running. In that case the
	        		// pull is ignored and the refresh indicator is left for the task's completion
	        		// to close.
	        		if(loader == null){
	        			resetMaxComments();
	        			getFirstComments(maxComments,pagina);
	        		}
	            }
	        });  
	        
	        pTRlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(pTRlistView != null) {
						// While the finger drags the list, open rows are closed and swipe mode is
						// set to 0. Every other scroll state sets mode 3 again.
						if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				         	pTRlistView.closeOpenedItems();
				         	pTRlistView.setSwipeMode(0);
			        	} else {
			        		pTRlistView.setSwipeMode(3);
			        	}
					}
				}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
					// Loads the next page only when the last row is visible, the row count exceeds
					// pagina*20, and this count differs from lastLoaded. For example, with pagina
					// 1 and 21 rows reached at the bottom, 21 > 20 starts a load. A repeat
					// callback at 21 is skipped because lastLoaded is already 21.
					if(totalItemCount > 0) {
						int lastVisibleElement = firstVisibleItem + visibleItemCount;
						if(lastVisibleElement == totalItemCount 
								&& (lastVisibleElement > (pagina * MORE_COMMENTS)) 
								&&  (lastLoaded != lastVisibleElement)) {
								lastLoaded = lastVisibleElement;
								if(loader == null){
										loader = new GetDataTask();
										loader.execute();
								}
						}
					}
				}
			});  
	        
			
			pTRlistView.setSwipeListViewListener(new BaseSwipeListViewListener() {

				public void onOpened(int position, boolean toRight) {
					if(pTRlistView != null){
						// Opening one row closes the other open rows, so at most one stays swiped
						// open.
						pTRlistView.closeOpenedItems(position);
					}
				}

				public void onClosed(int position, boolean fromRight) {
				}

				public void onListChanged() {
				}

				public void onMove(int position, float x) {
				}

				public void onStartOpen(int position, int action, boolean right) {
						
				}

				public void onStartClose(int position, boolean right) {
					
				}

				public void onClickFrontView(int position) {
					// Click positions run one ahead of list indexes, and position 0 is clamped to
					// 0, so positions 0 and 1 both map to the first comment. Rows whose item id is
					// the -1 sentinel from getItemId open nothing.
					int index = position -1;
					if(position == 0) index = position;
					if(list.getRowCommentItemAt(index).getItemId()!=(-1)){
						loadAttraction(list.getRowCommentItemAt(index).getItemId(), list.getRowCommentItemAt(index).getName());
					}
				}

				public void onClickBackView(int position) {
				}

				public void onDismiss(int[] reverseSortedPositions) {
				}
							
			});
		}
     }
	
	/**
	 * Opens the attraction detail screen and passes the id under "id" and the name under "titulo".
	 */
	public void loadAttraction(int id, String name) {		
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putString("titulo", name);
						
		Intent intent = new Intent(getSherlockActivity(), AttractionDetailFragmentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Builds the untitled login dialog once. The Facebook and Twitter singletons get the activity,
	 * preferences and their buttons, with Twitter set to authorize only.
	 */
	private void initLoginDialog(){
		
		dialogLogin = new Dialog(getSherlockActivity());
		dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLogin.setContentView(R.layout.new_customized_login_comment);
		dialogLogin.setCancelable(false); 
		dialogLogin.setCanceledOnTouchOutside(true);
		dialogLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				// Runs only when some token is present. Twitter is checked first, and Facebook
				// only when the Twitter choice already matches the stored one, so one cancel saves
				// at most one change and shows one toast.
				if(accessToken != null || accessTokenTwitter != null || accessTokenTwitterSecret != null){
					if(shareTwitter != prefs.getShareTwitterMessage()){
						prefs.setShareTwitterMessage(shareTwitter);
						Toast.makeText(getSherlockActivity(), R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					}else{
						if(shareFacebook != prefs.getShareFacebookMessage()){
							prefs.setShareFacebookMessage(shareFacebook);
							Toast.makeText(getSherlockActivity(), R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		TextView dialog_message = (TextView) dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
		dialog_message.setText(R.string.facebook_auth);
		
		LoginButton loginFb = (LoginButton) dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		FacebookInstance.getInstance(getSherlockActivity()).setActivity(getSherlockActivity());
		FacebookInstance.getInstance(getSherlockActivity()).setPrefs(prefs);
		FacebookInstance.getInstance(getSherlockActivity()).setLoginButton(loginFb);
		
		ShareOnTwitterButton loginTw = (ShareOnTwitterButton) dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(getSherlockActivity()).setActivity(getSherlockActivity());
		TwitterInstance.getInstance(getSherlockActivity()).setPrefs(prefs);
		TwitterInstance.getInstance(getSherlockActivity()).setOnlyAuth(true);
		TwitterInstance.getInstance(getSherlockActivity()).setShareOnTwitterButton(loginTw);
		
		// These lookups must run before refreshSocialNetworksTokens, which skips configuring a
		// checkbox that is still null.
		checkFacebook = (CheckedTextView) dialogLogin.findViewById(R.id.share_facebook);
		checkTwitter = (CheckedTextView) dialogLogin.findViewById(R.id.share_twitter);
	}
	
	public void showLoginDialog(){
		if(dialogLogin != null){
			dialogLogin.show();
		}
	}
	
	public void hideLoginDialog(){
		if(dialogLogin != null && dialogLogin.isShowing()){
			dialogLogin.dismiss();
		}
	}

	
	/**
	 * Sets the page back to 1 in all cases, but empties the row list only when both the list and
	 * the list view exist.
	 */
	public void resetMaxComments(){
		pagina = 1;
		if(list != null & pTRlistView != null){
			list.resetRowCommentList();
		}
	}
	
	/**
	 * Parses "MM/dd/yyyy HH:mm:ss" as UTC, then switches the formatter's calendar to the default
	 * zone so its fields read as local time. For example, 10:00:00 UTC on a UTC+2 device becomes
	 * 12:00. Any unparseable input, including the "No time" and "Time Error" fallbacks from
	 * getTime, returns "Time Parse Error".
	 */
	public String setLocalTime(String timeStamp){
		
		Time current = new Time();
		current.setToNow();

		Time past = new Time();
		
		SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()); 
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		try { 
			date.parse(timeStamp); 
			date.setTimeZone(TimeZone.getDefault()); 
			// Calendar.MONTH and the Time month are both zero-based, so the month is copied
			// without adjustment.
			past.set(date.getCalendar().get(Calendar.SECOND), 
					 date.getCalendar().get(Calendar.MINUTE), 
					 date.getCalendar().get(Calendar.HOUR_OF_DAY), 
					 date.getCalendar().get(Calendar.DAY_OF_MONTH), 
					 date.getCalendar().get(Calendar.MONTH), 
					 date.getCalendar().get(Calendar.YEAR)); 			
			past.normalize(true);
		} catch (ParseException e) {			
			e.printStackTrace();
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}
		
		return getRelativeTimeString(getResources(), past, current);
	}
	
	
	/**
	 * Chooses a phrase from the Julian-day difference. One day gives "yesterday" for a past time
	 * and "just now" for a future one; 0 days gives hours or minutes; more days give a day count
	 * for a past time and "just now" for a future one. Both julian-day values are computed, and
	 * the absolute difference makes their naming irrelevant to the result.
	 */
	private String getRelativeTimeString (Resources res, Time pastTime, Time currentTime){
		
		long source = pastTime.toMillis(true);
		long now = currentTime.toMillis(true);
		 
		int nowJulianDay = Time.getJulianDay(source, pastTime.gmtoff);
		int sourceJulianDay = Time.getJulianDay(now, currentTime.gmtoff);

		int daysDiff = Math.abs(sourceJulianDay - nowJulianDay);
		boolean past = (now > source);
		
		String text;
		
		if (daysDiff == 1){
			 text = (past) ? res.getString(R.string.yesterday) : res.getString(R.string.justNow);
		} else if (daysDiff == 0){
			 int hourStart = pastTime.hour;
			 int hourNow = currentTime.hour;
			 // Only the hour fields are compared. For example, 09:50 against 11:10 gives hoursDiff
			 // 2 and a "2 hours" phrase, although 80 minutes passed.
			 int hoursDiff = Math.abs(hourNow - hourStart);
			 if(hoursDiff > 1){
				 int numHoursAgo = R.plurals.numHoursAgo;
				 String HOURS = res.getQuantityString(numHoursAgo, hoursDiff); 
				 text = String.format(HOURS, hoursDiff);
			 }else{
				 int minuteStart = pastTime.minute;
				 int minuteNow = currentTime.minute;
				 int minutesDiff;
				 
				 // When the hours differ by one, minutes are counted across the hour boundary. For
				 // 10:50 against 11:05, adjust is |50-60| = 10, so minutesDiff is 5+10 = 15. For
				 // 10:00 against 11:05 the result is 65, which takes the one-hour branch.
				 if(hoursDiff == 1){
					int adjust = Math.abs(pastTime.minute - 60);
					minutesDiff = Math.abs(minuteNow + adjust);
				 }else{
					minutesDiff = Math.abs(minuteNow - minuteStart);		
				 }
				 if(minutesDiff >= 60){
					 int numHoursAgo = R.plurals.oneHourAgo;
					 String HOUR = res.getQuantityString(numHoursAgo, hoursDiff); 
					 text = String.format(HOUR, hoursDiff);
				 }else if(minutesDiff < 60 && minutesDiff > 1){
					 int numMinutesAgo = R.plurals.numMinutesAgo;
					 String MINUTES = res.getQuantityString(numMinutesAgo, minutesDiff); 
					 text = String.format(MINUTES, minutesDiff);
				 }else{
					 text = res.getString(R.string.justNow);
				 }
			}
		} else {
			 if(past){
				 int numDaysAgo = R.plurals.numDaysAgo;
				 String DAYS = res.getQuantityString(numDaysAgo, daysDiff); 
				 text = String.format(DAYS, daysDiff);
			 }else{
				 text = res.getString(R.string.justNow);
			 }
		}
		
		return text;
	}
	
	/**
	 * Returns the "comments" array as text. A missing or null field, or an error, gives "[]", so
	 * the caller can always build a JSONArray.
	 */
	private String getArrayComments(JSONObject jsonRoot){
		String arrayComentarios = "[]";
		try{
			if(!jsonRoot.isNull("comments")){
				arrayComentarios = jsonRoot.getJSONArray("comments").toString();
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		
		return arrayComentarios;
	}
	
	
	/**
	 * Runs on the UI thread, called from the handler and from GetDataTask.onPostExecute. Each call
	 * appends the parsed rows to the existing list and then builds a fresh adapter over the whole
	 * list. When the page is empty it shows a toast and the empty view instead.
	 */
	private void getCommentsResponse(String jsonResponse){
	
		try{
			// When wsComments falls back to its "[]" text, this constructor throws JSONException,
			// because the text is an array rather than an object, and the error toast is shown.
			JSONObject objJSON = new JSONObject(jsonResponse);
			// Updated before the rows are appended, so the next GetDataTask knows whether another
			// page exists.
			setMoreReviews(objJSON);
			JSONArray firstResp = new JSONArray(getArrayComments(objJSON));
			
			if(firstResp!=null && firstResp.length()>0){
				for(int i = 0; i < firstResp.length(); i++) {
					if(list != null){
						list.addRowCommentItem(
								getID(firstResp.getJSONObject(i)), 
								getUser(firstResp.getJSONObject(i)), 
								getComment(firstResp.getJSONObject(i)), 
								setLocalTime(getTime(firstResp.getJSONObject(i))), 
								getFacebookIDUser(firstResp.getJSONObject(i)), 
								getUserVote(firstResp.getJSONObject(i)), 
								getUsersCommentLikes(firstResp.getJSONObject(i)), 
								getUsersCommentDislikes(firstResp.getJSONObject(i)), 
								getUserFlagged(firstResp.getJSONObject(i)), 
								getUserIcon(firstResp.getJSONObject(i)),
								getItemName(firstResp.getJSONObject(i)),
								getItemId(firstResp.getJSONObject(i)),
								getInConversation(firstResp.getJSONObject(i)),
								getIDUser(firstResp.getJSONObject(i)),
								isKing(firstResp.getJSONObject(i)),
								getIsModeratorUser(firstResp.getJSONObject(i)),
								CommentImageManager.getImageComment(firstResp.getJSONObject(i))
									);
					}
				}
				
				// The adapter and the last-updated label are refreshed only while the fragment is
				// attached to an activity.
				if(pTRlistView != null && getActivity() != null) {
					
					rowCommentAdapter = new NewRowCommentPTRSwipeTopFragmentAdapter(this,getSherlockActivity(), list);
					pTRlistView.setAdapter(rowCommentAdapter);
					
					long currentTime = System.currentTimeMillis() ;	
					// The label is the current date and time in abbreviated form, shown in the
					// pull-to-refresh header.
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
				}
			} else {
				// The same toast and empty view appear when a later page comes back empty through
				// GetDataTask.
				if(this != null)Toast.makeText(getSherlockActivity(), String.format(getSherlockActivity().getResources().getString(R.string.no_top_comments)), Toast.LENGTH_LONG).show();
				if(pTRlistView != null)pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
			}
		}
		catch(JSONException e){
			e.printStackTrace();
			if(this != null)Toast.makeText(getSherlockActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			if(pTRlistView != null)pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
		}
		
		// Both progress indicators are hidden whatever the outcome: rows, empty page or parse
		// error.
		setProgressBarGone();
		
		if (pBar != null){
			pBar.setVisibility(View.GONE);
		}
	}
		
	/**
	 * Shows the progress bar and starts the fetch. The request itself reads the fields maxComments
	 * and pagina when the runnable runs, not these arguments.
	 */
	private void getFirstComments(int numberOfComments, int page){
		if(pBar != null){
			pBar.setVisibility(View.VISIBLE);
		}
		initCommentsThread();
	}
	
	private void initCommentsThread(){
		// When the preferences status is false, no thread starts: an error message is shown, and
		// the progress bar and refresh indicator are stopped.
		if(getPreferences().getStatus()){
			Thread t = new Thread(wsComments);
			t.start();
		}else{
			getPreferences().messageError();
			if (pBar != null){
				pBar.setVisibility(View.GONE);
			}
			if(pTRlistView != null)pTRlistView.onRefreshComplete();
		}
	}
	
	/**
	 * Runs on its own thread. Any exception, or null preferences, leaves the response as "[]". The
	 * result is handed to the UI thread through the handler, and after cleanup the handler is
	 * null, so a late reply is dropped.
	 */
	private Runnable wsComments = new Runnable(){    	
		public void run(){    		
			String resp = "[]";
			Message msg = new Message();
			Bundle datos = new Bundle();

			try{
			if(prefs != null){
				resp = WSHttp.getCommentsTop(getDatabase().getGuideApiID(),prefs.getDefaultLanguage(), String.valueOf(maxComments), String.valueOf(pagina), accessToken, accessTokenTwitter, accessTokenTwitterSecret);
			}
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
    		}catch (Exception e){
    			e.printStackTrace();
    		}

			msg.arg1 = GET_COMMENTS;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if(handler != null) {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Loads the next page in the background. The scroll listener starts it only when loader is
	 * null, and the task clears loader when it finishes or is cancelled.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			if (pBar != null){
				pBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			
			String resp = null;
			// The page is advanced before the request. For example, pagina 1 becomes 2 for the
			// request and returns to 1 if the preferences status is false here or the result is
			// null in onPostExecute.
			pagina++;
			
			// When the last response had no "next" field, resp stays null, and onPostExecute shows
			// the "no more comments" toast.
			if(isMoreReviews){
				resp = "[]";
				
				try{
				if(prefs != null &&prefs.getStatus()){
					   resp = WSHttp.getCommentsTop(getDatabase().getGuideApiID(),prefs.getDefaultLanguage(), String.valueOf(maxComments), String.valueOf(pagina), accessToken, accessTokenTwitter, accessTokenTwitterSecret);
				}else{
					pagina--;
					// Cancelling here makes the task framework call onCancelled instead of
					// onPostExecute, and that callback clears loader.
					this.cancel(true);
				}
				}catch (UnsupportedEncodingException e){
					// Every failure returns null, which takes the same path as "no more pages".
					resp = null;
					e.printStackTrace();
				}catch (IOException e) {
					resp = null;
					e.printStackTrace();
	    		}catch (Exception e){
	    			resp = null;
	    			e.printStackTrace();
	    		}
				
			}
			return resp;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if (!isCancelled()) {
				if (result == null){
					if(getSherlockActivity() != null) Toast.makeText(getSherlockActivity(), R.string.no_more_comments, Toast.LENGTH_LONG).show();
					pagina--;
				}else{
					getCommentsResponse(result);
				}
	
				setProgressBarGone();
				
				if (pBar != null){
					pBar.setVisibility(View.GONE);
				}
				
				if(pTRlistView != null) {
					pTRlistView.onRefreshComplete();
					// After a load, jumps to the first row of the newest page when the trigger row
					// lies beyond it. For example, with pagina 2 and lastLoaded 21, 21 - 20 = 1 >
					// 0, so the selection moves to row 20.
					if(lastLoaded - ((pagina-1) * MORE_COMMENTS) >  0){
					    pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_COMMENTS);
					}
				}
				
				super.onPostExecute(result);
				// loader is cleared only after parsing and scrolling, so the handler and scroll
				// listener stay blocked until this page is fully applied.
				loader = null;
			}
		}
		
		@Override
		protected void onCancelled() {
			// On cancellation, the loader slot is freed and both indicators are stopped without
			// parsing anything.
			loader = null;
			if(pTRlistView != null) {
				pTRlistView.onRefreshComplete();
			}
			setProgressBarGone();
			
			if (pBar != null){
				pBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True exactly when the response has a non-null "next" field.
	 */
	private void setMoreReviews(JSONObject objJSON){		
			isMoreReviews = (!objJSON.isNull("next")) ? true : false;
	}
	
	private String getID(JSONObject obj){
		String value = null;
		try {
			// The row-field readers below each return a fixed fallback (null, 0, false, -1 or a
			// placeholder text) when the field is null or missing, so one bad comment does not
			// abort the page.
			value = (!obj.isNull("id")) ? obj.getString("id") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	private String getUser(JSONObject obj){
		String value;
		try {
			// Prefers facebookName, then twitterName, and otherwise gives "No User". A missing
			// appUser object throws JSONException and gives "User Error".
			value = (!obj.getJSONObject("appUser").isNull("facebookName")) ? obj.getJSONObject("appUser").getString("facebookName") : 
				(!obj.getJSONObject("appUser").isNull("twitterName")) ? obj.getJSONObject("appUser").getString("twitterName") :
					"No User";
		} catch (JSONException e) {
			e.printStackTrace();
			value = "User Error";
		}
		
		return value;
	}
	
	private String getComment(JSONObject obj){
		String value;
		try {
			value = (!obj.isNull("text")) ? obj.getString("text") : "No Text";
		} catch (JSONException e) {
			e.printStackTrace();
			value = "Text Error";
		}
		
		return value;
	}
	
	private String getTime(JSONObject obj){
		String value;
		try {
			// The "No time" and "Time Error" fallbacks are later passed to setLocalTime, which
			// turns them into "Time Parse Error".
			value = (!obj.isNull("time")) ? obj.getString("time") : ("No time");
		} catch (JSONException e) {
			e.printStackTrace();
			value = "Time Error";
		}
		
		return value;
	}
	
	private String getFacebookIDUser(JSONObject obj){
		String value = null;
		try {
			value = (!obj.getJSONObject("appUser").isNull("facebookId")) ? obj.getJSONObject("appUser").getString("facebookId") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	private String getUserIcon(JSONObject obj){
		String value = null;
		try {
			value = (!obj.getJSONObject("appUser").isNull("photoUrl")) ? obj.getJSONObject("appUser").getString("photoUrl") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	private String getItemName(JSONObject obj){
		String value = null;
		try {
			value = (!obj.isNull("name")) ? obj.getString("name") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	private int getItemId(JSONObject obj){
		int itemId = -1;
		
		try {
			// Returns -1 when "attraction" or its id is missing or null. onClickFrontView treats
			// -1 as "no attraction to open".
			itemId = (!obj.getJSONObject("attraction").isNull("id")) ? Integer.valueOf(obj.getJSONObject("attraction").getString("id")) : -1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return itemId;
	}
	
	private boolean isKing(JSONObject obj){
		try {
			return (!obj.isNull("king")) ? obj.getBoolean("king") : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean getUserFlagged(JSONObject obj){
		boolean flagged = false;
		
		try{
		flagged = (!obj.isNull("flagged")) ? obj.getBoolean("flagged") : false;
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return flagged;
	}
	
	private int getUsersCommentLikes(JSONObject obj){
		int likes = 0;
		try{
		likes = (!obj.isNull("likes")) ? obj.getInt("likes") : 0;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return likes;
	}
	
	private int getUsersCommentDislikes(JSONObject obj){
		int dislikes = 0;
		try{
		dislikes = (!obj.isNull("dislikes")) ? obj.getInt("dislikes") : 0;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return dislikes;
	}
	
	public String getUserVote(JSONObject obj){
		String value = null;
		try {
			// Returns the vote as raw text, or null when absent.
			value = (!obj.isNull("vote")) ? obj.getString("vote") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private boolean getInConversation(JSONObject obj){
		boolean inConversation = false;
		try{
			inConversation = (!obj.isNull("inConversation")) ? obj.getBoolean("inConversation") : false;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return inConversation;
	}
	
	private String getIDUser(JSONObject obj){
		String value = null;
		try {
			value = (!obj.getJSONObject("appUser").isNull("id")) ? obj.getJSONObject("appUser").getString("id") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
	}

	private boolean getIsModeratorUser(JSONObject obj){
		boolean moderator = false;
		try{
		// Defaults to false when appUser has no moderator value.
		moderator = (!obj.getJSONObject("appUser").isNull("moderator")) ? obj.getJSONObject("appUser").getBoolean("moderator") : false;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return moderator;
	}
	
	/**
	 * Interface callback that reloads the list from page 1 each time the fragment is shown.
	 */
	public void onShowedFragment() {
		show(linRoot);
	}
	
	public void toogleWriteCommentBar(){
		if(writeCommentBar != null){
			// isShown() is false when any ancestor is hidden as well, so in that case the bar is
			// set to VISIBLE.
			if(writeCommentBar.isShown()){
				writeCommentBar.setVisibility(View.GONE);
			}else{
				writeCommentBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cleanCommentsTopFragment();
	}	
	
	/**
	 * Releases everything on destroy. After this the handler is null, so a running wsComments
	 * thread drops its reply, and the cancelled loader's onCancelled finds a null list view and
	 * skips it.
	 */
	public void cleanCommentsTopFragment(){
		prefs = null;
		bd = null;
		linRoot = null;
		writeCommentBar = null;
		if(dialogLogin != null){
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		
		if(pTRlistView != null){
			pTRlistView.cleanAdapter();
			pTRlistView = null;
		}
		if(loader != null){
			loader.cancel(true);
			loader = null;
		}
		
		if(handler != null) {
			// Removes any queued posts of wsComments before the handler is dropped.
			handler.removeCallbacks(wsComments);
			handler = null;
        }
		
		accessToken = null;
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
	
		if(rowCommentAdapter != null){
			rowCommentAdapter.cleanAdapter();
			rowCommentAdapter = null;
		}
		
		if(list != null){
			list.cleanRowCommentList();
			list = null;
		}
		
		if(loader != null) {
			loader.cancel(true);
			loader = null;
		}
		title = null;
	}
	
	public void setProgressBarVisible() {
		if(getSherlockActivity() != null) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	public void setProgressBarGone() {
		if(getSherlockActivity() != null) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the tokens and checkbox state on every resume, so they reflect the current
		// login state.
		refreshSocialNetworksTokens();
	}
	
	public PTRSwipeListView getpTRlistView() {
		return pTRlistView;
	}

	public void setpTRlistView(PTRSwipeListView pTRlistView) {
		this.pTRlistView = pTRlistView;
	}
	
	/**
	 * Removes the row at the given list index and redraws the list. Any open swipe rows are closed
	 * only when comments remain.
	 */
	public void removeCommentRowIfFlagged(int position){
		if(list != null && rowCommentAdapter != null){
			list.removeTopCommentAtPosition(position);				
			rowCommentAdapter.notifyDataSetChanged();
			if (pTRlistView != null && list.getCount() > 0){
				 pTRlistView.closeOpenedItems();
			}
		}
	}

}
