package com.daldetor.multimedia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoActivity extends SherlockActivity implements SurfaceHolder.Callback, MediaScannerConnection.MediaScannerConnectionClient{
	
	private final String MIME_TYPE = "image/jpeg";
	private final float ASPECT_RATIO = 4.0f / 3.0f;
	private final float MAX_WIDTH = 2000;
	private static final String TAG = "CameraTest";

	private int height;
	private int width;
	private Camera mCamera;
	private int currentCamera;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private Context mContext = this;
	private ViewPager mViewPager;
	private ProgressDialog progressDialog;
	private MediaScannerConnection.MediaScannerConnectionClient mSCClient = this;
	private MediaScannerConnection conn;
	private String SCAN_PATH;
	private String[] allFiles;
	private Button buttonGallery;
	private String lastImage = null;
	private float widthPhoto;
	private float heightPhoto;
	private RelativeLayout root;
	//för ads
	private LinearLayout adContainer;
	private AdView adView;
	private Preferences prefs;
	private ABSAdManagerListener adListener;

	//this is our callback
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		//we override onPictureTaken> it returns a byte array for image
		@Override
		public void onPictureTaken(byte[] imageData, Camera c) {
			//create our own Bitmap
			createCapture(imageData);
		}//end onPictureTaken
	};//end mPictureCallBack

	@Override
	public void onCreate(Bundle icicle) {
		setTheme(Utils.getBaseThemeNoTitle());
		super.onCreate(icicle);
		boolean adAllow = true;
		//to request the features you want, in our case only one, before setContentView
		getWindow().setFormat(PixelFormat.TRANSLUCENT);//preview format to be translucent, meaning that it will be blended with the right windows 
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Hiding Title Bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Set Full Screen
        //load the UI
		setContentView(R.layout.fancy_camera_surface);
		
		mSurfaceView = (SurfaceView)findViewById(R.id.surface_camera);
		mSurfaceHolder = mSurfaceView.getHolder();
		
		//implement SurfaceHolder.Callback interface
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		root = (RelativeLayout) findViewById(R.id.root_layout);
		
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mViewPager.setAdapter(new PhotoPagerAdapter());
		buttonGallery = (Button)findViewById(R.id.button_gallery);
		buttonGallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a non-empty directory starts a scan. The last taken photo is preferred.
				// Otherwise the last entry of File.list() is used, and that order is not defined.
				File directory = new File(AssetsUtils.getSDPath(PhotoActivity.this));
				allFiles = directory.list();
				if(allFiles != null){
					if (allFiles.length > 0) {
						startLoader();
						if(lastImage != null){
							SCAN_PATH = AssetsUtils.getSDPath(PhotoActivity.this)+lastImage;
						}else{
							SCAN_PATH = AssetsUtils.getSDPath(PhotoActivity.this)+allFiles[allFiles.length -1];
						}
						// Any earlier scanner connection is dropped before a new one is created,
						// so only one scan is ever pending.
						if(conn != null){
							conn.disconnect();
						}
						conn = new MediaScannerConnection(mContext, mSCClient);
						conn.connect();
					}else{
						Toast.makeText(mContext, getString(R.string.empty_gallery), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(mContext, getString(R.string.empty_gallery), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//assigning back camera
		//1 => front
		//0 => back
		//default to be assigned
		currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
		prefs = Preferences.getInstance(this);
		adAllow = prefs.getStatus() && prefs.getADSEnabled() ? true : false; 		
		adListener = new ABSAdManagerListener(getSherlock());
		adContainer = AdManager.enableLinearAd(this, adAllow, adContainer, R.id.adView_linear);
		adView = AdManager.onCreateAd(this, adAllow, adContainer, adListener, prefs.getADMOBKey());
	}
	
	public void onResume(){
		super.onResume();
		AdManager.resumeAd(adView);
		boolean adAllow = prefs.getStatus() && prefs.getADSEnabled() ? true : false; 
		adContainer = AdManager.enableLinearAd(this, adAllow, adContainer, R.id.adView_linear);
		if(adAllow){
			adView = AdManager.onResumeAd(this, adAllow, adContainer, adView, adListener, UserAdsManager.getInstance(), prefs.getADMOBKey());
		}else{
			LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.tabbar_buttons);
			RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutButtons.setLayoutParams(paramsLayout);
		}
	}
	
	public void onPause(){
		super.onPause();
		AdManager.pauseAd(adView);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void  storeImageOnSDCard(Context context, Bitmap bitmap, String absolutePath, String nam, String mimetype){
		if(AssetsUtils.isSDCardEnabled()){
			if(!AssetsUtils.existsImageInSD(context, nam)){
				// Quality 60 is used, and an existing file with the same name is never
				// overwritten.
				AssetsUtils.saveFile(context, 60, Preferences.getInstance(context), bitmap, absolutePath, nam, mimetype, true);
			}
		}
	}
	
	//scaleBitmap, which is a utility method to scale Bitmap to a required size
	public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth, float newHeight) {
		
		Bitmap resizedBitmap = null;
		if(bitmapToScale == null){
			return null;
		}
		
		int width = bitmapToScale.getWidth();
		int height = bitmapToScale.getHeight();

	    // calculate the scale
	    float scaleWidth = newWidth / width;
	    float scaleHeight = newHeight / height;

	    // createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);

	    // recreate the new Bitmap
	    resizedBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);

		return resizedBitmap;
	}
	
	//to save your state information so it can be retrieved in the onCreate() and onRestoreInstanceState() methods.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	//Invoked when the Activity is about to become hiden by another one.
	@Override
	protected void onStop() {
		super.onStop();
	}

	//Invoked when the Surface is created.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//we request the system our Camera instance in surfaceCreated(), which is invoked when Surface is created
		mCamera = getCustomCamera(currentCamera);
		
		//fall back to the other camera if the requested one is not available
		if(mCamera == null){
			
			currentCamera = switchCamera(currentCamera);
			mCamera = getCustomCamera(currentCamera);
			
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

	}

	//Invoked when the Surface size gets changed, will be invoked at least once after surfaceCreated().
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
		// This runs on every size change, so preview and picture sizes are chosen again each time.
		// mCamera must already be open from surfaceCreated.
		setupCamera(mCamera, width, height);
		
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "surfaceChanged catch");
			Log.e("CamPreview", "", e);
		}
	}

	//Invoked when the Surface is about to destroy.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//according to the doc, we have to call stopPreview and release() before our activity dies
		closeCamera();
	}
	
	public void closeCamera(){
		if(mCamera != null){
			// The preview must be stopped before release, and the field cleared so that later
			// calls do nothing.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void openCamera(SurfaceHolder holder){
		
		mCamera = getCustomCamera(currentCamera);

		if(mCamera == null){
			// After showing the toast, it switches back to the other facing and tries it once.
			if(currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT){
				Toast.makeText(mContext, getString(R.string.no_front_camera), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, getString(R.string.no_back_camera), Toast.LENGTH_LONG).show();
			}
			currentCamera = switchCamera(currentCamera);
			mCamera = getCustomCamera(currentCamera);
		}
		if(mCamera != null){
			try {
				setupCamera(mCamera, width, height);
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.e("CamPreview", e.toString());
			}
		}
	
	}
	
	public void capturePhoto(View arg0){
		// The same callback is passed as both the raw and the JPEG callback. The raw call may
		// deliver null data, which createCapture ignores.
		if(mCamera == null){
			return;
		}
		try {
			mCamera.takePicture(null, mPictureCallback, mPictureCallback);
		} catch (RuntimeException e) {
			Log.e("CamPreview", "", e);
		}
	}
	
	public void showGallery(View arg0){
	}
	
	public void changeCamera(View arg0){
		currentCamera = switchCamera(currentCamera);
		closeCamera();
		openCamera(mSurfaceView.getHolder());
	}
	
	//1 => front; 0 => back
	private Camera getCustomCamera(int camera){
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// The loop does not stop at the first match. If two cameras share a facing, each is
		// opened, and only the last one opened is returned.
		for(int camIdx = 0; camIdx < cameraCount; camIdx++){
			Camera.getCameraInfo(camIdx, cameraInfo);
			//check if we have this camera
			if(cameraInfo.facing == camera){
				try {
					cam = Camera.open(camIdx);
					setCameraDisplayOrientation(camIdx, cam);
				} catch (RuntimeException e) {
					Log.e("CamPreview", "Camera failed to open: " + e.getLocalizedMessage());
				}
			}			
		}

		
		//returning something that we got back from the static method
		return cam;	
	}
	
	//The general function in native android for fixing Camera orientation in all devices
	private void setCameraDisplayOrientation(int cameraId, Camera camera) {
		//to determine the orientation, we get the CameraInfo to learn the orientation of the camera 
		Camera.CameraInfo info =
		new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		//Then we asked for the current rotation from the default display in the window manager.
		int rotation = this.getWindowManager().getDefaultDisplay()
		.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
		//we compensate for that rotation to get the right preview orientation.
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		    // For the front camera, the display is mirrored, so the angle is negated after adding
		    // the rotation. For example, a sensor at 270 with display rotation 0 gives 90.
		    result = (info.orientation + degrees) % 360;
		    result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
		    // For the back camera, adding 360 keeps the result non-negative. For example, a sensor
		    // at 90 with display rotation 270 gives 180.
		    result = (info.orientation - degrees + 360) % 360;
		}
		//finally telling the camera to display our chosen orientation
		camera.setDisplayOrientation(result); 
	}
	

	private void setupCamera(Camera mCamera, int w, int h){
		List<Camera.Size> supportedSizes = null;	
		int WIDTH_PREVIEW = 0;
		int HEIGHT_PREVIEW = 0;
		int WIDTH_PICTURE =  0;
		int HEIGHT_PICTURE = 0;
		Camera.Parameters parameters = null;
		
		try{
			parameters = mCamera.getParameters();
		}catch(Exception e){
			e.printStackTrace();
		}

		//Options for our PictureSize: Camera Preview - Largest Width + 4x3 Aspect Ratio | Camera Picture - Largest Width + Max Size
		//Preview Sizes
		if(parameters != null){

			boolean correct = false;
			if(WIDTH_PREVIEW == 0 || HEIGHT_PREVIEW == 0){
				//Select our larger size with a 4x3 aspect ratio 
				try{
					//this method return the camera hardware supported preview sizes
					//we can only select one of these on the camera
					//Note: these sizes do not always support a 4:3 aspect ratio, they are only a fixed set of values
					supportedSizes = parameters.getSupportedPreviewSizes();

					//Sort the list in descending order by width (higher res on top)
					Collections.sort(supportedSizes, new Comparador());
					
					int bestw = 0;
					int besth = 0;
					
					for (Camera.Size element : supportedSizes) {
						//Returns true if this size have the correct ratio
						float ratio = (float)element.width / (float)element.height;
						// Exact float equality works for sizes such as 640x480 or 1280x960,
						// because both sides round 4/3 the same way. The list is sorted widest
						// first and "correct" latches, so the first and widest exact 4:3 size
						// wins. If none matches, bestw and besth stay 0 and the 480x320 fallback
						// below applies.
						if (ratio == ASPECT_RATIO && correct == false){ 
							bestw = element.width;
							besth = element.height;
							correct = true;
						}
					}

					//And now we have our preview size with a 4x3 aspect ratio
					WIDTH_PREVIEW = bestw;
					HEIGHT_PREVIEW = besth;
					
					//checking the aspect ratio
					if(root != null){
						// Width and height are passed swapped, so the root layout is sized for a
						// portrait preview of the landscape camera size. For example, 640x480
						// gives a layout 480 wide and 640 tall. When no 4:3 size exists, this sets
						// a 0x0 layout.
						RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(besth, bestw);   
						rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);      
						root.setLayoutParams(rllp);
					}

				}catch(Exception ex){
					Log.e("CamPreview", "", ex);
				}
			}	

			//Proportion
			float aspectRatio = ((float)WIDTH_PREVIEW) / ((float)HEIGHT_PREVIEW);
			

			//Pictures Sizes
			
			//Now the same for the largest picture size available on the camera hardware using the same aspect ratio
			//using the supported picture sizes for this platform
			if(WIDTH_PICTURE == 0 || HEIGHT_PICTURE == 0){
				try{
					correct = false;
					supportedSizes = parameters.getSupportedPictureSizes();

					//Now sort the list of supported picture sizes in descending order as happened before
					Collections.sort(supportedSizes, new Comparador());
					
					int bestw = 0;
					int besth = 0;

					for (Camera.Size element : supportedSizes)  {
						//Same as before get current ratio
						float currentAspectRatio = ((float)element.width) / ((float)element.height);

						//Now compare the current aspect ratio to our desired aspect ratio for the preview
						if(currentAspectRatio >= aspectRatio && currentAspectRatio <= aspectRatio && element.width < MAX_WIDTH && correct == false) {
							bestw = element.width;
							besth = element.height;
							correct = true;
						}
					}

					//And now we have our picture size with the preview aspect ratio
					WIDTH_PICTURE = bestw;
					HEIGHT_PICTURE = besth;

				}catch(Exception ex){
					Log.e("CamPreview", "", ex);
					WIDTH_PICTURE =  0;
					HEIGHT_PICTURE = 0;
				}catch(OutOfMemoryError e){
					Log.e("CamPreview", e.toString());
					WIDTH_PICTURE =  0;
					HEIGHT_PICTURE = 0;
				}
			}

		}
		
		//Fallback defaults
		if(WIDTH_PREVIEW == 0 || HEIGHT_PREVIEW == 0){
			WIDTH_PREVIEW = 480;
			HEIGHT_PREVIEW = 320; 
		}
		
		if(WIDTH_PICTURE ==  0 || HEIGHT_PICTURE == 0){
			WIDTH_PICTURE =  640;
			HEIGHT_PICTURE = 480;
		}

		//We set chosen size values into our camera.
		if(parameters != null){
			parameters.setPreviewSize(WIDTH_PREVIEW, HEIGHT_PREVIEW);
			parameters.setPictureSize(WIDTH_PICTURE, HEIGHT_PICTURE);
			try {
				mCamera.setParameters(parameters);
			} catch (RuntimeException e) {
				Log.e("CamPreview", "", e);
			}
		}
		
		// These values are kept for createCapture, which uses them as the target bounds when
		// picking the decode sample size.
		widthPhoto = WIDTH_PICTURE;
		heightPhoto = HEIGHT_PICTURE;
		
	}

	//Scan the media file so it shows up in the gallery
	@Override
	public void onMediaScannerConnected() {
		try{
			if(conn != null){
				conn.scanFile(SCAN_PATH, MIME_TYPE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		try{
			stopLoader();
			if(uri != null){
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setDataAndType(uri,MIME_TYPE);
	            startActivity(Intent.createChooser(intent, getString(R.string.gallery_chooser)));
			}
		}finally{
			if(conn != null){
				conn.disconnect();
				conn = null;
			}
		}
	}

	private void startLoader() {
		// The dialog is built lazily. stopLoader nulls it, so each scan creates a fresh one.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(conn != null){
						conn.disconnect();
						conn = null;
					}
					if(dialog != null){
						dialog.cancel();
					}
				}
			});
		}
		progressDialog.show();		
	}
	
	private void stopLoader(){
		if(conn != null){
			conn.disconnect();
			conn = null;
		}
		if(progressDialog != null){
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	private void createCapture(byte[] imageData){
		
		//We have the array of bytes data in imageData, and make it to Bitmap with
		//Android SDK object => BitmapFactory
		Bitmap photoCamera = null;
		Bitmap photo = null;
		
		//When creating the Bitmap, we must destroy it right away after use, in case of error.
		if (imageData != null) {
			try{		
					//First decode only the bounds to calculate the sample size
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
					//just bounds = true, calculating the scaling with the bitmap size
					BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
					
					// The two decodes must stay in this order. The bounds-only pass fills
					// options.outWidth and outHeight, which the sample size calculation reads. It
					// allocates no pixels.
					int value = AssetsUtils.calculateInSampleSize(options, (int)widthPhoto, (int)heightPhoto);
					if(value != -1){
						// A sample size of 1 is forced up to 2, so every photo is decoded at half
						// resolution or less. For example, a 1600x1200 JPEG decodes to at most
						// 800x600.
						if(value == 1){
							options.inSampleSize = 2;
						}else{
							options.inSampleSize = value;	
						}
						
						//value return the inSampleSize scaling, we set into our options object
						options.inJustDecodeBounds = false;

						photoCamera = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
						//Now photoCamera is downscaled of our initial image of main memory.		
					}
				
				if(photoCamera != null){
					Matrix matrix = new Matrix();
					//Flip only for front camera
					if(currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT){
						// For the front camera, the matrix is a rotation followed by a horizontal
						// mirror, then inverted in place. The net effect is the inverse of that
						// transform, which undoes the sensor rotation and the preview mirroring.
						matrix.postRotate(270);
						matrix.postScale(-1, 1);
						matrix.invert(matrix);
						//we are going to transform our bitmap object
						photo = Bitmap.createBitmap(photoCamera, 0, 0, photoCamera.getWidth(), photoCamera.getHeight(), matrix, true);
					}else{
						//rotate 90 degrees for the back camera
						matrix.postRotate(90);
						//lets create a new bitmap based on that rotation.
						photo = Bitmap.createBitmap(photoCamera, 0, 0, photoCamera.getWidth(), photoCamera.getHeight(), matrix, true);	
					}
					
					//we can destroy the new object for photoCamera
					photoCamera.recycle();
					photoCamera = null;

					Bitmap photoFinal = null;
					Bitmap interface_image = null;
					if(root != null){
						root.setDrawingCacheEnabled(true);
						// The drawing cache is copied because disabling the cache on the next line
						// frees the cached bitmap.
						interface_image = Bitmap.createBitmap(root.getDrawingCache());
						root.setDrawingCacheEnabled(false);
					}
					
					if(interface_image != null && photo != null){
						//draw the interface overlay, scaled to the photo size, over the photo
						photoFinal = scaleBitmap(interface_image, (float)photo.getWidth(), (float)photo.getHeight());
						interface_image.recycle();
						Canvas canvas = new Canvas(photo);
						canvas.drawBitmap(photoFinal, 0, 0, null);
						// photoFinal was already drawn. A null here would have failed at
						// drawBitmap first, so this check only guards the recycle.
						if(photoFinal != null){
							photoFinal.recycle();
							photoFinal = null;
						}
						
						// File names are only second-precise. Two captures in the same second
						// share a name, and storeImageOnSDCard skips a name that already exists.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
						String nombreFoto = "fancy_photo_"+timeStamp+".jpg";
						String rutaFoto = nombreFoto;
						lastImage = rutaFoto;
						String rootPath = AssetsUtils.getSDPath(PhotoActivity.this);
						// Ownership of "photo" passes to the task, which recycles it after saving.
						// It must not be recycled here.
						SavePhotoTask spt = new SavePhotoTask(PhotoActivity.this, photo, rootPath+rutaFoto, rutaFoto, MIME_TYPE);
						spt.execute();
					}

				}

			}catch(OutOfMemoryError e){
				if(photoCamera != null){
					photoCamera.recycle();
				}
				if(photo != null){
					photo.recycle();
				}
			}catch(Exception e){
				if(photoCamera != null){
					photoCamera.recycle();
				}
				if(photo != null){
					photo.recycle();
				}
			}
		
			//restarting preview
			if(mCamera != null){
				mCamera.startPreview();
			} 
		}
	    
	}
	
	//Clean and delete
		private void cleanPhotoActivity(){
			
			mContext = null;
			mSCClient = null;
			mSurfaceView = null;
			mSurfaceHolder = null;
			mViewPager = null;
			SCAN_PATH = null;
			allFiles = null;
			lastImage = null;
			if(conn != null){
				if(conn.isConnected()){
					conn.disconnect();
				}
				conn = null;
			}
			buttonGallery = null;
			root = null;
			//We finish the ads operation 
			prefs = null;
			AdManager.destroyAd(adView, adListener);
			adContainer = null;
			
		}
		
		@Override
		public void onDestroy() {

			super.onDestroy();

			cleanPhotoActivity();
			
			// findViewById is passed a layout id, not a view id, so this likely returns null and
			// unbindDrawables does nothing.
			unbindDrawables(findViewById(R.layout.fancy_camera_surface));
		}
		
		private void unbindDrawables(View view) {
			if (view != null) {
				if (view.getBackground() != null) {
					view.getBackground().setCallback(null);
				}
				if (view instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
					((ViewGroup) view).removeAllViews();
				}
			}
		}
		
		//Used for selecting the next camera we want to start.
		private int switchCamera(int currentCameraId){
			// Any value other than front maps to front, so the result is always either front or
			// back.
			if(currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}else{
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
			return currentCameraId;
		}
		
		//PhotoPagerAdapter
		static class PhotoPagerAdapter extends PagerAdapter{

			@Override
			public int getCount() {
				// With a count of 0, the pager never creates pages.
				return 0;
			}
			@Override
			public View instantiateItem(ViewGroup container, int position){
				LinearLayout ll = new LinearLayout(container.getContext());
				LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(-1, -1);
				ll.setBackgroundColor(Color.TRANSPARENT);
				ll.setLayoutParams(Params);

				ll.setGravity(Gravity.CENTER);

				ImageView iv = new ImageView(container.getContext());
				iv.setLayoutParams(Params);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				
				ll.addView(iv);
				
				container.addView(ll, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				
				return ll;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View)object);
			}
			@Override
			public boolean isViewFromObject(View view, Object object){
				return view == object;
			}

		}
		
	//SavePhotoTask
		//stores the photo on the SD card in background, showing a progress dialog and a Toast when done
		//AsyncTask<Params, Progress, Result>
		public class SavePhotoTask extends AsyncTask<Void, Void, Void>{
			
			private Context context;
			private String absolutePath;
			private String fileName;
			private String mimeType;
			private Bitmap bitmap;
			private ProgressDialog dialog;
			
			public SavePhotoTask(Context context, Bitmap bitmap, String aPath, String fileName, String mimeType){
				this.context = context;
				this.bitmap = bitmap;
				this.absolutePath = aPath;
				this.fileName = fileName;
				this.mimeType = mimeType;
			}
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(context);
				dialog.setMessage(String.format("Saving Picture"));
				dialog.show();
				dialog.setCancelable(false);
			}
			@Override
			protected Void doInBackground(Void... params) {
				storeImageOnSDCard(context, bitmap, absolutePath, fileName, mimeType);
				return null;
			}
			@Override
			protected void onPostExecute(Void success) {
				// Toast and cleanup run on the UI thread after the save, and the task's bitmap
				// reference is released. The toast is shown even if the SD card was unavailable
				// and nothing was written.
				Toast.makeText(mContext, getString(R.string.photo_ok), Toast.LENGTH_LONG).show();
				//release native objects as well as our own reference to the bitmap
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
}
