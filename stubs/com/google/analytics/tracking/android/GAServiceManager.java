/*
 * Stand-in for Google Analytics v3's GAServiceManager: there is no dispatcher, it keeps the period.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	private int dispatchPeriod;

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		// Only stored here; nothing is dispatched.
		dispatchPeriod = seconds;
	}
}
