/*
 * Keeps one shared Facebook session helper that logs the user in, shares feed posts and sends the
 * user's profile through WSHttp. The first getInstance call reads the app id from assets, creates
 * or resumes the active Session and attaches one status callback. That callback tracks whether the
 * session is open, creates the profile when a token exists but no app user id is stored, and
 * resumes a share that was waiting on login or publish permission. Login and share buttons are
 * wired through setLoginButton and setShareOnFacebookButton, which need prefs set first. After the
 * profile upload, showTime polls for the stored user id and reports through the handler the caller
 * supplies.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.daldetor.amazonsns.PushManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.model.ProfileJSON;
import com.daldetor.views.fragments.social.model.ProfileParserJSON;
import com.daldetor.webservices.WSHttp;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.twitter.android.TwitterInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInstance {
	/**
	 * Created by the first getInstance call; the activity passed on later calls is ignored.
	 */
	private static FacebookInstance instance;
	/**
	 * Filled by loadFacebookKeys from api_key; null when the asset can't be read, which makes the
	 * constructor show a warning instead of setting up a session.
	 */
	public static String APP_ID = null;
	private static final List<String> PERMISSION_PUBLISH = Arrays.asList("publish_actions");
	/**
	 * When true, the constructor logs the SHA digests of the app's signing certificates.
	 */
	public static boolean ENABLE_HASH_KEY = false;
	/**
	 * Mirrors the last state the session callback saw; LoginOnClick uses it to choose between
	 * logging in and logging out.
	 */
	private boolean sessionOpened = false;
	/**
	 * Set when a share is requested; the callback resumes the share on the next open session, and
	 * writePost clears it.
	 */
	private boolean pendingShare = false;
	/**
	 * Set while publish permission has been requested; a second pass through
	 * initShareActionOnClick still without the permission clears both flags, so the request isn't
	 * repeated.
	 */
	private boolean pendingPublishReauthorization = false;
	
	private Activity activity;
	private Preferences prefs;
	private Facebook facebook;
	private AsyncFacebookRunner asyncRunner;
    private FacebookInfoPost infoPost;
    private ShareOnFacebookButton shareButton;
    private LoginButton loginButton;
    private Handler handler;
    private String profileJSON;
    private Resources res;
    private LoginSi loginSi;
    private LoginNo loginNo;
    private Dialog dialog;
    
    /**
     * Attached to the active session by the constructor and passed to each openForRead here, so it
     * runs on every state change of these logins.
     */
    private Session.StatusCallback callback = new Session.StatusCallback(){
    	
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			sessionOpened = session.isOpened();
			// prefs starts null and is filled lazily from the activity; with neither available
			// there is nothing to update, so the rest is skipped.
			if(prefs == null && activity != null){
				prefs = Preferences.getInstance(activity);
			}else if(prefs == null){
				return;
			}
			
			if(sessionOpened){
				
				// The profile is created only while no app user id is stored; once the server
				// reply stores one, later callbacks skip this.
				if(FacebookInstance.instance != null && FacebookInstance.instance.getAccessToken() != null && prefs.getAppUserId() == null){
					createUserProfile();
				}
			} else {
				// Any state other than opened, closing included, forgets the app user id.
				prefs.setAppUserId(null);
			}
			
			if(loginButton != null){
				Log.v("facebook", "callback::LoginButton::updateView");
				loginButton.updateView();
			}
			
			// pendingShare is checked first; re-entering initShareActionOnClick then posts, gives
			// up or asks for permission, depending on what was granted.
			if (session.isOpened() && pendingShare) {
				initShareActionOnClick();
            } else if (session.isOpened() && pendingPublishReauthorization) {
            	writePost();
            }
		}
    };
	
	private int seg = 0;
	// Polls once a second (up to 60 times) until the user profile id is stored
	private Runnable showTime = new Runnable() {
		
		@Override
		public void run() {
			
			seg++;
			
			// Message 1 is sent once the count passes 60 and message 0 as soon as an app user id
			// is stored; without prefs the poll stops with no message.
			if(seg > 60){
				handler.sendEmptyMessage(1);
				handler.removeCallbacks(showTime);
			}else if(prefs == null){
				handler.removeCallbacks(showTime);
			}else if(prefs.getAppUserId() == null){
				handler.postDelayed(this, 1000);
			}else{
				handler.sendEmptyMessage(0);
				handler.removeCallbacks(showTime);
			}
		}
	};
	
	/**
	 * Positive button of the login prompt: opens or replaces the active session for reading, then
	 * closes the prompt.
	 */
	public class LoginSi implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialogInterface, int i) {
			Session session = Session.getActiveSession();
			
			if(pendingShare){
				// A fresh session that was never opened is opened in place; a closed or already
				// opened one is replaced through openNewSession.
				if(!session.isOpened() && !session.isClosed()){
		            session.openForRead(new Session.OpenRequest(activity)
		                    .setCallback(callback));
		        } else {
		            openNewSession(session.getApplicationId());
		        }
			}else{
				if(!session.isOpened() && !session.isClosed()){
		            session.openForRead(new Session.OpenRequest(activity)
		                    .setCallback(callback));
		        } else {
		            openNewSession(session.getApplicationId());
		        }
			}
        	
        	// Nulling the field makes initDialog build a new prompt next time.
        	if(dialog != null){
        		dialog.dismiss();
        		dialog = null;
        	}
		}
	}
	
	/**
	 * Negative button of the login prompt: cancels it without logging in.
	 */
	public class LoginNo implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialogInterface, int i) {
			if(dialog != null){
				dialog.cancel();
				dialog = null;
			}
		}
	}
	
	/**
	 * Sends profileJSON off the UI thread; on a reply it stores the returned user id and starts
	 * the showTime poll.
	 */
	private class CreateProfileDataTask extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			
			String response = null;
			
			try {
				
				aGuideDatabase bd = aGuideDatabase.getInstance(getActivity());
				
				// Without a true status, preferences or database, the task cancels itself, so
				// AsyncTask calls the empty onCancelled instead of onPostExecute.
				if(getPrefs()!=null && getPrefs().getStatus() && bd != null){
					response = WSHttp.createUserProfile(profileJSON, bd.getGuideApiID());
				} else {
					response = "[]";
					this.cancel(true);
				}
					
			} catch (UnsupportedEncodingException e) {
				// Any exception leaves response null, which getProfileDetailResponse ignores.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String resultado) {
			
			if(!this.isCancelled() && (prefs != null && getActivity()!=null)){
				getProfileDetailResponse(resultado);
				// The poll only starts when a handler was supplied through setHandler.
				if(getHandler() != null)
					getHandler().postDelayed(showTime, 1000);
			}
		}

		@Override
		protected void onCancelled() {}
	}
	
	private CreateProfileDataTask loaderProfile;
	
	/**
	 * Returns the single shared instance, creating it with this activity on the first call.
	 */
	public static final FacebookInstance getInstance(Activity activity){
		initialize(activity);
		return instance;
	}

	private static void initialize(Activity activity){
		if(instance == null){
			instance = new FacebookInstance(activity);
		}
	}
	
	private FacebookInstance(final Activity activity){
		this.loadFacebookKeys(activity);
		
		if(FacebookInstance.ENABLE_HASH_KEY){
			this.createHashKeySignature(activity);
		}
		
		// With no app id only the warning is shown; activity, resources and session stay unset.
		if(APP_ID == null){
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
			alertBuilder.setTitle("Warning");
			alertBuilder.setMessage("Facebook Applicaton ID must be " + "specified before running this example: see Example.java");
			alertBuilder.create().show();
		}else{
			this.activity = activity;
			// The callback fills prefs from the activity later; setPrefs can set it sooner.
			this.prefs = null;
			this.infoPost = null;
	    	
				Session session = Session.getActiveSession();
	    		
		        if (session == null) {
		        		Log.v("facebook", "null");
			    	if (session == null) {
			            session = new Session.Builder(this.activity).setApplicationId(APP_ID).build();
			        }
			        Session.setActiveSession(session);
			        // A token cached from an earlier login is reopened here without any UI, so a
			        // returning user starts logged in.
			        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
		    			session.openForRead(new Session.OpenRequest(activity).setCallback(callback));
			        } 
		        }
		        // Runs whether the session was just built or already existed, so the callback also
		        // hears about a session created elsewhere.
		        Session.getActiveSession().addCallback(callback);
		        
		        this.res = this.activity.getResources();
		}
	}

	public FacebookInfoPost getInfoPost() {
		return infoPost;
	}
	
	public void setInfoPost(FacebookInfoPost infoPost) {
		this.infoPost = infoPost;
	}

	public Preferences getPrefs() {
		return prefs;
	}
	
	public void setPrefs(Preferences prefs) {
		this.prefs = prefs;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * prefs must be set before this, since its save-account flag is copied onto the button.
	 */
	public void setShareOnFacebookButton(ShareOnFacebookButton botonShare){
		this.shareButton = botonShare;
		this.shareButton.setStoreConfig(prefs.getSaveFacebookAccount());
		this.initShare();
		this.shareButton.setShareListener(new ShareOnClick());
	}

	public void initShare(){
		this.shareButton.init(this.facebook);
	}

	/**
	 * Entry point for sharing from the button, startShareFacebook and the session callback. Trace
	 * with an open session lacking publish permission: the first pass sets both flags and requests
	 * it; the callback calls back in, and the second pass either posts or, still lacking it,
	 * clears both flags and stops.
	 */
	private void initShareActionOnClick(){
		if(this.prefs.getStatus()){
			this.pendingShare = true;
	    	Session session = Session.getActiveSession();
	    	
	    	if(session.isOpened()){
	    		Log.v("facebook", "valida");
	    		if(this.hasPublishPermission()){
	    			this.pendingPublishReauthorization = false;
	                 this.writePost();
	             } else if (this.pendingShare && this.pendingPublishReauthorization) {
	    			 this.pendingPublishReauthorization = false;
	    			 this.pendingShare = false;
	             } else {
	            	 this.pendingPublishReauthorization = true;
	            	 session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this.activity, PERMISSION_PUBLISH));
	             }
	    	}
	    	else{
	    		// A stored Twitter user id makes the user confirm through the prompt before the
	    		// Facebook login starts.
	    		if(this.getPrefs() != null && this.getPrefs().getAppUserTwitterId() != null){
	    			this.initDialog();

	    			if(this.dialog != null && !this.getActivity().isFinishing()){
	    				this.dialog.show();
	    			}
	    		} else {
	        		// pendingShare stays true, so once this login opens the session the callback
	        		// comes back here and continues the share.
	        		if(!session.isOpened() && !session.isClosed()){
	                    session.openForRead(new Session.OpenRequest(this.activity)
	                            .setCallback(callback));
	                } else {
	                    openNewSession(session.getApplicationId());
	                }
	        	}
	    	}
		}else{
			this.prefs.messageError();
		}
	}
	public void startShareFacebook(){
		this.initShareActionOnClick();
	}
	/**
	 * True only with an active session that has been granted publish_actions.
	 */
	private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
	
	/**
	 * A closed session can't be opened again: a new one for the same app takes its place and is
	 * opened for reading.
	 */
	private void openNewSession(String appId) {
		Session newSession = new Session.Builder(activity).setApplicationId(appId).build();
		Session.setActiveSession(newSession);
		newSession.openForRead(new Session.OpenRequest(activity).setCallback(callback));
	}

	/**
	 * Needs prefs set first, as setShareOnFacebookButton does.
	 */
	public void setLoginButton(LoginButton botonLogin){
		this.loginButton = botonLogin;
		this.loginButton.setStoreConfig(this.prefs.getSaveFacebookAccount());
		this.initLogin();
		this.loginButton.setLoginListener(new LoginOnClick());
	}
	
	public void initLogin(){
		Session session = Session.getActiveSession();
		
		this.loginButton.init(session);
	}
	
	
	/**
	 * Toggles on sessionOpened rather than asking the session: logged out, it logs in, first
	 * asking when a Twitter id is stored; logged in, it closes the session and clears its token,
	 * after which the callback clears the app user id.
	 */
	private final class LoginOnClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
        	if(prefs.getStatus()){
	        	Session session = Session.getActiveSession();
	            if (!sessionOpened) {
	                if(getPrefs() != null && getPrefs().getAppUserTwitterId() != null){
		            	initDialog();
		            	
		            	if(dialog != null && !getActivity().isFinishing()){
		            		dialog.show();
		            	}	
	                }else{
		            	if(!session.isOpened() && !session.isClosed()){
		                    session.openForRead(new Session.OpenRequest(activity).setCallback(callback));
		                } else {
		                    openNewSession(session.getApplicationId());
		                }
	                }
	            } else {
	                if (!session.isClosed()) {
	                    session.closeAndClearTokenInformation();
	                }
	            }
        	}else{
        		prefs.messageError();
        	}
        }
    }

    public void logoutFacebook(){
	    	this.logoutFacebook(false);
	}
    	
	/**
	 * Closing clears the cached token so the constructor won't reopen it later; with stillLogged
	 * true the mentions push setting is left as it is.
	 */
	public void logoutFacebook(boolean stillLogged){
		Session session = Session.getActiveSession();
        if (!session.isClosed()) {
        	session.closeAndClearTokenInformation();
        }
        
    	if(getPrefs() != null)
    		getPrefs().setAppUserId(null);
    	
    	// Disable mentions push
		if(!stillLogged){
			if(PushManager.isEnabled() && PushManager.isMentionsEnabled()){
	    		PushManager.disableMentionsPush();
	    	}
    	}
	}

	/**
	 * infoPost must be set first; its name, description, link and icon fill the feed dialog.
	 * pendingShare is cleared before the dialog shows, so a later callback doesn't start the same
	 * share again.
	 */
	public void writePost(){
		Bundle params = new Bundle();
		params.putString("name", this.infoPost.getName());
		params.putString("description", this.infoPost.getDescription());
		params.putString("link", this.infoPost.getLink());
		params.putString("picture", this.infoPost.getIcon());
		
		this.pendingShare = false;
		
		WebDialog feedDialog = (
		    new WebDialog.FeedDialogBuilder(this.getActivity(),
		        Session.getActiveSession(),
		        params))
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		            @Override
		            public void onComplete(Bundle values,
		                FacebookException error) {
		                if (error == null) {
		                    // The story was posted if a post id came back
		                    final String postId = values.getString("post_id");
		                    
		                    if (postId != null) {
		                    	Toast.makeText(getActivity(), com.fennolin.guide.R.string.post, Toast.LENGTH_SHORT).show();
		                    } else {
		                        // User clicked the Cancel button
		                        Toast.makeText(getActivity().getApplicationContext(), 
		                        		com.fennolin.guide.R.string.noPost, 
		                        		Toast.LENGTH_SHORT).show();
		                    }
		                } else if (error instanceof FacebookOperationCanceledException) {
		                    // User clicked the "x" button
		                	Toast.makeText(getActivity().getApplicationContext(), 
		                    		com.fennolin.guide.R.string.noPost, 
		                    		Toast.LENGTH_SHORT).show();
		                } else {
		                    // Generic, ex: network error
		                	Toast.makeText(getActivity().getApplicationContext(), 
		                    		"Error posting story", 
		                    		Toast.LENGTH_SHORT).show();
		                }
		            }

		        })
		        .build();
		feedDialog.show();
	}
	
	
	public void setMessage(final String mensaje){
		// Posting to the UI thread lets this be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
            	Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();
            }
        });
	}

	 public String getAccessToken(){
		Session session = Session.getActiveSession();
		// Null unless the session is open, so a cached but unopened token is never returned.
		return session.isOpened() ? session.getAccessToken() : null;
	 }

    /**
     * Reads facebook.properties from assets; default link, description and icon are written to
     * preferences only when present, so missing keys keep the values already stored.
     */
    private void loadFacebookKeys(Activity activity) {
    	try {
			Properties props = new Properties();
	       	InputStream is = activity.getAssets().open("facebook.properties");
	       	props.load(is);
	       	FacebookInstance.APP_ID = props.getProperty("api_key");
	       	
	       	//Default Share Vars
	       	final String defaultLink = props.getProperty("default_link");
	    	final String defaultDescription = props.getProperty("description");
	    	final String defaultIcon = props.getProperty("default_link_icon");
	    	
	    	if(defaultLink != null)
        		Preferences.getInstance(activity).setSaveFacebookLink(defaultLink);
        	if(defaultDescription != null)
        		Preferences.getInstance(activity).setSaveFacebookDescription(defaultDescription);
        	if(defaultIcon != null)
        		Preferences.getInstance(activity).setSaveFacebookIcon(defaultIcon);
        	
	    	is.close();
		} catch (Exception e) {
			// Any failure, such as a missing asset, leaves APP_ID null, which the constructor
			// reports.
			FacebookInstance.APP_ID = null;
		}
    }
    
    /**
     * Must be called from the activity's onActivityResult so the session can finish a login or
     * permission request.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data){
    	Session.getActiveSession().onActivityResult(this.activity, requestCode, resultCode, data);
    }
    
    private void createHashKeySignature(Activity activity) {
    	try {
	        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
	        // Logs one Base64 SHA digest per signing certificate under the KeyHash tag.
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:",Base64.encodeToString(md.digest(), Base64.DEFAULT));
	            }
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.d("KeyHash:",e.getMessage());
	    } catch (NoSuchAlgorithmException e) {
	    	Log.d("KeyHash:",e.getLocalizedMessage());
	    }
	}
    
    public void createUserProfile(){
		try {
			// Round-tripping through JSONObject rejects malformed text before the upload; the task
			// reads the result from profileJSON.
			String formatProfile = this.createJSONProfile(instance.getAccessToken(), this.prefs.getShareFacebookMessage());
			
			JSONObject profile = new JSONObject(formatProfile);
			this.profileJSON = profile.toString();
			
			this.loaderProfile = new CreateProfileDataTask();
			this.loaderProfile.execute();
		}catch (JSONException ex) {
			ex.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	/**
	 * Example with token T, sharing on, no push values stored, unique code U and version 7:
	 * {"facebookAccessToken":"T", "facebookShare":true, "udid":"U", "device":"android",
	 * "appVersion":"7"}. appVersion is always written last, so no entry is followed by a dangling
	 * comma.
	 */
	private String createJSONProfile(String facebookToken, boolean facebookState){
		String formatComment = "{";
		
		if(facebookToken != null){
			formatComment += "\"facebookAccessToken\":\"" + facebookToken + "\", ";
			formatComment += "\"facebookShare\":" + facebookState + ", ";
		}
		
		SharedPreferences sharedPref = getActivity().getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE);
		String registrationId = sharedPref.getString("registrationId", null);
		String amazonArn = sharedPref.getString("amazonArn", null);
		
		if(registrationId != null){
			formatComment += "\"registrationId\":\"" + registrationId + "\", ";
		}
		
		if(amazonArn != null){
			formatComment += "\"amazonArn\":\"" + amazonArn + "\", ";
		}
	
		formatComment += "\"udid\":\"" + Utils.getUniqueCode(activity) + "\", ";
		formatComment += "\"device\":\"android\", ";
		formatComment += "\"appVersion\":\""+Utils.getVersionCode(getActivity())+"\"";
	
		formatComment += "}";
		
		return formatComment;
	}
	
	private void getProfileDetailResponse(String result){
		if(result!=null) {
			ProfileParserJSON detalleItem = new ProfileParserJSON(result);
			
			detalleItem.parseProfileJSON();			
			ProfileJSON aItem = detalleItem.getProfileJSON();
			
			if(aItem!=null){
				// A profile id of 0 stores nothing, so showTime keeps polling until it gives up;
				// an id of 42 is stored as "42".
				if(aItem.getUserProfileID() != 0){
					getPrefs().setAppUserId(Integer.toString(aItem.getUserProfileID()));
					try{
						if(PushManager.isEnabled() && !PushManager.isMentionsEnabled()) {
							PushManager.enableMentionsPush();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Storing a Facebook user id ends the Twitter login: its auth and user id are
					// cleared and its instance shut down.
					getPrefs().resetTwitterAuth();
					getPrefs().setAppUserTwitterId(null);
					TwitterInstance.getInstance(getActivity()).shutdown(true);
    	    	}
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Receives showTime's 0 or 1 message; without a handler no poll is started.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Builds the listeners and the prompt once; the prompt is reused until one of its buttons
	 * closes it and nulls the field.
	 */
	private void initDialog(){
    	if(loginSi == null){
    		loginSi = new LoginSi();
    	}
    	
    	if(loginNo == null){
    		loginNo = new LoginNo();
    	}
    	
    	if(dialog == null){
    		dialog = new AlertDialog.Builder(getActivity())
    			.setTitle(com.fennolin.guide.R.string.login_on_facebook)
    			.setMessage(com.fennolin.guide.R.string.login_facebook_message)
    			.setCancelable(true)
    			.setPositiveButton(com.fennolin.guide.R.string.ok, loginSi)
    			.setNegativeButton(com.fennolin.guide.R.string.no, loginNo)
    			.create();    		
    	}
    }
	
	/**
	 * Sends share button clicks into initShareActionOnClick.
	 */
	public class ShareOnClick implements View.OnClickListener{
		public void onClick(View v){
			initShareActionOnClick();
		}
	}
}
