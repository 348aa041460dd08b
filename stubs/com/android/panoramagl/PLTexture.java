/*
 * Stand-in for PanoramaGL's core (com.android.panoramagl, not served by any registry; an OpenGL
 * panorama renderer): an image the panorama shows.
 */
package com.android.panoramagl;

import android.graphics.Bitmap;

public class PLTexture {

	private Bitmap image;

	private PLTexture(Bitmap image) {
		this.image = image;
	}

	public static PLTexture textureWithImage(Bitmap image) {
		return new PLTexture(image);
	}

	Bitmap getImage() {
		return image;
	}
}
