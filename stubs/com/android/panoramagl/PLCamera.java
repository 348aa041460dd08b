/*
 * Stand-in for PanoramaGL's core (com.android.panoramagl, not served by any registry; an OpenGL
 * panorama renderer): the camera settings of a panorama.
 */
package com.android.panoramagl;

import com.android.panoramagl.structs.PLRange;

public class PLCamera {

	private PLRange fovRange = PLRange.PLRangeMake(0, 1);
	private boolean reverseRotation;
	/**
	 * Kept but never read here, unlike PanoramaGL, where sensitivity scales rotation.
	 */
	private float rotateSensitivity = 1f;

	public void setFovRange(PLRange range) {
		fovRange = range;
	}

	public void setReverseRotation(boolean reverse) {
		reverseRotation = reverse;
	}

	public void setRotateSensitivity(float sensitivity) {
		rotateSensitivity = sensitivity;
	}

	boolean isReverseRotation() {
		return reverseRotation;
	}
}
