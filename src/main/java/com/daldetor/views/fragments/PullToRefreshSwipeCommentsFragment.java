/*
 * Displays the comments for one attraction, with its like and dislike counts, the user's own vote
 * and a box for posting a text or image comment. initData links the views, creates a main-thread
 * Handler and starts worker threads; each thread calls WSHttp and posts the raw JSON reply in a
 * Message whose arg1 picks the response method that updates the UI. The fields accessToken,
 * accessTokenTwitter and accessTokenTwitterSecret decide whether calls are anonymous or
 * authenticated and whether the login dialog opens. The fields pagina, maxComments, lastLoaded,
 * isMoreReviews and loader control paging, and list feeds the adapter, which is rebuilt after each
 * page. initData needs linRoot, so it must run after onCreateView.
 */
package com.daldetor.views.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.daldetor.adapters.NewRowCommentPTRSwipeFragmentAdapter;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.model.RowCommentItem;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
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
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Implements IShowedFragment so that onShowedFragment can re-read the social network tokens when
 * this page becomes visible.
 */
public class PullToRefreshSwipeCommentsFragment extends SherlockFragment implements IShowedFragment {

	/**
	 * Matches a vote value that the server sends as the literal text null;
	 * selectLikeOrDislikeButton treats it as no vote.
	 */
	public static final String NULL = "null";
	/**
	 * The vote values are sent unquoted by createJSONVote, so they arrive at the server as the
	 * JSON numbers -1, 0 and 1.
	 */
	public static final String NEGATIVE_VOTE = "-1";
	public static final String NEUTRAL_VOTE = "0";
	public static final String FLAG_COMMENT = "true";
	public static final String POSITIVE_VOTE = "1";
	/**
	 * Page size. It is used as the count requested per page, in the scroll threshold that loads
	 * the next page, and in the scroll position restored after a page loads.
	 */
	private static final int MORE_COMMENTS = 20;
	/**
	 * Bundle key under which every worker thread stores its response text for the handler.
	 */
	private final String TAG_JSON = "json";
	private LinearLayout linRoot;
	private ImageButton buttonLike;
	private ImageButton buttonDislike;
	/**
	 * These flags are static, so they are shared by every instance of this fragment. They mirror
	 * the user's current vote and are flipped before the server replies.
	 */
	private static boolean likePressed = false;
	private static boolean dislikePressed = false;
	private ImageButton sendText;
	private EditText text;
	private PTRSwipeListView pTRlistView;
	private TextView tvLikes;
	private TextView tvDislikes;
	private String lang;
	private int idAttraction;
	private String titleAtrac;
	private Preferences prefs;
	private ProgressBar pBar;
	private Dialog dialogLogin;
	private RowCommentList list;
	private Handler handler;
	/**
	 * Request codes are carried in Message.arg1 so the single handler can send each reply to its
	 * own response method.
	 */
	private static final int GET_TEXT_LIKES = 0;
	private static final int GET_COMMENTS = 1;
	private static final int SEND_LIKE = 2;
	private static final int SEND_COMMENT = 3;
	/**
	 * Becomes true once a top comment has been placed at row 0 of page 1. New comments are then
	 * inserted at row 1, and the flag is passed to the adapter.
	 */
	private boolean topComments = false;
	private String pTRLabel;
	/**
	 * Non-null while a GetDataTask page load is running. Pull-to-refresh and the scroll trigger
	 * both check it so that loads do not overlap.
	 */
	private GetDataTask loader = null;
	private String accessToken;
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret; 
	private int maxComments;
	/**
	 * One-based number of the last page requested. GetDataTask increments it, a failed or offline
	 * load decrements it, and resetMaxComments sets it back to 1.
	 */
	private int pagina;
	/**
	 * Set from the presence of a non-null "next" key in the last comments response. When it is
	 * false, GetDataTask sends no request.
	 */
	private boolean isMoreReviews;
	/**
	 * Item count at which the last page load fired, so repeated scroll callbacks at the same
	 * bottom position do not start another load. It is reset to 0 after each first-page response.
	 */
	private int lastLoaded = 0;
	CheckedTextView checkFacebook;
	CheckedTextView checkTwitter;
	private boolean shareFacebook;
	private boolean shareTwitter;
	/**
	 * JSON bodies built on the UI thread and then read by the send threads; each is overwritten by
	 * the next vote or comment.
	 */
	private String commentJSON;
	private String likeJSON;
	/**
	 * Holds the parsed top comment only until it is inserted into list, after which it is set to
	 * null.
	 */
	private RowCommentItem topComment;
	private NewRowCommentPTRSwipeFragmentAdapter rowCommentAdapter;
	private TextView textCount;
	private TextWatcher textEditorWatcher;
	private CommentImageManager commentImageManager;
	private boolean noShowMenu = true;
	
	/**
	 * setRetainInstance(true) keeps these fields across activity re-creation instead of building a
	 * new fragment.
	 */
	public PullToRefreshSwipeCommentsFragment() {
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}
	
	/**
	 * The title is stored in the arguments and later fills the no-comments toast text.
	 */
	public static PullToRefreshSwipeCommentsFragment newInstance(int idAttraction, String titleAtrac) {
		PullToRefreshSwipeCommentsFragment f = new PullToRefreshSwipeCommentsFragment();
		Bundle args = new Bundle();
		args.putInt("idAttraction", idAttraction);
		args.putString("titleAtrac", titleAtrac);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Same as the two-argument factory, but with an empty title for the no-comments toast.
	 */
	public static PullToRefreshSwipeCommentsFragment newInstance(int idAttraction) {
		PullToRefreshSwipeCommentsFragment f = new PullToRefreshSwipeCommentsFragment();
		Bundle args = new Bundle();
		args.putInt("idAttraction", idAttraction);
		args.putString("titleAtrac", "");
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the attraction id defaults to 1 and the title to an empty string.
		idAttraction = getArguments() != null ? getArguments().getInt("idAttraction") : 1;
		titleAtrac = getArguments() != null ? getArguments().getString("titleAtrac") : "" ;
		
		GAApplication.sendFragmentSelectedToAnalytics("/Attractions", idAttraction, "/Comments");
	}

	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The child views are looked up later in initData, once the
		// activity exists.
		linRoot = (LinearLayout) inflater.inflate(R.layout.new_comments_ptr_swipe_detail_fragment, null);
		return linRoot;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) { }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * initData runs here instead of in onCreateView because it needs the activity for Preferences,
	 * the login dialog and the social network singletons.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(linRoot);
	}
	
	/**
	 * Order matters here. The handler must exist before any worker thread can post to it.
	 * setButtonSendListener assigns text before setTextCounterListener attaches the watcher to it.
	 * The dialog check boxes and the tokens must be set before the first requests read the tokens.
	 */
	private void initData(LinearLayout linRoot) {
		prefs = Preferences.getInstance(getActivity());
		pBar = (ProgressBar) linRoot.findViewById(R.id.comments_progress);
		list = new RowCommentList();

		// Created during onActivityCreated on the main thread, so handleMessage runs on the UI
		// thread, where the response methods can update views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle datosRecibidos = msg.getData();
				switch (msg.arg1) {
				case GET_TEXT_LIKES:
					getTextLikesResponse(datosRecibidos.getString(TAG_JSON));
					// Removes any queued post of the same runnable from this handler.
					removeCallbacks(wsLikes);
					break;
				case GET_COMMENTS:
					getCommentsResponse(datosRecibidos.getString(TAG_JSON));
					// A fresh first-page load re-arms the scroll trigger, so reaching the bottom
					// again can fetch page 2.
					lastLoaded = 0;
					removeCallbacks(wsComments);
					break;
				case SEND_LIKE:
					if (accessToken != null) {
						// When a Facebook token was sent, only the code -1 lets the reply through
						// as a success. The expired-token code logs the user out and asks them to
						// log in again, and any other code shows a generic error.
						int errorCode = Utils.checkIsFacebookSessionValid(datosRecibidos.getString(TAG_JSON));
						if (errorCode == -1) {
							setSendLikeResponse(datosRecibidos.getString(TAG_JSON));
						} else if (errorCode == Constants.FACEBOOK_TOKEN_EXPIRED) {
							FacebookInstance.getInstance(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity()).logoutFacebook();
							if (prefs == null) {
								prefs = Preferences.getInstance(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity());
							}
							// Clears the stored user id and then re-reads the tokens, so later
							// calls use whatever FacebookInstance reports after the logout.
							prefs.setAppUserId(null);
							refreshSocialNetworksTokens();
							showLoginDialog();
							Toast.makeText(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity(), R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
							setProgressBarGone();
							if (pBar != null) {
								pBar.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
							setProgressBarGone();
							if (pBar != null) {
								pBar.setVisibility(View.GONE);
							}
						}
					} else {
						// Without a Facebook token the reply is not checked for an expired session
						// and goes straight to the vote handling.
						setSendLikeResponse(datosRecibidos.getString(TAG_JSON));
					}
					removeCallbacks(wsSendLike);
					break;
				case SEND_COMMENT:
					if (accessToken != null) {
						int errorCode = Utils.checkIsFacebookSessionValid(datosRecibidos.getString(TAG_JSON));
						if (errorCode == -1) {
							setSendCommentResponse(datosRecibidos.getString(TAG_JSON));
						} else if (errorCode == Constants.FACEBOOK_TOKEN_EXPIRED) {
							FacebookInstance.getInstance(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity()).logoutFacebook();
							if (prefs == null) {
								prefs = Preferences.getInstance(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity());
							}
							prefs.setAppUserId(null);
							refreshSocialNetworksTokens();
							showLoginDialog();
							Toast.makeText(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity(), R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
							setProgressBarGone();
							if (pBar != null) {
								pBar.setVisibility(View.GONE);
							}
							// Re-enables the send button that SendCommentListener disabled, so the
							// user can try again after logging in.
							if (sendText != null) {
								sendText.setEnabled(true);
							}
						} else {
							Toast.makeText(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
							setProgressBarGone();
							if (pBar != null) {
								pBar.setVisibility(View.GONE);
							}
							if (sendText != null) {
								sendText.setEnabled(true);
							}
						}
					} else {
						setSendCommentResponse(datosRecibidos.getString(TAG_JSON));
					}
					// Removes any queued post of the send-comment runnable from this handler.
					removeCallbacks(wsSendComment);
					break;
				}
			}
		};

		// The language is read once here and reused for every comment body and every image upload.
		lang = prefs.getDefaultLanguage();
		setButtonLikesListeners(linRoot);
		setButtonSendListener(linRoot);
		setTextCounterListener(linRoot);
		setListListener(linRoot);
		
		commentImageManager = new CommentImageManager();
		commentImageManager.setUploadImageViews(PullToRefreshSwipeCommentsFragment.this.getActivity(), linRoot);
		// While an image is attached, the text box and the character counter are hidden, because
		// an image comment carries no text field.
		commentImageManager.setOnImageSelectedListener(new CommentImageManager.OnImageSelectedListener() {
			@Override
			public void onCommentImageSelected(boolean haveImage) {
				if (text != null && textCount != null) {
					text.setVisibility(haveImage ? View.INVISIBLE : View.VISIBLE);
					textCount.setVisibility(haveImage ? View.INVISIBLE : View.VISIBLE);	
				}
			}
		});
		
		// The activity hands over the chosen bitmap through this listener, and the listener passes
		// it to the image manager.
		AttractionDetailFragmentActivity.setOnImageSelectedListener(new AttractionDetailFragmentActivity.OnActivityImageSelectedListener() {
			@Override
			public void onCommentImageSelected(Bitmap imageLoaded) {
				Log.v("AA", "PTRComments listener");
				commentImageManager.setImageLoadedBitmap(imageLoaded);
			}
		});
		
		// The dialog must be built before refreshSocialNetworksTokens, because that method
		// configures the share check boxes that live inside the dialog.
		initLoginDialog();
		
		pagina = 1;
		maxComments = MORE_COMMENTS;
		
		// The tokens are loaded before both requests below, because the runnables read the token
		// fields to decide between anonymous and authenticated calls.
		refreshSocialNetworksTokens();
		getTextLikes(linRoot);
		getFirstComments(maxComments, pagina);
	}

	/**
	 * Only re-reads the tokens. It is called from onResume and onShowedFragment, so a login
	 * completed in the dialog is picked up.
	 */
	private void show(LinearLayout linRoot) {
		refreshSocialNetworksTokens();
	}
		
	/**
	 * Reads the Facebook token from FacebookInstance and the Twitter pair from TwitterInstance
	 * when it is authorized; Twitter keys stored in prefs then override that pair. If a Facebook
	 * token exists, only the Facebook share box is set up. Otherwise the Twitter box is set up,
	 * and only when both Twitter values and the box exist.
	 */
	public void refreshSocialNetworksTokens() {
		accessToken = FacebookInstance.getInstance(getActivity()).getAccessToken();
	
		try {
			if (TwitterInstance.getInstance(PullToRefreshSwipeCommentsFragment.this.getActivity()).isAuthorized()) {
				accessTokenTwitter = TwitterInstance.getInstance(PullToRefreshSwipeCommentsFragment.this.getActivity()).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(PullToRefreshSwipeCommentsFragment.this.getActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) { }
		
		if (prefs != null && prefs.getTwitterAuthKey() != null) {
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
		
		if (accessToken != null) {
			if (checkFacebook != null) {
				checkFacebook.setVisibility(View.VISIBLE);
				shareFacebook = prefs.getShareFacebookMessage();
				checkFacebook.setChecked(shareFacebook);
				if (checkFacebook.isChecked() == true) {
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_enabled));
				} else {
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_disabled));
				}
				// A click flips only the field and the label. The dialog's cancel listener writes
				// the new value to prefs.
				checkFacebook.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shareFacebook = !shareFacebook;
						checkFacebook.setChecked(shareFacebook);
						if (checkFacebook.isChecked() == true) {
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity().getResources().getText(R.string.login_share_enabled));
						} else {
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity().getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				if (shareFacebook != prefs.getShareFacebookMessage()) {
					prefs.setShareFacebookMessage(shareFacebook);
				}
			}
		} else if (accessTokenTwitter != null && accessTokenTwitterSecret != null && checkTwitter != null) {
			checkTwitter.setVisibility(View.VISIBLE);
			shareTwitter = prefs.getShareTwitterMessage();
			checkTwitter.setChecked(shareTwitter);
			if (checkTwitter.isChecked() == true) {
				checkTwitter.setText(R.string.twitter_share_messages_bar);
				checkTwitter.append(getResources().getText(R.string.login_share_enabled));
			} else {
				checkTwitter.setText(R.string.twitter_share_messages_bar);
				checkTwitter.append(getResources().getText(R.string.login_share_disabled));
			}
			// A click flips only the field and the label. The dialog's cancel listener writes the
			// new value to prefs.
			checkTwitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					shareTwitter = !shareTwitter;
					checkTwitter.setChecked(shareTwitter);
					if (checkTwitter.isChecked() == true) {
						checkTwitter.setText(R.string.twitter_share_messages_bar);
						checkTwitter.append(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity().getResources().getText(R.string.login_share_enabled));
					} else {
						checkTwitter.setText(R.string.twitter_share_messages_bar);
						checkTwitter.append(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity().getResources().getText(R.string.login_share_disabled));
					}
				}
			});
			if (shareTwitter != prefs.getShareTwitterMessage()) {
				prefs.setShareTwitterMessage(shareTwitter);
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

	/**
	 * Setting button behavior like or dislike to the current task
	 */
	public void setButtonLikesListeners(LinearLayout linRoot) {

		// Each button gets its own listener instance. The listeners only forward to onLikeClick
		// and onDislikeClick.
		LikeButtonListener lbl = new LikeButtonListener();
		DislikeButtonListener dbl = new DislikeButtonListener();

		buttonLike = (ImageButton) linRoot.findViewById(R.id.image_button_like);
		buttonLike.setOnClickListener(lbl);

		buttonDislike = (ImageButton) linRoot.findViewById(R.id.image_button_dislike);
		buttonDislike.setOnClickListener(dbl);

		// Clears the shared vote flags; selectLikeOrDislikeButton sets them again from the
		// server's answer.
		likePressed = false;
		dislikePressed = false;
	}
	
	/**
	 * Gets the result of the process "like" or "dislike" and the set up comment choice
	 * 
	 * @param resp
	 *            WS answer to initial request
	 */
	private void getTextLikesResponse(String resp) {
		// Any failure, whether a parse error or another exception, gives the same error toast. The
		// activity progress indicator is hidden in every case.
		JSONObject firstResp;
		try {
			try {
				firstResp = new JSONObject(resp);
				setNewTextLikes(getPositiveVotes(firstResp), getNegativeVotes(firstResp));
				selectLikeOrDislikeButton(buttonLike, buttonDislike, firstResp);
			} catch (JSONException e) {
				e.printStackTrace();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
		}
		setProgressBarGone();
	}

	/**
	 * Gets the text likes and dislikes
	 */
	private void getTextLikes(LinearLayout linRoot) {
		// Shows "- likes" and "- dislikes" until the reply arrives.
		tvLikes = (TextView) linRoot.findViewById(R.id.likes_attraction);
		tvDislikes = (TextView) linRoot.findViewById(R.id.dislikes_attractions);
		setNewTextLikes("-", "-");
		setProgressBarVisible();
		initTextLikesThread();
	}
	
	/**
	 * Runs on a worker thread. If the call throws, the default "{}" is still posted, and
	 * getPositiveVotes and getNegativeVotes then show "0 likes" and "0 dislikes".
	 */
	private Runnable wsLikes = new Runnable() {
		public void run() {
			String resp = "{}";
			Message msg = new Message();
			Bundle datos = new Bundle();

			try {
				// The anonymous variant is used when there is no Facebook token and the Twitter
				// pair is incomplete. Otherwise all three token values are passed, some of them
				// possibly null.
				if (accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null)) {
					resp = WSHttp.getInfoAttraction(idAttraction);
				} else {
					resp = WSHttp.getInfoAttraction(idAttraction, accessToken, accessTokenTwitter, accessTokenTwitterSecret);
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();

			} catch (IOException e1) {
				e1.printStackTrace();

			} catch (Exception e2) {
				e2.printStackTrace();

			}
			msg.arg1 = GET_TEXT_LIKES;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if (handler != null) {
				handler.sendMessage(msg);
			}
		};
	};
	
	/**
	 * When getStatus reports false, no thread starts; Preferences shows its own message and the
	 * indicator is hidden.
	 */
	private void initTextLikesThread() {
		if (getPreferences().getStatus()) {
			Thread t = new Thread(wsLikes);
			t.start();
		} else {
			getPreferences().messageError();
			setProgressBarGone();
		}
	}
	
	/**
	 * Gets Positive votes
	 */
	private String getPositiveVotes(JSONObject obj) {
		String s;
		try {
			if (!obj.isNull("positiveVotes")) {
				s = obj.getString("positiveVotes");
			} else {
				s = "0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "-";
		}
		return s;
	}

	/**
	 * Gets Negative votes
	 */
	private String getNegativeVotes(JSONObject obj) {
		String s;
		try {
			if (!obj.isNull("negativeVotes")) {
				s = obj.getString("negativeVotes");
			} else {
				s = "0";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "-";
		}
		return s;
	}

	/**
	 * Setting the text of likes and dislikes
	 * 
	 * @param numLike
	 *            Number of likes
	 * @param numDislike
	 *            Number of dislikes
	 */
	public void setNewTextLikes(String numLike, String numDislike) {
		// Builds labels such as "12 likes" and "3 dislikes". A null argument would show as "null
		// likes".
		tvLikes.setText(new StringBuilder(String.valueOf(numLike)).append(" likes").toString());
		tvDislikes.setText(new StringBuilder(String.valueOf(numDislike)).append(" dislikes").toString());
	}

	/**
	 * Choose between like and dislike depending the current vote
	 * 
	 * @param like
	 *            ImageButton like
	 * @param dislike
	 *            ImageButton dislike
	 * @param obj
	 *            Json getting response from server
	 */
	private void selectLikeOrDislikeButton(ImageButton like, ImageButton dislike, JSONObject obj) {
		// Reads appUserAttractions.userVote.vote. The text null or "0" shows both buttons as
		// neutral, "1" shows the like button pressed, and any other value shows the dislike button
		// pressed. A missing block shows both buttons neutral. This method sets the flags to true
		// and never clears them; clearing happens in setButtonLikesListeners and in the click
		// handlers.
		JSONObject appUser;
		String voto;
		try {
			if (!obj.isNull("appUserAttractions")) {
				appUser = obj.getJSONObject("appUserAttractions");
				if (!appUser.isNull("userVote")) {
					voto = appUser.getJSONObject("userVote").getString("vote");
					if (voto.equals(NULL) || voto.equals(NEUTRAL_VOTE)) {
						like.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "like_button"));
						dislike.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "dislike_button"));
					} else if (voto.equals(POSITIVE_VOTE)) {
						likePressed = true;
						like.setImageResource(R.drawable.rating_good);
						dislike.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "dislike_button"));
					} else {
						dislikePressed = true;
						dislike.setImageResource(R.drawable.rating_bad);
						like.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "like_button"));
					}
				} else {
					like.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "like_button"));
					dislike.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "dislike_button"));
				}
			} else {
				like.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "like_button"));
				dislike.setImageResource(Utils.getThemeDrawable(getSherlockActivity(), "dislike_button"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting button behavior to the send button
	 */
	private void setButtonSendListener(LinearLayout linRoot) {
		SendCommentListener scl = new SendCommentListener();
		sendText = (ImageButton) linRoot.findViewById(R.id.send_comment_button);
		sendText.setOnClickListener(scl);

		// The compose box. isCommentEmpty, getCommentText and resetEditText all read it.
		text = (EditText) linRoot.findViewById(R.id.like_comment);
	}
	
	private void setTextCounterListener(LinearLayout linRoot){
		textEditorWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters remaining out of 250; for example, 240 characters shows 10.
				// Past 250 the label is not updated and keeps its last non-negative value.
				int charsRemaining = 250 - s.length();
				if (charsRemaining >= 0){
				textCount.setText(String.valueOf(charsRemaining));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		};
		
		textCount = (TextView)  linRoot.findViewById(R.id.count_comment_text);		
		text.addTextChangedListener(textEditorWatcher);
	}
	

	/**
	 * Hides the keyboard, clears the box and re-enables the send button. It runs after every
	 * comment response, whether the post succeeded or failed.
	 */
	private void resetEditText() {
		if (text != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			text.setText("");
			if (sendText != null) {
				sendText.setEnabled(true);
			}
		}
	}

	/**
	 * Prepares the typed text for insertion between quotes in createJSONComment's hand-built JSON.
	 * For example, say "hi" becomes say \"hi\".
	 */
	public String getCommentText() {
		String texto = text.getText().toString();
		// Escape backslashes first so the text cannot break out of the JSON string
		if (texto.contains("\\")) {
			texto = texto.replace("\\", "\\\\");
		}
		if (texto.contains("\"")) {
			texto = texto.replace("\"", "\\\"");
		}
		return texto;
	}

	private void setListListener(LinearLayout linRoot) {
		pTRlistView = (PTRSwipeListView) linRoot.findViewById(R.id.ptr_list);
		
		if (pTRlistView != null) {
			
			// Turns off the fading edge, the cache color hint and the scroll bar, and applies
			// themed drawables to the pull-to-refresh header.
			pTRlistView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
			pTRlistView.getRefreshableView().setCacheColorHint(0);
			pTRlistView.getRefreshableView().setVerticalScrollBarEnabled(false);
			pTRlistView.getLoadingLayoutProxy().setHeaderBackground(Utils.getThemeLayout(getSherlockActivity(), "list_selector2"));
			pTRlistView.getLoadingLayoutProxy().setLoadingDrawable(getSherlockActivity().getResources().getDrawable(Utils.getThemeDrawable(getSherlockActivity(), "ic_action_refresh")));
			
			pTRlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull is ignored while a page load is running. Otherwise the list returns
					// to page 1 and is fetched again.
					if (loader == null) {
						resetMaxComments();
						getFirstComments(maxComments, pagina);
					}
				}
			});

			pTRlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (pTRlistView != null) {
						// While the finger drags the list, opened rows are closed and swipe mode 0
						// is set; any other scroll state sets mode 3.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							pTRlistView.closeOpenedItems();
							pTRlistView.setSwipeMode(0);
						} else {
							pTRlistView.setSwipeMode(3);
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount > 0) {
						int lastVisibleElement = (firstVisibleItem + visibleItemCount);
						// Another page loads only at the bottom of the list and at or past the rows
						// already requested. For example, with pagina 1 and a top comment plus 20
						// rows, 21 > 1 * 20 triggers page 2.
						if (lastVisibleElement == totalItemCount && lastVisibleElement >= pagina * MORE_COMMENTS) {
							// Loads only once per bottom position: lastLoaded is recorded before
							// the task starts, and the same count seen again does nothing.
							if (!(lastLoaded == lastVisibleElement)) {
								lastLoaded = lastVisibleElement;
								if (loader == null) {
									loader = new GetDataTask();
									loader.execute();
								}
							}
						}
					}
				}
			});
		}

		// Only onOpened does anything: it asks the list to close opened items and passes it the
		// row that was just opened. The other callbacks are empty.
		pTRlistView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onOpened(int position, boolean toRight) {
				if (pTRlistView != null) {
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
			}

			public void onClickBackView(int position) {
			}

			public void onDismiss(int[] reverseSortedPositions) {
			}

		});
	}

	/**
	 * Builds the login dialog once; showLoginDialog and hideLoginDialog reuse it. The check boxes
	 * looked up at the end are later configured by refreshSocialNetworksTokens.
	 */
	private void initLoginDialog() {

		dialogLogin = new Dialog(getActivity());
		dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLogin.setContentView(R.layout.new_customized_login_comment);
		dialogLogin.setCancelable(false);
		dialogLogin.setCanceledOnTouchOutside(true);
		dialogLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// On cancel, with any token present, only one change is saved per cancel: the
					// Twitter toggle is checked first, and the Facebook toggle only if the Twitter
					// one is unchanged.
					if (accessToken != null || accessTokenTwitter != null || accessTokenTwitterSecret != null) {
						if (shareTwitter != prefs.getShareTwitterMessage()) {
							prefs.setShareTwitterMessage(shareTwitter);
							Toast.makeText(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity(), R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
						} else if (shareFacebook != prefs.getShareFacebookMessage()) {
							prefs.setShareFacebookMessage(shareFacebook);
							Toast.makeText(PullToRefreshSwipeCommentsFragment.this.getSherlockActivity(), R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

		TextView loginTw = (TextView) dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
		loginTw.setText(R.string.facebook_auth);
		LoginButton loginFb = (LoginButton) dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		// Gives the activity, prefs and login button to the Facebook singleton so the login runs
		// from inside this dialog.
		FacebookInstance.getInstance(getActivity()).setActivity(getActivity());
		FacebookInstance.getInstance(getActivity()).setPrefs(prefs);
		FacebookInstance.getInstance(getActivity()).setLoginButton(loginFb);

		ShareOnTwitterButton loginTw1 = (ShareOnTwitterButton) dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(getActivity()).setActivity(getActivity());
		TwitterInstance.getInstance(getActivity()).setPrefs(prefs);
		// Puts the Twitter singleton in authorize-only mode for the login button in this dialog.
		TwitterInstance.getInstance(getActivity()).setOnlyAuth(true);
		TwitterInstance.getInstance(getActivity()).setShareOnTwitterButton(loginTw1);
		checkFacebook = (CheckedTextView) dialogLogin.findViewById(R.id.share_facebook);
		checkTwitter = (CheckedTextView) dialogLogin.findViewById(R.id.share_twitter);
	}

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
	 * Always resets pagina to 1. The list and the stored top comment are cleared only when both
	 * list and pTRlistView exist.
	 */
	public void resetMaxComments() {
		pagina = 1;
		if (list != null & pTRlistView != null) {
			list.resetRowCommentList();
			if (topComment != null) {
				topComment.clearItem();
			}
			topComments = false;
		} 
	}
	
	/**
	 * Returns true when at least one vote button is disabled; when both are enabled the result is
	 * false.
	 */
	public boolean isLikeOrDislikeChoosed() {
		boolean flag = false;
		if (!(buttonLike.isEnabled() & (buttonDislike.isEnabled()))) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Only an empty box counts as empty, so text made only of spaces can still be sent.
	 */
	public boolean isCommentEmpty() {
		boolean flag = false;
		if (text.getText().length() == 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Parses a "MM/dd/yyyy HH:mm:ss" stamp as UTC and then switches the formatter's calendar to
	 * the device zone, so the fields read next describe the same instant in local time. For
	 * example, 12:00:00 UTC on a device at UTC+2 gives hour 14. Calendar and Time both count
	 * months from 0. Any parse failure, including the "No time" placeholder from getTime, returns
	 * "Time Parse Error".
	 */
	public String setLocalTime(String timeStamp) {
		Time nowLocal = new Time();
		nowLocal.setToNow();
		Time then = new Time();
		SimpleDateFormat parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
		parse.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			parse.parse(timeStamp);
			parse.setTimeZone(TimeZone.getDefault());
			then.set(parse.getCalendar().get(Calendar.SECOND), parse.getCalendar().get(Calendar.MINUTE), parse.getCalendar().get(Calendar.HOUR_OF_DAY), parse.getCalendar().get(Calendar.DAY_OF_MONTH), parse.getCalendar().get(Calendar.MONTH), parse.getCalendar().get(Calendar.YEAR));
			then.normalize(true);
		} catch (ParseException e) {
			e.printStackTrace();
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}

		return getRelativeTimeString(getResources(), then, nowLocal);
	}

	/**
	 * Compares Julian days first. A difference of 1 gives yesterday for a past time, otherwise
	 * just now. Same-day times compare hours only, so 10:59 against 12:01 gives "2 hours ago".
	 * With an hour difference of 1 the minutes wrap: 10:50 against 11:05 gives 10 + 5 = 15 minutes
	 * ago, and 10:20 against 11:30 gives 40 + 30 = 70, which falls into the one-hour text. Two or
	 * more days in the past give "N days ago".
	 */
	private String getRelativeTimeString(Resources r, Time otro, Time hoy) {
		String resultado;

		final long THEN = otro.toMillis(true);
		final long NOW = hoy.toMillis(true);

		final int julianDayThen = Time.getJulianDay(THEN, otro.gmtoff);
		final int julianDayNow = Time.getJulianDay(NOW, hoy.gmtoff);

		final int difDias = Math.abs(julianDayNow - julianDayThen);

		final boolean esPasado = (NOW > THEN);

		if (difDias == 1) {
			resultado = (esPasado) ? r.getString(R.string.yesterday) : r.getString(R.string.justNow);
		} else if (difDias == 0) {
			final int horaThen = otro.hour;
			final int horaNow = hoy.hour;

			final int difHoras = Math.abs(horaNow - horaThen);

			if (difHoras > 1) {
				final int idPlural = R.plurals.numHoursAgo;
				String patron = r.getQuantityString(idPlural, difHoras);
				resultado = String.format(patron, difHoras);
			} else {
				final int minThen = otro.minute;
				final int minNow = hoy.minute;

				int difMin;
				if (difHoras == 1) {
					int ajuste = Math.abs(otro.minute - 60);
					difMin = Math.abs(minNow + ajuste);
				} else {
					// Within the same hour, 0 or 1 minute of difference falls through to just now.
					difMin = Math.abs(minNow - minThen);
				}

				// Si por ajustes termina siendo una hora de diferencia
				if (difMin >= 60) {
					final int idPlural = R.plurals.oneHourAgo;
					String patron = r.getQuantityString(idPlural, difHoras);
					resultado = String.format(patron, difHoras);
				} else if (difMin < 60 && difMin > 1) {
					final int idPlural = R.plurals.numMinutesAgo;
					String patron = r.getQuantityString(idPlural, difMin);
					resultado = String.format(patron, difMin);
				} else {
					resultado = r.getString(R.string.justNow);
				}
			}
		} else {
			if (esPasado) {
				final int idPlural = R.plurals.numDaysAgo;
				String patron = r.getQuantityString(idPlural, difDias);
				resultado = String.format(patron, difDias);
			} else {
				resultado = r.getString(R.string.justNow);
			}
		}

		return resultado;
	}
	
	/**
	 * Returns "[]" when the key is missing or null, so the caller can always build a JSONArray
	 * from the result.
	 */
	private String getArrayComments(JSONObject jsonRoot){
		String arrayComentarios = "[]";
		try {
			if(!jsonRoot.isNull("comments")){
				arrayComentarios = jsonRoot.getJSONArray("comments").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayComentarios;
	}
	
	private JSONObject getJSONTopComments(JSONObject jsonRoot){
		JSONObject topComment = null;
		try {
			if(!jsonRoot.isNull("topComment")){
				topComment = jsonRoot.getJSONObject("topComment");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topComment;
	}
	
	/**
	 * Parses the root object, records whether another page exists, builds the top comment on page
	 * 1 only, and appends each row to list. The adapter is then rebuilt over the whole list, and
	 * the refresh header is closed and stamped with the time. If wsComments failed and left its
	 * default "[]", new JSONObject throws and the error toast and empty view are shown.
	 */
	private void getCommentsResponse(String jsonResponse){
		JSONObject objJSON;
		JSONArray firstResp;
		JSONObject topResp;
		try {
			objJSON = new JSONObject(jsonResponse);
			setMoreReviews(objJSON);
			firstResp = new JSONArray(getArrayComments(objJSON));
			topResp = getJSONTopComments(objJSON);
			if(topResp != null && pagina == 1){
				topComment  = new RowCommentItem(
						getID(topResp), 
						getUser(topResp), 
						getComment(topResp),
						setLocalTime(getTime(topResp)), 
						getFacebookIDUser(topResp),
						getUserVote(topResp),
						getUsersCommentLikes(topResp),
						getUsersCommentDislikes(topResp),
						getUserFlagged(topResp),
						getUserIcon(topResp),
						getInConversation(topResp),
						getIDUser(topResp),
						getIsModeratorUser(topResp),
						CommentImageManager.getImageComment(topResp)
				);
				topComments = true;
			}
			// A page is shown if it has rows or a top comment is waiting. A page with no rows and
			// no top comment shows the no-comments toast and sets the empty view.
			if (firstResp != null && (firstResp.length() > 0 | topComment != null)) {
				if (topComments && pagina == 1){
					if(list != null) list.addRowCommentItem(topComment);
					// Cleared after insertion, so a later page cannot add the same top comment
					// again.
					topComment = null;
				}
				for (int i = 0; i < firstResp.length(); i++) {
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
								getInConversation(firstResp.getJSONObject(i)),
								getIDUser(firstResp.getJSONObject(i)),
								getIsModeratorUser(firstResp.getJSONObject(i)),
								CommentImageManager.getImageComment(firstResp.getJSONObject(i))
						);
					}
				}
				if (pTRlistView != null && getActivity() != null) {
					// A new adapter replaces the old one on every response, which resets the
					// scroll position; GetDataTask restores it.
					rowCommentAdapter = new NewRowCommentPTRSwipeFragmentAdapter(this, getActivity(), list, topComments, idAttraction);
					pTRlistView.setAdapter(rowCommentAdapter);
					long currentTime = System.currentTimeMillis();
					pTRLabel = DateUtils.formatDateTime(getSherlockActivity(), currentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					pTRlistView.onRefreshComplete();
					pTRlistView.getLoadingLayoutProxy().setLastUpdatedLabel(pTRLabel);
				}
			}else{
				if(getActivity() != null){
					Toast.makeText(getActivity(), String.format(getResources().getString(R.string.no_comments), titleAtrac), Toast.LENGTH_LONG).show();
				}
				if(pTRlistView != null){
					pTRlistView.onRefreshComplete();
					pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
			if(getActivity() != null){
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
			if(pTRlistView != null){
				pTRlistView.onRefreshComplete();
				pTRlistView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
			}
		}
		setProgressBarGone();
		if(pBar != null){
			pBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The request itself reads the maxComments and pagina fields rather than these parameters.
	 */
	private void getFirstComments(int numberOfComments, int page){
		if(pBar != null){
			pBar.setVisibility(View.VISIBLE);
		}
		initCommentsThread();
	}
	
	/**
	 * Obtiene los comentarios para el usuario
	 */
	private Runnable wsComments = new Runnable() {
		public void run() {
			String resp = "[]";
			Message msg = new Message();
			Bundle datos = new Bundle();
			
			try {
				if (prefs != null) {
					resp = WSHttp.getComments(prefs.getIdGuide(), prefs.getDefaultLanguage(), idAttraction, String.valueOf(maxComments), String.valueOf(pagina), accessToken, accessTokenTwitter, accessTokenTwitterSecret);
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				
			} catch (IOException e1) {
				e1.printStackTrace();
				
			} catch (Exception e2) {
				e2.printStackTrace();
				
			}
			msg.arg1 = GET_COMMENTS;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if (handler != null) {
				handler.sendMessage(msg);
			}
		};
	};
	
	private void initCommentsThread() {
		if (getPreferences().getStatus()) {
			Thread t = new Thread(wsComments);
			t.start();
		} else {
			getPreferences().messageError();
			if(pBar != null){
				pBar.setVisibility(View.GONE);
			}
		}
	}

	private void setMoreReviews(JSONObject objJSON) {
		if(!objJSON.isNull("next")){
			isMoreReviews = true;
		}else{
			isMoreReviews = false;
		}
	}
	
	private String getID(JSONObject obj) {
		String s = null;
		try {
			if(!obj.isNull("id")){
				s = obj.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Prefers facebookName over twitterName. A missing appUser object also ends in "No User".
	 */
	private String getUser(JSONObject obj) {
		try {
			if(!obj.getJSONObject("appUser").isNull("facebookName")){
				return obj.getJSONObject("appUser").getString("facebookName");
			}else if(!obj.getJSONObject("appUser").isNull("twitterName")){
				return obj.getJSONObject("appUser").getString("twitterName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "No User";
	}
	
	private String getIDUser(JSONObject obj) {
		String s = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("id")){
				s = obj.getJSONObject("appUser").getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private String getComment(JSONObject obj) {
		String s;
		try {
			if(!obj.isNull("text")){
				s = obj.getString("text");
			}else{
				s = "No Text";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			s = "Text Error";
		}
		return s;
	}
	
	/**
	 * The placeholders "No time" and "Time Error" both fail to parse in setLocalTime and appear as
	 * "Time Parse Error".
	 */
	private String getTime(JSONObject obj) {
		String s;
		try {
			if(!obj.isNull("time")){
				s = obj.getString("time");
					
				}else{
				s = "No time";
			}
		}catch (JSONException e) {
			e.printStackTrace();
			s = "Time Error";
		}
		return s;
	}

	/**
	 * Button like behavior
	 */
	private void onLikeClick() {
		if (accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null)) {
			showLoginDialog();
		} else {
			if (likePressed) {
				postVote(NEUTRAL_VOTE);
			} else {
				postVote(POSITIVE_VOTE);
			}
			likePressed = !likePressed;
			dislikePressed = false;
		}
	}

	/**
	 * Button dislike behavior
	 */
	private void onDislikeClick() {
		if (accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null)) {
			showLoginDialog();
		} else {
			if (dislikePressed) {
				postVote(NEUTRAL_VOTE);
			} else {
				postVote(NEGATIVE_VOTE);
			}
			dislikePressed = !dislikePressed;
			likePressed = false;
		}
	}

	/**
	 * Creates a JSON for like/dislike
	 * 
	 * @param vote
	 *            Vote
	 */
	private void postVote(String vote) {
		setProgressBarVisible();
		JSONObject json;
		try {
			if (prefs != null) {
				String formatComment = createJSONVote(accessToken, accessTokenTwitter, accessTokenTwitterSecret, idAttraction, vote, prefs.getShareFacebookMessage(), prefs.getShareTwitterMessage());
				json = new JSONObject(formatComment);
				likeJSON = json.toString();
				initSendLikeThread();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	private void initSendLikeThread() {
		if (getPreferences().getStatus()) {
			Thread t = new Thread(wsSendLike);
			t.start();
		} else {
			getPreferences().messageError();
			setProgressBarGone();
		}
	}

	/**
	 * A failed send posts "" from wsSendLike, and isLIGError then fails to parse it and shows the
	 * generic error. Only a clean reply reloads the counts through getTextLikes, which also resets
	 * the buttons from the server.
	 */
	private void setSendLikeResponse(String resp) {
		setProgressBarGone();
		if(resp == null){
			if(getActivity() != null){
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
		} else {
			if(!isLIGError(resp)){
				if(getActivity() != null){
					Toast.makeText(getActivity(), R.string.send_vote, Toast.LENGTH_LONG).show();
				}
				getTextLikes(linRoot);
			}
		}
	}
	
	/**
	 * Checks if the WS is returning an LIG Error or not
	 */
	private boolean isLIGError(String resp){
		JSONObject response;
		boolean check = true;
		try {
			response = new JSONObject(resp);
			String messageError = getError(response);
			if(messageError != null){
				if(getActivity() != null){
					Toast.makeText(getActivity(), messageError, Toast.LENGTH_LONG).show();
				}
			}else{
				check = false;
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			if(getActivity() != null){
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
		}
		return check;
	}
	
	private String getError(JSONObject obj) {
		try {
			if(!obj.isNull("error") && !obj.getJSONObject("error").isNull("message")){
				return obj.getJSONObject("error").getString("message");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Runnable wsSendLike = new Runnable() {
		public void run() {
			String resp = "";
			Message msg = new Message();
			Bundle datos = new Bundle();
			try {
				resp = WSHttp.sendVote(likeJSON);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();

			} catch (IOException e1) {
				e1.printStackTrace();

			} catch (Exception e2) {
				e2.printStackTrace();

			}
			msg.arg1 = SEND_LIKE;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if (handler != null) {
				handler.sendMessage(msg);
			}
		};
	};
	
	/**
	 * Button send behavior
	 */
	public class SendCommentListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			setProgressBarVisible();
			JSONObject comment;
			try {
				if (isCommentEmpty() && !commentImageManager.isImageCommentLoaded()) {
					if(getActivity() != null){
						Toast.makeText(getActivity(), R.string.coments_empty, Toast.LENGTH_LONG).show();
					}
					setProgressBarGone();
				} else {
					if (accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null)) {
						showLoginDialog();
						setProgressBarGone();
					} else {
						Time t0 = new Time();
						t0.setToNow();
						String date = (String) DateFormat.format("MM/dd/yyyy kk:mm:ss", t0.toMillis(true));
						SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
						format.setTimeZone(TimeZone.getDefault());
						Date d1 = format.parse(date);

						SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
						format2.setTimeZone(TimeZone.getTimeZone("UTC"));
						String time = format2.format(d1);
						// The share flags come from stored preferences, not from the unsaved
						// dialog toggles.
						String formatComment = createJSONComment(accessToken, accessTokenTwitter, accessTokenTwitterSecret, idAttraction, lang, getCommentText(), time, getPreferences().getShareFacebookMessage(), getPreferences().getShareTwitterMessage());
						comment = new JSONObject(formatComment);
						commentJSON = comment.toString();
						// The send button stays disabled until the response handler,
						// resetEditText or the offline path enables it, which blocks double posting.
						arg0.setEnabled(false);
						initSendCommentThread();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				setProgressBarGone();
			} catch (ParseException e) {
				e.printStackTrace();
				setProgressBarGone();
			}
		}
	}
	
	/**
	 * An attached image sends through the image manager with the same JSON body, which then has no
	 * text field; otherwise the body goes to sendComments. A thrown exception leaves "" to be
	 * reported as an error.
	 */
	private Runnable wsSendComment = new Runnable() {
		public void run() {
			String resp = "";
			Message msg = new Message();
			Bundle datos = new Bundle();
			
			try {
				if (commentImageManager.isImageCommentLoaded()) {
					resp = commentImageManager.sendImageComment(prefs.getIdGuide(), idAttraction, lang, commentJSON);
				} else {
					resp = WSHttp.sendComments(commentJSON , prefs.getIdGuide(), idAttraction);
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				
			} catch (IOException e1) {
				e1.printStackTrace();
				
			} catch (Exception e2) {
				e2.printStackTrace();
				
			}
			msg.arg1 = SEND_COMMENT;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if (handler != null) {
				handler.sendMessage(msg);
			}
		};
	};
	
	private void initSendCommentThread() {
		if (getPreferences().getStatus()) {
			Thread t = new Thread(wsSendComment);
			t.start();
		} else {
			getPreferences().messageError();
			setProgressBarGone();
			if (sendText != null) {
				sendText.setEnabled(true);
			}
		}
	}
	
	/**
	 * On success the reply's id is used to insert the new comment at the top of the list. In every
	 * outcome the image is hidden, the box is cleared, the send button is re-enabled and the
	 * indicator is hidden.
	 */
	private void setSendCommentResponse(String resp) {
		if (resp == null) {
			if(getActivity() != null){
				Toast.makeText(getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			}
		} else {
			if(!isLIGError(resp)){
				if(getActivity() != null){
					Toast.makeText(getActivity(), R.string.comment_posted, Toast.LENGTH_LONG).show();
				}
				if (resp != null) {
					JSONObject objRes;
					try {
						objRes = new JSONObject(resp);
						String idComment = getID(objRes); 
						if(idComment != null){
							addCommentToList(objRes, idComment);
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		commentImageManager.hideImageComment();
		resetEditText();
		setProgressBarGone();
	}
	
	/**
	 * Inserts at row 0, or at row 1 when a top comment occupies row 0. It refreshes the existing
	 * adapter, or creates one when no page has loaded yet.
	 */
	private void addCommentToList(JSONObject objResp, String id) {
		if (list != null) {
			int position = 0;
			if (topComments){
				position = 1;
			}
			list.addRowCommentItem(
					position,
					id, 
					getUser(objResp), 
					getComment(objResp),
					setLocalTime(getTime(objResp)), 
					getFacebookIDUser(objResp),
					getUserVote(objResp),
					getUsersCommentLikes(objResp),
					getUsersCommentDislikes(objResp),
					getUserFlagged(objResp),
					getUserIcon(objResp),
					getInConversation(objResp),
					getIDUser(objResp),
					getIsModeratorUser(objResp),
					CommentImageManager.getImageComment(objResp)
			);
			
			if(rowCommentAdapter != null){
				rowCommentAdapter.notifyDataSetChanged();
			}else{
				rowCommentAdapter = new NewRowCommentPTRSwipeFragmentAdapter(PullToRefreshSwipeCommentsFragment.this, getActivity(), list, topComments, idAttraction);
				if(pTRlistView != null){
					pTRlistView.setAdapter(rowCommentAdapter);
				}
			}
		}
	}
	
	/**
	 * Button Like behavior
	 */
	public class LikeButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			onLikeClick();
		}
	}

	/**
	 * Button Dislike behavior
	 */
	public class DislikeButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			onDislikeClick();
		}
	}
	
	/**
	 * Builds the comment body by string concatenation. Only texto is escaped, by getCommentText;
	 * tokens and other values go in as they are. The shape is
	 * {"appUser":{...,"fkAttraction":id},"attraction":{"id":id},"language":{"designator":...},"time":"...","text":"..."}.
	 * Facebook fields appear only with a Facebook token, and Twitter fields only when both Twitter
	 * values exist.
	 */
	private String createJSONComment(String accessToken, String oAuthToken, String oAuthSecret, int id, String idioma, String texto, String hora, boolean shareWithFacebook, boolean shareWithTwitter) {
		String formatComment = "{\"appUser\":{";
		if (accessToken != null) {
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"facebookAccessToken\":")
						.append("\"")
						.append(accessToken)
						.append("\", ").toString();
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"facebookShare\":")
						.append(shareWithFacebook)
						.append(", ").toString();
		}
		if (oAuthToken != null && oAuthSecret != null) {
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"twitterOAuthToken\":")
						.append("\"")
						.append(oAuthToken)
						.append("\", ").toString();
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"twitterOAuthTokenSecret\":")
						.append("\"")
						.append(oAuthSecret)
						.append("\", ").toString();
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"twitterShare\":")
						.append(shareWithTwitter)
						.append(", ").toString();
		}
		formatComment = new StringBuilder(String.valueOf(formatComment))
					.append("\"udid\":")
					.append("\"")
					.append(Utils.getUniqueCode(getSherlockActivity()))
					.append("\", ")
					.append("\"device\":\"android\", ")
					.append("\"appVersion\":\"")
					.append(Utils.getVersionCode(getActivity()))
					.append("\", ")
					.append("\"fkAttraction\":")
					.append(id)
					.append("}")
					.append(",")
					.append("\"attraction\":")
					.append("{\"id\":")
					.append(id)
					.append("}")
					.append(",")
					.append("\"language\":")
					.append("{\"designator\":\"")
					.append(idioma)
					.append("\"}")
					.append(",")
					.append("\"time\":\"")
					.append(hora)
					.append("\"").toString();
		
		// With an image attached, the object closes without a text field.
		if (commentImageManager.isImageCommentLoaded()) {
			formatComment = new StringBuilder(String.valueOf(formatComment)).append("}").toString();
		} else {
			formatComment = new StringBuilder(String.valueOf(formatComment)).append(",")
					.append("\"text\":")
					.append("\"")
					.append(texto)
					.append("\"")
					.append("}").toString();
		}
	
		return formatComment;
	}
	
	/**
	 * Uses the same appUser and attraction blocks as createJSONComment, with no language or time,
	 * followed by the vote.
	 */
	private String createJSONVote(String accessToken, String oAuthToken, String oAuthSecret, int id, String vote, boolean shareWithFacebook, boolean shareWithTwitter) {
		String formatComment = "{\"appUser\":{";
		if (accessToken != null) {
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"facebookAccessToken\":")
						.append("\"")
						.append(accessToken)
						.append("\", ").toString();
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"facebookShare\":")
						.append(shareWithFacebook)
						.append(", ").toString();
		}
		if (oAuthToken != null && oAuthSecret != null) {
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"twitterOAuthToken\":")
						.append("\"")
						.append(oAuthToken)
						.append("\", ").toString();
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"twitterOAuthTokenSecret\":")
						.append("\"")
						.append(oAuthSecret)
						.append("\", ").toString();
			formatComment = new StringBuilder(String.valueOf(formatComment))
						.append("\"twitterShare\":")
						.append(shareWithTwitter)
						.append(", ").toString();
		}
		formatComment = new StringBuilder(String.valueOf(formatComment))
					.append("\"udid\":")
					.append("\"")
					.append(Utils.getUniqueCode(getSherlockActivity()))
					.append("\", ")
					.append("\"device\":\"android\", ")
					.append("\"appVersion\":\"")
					.append(Utils.getVersionCode(getActivity()))
					.append("\", ")
					.append("\"fkAttraction\":")
					.append(id)
					.append("}")
					.append(",")
					.append("\"attraction\":")
					.append("{\"id\":")
					.append(id)
					.append("}").toString();
			// The vote is appended without quotes, so "1" becomes the number 1 in the parsed body.
			formatComment = new StringBuilder(String.valueOf(formatComment)).append(",")
					.append("\"vote\":")
					.append(vote)
					.append("}").toString();
		return formatComment;
	}
	
	/**
	 * A missing appUser object throws inside the try block and ends with null, as in the other
	 * appUser readers.
	 */
	private String getFacebookIDUser(JSONObject obj) {
		String s = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("facebookId")){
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
			if(!obj.getJSONObject("appUser").isNull("photoUrl")){
				s = obj.getJSONObject("appUser").getString("photoUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * A missing or null flag counts as false.
	 */
	private boolean getUserFlagged(JSONObject obj) {
		boolean s = false;
		try {
			if(!obj.isNull("flagged")){
				s = obj.getBoolean("flagged");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private int getUsersCommentLikes(JSONObject obj) {
		int s = 0;
		try {
			if(!obj.isNull("likes")){
				s = obj.getInt("likes");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private int getUsersCommentDislikes(JSONObject obj) {
		int s = 0;
		try {
			if(!obj.isNull("dislikes")){
				s = obj.getInt("dislikes");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public String getUserVote(JSONObject obj) {
		String s = null;
		try {
			if(!obj.isNull("vote")){
				s = obj.getString("vote");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private boolean getInConversation(JSONObject obj) {
		boolean s = false;
		try {
			if(!obj.isNull("inConversation")){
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
			if(!obj.getJSONObject("appUser").isNull("moderator")){
				s = obj.getJSONObject("appUser").getBoolean("moderator");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Loads the page after pagina. No request is made unless the last response had "next"; a null
	 * result then gives the no-more-comments toast and pagina is decremented again. When offline,
	 * the page number is restored and the task cancelled, so onCancelled runs instead of
	 * onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			if(pBar != null){
				pBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String resp = null;
			// The increment happens before the request, so page 1 becomes 2 and the request asks
			// for page 2.
			pagina++;
			if (isMoreReviews) {
				resp = "[]";
				try {
					if (prefs != null && prefs.getStatus()) {
						resp = WSHttp.getComments(prefs.getIdGuide(), prefs.getDefaultLanguage(), idAttraction,  String.valueOf(maxComments), String.valueOf(pagina), accessToken, accessTokenTwitter, accessTokenTwitterSecret);
					} else {
						pagina--;
						cancel(true);
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					resp = null;
				} catch (IOException e1) {
					e1.printStackTrace();
					resp = null;
				} catch (Exception e2) {
					e2.printStackTrace();
					resp = null;
				}
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				if (result == null) {
					if(getActivity() != null){
						Toast.makeText(getActivity(), R.string.no_more_comments, Toast.LENGTH_LONG).show();
					}
					pagina--;
				} else {
					getCommentsResponse(result);
				}
				if(pBar != null){
					pBar.setVisibility(View.GONE);
				}
				if (pTRlistView != null) {
					pTRlistView.onRefreshComplete();
					// Moves the list to row (pagina - 1) * 20, so row 20 after page 2 loads,
					// because getCommentsResponse rebuilt the adapter and reset the scroll.
					if ((lastLoaded - ((pagina - 1) * MORE_COMMENTS)) > 0) {
						pTRlistView.getRefreshableView().setSelection((pagina - 1) * MORE_COMMENTS);
					}
				}
				super.onPostExecute(result);
				// Clearing loader here lets the next scroll or pull start a load; a cancelled task
				// clears it in onCancelled.
				loader = null;
			}
		}

		@Override
		protected void onCancelled() {
			loader = null;
			if (pTRlistView != null) {
				pTRlistView.onRefreshComplete();
			}
			if(pBar != null){
				pBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onShowedFragment()  {
		show(linRoot);
	}

	/**
	 * Releases the views, dialog, adapter, list and tokens once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanCommentsFragment();
	}
	
	/**
	 * Nulls the views and tokens, dismisses the dialog and cancels any page load. Setting handler
	 * to null stops late results from worker threads, because each runnable checks handler before
	 * posting.
	 */
	public void cleanCommentsFragment(){
		prefs = null;
		linRoot = null;
		buttonLike = null;
		buttonDislike = null;
		sendText = null;
		text = null;
		if (dialogLogin != null) {
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		if (pTRlistView != null) {
			pTRlistView.cleanAdapter();
			pTRlistView = null;
		}
		
		tvLikes = null;
		tvDislikes = null;
		lang = null;
		titleAtrac = null;
		
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		
		if (handler != null) {
			handler.removeCallbacks(wsLikes);
			handler.removeCallbacks(wsComments);
			handler.removeCallbacks(wsSendComment);
			handler.removeCallbacks(wsSendLike);
			handler = null;
		}
		
		accessToken = null;
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null; 
		commentJSON = null;
		likeJSON = null;
		if (rowCommentAdapter != null) {
			rowCommentAdapter.cleanAdapter();
			rowCommentAdapter = null;
		}
		if (list != null) {
			list.cleanRowCommentList();
			list = null;
		}
		if (topComment != null) {
			topComment.clearItem();
			topComment = null;
		}
		if (loader != null) {
			loader.cancel(true);
			loader = null;
		}
		
		textCount = null;
		textEditorWatcher = null;
	}
		
	/**
	 * This controls the activity's title-bar indicator. The in-layout pBar is shown and hidden
	 * separately.
	 */
	public void setProgressBarVisible() {
		if(getSherlockActivity() != null){
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	public void setProgressBarGone() {
		if(getSherlockActivity() != null){
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the tokens so a login made in another screen applies here.
		show(linRoot);
	}

	public PTRSwipeListView getpTRlistView() {
		return pTRlistView;
	}
	
	public void setpTRlistView(PTRSwipeListView pTRlistView) {
		this.pTRlistView = pTRlistView;
	}
	
	/**
	 * Creates prefs again lazily, since cleanCommentsFragment sets it to null.
	 */
	private Preferences getPreferences() {
		if (prefs == null) {
			prefs = Preferences.getInstance(getActivity());
		}
		return prefs;
	}

	/**
	 * Removes the row at the given position and refreshes the adapter. Opened swipe rows are
	 * closed only when rows remain.
	 */
	public void removeCommentRowIfFlagged(int position) {
		if (list != null && rowCommentAdapter != null) {
			list.removeCommentAtPosition(position);
			rowCommentAdapter.notifyDataSetChanged();
			if (pTRlistView != null && list.getCount() > 0) {
				pTRlistView.closeOpenedItems();
			}
		}
	}
}
