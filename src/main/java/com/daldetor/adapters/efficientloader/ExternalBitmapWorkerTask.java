/*
 * loadIcon is the entry point: it shows a placeholder, returns at once on a cache hit, and
 * otherwise starts one task per ImageView. That task is wrapped in an AsyncDrawable that keeps a
 * weak link back to it. cancelPotentialWork and getBitmapWorkerTask follow that link to cancel a
 * task fetching another address when a view is reused, and onPostExecute follows it to bind only
 * the newest request. doInBackground runs loadBitmap, which also fills the shared MemoryLruCache,
 * and the task drops its references once it has posted.
 */
package com.daldetor.adapters.efficientloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.fennolin.guide.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads an image by its address off the UI thread: from the memory cache (keyed by the address),
 * else the copy saved on the device under the address' file name, else the network when the app
 * is online. The image is cropped round when asked and bound to the ImageView only if that view
 * still points at this task through its AsyncDrawable.
 */
public class ExternalBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Weak, so a task that outlives its row does not keep the view from being collected.
	 */
	private WeakReference<ImageView> imageViewReference;
	/**
	 * The address being loaded, which cancelPotentialWork compares against. It is null until
	 * doInBackground starts, so a queued task never matches a new request and gets cancelled by
	 * it.
	 */
	private String data = null;
	private Context context;
	private MemoryLruCache memCache;
	private boolean circle;

	public ExternalBitmapWorkerTask(ImageView imageView, MemoryLruCache memCache, boolean circle) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.context = imageView.getContext();
		this.memCache = memCache;
		this.circle = circle;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
		return data != null ? decodeBitmap(data) : null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task's bitmap is dropped, so a reused row never receives an older image.
		if (isCancelled()) {
			bitmap = null;
		}
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			// The view's drawable must still be this task's AsyncDrawable. If a newer request or a
			// cached image has replaced it, the result is discarded.
			if (this == getBitmapWorkerTask(imageView) && imageView != null) {
				imageView.setImageBitmap(circle ? getRoundBitmap(bitmap) : bitmap);
			}
		}
		// Drops the view, context, address and cache once the result has been handled.
		deallocData();
	}

	private Bitmap decodeBitmap(String url) {
		try {
			return loadBitmap(context, url, memCache);
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			data = null;
		}
		return null;
	}

	/**
	 * The image at url from the memory cache, else the device's copy, else the network when the
	 * app is online; an image loaded is kept in the memory cache under its address.
	 */
	public static Bitmap loadBitmap(Context context, String url, MemoryLruCache memCache) {
		Bitmap bmp = null;
		if (memCache != null) {
			bmp = memCache.getBitmapFromCache(url);
		}
		if (bmp == null) {
			Preferences prefs = Preferences.getInstance(context);
			// The device copy is found by the last path segment: ".../img/a.png" gives "a.png". An
			// address ending in '/' gives an empty name and skips the lookup.
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (name.length() > 0) {
				bmp = AssetsUtils.getBitmapImageInSDOrAssets(context, name, prefs.isEncriptationEnabled());
			}
			if (bmp == null && prefs.getStatus()) {
				bmp = AssetsUtils.downloadImage(url);
			}
			// Stored under the full address, the key that loadIcon and later calls check first.
			if (bmp != null && memCache != null) {
				memCache.addBitmapToCache(url, bmp);
			}
		}
		return bmp;
	}

	/**
	 * The largest circle centred in the bitmap.
	 */
	private static Bitmap getRoundBitmap(Bitmap bitmap) {
		// Example: a 200x100 bitmap gives size 100, and the shader is shifted 50 pixels left so
		// the circle covers the central square.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * Returns true when the caller should start a new task: no task is attached, data is null, or
	 * the attached task was loading another address and has just been cancelled. Returns false
	 * when the same address, ignoring case, is already loading. With null data a running task is
	 * left alone.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final ExternalBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null && data != null) {
			if (!data.equalsIgnoreCase(bitmapWorkerTask.data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static ExternalBitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only a drawable set by loadIcon links to a task; any other drawable means nothing is
			// loading into the view.
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Shows the guide's icon until the image at url is loaded.
	 */
	public static void loadIcon(Context ctx, ImageView imageView, String url, MemoryLruCache memCache, boolean circle) {
		if (ctx == null || imageView == null) {
			return;
		}
		// The placeholder shows while the image loads, and it is all that shows when url is null.
		Bitmap placeHolder = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.iconaguide);
		if (url == null) {
			imageView.setImageDrawable(new BitmapDrawable(ctx.getResources(), placeHolder));
			return;
		}
		Bitmap cached = memCache != null ? memCache.getBitmapFromCache(url) : null;
		if (cached != null) {
			// With null data this cancels nothing. It is replacing the drawable on the next line
			// that makes any pending task discard its result.
			cancelPotentialWork(null, imageView);
			imageView.setImageBitmap(circle ? getRoundBitmap(cached) : cached);
			return;
		}
		// Starts a task only when none is already loading this address into the view.
		if (cancelPotentialWork(url, imageView)) {
			ExternalBitmapWorkerTask task = new ExternalBitmapWorkerTask(imageView, memCache, circle);
			// The drawable is set before execute, so the view already points at the task when the
			// task posts its result.
			imageView.setImageDrawable(new AsyncDrawable(ctx.getResources(), placeHolder, task));
			try {
				task.execute(url);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A user's picture: the same loader as the comments' user icons.
	 */
	public static void loadUserIcon(Context ctx, ImageView imageView, String url, MemoryLruCache memCache, boolean isFbIcon) {
		UserIconCommentBitmapWorkerTask.loadIcon(ctx, imageView, null, url, isFbIcon, memCache);
	}

	/**
	 * Placeholder drawable that carries a weak link to the task loading the real image, so the
	 * drawable does not keep a finished task alive.
	 */
	public static class AsyncDrawable extends BitmapDrawable {

		private final WeakReference<ExternalBitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, ExternalBitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<ExternalBitmapWorkerTask>(bitmapWorkerTask);
		}

		public ExternalBitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	private void deallocData() {
		this.imageViewReference = null;
		this.context = null;
		this.data = null;
		this.memCache = null;
	}
}
