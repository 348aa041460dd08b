/*
 * Coordinates push registration: a device token is obtained from GCM, then reported to a backend
 * through LIGPushWS, which answers with an amazonArn endpoint. That endpoint is kept in a private
 * SharedPreferences file together with the enabled flags. takeOff must run first, because it sets
 * the static context and preferences that every other method reads. The enable and disable calls
 * start AsyncTask chains: register leads to ligRegister on first launch or to ligUpdatePushState
 * afterwards, and unregister leads to ligUpdatePushState(false, false). Each task reads
 * preferences before it runs and writes results only from onPostExecute, and only when the server
 * returned an ARN.
 */
package com.daldetor.amazonsns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fennolin.guide.R;

import org.json.JSONObject;

public class PushManager
{
	// differentiate between registrationID and amazon endpoint
	public static final String REGISTRATION_ID = "registrationId";
	/**
	 * Also the field name read from the "device" object in the server's JSON reply.
	 */
	public static final String AMAZON_ARN = "amazonArn";

	// preferences to know if we are enabled
	public static final String PUSH_ENABLED = "pushEnabled";
	/**
	 * Both flags read as true when never written, so a fresh install reports push as enabled
	 * before any server call.
	 */
	public static final String PUSH_MENTIONS_ENABLED = "pushMentionsEnabled";	

	// Key to identify the SharedPreferences
	public static final String AMAZON_SNS_KEY = "Amazon_SNS_Properties";

	// Actions that clients can receive
	public static final String ACTION_REGISTER_DEVICE = "com.letitguide.amazonsns.REGISTER_DEVICE";
	public static final String ACTION_PUSH_RECEIVED = "com.letitguide.amazonsns.PUSH_RECEIVED";
	/**
	 * Returned by getAction for a null intent or any unrecognized action.
	 */
	public static final String NO_ACTION = "com.letitguide.amazonsns.ERROR";

	// The push notification type.
	public static final String PUSH_TYPE_BROADCAST = "broadcast";
	public static final String PUSH_TYPE_MENTION = "mention";
	
	// unique ID for notifications
	private static int IDGen = 0;

	/**
	 * Created lazily by shared(); all state in this class is static, so the instance itself
	 * carries none.
	 */
	private static PushManager instance = null;

	private static Context context;

	/**
	 * Replaced by the sender passed to takeOff; the one-argument takeOff passes the current value
	 * back in, so it keeps it.
	 */
	private static String gcmSender = "YOUR_GCM_SENDER_ID";

	// Mentions state requested by the caller that started the GCM register flow.
	private static boolean registerMentions = true;

	/**
	 * Null until takeOff runs; every static accessor and task below dereferences it.
	 */
	private static SharedPreferences sharedPref;

	private PushManager()
	{
	}

	public static PushManager shared()
	{
		if (instance == null)
		{
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Reads only the locally stored flag and never queries the server.
	 */
	public static boolean isEnabled()
	{
		return sharedPref.getBoolean(PUSH_ENABLED, true);
	}

	public static boolean isMentionsEnabled()
	{
		return sharedPref.getBoolean(PUSH_MENTIONS_ENABLED, true);
	}

	/**
	 * With no stored registration id, this starts the full GCM flow and saves the mentions choice
	 * for when that flow finishes. Otherwise it sends an update only while push is off, so calling
	 * it while enabled changes nothing, even if activeMentionsAlso differs from the stored flag.
	 */
	public static void enablePush(boolean activeMentionsAlso)
	{
		if (sharedPref.getString(REGISTRATION_ID, null) == null)
		{
		    	registerMentions = activeMentionsAlso;
		    	//Start comunication with GCM server, register and get the registration id
		    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		    	register(gcm);			
		}
		else
		{
			if (!isEnabled())
			    ligUpdatePushState(true, activeMentionsAlso);
		}		
	}
	
	/**
	 * Differs from enablePush only when already registered: it always reposts the device through
	 * ligRegister, whose result is stored only if no ARN is saved yet.
	 */
	public static void enablePushOnUpdateDB(boolean activeMentionsAlso)
	{
		if (sharedPref.getString(REGISTRATION_ID, null) == null)
		{
		    	registerMentions = activeMentionsAlso;
		    	//Start comunication with GCM server, register and get the registration id
		    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		    	register(gcm);			
		}
		else
		{
			ligRegister();
		}
	}

	/**
	 * Keeps push on and turns mentions on; the flags are written only if the server answers with
	 * an ARN.
	 */
	public static void enableMentionsPush()
	{
		ligUpdatePushState(true, true);
	}

	/**
	 * GCM unregistration runs first; the server update and the clearing of the registration id
	 * follow only if it succeeds.
	 */
	public static void disablePush()
	{
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);		
		unregister(gcm);
	}

	public static void disableMentionsPush()
	{
		ligUpdatePushState(true, false);
	}

	/**
	 * Take the plunge and set the context and the sender as well as a received ID
	 * @param context
	 * @param sender
	 */
	public void takeOff(Context context, String sender)
	{
		gcmSender = sender;
		PushManager.context = context;
		// getNextId draws a new value only while IDGen is zero or less, so repeated takeOff calls
		// keep the same id.
		IDGen = getNextId();
		sharedPref = context.getSharedPreferences(AMAZON_SNS_KEY, Context.MODE_PRIVATE);
	}

	public void takeOff(Context context)
	{
		takeOff(context, gcmSender);
	}

	/**
	 * Maps a GCM broadcast intent to this class's action constants.
	 */
	public static String getAction(Intent extras)
	{
		if (extras != null)
		{
			// intercept register device event
			if (extras.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
			{
				return ACTION_REGISTER_DEVICE;
			}
			// intercept receive push event
			if (extras.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
			{
				return ACTION_PUSH_RECEIVED;
			}
		}
		// if not matched then return the error action
		return NO_ACTION;
	}
	
	/**
	 * Runs gcm.register off the UI thread using the project number from resources. In
	 * onPostExecute it branches on the first_launch preference: true, or never written, goes to
	 * ligRegister; otherwise it goes to ligUpdatePushState with the saved registerMentions flag.
	 */
	private static void register(final GoogleCloudMessaging gcm)
	{
	    new AsyncTask<Object, Object, Boolean>()
	    {
	        boolean error = false;
	        String token = null;
	        @Override
	        protected Boolean doInBackground(Object... params)
	        {
	    		//Register with GCM
	    		try 
	    		{
	    			
	    			token = gcm.register(context.getString(R.string.project_number));
	    			Log.i("PUSH", "PushManager :: register : registrationId: " + token);
	    		} 
	    		catch (Exception e) 
	    		{	    			
	    			Log.i("PUSH", "PushManager :: register: Registration Error: " + e.getMessage());
	    			error = true;
	    		}
	    		
	    		// An already stored id is not overwritten; the later server call reads whatever id
	    		// is in preferences.
	    		if ((sharedPref.getString(REGISTRATION_ID, null) == null) && (!error))
	    		{
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(REGISTRATION_ID, token);
					editor.commit();
				}
	    		
	            return error;
	        }
	 
	        @Override
	        protected void onPostExecute(Boolean error)
	        {
	        	if (!error)
	    		{	        		
	        		// The key comes from a string resource and defaults to true; ligRegister sets
	        		// it to false once the server returns an ARN.
	        		boolean firstLaunch = sharedPref.getBoolean(context.getString(R.string.first_launch), true);	
		        	if (firstLaunch)
		        	{
		        		ligRegister();
		        	}
		        	else
		        	{
		        		ligUpdatePushState(true, registerMentions);
		        	}
	    		}
	    		else
	    		{
	    			Log.i("PUSH", "PushManager :: enablePush: error in GCM register");
	    		}
	        }
	    }.execute();
	}	
	
	/**
	 * POSTs the device (ARN, registration id, app version code) for the guide id and default
	 * language from Preferences, and yields the ARN from the reply's device object, or null.
	 */
	private static void ligRegister()
	{
	    new AsyncTask<Object, Object, String>()
	    {
	        private String regId = null;
	        private String amazonArn = null;
	        private Preferences prefs;
	        
	        @Override
	        protected void onPreExecute()
	        {
	    		// Preferences are read in onPreExecute on the UI thread, so doInBackground works
	    		// on that snapshot.
	    		regId = sharedPref.getString(REGISTRATION_ID, null);
	    		amazonArn = sharedPref.getString(AMAZON_ARN, null);
			    prefs = Preferences.getInstance(context);
	        }
	        
	        @Override
	        protected String doInBackground(Object... params)
	        {	        	
	        	String response = null;
	        	
	        	// With neither id stored, or no Preferences, no request is sent and null is
	        	// returned, which onPostExecute logs as an error.
	        	if (((regId != null) || (amazonArn != null)) && (prefs != null))
	        	{
		        	String json_put = LIGPushWS.createPostDeviceJSON(amazonArn, regId, Utils.getVersionCode(context));
		        	Log.i("PUSH", "PushManager :: ligRegister JSON put: " + json_put);		        	
		        	try
					{
						response = LIGPushWS.postDevice(prefs.getIdGuide(), prefs.getDefaultLanguage(), json_put);
						Log.i("PUSH", "PushManager :: ligRegister JSON get: " + response);
						
						JSONObject root = new JSONObject(response);				
						if (!root.getJSONObject("device").isNull(AMAZON_ARN))
						{
							response = root.getJSONObject("device").getString(AMAZON_ARN);
						}
						else
						{
							response = null;
						}
					}
					catch (Exception e) 
					{
						// Parse and network errors clear the response, so onPostExecute treats them
						// as failure.
						response = null;
						e.printStackTrace();
					}
	        	}
	        	
	        	return response;
	        }
	        
	        @Override
	        protected void onPostExecute(String result)
	        {
	        	if ((isCancelled()) || (result == null))
	    		{ 
	    			Log.i("PUSH", "PushManager :: enablePush: error!");
	    		}
	        	else
	        	{
	        		// Only the first successful registration is recorded; if an ARN is already
	        		// saved, the new result is only logged and no flags change.
	        		if (sharedPref.getString(AMAZON_ARN, null) == null)
	        		{
			        	SharedPreferences.Editor editor = sharedPref.edit();
			        	editor.putString(AMAZON_ARN, result);	
			        	editor.putBoolean(PUSH_ENABLED, true);
			        	editor.putBoolean(PUSH_MENTIONS_ENABLED, true);
			        	editor.putBoolean(context.getString(R.string.first_launch), false);
			        	editor.commit();
	        		}
	
		            Log.i("PUSH", "PushManager :: enablePush: ok!");
	        	}
	        }
	    }.execute();
	}	
	
	private static void unregister(final GoogleCloudMessaging gcm) 
	{
	    new AsyncTask<Object, Object, Boolean>()
	    {
	        boolean error = false;
	        
	        @Override
	        protected Boolean doInBackground(Object... params)
	        {
	    		//Unregister with GCM
	    		try {
	    			
	    			gcm.unregister();
	    		} 
	    		catch (Exception e) 
	    		{
	    			Log.i("PUSH", "PushManager :: unregister: Unregistration Error: " + e.getMessage());
	    			e.getMessage();
	    			error = true;
	    		}
	    		
	            return error;
	        }
	 
	        @Override
	        protected void onPostExecute(Boolean error)
	        {
	        	if (!error)
	    		{
	        		ligUpdatePushState(false, false);		        		
	    		}
	    		else
	    		{
	    			Log.i("PUSH", "PushManager :: unregister: error in GCM unregister");
	    		}
	        }
	    }.execute();
	}	
	
	/**
	 * PUTs the requested push and mentions flags and, on an ARN reply, stores both flags.
	 * Disabling clears REGISTRATION_ID but keeps the ARN. A later enablePush therefore goes
	 * through GCM register again and, with first_launch already false, comes back here with the
	 * stored ARN.
	 */
	private static void ligUpdatePushState(final boolean enablePush, final boolean enabledMentionsPush)
	{
	    new AsyncTask<Object, Object, String>()
	    {
	        private String regId = null;
	        private String amazonArn = null;
	        private Preferences prefs;

	        @Override
	        protected void onPreExecute()
	        {
	    		regId = sharedPref.getString(REGISTRATION_ID, null);
	    		amazonArn = sharedPref.getString(AMAZON_ARN, null);		
			    prefs = Preferences.getInstance(context);
	        }
	        
	        @Override
	        protected String doInBackground(Object... params)
	        {
	        	String response = null;
	        	
	        	if (((regId != null) || (amazonArn != null)) && (prefs != null))
	        	{
		        	String json_put = LIGPushWS.createPutDeviceJSON(amazonArn, regId, enablePush, enabledMentionsPush, Utils.getVersionCode(context));		        	
		        	try
					{
						response = LIGPushWS.putDevice(prefs.getIdGuide(), prefs.getDefaultLanguage(), json_put);
						
						JSONObject root = new JSONObject(response);				
						if (!root.getJSONObject("device").isNull(AMAZON_ARN))
						{
							response = root.getJSONObject("device").getString(AMAZON_ARN);
						}
						else
						{
							response = null;
						}
					}
					catch (Exception e) 
					{						
						response = null;
						e.printStackTrace();
					}
	        	}
	        	
	        	return response;
	        }
	        
	        @Override
	        protected void onPostExecute(String result)
	        {
	        	if ((!isCancelled()) && (result != null))
	    		{	        		
		        	SharedPreferences.Editor editor = sharedPref.edit();
		        	if (!enablePush)
		        	{
		        		//Reset de value of shared preferences
		        		editor.putString(REGISTRATION_ID, null);
		        		Log.i("PUSH", "PushManager :: updatePushState: disabled ok!");
		        	}
		        	else
		        	{
		        		editor.putString(AMAZON_ARN, result);
		        		Log.i("PUSH", "PushManager :: updatePushState: enabled ok!");
		        	}
		        	editor.putBoolean(PUSH_ENABLED, enablePush);
		        	editor.putBoolean(PUSH_MENTIONS_ENABLED, enabledMentionsPush);
		        	editor.commit();
	    		}	        	
	        }
	    }.execute();
	}
	
	/*
	 * Return the registered Context for the library.
	 */
	public static Context getContext()
	{
		return PushManager.context;
	}
	
	/**
	 * Returns true or false, depending on whether the context is ready.
	 * 
	 * @return true if context not null.
	 */
	public static boolean isContextReady()
	{
		return PushManager.context != null;
	}
	
	/**
	 * Returns the cached id once it is positive; only a value of zero or less triggers
	 * IDGenerator.nextID().
	 */
	public static int getNextId()
	{		
		if (IDGen <= 0)
			IDGen =  IDGenerator.nextID();
		
		return IDGen;
	}
}
