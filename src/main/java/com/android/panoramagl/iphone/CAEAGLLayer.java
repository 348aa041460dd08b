package com.android.panoramagl.iphone;

import javax.microedition.khronos.egl.EGLSurface;

// Emulate CAEAGLLayer from iphone
public class CAEAGLLayer extends EGLSurface {
	/**
	 * Adds no state of its own beyond EGLSurface.
	 */
	public CAEAGLLayer() {
		
	}
}
