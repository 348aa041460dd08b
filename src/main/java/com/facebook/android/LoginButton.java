/*
 * Starts on the log-in image. Callers then call init with a session, or updateView for the active
 * one, to switch the image to match that session's state, and install the click action through
 * setLoginListener.
 */
package com.facebook.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.facebook.Session;

/**
 * The Facebook sign-in button: it shows "log in" while the session is not open and "log out"
 * while it is; FacebookInstance gives it its click listener.
 */
public class LoginButton extends ImageButton {

	private boolean store;

	public LoginButton(Context context) {
		super(context);
		setUp();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	/**
	 * Every constructor runs this, so whichever path builds the button, it has a transparent
	 * background and the log-in image until a session is given.
	 */
	private void setUp() {
		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
		setImageResource(com.fennolin.guide.R.drawable.login_button);
	}

	public void init(Session session) {
		// A null session counts as not open, so it also shows the log-in image.
		setImageResource(session != null && session.isOpened()
				? com.fennolin.guide.R.drawable.logout_button : com.fennolin.guide.R.drawable.login_button);
	}

	public void updateView() {
		init(Session.getActiveSession());
	}

	public void setLoginListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	/**
	 * Whether the account is to be remembered; kept for the settings screen.
	 */
	public void setStoreConfig(boolean store) {
		this.store = store;
	}
}
