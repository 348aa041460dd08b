/*
 * Shows one comment conversation for an attraction and lets the user reply to it. On every resume,
 * show refreshes the Facebook and Twitter tokens, clears the list and starts a worker thread that
 * runs wsComments. Each worker runnable puts its JSON reply in a Message for the Handler built in
 * initData, which parses it on the main thread into the shared RowCommentList and a new adapter.
 * Scrolling to the top starts GetDataTask, which fetches the older page named by the last reply's
 * "prev" value. A reply goes from SendCommentListener through createJSONComment and wsSendComment
 * back to the Handler, which adds the returned comment or, when the Facebook token has expired,
 * shows the login dialog.
 */
package com.daldetor.views.fragments.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewRowConversationFragmentAdapter;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.IShowedFragment;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.daldetor.webservices.WSHttp;
import com.facebook.Session;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.ads.AdView;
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

public class CommentConversationActivity extends SherlockFragmentActivity implements IShowedFragment {
	
	/**
	 * Tags carried in Message.arg1 so the Handler can tell which worker replied. SEND_COMMENT is
	 * also matched as a request code in onActivityResult, where its result code is passed back to
	 * the caller.
	 */
	private static final int SEND_COMMENT = 3;
	private static final int SEND_LIKE = 2;
	
	private static final int GET_COMMENTS = 1;
	private static final int GET_TEXT_LIKES = 0;
	public static final String POSITIVE_VOTE = "1";
	public static final String NEGATIVE_VOTE = "-1";
	public static final String NEUTRAL_VOTE = "0";
	public static final String FLAG_COMMENT = "true";
	
	public static final String NULL = "null";
	/**
	 * Only one older-page task runs at a time: onScroll starts a task only while this is null, and
	 * onPostExecute or onCancelled sets it back to null.
	 */
	private GetDataTask loader=null;

	private Preferences prefs;
	
	/**
	 * pagina counts the pages loaded: it is 1 after resetMaxComments, rises before each older-page
	 * request and drops again when nothing arrives. maxComments is the page size used to work out
	 * where to scroll after an older page loads.
	 */
	private int pagina,maxComments;
	private ProgressBar pBar;
	
	private RowCommentList list;
	private NewRowConversationFragmentAdapter rowCommentAdapter;
	private SwipeListView  listView;
	
	/**
	 * Both are set by setMoreReviews from the reply's "prev" value; previousReview is what
	 * GetDataTask sends to fetch the next older page.
	 */
	private boolean isMoreReviews;
	private String previousReview;
	
	private String lang;
	
	private int idAttraction;
	private String userName;
	private int idComment;
	private int idProfile;
	
	private LinearLayout linRoot;
	
	private ImageButton sendText;
	private EditText text;
	
	private Handler handler;
	
	private final String TAG_JSON = "json";
	
	/**
	 * Refreshed by refreshSocialNetworksTokens and cleared in cleanCommentsFragment. A null value
	 * means no login for that network, and SendCommentListener then shows the login dialog instead
	 * of sending.
	 */
	private String accessToken, accessTokenTwitter, accessTokenTwitterSecret;
	CheckedTextView checkFacebook;
	CheckedTextView checkTwitter;
	/**
	 * In-memory share choices toggled by the dialog checkboxes; they reach Preferences only when
	 * the login dialog is cancelled or when refreshSocialNetworksTokens finds a difference.
	 */
	private boolean shareFacebook;
	private boolean shareTwitter;
	private Dialog dialogLogin;
	
	/**
	 * When true, finish hands back result code 10 to the calling activity.
	 */
	public boolean finishParent=false;
	
	private TextWatcher textEditorWatcher;
	
	//Para el contador de letras del comentario
	private TextView textCount;
	/**
	 * Saved by beforeTextChanged so afterTextChanged, which only receives the Editable, knows
	 * where the edit happened and how many characters were removed or added.
	 */
	private int mStart;
	private int mCount;
	private int mAfter;
	
	/**
	 * commentJSON is built on the main thread before the send thread starts, and wsSendComment
	 * reads it from that thread.
	 */
	private String commentJSON, likeJSON;
	
	private LinearLayout writeCommentBar;
	
	private boolean noShowMenu = true;
	
	public static CommentConversationActivity newInstance(int idAttraction, String titleAtrac, int idComment) {
		CommentConversationActivity f = new CommentConversationActivity();
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the progress window feature are set before super.onCreate and
		// setContentView, because a window feature has to be requested before any content is
		// added.
		setTheme(Utils.BASE_THEME);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminate(true);
		super.onCreate(savedInstanceState);
		// Without extras every id stays 0 and userName stays null, so setTextCounterListener puts
		// no "@name" prefix into the field.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			idAttraction = bundle.getInt("idAttraction");
			userName = bundle.getString("userName");
			idComment = bundle.getInt("idComment");
			idProfile = bundle.getInt("idProfile",0);
			
		    
		}
		setContentView(R.layout.new_conversation_fragment);
		linRoot = (LinearLayout)findViewById(R.id.comments_detail2_root);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// initData looks up its views inside linRoot, so it has to run after setContentView.
		initData(linRoot);
		
		GAApplication.sendFragmentSelectedToAnalytics("/Conversation",idComment);
		
	}
	
	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}
	
	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	       
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	}
	
	
	/**
	 * onPrepareOptionsMenu se usa para ocultar items menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        
		// Clears the menu before each display, so the action bar shows no option items and only
		// the home button, handled in onOptionsItemSelected, stays.
		menu.clear();
		return true;
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}

	private void initData(LinearLayout linRoot) {
		
		prefs = Preferences.getInstance(this);
		pBar = (ProgressBar)linRoot.findViewById(R.id.comments_progress);
		list = new RowCommentList();
		// Created on the main thread, so handleMessage runs there too. This lets the worker
		// threads hand over results that are then used to update views.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				Bundle datosRecibidos = msg.getData();
				// Only GET_COMMENTS and SEND_COMMENT are acted on here; a message with any other
				// arg1 is left alone.
				switch (msg.arg1) {
					case GET_COMMENTS:
						getCommentsResponse(datosRecibidos.getString(TAG_JSON));
						// After a full load, selects the last row so the conversation opens at its
						// end.
						if(listView != null && list.getCount()>0){
							listView.setSelection(list.getCount()-1);
						}
						removeCallbacks(wsComments);
						break;
					case SEND_COMMENT:
						// With a Facebook token, the reply is first checked for the session state:
						// -1 from checkIsFacebookSessionValid means the session is valid and the
						// reply is handled as usual.
						if(accessToken != null){
							int errorCode = Utils.checkIsFacebookSessionValid(datosRecibidos.getString(TAG_JSON));
							if(errorCode == -1){
								setSendCommentResponse(datosRecibidos.getString(TAG_JSON));
	
								removeCallbacks(wsSendComment);
							}else if(errorCode == Constants.FACEBOOK_TOKEN_EXPIRED){
								
								// On an expired token: log out of Facebook, clear the stored app
								// user id, re-read the tokens so accessToken becomes whatever
								// FacebookInstance now reports, and show the login dialog. The
								// typed text is kept and the send button is enabled again, so the
								// user can resend after logging in.
								FacebookInstance.getInstance(CommentConversationActivity.this).logoutFacebook();
								if (prefs == null) prefs = Preferences.getInstance(CommentConversationActivity.this);
								
								prefs.setAppUserId(null);
								//Inicializar estos valores para que permita volver a registrarse
								refreshSocialNetworksTokens();
								//Volver a logearse en facebook
								showLoginDialog();
								Toast.makeText(CommentConversationActivity.this, R.string.facebook_token_expired, Toast.LENGTH_LONG).show();
								setProgressBarGone();
								if(pBar != null)pBar.setVisibility(View.GONE);
								if(sendText != null)sendText.setEnabled(true);
							}else{
								// On any other error code, only a generic error toast is shown;
								// the typed text is kept and sending is enabled again.
								Toast.makeText(CommentConversationActivity.this, R.string.notification_list_error, Toast.LENGTH_LONG).show();
								setProgressBarGone();
								if(pBar != null)pBar.setVisibility(View.GONE);
								if(sendText != null)sendText.setEnabled(true);
							}
						}else{
							// Without a Facebook token there is no session check, and the reply
							// goes straight to setSendCommentResponse.
							setSendCommentResponse(datosRecibidos.getString(TAG_JSON));
	
							removeCallbacks(wsSendComment);
						}
						break;
				}
				
			}//fin handleMessage
		};
		//Cargar idioma
		lang = prefs.getDefaultLanguage();
		
		
		// setButtonSendListener has to run first because it looks up the EditText that
		// setTextCounterListener attaches its watcher to.
		setButtonSendListener(linRoot);
		setTextCounterListener(linRoot);
		setListListener(linRoot);
		// When an image is attached, the text field and counter are hidden, because
		// createJSONComment leaves out the text for image comments.
		commentImageManager = new CommentImageManager();
		commentImageManager.setUploadImageViews(this, linRoot);

		commentImageManager.setOnImageSelectedListener(new CommentImageManager.OnImageSelectedListener() {
			@Override
			public void onCommentImageSelected(boolean imageAdded) {
				if(text != null && textCount != null){
					text.setVisibility(imageAdded?View.INVISIBLE:View.VISIBLE);
					textCount.setVisibility(imageAdded?View.INVISIBLE:View.VISIBLE);
				}
			}
		});

		// The share checkboxes are found inside this dialog's layout, so it has to be built before
		// show calls refreshSocialNetworksTokens on resume.
		initLoginDialog();
		
		pagina = 1;
		maxComments = 10;
		writeCommentBar = (LinearLayout)linRoot.findViewById(R.id.search_bar_layout_comments_activity);
		loadBackground(R.id.comments_detail2_root);
		prepareAds();
	}
	/**
	 * Método para reiniciar valores, conectar con el servicio web
	 * y pintar los valores
	 * @param linRoot
	 */
	private void show(LinearLayout linRoot) {
		// Tokens are refreshed before the request because wsComments sends them. resetMaxComments
		// empties the list so that a reload on resume does not repeat rows already shown.
		refreshSocialNetworksTokens();
		resetMaxComments();
		getFirstComments(maxComments, pagina);
	}


	/**
	 * Reads the Facebook token from FacebookInstance and the Twitter token pair from
	 * TwitterInstance, and lets values stored in Preferences replace the Twitter pair. It then
	 * sets up the share checkbox for only one network, Facebook first; each label is the share
	 * text followed by an enabled or disabled suffix.
	 */
	public void refreshSocialNetworksTokens() {
		//Coger los tokens de facebook
		accessToken = FacebookInstance.getInstance(this).getAccessToken();
		try {
			// An IllegalStateException from the Twitter client is ignored, and the Twitter fields
			// keep their earlier values.
			if(TwitterInstance.getInstance(this).isAuthorized()){
				accessTokenTwitter = TwitterInstance.getInstance(this).getTwitter().getOAuthAccessToken().getToken();
				accessTokenTwitterSecret = TwitterInstance.getInstance(this).getTwitter().getOAuthAccessToken().getTokenSecret();
			}
		} catch (TwitterException e) {

			e.printStackTrace();
		}catch(IllegalStateException e){
		}
		// A Twitter key stored in Preferences takes over from the value read through
		// TwitterInstance.
		if(prefs.getTwitterAuthKey()!= null){
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
		
		// The Twitter checkbox is set up only when there is no Facebook token and both Twitter
		// values are present.
		if(accessToken != null){
			if(checkFacebook != null){
				checkFacebook.setVisibility(View.VISIBLE);
				shareFacebook = prefs.getShareFacebookMessage();
				checkFacebook.setChecked(shareFacebook);
				if(checkFacebook.isChecked()){
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_enabled));
				}else{
					checkFacebook.setText(R.string.facebook_share_messages_bar);
					checkFacebook.append(getResources().getText(R.string.login_share_disabled));
				}
				// A click only flips the in-memory choice and its label; the dialog's cancel
				// listener writes it to Preferences.
				checkFacebook.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareFacebook = !shareFacebook;
						checkFacebook.setChecked(shareFacebook);
						if(checkFacebook.isChecked()){
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(getResources().getText(R.string.login_share_enabled));
						}else{
							checkFacebook.setText(R.string.facebook_share_messages_bar);
							checkFacebook.append(getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				if(shareFacebook != prefs.getShareFacebookMessage()){
					prefs.setShareFacebookMessage(shareFacebook);
				}
			}
		}else if(accessTokenTwitter!=null && accessTokenTwitterSecret!=null){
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
					
					@Override
					public void onClick(View v) {
						shareTwitter = !shareTwitter;
						checkTwitter.setChecked(shareTwitter);
						if(checkTwitter.isChecked()){
							checkTwitter.setText(R.string.twitter_share_messages_bar);
							checkTwitter.append(getResources().getText(R.string.login_share_enabled));
						}else{
							checkTwitter.setText(R.string.twitter_share_messages_bar);
							checkTwitter.append(getResources().getText(R.string.login_share_disabled));
						}
					}
				});
				if(shareTwitter != prefs.getShareTwitterMessage()){
					prefs.setShareTwitterMessage(shareTwitter);
				}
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
	 * Binds SendCommentListener to the send button and keeps a reference to the comment EditText
	 * for the other methods.
	 */
	private void setButtonSendListener(LinearLayout linRoot) {
		SendCommentListener scl = new SendCommentListener();
		sendText = (ImageButton)linRoot.findViewById(R.id.send_comment_button);
		sendText.setOnClickListener(scl);
		text = (EditText)linRoot.findViewById(R.id.like_comment);
		
	}
	
	private void setTextCounterListener(LinearLayout linRoot) {
		
		textEditorWatcher = new TextWatcher() {
	         @Override
	         public void beforeTextChanged(CharSequence s, int start,int count, int after) {
	        	    //Guardar la posición del cambio para afterTextChanged
	        	 	mStart = start;
		   			mCount = count;
		   			mAfter = after;
	        }

	         @Override
	         public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	 	// The limit is 250 characters and counts the "@name " prefix too; for example
	        	 	// "@Ana " plus 10 typed characters shows 235. Once the text passes the limit,
	        	 	// the counter keeps the last value it showed.
	        	 	int charsRemaining = 250 - s.length();
	        	 	if(charsRemaining>=0){
	        	 		textCount.setText(String.valueOf(charsRemaining));
	        	 	}
	        }

	         @Override
	         public void afterTextChanged(Editable s) {
	 	   			// Keeps the "@name " prefix in place: only edits that start inside the prefix
	 	   			// and leave the text no longer starting with it are undone. The replace and
	 	   			// delete calls run the watcher again, but by then the text starts with the
	 	   			// prefix, so those calls change nothing. Any exception is printed and the edit
	 	   			// stays as it is.
	 	   			try{
	 	   			if(mStart < userName.length()){
		 	   	   			if(!s.toString().startsWith(userName)){
		 	   			//Si el user name aún no se ha introducido se vuelve a introducir si borra
		 	   	   			if(mCount >=1 && mAfter == 0){
		 	   	   				// Undoes a deletion inside the prefix. For "@Ana " with the 'n' at
		 	   	   				// index 2 deleted (mStart 2, mCount 1), "@Aa hi" becomes "@Ana hi"
		 	   	   				// by replacing index 2 with "na". Deleting the final space at
		 	   	   				// index 4 instead takes the else branch, which inserts the single
		 	   	   				// missing character.
		 	   	   				if(mStart + mCount + 1 <=userName.length()){
		 	   	   					s.replace(mStart, mStart + mCount, userName.substring(mStart, mStart + mCount+1));
		 	   	   				}else{
		 	   	   					s.replace(mStart, mStart, userName.substring(mStart, mStart + 1));
		 	   	   				}
		 	   	   			}else if(mCount == 0 && mAfter >=1){
		 	   	   				// Removes typing inside the prefix. Typing 'x' at index 1 gives
		 	   	   				// "@xAna "; mCount 0 and mAfter 1 delete index 1 again.
		 	   	   				s.delete(mStart, mStart + mAfter);
		 	   	   				
		 	   	   			}
		 	   			}
	 	   			}
	 	   			}catch(Exception e){e.printStackTrace();}
	         }
	     };
	     
	     textCount = (TextView)linRoot.findViewById(R.id.count_comment_text);
	     text.addTextChangedListener(textEditorWatcher);
	     
	     // getUserName runs before append and turns "Ana Lopez" into "@Ana ", stored in userName.
	     // The watcher therefore already sees text starting with the prefix and leaves it alone.
	     if(userName!=null && !userName.isEmpty())text.append(getUserName(userName));
		
	}//Comment count editor listener
	
	/**
	 * Runs after each handled reply: hides the keyboard, empties the field, puts the prefix back
	 * and enables the send button again.
	 */
	private void resetEditText(){
		if(text != null){
			//Esconder el teclado
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			text.setText("");
			if(userName!=null && !userName.isEmpty())text.append(userName);
			if(sendText != null)sendText.setEnabled(true);	
		}
	}
	
	/**
	 * Escapes backslashes and double quotes because createJSONComment builds JSON by string
	 * concatenation. Without this, an unescaped quote would make new JSONObject(formatComment)
	 * throw. For example, a"b becomes a\"b and a\b becomes a\\b.
	 */
	public String getCommentText() {
		String texto = text.getText().toString();
		texto = texto.replace("\\", "\\\\");
		if(texto.contains("\"")){
			//Para que el texto se pueda enviar al JSONObject
			texto = texto.replace("\"", "\\\"");
		
		}
		return texto;
	}
	
	private void setListListener(LinearLayout linRoot) {
		listView = (SwipeListView)linRoot.findViewById(R.id.like_list);
		
		// Removes the fade edge, the cache color hint and the scrollbar, then wires paging on
		// scroll and swipe handling for the rows.
		if(listView != null){
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setCacheColorHint(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(listView != null){
						// While a finger drags the list, any swiped-open rows are closed and the
						// swipe mode is changed; any other scroll state sets the other mode, so
						// rows can be swiped again once the drag ends.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							listView.closeOpenedItems();
							listView.setSwipeMode(0);
					    }else{
					    	listView.setSwipeMode(3);
					    }
					}
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// Reaching the top row while the last reply had a "prev" value loads the older
					// page; the loader check keeps this to one request while several scroll events
					// arrive.
					if( totalItemCount > 0 ) {
			            int lastVisible = firstVisibleItem + visibleItemCount;
			            if( firstVisibleItem == 0 && isMoreReviews) {
			                // Lanzar la tarea si no ha sido iniciada anteriormente.
			                if(loader == null){
			                    loader = new GetDataTask();
			                    loader.execute();
			                }
			            }
			         }

				}

			});
			
			 listView.setSwipeListViewListener(new BaseSwipeListViewListener(){
		            @Override
		            public void onOpened(int position, boolean toRight) {
		            	//Para cerrar los demás abierto si hay alguno;
			            if(listView != null)listView.closeOpenedItems(position);
		            }

		            @Override
		            public void onClosed(int position, boolean fromRight) {
		            }

		            @Override
		            public void onListChanged() {
		            }

		            @Override
		            public void onMove(int position, float x) {
		            }

		            @Override
		            public void onStartOpen(int position, int action, boolean right) {
		            }

		            @Override
		            public void onStartClose(int position, boolean right) {
		            }

		            @Override
		            public void onClickFrontView(int position) {
		            }

		            @Override
		            public void onClickBackView(int position) {
		            }

		            @Override
		            public void onDismiss(int[] reverseSortedPositions) {
		            	// The positions come in reverse sorted order, so removing the higher index
		            	// first keeps the lower ones valid; for [5, 2], row 5 is removed, then row
		            	// 2.
		            	if(list!=null && rowCommentAdapter != null){
		            	for (int position : reverseSortedPositions) {
			            	list.removeCommentAtPosition(position);

				           }
				           rowCommentAdapter.notifyDataSetChanged();
				        	   if(listView != null)listView.closeOpenedItems();
		            	}
				           
		            }

		     });
			
		}
		
	}

	/**
	 * Builds the social login dialog once, gives the Facebook and Twitter singletons this
	 * activity, the preferences and their buttons, and keeps the dialog's two share checkboxes for
	 * refreshSocialNetworksTokens.
	 */
	private void initLoginDialog() {
		dialogLogin = new Dialog(this);							
		dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLogin.setContentView(R.layout.new_customized_login_comment);
		dialogLogin.setCancelable(false);
		dialogLogin.setCanceledOnTouchOutside(true);
		dialogLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// When the dialog is cancelled, for example by a touch outside it, a changed share
				// choice is saved with a toast. Twitter is checked first, and the Facebook choice
				// is saved only when the Twitter one is unchanged.
				if(accessToken != null || accessTokenTwitter != null || accessTokenTwitterSecret != null){
					if(shareTwitter != prefs.getShareTwitterMessage()){
						prefs.setShareTwitterMessage(shareTwitter);
						Toast.makeText(CommentConversationActivity.this, R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					}else if(shareFacebook != prefs.getShareFacebookMessage()){
						prefs.setShareFacebookMessage(shareFacebook);
						Toast.makeText(CommentConversationActivity.this, R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		TextView loginMessage = (TextView)dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
		loginMessage.setText(R.string.facebook_auth);
		LoginButton loginFb = (LoginButton)dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
		FacebookInstance.getInstance(this).setActivity(this);
		FacebookInstance.getInstance(this).setPrefs(prefs);
		FacebookInstance.getInstance(this).setLoginButton(loginFb);
		
		ShareOnTwitterButton loginTw = (ShareOnTwitterButton)dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
		TwitterInstance.getInstance(this).setActivity(this);
		TwitterInstance.getInstance(this).setPrefs(prefs);
		TwitterInstance.getInstance(this).setOnlyAuth(true);
		TwitterInstance.getInstance(this).setShareOnTwitterButton(loginTw);
		
		// These references are null-checked in refreshSocialNetworksTokens, which returns without
		// setting up a checkbox while they are missing.
		checkFacebook = (CheckedTextView)dialogLogin.findViewById(R.id.share_facebook);
		checkTwitter = (CheckedTextView)dialogLogin.findViewById(R.id.share_twitter);
	}
	
	/**
	 * Mostrar el dialogo de login de redes sociales
	 */
	public void showLoginDialog() {
		
		if(dialogLogin != null){
			dialogLogin.show();
		}
		
		
	}
	
	public void hideLoginDialog() {
		if(dialogLogin != null && dialogLogin.isShowing()){
			dialogLogin.dismiss();
		}
	}
	
	/**
	 * Sets the page back to 1, empties the shared list and installs an adapter built with a null
	 * list, so nothing from the earlier load stays on screen while the new request runs.
	 */
	public void resetMaxComments(){
		pagina = 1;
		
		if(list != null & listView != null){
			list.resetRowCommentList();
			rowCommentAdapter = new NewRowConversationFragmentAdapter(this, this,null,idProfile);
			listView.setAdapter(rowCommentAdapter);
		}
	}
	
	public boolean isCommentEmpty(){
		return text.getText().length()==0 || text.getText().toString().equals(userName);
	}
	
	/**
	 * Parses a server time such as "03/14/2020 18:05:00" as UTC, turns it into local time and
	 * returns a relative label; text that does not parse, such as the "No time" placeholder,
	 * returns "Time Parse Error".
	 */
	public String setLocalTime(String timeStamp) {
		//Coger la hora y fecha actual
		Time time = new Time();
		time.setToNow();
		Time after = new Time();
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		//Convertir la hora
		try {
			sdf.parse(timeStamp);
			// Changing the formatter's zone after parsing makes its calendar report the same
			// instant in local fields, so the values read next are local time.
			sdf.setTimeZone(TimeZone.getDefault());
			// Calendar.MONTH and Time.month both count from 0, so the month passes through without
			// adjustment.
			after.set(sdf.getCalendar().get(Calendar.SECOND), sdf.getCalendar().get(Calendar.MINUTE), sdf.getCalendar().get(Calendar.HOUR_OF_DAY), sdf.getCalendar().get(Calendar.DAY_OF_MONTH), sdf.getCalendar().get(Calendar.MONTH), sdf.getCalendar().get(Calendar.YEAR));
			after.normalize(true);
			
			
		}catch (ParseException e) {
			e.printStackTrace();
			return "Time Parse Error";
		}catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}
		
		return getRelativeTimeString(getResources(), after,time);
	}
	
	private String getRelativeTimeString(Resources res, Time otro, Time hoy){

	    long day = otro.toMillis( true );
	    long today = hoy.toMillis( true );
	    // Julian day numbers, each taken with its own GMT offset, give whole calendar-day gaps, so
	    // 23:50 yesterday against 00:10 today is a gap of 1 day.
	    int startDay = Time.getJulianDay( day, otro.gmtoff );
	    int currentDay = Time.getJulianDay( today, hoy.gmtoff );
	    int daysToTheEvent =  Math.abs( currentDay - startDay );
	    boolean eventIsInPast = (today > day);

	    String timeline = null;

	    // one day apart
	    if( daysToTheEvent == 1 ) {

	        if( eventIsInPast )
	            timeline = res.getString( R.string.yesterday );
	        else
	            timeline = res.getString( R.string.justNow );

	    }
	    // same day
	    else if( daysToTheEvent == 0 ) {

	        int startHour = otro.hour;
	        int currentHour = hoy.hour;
	        
	        // On the same day only hour and minute fields are compared: 09:xx against 13:xx is 4,
	        // which gives the "hours ago" text with 4.
	        int diffHour = Math.abs(currentHour - startHour);
	        
	        if( diffHour > 1) {

	            timeline = String.format( res.getQuantityString( R.plurals.numHoursAgo, diffHour ), diffHour);

	        }
	        // Few hour
	        else {

	            int startMinute = otro.minute;
	            int currentMinute = hoy.minute;
	            int diffMinute = 0;
	            
	            // In the neighbouring hour, minutes are counted across the hour mark: 10:50
	            // against 11:05 gives (60 − 50) + 5 = 15 minutes. For 10:20 against 11:30 the
	            // result is 40 + 30 = 70, which takes the one-hour text below.
	            if (diffHour == 1) {
	            	int ajuste = Math.abs(otro.minute - 60);
	            	diffMinute = Math.abs(currentMinute + ajuste);
				}
	            else{
	            	diffMinute = Math.abs(currentMinute - startMinute);
	            }
	            
	            
	            // Within the same hour, a gap of 0 or 1 minute falls through to "just now"; gaps
	            // of 2 to 59 use the minutes text.
	            if(diffMinute >= 60){

                    // a hour ago
                    timeline = String.format( res.getQuantityString( R.plurals.oneHourAgo, diffHour ), diffHour);

                }
	            else if(diffMinute < 60 && diffMinute > 1) {

	                timeline = String.format( res.getQuantityString( R.plurals.numMinutesAgo, diffMinute ), diffMinute);

	            }
	            else {

	                timeline = res.getString( R.string.justNow );

	            }

	        }

	    }
	    // more than one day
	    else {

	        // Gaps of two days or more give "N days ago" for past times; a time after the current
	        // moment shows "just now", as in the one-day case.
	        if( eventIsInPast )
	            timeline = String.format( res.getQuantityString( R.plurals.numDaysAgo, daysToTheEvent ), daysToTheEvent);
	        else
	            timeline = res.getString( R.string.justNow );

	    }

	    return timeline;
	}
	
	/**
	 * Obtener los comentarios del JSON
	 * @param jsonRoot
	 * @return
	 */
	private String getArrayComments(JSONObject jsonRoot){
		// Returns "[]" when "comments" is missing or null, so the caller always gets parseable
		// array text and an empty array means no comments.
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
	/**
	 * Obtener los comentarios del array
	 * @param jsonResponse
	 */
	private void getCommentsResponse(String jsonResponse){
		try {
			// Reads "prev" first so paging is updated before the rows are added, then passes each
			// comment through the field readers and setLocalTime into the shared list.
			JSONObject objJSON = new JSONObject(jsonResponse);
			setMoreReviews(objJSON);
			JSONArray firstResp = new JSONArray(getArrayComments(objJSON));
			if(firstResp.length()>0){
				for(int i = 0; i < firstResp.length(); i ++){
					// Each row is inserted with its index in the reply array, and the whole item
					// is read again from firstResp for every field.
					if(list!=null)list.insertRowCommentItem(getID(firstResp.getJSONObject(i)), getUser(firstResp.getJSONObject(i)), getComment(firstResp.getJSONObject(i)), setLocalTime(getTime(firstResp.getJSONObject(i))),getFacebookIDUser(firstResp.getJSONObject(i)),getUserVote(firstResp.getJSONObject(i)),getUsersCommentLikes(firstResp.getJSONObject(i)),getUsersCommentDislikes(firstResp.getJSONObject(i)),getUserFlagged(firstResp.getJSONObject(i)), getUserIcon(firstResp.getJSONObject(i)),getIDUser(firstResp.getJSONObject(i)),getIsModeratorUser(firstResp.getJSONObject(i)),CommentImageManager.getImageComment(firstResp.getJSONObject(i)),i);
					
				}
				if(listView!=null && this != null){
					
					
						// A new adapter over the shared list is installed after each non-empty
						// load, both the first page and older pages.
						rowCommentAdapter = new NewRowConversationFragmentAdapter(this , this, list,idProfile);
						listView.setAdapter(rowCommentAdapter);
					
					
				}
			}else{
				// An empty reply shows a toast and the layout's empty view, and leaves
				// isMoreReviews as setMoreReviews just set it.
				if(this != null)Toast.makeText(this, getResources().getString(R.string.no_comments_single), Toast.LENGTH_LONG).show();
				if(listView != null){
					listView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
				}
			
			}
			
		} catch (JSONException e) {
			// A reply that is not a JSON object ends here. That includes the "[]" that wsComments
			// keeps when its request fails, so a failed load shows the error toast and the empty
			// view.
			e.printStackTrace();
			if(this != null)Toast.makeText(this, R.string.comment_error, Toast.LENGTH_LONG).show();
			if(listView != null){
				listView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
			}
		}
		
		// Both progress indicators are hidden on every path, including errors.
		setProgressBarGone();
		if(pBar != null)pBar.setVisibility(View.GONE);
	}
	
	/**
	 * Obtener los comentarios por parte del servicio web
	 * @param numberOfComments
	 * @param page
	 */
	private void getFirstComments(int numberOfComments, int page) {
		if(pBar != null)pBar.setVisibility(View.VISIBLE);
		initCommentsThread();
		
	}
	
	/**
	 * Starts the comments request only when prefs.getStatus() is true; otherwise
	 * prefs.messageError() runs and the list spinner is hidden.
	 */
	private void initCommentsThread() {
		if(prefs == null){
			prefs = Preferences.getInstance(this);
		}
		if(prefs.getStatus()){
			Thread t = new Thread(wsComments);
			t.start();
		}else {
			prefs.messageError();
			if(pBar != null)pBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A non-null "prev" means older comments exist; its string is stored for GetDataTask.
	 * Otherwise previousReview is cleared, which stops onScroll from loading more.
	 */
	private void setMoreReviews(JSONObject objJSON) {
		
		//Se cogen los comentarios anteriores
		isMoreReviews = !objJSON.isNull("prev");
		if(isMoreReviews && !objJSON.isNull("prev")){
			try {
				previousReview = objJSON.getString("prev");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			previousReview = null;
		}
	}

	/**
	 * Obtener el id del comentario
	 * @param obj
	 * @return
	 */
	private String getID(JSONObject obj){
		String value = null;
		try {
			if(!obj.isNull("id"))value = obj.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Obtener el usuario que ha puesto el comentario
	 * @param obj
	 * @return
	 */
	private String getUser(JSONObject obj){
		// Prefers the Facebook name, then the Twitter name, then "No User". A missing "appUser"
		// object throws, and that gives "User Error".
		String value;
		try {
			if(!obj.getJSONObject("appUser").isNull("facebookName"))value = obj.getJSONObject("appUser").getString("facebookName");
			else if(!obj.getJSONObject("appUser").isNull("twitterName"))value = obj.getJSONObject("appUser").getString("twitterName");
			else value = "No User";
		} catch (JSONException e) {
			e.printStackTrace();
			value = "User Error";
		}
		return value;
	}
	
	/**
	 * Obtener el texto del comentario
	 * @param obj
	 * @return
	 */
	private String getComment(JSONObject obj){
		String value;
		try {
			// Absent text gives the placeholder "No Text" instead of null, so the row always has
			// something to show.
			value = !obj.isNull("text")?obj.getString("text"):"No Text";
		} catch (JSONException e) {
			e.printStackTrace();
			value = "Text Error";
		}
		return value;
	}
	
	/**
	 * Obtener hora del comentario
	 * @param obj
	 * @return
	 */
	private String getTime(JSONObject obj){
		String value;
		try {
			// The "No time" and "Time Error" placeholders do not parse in setLocalTime, so such
			// rows show "Time Parse Error".
			value = !obj.isNull("time")?obj.getString("time"):"No time";
		}catch (JSONException e) {
			e.printStackTrace();
			value = "Time Error";
		}
		return value;
	}
	
	/**
	 * When prefs.getStatus() is false, no thread starts, so the send button disabled in onClick is
	 * enabled again here.
	 */
	private void initSendCommentThread() {
		if(prefs == null){
			prefs = Preferences.getInstance(this);
		}
		if(prefs.getStatus()){
			Thread t = new Thread(wsSendComment);
			t.start();
		}else {
			prefs.messageError();
			setProgressBarGone();
			if(sendText != null)sendText.setEnabled(true);
		}
	}
	
	/**
	 * Shows the outcome of a send. A reply without a server error is parsed, and the new comment
	 * is added when it carries an "id". The image, the text field and the progress indicator are
	 * reset on every path.
	 */
	private void setSendCommentResponse(String resp) {
		if(resp == null){
			if(this != null)Toast.makeText(this, R.string.comment_error, Toast.LENGTH_LONG).show();
		}else{
			if(!isLIGError(resp)){
				if(this != null)Toast.makeText(this, R.string.comment_posted, Toast.LENGTH_LONG).show();
				
				if(resp != null){
					try {
						JSONObject objRes = new JSONObject(resp);
						String idComment = getID(objRes);
						if(idComment != null){
							addCommentToList(objRes, idComment);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		}
		  
		// The attached image is cleared even after a failed send, together with the text reset
		// below.
		commentImageManager.hideImageComment();
		  
		resetEditText();
		setProgressBarGone();
	}	
	
	/**
	 * Returns false only when the reply parses and has no "error.message". A server message or
	 * unparseable text, including the "" wsSendComment keeps on failure, shows a toast and returns
	 * true.
	 */
	private boolean isLIGError(String resp){
		JSONObject response;
		boolean hasError = true;
		try {
			response = new JSONObject(resp);
			String messageError = getError(response);
			if(messageError != null){
				if(this != null)Toast.makeText(this, messageError, Toast.LENGTH_LONG).show();
			}else{
				hasError = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(this != null)Toast.makeText(this, R.string.comment_error, Toast.LENGTH_LONG).show();
		}
		return hasError;
	}
	
	private String getError(JSONObject obj) {
		String value = null;
		try {
			// Reads "error.message" when both levels are present; an "error" value that is not an
			// object throws, and null is returned.
			return !obj.isNull("error") && !obj.getJSONObject("error").isNull("message")?obj.getJSONObject("error").getString("message"):value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Adds the comment returned by the server using the same field readers as a loaded page,
	 * refreshes or creates the adapter, and selects the last row so the new comment is in view.
	 */
	private void addCommentToList(JSONObject objResp, String id) {
		if(list!=null){
			list.insertRowCommentItem(id, getUser(objResp), getComment(objResp), setLocalTime(getTime(objResp)),getFacebookIDUser(objResp),getUserVote(objResp),getUsersCommentLikes(objResp),getUsersCommentDislikes(objResp),getUserFlagged(objResp), getUserIcon(objResp),getIDUser(objResp),getIsModeratorUser(objResp),CommentImageManager.getImageComment(objResp));
			
			if(rowCommentAdapter!=null)rowCommentAdapter.notifyDataSetChanged();
			else {
				rowCommentAdapter = new NewRowConversationFragmentAdapter(this , this, list,idProfile);
				if(listView != null)listView.setAdapter(rowCommentAdapter);
			}
			if(listView != null && list.getCount() > 0){
				listView.setSelection(list.getCount()-1);
			}
		}
	}
	
	/**
	 * Crear el objeto JSON del comentario para el servicio web
	 * @param accessToken
	 * @param oAuthToken
	 * @param oAuthSecret
	 * @param id
	 * @param idioma
	 * @param texto
	 * @param hora
	 * @param shareWithFacebook
	 * @param shareWithTwitter
	 * @return
	 */
	@SuppressWarnings("unused")
	private String createJSONComment(String accessToken, String oAuthToken, String oAuthSecret,int id, String idioma, String texto, String hora, boolean shareWithFacebook, boolean shareWithTwitter) {
		// Builds the request body by concatenation. For attraction 7, language "es" and text "hi"
		// with no tokens, it gives
		// {"appUser":{"udid":…,"device":"android","appVersion":…,"fkAttraction":7},"attraction":{"id":7},"language":{"designator":"es"},"time":…,"text":"hi"}.
		// The caller parses it with JSONObject, so text that breaks the syntax throws
		// JSONException there.
		String formatComment = "{\"appUser\":{";
		
		// Token and share fields go in only for networks with credentials; Twitter needs both the
		// token and the secret.
		if(accessToken != null){
			formatComment += "\"facebookAccessToken\":"+ "\"" + accessToken + "\", ";
			formatComment += "\"facebookShare\":"+ shareWithFacebook + ", ";
		}
		if(oAuthToken != null && oAuthSecret != null){
			formatComment += "\"twitterOAuthToken\":"+ "\"" + oAuthToken + "\", ";
			formatComment += "\"twitterOAuthTokenSecret\":"+ "\"" + oAuthSecret + "\", ";
			formatComment += "\"twitterShare\":"+ shareWithTwitter + ", ";
		}
		
		formatComment += "\"udid\":\"" + Utils.getUniqueCode(this)+"\", \"device\":\"android\", \"appVersion\":\"" + Utils.getVersionCode(this) + "\", ";
		formatComment += "\"fkAttraction\":" + id +"}" + ",";
		
		formatComment += "\"attraction\":" + "{\"id\":" + id + "}" +",";
		
		formatComment += "\"language\":" + "{\"designator\":\"" + idioma +"\"}" + "," ;
		
		formatComment += "\"time\":" +"\"" + hora+ "\"";
		
		//Comprobar si hay que añadir la imagen o el texto
		if(commentImageManager.isImageCommentLoaded()){
			formatComment += "}";
		}else formatComment += ",\"text\":" +"\"" + texto+ "\"" + "}";
		
		return formatComment;
		
	}
	
	
	/**
	 * Obtener la id del usuario de Facebook que ha puesto el comentario
	 * @param obj
	 * @return
	 */
	private String getFacebookIDUser(JSONObject obj){
		String value = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("facebookId"))value = obj.getJSONObject("appUser").getString("facebookId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private String getUserIcon(JSONObject obj){
		String value = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("photoUrl"))value = obj.getJSONObject("appUser").getString("photoUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private String getIDUser(JSONObject obj){
		String value = null;
		try {
			if(!obj.getJSONObject("appUser").isNull("id"))value = obj.getJSONObject("appUser").getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * Obtener si el comentario ha sido marcado
	 * @param obj
	 * @return
	 */
	private boolean getUserFlagged(JSONObject obj){
		// A missing flag counts as not flagged; a value that is not a boolean throws, is printed,
		// and also gives false.
		boolean flagged = false;
		try {
			if(!obj.isNull("flagged"))flagged = obj.getBoolean("flagged");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flagged;
	}
	
	/**
	 * Obtener el número de likes del comentario
	 * @param obj
	 * @return
	 */
	private int getUsersCommentLikes(JSONObject obj){
		int count = 0;
		try {
			// Missing or non-integer counts give 0, here and in getUsersCommentDislikes.
			if(!obj.isNull("likes"))count = obj.getInt("likes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Obtener el número de dislikes del comentario
	 * @param obj
	 * @return
	 */
	private int getUsersCommentDislikes(JSONObject obj){
		int count = 0;
		try {
			if(!obj.isNull("dislikes"))count = obj.getInt("dislikes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	/**
	 * Si el usuario que hace el comentario es moderador
	 * @param obj
	 * @return
	 */
	private boolean getIsModeratorUser(JSONObject obj){
		boolean moderator = false;
		try {
			if(!obj.getJSONObject("appUser").isNull("moderator"))moderator = obj.getJSONObject("appUser").getBoolean("moderator");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moderator;
	}
	
	/**
	 * Obtener el voto del usuario sobre el comentario
	 * @param obj
	 * @return
	 */
	public String getUserVote(JSONObject obj){
		// Returns null when the user has not voted, or when "vote" is missing or null.
		String value = null;
		try {
			if(!obj.isNull("vote"))value = obj.getString("vote");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Recargar los comentarios al mostrarse
	 */
	@Override
	public void onShowedFragment() {
		// Called through IShowedFragment; it reloads the same way onResume does.
		show(linRoot);
	}
	
	/**
	 * isShown is also false when an ancestor view is hidden, and in that case this call makes the
	 * bar visible.
	 */
	public void toogleWriteCommentBar() {
		if(writeCommentBar != null){
			if(writeCommentBar.isShown()){
				writeCommentBar.setVisibility(View.GONE);
			}else{
				writeCommentBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * A result of 10 asks the caller to close as well; it is set before finishing, when the
	 * result is handed back.
	 */
	@Override
	public void finish() {
		if(finishParent)setResult(10);
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the fields after the framework's own teardown; the dialog is dismissed here so it
		// stays attached to no destroyed window.
		cleanCommentsFragment();
	}
	
	public void cleanCommentsFragment() {

		prefs = null;
		linRoot = null;
		writeCommentBar = null;
		
		sendText = null;
		text = null;
		if(dialogLogin!=null){
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		
		if(listView != null){
			listView.cleanAdapter();
			listView = null;
		}
		
		lang = null;
		if(loader != null){
			loader.cancel(true);
			loader = null;
		}
		
		
		// Setting the handler to null makes worker threads that finish later skip sendMessage,
		// because each runnable checks it first.
		if(handler != null){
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
		
		if(rowCommentAdapter != null){
			rowCommentAdapter.cleanAdapter();
			rowCommentAdapter = null;
		}
		
		if(list != null){
			list.cleanRowCommentList();
			list = null;
		}
		
		if(loader != null){
			loader.cancel(true);
			loader = null;
		}
		
		
		
		textCount = null;
		textEditorWatcher = null;
		
	}
	
	public void setProgressBarVisible(){
		if(this != null){
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
	}
	
	public void setProgressBarGone(){
		if(this != null){
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	/**
	 * Fetches attraction info on a worker thread, using the authenticated overload when any
	 * credentials exist, and posts the reply tagged GET_TEXT_LIKES. On failure the reply stays
	 * "{}".
	 */
	private Runnable wsLikes = new Runnable()
	{
		@Override
		public void run()
		{
			String resp = "{}";
			Message msg = new Message();
			Bundle datos = new Bundle();
			try 
			{
				if(accessToken != null || (accessTokenTwitter != null && accessTokenTwitterSecret != null))
					resp = WSHttp.getInfoAttraction(idAttraction,accessToken,accessTokenTwitter,accessTokenTwitterSecret);
				else
					resp = WSHttp.getInfoAttraction(idAttraction);
			}
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
			catch (IOException e) {e.printStackTrace();}
			catch (Exception e) {e.printStackTrace();}
			msg.arg1 = GET_TEXT_LIKES;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if(handler != null)
				handler.sendMessage(msg);
		}
	};
	
	/**
	 * Fetches the conversation for idComment, sending the guide id, language and any tokens; prefs
	 * is checked because cleanCommentsFragment may have cleared it while the thread ran.
	 */
	private Runnable wsComments = new Runnable()
	{
		@Override
		public void run()
		{
			String resp = "[]";
			Message msg = new Message();
			Bundle datos = new Bundle();
			try
			{
				
				if(prefs != null){
					
					resp = WSHttp.getCommentsConversation(prefs.getIdGuide(),prefs.getDefaultLanguage(), idAttraction,accessToken,accessTokenTwitter,accessTokenTwitterSecret, idComment);
				}
			}
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
			catch (IOException e) {e.printStackTrace();}
			catch (Exception e) {e.printStackTrace();}
			msg.arg1 = GET_COMMENTS;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if(handler != null)
				handler.sendMessage(msg);
		}
	};
	
	/**
	 * Sends commentJSON prepared by SendCommentListener: through CommentImageManager when an image
	 * is attached, otherwise as a plain reply. An exception leaves the reply "", which the Handler
	 * still receives.
	 */
	private Runnable wsSendComment = new Runnable()
	{
		@Override
		public void run()
		{
			String resp = "";
			Message msg = new Message();
			Bundle datos = new Bundle();
			try 
			{
				if(commentImageManager.isImageCommentLoaded()){
					resp = commentImageManager.replyImageComment(prefs.getIdGuide(), idAttraction, lang, commentJSON,idComment);
				}else{
					resp = WSHttp.replyComments(commentJSON,idComment);
				}
				
			}
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
			catch (IOException e) {e.printStackTrace();}
			catch (Exception e) {e.printStackTrace();}
			msg.arg1 = SEND_COMMENT;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if(handler != null)
				handler.sendMessage(msg);
		}
	};
	
	/**
	 * Posts likeJSON as a vote and sends the reply tagged SEND_LIKE.
	 */
	private Runnable wsSendLike = new Runnable()
	{
		@Override
		public void run()
		{
			String resp = "";
			Message msg = new Message();
			Bundle datos = new Bundle();
			try 
			{
				resp = WSHttp.sendVote(likeJSON);
				
				
			}
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
			catch (IOException e) {e.printStackTrace();}
			catch (Exception e) {e.printStackTrace();}
			msg.arg1 = SEND_LIKE;
			datos.putString(TAG_JSON, resp);
			msg.setData(datos);
			if(handler != null)
				handler.sendMessage(msg);
		}
	};
	
	/**
	 * onResume cargar info
	 */
	@Override
	public void onResume() {
		// The conversation is reloaded on every resume, including returns from the login flow or
		// the image picker.
		super.onResume();
		AdManager.resumeAd(adView);
		show(linRoot);
		loadNewAd();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AdManager.pauseAd(adView);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login results are passed to the active session first, whatever the request
		// code.
		Session session = Session.getActiveSession();
		if(session != null){
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		switch (requestCode){
			case SEND_COMMENT:
				setResult(resultCode);
				break;
			// Request code 4 carries the gallery pick; the chosen bitmap is attached only when
			// image comments are enabled and the intent has a data URI.
			case 4:
				if(CommentImageManager.COMMENT_IMAGE_ENABLED && data != null && data.getData() != null){
					Bitmap imageFile = CommentImageManager.onImageGallerySelected(this, data);
					commentImageManager.setImageLoadedBitmap(imageFile);
				}
			break;
			default:
				break;
		}

	}

	/**
	 * Loads the older page named by previousReview off the main thread, then merges it and keeps
	 * the scroll position near the rows that were in view.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
        
        @Override
        protected void onPreExecute() {
        	if(pBar != null)pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
        	// The page count rises before the request; every path that loads nothing lowers it
        	// again, either here or in onPostExecute.
        	pagina ++;
        	String resp = null;
        	if(isMoreReviews){
        		try {
					if(prefs != null && prefs.getStatus()){
						resp = WSHttp.getCommentsConversation(previousReview);
						
					}else{
						// Nothing is loaded, so the page counter goes back.
						pagina --;
						// Cancelling from inside doInBackground makes onCancelled run instead of
						// onPostExecute, which clears the loader so a later scroll can try again.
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
			return resp;
            
        }

        @Override
        protected void onPostExecute(String result) {
            // actualizar el contenido
        	if(!isCancelled()){
	            // A null result means no "prev" value or a failed request, so the page increment
	            // is undone.
	            if(result == null){
	            	pagina --;
	            }else{
                	getCommentsResponse(result);
	            }
	            if(pBar != null)pBar.setVisibility(View.GONE);
	            if(listView != null && list != null && list.getCount()>0){
		            if(pagina == 1){
		            	listView.setSelection(list.getCount()-1);
		            }else{
		            	// Keeps the view near where the user was: with 25 rows after page 2 and
		            	// maxComments 10, row 25 − 10 = 15 is selected.
		            	int pos = list.getCount()-((pagina-1) * maxComments);
		            	listView.setSelection(pos);
		            }
	            }
	            super.onPostExecute(result);
	            loader = null;
        	}
          
        }
      @Override
        protected void onCancelled() {
        	loader = null;
        	if(pBar != null)pBar.setVisibility(View.GONE);
        }
    }

	
	/**
	 * Sends the typed comment. An empty field with no image shows a toast, missing credentials
	 * open the login dialog, and otherwise the JSON is built and the send thread is started.
	 */
	public class SendCommentListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			setProgressBarVisible();
			
			try {
				if(isCommentEmpty() && !commentImageManager.isImageCommentLoaded())
				{
					if(this != null){
						Toast.makeText(CommentConversationActivity.this, R.string.coments_empty, Toast.LENGTH_LONG).show();
					}
					setProgressBarGone();
				
				}else if(accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null))
				{
					
					showLoginDialog();
					setProgressBarGone();
				}else{
					Time time = new Time();
					time.setToNow();
					
					//Obtener la hora local
					String localTime = (String) DateFormat.format("MM/dd/yyyy kk:mm:ss", time.toMillis(true));
					
					//Convertir a GMT
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.getDefault());
					sdf.setTimeZone(TimeZone.getDefault());
					
					// Takes the current time as local text, reads it back in the default zone,
					// then formats it in UTC; at 14:30:00 in a UTC+2 zone, "12:30:00" is sent.
					Date date = sdf.parse(localTime);
					
					sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.getDefault());
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					String localTimeUTC = sdf.format(date);
					
					// The share flags come from Preferences, not from the in-memory toggles, so a
					// checkbox change counts only after it has been saved.
					String formatComment = createJSONComment(accessToken,accessTokenTwitter,accessTokenTwitterSecret, idAttraction,lang, getCommentText(), localTimeUTC,prefs.getShareFacebookMessage(),prefs.getShareTwitterMessage());
					JSONObject comment = new JSONObject(formatComment);
					commentJSON = comment.toString();
					
					// The button stays disabled until the reply is handled, which keeps a second
					// tap from sending the comment twice; offline, it is enabled again at once.
					v.setEnabled(false);
					initSendCommentThread();
	
					
				}//fin if comentario vacío
			} catch (JSONException e) {
				e.printStackTrace();
				setProgressBarGone();
			}catch (ParseException e) {
				e.printStackTrace();
				setProgressBarGone();
			}
		
		}//fin metodo onClick del boton
	}
	
	
	
	private String getUserName(String text){
		userName = "";
		if(text != null){
			String[] items = text.split(" ");
			userName = "@" + items[0].trim() + " ";
		}else userName = "";
		return userName;
	}
	
	/**
	 * Applies the background from Preferences, either a color or an image, to the given root
	 * layout.
	 */
	private void loadBackground( int resFrameLayoutId ) {
    	
		LinearLayout linRoot = (LinearLayout)findViewById(resFrameLayoutId);
		AssetsUtils.loadSecondaryBackground(linRoot, this, prefs.isBackgroundImageAColor(), prefs.getBackgroundColor(), prefs.getBackgroundImage());
		
    }
	

	private ABSAdManagerListener adListener;
	private LinearLayout adContainer;
	private AdView adView;
	
	/**
	 * Ads are enabled only when prefs.getStatus() and the ads setting are both true; the container
	 * is set up either way, with that flag.
	 */
	public void prepareAds(){
		boolean adsOptions = false;
	
		if(prefs.getStatus() && prefs.getADSEnabled()){
			adsOptions = true;
		}
		
		this.adListener = new ABSAdManagerListener(this.getSherlock());
		
		adContainer = AdManager.enableLinearAd(this, adsOptions,adContainer,R.id.adView_linear);
		adView = AdManager.onCreateAd(this, adsOptions, adContainer, adListener, prefs.getADMOBKey());

	}

	/**
	 * Runs on each resume; the container is updated each time, but the ad is reloaded only when
	 * ads are enabled.
	 */
	public void loadNewAd(){
		boolean adsOptions = false;
	

		if(prefs.getStatus() && prefs.getADSEnabled()){
			adsOptions = true;
		}
		
		adContainer = AdManager.enableLinearAd(this, adsOptions,adContainer,R.id.adView_linear);
		if(adsOptions){
			adView = AdManager.onResumeAd(this, adsOptions, adContainer, adView, adListener, UserAdsManager.getInstance(), prefs.getADMOBKey());
		}

	}

	public SwipeListView getListView() {
		return listView;
	}


	public void setListView(SwipeListView listView) {
		this.listView = listView;
	}
	
	/**
	 * The row is removed from the data list by the onDismiss callback registered in
	 * setListListener.
	 */
	public void removeCommentRowIfFlagged(int position) {
		if(listView != null){
			listView.dismiss(position);
		}
		
	}

	
	/**
	 * Created in initData and used by both the main thread and the send thread: it reports whether
	 * an image is attached and sends image replies.
	 */
	private CommentImageManager commentImageManager;
	
}
