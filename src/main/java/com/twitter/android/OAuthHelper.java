/*
 * Reads the consumer pair once, in the constructor. configureOAuth then sets it on a Twitter
 * client and adds the stored access token when both halves are in the preferences.
 * storeAccessToken and clearAccessToken write and reset that pair.
 */
package com.twitter.android;

import android.content.Context;

import com.daldetor.store.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

/**
 * The app's Twitter credentials: its consumer key and secret, read from the asset
 * twitter.properties, and the user's access token, kept in the preferences.
 */
public class OAuthHelper {

	private static final String SETTINGS = "twitter.properties";

	private final Preferences prefs;
	private String consumerKey;
	private String consumerSecret;

	public OAuthHelper(Context context, Preferences prefs) {
		this.prefs = prefs;
		Properties settings = new Properties();
		// If the asset is missing or unreadable, the trace is printed and construction goes on;
		// Properties then gives null for both keys.
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			// The inner finally closes the stream even when load throws.
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		consumerKey = settings.getProperty("consumer_key");
		consumerSecret = settings.getProperty("consumer_secret");
	}

	public void configureOAuth(Twitter twitter) {
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		// A token with only one half saved counts as none, so the client is left without an access
		// token.
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(new AccessToken(prefs.getTwitterAuthKey(), prefs.getTwitterAuthSecretKey()));
		}
	}

	public boolean hasAccessToken() {
		return prefs.getTwitterAuthKey() != null && prefs.getTwitterAuthSecretKey() != null;
	}

	public void storeAccessToken(AccessToken accessToken) {
		prefs.setStoreTwitterAccessToken(accessToken.getToken(), accessToken.getTokenSecret());
	}

	public void clearAccessToken() {
		prefs.resetTwitterAuth();
	}
}
