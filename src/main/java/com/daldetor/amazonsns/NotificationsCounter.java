package com.daldetor.amazonsns;

import com.fennolin.guide.R;

/**
 * In-memory counters only; they start at zero and reset whenever the process restarts.
 */
public class NotificationsCounter {
	
	//Push notifications number
	private static int numNotifications;
	private static int numMentions;
		
	//reset number of push (toast) notifications	
	public static void resetNotificationsCount(){
		numNotifications = 0;
	}
	
	//increase number of push (toast) notifications	
	public static void addNotificationCount(){
		numNotifications++;
	}
	
	//get number of push (toast) notifications	
	public static int getNotificationsCount(){
		return numNotifications;
	}
	
	// init counter variables
	public static void initNotificationCount(){
		// An int boxed to Integer is never null, so this branch never runs.
		if (  ((Integer)numNotifications) == null) {
			numNotifications = 0;
		}
	}
	
	//reset number of mentions notifications
	public static void resetMentionsCount(){
		numMentions = 0;
	}
	
	//increase number of mentions notifications
	public static void addMentionsCount(){
		numMentions++;
	}
	
	//get number of mentions notifications
	public static int getMentionsCount(){
		return numMentions;
	}
	
	// init counter variables
	public static void initMentionsCount(){
		if (  ((Integer)numMentions) == null) {
			numMentions = 0;
		}
	}
	
	//Get the icon to show depending in the number of notifications
	public static int loadNotificationsIcon(){
		
		int newNotifications = NotificationsCounter.getNotificationsCount();
		int icon;
		// Counts above 3 share one icon; zero or a negative count shows the selected icon.
		if(newNotifications>0){
				switch (newNotifications) {					
				case 1:
					icon = R.drawable.ic_tab_notifications_unselected_1;
					break;
				case 2:
					icon = R.drawable.ic_tab_notifications_unselected_2;
					break;
				case 3:
					icon = R.drawable.ic_tab_notifications_unselected_3;
					break;
				default:
					icon = R.drawable.ic_tab_notifications_unselected_33;
				}
		}else{
			icon = R.drawable.ic_tab_notifications_selected;
		}
		return icon;
		
	}
	
			
}
