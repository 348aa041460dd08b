package com.android.panoramagl.structs;

public class PLPosition extends PLVertex
{
	public PLPosition() {}
	
	/** Construct a position with coordinates (x,y,z) */
	public PLPosition(float x, float y, float z) {
		super(x, y, z);
	}
	
	/** Return a position with coordinates (x,y,z) */
	public static PLPosition PLPositionMake(float x, float y, float z) {
		return new PLPosition(x, y, z);
	}
	
	/** Return a copy of the given position */
	public static PLPosition PLPositionMake(PLPosition pos) {
		// Copies the three coordinates into a new object, so later changes to pos do not affect
		// the result.
		return new PLPosition(pos.x, pos.y, pos.z);
	}
}
