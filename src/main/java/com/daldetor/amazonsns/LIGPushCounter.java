/*
 * Keeps the mention count in a private shared-preferences file behind one lazily created instance,
 * so the count survives restarts; every change is written with a synchronous commit.
 */
package com.daldetor.amazonsns;

import android.content.Context;
import android.content.SharedPreferences;

public class LIGPushCounter {

	private SharedPreferences sharedPref;
	private static LIGPushCounter instance;
	public static final String MENTIONS_COUNT = "mentionsCount";
	public static final String MENTIONS_KEY = "mentions_key";
	
	
	  private LIGPushCounter(Context act) {
		  sharedPref = act.getSharedPreferences(MENTIONS_KEY ,Context.MODE_PRIVATE);				
	  }
	
 public static final LIGPushCounter getInstance(Context act) {
  initialize(act);
  return instance; 
 }
 
 private static void initialize(Context act){
  // Only the first context passed opens the preferences; contexts passed later are ignored.
  if (instance == null){
   instance = new LIGPushCounter(act);
  }
 }
 
 
  public void initMentionsCounter () {
		// -1 marks an absent key, so 0 is written only on first use and an existing count is kept.
		int count = sharedPref.getInt(MENTIONS_COUNT, -1);
		if(count == -1) {
			SharedPreferences.Editor editor = sharedPref.edit();							   
			editor.putInt(MENTIONS_COUNT, 0);
			editor.commit();
		} 
	}
	
  public void addMentionsCounter() {
		SharedPreferences.Editor editor = sharedPref.edit();		
		// The literal equals MENTIONS_COUNT; a missing count starts from 0, so the first call
		// stores 1.
		int addMention = sharedPref.getInt("mentionsCount", 0) + 1;
		editor.putInt(MENTIONS_COUNT, addMention);
		editor.commit();				
	}
	
  public int getMentionsCounter() {
		return sharedPref.getInt(MENTIONS_COUNT, 0);
	}
	
  public void resetMentionsCounter() {
		SharedPreferences.Editor editor = sharedPref.edit();		
		editor.putInt(MENTIONS_COUNT,0);
		editor.commit();
	}
	
	
	
}
