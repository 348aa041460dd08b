package com.polites.android;

/**
 * One step of a view animation, called repeatedly until it reports completion.
 */
public interface SimpleAnimation
{
	
	/**
	 * Update the views matrix according to the time that has elapsed.
	 * 
	 * @param gestureImageView The gesture image view that is being animated.
	 * @param elapsed The time elapsed since the last update call.
	 * @return A boolean value indicating if the animation is complete or not.
	 */
	public boolean update(SimpleGestureImageView gestureImageView, long elapsed);
	
}
