/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm, part of Google Play services,
 * which no registry serves; a push service): registration ids are made on the device, and no
 * message ever arrives through it.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		if (registrationId == null) {
			// Made on the device here, where the library gets the id from the GCM servers.
			registrationId = "gcm-" + UUID.randomUUID();
		}
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		registrationId = null;
	}
}
