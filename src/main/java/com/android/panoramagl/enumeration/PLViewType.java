package com.android.panoramagl.enumeration;

/** Enums for the different types of views */
public enum PLViewType
{
	/** Panorama view undefined type */
	PLViewTypeUnknown,
	/** Panorama view cylindrical type */
	PLViewTypeCylindrical,
	/** Panorama view spherical type */
	PLViewTypeSpherical,
	/** Panorama view cube faces type */
	PLViewTypeCubeFaces
}
