package com.daldetor.adapters.efficientloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.meltanix.tut.SimpleLoaderImageView;
import com.fennolin.guide.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * This task will load an image (from the bundled assets, the SD card or the network)
 * and will set it in the image view of a SimpleLoaderImageView.
 */
public class NetworkBitmapWorkerTask2 extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Not final because deallocData clears it once the result is bound.
	 */
	private WeakReference<ImageView> imageViewReference;
	private String data = null;
	private Context context;
	private boolean encryption;
	private String localName;
	private Preferences prefs;
	private int screenWidth;
	private int screenHeight;
	private SimpleLoaderImageView loader;
	
	
	public NetworkBitmapWorkerTask2(String local,int widthPixels,int heightPixels, SimpleLoaderImageView loader) {
		// Use a WeakReference to ensure the ImageView can't be garbage collected
		imageViewReference = new WeakReference<ImageView>(loader.getImageView());
		this.localName = local;
		context = loader.getContext();
		prefs = Preferences.getInstance(context);
		// Read once in the constructor, so all three sources use the same encryption setting for
		// this load.
		encryption = prefs.isEncriptationEnabled();
		screenWidth = widthPixels;
		screenHeight = heightPixels;
		this.loader = loader;
		
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the progress bar can be touched here.
		if (loader.getProgressBar() != null) {
			loader.getProgressBar().setVisibility(View.VISIBLE);
		}
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
		return data != null? decodeSampledBitmapFromNetwork(context, data, screenWidth, screenHeight) : null;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		
		// A cancelled result is treated like a failed load and shows the nofoto image.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			final ImageView imageView = imageViewReference.get();
			final NetworkBitmapWorkerTask2 bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// Only the task the view's AsyncDrawable still points to may bind; this stops a slow
			// older load from overwriting a newer one.
			if (this == bitmapWorkerTask && imageView != null && bitmap != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
					// A loaded image is cropped to fill the view, while the nofoto fallback below
					// is shown whole with CENTER_INSIDE.
					imageView.setScaleType(ScaleType.CENTER_CROP);
					if (context != null) {
						 if (localName != null) {
							 if (loader != null) {
								 loader.setmBitmapDrawable(new BitmapDrawable(context.getResources(),bitmap));
							 }
							 imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
							 storeImageOnSDCard(bitmap, AssetsUtils.getSDPath(context) + localName, localName, Utils.getExtension(localName));
						 }
					}
				} else if (this == bitmapWorkerTask && bitmap == null && imageView != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.nofoto);
					imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}
		}
		// Hidden on every path before deallocData drops the loader.
		if (loader.getProgressBar() != null) {
			loader.getProgressBar().setVisibility(View.GONE);
		}
		// Must stay last, since it clears the context and loader used above.
		deallocData();
	}
	

	public Bitmap decodeSampledBitmapFromNetwork(Context context,String resId, int reqWidth, int reqHeight) {
		Bitmap b = null;
		BitmapDrawable bDraw = null;
		if ((context != null) && (resId != null)) {
			try {
				if (localName == null) { return b; }
				// Bundled assets first, then the SD card, then the network
				if (prefs.getBundleImagesConfig()!=0) {
					bDraw = AssetsUtils.getNetworkBitmapInAssets(context, localName, reqWidth, reqHeight);
					if (bDraw != null) {
						return bDraw.getBitmap();
					}
				}
				bDraw = AssetsUtils.getEncryptedImageInSD(context, localName, encryption , reqWidth, reqHeight);
				if (bDraw != null) {
					return bDraw.getBitmap();
				}
				if (prefs.getStatus()) {
					// The network fetch takes the url passed to execute, not localName.
					return AssetsUtils.getEncryptedNetworkBitmapInSD(context, resId, encryption ,reqWidth, reqHeight);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
			// Reached on a miss or an OutOfMemoryError, giving a null bitmap that onPostExecute
			// turns into nofoto.
			data = null;
		}
		return b;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with this imageView. null if there is no such task.
	 */
	private static NetworkBitmapWorkerTask2 getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * A fake Drawable that will be attached to the imageView while the download is in progress.
	 *
	 * <p>Contains a reference to the actual download task, so that a download task can be stopped
	 * if a new binding is required, and makes sure that only the last started download process can
	 * bind its result, independently of the download finish order.</p>
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<NetworkBitmapWorkerTask2> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, NetworkBitmapWorkerTask2 bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<NetworkBitmapWorkerTask2>(bitmapWorkerTask);
		}

		public NetworkBitmapWorkerTask2 getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Starts a new task on every call with no duplicate check; the new AsyncDrawable takes
	 * ownership of the view from any older task. memCache is not used.
	 */
	public static void loadIcon(Context context, String url,String localName, int widthPixels,  int heightPixels,MemoryLruCache memCache, SimpleLoaderImageView loader) {
		Bitmap mPlaceHolderBitmap = null;
		
		if ((loader.getImageView() != null) && (context != null)) {
			// A new task is launched for download the Drawable
			final NetworkBitmapWorkerTask2 task = new NetworkBitmapWorkerTask2(localName, widthPixels, heightPixels, loader);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), mPlaceHolderBitmap, task);
			// TODO: Is this update is needed? ImageView refreshes?
			loader.getImageView().setImageDrawable(asyncDrawable);
			try {
				task.execute(url);	
				
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the overload above, without the cache parameter.
	 */
	public static void loadIcon(Context context, String url,String localName,int widthPixels, int heightPixels, SimpleLoaderImageView loader) {
		Bitmap mPlaceHolderBitmap = null;
		if ((loader.getImageView() != null) && (context != null)) {
			final NetworkBitmapWorkerTask2 task = new NetworkBitmapWorkerTask2(localName, widthPixels, heightPixels, loader);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), mPlaceHolderBitmap, task);
			// TODO: Is this update is needed? ImageView refreshes?
			loader.getImageView().setImageDrawable(asyncDrawable);
			try {
				task.execute(url);	
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void storeImageOnSDCard(Bitmap bitmap,String fullname, String nam, String mimeType) {
		if (AssetsUtils.isSDCardEnabled()) {
			// An image already on the SD card under this name is not written again.
			if (!AssetsUtils.existsImageInSD(context, nam)) {
				AssetsUtils.saveFile(context, 60, Preferences.getInstance(context) ,bitmap,fullname,nam,mimeType,false);
			}
		}
	}
	
	private void deallocData() {
		// Set everything to null to free sources
		imageViewReference = null;
		context = null;
		data = null;
		localName = null;
		prefs = null;
		loader = null;
	}

}
