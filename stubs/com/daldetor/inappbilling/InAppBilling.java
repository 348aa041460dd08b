/*
 * Stand-in for the app's in-app billing helper: no billing service can be had here, so it never
 * binds to one and always answers that "remove ads" was not bought (ads stay on). Only a test's
 * own call to setPurchasedForTest makes it answer bought.
 */
package com.daldetor.inappbilling;

import android.app.Activity;

import com.daldetor.store.Preferences;

public class InAppBilling {

	private static boolean purchased = false;

	private Activity activity;

	public InAppBilling(Activity activity) {
		this.activity = activity;
	}

	/**
	 * For tests only: what the next purchase check answers.
	 */
	public static void setPurchasedForTest(boolean bought) {
		purchased = bought;
	}

	/**
	 * Checks what the user owns and stores it: "remove ads" only when it was bought.
	 */
	public void setUpInAppBilling() {
		Preferences.getInstance(activity).setRemoveAds(purchased);
	}

	public void releaseHelper() {
		activity = null;
	}
}
