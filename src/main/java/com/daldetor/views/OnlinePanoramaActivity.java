/*
 * Shows an attraction's panorama as a cube in a PLView. onCreate reads the attraction id and the
 * face image URLs from the extras. Once the GL context exists, the activity adds an ad overlay and
 * fixes the camera with sensor control off. When the database lists all six faces, it loads one
 * texture per face from the shared bitmap cache. onDestroy removes the textures before the ad is
 * destroyed and references are dropped.
 */
package com.daldetor.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;
import com.android.panoramagl.structs.PLRange;
import com.daldetor.adapters.efficientloader.MemoryLruCache;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.PanoramaItem;
import com.daldetor.model.PanoramaList;
import com.daldetor.store.Preferences;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements a panorama viewer with PLView
 */
public class OnlinePanoramaActivity extends PLView {

	/**
	 * Face order for the textures. The loop uses this array's length of six to index sideUrls, so
	 * the "sides" extra must list at least six URLs in this order.
	 */
	public static final String[] sides = {PanoramaItem.PANORAMA_FRONT,
			PanoramaItem.PANORAMA_BACK, PanoramaItem.PANORAMA_LEFT,
			PanoramaItem.PANORAMA_RIGHT, PanoramaItem.PANORAMA_TOP,
			PanoramaItem.PANORAMA_BOTTOM};
	private aGuideDatabase bd;

	private Preferences prefs;

	private LinearLayout adContainer;
	private AdView adView;
	private ABSAdManagerListener adListener;

	private int idAtt;
	private String[] sideUrls;
	private PanoramaList panoramaList;
	private MemoryLruCache memCache;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = Preferences.getInstance(this);
		Bundle bundle = this.getIntent().getExtras();
		idAtt = bundle.getInt("idAtt");
		sideUrls = bundle.getStringArray("sides");

		// Face bitmaps are read from this shared cache; nothing here downloads them.
		memCache = MemoryCache.getInstance(this).getMemoryCache();
	}

	/**
	 * Sets up the ads, the camera and the cube face textures once the GL context exists
	 */
	@Override
	protected void onGLContextCreated(final GL10 gl) {
		super.onGLContextCreated(gl);
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View mView = mLayoutInflater.inflate(R.layout.inflate_publicidad, null);
		// The ad layout is laid over the whole GL view.
		this.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		boolean cond = false;
		if (prefs.getStatus() && prefs.getADSEnabled()) {
			cond = true;
		}
		
		this.adListener = new ABSAdManagerListener(null);
		adContainer = (LinearLayout) mView
				.findViewById(R.id.adView_linear);
		adContainer = AdManager.enableLinearAd(this, cond,
				adContainer, R.id.adView_linear);
		adView = AdManager.onCreateAd(this, cond, adContainer,
				adListener, prefs.getADMOBKey());
		if (cond) {
			adView = AdManager.onResumeAd(this, cond, adContainer,
					adView, adListener, UserAdsManager.getInstance(),
					prefs.getADMOBKey());
		}
		try {
			// Device orientation and all accelerometer input are switched off, so only touch
			// rotates the view.
			final boolean autoRotation = false;
			this.setDeviceOrientationEnabled(autoRotation);
			this.setAccelerometerEnabled(autoRotation);
			this.setAccelerometerLeftRightEnabled(false);
			this.setAccelerometerUpDownEnabled(false);

			// set view parameters
			this.getCamera().setFovRange(PLRange.PLRangeMake(0.0f, 1.0f));
			this.getCamera().setReverseRotation(true);
			this.getCamera().setRotateSensitivity(50.0f);

			// With fewer or more than six faces in the database, no view type is set and no
			// texture is added.
			boolean loadPanoramaSides = this.loadPanoramaSides(idAtt);
			if (loadPanoramaSides) {
				// set type
				this.setType(PLViewType.PLViewTypeCubeFaces);

				// add textures
				if (sides != null) {
					for (int i = 0; i < sides.length; i++) {
						Bitmap bmp = memCache.getBitmapFromCache(sideUrls[i]);
						// A face missing from the cache uses the nofoto placeholder, so the cube
						// still gets six textures.
						if(bmp == null){
							bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.nofoto);
						} 
						this.addTextureAndRelease(PLTexture
								.textureWithImage(bmp));
					}
				}
			}

		} catch (Throwable ex) {
			Log.e("HelloPanorama::onGLContextCreated",
					"Error:" + ex.getMessage());
		}
	}

	/**
	 * Returns true only when the attraction has exactly six stored sides; 5 or 7 gives false. The
	 * list is kept so cleanPanoramaActivity can clear it.
	 */
	private boolean loadPanoramaSides(int idAtraccion) {
		bd = aGuideDatabase.getInstance(this);
		panoramaList = bd.getPanoramaSidesFromAttraction(idAtraccion);
		boolean complete = false;
		if (panoramaList.getCount() == 6) {
			complete = true;
		}
		return complete;
	}

	@Override
	public void onDestroy() {
		// Textures are removed before references are dropped and before PLView's own teardown.
		super.removeAllTextures();
		cleanPanoramaActivity();
		super.onDestroy();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	private void cleanPanoramaActivity() {
		bd = null;
		prefs = null;
		if (panoramaList != null) {
			panoramaList.cleanList();
		}
		panoramaList = null;
		sideUrls = null;
		AdManager.destroyAd(adView, adListener);
		adContainer = null;
	}
}
