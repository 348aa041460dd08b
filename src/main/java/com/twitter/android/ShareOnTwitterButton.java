/*
 * Image button with a transparent background that shows a Twitter sign-in or sign-out image
 * depending on authorization. Every constructor applies the same styling. The image stays unset
 * until init is called, and the share listener is installed as the ordinary click listener.
 */
package com.twitter.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.fennolin.guide.R;

public class ShareOnTwitterButton extends ImageButton
{

	public ShareOnTwitterButton(Context context)
	{
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
	}
	
	public ShareOnTwitterButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
	}

	public ShareOnTwitterButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setBackgroundColor(Color.TRANSPARENT);
		setAdjustViewBounds(true);
	}
	
	public void init(boolean isAuthorized) {
		
		setImageResource(isAuthorized ? R.drawable.twitter_signout : R.drawable.twitter_signin);
		drawableStateChanged();
   	}
	
	public void setShareListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}

}
