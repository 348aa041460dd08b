/*
 * Acts on the SDK's process-wide active session; when none is active, clear returns without doing
 * anything, so it can be called at any time.
 */
package com.facebook.android;

import android.content.Context;

import com.facebook.Session;

/**
 * The Facebook session the SDK keeps on the device.
 */
public class SessionStore {

	/**
	 * Forgets the saved token, closing the active session.
	 */
	public static void clear(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}
}
