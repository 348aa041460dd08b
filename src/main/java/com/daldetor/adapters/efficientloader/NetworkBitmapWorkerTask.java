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
import com.meltanix.tut.LoaderImageView;
import com.fennolin.guide.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * This task will load an image (from the bundled assets, the SD card or the network)
 * and will set it in the image view of a LoaderImageView.
 */
public class NetworkBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Not final because deallocData clears it after the result is bound.
	 */
	private WeakReference<ImageView> imageViewReference;
	private String data = null;
	private Context context;
	private boolean encryption;
	private String localName;
	private Preferences prefs;
	private int screenWidth;
	private int screenHeight;
	private LoaderImageView loader;
	
	
	public NetworkBitmapWorkerTask(String local,int widthPixels,int heightPixels, LoaderImageView loader) {
		// Use a WeakReference to ensure the ImageView can't be garbage collected
		imageViewReference = new WeakReference<ImageView>(loader.getImageView());
		this.localName = local;
		context = loader.getContext();
		prefs = Preferences.getInstance(context);
		// The encryption flag is read once here, so a later change in preferences does not affect
		// a running task.
		encryption = prefs.isEncriptationEnabled();
		screenWidth = widthPixels;
		screenHeight = heightPixels;
		this.loader = loader;
		
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work, so the loader's progress bar can be
		// shown here.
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
		// A cancelled task falls into the failure branch below and shows the nofoto image.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			final ImageView imageView = imageViewReference.get();
			final NetworkBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// Only the task still attached to the view through its AsyncDrawable binds its bitmap;
			// an older task's result is dropped.
			if (this == bitmapWorkerTask && imageView != null && bitmap != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ScaleType.CENTER_INSIDE);
					if (context != null) {
						 if (localName != null) {
							 if (loader != null) {
								 // The loader keeps its own drawable of the bitmap, built only
								 // when a local name is present.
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
		// The progress bar is hidden on every outcome, before the references are cleared.
		if (loader.getProgressBar() != null) {
			loader.getProgressBar().setVisibility(View.GONE);
		}
		// Must run last: it nulls the loader and context that the lines above use.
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
					// The task parameter (the url) is used for the download; localName only names
					// the cached copy.
					return AssetsUtils.getEncryptedNetworkBitmapInSD(context, resId, encryption ,reqWidth, reqHeight);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
			// Reached only on a miss or an OutOfMemoryError; the method then returns null.
			data = null;
		}
		return b;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with this imageView. null if there is no such task.
	 */
	private static NetworkBitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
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
		private final WeakReference<NetworkBitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, NetworkBitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<NetworkBitmapWorkerTask>(bitmapWorkerTask);
		}

		public NetworkBitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Unlike the other task, there is no cancelPotentialWork check: every call starts a new task,
	 * and the new AsyncDrawable makes any older one lose ownership. memCache is not used.
	 */
	public static void loadIcon(Context context, String url,String localName, int widthPixels,  int heightPixels,MemoryLruCache memCache, LoaderImageView loader) {
		Bitmap mPlaceHolderBitmap = null;
		
		if ((loader.getImageView() != null) && (context != null)) {
			// A new task is launched for download the Drawable
			final NetworkBitmapWorkerTask task = new NetworkBitmapWorkerTask(localName, widthPixels, heightPixels, loader);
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
	public static void loadIcon(Context context, String url,String localName,int widthPixels, int heightPixels, LoaderImageView loader) {
		
		Bitmap mPlaceHolderBitmap = null;
		
		if ((loader.getImageView() != null) && (context != null)) {
			// A new task is launched for download the Drawable
			final NetworkBitmapWorkerTask task = new NetworkBitmapWorkerTask(localName, widthPixels, heightPixels, loader);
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
			// Skips saving when the SD card already holds an image with this name.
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
