/*
 * Shows an indeterminate spinner in place of a gesture image view until an image is ready, then
 * swaps the two. A URL load goes to ExternalBitmapWorkerTask3 with the stored screen size and
 * memory cache. A local BitmapDrawable passes through a short background thread. The local path,
 * and a URL load made with no context, post COMPLETE or FAILED to imageLoadedHandler, which shows
 * the drawable with a fade-in or the nofoto placeholder. deallocImageView frees only the bitmap,
 * while deallocLoaderImageView also clears the context and view references.
 */
package com.meltanix.tut;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask3;
import com.daldetor.adapters.efficientloader.MemoryLruCache;
import com.fennolin.guide.R;
import com.polites.android.GestureImageView;

public class LoaderImageView extends LinearLayout {

	private Drawable mDrawable;
    private LinearLayout mSpinner;
    private GestureImageView mImage;
    /**
     * Per instance: set when the view is built and cleared by deallocLoaderImageView on this
     * instance only.
     */
    private Context mContext;
    /**
     * Values of Message.what; any value other than COMPLETE, FAILED included, takes the
     * placeholder branch of the handler.
     */
    private static final int COMPLETE = 0, FAILED = 1;
    private BitmapDrawable mBitmapDrawable;
    /**
     * Read only through getLocalName; no loading path in this class uses it.
     */
    private String localName;
    private int screenWidth;
	private int screenHeight;
	private MemoryLruCache memCache;

	/**
	 * Leaves screenWidth and screenHeight at 0 and memCache null, so a later URL load passes those
	 * defaults unless the setters run first.
	 */
	public LoaderImageView(Context context) {
        super(context, null);
        this.instantiate(context, null);
    }

    /**
     * The fields are assigned before instantiate so that any later setImageDrawable(String) finds
     * them; no URL is given, so nothing loads yet.
     */
    public LoaderImageView(Context context, String resourceImageName, int screenWidth, int screenHeight, MemoryLruCache memCache) {
        super(context, null);
        this.localName = resourceImageName;
        this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.memCache = memCache;
        this.instantiate(context, null);
    }

    public LoaderImageView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // Reads an "image" attribute with no namespace; both branches just forward it, so a null
        // value builds the view without starting a load.
        String imageUrl = attrSet.getAttributeValue(null, "image");
        if (imageUrl != null) {
        	instantiate(context, imageUrl);
        }
        else {
        	instantiate(context, null);
        }
    }

    /**
     * Starts loading imageUrl during construction, with screen size 0 and no cache, since this
     * constructor sets neither.
     */
    public LoaderImageView(Context context, String imageUrl, String resourceImageName) {
        super(context);
        this.localName = resourceImageName;
        this.instantiate(context, imageUrl);
    }

    private void instantiate(Context context, String imageUrl) {
    	mContext = context;
        mImage = new GestureImageView(mContext);
        mImage.setLayoutParams(new LinearLayout.LayoutParams
        		(LinearLayout.LayoutParams.FILL_PARENT,
        		 LinearLayout.LayoutParams.FILL_PARENT));
        
        // The spinner container and the image both fill the parent; only one is visible at a time,
        // switched by the setImageDrawable methods and the handler.
        mSpinner = new LinearLayout(mContext);
        mSpinner.setLayoutParams(new LinearLayout.LayoutParams
       		(LinearLayout.LayoutParams.FILL_PARENT,
       		 LinearLayout.LayoutParams.FILL_PARENT));
        mSpinner.setGravity(Gravity.CENTER);

        ProgressBar spinner = new ProgressBar(mContext);
        spinner.setLayoutParams(new LinearLayout.LayoutParams
        		(LinearLayout.LayoutParams.WRAP_CONTENT,
        		 LinearLayout.LayoutParams.WRAP_CONTENT));
        spinner.setIndeterminate(true);

        mSpinner.addView(spinner);

        setGravity(Gravity.CENTER);
        addView(mSpinner);
        addView(mImage);

        // Posting from here works because imageLoadedHandler is a field initializer, already set
        // when the constructor body calls instantiate.
        if (imageUrl != null) {
            setImageDrawable(imageUrl);
        }
    }

    // Load image asynchronously from a URL
    public void setImageDrawable(String imageUrl) {
        // Drops the previous drawable and shows the spinner until a result arrives.
        mDrawable = null;
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        
        // With no context (for example after deallocLoaderImageView), the failure image is
        // shown instead of starting a load.
        if (mContext!=null){
        	// Hands this view, the stored screen size and memCache to the worker task, which
        	// decides how the result reaches this view.
        	ExternalBitmapWorkerTask3.loadIcon(mContext, imageUrl, this.screenWidth, this.screenHeight, this, this.memCache);
        }else{
        	imageLoadedHandler.sendEmptyMessage(FAILED);
        }
    }

    // Load image from local source
    public void setImageDrawable(final BitmapDrawable imageUrl) {
        mDrawable = null;
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        
        // The thread only stores the drawable and posts a message; every view change happens later
        // in handleMessage. A null argument posts FAILED.
        final Thread t = new Thread() {
            @Override
            public void run() {

                try {
                    if(imageUrl != null) {
                        mDrawable = imageUrl;
                        mBitmapDrawable = imageUrl;
                        imageLoadedHandler.sendEmptyMessage(COMPLETE);
                    } else {
                        imageLoadedHandler.sendEmptyMessage(FAILED);
                    }
                } catch (Exception e) {
                   Log.d("Exception e",e.toString());
                    imageLoadedHandler.sendEmptyMessage(FAILED);
                }
            }
        }; 
        t.start();
    }
    
    /**
     * Created from a Callback in a field initializer, so it binds to the Looper of the thread that
     * constructs the view, and messages posted from worker threads are handled there. Returning
     * true marks each message consumed.
     */
    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETE:
                    // COMPLETE also requires the context, because the fade-in animation is
                    // loaded through it.
                    if (mImage != null && mSpinner != null && mContext!=null) {
                        mImage.setImageDrawable(mDrawable);
                        mImage.setVisibility(View.VISIBLE);
                        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mImage.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                        mSpinner.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // FAILED and any unknown value land here; unlike COMPLETE, this branch does
                    // not check mContext.
                    if (mImage != null && mSpinner != null) {
                        mImage.setImageResource(R.drawable.nofoto);
                        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mImage.setVisibility(View.VISIBLE);
                        mSpinner.setVisibility(View.GONE);
                    }
                    break; 
            }
            return true;
        }
    });

    /**
     * Null after deallocLoaderImageView if the image view held a drawable at that time.
     */
    public GestureImageView getImageView() {
        return mImage;
    }

    /**
     * Returns the spinner container, not the ProgressBar itself.
     */
    public LinearLayout getProgressBar() {
        return mSpinner;
    }
    
    /**
     * Full teardown: clears this instance's context and drops the spinner and the image view.
     * The bitmap is recycled, so it must not be drawn again after this call.
     */
    public void deallocLoaderImageView(){
    	mContext = null;
    	if (mDrawable != null){
    		mDrawable.setCallback(null); 
    		mDrawable = null;
    	}
        if (mSpinner != null){ mSpinner = null; }
        
    	// The image view reference is dropped only when it currently holds a drawable; otherwise
    	// it is kept.
    	if( mImage!=null && mImage.getDrawable()!=null ) {
    		mImage.getDrawable().setCallback(null);
    		mImage.setRecycle(true);
    		mImage = null;
    	}
        
        if( mBitmapDrawable!=null && mBitmapDrawable.getBitmap()!=null ){
        	mBitmapDrawable.getBitmap().recycle();
        	mBitmapDrawable = null;
        }
        this.localName = null;
    }
    
    /**
     * Releases the shown image but keeps the context, spinner and image view, so a new
     * setImageDrawable call can follow; the image view's drawable is cleared before the bitmap is
     * recycled.
     */
    public void deallocImageView(){
    	if (mDrawable != null){
    		mDrawable.setCallback(null); 
    		mDrawable = null;
    	}
        
    	if( mImage!=null && mImage.getDrawable()!=null ) {
    		mImage.getDrawable().setCallback(null);
    		mImage.setImageDrawable(null);
    	}
        
        if( mBitmapDrawable!=null && mBitmapDrawable.getBitmap()!=null ){
        	mBitmapDrawable.getBitmap().recycle();
        	mBitmapDrawable = null;
        }
    }

	public BitmapDrawable getmBitmapDrawable() {
		return mBitmapDrawable;
	}

	/**
	 * The bitmap set here is the one both dealloc methods recycle.
	 */
	public void setmBitmapDrawable(BitmapDrawable mBitmapDrawable) {
		this.mBitmapDrawable = mBitmapDrawable;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	/**
	 * The URL loader receives this value when setImageDrawable(String) is called, so changing it
	 * later does not affect a load already started.
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

}
