/*
 * Stand-in for PanoramaGL's core (com.android.panoramagl, not served by any registry; an OpenGL
 * panorama renderer): the panorama activity. There is no GL: once created it calls
 * onGLContextCreated(null) and shows the textures it is given as flat faces, one at a time; a
 * horizontal drag turns to the next or previous face.
 */
package com.android.panoramagl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.panoramagl.enumeration.PLViewType;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {

	private final List<PLTexture> textures = new ArrayList<PLTexture>();
	private final PLCamera camera = new PLCamera();
	private PLViewType type = PLViewType.PLViewTypeUnknown;
	private ImageView faceView;
	private int face;
	private float downX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		faceView = new ImageView(this);
		faceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		faceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP && !textures.isEmpty()) {
					boolean left = event.getX() < downX;
					if (camera.isReverseRotation()) {
						left = !left;
					}
					face = (face + (left ? 1 : textures.size() - 1)) % textures.size();
					showFace();
				}
				return true;
			}
		});
		setContentView(faceView);
		faceView.post(new Runnable() {
			@Override
			public void run() {
				onGLContextCreated(null);
			}
		});
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	public PLCamera getCamera() {
		return camera;
	}

	public void setType(PLViewType type) {
		this.type = type;
	}

	public void addTextureAndRelease(PLTexture texture) {
		textures.add(texture);
		if (textures.size() == 1) {
			showFace();
		}
	}

	public void removeAllTextures() {
		textures.clear();
		face = 0;
		if (faceView != null) {
			faceView.setImageDrawable(null);
		}
	}

	public Bitmap getImageWithResouce(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	/**
	 * These switches for the device sensors, scrolling and inertia do nothing in this stub. In
	 * PanoramaGL they turn those ways of moving the view on or off.
	 */
	public void setDeviceOrientationEnabled(boolean enabled) {
	}

	public void setAccelerometerEnabled(boolean enabled) {
	}

	public void setAccelerometerLeftRightEnabled(boolean enabled) {
	}

	public void setAccelerometerUpDownEnabled(boolean enabled) {
	}

	public void setScrollingEnabled(boolean enabled) {
	}

	public void setInertiaEnabled(boolean enabled) {
	}

	private void showFace() {
		if (faceView != null && face < textures.size()) {
			faceView.setImageBitmap(textures.get(face).getImage());
		}
	}
}
