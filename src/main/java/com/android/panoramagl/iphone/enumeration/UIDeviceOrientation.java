package com.android.panoramagl.iphone.enumeration;

/** Enums for the different device orientation. */
public enum UIDeviceOrientation
{
	/**
	 * Placed first, so it has ordinal zero; reordering the constants shifts the ordinal of every
	 * later one.
	 */
	UIDeviceOrientationUnknown,
	/** Device oriented vertically, home button on the bottom */
	UIDeviceOrientationPortrait,
	/** Device oriented vertically, home button on the top */
	UIDeviceOrientationPortraitUpsideDown,
	/** Device oriented horizontally, home button on the right */
	UIDeviceOrientationLandscapeLeft,
	/** Device oriented horizontally, home button on the left */
	UIDeviceOrientationLandscapeRight,
	/** Device oriented flat, face up */
	UIDeviceOrientationFaceUp,
	/** Device oriented flat, face down */
	UIDeviceOrientationFaceDown
}
