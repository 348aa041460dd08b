/*
 * Keeps two process-wide lists, one of sign-in listeners and one of sign-out listeners, filled
 * through the static add methods.
 */
package com.facebook.android;

import java.util.LinkedList;

/**
 * Who wants to know when a Facebook sign-in or sign-out happens.
 */
public class SessionEvents {

	/**
	 * Static, so shared by every caller for the life of the process. A list keeps duplicates, so
	 * adding one listener twice stores it twice.
	 */
	private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}
}
