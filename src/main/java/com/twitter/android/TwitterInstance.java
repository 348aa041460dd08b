/*
 * Lazily created singleton that holds a twitter4j client configured through OAuthHelper, plus the
 * share button, a login dialog and a polling runnable. A share-button tap runs startShareTwitter.
 * If an app user id exists, it first shows a login dialog; otherwise it goes straight to the
 * TwitterAuthorization activity, which gets the onlyAuth flag. beginAuthorization fetches and
 * caches a request token and returns its URL. authorized exchanges a verifier for an access token,
 * stores it and refreshes the button image. shutdown drops the singleton, while twitterLogout
 * clears tokens and stored ids but keeps the instance.
 */
package com.twitter.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.amazonsns.PushManager;
import com.daldetor.store.Preferences;
import com.daldetor.views.TwitterAuthorization;
import com.fennolin.guide.R;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterInstance {

	/**
	 * Values for setOnlyAuth; the flag is passed to the authorization activity under the key
	 * onlyAuth.
	 */
	public static final boolean ONLY_AUTH = true;
	public static final boolean AUTH_AND_POST = false;

	/**
	 * Set to null by shutdown, so the next getInstance builds a new instance from the context it
	 * is given.
	 */
	private static TwitterInstance instance;

	private Context activity;
	private Preferences prefs;
	private Twitter twitter;
	private OAuthHelper oAuthHelper;
	private RequestToken currentRequestToken;
	private ShareOnTwitterButton shareTwitterButton;
	private Intent authIntent;
	private Bundle bundle;
	private ShareTwitterOnClick twitterListener;
	private LoginSi loginSi;
	private LoginNo loginNo;
	private Dialog dialog;
	private Handler handler;
	private boolean onlyAuth;

	// Seconds spent waiting for the Twitter user id to be stored.
	private int seg = 0;

	/**
	 * Posted to the handler set through setHandler, so that handler must exist before this runs.
	 * It polls once a second for a stored Twitter user id. It sends message 0 as soon as the id
	 * appears, or message 1 on the 61st tick without one.
	 */
	public Runnable showTime = new Runnable() {

		@Override
		public void run() {
			
			seg += 1;
			
			// The count is reset whenever a run stops, so each new run starts from zero.
			if(seg > 60) {
				
				seg = 0;
				handler.sendEmptyMessage(1);
				handler.removeCallbacks(showTime);
			
			} else {
			
				// With no preferences there is nothing to poll, so polling stops without sending
				// any message.
				if(prefs == null) {
					
					seg = 0;
					handler.removeCallbacks(showTime);
					
				} else if(prefs.getAppUserTwitterId() == null) {
					
					// Reposting this same runnable is what makes the loop. For example, if the id
					// is stored before the fifth tick, that tick sends message 0.
					handler.postDelayed(this, 1000);
					
				} else {
					seg = 0;
					handler.sendEmptyMessage(0);
					handler.removeCallbacks(showTime);
				}
			}
		}

	};

	/**
	 * OAuth is configured on the client before any request token is fetched. authIntent and bundle
	 * are reused on every authorization launch.
	 */
	private TwitterInstance(Context act) {
		activity = act;
		prefs = Preferences.getInstance(act);
		twitter = new TwitterFactory().getInstance();
		oAuthHelper = new OAuthHelper(act,prefs);
		
		oAuthHelper.configureOAuth(twitter);
		authIntent = new Intent(activity,TwitterAuthorization.class);
		bundle = new Bundle();
		
		twitterListener = new ShareTwitterOnClick();
	}


	/**
	 * The context is used only when no instance exists yet; later calls return the current
	 * instance unchanged, even if given a different context.
	 */
	public static final TwitterInstance getInstance(Context act) {
		initialize(act);

		return instance;
	}


	private static void initialize(Context act) {

		if (instance == null) {

			instance = new TwitterInstance(act);
		}
	}


	public Preferences getPrefs() {
		return prefs;
	}


	public void setPrefs(Preferences prefs) {
		this.prefs = prefs;
	}

	public Context getActivity() {
		return activity;
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}
	
	public boolean getOnlyAuth() {
		return onlyAuth;
	}

	public void setOnlyAuth(boolean only) {
		onlyAuth = only;
	}

	public void shutdown() {
		shutdown(false);
	}
	
	/**
	 * Passing true leaves mention pushes on. Either way, the access token is cleared and this
	 * object's client is set to null, so old references to it can no longer reach Twitter.
	 */
	public void shutdown(boolean stillLogged) {

		instance = null;
		oAuthHelper.clearAccessToken();
		twitter = null;
		currentRequestToken = null;
		if(!stillLogged) {
			if (PushManager.isEnabled() && PushManager.isMentionsEnabled()) {
				PushManager.disableMentionsPush();
			}
		}
	}


	/**
	 * initTwitterShare reads authorization through the static instance, so this needs the
	 * singleton to be live.
	 */
	public void setShareOnTwitterButton(ShareOnTwitterButton botonShareTwitter) {

		shareTwitterButton = botonShareTwitter;
		initTwitterShare();
		shareTwitterButton.setShareListener(twitterListener);

	}


	public void initTwitterShare() {
		shareTwitterButton.init(instance.isAuthorized());
	}


	/**
	 * Runs only when the preferences report a true status; otherwise the preferences show their
	 * error message.
	 */
	public void startShareTwitter() {
		if (getPrefs() != null && prefs.getStatus()) {

			if(getPrefs().getAppUserId() != null) {
						
				initDialog();
				
				// The stored context is cast to Activity here, so it must be an Activity. The
				// dialog is skipped if that activity is finishing.
				if(dialog != null && !((Activity)getActivity()).isFinishing())
					dialog.show();

			} else {
				
				authOrPostTwitter();
			}

		} else {

			prefs.messageError();
		}
	}

	public String beginAuthorization() {

		String authenticationURL = null;
		try {

			// The request token is cached, so repeated calls return the same URL until shutdown or
			// logout clears it. A Twitter error gives null.
			if (currentRequestToken == null) {
				currentRequestToken = twitter.getOAuthRequestToken();
			}
			authenticationURL = currentRequestToken.getAuthenticationURL();

		} catch (TwitterException e) {

			e.printStackTrace();
		}

		return authenticationURL;
	}

	public Twitter getTwitter() {
		return twitter;
	}

	public boolean isAuthorized() {
		return oAuthHelper.hasAccessToken();
	}

	/**
	 * Relies on the request token the client fetched in beginAuthorization. Errors become an
	 * unchecked exception, and shareTwitterButton must already be set.
	 */
	public void authorized(String oauth_verifier) {

		try {
			AccessToken accessToken = twitter.getOAuthAccessToken(oauth_verifier);
			oAuthHelper.storeAccessToken(accessToken);

			shareTwitterButton.init(instance.isAuthorized());

		} catch (TwitterException e) {
			throw new RuntimeException("Unable to authorize", e);
		}
	}



	private void beginTwitterAuthorization() {
		// The bundle is cleared first so the extras carry only the current onlyAuth value.
		bundle.clear();
		bundle.putBoolean("onlyAuth", onlyAuth);
		authIntent.putExtras(bundle);
		activity.startActivity(authIntent);
	}

	
	public void postSimpleTweet(String post) {
		
		try
		{
			// The preferences' twitter-from text is appended to every post. Errors are only
			// printed, so callers get no failure signal.
			post += prefs.getTwitterFrom();
			StatusUpdate newStatus = new StatusUpdate(post);

			twitter.updateStatus(newStatus);
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
		}
		
	}
	
	
   /**
    * Returns null when the client has no authenticated user or the request fails, because both
    * exceptions are swallowed; getUserName does the same.
    */
   public String getUserIcon() {
   	
   	String iconUrl = null;
   	try {
    		//Se hace la consulta al servidor y se le dice qué usuario es.
         User user = twitter.showUser(twitter.getScreenName());
      	iconUrl = user.getBiggerProfileImageURL();
   		  
      	} catch (IllegalStateException ex) { 
			  
      	} catch (TwitterException e) {
			
      	}
      	
      	return iconUrl;
    }
   
   
   public String getUserName() {
   	
   	String name = null;
   	
   	try {
	    	name = twitter.getScreenName();

      } catch (TwitterException ex) { 
  	  
      } catch (IllegalStateException e) {

      }

	return name;
   }
   
	
	
	
	public class ShareTwitterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			startShareTwitter();
		}
	}


	public void authOrPostTwitter() {

		beginTwitterAuthorization();
	}
	
	public void setMessage(String mensaje){
        Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
    }


	/**
	 * No tweet source is queried; always returns null.
	 * @return null
	 */
	private String getLastTweet() {
		
		
		String lastTweet = null;
		
		return lastTweet;
	}
	
	
	public void setLastTweetFromHashTag(final TextView text) {

		// getLastTweet runs on a new thread and its result is applied on the view's thread through
		// text.post. Since it yields null, the no-tweets string, a space and the twitter-from text
		// are shown.
		new Thread(
					new Runnable() {
					
						@Override
						public void run() {
							
							final String tweet = getLastTweet();
							text.post(
								new Runnable() {
									
									@Override
									public void run() {
										
										if(tweet != null) {
											text.setText(tweet);
											Linkify.addLinks(text, Linkify.ALL);
										
										} else {
											
											text.setText(
												activity.getResources().getString(R.string.twitter_channel_no_tweets)
												+ " "
												+ prefs.getTwitterFrom()
											);
										}
										
									}
								}
							);
							
						}
					}
				).start();
	}
	
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * The button listeners are created once and reused; any earlier dialog is dismissed before a
	 * new one replaces it.
	 */
	private void initDialog() {
		
		if(loginSi == null)
			loginSi = new LoginSi();
		if(loginNo == null)
			loginNo = new LoginNo();
		
		if(dialog != null)
			dialog.dismiss();

		dialog = new AlertDialog.Builder(getActivity()).setTitle(
				R.string.login_on_twitter).setMessage(
						R.string.login_twitter_message).setCancelable(
								true).setPositiveButton(R.string.ok,
										loginSi).setNegativeButton(R.string.no,
												loginNo).create();
	}
	
	
	/**
	 * Starts authorization, then dismisses and forgets the dialog so the next share tap builds a
	 * fresh one.
	 */
	public class LoginSi implements DialogInterface.OnClickListener {
		
		
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {

			authOrPostTwitter();
			
			if(dialog != null) {
			
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	
	/**
	 * Cancels and forgets the dialog without starting authorization.
	 */
	public class LoginNo implements DialogInterface.OnClickListener {
		
		
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {

			if(dialog != null) {
			
				dialog.cancel();
				dialog = null;
			}
		}
   }

	
	public ShareOnTwitterButton getShareTwitterButton() {
		return shareTwitterButton;
	}
	
	public void setShareTwitterButton(ShareOnTwitterButton shareTwitterButton) {
		this.shareTwitterButton = shareTwitterButton;
	}
	
	
	/**
	 * Unlike shutdown, this keeps the singleton and its client. It removes the access token from
	 * both the helper and the client and clears the cached request token. It also resets the
	 * stored auth and Twitter id, and turns off mention pushes whenever push is enabled.
	 */
	public void twitterLogout() {
		
		
		oAuthHelper.clearAccessToken();
		twitter.setOAuthAccessToken(null);
		
		currentRequestToken = null;
		getPrefs().resetTwitterAuth();
		getPrefs().setAppUserTwitterId(null);

		if(PushManager.isEnabled()) {
			PushManager.disableMentionsPush();
		}
	}
	
}
