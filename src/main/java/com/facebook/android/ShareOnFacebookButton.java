/*
 * Image button with a transparent background and bounds that follow its image, whose clicks go to
 * the listener given through setShareListener. init stores the Facebook object, sets the button
 * image and registers one SessionListener for both auth and logout events; of these only a
 * finished logout acts, clearing SessionStore for this context. The save flag is only held for
 * callers to read through isStore.
 */
package com.facebook.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class ShareOnFacebookButton extends ImageButton {
    private Facebook mFb;
    private SessionListener mSessionListener = new SessionListener();
    private boolean save;

    public ShareOnFacebookButton(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        setAdjustViewBounds(true);
    }

    public ShareOnFacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);
        setAdjustViewBounds(true);
    }

    public ShareOnFacebookButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundColor(Color.TRANSPARENT);
        setAdjustViewBounds(true);
    }

    public void init(Facebook fb) {
        mFb = fb;
        setImageResource(com.fennolin.guide.R.drawable.login_button);

        // Refreshes the drawable's state after the image is replaced.
        drawableStateChanged();

        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);
    }

    public void setShareListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
    
    public void setStoreConfig(boolean guardar){
    	this.save = guardar;
    }
    
    public boolean isStore(){
    	return this.save;
    }

    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
        }

        public void onAuthFail(String error) {
        }

        public void onLogoutBegin() {
        }

        public void onLogoutFinish() {
        	SessionStore.clear(getContext());
        }
    }
}
