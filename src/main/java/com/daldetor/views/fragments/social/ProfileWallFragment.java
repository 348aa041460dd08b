/*
 * Shows a profile's wall of comments in a pull-to-refresh list, fetched page by page as JSON from
 * a web service and parsed into a shared RowWallCommentList. After the activity exists, initData
 * sets up the list, the UI handler, the listeners and the login dialog, then requests page one.
 * That request runs wsComments on a plain thread, which posts the JSON back to the handler; the
 * handler passes it to getCommentsResponse, which appends rows and rebinds the adapter. Scrolling
 * to the end starts GetDataTask for the next page. The fields pagina, lastLoaded, isMoreReviews
 * and loader coordinate these loads, and onDestroy releases everything.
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
import com.daldetor.adapters.NewRowWallPTRSwipeFragmentAdapter;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.maps.UserLocation;
import com.daldetor.model.RowWallCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.IShowedFragment;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.handmark.pulltorefresh.library.ILoadingLayout;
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

public class ProfileWallFragment extends SherlockFragment implements IShowedFragment {

	
	public static final String FLAG_COMMENT = "true";
	public static final String POSITIVE_VOTE = "1";
	public static final String NEUTRAL_VOTE = "0";
	public static final String NEGATIVE_VOTE = "-1";
	public static final String NULL = "null";
	/**
	 * Page size. The scroll listener compares item counts against pagina times this value, and
	 * GetDataTask scrolls to the start of the new page with it.
	 */
	private static final int MORE_COMMENTS = 20;
	/**
	 * Tag carried in Message.arg1 so the UI handler can tell a comments result from other
	 * messages.
	 */
	private static final int GET_COMMENTS = 1;
	
	private Location loc;
	private aGuideDatabase bd;
	private Dialog dialogLogin;

	private PullToRefreshListView pTRlistView;
	/**
	 * Holds every comment loaded so far across pages. getCommentsResponse appends to it, and
	 * resetMaxComments empties it before a reload.
	 */
	private RowWallCommentList list;
	private NewRowWallPTRSwipeFragmentAdapter rowCommentAdapter;
	private String pTRLabel;
	private String accessToken;
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret;
	private Thread background;
	/**
	 * Current 1-based page. It is reset to 1 on refresh. GetDataTask raises it before requesting
	 * and lowers it again when nothing was loaded.
	 */
	private int pagina;
	private int maxComments;
	/**
	 * Item count at which the last next-page load fired. Scroll callbacks repeat with the same
	 * counts, and this value keeps them from firing the load again. The handler resets it to 0
	 * after a first-page result.
	 */
	private int lastLoaded;
	/**
	 * Set from the "next" field of the latest response. It is false when the server gave no next
	 * page, and GetDataTask then requests nothing.
	 */
	private boolean isMoreReviews;
	private LinearLayout linRoot;
	private ProgressBar pBar;
	private int idProfile;

	private Preferences prefs;
	private UserLocation ul;
	private LinearLayout writeCommentBar;
	private Handler handler;
	private Handler handlerUL;
	
	/**
	 * The running GetDataTask, or null. While it is set, pull-to-refresh and further scroll loads
	 * do not start.
	 */
	private GetDataTask loader;
	
	
	private Runnable wsComments;
	
	private final String TAG_JSON = "json";
	
	private boolean noShowMenu;
	
	public ProfileWallFragment() {
		super();
		
		this.loader = null;
		this.lastLoaded = 0;
		
		// Runs on a worker thread. It requests page pagina with the current tokens and always
		// posts a message, even after an exception. The "[]" default is not a JSON object, so when
		// it reaches getCommentsResponse, the JSON parse there ends in the error-toast branch.
		this.wsComments = new Runnable() {

			@Override
			public void run() {
				// Request HTTP:
				String resp = "[]";
				
				Message msg = new Message();
				Bundle datos = new Bundle();
				
				try {
					// prefs and bd are null before initData and after cleanup, and no request is
					// made then.
					if ((prefs != null) && (bd != null)) {
						resp = WSHttp.getProfileWallJSON(accessToken, accessTokenTwitter, accessTokenTwitterSecret, idProfile, pagina, maxComments, prefs.getDefaultLanguage(), bd.getGuideApiID());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}

				msg.arg1 = GET_COMMENTS;
				
				datos.putString(TAG_JSON, resp);
				
				msg.setData(datos);
				
				// handler is null after cleanup, and the result is then dropped.
				if (handler != null) handler.sendMessage(msg);
			}
		};
		
		this.noShowMenu = true;
		
		this.setHasOptionsMenu(false);
		// A retained instance keeps its fields across configuration changes; onCreate is not
		// called again for it, but the view callbacks are.
		this.setRetainInstance(true);
	}

	public static ProfileWallFragment newInstance() {
		ProfileWallFragment f = new ProfileWallFragment();
		return f;
	}

	/**
	 * The profile id travels in the arguments bundle. onCreate reads it back and uses 1 when no
	 * arguments were set.
	 */
	public static ProfileWallFragment newInstance(int idProfile) {
		ProfileWallFragment f = new ProfileWallFragment();

		Bundle args = new Bundle();
		args.putInt("idProfile", idProfile);
		f.setArguments(args);

		return f;
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments()!=null){
        	this.idProfile = getArguments().getInt("idProfile");	
        }else{
        	this.idProfile = 1;
        }

		GAApplication.sendFragmentSelectedToAnalytics("/Profile", this.idProfile, "/Wall");
    }

    public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root is kept in linRoot because initData and the empty-view lookups find their child
		// views through it.
		linRoot = (LinearLayout)inflater.inflate(R.layout.new_activity_ptr_swipe_detail_fragment,null);
		
		return linRoot;
	}
	
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Runs each time the view is created, so every new view gets a fresh list, handler and
        // first-page request.
        this.initData(linRoot);
    }

	/**
	 * The order matters here. prefs is loaded before the token refresh, which reads Twitter keys
	 * from it. The handler must exist before the worker posts to it. setListListener finds
	 * pTRlistView before any response binds the adapter. pagina and maxComments are set before the
	 * request because wsComments reads them.
	 */
	private void initData(LinearLayout linRoot) {
		
		//Preferencias compartidas
		this.prefs = Preferences.getInstance(getActivity());
		
		this.bd = aGuideDatabase.getInstance(getActivity());
		
		this.refreshSocialNetworksTokens();
		
		pBar = (ProgressBar) linRoot.findViewById(R.id.comments_progress);
		
		this.list = new RowWallCommentList();

		
		// Created on the UI thread, so handleMessage runs there and may touch views and show
		// toasts.
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {//Manejador que recibe los datos
				Bundle datosRecibidos;
				
				datosRecibidos = msg.getData();
				
				switch(msg.arg1){

				case GET_COMMENTS:	//OBTENER COMENTARIOS
					if (accessToken != null) {
						// The session check runs only when a Facebook token is present. A result
						// of -1 lets the JSON through, an expired code logs the user out, and any
						// other code shows a list error.
						int responseCode = Utils.checkIsFacebookSessionValid(datosRecibidos.getString(TAG_JSON));
						if (responseCode == -1) {
							getCommentsResponse(datosRecibidos.getString(TAG_JSON));
						}else if (responseCode == Constants.FACEBOOK_TOKEN_EXPIRED) {
							// On an expired token, the code logs out of Facebook and clears the
							// stored app user id. It then hides the progress bar and reopens the
							// user's own profile through restartActivity.
							FacebookInstance.getInstance(getSherlockActivity()).logoutFacebook();
							
							if (prefs == null) {
								prefs = Preferences.getInstance(getSherlockActivity());
							}
							prefs.setAppUserId(null);
							
							Toast.makeText(getSherlockActivity(), R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
							if (pBar != null) pBar.setVisibility(View.GONE);
							restartActivity();
						} else {
							Toast.makeText(getSherlockActivity(),R.string.notification_list_error, Toast.LENGTH_LONG).show();
							if (pBar != null) pBar.setVisibility(View.GONE);
						}
					} else{
						getCommentsResponse(datosRecibidos.getString(TAG_JSON));	
					}
					// Cleared so that the next time the list end is reached, a next-page load can
					// fire.
					lastLoaded = 0;
					this.removeCallbacks(wsComments);
					break;
				}

			}
		};
		
		this.setListListener(linRoot);
		
		this.initLoginDialog();
		
		pagina = 1;
		maxComments = MORE_COMMENTS;
		
		writeCommentBar = (LinearLayout) linRoot.findViewById(R.id.search_bar_layout_comments_activity);
		this.getFirstComments(maxComments, this.pagina);
	}
	
	
	/**
	 * Refreshes tokens, because the user may have logged in through the dialog meanwhile, and
	 * closes that dialog. It does not reload comments.
	 */
	private void show(LinearLayout linRoot) {
		this.refreshSocialNetworksTokens();
		this.hideLoginDialog();
	}
	
	/**
	 * handlerUL is created once. When its message arrives, it stops the UserLocation timer and
	 * takes the location if GPS is on. With WiFi enabled and a connected status, the lookup runs
	 * on a thread; otherwise the last location is read directly.
	 */
	private void getUserLocation() {
		if (this.handlerUL == null) {
			handlerUL = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (ul != null) {
						ul.removeTimer();
						if (ul.getGPSOn()) {
							loc = ul.getUserLocation();
						}
					}
				}
			};
		}
		
		if (this.ul == null)
			this.ul = new UserLocation(this.getActivity(),this.handlerUL);
		
		if (this.ul.WIFIEnabled() && prefs.getStatus()) {
			this.initThread(ul);
		} else {
			this.loc = ul.getUserLocation();
		}	
	}
	
	/**
	 * Starts a thread on the first call. Later, an existing GPS fix is read directly; without one,
	 * a new thread is started, because a finished Thread cannot be restarted.
	 */
	private void initThread(UserLocation ul) {
		if (background == null) {
			background = new Thread(ul);
			background.start();
		} else {
			if (ul.getGPSOn()) {
				this.loc = ul.getUserLocation();
			} else {
				// Corremos el thread si ya estaba detenido y no habia informacion o internet:
				background = new Thread(ul);
				background.start();
			}
		}	
	}
	
	/**
	 * Takes the Facebook token from FacebookInstance and the Twitter token and secret from an
	 * authorized TwitterInstance. An IllegalStateException is ignored and leaves the Twitter
	 * fields as they were.
	 */
	public void refreshSocialNetworksTokens() {

		// Get access Token
		this.accessToken = FacebookInstance.getInstance(this.getActivity()).getAccessToken();

		// Get access token Twitter
		try {
			if (TwitterInstance.getInstance(this.getActivity()).isAuthorized()) {
				this.accessTokenTwitter = TwitterInstance.getInstance(this.getActivity()).getTwitter().getOAuthAccessToken().getToken();
				this.accessTokenTwitterSecret = TwitterInstance.getInstance(this.getActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
		}

		// Keys stored in preferences replace the ones just read from the live Twitter session.
		if (this.prefs != null && prefs.getTwitterAuthKey() != null) {
			this.accessTokenTwitter = prefs.getTwitterAuthKey();
			this.accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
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
		
		this.pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
		
		if (pTRlistView != null) {
			
			this.pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			// A cache color hint of 0 is transparent, which avoids a solid background flash while
			// the list scrolls.
			this.pTRlistView.getRefreshableView().setCacheColorHint(0);
			this.pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);

			ILoadingLayout proxy = this.pTRlistView.getLoadingLayoutProxy();
			proxy.setHeaderBackground(Utils.getThemeLayout(this.getSherlockActivity(), "list_selector2"));
			proxy.setLoadingDrawable(this.getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(this.getSherlockActivity(), "ic_action_refresh")));
			
			pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull while a page load is running does nothing. Otherwise it goes back to
					// page 1, empties the list and requests the first page again.
					if (loader == null) {
						resetMaxComments();
						getFirstComments(maxComments, pagina);
					}					
				}
			});
			
			pTRlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			    @Override
			    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			    	
			    }

			    @Override
			    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			        // Load the next page once the end of the list is reached and more than the loaded pages are shown.
			    	if (totalItemCount > 0) {
				        final int lastVisibleElement = firstVisibleItem + visibleItemCount;
				        // For example, with pagina 1 and 21 items counted, seeing item 21 as the
				        // last one meets all three tests (21 == 21, 21 > 20, lastLoaded != 21).
				        // lastLoaded becomes 21, and one task starts.
				        if (lastVisibleElement==totalItemCount && lastVisibleElement > pagina*MORE_COMMENTS && lastLoaded != lastVisibleElement) {
				        	lastLoaded = lastVisibleElement;
				        	if (loader == null) {
					        	loader = new GetDataTask();
					        	loader.execute();
				        	}
				        }
			    	}
			    }
			});
			
			pTRlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					// Position 0 is the pull-to-refresh header, so positions are shifted down by
					// one; a tap on position 0 is treated as index 0.
					int index = arg2 - 1;
					if (arg2 == 0) index = arg2;
					
					// Only comments with an id open the conversation screen. The comment id is
					// parsed from its string with Integer.valueOf.
					if (list.getRowCommentItemAt(index).getRowCommentItem().getId() != null) {
						Intent i = new Intent(getSherlockActivity(), CommentConversationActivity.class);

						Bundle data = new Bundle();
						data.putString("userName",list.getRowCommentItemAt(index).getRowCommentItem().getItem());
						data.putInt("idAttraction", list.getRowCommentItemAt(index).getRowCommentItem().getIdAttraction());
						data.putInt("idComment", Integer.valueOf(list.getRowCommentItemAt(index).getRowCommentItem().getId()));
						data.putInt("idProfile", idProfile);
						i.putExtras(data);
						// Started through the activity with request code 3, so the activity
						// receives the result.
						getSherlockActivity().startActivityForResult(i,3);
					}
					
				}
			});
		}
	}
	
	/**
	 * Builds a titleless, cancelable dialog with Facebook and Twitter login buttons. It registers
	 * the activity, prefs and buttons with both singletons so they can drive the login. prefs must
	 * already be loaded, and initData ensures that.
	 */
	private void initLoginDialog() {
		
		this.dialogLogin = new Dialog(this.getActivity());
		
		this.dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialogLogin.setContentView(R.layout.customized_login_comment);
		this.dialogLogin.setCancelable(true);
		this.dialogLogin.setCanceledOnTouchOutside(true);
		TextView titleTv = (TextView) this.dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
		titleTv.setText(R.string.facebook_auth);
		
		LoginButton loginFb = (LoginButton) this.dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		FacebookInstance.getInstance(this.getActivity()).setActivity(this.getActivity());
		FacebookInstance.getInstance(this.getActivity()).setPrefs(this.prefs);
		FacebookInstance.getInstance(this.getActivity()).setLoginButton(loginFb);

		ShareOnTwitterButton loginTw = (ShareOnTwitterButton) this.dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(this.getActivity()).setActivity(this.getActivity());
		TwitterInstance.getInstance(this.getActivity()).setPrefs(this.prefs);
		TwitterInstance.getInstance(this.getActivity()).setOnlyAuth(true);
		TwitterInstance.getInstance(this.getActivity()).setShareOnTwitterButton(loginTw);
	}
	
	/**
	 * Does nothing before initData or after cleanup, when the dialog is null.
	 */
	public void showLoginDialog() {
		if (this.dialogLogin != null) {
			this.dialogLogin.show();
		}
	}
	
	public void hideLoginDialog() {
		if (this.dialogLogin != null && this.dialogLogin.isShowing()) {
			this.dialogLogin.dismiss();
		}
	}
	
	/**
	 * Resets to page 1 and empties the list only when both the list and the list view exist.
	 */
	public void resetMaxComments() {
		this.pagina = 1;
		if (this.list != null & this.pTRlistView != null) {
			this.list.resetRowCommentList();
		}
	}
	
	/**
	 * Parses a "MM/dd/yyyy HH:mm:ss" UTC stamp, then switches the formatter to the device zone so
	 * its calendar yields local fields. For example, 18:30:00 UTC on a UTC+1 device gives hour 19.
	 * Unparsable input, such as the "No time" placeholder, returns "Time Parse Error" as the
	 * displayed text.
	 */
	public String setLocalTime(String timeStamp){
		
		Time hoy = new Time();
		hoy.setToNow();
		
		Time time = new Time();
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try{
			// The parsed Date is not kept. The fields are read from the formatter's calendar,
			// which parse has set to that instant.
			timeFormat.parse(timeStamp);
			timeFormat.setTimeZone(TimeZone.getDefault());
			int sec = timeFormat.getCalendar().get(Calendar.SECOND);
			int min = timeFormat.getCalendar().get(Calendar.MINUTE);
			int hour = timeFormat.getCalendar().get(Calendar.HOUR_OF_DAY);
			int day = timeFormat.getCalendar().get(Calendar.DATE);
			// Calendar.MONTH is 0-based, which matches what Time.set expects.
			int month = timeFormat.getCalendar().get(Calendar.MONTH);
			int year = timeFormat.getCalendar().get(Calendar.YEAR);
			
			time.set(sec, min, hour, day, month, year);
			time.normalize(true);
			
		} catch (ParseException e) {
			e.printStackTrace();
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}
		
		return this.getRelativeTimeString(getResources(), time, hoy);	
	}
	
	/**
	 * Compares Julian days in each Time's own offset. At exactly one day apart, it gives
	 * "yesterday" when the stamp is past and "just now" otherwise. On the same day, it counts
	 * hours and minutes. Beyond one day, a past stamp gives N days ago and a future stamp gives
	 * "just now".
	 */
	private String getRelativeTimeString(Resources r, Time otro, Time hoy) {
		
		// Longs para las horas y la Julian Day
		long horaOtro, horaHoy;
		int jOtro, jHoy;
		// Obtenemos las horas de la fecha para compararlas a milisegundos
		horaOtro=otro.toMillis(true);
		horaHoy=hoy.toMillis(true);
		
		// Obtenemos la Julian Day de la fecha para compararlas 
		jOtro=Time.getJulianDay(horaOtro, otro.gmtoff);
		jHoy=Time.getJulianDay(horaHoy, hoy.gmtoff);
		
		// Variables usadas para la obtencion de los textos a mostrar
		int DaysBetween=Math.abs(jHoy-jOtro);
		int hours;
		String tiempoRelativo = null;
		
		boolean isPast=(horaHoy>horaOtro);
		
		if (DaysBetween==1) {
			// Publicado ayer o en unas horas (primeras horas del dia)
			if (isPast) {
				tiempoRelativo=r.getString(R.string.yesterday);
			} else {
				tiempoRelativo=r.getString(R.string.justNow);
			}
		} else if (DaysBetween==0) {
			// Publicado hoy
			// Calculamos las horas de publicacion
			hours = Math.abs(hoy.hour - otro.hour);
			// Comparamos para determinar las horas de publicacion
			if (hours>1) {
				// Hemos publicado hace unas horas
				String quantityString = r.getQuantityString(R.plurals.numHoursAgo, hours);
				tiempoRelativo = String.format(quantityString, hours);
			} else {
				// hours vale 1 o 0
				int mins;
				// One hour apart on the clock, the minutes are the rest of the earlier hour plus
				// the minutes into the current one. For 10:50 to 11:05, that is 10 + 5 = 15, shown
				// as 15 minutes. For 10:10 to 11:20, it is 50 + 20 = 70, shown as one hour.
				if (hours == 1) {
					int diff = Math.abs(otro.minute - 60);
					mins = Math.abs(hoy.minute + diff);
				} else {
					mins = Math.abs(hoy.minute - otro.minute);
				}
				// Calculamos la diferencia entre minutos
				if (mins>=60) {
					String quantityString = r.getQuantityString(R.plurals.oneHourAgo, hours);
					tiempoRelativo = String.format(quantityString, hours);
				} else if (mins<60 && mins>1){
					String quantityString = r.getQuantityString(R.plurals.numMinutesAgo, mins);
					tiempoRelativo = String.format(quantityString, mins);
				} else {
					tiempoRelativo=r.getString(R.string.justNow);
				}
			}
			
		} else {
			if (isPast) {
				// Publicado hace dias
				String quantityString = r.getQuantityString(R.plurals.numDaysAgo, DaysBetween);
				tiempoRelativo = String.format(quantityString, DaysBetween);
			} else {
				tiempoRelativo=r.getString(R.string.justNow);
			}
		}

		return tiempoRelativo;
		
	}
	
	/**
	 * Returns the "comments" array as text. It returns "[]" when the key is missing or null, or
	 * when getJSONArray throws.
	 */
	private String getArrayComments(JSONObject jsonRoot) {
		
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
	
	/**
	 * Parses the root, records whether there is a next page, and appends each comment to the
	 * shared list. It then binds a new adapter over the whole list and stamps the refresh header
	 * with the current time. An empty page shows a toast and the empty view. In every outcome, the
	 * progress bar is hidden.
	 */
	private void getCommentsResponse(String jsonResponse) {

		try {
			JSONObject objJSON = new JSONObject(jsonResponse);
			// Recorded before the array is read, so the flag reflects this response even when it
			// holds no comments.
			this.setMoreReviews(objJSON);
			
			JSONArray firstResp =  new JSONArray(this.getArrayComments(objJSON));
			if (firstResp.length() > 0) {
				for (int i = 0; i < firstResp.length(); i++) {
					if (list != null) {
						// The extracted values must stay in the order of addRowCommentItem's
						// parameters; each extractor falls back to a default instead of throwing.
						this.list.addRowCommentItem(
								this.getID(firstResp.getJSONObject(i)),
								this.getUser(firstResp.getJSONObject(i)),
								this.getComment(firstResp.getJSONObject(i)),
								this.setLocalTime(this.getTime(firstResp.getJSONObject(i))),
								this.getFacebookIDUser(firstResp.getJSONObject(i)),
								this.getUserVote(firstResp.getJSONObject(i)),
								this.getUsersCommentLikes(firstResp.getJSONObject(i)),
								this.getUsersCommentDislikes(firstResp.getJSONObject(i)),
								this.getUserFlagged(firstResp.getJSONObject(i)),
								this.getUserIcon(firstResp.getJSONObject(i)),
								this.getInConversation(firstResp.getJSONObject(i)),
								this.getIDUser(firstResp.getJSONObject(i)),
								this.getIDAttraction(firstResp.getJSONObject(i)),
								this.getItemName(firstResp.getJSONObject(i)),
								this.getActionUserName(firstResp.getJSONObject(i)),
								this.getActionUserIcon(firstResp.getJSONObject(i)),
								this.getIsModeratorActionUser(firstResp.getJSONObject(i)),
								this.getIsModeratorUser(firstResp.getJSONObject(i)),
								CommentImageManager.getImageComment(firstResp.getJSONObject(i))
								);									
					}
				}
				
				if (pTRlistView != null && this != null && getActivity() != null) {			            
		            // A new adapter is made for every page. Setting an adapter resets the list
		            // position, and GetDataTask therefore scrolls to the new page afterwards.
		            rowCommentAdapter = new NewRowWallPTRSwipeFragmentAdapter(this, getActivity(), list, this.idProfile);
		            this.pTRlistView.setAdapter(rowCommentAdapter);
		            
		            long currentTime = System.currentTimeMillis();
		            pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME); 
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
		        }
				
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.user_subscription_not_users), Toast.LENGTH_LONG).show();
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
		
		if (pBar != null) {
			pBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The worker reads pagina and maxComments from fields, not from these arguments. The progress
	 * bar is shown until a response or an offline check hides it.
	 */
	private void getFirstComments(int numberOfComments, int page) {
		if (pBar != null) {
			pBar.setVisibility(View.VISIBLE);
		}
		this.initCommentsThread();
	}
	
	/**
	 * Each call starts a new thread. When the connection status is false, it shows the preferences
	 * error message and hides the progress bar without making a request.
	 */
	private void initCommentsThread() {
		
		if (prefs == null) prefs = Preferences.getInstance(this.getActivity());
		
		if (prefs.getStatus()) {
			Thread t = new Thread(this.wsComments);
			t.start();
		} else {
			prefs.messageError();
			if (pBar != null) {
				pBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * isNull is true for both a missing key and an explicit JSON null, so either case ends paging.
	 */
	private void setMoreReviews(JSONObject objJSON) {
		this.isMoreReviews = !objJSON.isNull("next");					
	}
	
	private String getID(JSONObject obj) {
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
	
	/**
	 * Uses facebookName first and twitterName second. It gives "No User" when neither is present
	 * and "User Error" when appUser itself is missing.
	 */
	private String getUser(JSONObject obj) {
		String s = "No User";
		try {
			if (!obj.getJSONObject("appUser").isNull("facebookName")) {
				s = obj.getJSONObject("appUser").getString("facebookName");
			} else if (!obj.getJSONObject("appUser").isNull("twitterName")) {
				s = obj.getJSONObject("appUser").getString("twitterName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "User Error";
		}
		return s;
	}
	
	private String getIDUser(JSONObject obj) {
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
	
	/**
	 * Gives 0 when the attraction id is null, and also when the attraction object is absent.
	 */
	private int getIDAttraction(JSONObject obj) {
		int i = 0;
		try {
			if (!obj.getJSONObject("attraction").isNull("id")) {
				i = obj.getJSONObject("attraction").getInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Takes the first localized entry that has a name, in array order, without checking the
	 * language.
	 */
	private String getItemName(JSONObject obj) {
		String s = null;
		try {
			if (!obj.getJSONObject("attraction").isNull("localizedAttractions")) {
				JSONArray langsArray = obj.getJSONObject("attraction").getJSONArray("localizedAttractions");
				
				for (int i = 0; i<langsArray.length(); i++) {
					if (!langsArray.getJSONObject(i).isNull("name")) {
						s = langsArray.getJSONObject(i).getString("name");
						break;
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * The placeholder strings become the shown text when "text" is null or unreadable.
	 */
	private String getComment(JSONObject obj) {
		String s;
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
	
	/**
	 * The placeholders returned here do not match the date pattern, so setLocalTime turns them
	 * into "Time Parse Error".
	 */
	private String getTime(JSONObject obj) {
		String s;
		try {
			if (!obj.isNull("time")) {
				s = obj.getString("time");
			} else {
				s = "No time";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "Time Error";
		}
		return s;
	}
	
	private String getFacebookIDUser(JSONObject obj) {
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
	
	private String getUserIcon(JSONObject obj) {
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
	
	/**
	 * Missing, null or non-boolean values all give false.
	 */
	private boolean getUserFlagged(JSONObject obj) {
		boolean b = false;
		try {
			if (!obj.isNull("flagged")) {
				b = obj.getBoolean("flagged");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Missing, null or non-integer values all give 0; the same holds for the dislikes count below.
	 */
	private  int getUsersCommentLikes(JSONObject obj) {
		int i = 0;
		try {
			if (!obj.isNull("likes")) {
				i = obj.getInt("likes");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	private int getUsersCommentDislikes(JSONObject obj) {
		int i = 0;
		try {
			if (!obj.isNull("dislikes")) {
				i = obj.getInt("dislikes");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Returns the raw "vote" string, or null when the field is absent.
	 */
	public String getUserVote(JSONObject obj) {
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
	
	private boolean getInConversation(JSONObject obj) {
		boolean b = false;
		try {
			if (!obj.isNull("inConversation")) {
				b = obj.getBoolean("inConversation");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * The acting user is optional; without one, this returns false instead of failing.
	 */
	private boolean getIsModeratorActionUser(JSONObject obj) {
		boolean b = false;
		try {
			if (!obj.isNull("actionAppUser")) {
				if (!obj.getJSONObject("actionAppUser").isNull("moderator")) {
					b = obj.getJSONObject("actionAppUser").getBoolean("moderator");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	private boolean getIsModeratorUser(JSONObject obj) {
		boolean b = false;
		try {
			if (!obj.getJSONObject("appUser").isNull("moderator")) {
				b = obj.getJSONObject("appUser").getBoolean("moderator");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Called through IShowedFragment when this page becomes visible, and takes the same path as
	 * onResume.
	 */
	@Override
	public void onShowedFragment() {
		this.show(linRoot);
	}

	/**
	 * Switches the bar between GONE and VISIBLE, and does nothing once cleanup has released it.
	 */
	public void toogleWriteCommentBar() {
		if (writeCommentBar != null) {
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
		cleanProfileWallFragment();
	}
	
	/**
	 * Releases views, dialog, adapter, list and tokens, and cancels any running page task. After
	 * this, a worker thread that is still running finds handler null and drops its result. A
	 * runnable started later finds prefs and bd null and skips the request.
	 */
	public void cleanProfileWallFragment() {
		
		//Preferencias compartidas
		this.prefs = null;
		this.bd = null;
		
		this.linRoot = null;
		
		this.writeCommentBar = null;
		
		if (this.dialogLogin != null) {
			this.dialogLogin.dismiss();
			this.dialogLogin = null;
		}
		if (this.pTRlistView != null) {
			this.pTRlistView.setAdapter(null);
			this.pTRlistView = null;
		}
		
		if (loader != null) {
			// cancel(true) interrupts the background work and keeps onPostExecute from running.
			loader.cancel(true);
			loader = null;
		}
		
		if (handler != null) {
			handler.removeCallbacks(wsComments);
			handler = null;
		}
		
		this.accessToken = null;
		this.accessTokenTwitter = null;
		this.accessTokenTwitterSecret = null;
		
		if (this.rowCommentAdapter != null) {
			this.rowCommentAdapter.cleanAdapter();
			this.rowCommentAdapter = null;
		}
		
		if (this.list != null) {
			this.list.cleanRowCommentList();
			this.list = null;
		}
		
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		
		if (handlerUL != null) {
			handlerUL.removeCallbacks(ul);
			handlerUL = null;
		}
		
		this.background = null;
		this.loc = null;
		
	}
	
	/**
	 * Refreshes tokens on every resume, for example after returning from a login screen, and
	 * closes the login dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.show(linRoot);
	}
	
	/**
	 * The view becomes visible when the fade starts, so a hidden target fades in rather than
	 * staying hidden.
	 */
	private void runFadeInAnimationOn(Context ctx, final View target) {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(ctx,android.R.anim.fade_in);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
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
		target.startAnimation(fadeInAnimation);
	}
	
	/**
	 * A full reload from outside this class: it refreshes tokens, closes the login dialog, empties
	 * the list back to page 1 and requests page one. Unlike the pull-to-refresh path, it does not
	 * check loader first.
	 */
	public void onReload() {
		this.refreshSocialNetworksTokens();
		this.hideLoginDialog();
		resetMaxComments();
		getFirstComments(maxComments, pagina);
	}
	
	/**
	 * Loads the next page in the background and appends it through getCommentsResponse. Its
	 * reference lives in loader, which is cleared when it finishes or is cancelled.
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
			
			// Request HTTP:
			String resp = "[]";
			// The page is advanced before the request so that the next one is fetched. Each path
			// that loads nothing lowers it again: the offline path here, and a null result in
			// onPostExecute.
			pagina++;
			if (isMoreReviews) {
				try {
					if (prefs != null && prefs.getStatus() && bd != null) {
						resp = WSHttp.getProfileWallJSON(accessToken, accessTokenTwitter, accessTokenTwitterSecret, idProfile, pagina, maxComments, prefs.getDefaultLanguage(), bd.getGuideApiID());
					} else {
						// No hay internet hacemos la llamada mas adelante:
						pagina--;
						// When the task is cancelled, onPostExecute is not called; onCancelled
						// sets loader back to null so that a later load can start a new task.
						this.cancel(true);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// A null result is treated like "no next page": it shows the no-more-comments
					// toast and rolls back the page.
					resp = null;
				} catch (IOException e) {
					e.printStackTrace();
					resp = null;
				}catch (Exception e) {
					e.printStackTrace();
					resp = null;
				}
			} else {
				resp = null;
			}
			
			
			return resp;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// A cancelled task skips all of this; onCancelled handles it instead.
			if (!isCancelled()) {
				
				if (result == null) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.no_more_comments, Toast.LENGTH_LONG).show();
					}
					pagina--;
				} else {
					getCommentsResponse(result);
				}
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}
				
				if (pTRlistView != null){
					pTRlistView.onRefreshComplete();
					
					// For example, with lastLoaded 21 and pagina now 2, this is 21 - 20 = 1, so
					// the list selects position 20.
					int visibleNewCommentsIndex = lastLoaded - (pagina-1)*MORE_COMMENTS;		
					// Scroll to the first comment of the newly loaded page
					if (visibleNewCommentsIndex > 0) {
						pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_COMMENTS);
					}
					
				}
				super.onPostExecute(result);
				// Cleared only after the page is handled, so the next scroll to the end can start
				// a new task.
				loader = null;
			}
		}
		
		@Override
		protected void onCancelled() {
			if (loader == GetDataTask.this) {
				loader = null;
			}
			if (pTRlistView != null){
				pTRlistView.onRefreshComplete();
			}
			if (pBar != null) {
				pBar.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * Returns null when there is no acting user. It gives "No User" when one is present without a
	 * name, and "User Error" when reading fails.
	 */
	private String getActionUserName(JSONObject obj) {
		String s = null;
		try {
			if (!obj.isNull("actionAppUser")) {
				if (!obj.getJSONObject("actionAppUser").isNull("facebookName")) {
					s = obj.getJSONObject("actionAppUser").getString("facebookName");
				} else if (!obj.getJSONObject("actionAppUser").isNull("twitterName")) {
					s = obj.getJSONObject("actionAppUser").getString("twitterName");
				} else {
					s = "No User";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "User Error";
		}
		return s;
	}
	
	private String getActionUserIcon(JSONObject obj) {
		try {
			if (!obj.isNull("actionAppUser")) {
				if (!obj.getJSONObject("actionAppUser").isNull("photoUrl")) {
					return obj.getJSONObject("actionAppUser").getString("photoUrl");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Opens the user's own profile (id 0, myProfile true). CLEAR_TOP and NEW_TASK remove the
	 * activities above it. This runs after an expired Facebook token.
	 */
	public void restartActivity() {
		if (this.getSherlockActivity() != null) {
			Bundle profileBundle = new Bundle();
			profileBundle.putInt("idProfile", 0);
			profileBundle.putBoolean("myProfile", true);
			Intent profileIntent = Utils.createIntent(this.getSherlockActivity(), UserProfileActivity.class);
			profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			profileIntent.putExtras(profileBundle);
			this.getSherlockActivity().startActivity(profileIntent);
		}
	}

}
