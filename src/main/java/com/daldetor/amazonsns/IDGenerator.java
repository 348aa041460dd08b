/*
 * Hands out ids that cycle through a window of range values above start, storing the last id in
 * private shared preferences so the sequence continues across calls. start and range live only in
 * static fields and return to 1000 and 40 in a new process, while the stored counter persists.
 */
package com.daldetor.amazonsns;

import android.content.Context;
import android.content.SharedPreferences;

public class IDGenerator {

	private static final String SHARED_PREFERENCES_FILE = "com.letitguide.amazonsns.idgenerator";
	private static final String NEXT_ID_KEY = "count";
	private static final int MAX_RANGE = 50;

	private static int start = 1000;
	private static int range = 40;

	private static SharedPreferences getPreferences() {
		PushManager.shared();
		Context context = PushManager.getContext();

		if(context != null) {
			return context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		}else {
			return null;
		}
	}
	
	private static void putInt(String key, int value) {
		SharedPreferences settings = IDGenerator.getPreferences();
		if(settings!=null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
	
	private static int getInt(String key, int defaultValue) {
		if(IDGenerator.getPreferences()!=null) {
			return IDGenerator.getPreferences().getInt(key, defaultValue);
		} else {
			// Without a context this returns 0, and because putInt then writes nothing, nextID
			// keeps returning 1.
			return 0;
		}
	}
	
	public static void setStart(int value) {
		IDGenerator.putInt(IDGenerator.NEXT_ID_KEY, value);
		IDGenerator.start = value;
	}
	
	public static void setRange(int value) {
		// Values above the cap are clamped, so 80 becomes 50; the stored counter is also reset to
		// start.
		if(value > IDGenerator.MAX_RANGE) {
			value = IDGenerator.MAX_RANGE;
		}
		
		IDGenerator.putInt(IDGenerator.NEXT_ID_KEY, IDGenerator.start);
		IDGenerator.range = value;
	}
	
	public static int getStart() {
		return IDGenerator.start;
	}
	
	public static int getRange() {
		return IDGenerator.range;
	}
	
	public static int nextID() {
		int current = IDGenerator.getInt(IDGenerator.NEXT_ID_KEY, IDGenerator.start);
		current++;
		
		int next = current;
		// With start 1000 and range 40, a missing counter gives 1001. Once 1039 is stored, the
		// call returns 1040 and stores 1000, so ids run 1001 to 1040 and repeat.
		if(next < IDGenerator.start + IDGenerator.range) {
			IDGenerator.putInt(IDGenerator.NEXT_ID_KEY, next);
		} else {
			IDGenerator.putInt(IDGenerator.NEXT_ID_KEY, IDGenerator.start);
		}
				
		return current;
	}

}
