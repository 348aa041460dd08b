package com.android.panoramagl.hellopanorama;

import android.util.Log;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;
import com.android.panoramagl.structs.PLRange;

import javax.microedition.khronos.opengles.GL10;

public class HelloPanorama extends PLView
{
	@Override
	protected void onGLContextCreated(GL10 gl)
	{
		// Runs the base setup before any of the configuration below.
		super.onGLContextCreated(gl);

		// Catches Throwable, so errors as well as exceptions are only logged and do not escape the
		// GL callback.
		try {
			//Now you can configure your panorama view
			setDeviceOrientationEnabled(false); // Device orientation (gyroscope)
			setAccelerometerEnabled(false); // Automatic accelerometer
			setAccelerometerLeftRightEnabled(true); // Automatic accelerometer left right
			setAccelerometerUpDownEnabled(false); // Automatic accelerometer up down
			setScrollingEnabled(true); // Scrolling (Manually)
			setInertiaEnabled(true); // Inertia (Only works with manual scrolling)
			getCamera().setFovRange(PLRange.PLRangeMake(0, 1));//Fov range
			setType(PLViewType.PLViewTypeSpherical);

			addTextureAndRelease(PLTexture.textureWithImage(getImageWithResouce(R.drawable.pano)));
		}catch(Throwable ex) {
			Log.e("HelloPanorama::onGLContextCreated", "Error:" + ex.getMessage());
		}
	}
}
