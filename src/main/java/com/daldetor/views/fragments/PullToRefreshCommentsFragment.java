/*
 * Displays one attraction's like and dislike totals and a paged, pull-to-refresh list of its
 * comments, and lets a user logged in through Facebook or Twitter vote or post a comment. The
 * likes, comments, vote and comment requests run as Runnables on new Threads and return their JSON
 * as a Message whose arg1 is one of the four request codes; the Handler built in initData
 * dispatches it on the UI thread to the matching response method. initData, run from
 * onActivityCreated, must come before show, which onResume and onShowedFragment call and which
 * needs the prefs, views, handler and login dialog that initData creates. Scrolling to the end
 * starts GetDataTask, which raises pagina and appends the next page to the shared RowCommentList
 * through getCommentsResponse. The token fields, pagina and the commentJSON and likeJSON request
 * bodies are written on the UI thread and read by the worker threads.
 */
package com.daldetor.views.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewRowCommentFragmentAdapter;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennolin.guide.R;
import com.twitter.android.ShareOnTwitterButton;
import com.twitter.android.TwitterInstance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Fragmento con la lista de comentarios
 */
public class PullToRefreshCommentsFragment extends SherlockFragment implements IShowedFragment {
	
	/**
	 * Share flags toggled by the dialog checkboxes; they are compared with the stored preference
	 * values and saved when the login dialog is cancelled.
	 */
	private boolean shareFacebook;
	private boolean shareTwitter;
	
	/**
	 * Text for the pull-to-refresh "last updated" label, rebuilt each time a non-empty page of
	 * comments is shown.
	 */
	private String pTRLabel;
	
	/**
	 * Checkboxes inside the login dialog, found in initLoginDialog; they stay null until that
	 * runs, which is why refreshSocialNetworksTokens tests them.
	 */
	CheckedTextView checkFacebook;
	CheckedTextView checkTwitter;
	
	/**
	 * Request codes carried in Message.arg1. The runnables set arg1 with the literals 0 to 3
	 * rather than these names, so renumbering a constant means changing the matching literal in
	 * its runnable too.
	 */
	private static final int GET_TEXT_LIKES = 0;
	private static final int GET_COMMENTS = 1;
	private static final int SEND_LIKE = 2;
	private static final int SEND_COMMENT = 3;
	
	private Dialog dialogLogin;
	
	/**
	 * Static, so every instance of this fragment shares them. They mirror the user's current vote,
	 * are cleared in setButtonLikesListeners and are set again from the server reply in
	 * selectLikeOrDislikeButton.
	 */
	private static boolean likePressed;
	private static boolean dislikePressed;
	
	/**
	 * Page size sent to the server; it is set to MORE_COMMENTS in initData.
	 */
	private int maxComments;
	/**
	 * One-based page number read by wsComments and GetDataTask when they build the request.
	 */
	private int pagina;
	/**
	 * Request bodies built on the UI thread and read by wsSendComment and wsSendLike; each is
	 * assigned before its thread starts.
	 */
	private String commentJSON;
	private String likeJSON;

	/**
	 * Taken from the fragment arguments in onCreate, with 1 as the value when there are no
	 * arguments.
	 */
	private int idAttraction;
	private String titleAtrac;
	private String lang;
	/**
	 * Filled by refreshSocialNetworksTokens. The user counts as logged in when accessToken is set,
	 * or when both Twitter values are set.
	 */
	private String accessToken;
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret;
	
	private TextView tvLikes;
	private TextView tvDislikes;
	
	private ImageButton buttonLike;
	private ImageButton buttonDislike;
	
	private ImageButton sendText;
	private EditText text;
	/**
	 * Vote values. They are inserted unquoted in the vote JSON and compared as text with the
	 * server's userVote.vote, where NULL matches the literal text "null".
	 */
	public static final String POSITIVE_VOTE = "1";
	public static final String NEGATIVE_VOTE = "-1";
	public static final String NEUTRAL_VOTE = "0";
	public static final String FLAG_COMMENT = "true";
	public static final String NULL = "null";
	
	private LinearLayout linRoot;
	private PullToRefreshListView pTRlistView;
	private ProgressBar pBar;
	private Handler handler;
	private Preferences prefs;
	
	private RowCommentList list;
	
	private NewRowCommentFragmentAdapter rowCommentAdapter;
	
	/**
	 * Non-null while a next-page task runs; pull-to-refresh and the scroll listener check it so
	 * only one load changes the list at a time.
	 */
	private GetDataTask loader=null;
	/**
	 * Page size, also used with pagina to decide when the scroll position has passed the loaded
	 * pages.
	 */
	private static final int MORE_COMMENTS = 20;
	/**
	 * Item count at which the last next-page load was triggered, so repeated scroll events at the
	 * same end start no second task.
	 */
	private int lastLoaded=0;
	
	/**
	 * Bundle key under which each runnable stores the server response.
	 */
	private static final String TAG_JSON = "json";
	
	/**
	 * Puts the id and title in the arguments Bundle, which the framework keeps when it recreates
	 * the fragment; onCreate reads them back.
	 */
	public static PullToRefreshCommentsFragment newInstance(int idAttraction, String titleAtrac)
	{
		PullToRefreshCommentsFragment f = new PullToRefreshCommentsFragment();
		
		Bundle args = new Bundle();
		args.putInt("idAttraction", idAttraction);
		args.putString("titleAtrac", titleAtrac);
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Same as the two-argument factory with an empty title, which then shows as blank in the "no
	 * comments" toast.
	 */
	public static PullToRefreshCommentsFragment newInstance(int idAttraction)
	{
		PullToRefreshCommentsFragment f = new PullToRefreshCommentsFragment();
		
		Bundle args = new Bundle();
		args.putInt("idAttraction", idAttraction);
		args.putString("titleAtrac", "");
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * setRetainInstance(true) keeps this instance, and so its list, page number and tokens, across
	 * activity recreation; setHasOptionsMenu lets it receive menu callbacks.
	 */
	public PullToRefreshCommentsFragment()
	{
		super();
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Without arguments the fragment falls back to attraction id 1 and an empty title.
		idAttraction = getArguments() != null ? getArguments().getInt("idAttraction") : 1;
		titleAtrac = getArguments() != null ? getArguments().getString("titleAtrac") : "";

	}
	
	/**
	 * Only read and written through the two accessors below.
	 */
	private boolean noShowMenu = true;
	
	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
			
			// Inflated without a parent; the root is kept in linRoot because initData, show and
			// the empty-view lookups all search it.
			linRoot=(LinearLayout) inflater.inflate(R.layout.new_comments_detail_fragment, null);
			return linRoot;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are inflated and getActivity is set by now, so initData can find views and build
		// the Handler and dialog before onResume calls show.
		initData(linRoot);
	}
	
	/**
	 * Creates prefs and an empty comment list, then the Handler that routes worker results, then
	 * wires the like buttons, send button, list and login dialog, and finally sets page 1 with 20
	 * comments per page.
	 */
	private void initData(LinearLayout linRoot)
	{
		prefs = Preferences.getInstance(getActivity());
		pBar = (ProgressBar)linRoot.findViewById(R.id.comments_progress);
		
		list = new RowCommentList();
		
		// A Handler built without a Looper binds to the current thread's Looper; this runs on the
		// main thread, so every response method below touches views on the UI thread.
		handler = new Handler(){		
			@Override
			public void handleMessage(Message msg)
			{
				Bundle datosRecibidos = msg.getData();
				
				switch(msg.arg1)
				{	
					case GET_TEXT_LIKES:
						getTextLikesResponse(datosRecibidos.getString(TAG_JSON));
						removeCallbacks(wsLikes);
						break;
						
					case GET_COMMENTS:
						getCommentsResponse(datosRecibidos.getString(TAG_JSON));
						// Only first-page responses from wsComments arrive here; the paging task
						// calls getCommentsResponse directly and leaves lastLoaded alone. Zeroing
						// it lets the next scroll to the end start a load again.
						lastLoaded=0;
						removeCallbacks(wsComments);
						break;
						
					case SEND_LIKE:
						setSendLikeResponse();
						removeCallbacks(wsSendLike);
						break;
						
					case SEND_COMMENT:
						// wsSendComment sets arg2 to 1 only when sendComments returned without
						// throwing; the default 0 means the post failed.
						if(msg.arg2==1) {
							setSendCommentResponse();
						}
						else if(getActivity()!=null) {
							Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
						}
						removeCallbacks(wsSendComment);
						break;
				}
			}
		};
		
		// Read once here; it becomes the language designator of every posted comment.
		lang = prefs.getDefaultLanguage();
		prefs = Preferences.getInstance(getActivity());
		setButtonLikesListeners(linRoot);
		setButtonSendListener(linRoot);
		
		setListListener(linRoot);
		
		initLoginDialog();
		
		// The first request asks for page 1 with maxComments, which is 20.
		pagina = 1;
		maxComments = MORE_COMMENTS;
	}
	
	/**
	 * Reloads the screen. Tokens are refreshed first so both requests carry current credentials;
	 * resetMaxComments then clears the list and sets page 1 before the first page is requested.
	 */
	private void show(LinearLayout linRoot)
	{
		
		refreshSocialNetworksTokens();
		
		resetMaxComments();
		getTextLikes(linRoot);
		getFirstComments(maxComments, pagina);

	}
	
	/**
	 * Reads the Facebook token, then the Twitter token and secret from the live session, then
	 * replaces the Twitter pair with stored preference keys when those exist. It then sets up one
	 * share checkbox: Facebook when a Facebook token exists, otherwise Twitter when both Twitter
	 * values exist.
	 */
	public void refreshSocialNetworksTokens() {
		
		accessToken = FacebookInstance.getInstance(getActivity()).getAccessToken();
		
		// TwitterException is printed and IllegalStateException is swallowed; in both cases the
		// Twitter fields keep their earlier values.
		try {
			if(TwitterInstance.getInstance(getActivity()).isAuthorized()) {
				
				accessTokenTwitter = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
		}
		
		// Stored keys take precedence over the values just read from the session.
		if(prefs.getTwitterAuthKey()!=null) {
			
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
		
		//FACEBOOK
		if(accessToken != null) {
			
			// The checkbox is null before initLoginDialog has run, and then this setup is skipped.
			if(checkFacebook != null) {
				
				checkFacebook.setVisibility(View.VISIBLE);
				
				// The checkbox starts from the stored preference, and its label is the base text
				// plus an enabled or disabled suffix from resources.
				shareFacebook = prefs.getShareFacebookMessage();
				checkFacebook.setChecked(shareFacebook);
				
				if(checkFacebook.isChecked()) {
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_enabled));
				}
				else {
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_disabled));
				}
				
				// A click only flips the local flag and label; the preference is written when the
				// login dialog is cancelled.
				checkFacebook.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						shareFacebook = !shareFacebook;
						checkFacebook.setChecked(shareFacebook);
						
						if(checkFacebook.isChecked()) {
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(getSherlockActivity().getResources().getText(R.string.login_share_enabled));
						}
						else {
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(getSherlockActivity().getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				
				if(shareFacebook != prefs.getShareFacebookMessage()) {
					prefs.setShareFacebookMessage(shareFacebook);
				}
			}
		}
		//TWITTER
		else if(accessTokenTwitter != null && accessTokenTwitterSecret != null) {
			
			// Reached only when there is no Facebook token; it follows the same steps as the
			// Facebook branch with the Twitter checkbox and preference.
			if(checkTwitter != null) {
				
				checkTwitter.setVisibility(View.VISIBLE);
				
				shareTwitter = prefs.getShareTwitterMessage();
				checkTwitter.setChecked(shareTwitter);
				
				if(checkTwitter.isChecked()) {
					checkTwitter.setText(R.string.twitter_share_messages_bar);
					checkTwitter.append(getResources().getText(R.string.login_share_enabled));
				}
				else {
					checkTwitter.setText(R.string.twitter_share_messages_bar);
					checkTwitter.append(getResources().getText(R.string.login_share_disabled));
				}
				
				checkTwitter.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						shareTwitter = !shareTwitter;
						checkTwitter.setChecked(shareTwitter);
						
						if(checkTwitter.isChecked()) {
							checkTwitter.setText(R.string.twitter_share_messages_bar);
							checkTwitter.append(getSherlockActivity().getResources().getText(R.string.login_share_enabled));
						}
						else {
							checkTwitter.setText(R.string.twitter_share_messages_bar);
							checkTwitter.append(getSherlockActivity().getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				
				if(shareTwitter != prefs.getShareTwitterMessage()) {
					prefs.setShareTwitterMessage(shareTwitter);
				}
			}
		}
	}
	
	public String getAccessToken() {
		return this.accessToken;
	}
	
	public String getAccessTokenTwitter() {
		return this.accessTokenTwitter;
	}
	
	public String getAccessTokenTwitterSecret() {
		return this.accessTokenTwitterSecret;
	}
	
	/**
	 * Binds the like and dislike listeners and clears the shared pressed flags until the server
	 * reply sets them.
	 */
	public void setButtonLikesListeners(LinearLayout linRoot)
	{
		LikeButtonListener lbl = new LikeButtonListener();
		DislikeButtonListener dbl = new DislikeButtonListener();
		
		buttonLike = (ImageButton)linRoot.findViewById(R.id.image_button_like);
		buttonLike.setOnClickListener(lbl);
		buttonDislike = (ImageButton)linRoot.findViewById(R.id.image_button_dislike);
		buttonDislike.setOnClickListener(dbl);
		
		likePressed = false;
		dislikePressed = false;
	}
	
	/**
	 * Parses the attraction info reply into the two counters and the button images. A failed
	 * request arrives as "{}", which parses cleanly, so both counters show "0". Malformed JSON or
	 * any other exception shows the comment error toast.
	 */
	private void getTextLikesResponse(String resp)
	{
		try {
			try {
			
				JSONObject firstResp = new JSONObject(resp);
				
				setNewTextLikes(getPositiveVotes(firstResp), getNegativeVotes(firstResp));
				selectLikeOrDislikeButton(buttonLike, buttonDislike, firstResp);
				
			} catch (JSONException e) {

				e.printStackTrace();
				if(getActivity()!=null) {
					
					Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
				
			if(getActivity()!=null) {
				
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Binds the counter views, shows "- likes" and "- dislikes" while loading, and starts the
	 * worker; the placeholders remain if the request is never started.
	 */
	private void getTextLikes(LinearLayout linRoot)
	{

		tvLikes = (TextView)linRoot.findViewById(R.id.likes_attraction);
		tvDislikes = (TextView)linRoot.findViewById(R.id.dislikes_attractions);
		
		setNewTextLikes("-", "-");
		
		initTextLikesThread();
	}
	
	/**
	 * When prefs.getStatus() is false, no request starts and prefs.messageError() is called
	 * instead; the send and comment threads below follow the same gate.
	 */
	private void initTextLikesThread() {
		
		if(prefs==null) {
			prefs = Preferences.getInstance(getActivity());
		}
		
		if(prefs.getStatus()) {
			
			Thread t = new Thread(wsLikes);
			t.start();
		}
		else {
			
			prefs.messageError();
		}
	}
	
	/**
	 * A missing or JSON-null key gives "0", and getString turns a number into text, for example 12
	 * into "12"; a parse error gives "-".
	 */
	private String getPositiveVotes(JSONObject obj)
	{
		String s;
		
		try {
			s = ((!obj.isNull("positiveVotes")) ? obj.getString("positiveVotes") : "0");
		} catch (JSONException e) {

			e.printStackTrace();
			s = "-";
		}
		return s;
	}
	
	private String getNegativeVotes(JSONObject obj)
	{
		String s;
		
		try {
			s = ((!obj.isNull("negativeVotes")) ? obj.getString("negativeVotes") : "0");
		} catch (JSONException e) {

			e.printStackTrace();
			s = "-";
		}
		return s;
	}
	
	/**
	 * The words "likes" and "dislikes" are appended as fixed text after each count.
	 */
	public void setNewTextLikes(String numLike, String numDislike)
	{	
		tvLikes.setText(""+numLike+" likes");
		tvDislikes.setText(""+numDislike+" dislikes");
	}
	
	/**
	 * Follows appUserAttractions.userVote.vote. "1" highlights like, "null", "0" or a missing
	 * object leaves both buttons plain, and any other value, such as "-1", highlights dislike. The
	 * flags are cleared first, so a JSONException leaves them false with the images unchanged.
	 */
	private void selectLikeOrDislikeButton(ImageButton likes, ImageButton dislikes, JSONObject obj)
	{
		JSONObject appUser;
		try {
			
			likePressed = false;
			dislikePressed = false;
			
			if(!obj.isNull("appUserAttractions")) {
				
				appUser = obj.getJSONObject("appUserAttractions");
				
				if(!appUser.isNull("userVote")) {
					
					String voto = appUser.getJSONObject("userVote").getString("vote");
					
					if(!voto.equals(NULL) && !voto.equals(NEUTRAL_VOTE)) {
						
						if(voto.equals(POSITIVE_VOTE)) {
							likePressed = true;
							likes.setImageResource(R.drawable.rating_good);
							dislikes.setImageResource(R.drawable.dislike_button);
						}
						else {
							dislikePressed = true;
							dislikes.setImageResource(R.drawable.rating_bad);
							likes.setImageResource(R.drawable.like_button);
						}
					}
					else {
						likes.setImageResource(R.drawable.like_button);
						dislikes.setImageResource(R.drawable.dislike_button);
					}	
				}
				else {
					likes.setImageResource(R.drawable.like_button);
					dislikes.setImageResource(R.drawable.dislike_button);
				}
				
			}
			else {
				
				likes.setImageResource(R.drawable.like_button);
				dislikes.setImageResource(R.drawable.dislike_button);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Binds the send button and keeps the input field that getCommentText and isCommentEmpty read.
	 */
	private void setButtonSendListener(LinearLayout linRoot)
	{
		SendCommentListener scl = new SendCommentListener();
		
		sendText = (ImageButton)linRoot.findViewById(R.id.send_comment_button);
		sendText.setOnClickListener(scl);
		
		text = (EditText)linRoot.findViewById(R.id.like_comment);
	}
	
	/**
	 * Hides the soft keyboard for the input's window before clearing it; it needs getActivity to
	 * be non-null to reach the input service.
	 */
	private void resetEditText()
	{
		if(text!=null) {
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			text.setText("");
		}
	}
	
	public String getCommentText()
	{
		// Only backslash and double quote are rewritten, because the result is pasted as-is into
		// the string that createJSONComment builds.
		String texto = text.getText().toString();
		
		// Escapamos las barras invertidas antes que las comillas para que el texto no rompa el JSON
		texto = texto.replace("\\", "\\\\");
		
		// Example: the input say "hi"\ becomes say \"hi\"\\; escaping quotes first would double
		// the backslash added before each quote.
		if(texto.contains("\"")) {
			texto = texto.replace("\"", "\\\"");
		}
		
		return texto;
	}
	
	/**
	 * Sets up the list: pull-to-refresh reloads page 1 and scrolling to the bottom loads the next
	 * page. Everything is skipped if the layout has no such list.
	 */
	private void setListListener(LinearLayout linRoot)
	{
		pTRlistView = (PullToRefreshListView) linRoot.findViewById(R.id.ptr_list);
		if(pTRlistView!=null) {
			
			pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			pTRlistView.getRefreshableView().setCacheColorHint(0);
			pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
			pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
			pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
			
			pTRlistView.setOnRefreshListener(new OnRefreshListener<ListView>(){

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							
					// Skipped while a page task runs, so the list is not cleared while that task
					// appends to it.
					if (loader==null) {
						resetMaxComments();
						getFirstComments(maxComments, pagina);
					}
				}
				
			});
			
			pTRlistView.setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}

				@Override
				public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount,
										int totalItemCount) {

					// Example: pagina 1, firstVisibleItem 15, visibleItemCount 7, totalItemCount
					// 22 gives a last visible index of 22, which equals the total, is above 1*20
					// and differs from lastLoaded, so a load starts and lastLoaded becomes 22.
					if(totalItemCount>0) {
												
						int lastVisibleElement = firstVisibleItem+visibleItemCount;
						if(lastVisibleElement==totalItemCount && lastVisibleElement > (pagina*MORE_COMMENTS)
								&&  lastLoaded!=lastVisibleElement) {
							
							// Recorded even when a task is already running, so the same end
							// position never triggers again.
							lastLoaded=lastVisibleElement;
							if(loader==null) {
								loader=new GetDataTask();
								loader.execute();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Builds the login dialog once per initData. It hosts the Facebook and Twitter login buttons
	 * and the share checkboxes and hands them to the two login singletons.
	 */
	private void initLoginDialog()
	{
		dialogLogin = new Dialog(getActivity());
		dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLogin.setContentView(R.layout.customized_login_comment);
		dialogLogin.setCancelable(false);
		dialogLogin.setCanceledOnTouchOutside(true);
		
		dialogLogin.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				// When any credential exists, a changed share flag is saved with a toast; because
				// of the else-if, Twitter is checked first and at most one flag is saved per
				// cancel.
				if(accessToken != null || accessTokenTwitter != null || accessTokenTwitterSecret != null) {
					
					if(shareTwitter != prefs.getShareTwitterMessage()) {
						
						prefs.setShareTwitterMessage(shareTwitter);
						Toast.makeText(getSherlockActivity(), R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					}
					else if(shareFacebook != prefs.getShareFacebookMessage()) {
						
						prefs.setShareFacebookMessage(shareFacebook);
						Toast.makeText(getSherlockActivity(), R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		TextView disclaimer = (TextView) dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
		disclaimer.setText(R.string.facebook_auth);
		
		LoginButton loginFb = (LoginButton) dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		
		// The Facebook and Twitter singletons get the current activity, prefs and button; they are
		// bound to this activity until something sets them again.
		FacebookInstance.getInstance(getActivity()).setActivity(getActivity());
		FacebookInstance.getInstance(getActivity()).setPrefs(prefs);
		FacebookInstance.getInstance(getActivity()).setLoginButton(loginFb);
		
		ShareOnTwitterButton loginTw = (ShareOnTwitterButton) dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
        
		TwitterInstance.getInstance(getActivity()).setActivity(getActivity());
		TwitterInstance.getInstance(getActivity()).setPrefs(prefs);
		TwitterInstance.getInstance(getActivity()).setOnlyAuth(true);
		TwitterInstance.getInstance(getActivity()).setShareOnTwitterButton(loginTw);

		// These are the checkboxes refreshSocialNetworksTokens configures, so the dialog has to
		// exist before show runs.
		checkFacebook = (CheckedTextView) dialogLogin.findViewById(R.id.share_facebook);
		checkTwitter = (CheckedTextView) dialogLogin.findViewById(R.id.share_twitter);
	}
	
	public void showLoginDialog()
	{
		if(dialogLogin!=null) {
			
			dialogLogin.show();
		}
	}
	
	/**
	 * Sets the page back to 1 and empties the shared list when both the list and the list view
	 * exist; maxComments is not changed.
	 */
	public void resetMaxComments()
	{
		pagina = 1;
		if(list!=null & pTRlistView!=null)
			list.resetRowCommentList();
	}
	
	public class LikeButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			onLikeClick();
		}
	}
	
	/**
	 * Without credentials it opens the login dialog. Otherwise a second tap sends "0" to clear the
	 * vote and a first tap sends "1"; the flags flip at once, and the reply then reloads the
	 * counts and resets the flags from the server.
	 */
	private void onLikeClick()
	{
		
		if(accessToken==null && (accessTokenTwitter==null || accessTokenTwitterSecret==null)) {
			showLoginDialog();
		}
		else {
			
			if(likePressed) {
				postVote(NEUTRAL_VOTE);
			}
			else {
				postVote(POSITIVE_VOTE);
			}
			likePressed = !likePressed;
			dislikePressed = false;
		}
	}
	
	public class DislikeButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			onDislikeClick();
		}
	}
	
	/**
	 * Mirrors onLikeClick with "-1" as the vote, clearing likePressed instead.
	 */
	private void onDislikeClick()
	{
		if(accessToken==null && (accessTokenTwitter==null || accessTokenTwitterSecret==null)) {
			showLoginDialog();
		}
		else {
			
			if(dislikePressed) {
				postVote(NEUTRAL_VOTE);
			}
			else {
				postVote(NEGATIVE_VOTE);
			}
			dislikePressed = !dislikePressed;
			likePressed = false;
		}
	}
	
	/**
	 * Checks for empty text, then credentials, then builds the comment JSON with a UTC timestamp
	 * and starts the send thread.
	 */
	public class SendCommentListener implements View.OnClickListener {
		
		@Override
		public void onClick(View arg0) {
			try {
				if(!isCommentEmpty()) {
					
					if(accessToken==null && (accessTokenTwitter==null || accessTokenTwitterSecret==null)) {
						showLoginDialog();
					}
					else {
						
						// The local wall-clock time is formatted, parsed back in the default zone
						// and formatted again in UTC. Example: 14:30:00 local in a zone two hours
						// ahead of UTC is sent as 12:30:00 with the same MM/dd/yyyy pattern.
						Time time = new Time();
						time.setToNow();
						
						// Obtenemos el String con la hora actual en formato "MM/dd/yyyy kk:mm:ss"
						String localTime = (String) DateFormat.format("MM/dd/yyyy kk:mm:ss", time.toMillis(true));
						
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
						// El String está en la zona horaria local
						sdf.setTimeZone(TimeZone.getDefault());
						Date date = sdf.parse(localTime);
						
						SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
						// Formateamos el date con Timezone UTC
						sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
						String localTimeUTC = sdf1.format(date);
						
						String formatComment = createJSONComment(	accessToken,
																	accessTokenTwitter,
																	accessTokenTwitterSecret,
																	idAttraction,
																	lang,
																	getCommentText(),
																	localTimeUTC,
																	prefs.getShareFacebookMessage(),
																	prefs.getShareTwitterMessage());
						
						// Parsing and re-serialising checks the hand-built string; if it is
						// malformed a JSONException skips the send.
						JSONObject comment = new JSONObject(formatComment);
						commentJSON = comment.toString();
						initSendCommentThread();
					}
					
				}
				else {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), R.string.coments_empty, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// On a JSON or date parse error only a stack trace is printed: no toast appears
				// and nothing is sent.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}	
		}
		
	}
	
	private void initSendLikeThread() {
		
		if(prefs==null) {
			prefs = Preferences.getInstance(getActivity());
		}
		
		if(prefs.getStatus()) {
			
			Thread t = new Thread(wsSendLike);
			t.start();
		}
		else {
			
			prefs.messageError();
		}
	}
	
	/**
	 * Shows the vote toast without inspecting the reply, then reloads the counters, whose reply
	 * sets the button images and flags.
	 */
	private void setSendLikeResponse()
	{
		if(getActivity()!=null)
			Toast.makeText(getActivity(), R.string.send_vote, Toast.LENGTH_LONG).show();
		getTextLikes(linRoot);
	}
	
	private void initSendCommentThread() {
		
		if(prefs==null) {
			prefs = Preferences.getInstance(getActivity());
		}
		
		if(prefs.getStatus()) {
			
			Thread t = new Thread(wsSendComment);
			t.start();
		}
		else {
			
			prefs.messageError();
		}
	}
	
	/**
	 * Clears and hides the input, then reloads from page 1 so the new comment appears in a fresh
	 * list.
	 */
	private void setSendCommentResponse()
	{
		if(getActivity()!=null)
			Toast.makeText(getActivity(), R.string.comment_posted, Toast.LENGTH_LONG).show();
		resetEditText();
		resetMaxComments();
		getFirstComments(maxComments, pagina);
	}
	
	/**
	 * Builds and checks the vote JSON, then stores it in likeJSON before starting the thread
	 * because wsSendLike reads that field.
	 */
	private void postVote(String vote)
	{
		JSONObject json;
		try {
			String formatComment = createJSONVote(	accessToken,
													accessTokenTwitter,
													accessTokenTwitterSecret,
													idAttraction,
													vote,
													prefs.getShareFacebookMessage(),
													prefs.getShareTwitterMessage());
			json = new JSONObject(formatComment);
			likeJSON = json.toString();
			initSendLikeThread();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Returns "[]" when "comments" is missing or null, so the caller sees an empty page and shows
	 * the "no comments" message.
	 */
	private String getArrayComments(JSONObject jsonRoot)
	{
		String arrayComentarios = "[]";
		
		try {
			if(!jsonRoot.isNull("comments"))
				arrayComentarios = jsonRoot.getJSONArray("comments").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arrayComentarios;
	}
	
	/**
	 * Returns the "topComment" object, or null when it is missing, null or unreadable.
	 */
	private JSONObject getJSONTopComments(JSONObject jsonRoot)
	{
		JSONObject topComment = null;
		
		try {
			if(!jsonRoot.isNull("topComment"))
				topComment = jsonRoot.getJSONObject("topComment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return topComment;
	}
	
	/**
	 * True when at least one of the two buttons is disabled.
	 */
	public boolean isLikeOrDislikeChoosed()
	{
		return !(buttonLike.isEnabled() & buttonDislike.isEnabled());
	}
	
	/**
	 * Only a zero-length input counts as empty; spaces alone are sent.
	 */
	public boolean isCommentEmpty()
	{
		return (text.getText().length()==0);
	}
	
	/**
	 * Convierte el timeStamp recibido en formato "MM/dd/yyyy HH:mm:ss" (UTC) al tiempo local
	 * @param timeStamp cadena de texto con un formato dado
	 * @return cadena de texto con la hora en tiempo relativo al tiempo actual
	 */
	public String setLocalTime(String timeStamp)
	{
		// Current time, used as the reference point for the relative text.
		Time time = new Time();
		time.setToNow();
		
		Time after = new Time();
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
		// El timeStamp recibido está en UTC
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			
			// Parseamos el timeStamp, que está en formato UTC y debe pasar al formato local.
			sdf.parse(timeStamp);
			// Una vez parseada la fecha, indicamos la zona horaria local
			sdf.setTimeZone(TimeZone.getDefault());
			// After parsing, the formatter's Calendar holds the instant; switching its zone to the
			// default moves the fields to local time. Example: 03:15:00 UTC read in a UTC+2 zone
			// gives hour 5. Calendar.MONTH and Time.set both count months from 0.
			after.set(sdf.getCalendar().get(Calendar.SECOND),	//segundos
					 sdf.getCalendar().get(Calendar.MINUTE),	//minutos
					 sdf.getCalendar().get(Calendar.HOUR_OF_DAY),	//hora
					 sdf.getCalendar().get(Calendar.DAY_OF_MONTH),	//día
					 sdf.getCalendar().get(Calendar.MONTH),	//mes
					 sdf.getCalendar().get(Calendar.YEAR));	//año
			//Normalizamos el objeto "after" para que se corrijan fallos en la introducción de alguno de los valores en "set"
			after.normalize(true);
			
		} catch (ParseException e) {
			e.printStackTrace();
			// Any parse failure, including getTime's "No time" placeholder, is shown in the row as
			// this literal text.
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}
		
		return getRelativeTimeString(getResources(), after, time);
	}
	
	/**
	 * Obtiene una cadena de texto con el tiempo transcurrido entre ambos momentos
	 * @param r recursos de los que se obtienen los textos
	 * @param otro objeto al que se calculará el tiempo respecto al segundo
	 * @param hoy momento actual
	 * @return cadena de texto con el tiempo transcurrido en días, horas o minutos
	 */
	private String getRelativeTimeString(Resources r, Time otro, Time hoy)
	{
		int startHour;
		int currentHour;
		int hours;
		int startMinute;
		int currentMinute;
		int minutes;
		
		//Time en milisegundos
		long day = otro.toMillis(true);
		// Both moments are compared as Julian day numbers, each in its own gmtoff, so days counts
		// calendar days, not 24-hour spans.
		long today = hoy.toMillis(true);

		int startDay = Time.getJulianDay(day, otro.gmtoff);
		int currentDay = Time.getJulianDay(today, hoy.gmtoff);
		//tiempo (en días) entre ambos momentos
		int days = Math.abs(currentDay - startDay);
		
		// Only the one-day and several-day branches use past; the same-day branches take absolute
		// differences.
		boolean past = (today > day) ? true : false;
		
		String s;			
		
		int resId;
		String format;
		
		// Example: a comment from the previous calendar day shows "yesterday" even if it was
		// posted minutes before midnight.
		if(days==1) {
			
			s = (past ? r.getString(R.string.yesterday) : r.getString(R.string.justNow));
			
		}
		else if(days==0) {
			
			// Hours are compared by the hour field alone. Example: 09:50 against 13:10 gives 4, so
			// the plural "4 hours ago" form is used.
			startHour = otro.hour;
			currentHour = hoy.hour;
			hours = Math.abs(currentHour - startHour);
			
			if(hours > 1) {
				
				resId = R.plurals.numHoursAgo;
				format = r.getQuantityString(resId, hours);
				s = String.format(format, hours);
			}
			else {
				
				startMinute = otro.minute;
				currentMinute = hoy.minute;
				
				// Across one hour boundary the minutes are the rest of the start hour plus the
				// current minutes. Example: 09:50 to 10:20 gives 10 + 20 = 30 minutes, while 09:10
				// to 10:20 gives 50 + 20 = 70, which takes the one-hour text.
				if(hours==1) {
					// se cogen los minutos que faltaban de la hora pasada y se les añaden los minutos de la actual
					int ajuste = Math.abs(otro.minute - 60);
					minutes = Math.abs(currentMinute + ajuste);
				}
				else {
					// Within the same hour a gap of 0 or 1 minute ends in the "just now" text.
					minutes = Math.abs(currentMinute - startMinute);
				}
				
				if(minutes >= 60) {
					
					resId = R.plurals.oneHourAgo;
					format = r.getQuantityString(resId, hours);
					s = String.format(format, hours);
				}
				else if(minutes < 60 && minutes > 1) {
										
					resId = R.plurals.numMinutesAgo;
					format = r.getQuantityString(resId, minutes);
					s = String.format(format, minutes);
				}
				else {
					
					s = r.getString(R.string.justNow);
				}
			}
		}
		else {
			
			// Two or more days back gives "N days ago"; a timestamp two or more days ahead shows
			// "just now".
			if(past) {
				
				resId = R.plurals.numDaysAgo;
				format = r.getQuantityString(resId, days);
				s = String.format(format, days);
			}
			else {
				
				s = r.getString(R.string.justNow);
			}
		}
		
		 return s;
	}
	
	/**
	 * Set by the latest parsed comments reply; GetDataTask sends no request while it is false.
	 */
	private boolean isMoreReviews;
	
	private void setMoreReviews(JSONObject objJSON)
	{
		isMoreReviews = !objJSON.isNull("next");
	}
	
	/**
	 * Used for both the first page (via the handler) and later pages (from GetDataTask). Each
	 * comment is appended to the shared list, then a new adapter over the whole list replaces the
	 * old one and the refresh indicator is stopped.
	 */
	private void getCommentsResponse(String jsonResponse)
	{
		JSONArray firstResp;
		
		try {
			JSONObject objJSON;
			objJSON = new JSONObject(jsonResponse);

			setMoreReviews(objJSON);
			
			// Comments are round-tripped through their string form; a missing "comments" key
			// yields an empty array.
			firstResp = new JSONArray(getArrayComments(objJSON));
			
			// An empty page shows the "no comments" message with the attraction title. The list
			// and adapter are left untouched, and the pull-to-refresh is completed.
			if(firstResp.length()>0) {
				
				for(int i=0; i<firstResp.length(); i++) {

					// Each field helper returns a placeholder or default instead of throwing, so
					// one bad field does not drop the comment.
					if(list!=null)
						list.addRowCommentItem(	getID(firstResp.getJSONObject(i)), 
												getUser(firstResp.getJSONObject(i)), 
												getComment(firstResp.getJSONObject(i)), 
												setLocalTime(getTime(firstResp.getJSONObject(i))), 
												getFacebookIDUser(firstResp.getJSONObject(i)), 
												getUserVote(firstResp.getJSONObject(i)),
												getUsersCommentLikes(firstResp.getJSONObject(i)),
												getUsersCommentDislikes(firstResp.getJSONObject(i)),
												getUserFlagged(firstResp.getJSONObject(i)),
												getUserIcon(firstResp.getJSONObject(i)));
				}
				
				if(pTRlistView!=null && getActivity()!=null) {
					
					rowCommentAdapter = new NewRowCommentFragmentAdapter(this, getActivity(), list);

					pTRlistView.setAdapter(rowCommentAdapter);
					
					// The label shows the abbreviated current date and time.
					long currentTime = System.currentTimeMillis();
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime,
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
				}
			}
			else {
				
				if(getActivity()!=null) {
					
					Toast.makeText(getActivity(), String.format(getResources().getString(R.string.no_comments), titleAtrac), Toast.LENGTH_LONG).show();
				}
				if(pTRlistView!=null) {
					
					pTRlistView.onRefreshComplete();
					// An empty reply or a parse error leaves the list as it was and shows the
					// layout's empty view.
					pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
				}
			}
			
		} catch (JSONException e) {

				e.printStackTrace();
				if(getActivity()!=null) {
					
					Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
				}
				if(pTRlistView!=null) {
					
					pTRlistView.onRefreshComplete();
					pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
				}
			}
		// The progress bar is hidden on every path, including JSON errors.
		if(pBar!=null)
			pBar.setVisibility(View.GONE);
	}
	
	/**
	 * The worker reads maxComments and pagina from the fields when it runs.
	 */
	private void getFirstComments(int numberOfComments, int page)
	{
		if(pBar!=null) {
			
			pBar.setVisibility(View.VISIBLE);
		}
		
		initCommentsThread();
	}
	
	private void initCommentsThread() {
		
		if(prefs==null) {
			prefs = Preferences.getInstance(getActivity());
		}
		
		// When the status gate is closed the spinner is hidden at once, since no reply will come
		// to hide it.
		if(prefs.getStatus()) {
			
			Thread t = new Thread(wsComments);
			t.start();
		}
		else {
			
			prefs.messageError();
			if(pBar!=null) {
				
				pBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Null when the comment has no id.
	 */
	private String getID(JSONObject obj)
	{
		String s = null;
		try {
			if(!obj.isNull("id"))
				s = obj.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Prefers facebookName, then twitterName, else "No User"; a missing appUser object throws and
	 * gives "User Error".
	 */
	private String getUser(JSONObject obj)
	{
		String s;
		try {
			s = 	(!obj.getJSONObject("appUser").isNull("facebookName")) ? obj.getJSONObject("appUser").getString("facebookName") : 
				(!obj.getJSONObject("appUser").isNull("twitterName")) ? obj.getJSONObject("appUser").getString("twitterName") : "No User";
		} catch (JSONException e) {

			e.printStackTrace();
			s = "User Error";
		}
		return s;
	}
	
	/**
	 * "No Text" for a missing text and "Text Error" when reading it fails.
	 */
	private String getComment(JSONObject obj)
	{
		String s;
		try {
			s = ((!obj.isNull("text")) ? obj.getString("text") : ("No Text"));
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
	private String getTime(JSONObject obj)
	{
		String s;
		try {
			s=((!obj.isNull("time")) ? obj.getString("time") : "No time");
		} catch (JSONException e) {

			e.printStackTrace();
			s = "Time Error";
		}
		return s;
	}
	
	/**
	 * Builds the comment body by string concatenation. Only the comment text is escaped (by
	 * getCommentText); tokens, language and time are pasted verbatim.
	 */
	private String createJSONComment(	String accessToken,
										String oAuthToken,
										String oAuthSecret,
										int id,
										String idioma,
										String texto,
										String hora,
										boolean shareWithFacebook,
										boolean shareWithTwitter)
	{
		String formatComment = "{\"appUser\":{";
		
		// Each optional member ends with ", " because udid, device, appVersion and fkAttraction
		// always follow inside appUser.
		if(accessToken!=null) {
			
			formatComment+="\"facebookAccessToken\":\"" + accessToken + "\", ";
			formatComment+="\"facebookShare\":" + shareWithFacebook + ", ";
		}
		
		if(oAuthToken!=null && oAuthSecret!=null) {
			
			formatComment+="\"twitterOAuthToken\":\"" + oAuthToken + "\", ";
			formatComment+="\"twitterOAuthTokenSecret\":\"" + oAuthSecret + "\", ";
			formatComment+="\"twitterShare\":" + shareWithTwitter + ", ";
		}
		
		// The fixed tail of appUser: device code, "android" and app version, closed by
		// fkAttraction.
		formatComment+="\"udid\":\"" + Utils.getUniqueCode(getSherlockActivity()) + "\", \"device\":\"android\", \"appVersion\":\"" + Utils.getVersionCode(getActivity()) + "\", ";

		formatComment+="\"fkAttraction\":" + id + "}";
		formatComment+=",";
		
		formatComment+="\"attraction\":";
		formatComment+="{\"id\":" + id + "}";
		formatComment+=",";
		
		formatComment+="\"language\":";
		formatComment+="{\"designator\":\"" + idioma + "\"}";
		formatComment+=",";
		
		// Example of the full body with only Facebook: {"appUser":{"facebookAccessToken":"…",
		// "facebookShare":true, "udid":"…", "device":"android", "appVersion":"…",
		// "fkAttraction":7},"attraction":{"id":7},"language":{"designator":"…"},"text":"…","time":"…"}.
		formatComment+="\"text\":\"" + texto + "\"";
		formatComment+=",";
		
		formatComment+="\"time\":\"" + hora + "\"";
		
		formatComment+="}";
		
		return formatComment;
	}
	
	/**
	 * Uses the same appUser block as createJSONComment, followed by the attraction and the vote.
	 */
	private String createJSONVote(	String accessToken, 
									String oAuthToken,
									String oAuthSecret,
									int id, 
									String vote,
									boolean shareWithFacebook,
									boolean shareWithTwitter)
	{
		String formatComment = "{\"appUser\":{";
		
		if(accessToken!=null) {
			
			formatComment+="\"facebookAccessToken\":\"" + accessToken + "\", ";
			formatComment+="\"facebookShare\":" + shareWithFacebook + ", ";
		}
		
		if(oAuthToken!=null && oAuthSecret!=null) {
			
			formatComment+="\"twitterOAuthToken\":\"" + oAuthToken + "\", ";
			formatComment+="\"twitterOAuthTokenSecret\":\"" + oAuthSecret + "\", ";
			formatComment+="\"twitterShare\":" + shareWithTwitter + ", ";
		}
		
		formatComment+="\"udid\":\"" + Utils.getUniqueCode(getSherlockActivity()) + "\", \"device\":\"android\", \"appVersion\":\"" + Utils.getVersionCode(getActivity()) + "\", ";
		
		formatComment+="\"fkAttraction\":" + id + "}";
		formatComment+=",";
		
		formatComment+="\"attraction\":";
		formatComment+="{\"id\":" + id + "}";
		formatComment+=",";
		
		// The vote is written without quotes, so "-1" becomes the JSON number -1.
		formatComment+="\"vote\":" + vote;
		
		formatComment+="}";
		
		return formatComment;
	}
	
	/**
	 * A missing appUser object throws inside the try, so the result is null.
	 */
	private String getFacebookIDUser(JSONObject obj)
	{
		String s = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("facebookId"))
				s = obj.getJSONObject("appUser").getString("facebookId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Null when there is no photoUrl or no appUser object.
	 */
	private String getUserIcon(JSONObject obj)
	{
		String s = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("photoUrl"))
				s = obj.getJSONObject("appUser").getString("photoUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Defaults to false when the key is missing or unreadable.
	 */
	private boolean getUserFlagged(JSONObject obj)
	{
		boolean s = false;
		try {
			if(!obj.isNull("flagged"))
				s = obj.getBoolean("flagged");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Counts default to 0 when missing or not numeric.
	 */
	private int getUsersCommentLikes(JSONObject obj) {
		int i = 0;
		try {
			if(!obj.isNull("likes"))
				i = obj.getInt("likes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	private int getUsersCommentDislikes(JSONObject obj) {
		int i = 0;
		try {
			if(!obj.isNull("dislikes"))
				i = obj.getInt("dislikes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Null when the comment carries no vote.
	 */
	public String getUserVote(JSONObject obj)
	{
		String s = null;
		
		try {
			if(!obj.isNull("vote"))
				s = obj.getString("vote");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Same reload as onResume, run when the fragment is shown through IShowedFragment.
	 */
	@Override
	public void onShowedFragment() {
		show(linRoot);
	}
	
	/**
	 * All references are dropped here because the retained instance outlives its activity.
	 */
	@Override 
	public void onDestroy() {
		super.onDestroy();
		
		cleanCommentsFragment();
	}
	
	/**
	 * Releases views, the dialog, list, adapter, tokens and request bodies. With handler null,
	 * worker threads that finish later skip sendMessage, and removeCallbacksAndMessages(null)
	 * drops replies still queued. The fragment needs initData again before it can be used.
	 */
	public void cleanCommentsFragment() {
		
		prefs = null;
		linRoot = null;
		buttonLike = null;
		buttonDislike = null;
		sendText = null;
		text = null;
		if(dialogLogin != null) {
			
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		
		if(pTRlistView != null) {
			
			pTRlistView.setAdapter(null);
			pTRlistView = null;
		}
		
		tvLikes = null;
		tvDislikes = null;
		
		lang = null;
		titleAtrac = null;
		
		// Cancelling makes onPostExecute skip its UI work, and onCancelled stops the spinners
		// instead.
		if(loader != null) {
			
			loader.cancel(true);
			loader = null;
		}

		if(handler != null) {
			
			handler.removeCallbacks(wsLikes);
			handler.removeCallbacks(wsComments);
			handler.removeCallbacks(wsSendComment);
			handler.removeCallbacks(wsSendLike);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		accessToken = null;
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
		
		commentJSON = null;
		likeJSON = null;
		
		if(rowCommentAdapter!=null) {
			rowCommentAdapter.cleanAdapter();
			rowCommentAdapter=null;
		}
		
		if(list!=null) {
			list.cleanRowCommentList();
			list=null;
		}
		
		if(loader!=null) {
			
			loader.cancel(true);
			loader=null;
		}
	}
	
	/**
	 * Loads the next page in the background and appends it through getCommentsResponse.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			if(pBar!=null)
				pBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			String comments = null;
			
			// Raised before the request so it asks for the next page. Example: after page 1 this
			// requests page 2, and a null reply lowers it back to 1.
			pagina++;
			
			// Without a "next" in the last reply, or without prefs or status, no request is made
			// and the null result shows the "no more comments" toast.
			if(isMoreReviews && prefs!=null && prefs.getStatus()) {
				
				try {
					
					comments = WSHttp.getComments(	prefs.getIdGuide(),
													prefs.getDefaultLanguage(),
													idAttraction,
													String.valueOf(maxComments),
													String.valueOf(pagina),
													accessToken,
													accessTokenTwitter,
													accessTokenTwitterSecret);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return comments;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(!isCancelled()) {
				
				if(result==null) {
					
					if(getActivity()!=null) {
						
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
				
				if(pTRlistView!=null) {
					
					pTRlistView.onRefreshComplete();
					// Example: after page 2 loads, pagina is 2 and lastLoaded is 22; 22 - 20 > 0,
					// so item 20 is selected, the first row past the earlier page.
					if(lastLoaded-((pagina-1)*MORE_COMMENTS)>0) {
						pTRlistView.getRefreshableView().setSelection((pagina-1)*MORE_COMMENTS);
					}
				}
				
				super.onPostExecute(result);
				// Cleared only on a normal finish; cleanCommentsFragment clears it itself on
				// cancel.
				loader=null;
			}
		}
		
		/**
		 * Ends the pull-to-refresh state and hides the spinner so neither stays visible after a
		 * cancel.
		 */
		@Override
		protected void onCancelled() {
			if(pTRlistView!=null)
				pTRlistView.onRefreshComplete();
			if(pBar!=null)
				pBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runnable para la obtencion de los likes y dislikes
	 */
	private Runnable wsLikes = new Runnable() {
		@Override
		public void run() {
			
			// The "{}" default gives a reply that parses, so a failed request shows counts of 0
			// instead of the error toast.
			String resp = "{}";
			Message msg = new Message();
			
			Bundle datos = new Bundle();
			
			try {
				
				// Without credentials the anonymous form of the request is used; otherwise the
				// tokens are sent so the reply can include the user's own vote.
				if(accessToken==null && (accessTokenTwitter==null || accessTokenTwitterSecret==null)) {
					resp = WSHttp.getInfoAttraction(idAttraction);
				}
				else {
					resp = WSHttp.getInfoAttraction(idAttraction, accessToken, accessTokenTwitter, accessTokenTwitterSecret);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 0 matches GET_TEXT_LIKES.
			msg.arg1 = 0;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			
			// The handler is null after cleanCommentsFragment, and then the reply is dropped.
			if(handler!= null){
				
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Runnable para la obtencion de los comentarios
	 */
	private Runnable wsComments = new Runnable() {
		@Override
		public void run() {
			
			// The "[]" default is not a JSON object, so a failed request makes getCommentsResponse
			// throw JSONException and show the error toast and empty view.
			String resp = "[]";
			Message msg = new Message();
			
			Bundle datos = new Bundle();
			
			try {
				
				if(prefs!=null) {
					resp = WSHttp.getComments(	prefs.getIdGuide(),
												prefs.getDefaultLanguage(),
												idAttraction,
												String.valueOf(maxComments),
												String.valueOf(pagina),
												accessToken,
												accessTokenTwitter,
												accessTokenTwitterSecret);
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// 1 matches GET_COMMENTS.
			msg.arg1 = 1;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			
			if(handler!= null){
				
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Posts commentJSON and reports success only through arg2; the reply text is not read by the
	 * handler.
	 */
	private Runnable wsSendComment = new Runnable() {
		
		@Override
		public void run() {

			// An empty reply goes with a failure, since arg2 then stays 0.
			String resp = "";
			Message msg = new Message();
			
			Bundle datos = new Bundle();
			
			try {
				
				resp = WSHttp.sendComments(commentJSON, prefs.getIdGuide(), idAttraction);
				// Reached only when sendComments returns without throwing.
				msg.arg2 = 1;
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			
			// 3 matches SEND_COMMENT.
			msg.arg1 = 3;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			
			if(handler!= null){
				
				handler.sendMessage(msg);
			}
		}
	};

	
	/**
	 * Posts likeJSON; the handler treats every reply, including a failed one, as a sent vote.
	 */
	private Runnable wsSendLike = new Runnable() {
		
		@Override
		public void run() {

			String resp = "";
			Message msg = new Message();
			
			Bundle datos = new Bundle();
			
			try {
				
				resp = WSHttp.sendVote(likeJSON);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  catch (Exception e) {
				e.printStackTrace();
			}
			
			// 2 matches SEND_LIKE.
			msg.arg1 = 2;//VOTE;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			
			if(handler!= null){
				
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Toggles the activity's indeterminate action bar progress, separate from the pBar spinner in
	 * this layout.
	 */
	public void setProgressBarVisible() {
		
		if(getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	}
	
	public void setProgressBarGone() {
		
		if(getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Runs after onActivityCreated on first start, so initData has built everything show needs;
	 * each resume reloads counts and comments from page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		show(linRoot);
	}
}
