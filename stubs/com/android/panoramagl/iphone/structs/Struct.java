/*
 * Stand-in for PanoramaGL's core (com.android.panoramagl, not served by any registry; an OpenGL
 * panorama renderer): the base of its value structs.
 */
package com.android.panoramagl.iphone.structs;

public abstract class Struct<T> {

	public Struct() {
	}
}
