package com.android.panoramagl.structs;

import com.android.panoramagl.iphone.structs.Struct;

public class PLRange extends Struct<PLRange>
{
	public float min, max;
	
	public PLRange() {
		// The default range is min 0 and max 0.
		this(0, 0);
	}
	
	/** Construct range containing values from min to max */
	public PLRange(float min, float max) {
		super();
		// No check that min does not exceed max; both values are stored as given.
		this.min = min;
		this.max = max;
	}
	
	/** Return range containing values from min to max */
	public static PLRange PLRangeMake(float min, float max) {
		return new PLRange(min, max);
	}
	
	/** Return range containing values from min to max */
	public static PLRange PLRangeMake(PLRange range) {
		// Copies both bounds into a new range independent of the argument.
		return new PLRange(range.min, range.max);
	}
}
