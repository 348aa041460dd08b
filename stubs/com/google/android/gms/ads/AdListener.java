/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, part of Google Play services, which no
 * registry serves; an ad service): what happens to a banner's requests.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
