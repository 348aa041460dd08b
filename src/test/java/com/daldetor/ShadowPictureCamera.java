/*
 * Callbacks run in a device's order: shutter, raw, then JPEG. Each is skipped when null, and all
 * run synchronously inside takePicture. The JPEG bytes come from a one-colour bitmap compressed at
 * quality 90.
 */
package com.daldetor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The device's camera as Robolectric's, except that a picture it takes is a real JPEG (a plain
 * 640x480 frame) where Robolectric's hands over no bytes; like a device, it gives no raw data.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	/**
	 * Robolectric injects the Camera this shadow is attached to; it is passed back to each picture
	 * callback as its camera argument.
	 */
	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.rgb(90, 140, 200));
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, picture);
			jpeg.onPictureTaken(picture.toByteArray(), camera);
		}
	}
}
