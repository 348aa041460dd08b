/*
 * Shows an indeterminate spinner in place of a SimpleGestureImageView until an image is ready,
 * then swaps the two. A URL load goes to ExternalBitmapWorkerTask2 with the stored screen size and
 * memory cache, and an executor rejection becomes a FAILED message. A local BitmapDrawable passes
 * through a short background thread. Both the local path and the failure cases post to
 * imageLoadedHandler, which crops the image to fill the view with a fade-in or centers the nofoto
 * placeholder. deallocImageView frees only the bitmap, while deallocLoaderImageView also clears
 * the context and view references.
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

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask2;
import com.daldetor.adapters.efficientloader.MemoryLruCache;
import com.fennolin.guide.R;
import com.polites.android.SimpleGestureImageView;

import java.util.concurrent.RejectedExecutionException;

public class SimpleLoaderImageView extends LinearLayout {

	private Drawable mDrawable;
    private LinearLayout mSpinner;
    private SimpleGestureImageView mImage;
    /**
     * Per instance: set when the view is built and cleared by deallocLoaderImageView on this
     * instance only.
     */
    private Context mContext;
    /**
     * Message.what values; anything but COMPLETE, FAILED included, shows the placeholder.
     */
    private static final int COMPLETE = 0, FAILED = 1;
    private BitmapDrawable mBitmapDrawable;
    /**
     * Exposed only through its getter and setter; no load path here reads it.
     */
    private String localName;
    private int screenWidth;
	private int screenHeight;
	private MemoryLruCache memCache;

	/**
	 * screenWidth and screenHeight stay 0 and memCache stays null until their setters are called.
	 */
	public SimpleLoaderImageView(Context context) {
        super(context, null);
        this.instantiate(context, null);
    }

    /**
     * Size and cache are stored before instantiate so that later URL loads pass them; no URL is
     * given, so no load starts.
     */
    public SimpleLoaderImageView(Context context, String resourceImageName, int screenWidth, int screenHeight, MemoryLruCache memCache) {
        super(context, null);
        this.localName = resourceImageName;
        this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.memCache = memCache;
        this.instantiate(context, null);
    }

    public SimpleLoaderImageView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // An "image" attribute with no namespace; if it is absent, the view is built without
        // loading.
        String imageUrl = attrSet.getAttributeValue(null, "image");
        if (imageUrl != null) {
        	instantiate(context, imageUrl);
        }
        else {
        	instantiate(context, null);
        }
    }

    /**
     * Loads imageUrl at once, with screen size 0 and a null cache, because this constructor sets
     * neither.
     */
    public SimpleLoaderImageView(Context context, String imageUrl, String resourceImageName) {
        super(context);
        this.localName = resourceImageName;
        this.instantiate(context, imageUrl);
    }

    private void instantiate(Context context, String imageUrl) {
    	mContext = context;
        mImage = new SimpleGestureImageView(mContext);
        mImage.setLayoutParams(new LinearLayout.LayoutParams
        		(LinearLayout.LayoutParams.FILL_PARENT,
        		 LinearLayout.LayoutParams.FILL_PARENT));
        
        // Image and spinner container both fill the parent; visibility toggles decide which one
        // shows.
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

        // imageLoadedHandler is already initialized here, because field initializers run before
        // the constructor body calls instantiate.
        if (imageUrl != null) {
            setImageDrawable(imageUrl);
        }
    }

    // Load image asynchronously from a URL
    public void setImageDrawable(String imageUrl) {
        // Clears the old drawable and shows the spinner while loading.
        mDrawable = null;
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        
        if (mContext!=null){
        	try
        	{
        		// If the task's executor refuses the job with RejectedExecutionException, the
        		// catch posts FAILED so that the spinner is replaced by the placeholder instead of
        		// spinning on.
        		ExternalBitmapWorkerTask2.loadIcon(mContext, imageUrl, this.screenWidth, this.screenHeight, this, this.memCache);        
        	}catch (RejectedExecutionException e){
        		e.printStackTrace();
        		imageLoadedHandler.sendEmptyMessage(FAILED);
        	}
        	
        }else{
        	// With no context, no task is started and the placeholder path runs.
        	imageLoadedHandler.sendEmptyMessage(FAILED);
        }
    }

    // Load image from local source
    public void setImageDrawable(final BitmapDrawable imageUrl) {
        mDrawable = null;
        mSpinner.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        
        // The background thread only assigns fields and posts a message; all view updates run in
        // handleMessage. A null drawable posts FAILED.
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
     * Bound to the Looper of the thread constructing the view, so posts from background threads
     * are handled on that thread.
     */
    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETE:
                    if (mImage != null && mSpinner != null && mContext!=null) {
                        mImage.setImageDrawable(mDrawable);
                        mImage.setVisibility(View.VISIBLE);
                        // A loaded image is cropped to fill the view, while the placeholder below
                        // is centered without cropping.
                        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImage.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
                        mSpinner.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // This branch does not check mContext, since setImageResource does not take it
                    // as an argument.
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
     * Null after deallocLoaderImageView if the image view held a drawable.
     */
    public SimpleGestureImageView getImageView() {
        return mImage;
    }

    public LinearLayout getProgressBar() {
        return mSpinner;
    }
    
    /**
     * Full teardown: clears this instance's context and drops the spinner and the image view.
     * The recycled bitmap must not be drawn afterwards.
     */
    public void deallocLoaderImageView(){
    	mContext = null;
    	if (mDrawable != null){
    		mDrawable.setCallback(null); 
    		mDrawable = null;
    	}
        if (mSpinner != null){ mSpinner = null; }
        
    	// The image view is dropped only when it holds a drawable; unlike the other teardown, it
    	// is not marked for recycling.
    	if( mImage!=null && mImage.getDrawable()!=null ) {
    		mImage.getDrawable().setCallback(null);
    		mImage = null;
    	}
        
        // The bitmap is recycled after both drawable callbacks are cleared.
        if( mBitmapDrawable!=null && mBitmapDrawable.getBitmap()!=null ){
        	mBitmapDrawable.getBitmap().recycle();
        	mBitmapDrawable = null;
        }
        this.localName = null;
    }
    
    /**
     * Keeps the context, spinner and image view, so a new load may follow; the image view is
     * emptied before its bitmap is recycled.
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
	 * Both dealloc methods recycle the bitmap set here.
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
	 * Passed by value when a URL load starts, so later changes affect only later loads.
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
