package com.daldetor.adapters.efficientloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * This task will load specific drawables from the assets of the application
 * (or from the SD card / network) and will set them in the image view. It also
 * supports cancellation (for getView()) redraw operations.
 */
public class LocalAssetsBitmapWorkerTask2 extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Only a weak reference is kept, so a recycled or destroyed view can still be collected while
	 * the task runs; every use must handle get() returning null.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private String data = null;
	private Context context;
	private Preferences prefs;
	private String localName;
	boolean bundlePrep;
	private boolean needToBeDownloaded;
	private String url;
	
	
	public LocalAssetsBitmapWorkerTask2(ImageView imageView, String local, String url, boolean bundlePrep) {
		// Use a WeakReference to ensure the ImageView can't be garbage collected
		imageViewReference = new WeakReference<ImageView>(imageView);
		context = imageView.getContext();
		localName = local;
		this.url = url;
		prefs = Preferences.getInstance(context);
		this.bundlePrep = bundlePrep;
		needToBeDownloaded = false;
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		// Stored so cancelPotentialWork can compare a new request with the one this task is
		// already serving.
		data = params[0];
		// Both sides are decoded at 176 pixels; the callee only passes them on to the AssetsUtils
		// loaders.
		return data != null? decodeSampledBitmapFromResource(context, data, 176, 176) : null;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task never binds its result, even if the decode finished.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final LocalAssetsBitmapWorkerTask2 bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// The view may have been rebound to a newer task while this one ran; only the task its
			// AsyncDrawable still points to may set the bitmap, so late results from older rows
			// are dropped.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
				if (context != null) {
					imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
					// Only images fetched from the network are written to the SD card, never ones
					// read from the bundle or the card itself.
					if (localName != null && needToBeDownloaded) {
						storeImageOnSDCard(bitmap, AssetsUtils.getSDPath(context) + localName, localName, Utils.getExtension(localName));
					}
				}
			}
		}
	}
	
	public Bitmap decodeSampledBitmapFromResource(Context context,String resId, int reqWidth, int reqHeight) {
		Bitmap b = null;
		BitmapDrawable bDraw;
		if (context != null) {
			try {
				// Without both a url and a local name there is nothing to load, even when the
				// image would come from the bundle.
				if (url == null || localName == null) { return b; }
				// With bundlePrep the bundled assets are the only source tried; a miss falls
				// through and returns null.
				if (bundlePrep) {
					bDraw = AssetsUtils.getNetworkBitmapInAssets(context, localName, reqWidth, reqHeight);
					if (bDraw != null) {
						return bDraw.getBitmap();
					}
				} else {
					bDraw = AssetsUtils.getEncryptedImageInSD(context, localName, false, reqWidth, reqHeight);
					if (bDraw != null) {
						return bDraw.getBitmap();
					}
					// The network is tried only when the stored status allows it, and only after
					// the SD card missed.
					if (prefs.getStatus()) {
						if (url != null) {
							b = AssetsUtils.getEncryptedNetworkBitmapInSD(context, url, false, reqWidth, reqHeight);
							// Downloaded images are stored on the SD card once shown
							needToBeDownloaded = true;
						}
						return b;
					}
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
			// Clearing data on failure lets a later cancelPotentialWork treat this task as
			// different work and cancel it.
			data = null;
		}
		return null;
	}

	
	/**
	 * Returns true if the current download has been canceled or if there
	 * was no download in progress on this image view. Returns false if the
	 * download in progress deals with the same url. The download is not
	 * stopped in that case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final LocalAssetsBitmapWorkerTask2 bitmapWorkerTask = getBitmapWorkerTask(imageView);

		// A null request never counts as the same work, so a running task is left alone and true
		// is returned.
		if (bitmapWorkerTask != null && data != null) {
			final String bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not the same data as the data (bitmapWorkerTask created this instance)
			if (!data.equalsIgnoreCase(bitmapData)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView has been associated before, or there was an old
		// one but was different data onwards. Cancel old bitmap worker task associated with this
		// ImageView.
		return true;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with this imageView. null if there is no such task.
	 */
	private static LocalAssetsBitmapWorkerTask2 getBitmapWorkerTask(ImageView imageView) {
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
		private final WeakReference<LocalAssetsBitmapWorkerTask2> bitmapWorkerTaskReference;

		/**
		 * The bitmap is null in loadIcon, so the placeholder draws nothing until the task binds a
		 * result.
		 */
		public AsyncDrawable(Resources res, Bitmap bitmap, LocalAssetsBitmapWorkerTask2 bitmapWorkerTask) {
			super(res, bitmap);
			// Weak so the drawable does not keep a finished task alive; getBitmapWorkerTask may
			// then return null.
			bitmapWorkerTaskReference = new WeakReference<LocalAssetsBitmapWorkerTask2>(bitmapWorkerTask);
		}

		public LocalAssetsBitmapWorkerTask2 getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public static void loadIcon(Context context, String localName, ImageView imageView, String url, boolean bundlePrep) {
		Bitmap mPlaceHolderBitmap = null;
		// If a task is already running for this local, cancels it
		if (cancelPotentialWork(localName, imageView) && context != null) {
			// If no task for this ImageView, a new task is launched for download the Drawable
			final LocalAssetsBitmapWorkerTask2 task = new LocalAssetsBitmapWorkerTask2(imageView, localName, url, bundlePrep);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), mPlaceHolderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			try {
				// The local name is passed as the task parameter, which becomes data for the
				// duplicate check.
				task.execute(localName);	
				
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	private void storeImageOnSDCard(Bitmap bitmap, String fullname, String nam, String mimeType) {
		if (AssetsUtils.isSDCardEnabled()) {
			// An existing file with this name is never overwritten.
			if (!AssetsUtils.existsImageInSD(context, nam)) {
				AssetsUtils.saveFile(context, 60, Preferences.getInstance(context) ,bitmap, fullname, nam, mimeType, false);
			}
		}
	}

}
