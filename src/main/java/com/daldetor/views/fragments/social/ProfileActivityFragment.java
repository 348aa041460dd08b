/*
 * Shows a profile's activity comments in a pull-to-refresh list that loads in pages from a web
 * service. initData builds a main-thread Handler, wires the list listeners and the login dialog,
 * then starts a plain Thread running wsComments. That thread posts the JSON back through the
 * handler to getCommentsResponse, which turns each comment into a row of the shared RowCommentList
 * and rebinds a new adapter. Scrolling to the end starts a GetDataTask for the next page, which
 * advances pagina. Pull-to-refresh and onReload reset to page 1. onDestroy nulls every reference,
 * so late callbacks find null fields and do nothing.
 */
package com.daldetor.views.fragments.social;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewRowActivityPTRSwipeFragmentAdapter;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.maps.UserLocation;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.IShowedFragment;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * Retained across activity recreation by the constructor, so fields such as list, pagina and
 * loader survive while onCreateView inflates a fresh root; the host triggers onShowedFragment
 * through IShowedFragment.
 */
public class ProfileActivityFragment extends SherlockFragment implements IShowedFragment {
	
	private LinearLayout writeCommentBar;
	
	private Preferences prefs;
	private aGuideDatabase bd;
	private LinearLayout linRoot;
	private ProgressBar pBar;
	private Dialog dialogLogin;
	
	private PullToRefreshListView pTRlistView;
	/**
	 * Non-null only while a next-page GetDataTask is running; pull-to-refresh is ignored while it
	 * is set.
	 */
	private GetDataTask loader = null;
    private NewRowActivityPTRSwipeFragmentAdapter rowCommentAdapter;
    /**
     * Accumulates rows from every page fetched so far and is shared with the adapter;
     * resetMaxComments empties it.
     */
    private RowCommentList list;
    
    private Handler handler;
    /**
     * Item count at which the last next-page fetch was started, so repeated onScroll calls at the
     * same bottom position start only one task; the handler resets it to 0 after each wsComments
     * response.
     */
    private int lastLoaded = 0;
	private static final int GET_COMMENTS = 1;
	private final String TAG_JSON = "json";
	
	private String accessToken;
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret;
	
	private String pTRLabel;
	
	/**
	 * Page size used for the scroll threshold and for restoring the selection after a page loads;
	 * it matches the 20 that initData puts in maxComments.
	 */
	private static final int MORE_COMMENTS = 20;
	
	/**
	 * True when the last response held a non-null "next" key; GetDataTask makes its request only
	 * when this is set.
	 */
	private boolean isMoreReviews;
	/**
	 * Page requested from the service, starting at 1; GetDataTask raises it before its request and
	 * lowers it again when nothing usable comes back.
	 */
	private int pagina;
	private int maxComments;
	
	private int idProfile;
	
	/**
	 * UserLocation reports to handlerUL, which stores the reading in loc; background is the thread
	 * that runs ul.
	 */
	private UserLocation ul;
	private Thread background;
	private Location loc;
	private Handler handlerUL;
	
	public static final String NEGATIVE_VOTE = "-1";
    public static final String POSITIVE_VOTE = "1";
    public static final String NEUTRAL_VOTE = "0";
	
	public static final String FLAG_COMMENT = "true";
	public static final String NULL = "null";
	
	/**
	 * With no arguments, onCreate falls back to profile id 1.
	 */
	public static ProfileActivityFragment newInstance() {
		ProfileActivityFragment f = new ProfileActivityFragment();
		
		return f;
    }
 
	/**
	 * The id travels in the arguments bundle under "idProfile" and is read back in onCreate.
	 */
	public static ProfileActivityFragment newInstance(int idProfile) {
		
		ProfileActivityFragment f = new ProfileActivityFragment();
		Bundle args = new Bundle();
		args.putInt("idProfile", idProfile);
		f.setArguments(args);
		
		return f;
    }
	
	public ProfileActivityFragment() {
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing arguments bundle gives profile 1.
		idProfile = ((getArguments() != null) ? getArguments().getInt("idProfile") : 1);
		GAApplication.sendFragmentSelectedToAnalytics("/Profile", idProfile, "/Activity");
	}

	private boolean noShowMenu = true;
	
	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in linRoot because initData and the empty-list handling look up child views through
		// it later.
		linRoot = (LinearLayout) inflater.inflate(R.layout.new_activity_ptr_swipe_detail_fragment, null); 
		return linRoot;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Removes every item, so the fragment adds nothing to the menu even though the constructor
		// asks for an options menu.
		menu.clear();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits until here because the Preferences and database singletons, the dialog and
		// the theme lookups all need getActivity().
		initData(linRoot);
	}
	
	private void initData(LinearLayout linRoot) {
		prefs = Preferences.getInstance(getActivity());
		bd = aGuideDatabase.getInstance(getActivity());
		pBar = (ProgressBar) linRoot.findViewById(R.id.comments_progress);
		list = new RowCommentList();
		// Created on the thread that runs initData, the main thread, so handleMessage may touch
		// views; msg.arg1 carries GET_COMMENTS (1) from wsComments.
		handler = new Handler() { 
	        @Override
	        public void handleMessage(android.os.Message msg) {
	        	
	        	// Tomo el json que llega del thread
	    		Bundle datosRecibidos = msg.getData();
	    			
	    			switch(msg.arg1) {
	        			case 1:
	        				// Obtener Comentarios
	        				getCommentsResponse(datosRecibidos.getString(TAG_JSON));
	        				// Cleared so that reaching the bottom of the rebuilt list can start
	        				// another page fetch, even at the same item count.
	        				lastLoaded = 0;
	        				// Drops any pending post of wsComments that is still queued on this
	        				// handler.
	        				removeCallbacks(wsComments);
	        				break;
	        			 default:
	                         break;
	    			}
	        }
		};
		// The list view must exist before the first fetch, because getCommentsResponse sets its
		// adapter and ends its refresh.
		setListListener(linRoot);
		initLoginDialog();
		pagina = 1;
		maxComments = 20;
		writeCommentBar = (LinearLayout) linRoot.findViewById(R.id.search_bar_layout_comments_activity);
		// The fetch thread reads the pagina and maxComments fields directly; the arguments passed
		// here are not read.
		getFirstComments(maxComments, pagina);
	}

	private void show(LinearLayout linRoot) {
		refreshSocialNetworksTokens();
		hideLoginDialog();
	}
	
	/**
	 * Creates the location handler and the UserLocation once. When Wi-Fi is enabled and
	 * prefs.getStatus() is true, ul runs on a background thread and reports through handlerUL;
	 * otherwise its current location is read at once.
	 */
	private void getUserLocation() {
		if (handlerUL == null) {
			handlerUL = new Handler() { 
				@Override
				public void handleMessage(android.os.Message msg) {
					if (ul != null) {
						ul.removeTimer();
						if (ul.getGPSOn()) {
							loc = ul.getUserLocation();
						}
					}
				}
			};
		}
		if (ul == null) {
			ul =  new UserLocation(getActivity(), handlerUL);
		}
		if (ul.WIFIEnabled() && prefs.getStatus()) {
			initThread(ul);
		} else {
			loc = ul.getUserLocation();
		}
	}

	/**
	 * The first call starts a thread. Later calls read the location directly when GPS is already
	 * on, and otherwise start a new thread, since a finished Thread cannot be restarted.
	 */
	private void initThread(UserLocation ul) {
		if (background == null) {
			background = new Thread(	ul );
			background.start();
		} else {
			if (ul.getGPSOn()) {
				loc = ul.getUserLocation();
			} else {
				background = new Thread(	ul );
				background.start();
			}
		}
	}
	
	/**
	 * Facebook's token is taken as given. The Twitter pair is cleared first, so no stale value
	 * survives an unauthorized or failing lookup. A Twitter key stored in prefs, when present,
	 * replaces both Twitter values at the end.
	 */
	public void refreshSocialNetworksTokens() {
		accessToken = FacebookInstance.getInstance(getActivity()).getAccessToken();
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
		try {
			if (TwitterInstance.getInstance(getActivity()).isAuthorized()) {
				accessTokenTwitter = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			// Both Twitter values stay null when the Twitter instance throws
			// IllegalStateException.
			accessTokenTwitter = null;
			accessTokenTwitterSecret = null;
		}
		// prefs is null after cleanProfileActivityFragment.
		if (prefs != null) {
			if (prefs.getTwitterAuthKey() != null) {
				accessTokenTwitter = prefs.getTwitterAuthKey();
				accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
			}
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenTwitter() {
		return accessTokenTwitter;
	}

	public String getAccessTokenTwitterSecret() {
		return accessTokenTwitterSecret;
	}

	private void setListListener(LinearLayout linRoot) {
		pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);

		if (pTRlistView != null) {
			
			pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			pTRlistView.getRefreshableView().setCacheColorHint(0);
			pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
			pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
			pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
			pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        	
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	                // Do work to refresh the list here.
	            	if (loader == null) {
	            		// Returns to page 1 and empties the rows, so the refetched first page
	            		// replaces the list rather than appending to it.
	            		resetMaxComments();
	            		getFirstComments(maxComments, pagina);
                	}
	            }
	        });
			
	        // A fetch starts only when the last visible position reaches the total, the total is
	        // beyond the pages already loaded, and no fetch was started for this total. For
	        // example, with pagina 1, a bottom position of 21 out of 21 gives 21 > 20 and starts a
	        // task, while a total of exactly 20 does not.
	        pTRlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (totalItemCount > 0) {
						int lastVisibleElement = firstVisibleItem + visibleItemCount;
						 if (lastVisibleElement == totalItemCount) {
							 if (lastVisibleElement > (pagina * MORE_COMMENTS)) {
								 if (lastLoaded != lastVisibleElement) {
									 lastLoaded = lastVisibleElement;
									 // Only one GetDataTask may run at a time; loader is cleared
									 // in onPostExecute and in onCancelled.
									 if (loader == null) {
										 loader = new GetDataTask();
										 loader.execute();
									 }
								 }
							 }
						 }
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});
	        
	        pTRlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Positions are shifted down by one to skip the list's leading row; position 0
					// is kept at 0 rather than becoming -1.
					int index = arg2-1;
					if (arg2 == 0) {
						index = arg2;
					}
					// Only rows with a comment id open the conversation screen.
					if (list.getRowCommentItemAt(index).getId() != null) {
						Intent i = new Intent(getSherlockActivity(), CommentConversationActivity.class);
						Bundle data = new Bundle();
						data.putString("userName", list.getRowCommentItemAt(index).getItem());
						data.putInt("idAttraction", list.getRowCommentItemAt(index).getIdAttraction());
						// Integer.valueOf throws NumberFormatException if the id string is not
						// numeric.
						data.putInt("idComment", Integer.valueOf(list.getRowCommentItemAt(index).getId()));
						data.putInt("idProfile", idProfile);
						i.putExtras(data);
						// Started from the host activity with request code 3, so the result
						// reaches the activity's onActivityResult.
						getSherlockActivity().startActivityForResult(i, 3);
					}
				}
			});
		}
	}
	
	/**
	 * Builds a cancellable dialog without a title and hands the Facebook and Twitter singletons
	 * this activity, prefs and the dialog's login buttons. It relies on prefs already being set by
	 * initData.
	 */
	private void initLoginDialog() {
		dialogLogin = new Dialog(getActivity());
		dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLogin.setContentView(R.layout.customized_login_comment);
		dialogLogin.setCancelable(true);
		dialogLogin.setCanceledOnTouchOutside(true);
		TextView loginMessage = (TextView) dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
		loginMessage.setText(R.string.facebook_auth);
		LoginButton loginFb = (LoginButton) dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		FacebookInstance.getInstance(getActivity()).setActivity(getActivity());
		FacebookInstance.getInstance(getActivity()).setPrefs(prefs);
		FacebookInstance.getInstance(getActivity()).setLoginButton(loginFb);
		ShareOnTwitterButton loginTw = (ShareOnTwitterButton) dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(getActivity()).setActivity(getActivity());
		TwitterInstance.getInstance(getActivity()).setPrefs(prefs);
		// Twitter is put in auth-only mode for this dialog.
		TwitterInstance.getInstance(getActivity()).setOnlyAuth(true);
		TwitterInstance.getInstance(getActivity()).setShareOnTwitterButton(loginTw);
	}
	
	public void showLoginDialog() {
		if (dialogLogin != null) {
			dialogLogin.show();
		}
	}
	
	public void hideLoginDialog() {
		if (dialogLogin != null) {
			if (dialogLogin.isShowing()) {
				dialogLogin.dismiss();
			}
		}
	}
	
	/**
	 * Rows are cleared only when both the list and the list view exist; pagina is reset in either
	 * case.
	 */
	public void resetMaxComments() {
		pagina = 1;
		if (list != null & pTRlistView != null) {
			list.resetRowCommentList();
		}
	}
	
	// Cambiar el tiempo desde el webservice a tiempo local
	public String setLocalTime(String timeStamp) {    			
		// Reads "MM/dd/yyyy HH:mm:ss" as UTC and then turns it into local clock fields. For
		// example, 10:00:00 UTC read in a zone two hours ahead becomes hour 12. It compares that
		// with the current time to build a relative label.
		Time time = new Time();
		time.setToNow();
		Time after = new Time();
        SimpleDateFormat parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());  
		// The service time is taken as UTC.
		parse.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			parse.parse(timeStamp);  
		    // Switching the zone after parsing makes the calendar's fields come out in local time.
		    parse.setTimeZone(TimeZone.getDefault());
		    // Calendar and Time both number months from 0, so the month passes through unchanged.
		    after.set(parse.getCalendar().get(Calendar.SECOND), parse.getCalendar().get(Calendar.MINUTE), parse.getCalendar().get(Calendar.HOUR_OF_DAY), parse.getCalendar().get(Calendar.DAY_OF_MONTH),  parse.getCalendar().get(Calendar.MONTH), parse.getCalendar().get(Calendar.YEAR));
		    after.normalize(true);
		} catch (ParseException e) {
			e.printStackTrace();
			// This text becomes the row's time label, for example when getTime returned "No time".
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}
		
		return getRelativeTimeString(getResources(), after, time);
	}

	// TODO: Corregir la precision del motor de relacion temporal
	// y reemplazar por uno de android
	private String getRelativeTimeString(Resources r, Time otro, Time hoy) {
	    // Compares Julian day numbers, each computed with its own time's UTC offset, so "days"
	    // counts calendar days rather than 24-hour spans.
	    long day = otro.toMillis(true);
	    long today = hoy.toMillis(true);
	    int startDay = Time.getJulianDay(day, otro.gmtoff);
	    int currentDay = Time.getJulianDay(today, hoy.gmtoff);
	    int days = Math.abs(currentDay - startDay);
	    boolean past = today > day;
	    String s;
	    // A one-day gap gives yesterday when the time is in the past, and justNow when it lies
	    // ahead.
	    if (days == 1) {
	        s = (past) ? r.getString(R.string.yesterday) : r.getString(R.string.justNow);
	    } else if (days == 0) {
	        // Same day
	    	int startHour = otro.hour;
	    	int currentHour = hoy.hour;
	    	// On the same day, the hour difference decides the label: for 11:50 against 14:10,
	    	// hours = 3, giving "3 hours ago".
	    	int hours = Math.abs(currentHour - startHour);
	    	if (hours > 1) {
	    		int resId = R.plurals.numHoursAgo;
	            String format = r.getQuantityString(resId, hours);
	            s = String.format(format, hours);
	    	} else {
	    		int startMinute = otro.minute;
	    		int currentMinute = hoy.minute;
	    		int minutes = 0;
	    		// When exactly one hour apart, minutes are counted across the hour. For 10:50
	    		// against 11:20, ajuste = 10 and minutes = 30. For 10:05 against 11:20, minutes =
	    		// 75, which falls into the one-hour branch.
	    		if (hours == 1) {
	    			int ajuste = Math.abs((otro.minute) - 60);
	    			minutes = Math.abs(currentMinute + ajuste);
	    		} else {
	    			minutes = Math.abs(currentMinute - startMinute);
	    		}
	    		// Zero or one minute falls through to justNow.
	    		if (minutes >= 60) {
	    			int resId = R.plurals.oneHourAgo;
	                String format = r.getQuantityString(resId, hours);
	                s = String.format(format, hours);
	    		} else if ((minutes < 60) && (minutes > 1)) {
	    			int resId = R.plurals.numMinutesAgo;
	                String format = r.getQuantityString(resId, minutes);
	                s = String.format(format, minutes);
	    		} else {
	    			s = r.getString(R.string.justNow);
	    		}
	    	}
	    } else {
	        // Two or more days give "N days ago" in the past; a time further ahead shows justNow.
	        if (past) {
	            int resId = R.plurals.numDaysAgo;
	            String format = r.getQuantityString(resId, days);
	            s = String.format(format, days);
	        } else {
	            s = r.getString(R.string.justNow);
	        }
	    }
	    return s;
	}
	
	private Runnable wsComments = new Runnable() {
		public void run() {
			// Runs on its own Thread. The "[]" default survives any failure, or null prefs or
			// database, and it is not a JSON object, so getCommentsResponse then shows the
			// comment_error toast.
			String resp = "[]";
			Message msg = new Message();
			Bundle datos = new Bundle();
			
			try {
				if (prefs != null && bd != null) {
					resp = WSHttp.getProfileActivityJSON(idProfile, pagina, maxComments, prefs.getDefaultLanguage(), bd.getGuideApiID()); 
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			msg.arg1 = GET_COMMENTS;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			// handler is null after cleanProfileActivityFragment, so a response that finishes
			// after the fragment is destroyed is dropped.
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	};

	// Pasa al array de adapter un JSONArray de comentarios
	private String getArrayComments(JSONObject jsonRoot) {
		 // Returns the "comments" array as text for reparsing, or "[]" when the key is missing or
		 // null, so a response without comments counts as an empty page.
		 String arrayComentarios = "[]";
		try {
			if (!jsonRoot.isNull("comments")) {
				arrayComentarios = jsonRoot.getJSONArray("comments").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayComentarios;
	}
	
	// La accion despues del response del webservice
	private void getCommentsResponse(String jsonResponse) {
		
		JSONObject objJSON;
		int cantidadComentarios = 0;
		try {
			// Any JSONException here, including a non-object response, skips the remaining steps
			// and shows comment_error.
			objJSON = new JSONObject(jsonResponse);
			setMoreReviews(objJSON);
			// Sets isMoreReviews first, so GetDataTask knows whether a further page exists.
			JSONArray firstResp = new JSONArray(getArrayComments(objJSON));
			cantidadComentarios = firstResp.length();
			if (cantidadComentarios > 0) {
				for (int i = 0; i < cantidadComentarios; i++) {
					if (list != null) {
						// Each field getter returns null, 0, false or placeholder text for a
						// missing field instead of throwing, so one bad field does not drop the
						// row.
						list.addRowCommentItem(getID(firstResp.getJSONObject(i)),
								getUser(firstResp.getJSONObject(i)),
								getComment(firstResp.getJSONObject(i)), 
								setLocalTime(getTime(firstResp.getJSONObject(i))), 
								getFacebookIDUser(firstResp.getJSONObject(i)), 
								getUserVote(firstResp.getJSONObject(i)), 
								getUsersCommentLikes(firstResp.getJSONObject(i)), 
								getUsersCommentDislikes(firstResp.getJSONObject(i)), 
								getUserFlagged(firstResp.getJSONObject(i)),
								getUserIcon(firstResp.getJSONObject(i)),
								getInConversation(firstResp.getJSONObject(i)),
								getIDUser(firstResp.getJSONObject(i)),
								getIDAttraction(firstResp.getJSONObject(i)),
								getItemName(firstResp.getJSONObject(i)),
								getIsModeratorUser(firstResp.getJSONObject(i)),
								CommentImageManager.getImageComment(firstResp.getJSONObject(i))
								);
					}
				}
				if (pTRlistView != null) {
					if (getActivity() != null) {
						if (this != null) {
							// A new adapter over the whole accumulated list is bound on every
							// response; GetDataTask afterwards restores the scroll position to the
							// start of the new page.
							rowCommentAdapter = new NewRowActivityPTRSwipeFragmentAdapter(this, getActivity(), list, idProfile);
							pTRlistView.setAdapter(rowCommentAdapter);
							long currentTime = System.currentTimeMillis();
							pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							pTRlistView.onRefreshComplete();
							pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
						}
					}
				}
			} else {
				// Also reached when a later page comes back empty, which then shows the
				// no_activity toast.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_activity), Toast.LENGTH_LONG).show();
				}
				if (pTRlistView != null) {
					pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
					pTRlistView.onRefreshComplete();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
			if (pTRlistView != null) {
				pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
				pTRlistView.onRefreshComplete();
			}
		}
		// The progress bar is hidden on every path.
		if (pBar != null) {
			pBar.setVisibility(View.GONE);
		}
	}
	
	private void getFirstComments(int numberOfComments, int page) {
		// The progress bar stays visible until getCommentsResponse or the offline branch below
		// hides it.
		if (pBar != null) {
			pBar.setVisibility(View.VISIBLE);
		}
		initCommentsThread();
	}
	
	private void initCommentsThread() {
		// prefs may have been nulled by cleanProfileActivityFragment.
		if (prefs == null) {
			prefs = Preferences.getInstance(getActivity());
		}
		// When prefs.getStatus() is false, nothing is requested: prefs reports the error and both
		// spinners stop.
		if (prefs.getStatus()) {
			Thread t = new Thread(wsComments);
			t.start();
		} else {
			prefs.messageError();
			if (pTRlistView != null) {
				pTRlistView.onRefreshComplete();
			}
			if (pBar != null) {
				pBar.setVisibility(View.GONE);
			}
		}
	}
	
	private void setMoreReviews(JSONObject objJSON) {
		// Only a present, non-null "next" key means another page can be fetched.
		isMoreReviews = !objJSON.isNull("next");
	}
	
	/**
	 * Like the other field getters, this logs JSONException and falls back to its default, here
	 * null.
	 */
	private String getID (JSONObject obj) {
		String s = null;
		try {
			if (!obj.isNull("id")) {
				s = obj.getString("id");  	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private String getUser (JSONObject obj) {
		String s = null;
    	try {
    		// facebookName wins over twitterName. "No User" means neither is set; "User Error"
    		// means appUser is missing or not an object.
    		if (!obj.getJSONObject("appUser").isNull("facebookName")) {
    			s = obj.getJSONObject("appUser").getString("facebookName");  	
    		} else if (!obj.getJSONObject("appUser").isNull("twitterName")) {
    			s = obj.getJSONObject("appUser").getString("twitterName");
			} else {
				s = "No User";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "User Error";
		} 
		return s;
	}
	private String getIDUser (JSONObject obj) {
		String s = null;
    	try {
    		if (!obj.getJSONObject("appUser").isNull("id")) {
    			s = obj.getJSONObject("appUser").getString("id");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	private int getIDAttraction (JSONObject obj) {
		int s = 0;
    	try {
    		if (!obj.getJSONObject("attraction").isNull("id")) {
    			s = obj.getJSONObject("attraction").getInt("id");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	/**
	 * Takes the first localized entry with a non-null name, in array order; it returns null if
	 * there is none or attraction is missing.
	 */
	private String getItemName (JSONObject obj) {
		String name = null;
    	try {
    		if (!obj.getJSONObject("attraction").isNull("localizedAttractions")) {
    			JSONArray langsArray = obj.getJSONObject("attraction").getJSONArray("localizedAttractions");
    			for (int i = 0; i < langsArray.length(); i++) {
    				if (!langsArray.getJSONObject(i).isNull("name")) {
    					name = langsArray.getJSONObject(i).getString("name");
    					break;
    				}
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return name;
	}
	
	private String getComment (JSONObject obj) {
		String s = null;
    	try {
    		if (!obj.isNull("text")) {
    			s = obj.getString("text");  	
    		} else {
    			s = "No Text";
    		}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "Text Error";
		} 
		return s;
	}
	
	private String getTime (JSONObject obj) {
		String s = null;
    	try {
    		if (!obj.isNull("time")) {
    			s = obj.getString("time");  	
    		} else {
    			// This placeholder does not match the date pattern, so setLocalTime later shows
    			// "Time Parse Error".
    			s = "No time";
    		}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "Time Error";
		} 
		
		return s;
	}
	
	private String getFacebookIDUser (JSONObject obj) {
		String s = null;
    	try {
    		if (!obj.getJSONObject("appUser").isNull("facebookId")) {
    			s = obj.getJSONObject("appUser").getString("facebookId");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	
	private String getUserIcon (JSONObject obj) {
		String s = null;
    	try {
    		if (!obj.getJSONObject("appUser").isNull("photoUrl")) {
    			s = obj.getJSONObject("appUser").getString("photoUrl");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	
	private boolean getUserFlagged (JSONObject obj) {
		boolean s = false;
    	try {
    		if (!obj.isNull("flagged")) {
    			s = obj.getBoolean("flagged");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	
	private int getUsersCommentLikes (JSONObject obj) {
		int s = 0;
    	try {
    		if (!obj.isNull("likes")) {
    			s = obj.getInt("likes");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return s;
	}

	private int getUsersCommentDislikes (JSONObject obj) {
		int s = 0;
    	try {
    		if (!obj.isNull("dislikes")) {
    			s = obj.getInt("dislikes");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return s;
	}
	
	/**
	 * Returns the vote as raw text, or null when absent.
	 */
	public String getUserVote (JSONObject obj) {
		String s = null;
    	try {
    		if (!obj.isNull("vote")) {
    			s = obj.getString("vote");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return s;
	}
	
	private boolean getInConversation (JSONObject obj) {
		boolean s = false;
    	try {
    		if (!obj.isNull("inConversation")) {
    			s = obj.getBoolean("inConversation");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	
	private boolean getIsModeratorUser(JSONObject obj) {
		boolean s = false;
    	try {
    		if (!obj.getJSONObject("appUser").isNull("moderator")) {
    			s = obj.getJSONObject("appUser").getBoolean("moderator");  	
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return s;
	}
	
	/**
	 * Does the same as onResume: refreshes the social tokens and closes the login dialog.
	 */
	@Override
	public void onShowedFragment() {
		show(linRoot);
	}

	public void toogleWriteCommentBar() {
		if (writeCommentBar != null) {
			// isShown is also false when an ancestor is hidden; in that case the bar is set
			// VISIBLE.
			if (writeCommentBar.isShown()) {
				writeCommentBar.setVisibility(View.GONE);
			} else {
				writeCommentBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        cleanProfileActivityFragment();
    }
    
    /**
     * Nulls prefs, the handler and list, so threads and tasks that finish later skip their work.
     * Cancelling the loader interrupts its request; its onCancelled then clears the field.
     */
    public void cleanProfileActivityFragment() {
    	prefs = null;
		bd = null;
		linRoot = null;
		writeCommentBar = null;
		if (dialogLogin != null) {
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		if (pTRlistView != null) {
			pTRlistView.setAdapter(null);
			pTRlistView = null;
		}
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		// With handler null, wsComments no longer posts its result.
		if (handler != null) {
			handler.removeCallbacks(wsComments);
			handler = null;
		}
		accessToken = null;
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
		if (rowCommentAdapter != null) {
	    	rowCommentAdapter.cleanAdapter();
	    	rowCommentAdapter = null;
	    }
		if (list != null) {
			list.cleanRowCommentList();
			list = null;
		}
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		// Removes ul if it was posted to the location handler.
		if (handlerUL != null) {
			handlerUL.removeCallbacks(ul);
			handlerUL = null;
		}
		background = null;
		loc = null;
    }

    
    @Override
	public void onResume() {
		super.onResume();
		// Refreshing tokens each time the fragment resumes picks up a login finished in another
		// screen.
		show(linRoot);
	}
	
    /**
     * The target is made visible when the animation starts, so a hidden view fades in instead of
     * staying invisible.
     */
    private void runFadeInAnimationOn(Context ctx, final View target) {
		Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				target.setVisibility(View.VISIBLE);
			}
			
		});
		target.startAnimation(animation);
	}
    
    /**
     * Same reset as pull-to-refresh, but it also refreshes tokens and closes the dialog, and it
     * starts a fetch even while a loader is running.
     */
    public void onReload() {
    	refreshSocialNetworksTokens();
    	hideLoginDialog();
		resetMaxComments();
		getFirstComments(maxComments, pagina);
    }

	/**
	 * Fetches the next page off the main thread and feeds it to the same getCommentsResponse used
	 * for the first page, on the main thread in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			if (pBar != null) {
				pBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String mComments = null;
			// pagina is raised before the request, so the call asks for the next page; each
			// failure path lowers it again.
			pagina++;
			// When the last response had no "next", no request is made and null is returned, which
			// onPostExecute reports as no more comments.
			if (isMoreReviews) {
				try {
					if (prefs != null && prefs.getStatus() && bd != null) {
						mComments = WSHttp.getProfileActivityJSON(idProfile, pagina, maxComments, prefs.getDefaultLanguage(), bd.getGuideApiID()); 
					} else {
						// Without status, database or prefs, the page number is restored and the
						// task is cancelled, so onCancelled runs instead of onPostExecute.
						pagina--;
						cancel(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mComments;
		}
		
		@Override
        protected void onPostExecute(String res) {
			if (!isCancelled()) {
				// A null result covers three cases: no further page, a request that threw, or a
				// null response. In each, pagina returns to the last page loaded.
				if (res == null) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.no_more_comments, Toast.LENGTH_LONG).show();
					}
					pagina--;
				} else {
					getCommentsResponse(res);
				}
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}
				if (pTRlistView != null) {
					pTRlistView.onRefreshComplete();
					// Scrolls to the first row of the new page. For example, after loading page 2
					// with lastLoaded 21, 21 - 20 > 0 selects position 20.
					if ((lastLoaded - ((pagina-1) * MORE_COMMENTS)) > 0) {
						pTRlistView.getRefreshableView().setSelection((pagina-1) * MORE_COMMENTS);
					}
				}
				super.onPostExecute(res);
				// Cleared only on the normal path; when the task is cancelled, onCancelled clears
				// it instead.
				loader = null;
			}
		}
	
		@Override
		protected void onCancelled() {
			// Cancellation also ends the pull-to-refresh spinner and hides the progress bar, so
			// the UI does not stay busy.
			loader = null;
			if (pTRlistView != null) {
				pTRlistView.onRefreshComplete();
			}
			if (pBar != null) {
				pBar.setVisibility(View.GONE);
			}
		}
	}
}
