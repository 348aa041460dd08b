/*
 * Stand-in for PanoramaGL's core (com.android.panoramagl, not served by any registry; an OpenGL
 * panorama renderer): a point in space.
 */
package com.android.panoramagl.structs;

public class PLVertex {

	public float x, y, z;

	public PLVertex() {
	}

	public PLVertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
