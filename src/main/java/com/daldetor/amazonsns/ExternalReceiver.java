/*
 * Handles push broadcasts. For a received push, it copies the intent extras into a map and
 * branches on the "type" value. Each branch shows a status-bar notification and raises either the
 * broadcast count or the mention count. A broadcast is also saved as a timestamped database row
 * and refreshed in the menu. Because the counters are read in buildNotification before onReceive
 * increments them, that method adds one to reflect the push being handled. A register-device
 * action goes to handleRegistration instead.
 */
package com.daldetor.amazonsns;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.daldetor.database.aGuideDatabase;
import com.daldetor.views.LetItGuideSplashActivity2;
import com.daldetor.views.fragments.MenuFragment;
import com.fennolin.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ExternalReceiver extends BroadcastReceiver  {

	 /**
	  * Passed to buildNotification and stored in the launch intent's "type" extra: true marks a
	  * broadcast and false a mention.
	  */
	 public static final boolean PUSH_TYPE_BROADCAST = true;
     public static final boolean PUSH_TYPE_MENTION = false;
    
	 @Override
	 public void onReceive(Context context, Intent intent) {		 
		  Log.i("PUSH", "ExternalReceiver :: onReceive");		  
		  Bundle extras = intent.getExtras();
		  String action = PushManager.getAction(intent);
		    		    		  
		  if ("com.letitguide.amazonsns.PUSH_RECEIVED".equals(action)) {
			  	Log.i("PUSH", "ExternalReceiver :: ACTION_PUSH_RECEIVED");
			 			  
		  	    HashMap<String,String> values = getKeys(extras);		  	    
	            // A push with no "type" extra matches neither branch and is ignored.
	            if ("broadcast".equals(values.get("type"))) {	            	
	                buildNotification(context, values, PUSH_TYPE_BROADCAST);
	                //Add notification to BBDD
	                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					Date fechaAmpliada = new Date();
					String fecha = sdf.format(fechaAmpliada);
					aGuideDatabase db = aGuideDatabase.getInstance(context);
					db.insertNotification(fecha, values.get("title"), values.get("message"));					
					//Update notifications counter
	                NotificationsCounter.addNotificationCount();
	                MenuFragment.updateNotificationscon();        
	            } else if ("mention".equals(values.get("type"))) {	            
	                buildNotification(context, values, PUSH_TYPE_MENTION);
	                //Update mentions counter
	                LIGPushCounter.getInstance(context).addMentionsCounter();
	                MenuFragment.updateMentionsIcon();
	            }  	  
		  } else if ("com.letitguide.amazonsns.REGISTER_DEVICE".equals(action)) {
			  Log.i("PUSH", "ExternalReceiver :: ACTION_REGISTER_DEVICE");
			  handleRegistration(context, intent);
		 }
	}
	
	private HashMap<String, String> getKeys(Bundle extras) {
		HashMap<String,String> values = new HashMap<String,String>();
		// Every extra is copied, but Bundle.getString returns null for a value that is not a
		// String, so such keys map to null.
		Iterator<String> i = extras.keySet().iterator();
		while (i.hasNext()) {
			 String key = i.next();
			 values.put(key, extras.getString(key));
		}		
		return values;
	}
	
	private void buildNotification(Context context, HashMap<String,String> values, boolean pushType) {
		// An empty map, meaning a push with no extras, produces no notification.
		if ((values!=null) && (values.size()!=0)) {
		    NotificationCompat.Builder mBuilder =
		            new NotificationCompat.Builder(context);
		    //set icon who appears in notification bar
		    mBuilder.setSmallIcon(R.drawable.iconaguide); 
		    mBuilder.setWhen(System.currentTimeMillis());
		    mBuilder.setOngoing(true);
		    mBuilder.setContentTitle(values.get("title"));
		    Intent resultIntent = new Intent();
		    resultIntent.setClass(context, LetItGuideSplashActivity2.class);
		    
		    // NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP
		    // reuses the splash activity if it is already on top.
		    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		    		Intent.FLAG_ACTIVITY_SINGLE_TOP |
		    		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    resultIntent.putExtra("type", pushType);
		    
		    // The request code differs per push type, so each type keeps its own
		    // PendingIntent and its own "type" extra.
		    PendingIntent resultPendingIntent = PendingIntent.getActivity(
		  		      context,  
		  		      pushType ? 1 : 0,   
		  		      resultIntent,  
		  		      PendingIntent.FLAG_UPDATE_CURRENT
		    );
		    mBuilder.setContentIntent(resultPendingIntent);
		    
		    //getting number of notifications
		    int notifications = 0;		    
		    if (pushType) {			    	
		    	// Example: with no broadcasts counted yet, notifications is 1 and the push's own
		    	// message is shown. With two already counted, it is 3 and the text becomes the
		    	// formatted messages-count string for 3.
		    	notifications = NotificationsCounter.getNotificationsCount() + 1;
		    	if(notifications==1) {
		    		mBuilder.setContentText( values.get("message"));
		    	} else {
		    		Resources res = context.getResources();			    		
		    		String notifications_count = res.getString(R.string.number_push_messages, notifications);			    		
			        mBuilder.setContentText(notifications_count);
		    	}
		    } else {
		    	notifications = LIGPushCounter.getInstance(context).getMentionsCounter() + 1;
		    	
		    	if(notifications==1) {
		    		mBuilder.setContentText( values.get("message"));
		    	} else {
		    		Resources res = context.getResources();			    		
		    		// The plural form is chosen by the count, and the count is also passed as the
		    		// format argument.
		    		String new_count = res.getQuantityString(R.plurals.new_mentions_plural, notifications, notifications);	
			        mBuilder.setContentText(new_count);
		    	}
		    }
		    		    		    
		    //setting number of notifications
		    mBuilder.setNumber(notifications);
		    
		    Notification noti = mBuilder.getNotification();
		    // Assignment replaces the flags the builder set, so together with the show-lights flag
		    // added below, the notification auto-cancels when tapped.
		    noti.flags = Notification.FLAG_AUTO_CANCEL;//16;
		    
		    // Defaults are cleared so only sound comes from the system. The vibration alternates
		    // 100 ms waits with 250 ms pulses, and the green LED blinks 300 ms on and 1000 ms off.
		    noti.defaults = 0;
			noti.vibrate = new long[] { 100, 250, 100, 250 };
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.ledARGB = 0xff00ff00;
			noti.ledOnMS = 300;
			noti.ledOffMS = 1000;
			noti.flags |= Notification.FLAG_SHOW_LIGHTS;
			NotificationManager  mNotificationManager = (NotificationManager ) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id comes from PushManager.getNextId; notify replaces any notification already
			// shown under the same id.
			mNotificationManager.notify(PushManager.getNextId(), noti);
		}
	}
	
	private String replaceComilla(String Str) {
		String result = "";
		if (Str != null) {
			// Doubles single quotes as SQL string literals require, so it's becomes it''s; null
			// gives an empty string.
			result = Str.replace("'", "''");
		}
		return result;
	}
	
	private void handleRegistration(Context context, Intent intent) {
		  String registration = intent.getStringExtra("registration_id");
		   if (intent.getStringExtra("error") != null) {
		        // Registration failed
		   } else if (intent.getStringExtra("unregistered") != null) {
		        // Unregistration done
		  } else if (registration != null) { 
		          // Registration done
		   }
	}
}
