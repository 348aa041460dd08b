package com.daldetor.adapters.efficientloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads a Facebook or Twitter user icon off the UI thread and binds it to an ImageView only if
 * that view still points at this task through its AsyncDrawable.
 */
public class UserIconCommentBitmapWorkerTask extends AsyncTask<String, Void, Bitmap>{

	/**
	 * Weak so a pending download does not keep a recycled or destroyed ImageView alive.
	 */
	private WeakReference<ImageView> imageViewReference ;
	private String data = null;
	private Context context;
	private String url;
	private Preferences prefs;
	private ProgressBar pBar;
	private boolean isFbIcon;
	
	private MemoryLruCache memCache;
	
	
	/**
	 * @param imageView: imageview to be loaded
	 * @param pBar: progressbar to be removed when finish loadind
	 * @param url: url to load the image from
	 * @param isFbIcon: true if image is from Facebook. False otherwise (Twitter)
	 * @param memCache  cache in memory
	 */
	public UserIconCommentBitmapWorkerTask(ImageView imageView, ProgressBar pBar, String url, boolean isFbIcon, MemoryLruCache memCache) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.pBar = pBar;
		this.context = imageView.getContext();
		this.url = url;
		this.isFbIcon = isFbIcon;
		this.prefs = Preferences.getInstance(context);
		this.memCache = memCache;
	}
    
    /* (non-Javadoc)
     * Decode image in background.
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
	@Override
	protected Bitmap doInBackground(String... params) {
        data = params[0];
        // The 176x176 size is passed on but not used by decodeSampledBitmapFromResource; the
        // bitmap comes back at whatever size the loader returns.
        final Bitmap bitmap = data != null ? decodeSampledBitmapFromResource(context, data, 176, 176):null;
        return bitmap;
	}

	/**
	 * Once complete, see if ImageView is still around and set bitmap.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task may still reach here; dropping the bitmap keeps it from overwriting a
		// newer request's image.
		if (isCancelled()) {
            bitmap = null;
        }
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final UserIconCommentBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// The view may since have been rebound to another task; only the task its
			// AsyncDrawable names may set the image.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setAdjustViewBounds(true);
				if (context != null) {
					Animation profileifnout  = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					imageView.startAnimation(profileifnout);
				}
			}
		}
		// Runs on every path, including cancel and failed load, so the progress bar never stays
		// visible.
		this.stopProgressBar(pBar);
		deallocData();
	}

	
   /**
     * Gets the user icon from the memory cache or, if missing and the
     * preference status allows it, downloads it from Facebook or Twitter
     * and stores it in the cache.
     * 
     * @param context
     *            The context of the task
     * @param resId
     *            The data the task was started with
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @return The user icon, or null if it could not be loaded
     */
    public Bitmap decodeSampledBitmapFromResource(Context context, String resId,
            int reqWidth, int reqHeight) {
    	Bitmap bmp = null;
    	try {
            // The cache key is the task's url, not the resId argument, so both must describe the
            // same image.
            if (context != null && url != null) {
            	
		    	String imageKey = String.valueOf(url);
		    	
		    	Bitmap b = memCache.getBitmapFromCache(imageKey);
		    	// A cache miss only triggers a download when prefs.getStatus() is true; otherwise
		    	// null is returned and the placeholder stays.
		    	if (b == null && prefs.getStatus()) {
		    		if (isFbIcon) {
		    			b = Utils.getFacebookUserProfileImage(url);	
		    		} else {
		    			b = Utils.getTwitterUserProfileImage(url);
		    		}
		    		
		    		if (b != null) {
		    			// Only non-null downloads are cached, so a failed fetch is retried on the
		    			// next bind.
		    			memCache.addBitmapToCache(url, b);
		    			bmp = b;
		    		}
		    	} else {
		    		bmp = b;
		    	}
            }
            
    	} catch (OutOfMemoryError oome) {
    		oome.printStackTrace();
    		// On out-of-memory the task returns null and clears data, so cancelPotentialWork no
    		// longer treats it as the same work.
    		data = null;
    	}
		return bmp;
    }
    
    
	/**
	 * Cancels the task bound to the ImageView if it loads different data.
	 * @param data
	 * @param imageView
	 * @return false if the same work is already in progress, true otherwise
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
	    // Returns true when there is nothing to cancel or the old task was cancelled; false means
	    // the same url is already loading and no new task is needed.
	    final UserIconCommentBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null && data != null) {
	        final String bitmapData = bitmapWorkerTask.data;
	        // If bitmapData is not yet set or it differs from the new data
	        if (!data.equalsIgnoreCase(bitmapData)) {
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        } else {
	            // The same work is already in progress
	            return false;
	        }
	    }
	    
	    // No task associated with the ImageView, or an existing task was
	        // cancelled
	    return true;
	}
	
	private static UserIconCommentBitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if(imageView!=null){
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
	   return null;
	}
	
	/**
	 * Hides the ProgressBar
	 * @param pBar
	 */
	private void stopProgressBar(ProgressBar pBar){
		if (pBar != null) {
			pBar.setVisibility(ProgressBar.GONE);
			
		}
	}
	/**
	 * @param ctx
	 * @param imageView: imageview to fill with the downloaded resource.
	 * @param pBar: progress bar to remove when image is loaded.
	 * @param url: the url to load the resource.
	 * @param isFbIcon: identify the resource is from facebook or twitter.
	 * @param memCache: cache in memory
	 */
	public static void loadIcon(Context ctx, ImageView imageView, ProgressBar pBar, String url, boolean isFbIcon, MemoryLruCache memCache){
		// The placeholder is decoded on every call, even when no new task starts.
		Bitmap mPlaceHolderBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.usericon);
		
		// ctx is already dereferenced above, so the null check here does not protect that call.
		if (UserIconCommentBitmapWorkerTask.cancelPotentialWork(url, imageView) && ctx != null) {
			UserIconCommentBitmapWorkerTask task = new UserIconCommentBitmapWorkerTask(imageView, pBar, url, isFbIcon, memCache);
		    AsyncDrawable asyncDrawable = new AsyncDrawable(ctx.getResources(), mPlaceHolderBitmap, task);
		    // The AsyncDrawable must be set before execute so onPostExecute and later calls can
		    // find this task through the view.
		    imageView.setImageDrawable(asyncDrawable);
		    try {
		    	task.execute(url);
		    } catch (RejectedExecutionException e) {
		    	e.printStackTrace();
			}
		}
	}
	
	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress.
	 * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
	 * required, and makes sure that only the last started worker task can bind its result.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		
	    /**
	     * Weak so the drawable does not keep a finished task alive; a collected task reads as none
	     * bound.
	     */
	    private final WeakReference<UserIconCommentBitmapWorkerTask> bitmapWorkerTaskReference;
	    
	    public AsyncDrawable(Resources res, Bitmap bitmap, UserIconCommentBitmapWorkerTask bitmapWorkerTask) {
	        super(res, bitmap);
	        bitmapWorkerTaskReference = new WeakReference<UserIconCommentBitmapWorkerTask>(bitmapWorkerTask);
	    }
	    
	    public UserIconCommentBitmapWorkerTask getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
	
	/**
	 * Drops references after completion so the finished task holds no Context or views.
	 */
	private void deallocData() {
		this.imageViewReference = null;
		this.context = null;
		this.data = null;
		this.url = null;
		this.prefs = null;
		this.pBar = null;
		this.memCache = null;
	}

}
