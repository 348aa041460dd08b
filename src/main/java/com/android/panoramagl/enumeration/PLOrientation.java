package com.android.panoramagl.enumeration;

/** 
 * Enums for the different panorama orientation.
 */
public enum PLOrientation
{
	/**
	 * First constant, so its ordinal is zero.
	 */
	PLOrientationUnknown,
	PLOrientationPortrait,
	PLOrientationLandscape
}
