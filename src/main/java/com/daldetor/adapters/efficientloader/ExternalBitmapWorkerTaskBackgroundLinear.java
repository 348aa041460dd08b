/*
 * loadBackground checks its inputs and starts a new task on every call. Unlike the icon loader,
 * nothing cancels an earlier task for the same view, so when two loads overlap, the one that
 * finishes last sets the background. onPostExecute applies the bitmap and then clears every
 * reference the task held.
 */
package com.daldetor.adapters.efficientloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads the guide's background image off the UI thread and sets it as a view's background. The
 * image is a local name (assets or saved copy) or an address; it comes from the memory cache,
 * then the device, then the network when the app is online.
 */
public class ExternalBitmapWorkerTaskBackgroundLinear extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Weak, so a pending load does not keep the view alive.
	 */
	private WeakReference<View> viewReference;
	private Context context;
	private Preferences prefs;
	private MemoryLruCache memCache;

	public ExternalBitmapWorkerTaskBackgroundLinear(Context context, View root, MemoryLruCache memCache) {
		this.viewReference = new WeakReference<View>(root);
		this.context = context;
		this.prefs = Preferences.getInstance(context);
		this.memCache = memCache;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String image = params[0];
		Bitmap bmp = null;
		try {
			if (memCache != null) {
				bmp = memCache.getBitmapFromCache(image);
			}
			if (bmp == null) {
				// A local name without '/' is used whole; for an address only the last segment is
				// used.
				String name = image.substring(image.lastIndexOf('/') + 1);
				bmp = AssetsUtils.getBitmapImageInSDOrAssets(context, name, prefs.isEncriptationEnabled());
				// Only strings containing a scheme separator are downloaded, so a local name
				// missing from the device gives no image.
				if (bmp == null && image.contains("://") && prefs.getStatus()) {
					bmp = AssetsUtils.downloadImage(image);
				}
				if (bmp != null && memCache != null) {
					memCache.addBitmapToCache(image, bmp);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		View root = viewReference.get();
		// A cancelled task, a missing image or a collected view leaves the current background as
		// it is.
		if (!isCancelled() && bitmap != null && root != null && context != null) {
			root.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
		// Cleared so the finished task keeps no view, context, preferences or cache.
		viewReference = null;
		context = null;
		prefs = null;
		memCache = null;
	}

	/**
	 * Does nothing when there is no image.
	 */
	public static void loadBackground(Context context, View root, String bgImage, MemoryLruCache memCache) {
		// An empty string is treated like null.
		if (context == null || root == null || bgImage == null || bgImage.length() == 0) {
			return;
		}
		try {
			new ExternalBitmapWorkerTaskBackgroundLinear(context, root, memCache).execute(bgImage);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}
}
