/*
 * Shows a paged, pull-to-refresh list of the comments that mention a profile, fetched as JSON from
 * a web service with the current Facebook or Twitter tokens. The first page is fetched by a plain
 * thread running wsComments, which hands the raw response to the main-thread handler. Later pages
 * are fetched by GetDataTask when scrolling reaches the end of the list. Both paths feed
 * getCommentsResponse, which appends parsed rows to the shared list and rebuilds the adapter. The
 * fields pagina, lastLoaded, loader and firstPageLoading decide which fetch may start. initData
 * must run after onCreateView, because it looks up views inside linRoot.
 */
package com.daldetor.views.fragments.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.daldetor.adapters.NewRowMentionsPTRSwipeFragmentAdapter;
import com.daldetor.amazonsns.LIGPushCounter;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.maps.UserLocation;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.IShowedFragment;
import com.daldetor.views.fragments.MenuFragment;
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
 * Implements IShowedFragment so that the host can call onShowedFragment when this page becomes
 * visible, which re-reads the social tokens before the next request.
 */
public class ProfileMentionsFragment extends SherlockFragment implements IShowedFragment {
		
	private PullToRefreshListView pTRlistView;
	private LinearLayout writeCommentBar;
	private NewRowMentionsPTRSwipeFragmentAdapter rowCommentAdapter;
	/**
	 * Rows from every page loaded so far; getCommentsResponse appends to it, and resetMaxComments
	 * empties it before a pull-to-refresh reload.
	 */
	private RowCommentList list;
	/**
	 * Set by setMoreReviews from the last parsed response; GetDataTask sends a request only while
	 * this is true.
	 */
	private boolean isMoreReviews;
	private LinearLayout linRoot;
	private Dialog dialogLogin;
	/**
	 * Non-null while a GetDataTask is running. The scroll and refresh listeners start work only
	 * when it is null, so this field never holds more than one task. It is cleared in
	 * onPostExecute and onCancelled.
	 */
	private GetDataTask loader = null;
	/**
	 * True from the start of the wsComments thread until the handler gets its result; while it is
	 * set, pull-to-refresh does nothing.
	 */
	private boolean firstPageLoading = false;
	private boolean noShowMenu;
	
	/**
	 * Item count at which the last scroll-triggered fetch was started, so repeated onScroll calls
	 * at the same bottom position start no new fetch; reset to 0 when a first-page result arrives.
	 */
	private int lastLoaded = 0;
	
	/**
	 * Value of Message.arg1 that wsComments sends and the handler switches on.
	 */
	private static final int GET_COMMENTS = 1;
	/**
	 * Besides setting maxComments, it converts item positions to pages in onScroll and in
	 * GetDataTask.onPostExecute.
	 */
	private static final int MORE_COMMENTS = 20; //Tamaño de página de comentarios
	private int maxComments;
	/**
	 * pagina is 1-based and counts the pages already requested; idProfile comes from the arguments
	 * bundle, or is 1 when there is none.
	 */
	private int pagina, idProfile;
	
	public static final String POSITIVE_VOTE = "1";
	public static final String NEUTRAL_VOTE = "0";
	public static final String NEGATIVE_VOTE = "-1";
	
	public static final String NULL = "null";
	public static final String FLAG_COMMENT = "true";
	/**
	 * Bundle key under which wsComments passes the response text to the handler.
	 */
	private final String TAG_JSON = "json";
	
	/**
	 * Sent with every request and null when the user has no login; the handler uses whichever is
	 * non-null to choose how to treat the response.
	 */
	private String accessToken, accessTokenTwitter, accessTokenTwitterSecret;
	
	private Preferences prefs;
	private aGuideDatabase bd;
	/**
	 * Created in initData, which runs on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler;
	private String pTRLabel;
	/**
	 * Thread running the UserLocation instance; reused or replaced by initThread.
	 */
	private Thread background;
	private Location loc;
	private UserLocation ul;
	private Handler handlerUL;
	private ProgressBar pBar;
	
	/**
	 * No arguments bundle is set, so onCreate falls back to profile id 1.
	 */
	public static ProfileMentionsFragment newInstance() {
		
		ProfileMentionsFragment type1Instance = new ProfileMentionsFragment();
		
		return type1Instance;
	}
	
	/**
	 * Instancia el fragment indicando el Id del perfil del usuario
	 * @param idProfile el id del perfil del usuario
	 * @return devuelve una instancia del fragment ProfileMentionsFragment
	 */
	public static ProfileMentionsFragment newInstance(int idProfile) {
		ProfileMentionsFragment type1Instance = new ProfileMentionsFragment();
		
		Bundle bundle = new Bundle();
		// Read back under the same key in onCreate.
		bundle.putInt("idProfile", idProfile);
		type1Instance.setArguments(bundle);
		
		return type1Instance;
	}
	
	public ProfileMentionsFragment() {
		noShowMenu = true;
		setHasOptionsMenu(false);
		// The retained instance keeps its fields across configuration changes, but
		// onActivityCreated still calls initData, which builds a new list and restarts from page
		// 1.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the profile id defaults to 1.
		idProfile = getArguments() != null ? getArguments().getInt("idProfile") : 1;
		GAApplication.sendFragmentSelectedToAnalytics("/Profile", idProfile, "/Mentions");
	}
	
	public boolean isNoShowMenu() {
		return noShowMenu;
	}
	
	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because initData, show and the empty-view lookup in getCommentsResponse
		// all need the same root.
		linRoot = (LinearLayout)inflater.inflate(R.layout.new_activity_ptr_swipe_detail_fragment, null);
		return linRoot;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because it needs getActivity() as well as the
		// inflated root.
		initData(linRoot); 
	}
	
	/**
	 * Order matters here: prefs must exist before refreshSocialNetworksTokens, which reads it; the
	 * handler must exist before the first-page thread posts to it; pagina and maxComments must be
	 * set before that thread reads them.
	 */
	private void initData(final LinearLayout linRoot) { 
		
		prefs = Preferences.getInstance(getActivity());
		bd = aGuideDatabase.getInstance(getActivity());
		
		refreshSocialNetworksTokens();
		
		pBar = (ProgressBar)linRoot.findViewById(R.id.comments_progress);
		
		list = new RowCommentList();
		
		// Receives the first-page response from wsComments; each branch ends by resetting the
		// first-page state.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle datosRecibidos = msg.getData();
				switch(msg.arg1){
				case GET_COMMENTS:
					// With a Facebook token the response is checked for a session error first.
					// With Twitter tokens it is parsed as is. With neither it is parsed, but the
					// mentions counter and icon are left alone.
					if (accessToken != null) { //Facebook test
						int errorCode = Utils.checkIsFacebookSessionValid(datosRecibidos.getString(TAG_JSON));
						// An error code of -1 means the session is valid: parse the rows, then
						// zero the push mentions counter and refresh the menu icon.
						if (errorCode == -1) {
							getCommentsResponse(datosRecibidos.getString(TAG_JSON));
							LIGPushCounter.getInstance(getSherlockActivity()).resetMentionsCounter();
							MenuFragment.updateMentionsIcon();
						}
						else {
							// On an expired token the list is not parsed. The code logs out of
							// Facebook, clears the stored app user id and reopens the user's own
							// profile through restartActivity.
							if (errorCode == Constants.FACEBOOK_TOKEN_EXPIRED) {
								FacebookInstance.getInstance(getSherlockActivity()).logoutFacebook();
								// prefs may already have been nulled by
								// cleanProfileMentionsFragment, so it is fetched again before use.
								if(prefs == null) {
									prefs = Preferences.getInstance(getSherlockActivity());
								}
								prefs.setAppUserId(null);
								Toast.makeText(getSherlockActivity(), R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
								if(pBar!=null) {
									pBar.setVisibility(View.GONE);
								}
								restartActivity();
							}
							else {
								Toast.makeText(getSherlockActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
								if(pBar!=null) {
									pBar.setVisibility(View.GONE);
								}
							}
						}
					}
					else if (accessTokenTwitter != null && accessTokenTwitterSecret != null) { //Twitter test
						getCommentsResponse(datosRecibidos.getString(TAG_JSON));
						LIGPushCounter.getInstance(getSherlockActivity()).resetMentionsCounter();
						MenuFragment.updateMentionsIcon();
					}
					else { //No social network
						getCommentsResponse(datosRecibidos.getString(TAG_JSON));
					}
					// Reached on every outcome: pull-to-refresh works again, and a scroll fetch
					// may start from any position.
					lastLoaded = 0;
					firstPageLoading = false;
					removeCallbacks(wsComments);
				break;
				default:
					break;
				}
				
			}
		};
		
		setListListener(linRoot);
		
		initLoginDialog();
		
		// Every first-page load starts at page 1 with the fixed page size.
		pagina = 1;
		maxComments = MORE_COMMENTS;
		
		writeCommentBar = (LinearLayout)linRoot.findViewById(R.id.search_bar_layout_comments_activity);
		
		// Both arguments are taken from the fields just set; the worker thread reads pagina and
		// maxComments itself.
		getFirstComments(maxComments, pagina);
	}

	/**
	 * Refresca los tokens actuales de las distintas redes sociales y oculta el dialog de login
	 */
	private void show(final LinearLayout linRoot) {
		
		refreshSocialNetworksTokens();
		
		hideLoginDialog();
	}
	
	/**
	 * Pilla la ubicación actual del usuario
	 */
	private void getUserLocation() {
		if(handlerUL == null) {
			handlerUL = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(ul != null) {
						ul.removeTimer();
						if(ul.getGPSOn()) {
							loc = ul.getUserLocation();
						}						
					}
				}
			};
		}
		if(ul == null) {
			ul = new UserLocation(getActivity(), handlerUL);
		}
		
		if(ul.WIFIEnabled() && prefs.getStatus()) {
			initThread(ul);
		}
		else {
			loc = ul.getUserLocation();
		}
	}
	
	/**
	 * Inicia el hilo que chequea donde estas mediante el GPS
	 * @param ul
	 */
	private void initThread(UserLocation ul) {
		
		if(background == null) {
			background = new Thread(ul);
			background.start();
		}
		else {
			if(ul.getGPSOn()) { //si ya tiene el gps encendido no lo lanzo de nuevo
				loc = ul.getUserLocation();
			}
			else {
				background = new Thread(ul);
				background.start();
			}
		}
	}
	
	/**
	 * Refresca los tokens de las redes sociales actuales 
	 */
	public void refreshSocialNetworksTokens() {
		accessToken = FacebookInstance.getInstance(getActivity()).getAccessToken();
		try {
			if (TwitterInstance.getInstance(getActivity()).isAuthorized()) {
				accessTokenTwitter = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
			
		} 
		catch (TwitterException e) {
			e.printStackTrace();
		} 
		catch (IllegalStateException e) {
			
		}
		// Assigned after the client values, so a stored key always takes precedence.
		if (prefs.getTwitterAuthKey() != null) {
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
	}
	
	/**
	 * Obtiene el Facebook Token
	 * @return obtiene el Facebook Token de autenticación
	 */
	public String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * Obtiene el Token de autenticación de Twitter
	 * @return obtiene el Token de autenticación de Twitter
	 */
	public String getAccessTokenTwitter() {
		return accessTokenTwitter;
	}
	
	/**
	 * Obtiene el Token secreto de autenticación de Twitter
	 * @return obtiene el Token secreto de autenticación de Twitter
	 */
	public String getAccessTokenTwitterSecret() {
		return accessTokenTwitterSecret;
	}
	
	/**
	 * Implementa los listeners para la lista de comentarios
	 * @param linRoot layout para pillar el listview
	 */
	private void  setListListener(final LinearLayout linRoot) {
		pTRlistView = (PullToRefreshListView)linRoot.findViewById(R.id.ptr_list);
		if(pTRlistView != null) {
			
			pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			pTRlistView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
			pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
			// The header background and refresh icon are resolved from the current theme by name.
			pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
			(pTRlistView.getLoadingLayoutProxy()).setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));

			pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
					// The gesture reloads only when no scroll fetch and no first-page load is
					// running; otherwise it is ignored, and the running load completes the refresh
					// indicator.
					if (loader == null && !firstPageLoading) {
						// Empties the list and sets page 1, so the reload replaces the rows
						// instead of appending to them.
						resetMaxComments();
						getFirstComments(maxComments, pagina);
					}
					
				}
			});
			
			pTRlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
						// A fetch starts only when the last item is visible and the total exceeds
						// pagina * MORE_COMMENTS. On page 1, for example, a total of 20 items
						// never qualifies, but 21 does.
						if (totalItemCount > 0) {
							
							int lastVisibleElement = firstVisibleItem + visibleItemCount;
							
							//Si seleccionó la última posible
							if (lastVisibleElement == totalItemCount) {
								//Si hay comentarios para esa página
								if (lastVisibleElement > pagina * MORE_COMMENTS) {
									if (lastLoaded != lastVisibleElement) {
										// Recorded even when a task is already running, so the
										// same bottom position does not trigger again later.
										lastLoaded = lastVisibleElement;
										if (loader == null) {
											loader = new GetDataTask();
											loader.execute();
										}
									}
									
								}
							}
						} 
				}
			});
					
			pTRlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					  
					// List positions are shifted down by one, with 0 mapped to row 0; tapping
					// position 3 opens row 2.
					int index = (position-1);
					
					if (position == 0) {
						index = position;
					} 
					
					// Rows without an id do not open a conversation.
					if (list.getRowCommentItemAt(index).getId() != null) {
						Intent intent = new Intent(getSherlockActivity(), CommentConversationActivity.class);
						Bundle data = new Bundle();
						data.putString("userName", list.getRowCommentItemAt(index).getItem());
						data.putInt("idAttraction", list.getRowCommentItemAt(index).getIdAttraction());
						// The comment id must be numeric text, or Integer.valueOf throws.
						data.putInt("idComment", Integer.valueOf(list.getRowCommentItemAt(index).getId()));
						data.putInt("idProfile", idProfile);
						intent.putExtras(data);
						// Started through the activity with request code 3, so the result goes to
						// the activity's onActivityResult.
						getSherlockActivity().startActivityForResult(intent, 3);
					}
				}
			});
		}
		
	}

	/**
	 * Inicializa el dialog de the login
	 */
	private void initLoginDialog() {
		//dialog
		dialogLogin = new Dialog(getActivity());
    	dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogLogin.setContentView(R.layout.customized_login_comment);
    	dialogLogin.setCancelable(true);
    	dialogLogin.setCanceledOnTouchOutside(true);
    	
    	TextView logInFirst = (TextView)dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
    	logInFirst.setText(R.string.facebook_auth);
    	
		//facebook login button
		LoginButton loginFb = (LoginButton)dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		FacebookInstance.getInstance(getActivity()).setActivity(getActivity());
		FacebookInstance.getInstance(getActivity()).setPrefs(prefs);
		FacebookInstance.getInstance(getActivity()).setLoginButton(loginFb);
		
		//Twitter login button
		ShareOnTwitterButton loginTw = (ShareOnTwitterButton)dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(getActivity()).setActivity(getActivity());
		TwitterInstance.getInstance(getActivity()).setPrefs(prefs);
		TwitterInstance.getInstance(getActivity()).setOnlyAuth(true);
		TwitterInstance.getInstance(getActivity()).setShareOnTwitterButton(loginTw);
	}
	
	/**
	 * Muestra el dialog de login
	 */
	public void showLoginDialog() {
		// Does nothing before initData or after cleanup, when the dialog is null.
		if(dialogLogin!=null) {
			dialogLogin.show();
		}
	}
	
	/**
	 * Oculta el dialog de login
	 */
	public void hideLoginDialog() {
		if((dialogLogin!=null) && dialogLogin.isShowing()) {
			dialogLogin.dismiss();
		}
	}
	
	/**
	 * Resetea el número de pagina de comentarios a uno (1) y vacía la lista
	 */
	public void resetMaxComments() {
		pagina = 1;
		if (list!=null & pTRlistView!=null ) {
			list.resetRowCommentList();
		}
	}

	/**
	 * Obtiene el tiempo relativo en diferentes formatos
	 * @param TimeUTC fecha en UTC con formato MM/dd/yyyy HH:mm:ss
	 * @return texto con el tiempo relativo a ahora
	 */
	@SuppressLint("SimpleDateFormat")
	public String setLocalTime(String TimeUTC) {
		
		Time hoy = new Time();
		hoy.setToNow(); 
		Time early = new Time();

		 // Setup error response if something goes wrong
		String timeToDisplay = "Time Parse Error";
		
		// Adjust the format string to match the input
		SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()); 
		input.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			input.parse(TimeUTC);
			input.setTimeZone(TimeZone.getDefault());
			// Calendar.MONTH is 0-based, as is the month Time.set expects, so the month is passed
			// unchanged.
			early.set(input.getCalendar().get(Calendar.SECOND), input.getCalendar().get(Calendar.MINUTE), input.getCalendar().get(Calendar.HOUR_OF_DAY), 
					input.getCalendar().get(Calendar.DAY_OF_MONTH), input.getCalendar().get(Calendar.MONTH),input.getCalendar().get(Calendar.YEAR));
			early.normalize(true);
		} catch (ParseException e) {
			e.printStackTrace();
			return timeToDisplay;
		}
		    catch (Exception e) {
			e.printStackTrace();
			return timeToDisplay; 
		}
		
		timeToDisplay = getRelativeTimeString(getResources(), early, hoy);
		
		return timeToDisplay;
	}
	
	/**
	 * Obtiene el tiempo relativo a hoy
	 * @param otro
	 * @param hoy
	 * @return
	 */
	private String getRelativeTimeString(Resources res, Time otro, Time hoy) {
		// Default text; it is kept when the difference is under two minutes.
		String leTime = res.getString(R.string.justNow);
		
		long otroMil = otro.toMillis(true);
		long hoyMil = hoy.toMillis(true);
		
		// Days are compared by local Julian day, not by elapsed hours: 23:50 one day and 00:10 the
		// next differ by 1 and show "yesterday".
		int otroJulian = Time.getJulianDay(otroMil, otro.gmtoff);
		int hoyJulian = Time.getJulianDay(hoyMil, hoy.gmtoff);
		
		// if relative days == 0
		int origDays = hoyJulian - otroJulian;
		origDays = Math.abs(origDays);
		
		boolean past = (hoyMil > otroMil);
		
	    // For times in the future, a difference of one or more days shows the "just now" text.
	    if (origDays == 1){
	        leTime = (past) ? res.getString(R.string.yesterday) : res.getString(R.string.justNow);
	    }else if(origDays == 0){
	        int origHours= otro.hour;
	        int hoyHours = hoy.hour;
	        
	        // On the same day only the hour fields are compared, regardless of direction; 09:59
	        // against 12:00 gives 3 hours.
	        int hourDiff = hoyHours - origHours;
			hourDiff = Math.abs(hourDiff);
			
	        if (hourDiff > 1){
	            leTime = String.format(res.getQuantityString(R.plurals.numHoursAgo, hourDiff), hourDiff);
	        }else{
	        	int origMins= otro.minute;
	 	        int hoyMins = hoy.minute;
	 	        
	 	        int minDiff, heuristicDiff, difMinAux;
	 	        
	 	        // Across one hour boundary the minutes are counted through the hour: 10:50 to
	 	        // 11:05 gives 5 + |50 - 60| = 15 minutes.
	 	        if (hourDiff == 1) {
	 	        	difMinAux = otro.minute - 60;
	 	        	difMinAux = Math.abs(difMinAux);
	 	        	heuristicDiff = hoyMins + difMinAux;
	 	        	heuristicDiff = Math.abs(heuristicDiff);
	 	        	minDiff = heuristicDiff;
	 	        }else {
	 	        	minDiff = hoyMins - origMins;
	 	        	minDiff = Math.abs(minDiff);
	 	        }
	 	        
	 	        // Reached when one hour boundary spans 60 minutes or more: 10:10 to 11:30 gives 30
	 	        // + 50 = 80, so the one-hour text is shown with a count of 1.
	 	        if (minDiff>=60) {
	 	        	leTime = String.format(res.getQuantityString(R.plurals.oneHourAgo, hourDiff), hourDiff);
	 	        }else if (minDiff<60 && minDiff>1) {
	 	        	leTime = String.format(res.getQuantityString(R.plurals.numMinutesAgo, minDiff), minDiff);
	 	        }else {
	 	        	leTime = res.getString(R.string.justNow);
	 	        }
	        }
	    }else{
	        leTime = (past) ? String.format(res.getQuantityString(R.plurals.numDaysAgo, origDays), origDays) : res.getString(R.string.justNow);
	    }
	    		
		return leTime;
		
	}
	
	////////////////////GET COMMENTS ASYNC TASK//////////////////////////
	/**
	 * Obtiene los comentarios que no estén cargados
	 * @param numberOfComments número de comentarios por página
	 * @param page número de página de comentarios
	 */
	private void getFirstComments(int numberOfComments, int page) {
		if(pBar!=null) {
			pBar.setVisibility(View.VISIBLE);
		}
		initCommentsThread();
	}
	
	/**
	 * Inicia el hilo para mostrar los comentarios
	 */
	private void initCommentsThread() {
		if(prefs == null) {
			prefs = Preferences.getInstance(getActivity());
		}
		if(prefs.getStatus()) {
			Thread th = new Thread(wsComments);
			// Set before the thread starts, so a refresh gesture cannot start a second first-page
			// load.
			firstPageLoading = true;
			th.start();
		}
		else {
			prefs.messageError();
			if(pBar!=null) {
				pBar.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Loads the next page. onPreExecute shows the bar, and doInBackground advances pagina and
	 * fetches. onPostExecute either appends the rows or reports that there are no more comments.
	 * loader is cleared on completion or cancel.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			if(pBar!=null) {
				pBar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			String jsonResponse = null;
			// The page is advanced before the request so that it asks for the next page. It is
			// undone in onPostExecute when the result is null, or here when the task cancels
			// itself.
			pagina++;
			// When the last response had no "next", no request is made and null is returned, which
			// leads to the "no more comments" toast.
			if (isMoreReviews) {
				try {
					if(prefs!=null && prefs.getStatus() && bd!=null) {
						jsonResponse = WSHttp.getProfileMentionsJSON(accessToken, 
								accessTokenTwitter, accessTokenTwitterSecret, idProfile, pagina, maxComments, prefs.getDefaultLanguage(), bd.getGuideApiID());
					}
					else {
						pagina--;
						// Cancelling routes completion to onCancelled instead of onPostExecute, so
						// loader is still cleared.
						cancel(true);
					}
				} catch (UnsupportedEncodingException e) {				
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception e) {
					// On any exception the response stays null, so onPostExecute treats it as no
					// more comments and steps the page back.
					e.printStackTrace();
				}
			}//fin if
			return jsonResponse;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if (!isCancelled()) {
			
				if (result == null) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.no_more_comments, Toast.LENGTH_LONG).show();
						}
						pagina--;
					}
					else {
						getCommentsResponse(result);
					}		
					if(pBar!=null) {
						pBar.setVisibility(View.GONE);
					}
					
					if (pTRlistView != null) {
						
						pTRlistView.onRefreshComplete();
						
						//Refresh current position last comment
						int offsetFromBottom = lastLoaded - ((pagina-1) * MORE_COMMENTS);
						
						//Refresh current scroll
						if(offsetFromBottom > 0) {
							pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_COMMENTS);
						}
					}
					
					super.onPostExecute(result);
					// Cleared last, so the next scroll to the bottom may start another page.
					loader = null;
			}
			
		}
		@Override
		protected void onCancelled() {
			loader = null;
			if(pTRlistView!=null) {
				pTRlistView.onRefreshComplete();
			}
			if(pBar!=null) {
				pBar.setVisibility(View.GONE);
			}
		}

	}
	////////////////////////////////////////////////////////////////
	
	/**
	 * Obtiene los comentarios y los pinta en el ListView con el adaptador correspondiente
	 * @param result json de respuesta de los comentarios
	 */
	private void getCommentsResponse(String result) {
		//formatear json
		
		JSONObject objJSON = null;
		try {
			objJSON = new JSONObject(result);
			String arrayComentarios;
			
			// Read before the array, so isMoreReviews reflects this response even when it has no
			// rows.
			setMoreReviews(objJSON);
			
			arrayComentarios = getArrayComments(objJSON);	
			
			JSONArray mainArray = new JSONArray(arrayComentarios);
			// An empty array on a later page also takes the no-mentions branch below.
			if (mainArray.length() > 0) {
				for(int i=0; i<mainArray.length(); i++) {
					
					if(list!=null) {
						//agregar los items a la lista
						list.addRowCommentItem(getID(mainArray.getJSONObject(i)), getUser(mainArray.getJSONObject(i)), getComment(mainArray.getJSONObject(i)), 
								setLocalTime(getTime(mainArray.getJSONObject(i))), getFacebookIDUser(mainArray.getJSONObject(i)), getUserVote(mainArray.getJSONObject(i)),
								getUsersCommentLikes(mainArray.getJSONObject(i)), getUsersCommentDislikes(mainArray.getJSONObject(i)), getUserFlagged(mainArray.getJSONObject(i)),
								getUserIcon(mainArray.getJSONObject(i)), getInConversation(mainArray.getJSONObject(i)), getIDUser(mainArray.getJSONObject(i)),
								getIDAttraction(mainArray.getJSONObject(i)), getItemName(mainArray.getJSONObject(i)),getIsModeratorUser(mainArray.getJSONObject(i)),
								CommentImageManager.getImageComment(mainArray.getJSONObject(i)));
					}
				}
				
				//asigna el adaptador a la lista
				if(pTRlistView != null && getActivity() != null && this != null) {					
					
					// A new adapter is built over the full list each time, rather than updating
					// the existing one.
					rowCommentAdapter = new NewRowMentionsPTRSwipeFragmentAdapter(this, getActivity(), list);
					pTRlistView.setAdapter(rowCommentAdapter);
					
					long currentTime = System.currentTimeMillis();
					// The pull-to-refresh label shows when this response was applied, not the time
					// of any comment.
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
				}
				
			}
			else {
				
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_mentions), Toast.LENGTH_LONG).show();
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
		if(pBar!=null) {
			pBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Verifica si hay más comentarios que cargar
	 * @param objJSON
	 */
	private void setMoreReviews(JSONObject objJSON) {
		
		// isNull is true for a missing key as well as a JSON null, so any other "next" value means
		// more pages exist.
		isMoreReviews = !(objJSON.isNull("next"));
	}
	
	/**
	 * Obtiene todos los comentarios del json
	 * @param jsonRoot
	 * @return
	 */
	private String getArrayComments(JSONObject jsonRoot) {
		// Defaults to "[]", so a missing or null comments key produces no rows and the no-mentions
		// branch.
		String arrayComentarios = "[]";
		
		try {
			if(!jsonRoot.isNull("comments")) {
				arrayComentarios = jsonRoot.getJSONArray("comments").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayComentarios;
	}
	
	/**
	 * Obtiene el id del comentario
	 * @param jsonRoot
	 * @return
	 */
	private String getID(JSONObject jsonRoot) {
		// Stays null when the key is absent; such rows cannot be opened from the list.
		String id = null;
		try {
			if(!jsonRoot.isNull("id")) {
				id = jsonRoot.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Obtiene el nombre del usuario que realizó el comentario
	 * @param jsonRoot
	 * @return
	 */
	private String getUser(JSONObject jsonRoot) {
		String user = null;
		try {
			// facebookName is preferred over twitterName. A missing appUser object makes
			// getJSONObject throw, which yields "User Error".
			if(!jsonRoot.getJSONObject("appUser").isNull("facebookName")) {
				user = jsonRoot.getJSONObject("appUser").getString("facebookName");
			}
			else if (!jsonRoot.getJSONObject("appUser").isNull("twitterName")) {
				user = jsonRoot.getJSONObject("appUser").getString("twitterName");
			}
			else {
				user = "No User";
			}
		} catch (JSONException e) {
			user = "User Error";
			e.printStackTrace();
		}
		return user;
	}
	
	
	/**
	 * Obtiene el id del usuario que realizó el comentario
	 * @param jsonRoot
	 * @return
	 */
	private String getIDUser(JSONObject jsonRoot) {
		String id = null;
		try {
			// Returns null when appUser has no id, or when appUser is missing.
			if(!jsonRoot.getJSONObject("appUser").isNull("id")) {
				id = jsonRoot.getJSONObject("appUser").getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Obtiene el id de la atraccion
	 * @param jsonRoot
	 * @return
	 */
	private int getIDAttraction(JSONObject jsonRoot) {
		// Defaults to 0 when the attraction or its id is missing.
		int id = 0;
		try {
			if(!jsonRoot.getJSONObject("attraction").isNull("id")) {
				id = jsonRoot.getJSONObject("attraction").getInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Obtiene el nombre de la atraccion a la que le han comentado
	 * @param jsonRoot
	 * @return
	 */
	private String getItemName(JSONObject jsonRoot) {
		String name = null;
		try {
			// Takes the first localization whose name is non-null; it returns null if none has
			// one.
			if(!jsonRoot.getJSONObject("attraction").isNull("localizedAttractions")) {
				JSONArray localizations = jsonRoot.getJSONObject("attraction").getJSONArray("localizedAttractions");	
				for (int i=0; i<localizations.length(); i++) {
					if (!localizations.getJSONObject(i).isNull("name")) {
						name = localizations.getJSONObject(i).getString("name");
						break;
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Obtiene el texto del comentario
	 * @param jsonRoot
	 * @return
	 */
	private String getComment(JSONObject jsonRoot) {
		String comment = null;
		try {
			// "No Text" marks a null or absent text and "Text Error" a read failure, so the row
			// always has some string.
			if(!jsonRoot.isNull("text")) {
				comment = jsonRoot.getString("text");
			}
			else {
				comment = "No Text";
			}
		} catch (JSONException e) {
			comment = "Text Error";
			e.printStackTrace();
		}
		return comment;
	}
	
	/**
	 * Obtiene el tiempo del comentario
	 * @param jsonRoot
	 * @return
	 */
	private String getTime(JSONObject jsonRoot) {
		String time = null;
		try {
			// "No time" and "Time Error" are not in the expected date format, so setLocalTime
			// turns them into its parse-error text.
			if(!jsonRoot.isNull("time")) {
				time = jsonRoot.getString("time");
			}
			else {
				time = "No time";
			}
		} catch (JSONException e) {
			time = "Time Error";
			e.printStackTrace();
		}
		return time;
	}
	
	
	/**
	 * Obtiene el id de facebook del usuario
	 * @param jsonRoot
	 * @return el id del usuario de Facebook
	 */
	private String getFacebookIDUser(JSONObject jsonRoot) {
		String id = null;
		try {
			// Null when appUser has no facebookId or is missing.
			if(!jsonRoot.getJSONObject("appUser").isNull("facebookId")) {
				id = jsonRoot.getJSONObject("appUser").getString("facebookId");				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Obtiene la imagen de perfil del usuario
	 * @param jsonRoot
	 * @return el url del icono de usuario
	 */
	private String getUserIcon(JSONObject jsonRoot) {
		String iconURL = null;
		try {
			// Null when there is no photo URL or appUser is missing.
			if(!jsonRoot.getJSONObject("appUser").isNull("photoUrl")) {
				iconURL = jsonRoot.getJSONObject("appUser").getString("photoUrl");				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iconURL;
	}
	
	/**
	 * Obtiene el flag que guarda si el usuario ha denunciado el comentario
	 * @param jsonRoot
	 * @return boolean indicando si el usuario ha denunciado el comentario
	 */
	private boolean getUserFlagged(JSONObject jsonRoot) {
		boolean flagged = false;
		try {
			// Defaults to false when the key is absent or the value is not a boolean.
			if(!jsonRoot.isNull("flagged")) {
				flagged = jsonRoot.getBoolean("flagged");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flagged;
	}

	/**
	 * Obtiene el número de likes del comentario
	 * @param jsonRoot
	 * @return
	 */
	private int getUsersCommentLikes(JSONObject jsonRoot) {
		int likes = 0;
		try {
			// Defaults to 0 when absent or unreadable; the same holds for dislikes below.
			if(!jsonRoot.isNull("likes")) {
				likes = jsonRoot.getInt("likes");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return likes;
	}
	
	/**
	 * Obtiene el número de dislikes del comentario
	 * @param jsonRoot
	 * @return
	 */
	private int getUsersCommentDislikes(JSONObject jsonRoot) {
		int likes = 0;
		try {
			if(!jsonRoot.isNull("dislikes")) {
				likes = jsonRoot.getInt("dislikes");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return likes;
	}
	
	/**
	 * Obtiene el like/dislike (vote) que ha dado el usuario al comentario (null, -1, 0, 1)
	 * @param jsonRoot
	 * @return
	 */
	public String getUserVote(JSONObject jsonRoot) {
		// The raw vote string, or null when the key is absent or null.
		String vote = null;
		try {
			if(!jsonRoot.isNull("vote")) {
				vote = jsonRoot.getString("vote");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vote;
	}
	
	/**
	 * Obtiene boolean devuelto por el servicio sobre comprobar si hay conversación abierta
	 * @param jsonRoot
	 * @return boolean indicando si existe conversación abierta
	 */
	private boolean getInConversation(JSONObject jsonRoot) {
		boolean inConversation = false;
		try {
			// Defaults to false when absent or unreadable.
			if(!jsonRoot.isNull("inConversation")) {
				inConversation = jsonRoot.getBoolean("inConversation");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inConversation;
	}
	
	/**
	 * Obtiene boolean devuelto por el servicio sobre si el usuario del comentario es moderador
	 * @param jsonRoot
	 * @return boolean indicando si el usuario es o no moderador
	 */
	private boolean getIsModeratorUser(JSONObject jsonRoot) {
		boolean inConversation = false;
		try {
			// Defaults to false when appUser or its moderator flag is missing.
			if(!jsonRoot.getJSONObject("appUser").isNull("moderator")) {
				inConversation = jsonRoot.getJSONObject("appUser").getBoolean("moderator");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inConversation;
	}
	
	/**
	 * Ejecuta el método onShowedFragment al mostrarse el fragmento
	 */
	@Override
	public void onShowedFragment() {
		show(linRoot);
	}
	
	public void toogleWriteCommentBar() {

		if (writeCommentBar!=null) {
			// isShown is also false when an ancestor is hidden, in which case the toggle makes the
			// bar visible.
			if (writeCommentBar.isShown()) {
				writeCommentBar.setVisibility(View.GONE);
			}
			else {
				writeCommentBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Limpia la instancia del fragment
	 * destruyendo todos los objetos recibidos como parámetros
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanProfileMentionsFragment();
	}
	
	/**
	 * Drops references and stops pending work. With loader cancelled, onPostExecute skips its
	 * work. With handler null, a still-running wsComments thread drops its message instead of
	 * sending it.
	 */
	public void cleanProfileMentionsFragment() {
		prefs = null;
		bd = null;
		linRoot = null;
		writeCommentBar = null;
		if(dialogLogin!=null) {
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		if(pTRlistView!=null) {
			pTRlistView.setAdapter(null);
			pTRlistView = null;
		}
		if(loader != null) {
			loader.cancel(true);
			loader = null;
		}
		if(handler != null) {
			handler.removeCallbacks(wsComments);
			handler = null;
		}
		
		accessToken = null;
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
		
		if(rowCommentAdapter!=null) {
			// The adapter is cleaned before the list it wraps.
			rowCommentAdapter.cleanAdapter();
			rowCommentAdapter = null;
		}
		
		if(list!=null) {
			list.cleanRowCommentList();
			list = null;
		}
		if(loader!=null) {
			loader.cancel(true);
			loader = null;
		}
		if(handlerUL!=null) {
			handlerUL.removeCallbacks(ul);
			handlerUL = null;
		}
		background = null;
		
		loc = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes tokens and hides the login dialog each time the fragment resumes; the list is
		// not reloaded.
		show(linRoot);
	}
	
	/**
	 * Animación de aparición del boton
	 * @param ctx
	 * @param target
	 */
	private void runFadeInAnimationOn(Context ctx, final View target) {
		// Visibility is set when the animation starts, so the view fades in instead of appearing
		// at once.
		Animation animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				target.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		target.startAnimation(animation);
	}
	
	/**
	 * Runs on a worker thread. The response defaults to "[]", which is sent when prefs or bd is
	 * null or when the request throws. The result always goes through the handler so that parsing
	 * and view updates happen on the main thread.
	 */
	private Runnable wsComments = new Runnable() {
		@Override
		public void run() {
			String jsonResponse = "[]";
			
			Message msg = new Message();
			Bundle datos = new Bundle();
			
			try {
				if(prefs!=null && bd !=null) {
					jsonResponse = WSHttp.getProfileMentionsJSON(accessToken, 
							accessTokenTwitter, accessTokenTwitterSecret, idProfile, pagina, maxComments, prefs.getDefaultLanguage(), bd.getGuideApiID());
				}
				
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			msg.arg1 = GET_COMMENTS;
			datos.putString(TAG_JSON, jsonResponse);
			msg.setData(datos);
			// handler is null after cleanProfileMentionsFragment, so a late result is dropped.
			if(handler!=null) {
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Opens the user's own profile (id 0, myProfile true). The flags start it as a new task and
	 * clear any activities above an existing instance. It does nothing once the fragment is
	 * detached.
	 */
	public void restartActivity() {
		if(getSherlockActivity()!=null) {
			Bundle data = new Bundle();
			data.putInt("idProfile", 0);
			data.putBoolean("myProfile", true);
			
			Intent intent = Utils.createIntent(getSherlockActivity(), UserProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(data);
			getSherlockActivity().startActivity(intent);
		}
	}
}
