/*
 * Turns touches on a gesture image view into click callbacks. Every event is fed to a
 * GestureDetector, and only a confirmed single tap calls the registered click listener with the
 * image. Double taps are consumed and do nothing.
 */
package com.polites.android;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SimpleGestureImageViewTouchListener implements View.OnTouchListener
{
	
	private GestureDetector tapDetector = null;

	private View.OnClickListener onClickListener;
	
	
	public SimpleGestureImageViewTouchListener(final SimpleGestureImageView image, int displayWidth, int displayHeight)
	{
		tapDetector = new GestureDetector(image.getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				boolean handled = false;
				
				if(onClickListener != null && image != null){
					onClickListener.onClick(image);
					handled = true;
				}
				
				return handled;
			}
			
			
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{				
				return true;

			}
		});
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if(tapDetector != null){
			tapDetector.onTouchEvent(motionEvent);
		}
		
		
		// Returning true for every event keeps the rest of each gesture coming to this view. The
		// detector needs those events to tell a single tap from a double tap.
		return true;
	}
	

	public void setOnClickListener(View.OnClickListener l){
		onClickListener = l;
	}
}
