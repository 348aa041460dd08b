/*
 * Preference that shows a LoginButton in the row's widget area instead of a standard widget. Every
 * constructor builds the button through initButton, so getFacebookButton returns it from
 * construction on; onCreateView wraps it in a right-aligned horizontal LinearLayout the first time
 * and returns that same layout on later calls.
 */
package com.facebook.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldetor.utils.Utils;

/**
 * A preference type that shows a Facebook login button in place of the standard
 * widget.
 */
public class FacebookButtonPreference extends Preference {
	private LinearLayout layout = null;
    private LoginButton login;
        
    public FacebookButtonPreference(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);     
        this.initButton(context);
    }

    public FacebookButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);          
        this.initButton(context);
    }

    public FacebookButtonPreference(Context context) {
        super(context);    
        this.initButton(context);
    }           
    
    @Override 
    protected View onCreateView(ViewGroup parent) {
    	// The layout is cached because a view can only have one parent; building a new wrapper on
    	// a second call would add the same button again and Android would throw.
    	if(layout == null){
	        layout = new LinearLayout(getContext());
	        layout.setGravity(Gravity.RIGHT);
	        layout.setOrientation(LinearLayout.HORIZONTAL);
	        layout.addView(login, 0);
	        // The widget_frame id marks the wrapper as the row's widget area.
	        layout.setId(android.R.id.widget_frame);
    	}
        return layout;        
    }
    
    public LoginButton getFacebookButton(){
    	return this.login;
    }
    
    public void initButton(Context context){
    	login = new LoginButton(context);
    	
    	// Width wraps the button's content; height is Utils.dipsToPixels(context, 64).
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( 
                ViewGroup.LayoutParams.WRAP_CONTENT,  
                Utils.dipsToPixels(context, 64));  
        login.setLayoutParams(params); 
    }
}
