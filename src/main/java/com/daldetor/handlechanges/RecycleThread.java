package com.daldetor.handlechanges;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.daldetor.adapters.efficientloader.NetworkBitmapWorkerTask;

import java.util.concurrent.ExecutionException;

/**
 * Thread that waits for a NetworkBitmapWorkerTask result and wraps it in a BitmapDrawable.
 */
public class RecycleThread extends Thread {
	
	//Fields
	private volatile BitmapDrawable bitmapDrawable;
	private NetworkBitmapWorkerTask worker;
	private Context context;
	
	public RecycleThread(Context context, NetworkBitmapWorkerTask worker,BitmapDrawable bDraw){
		this.context=context;
		this.worker=worker;
		this.bitmapDrawable=bDraw;
		start();
		
	}
	
	public void run(){
		try{
			// get() blocks this thread until the worker finishes.
			Bitmap b=worker.get();
			
			// A null bitmap leaves the previous drawable value unchanged.
			if(b!=null){
				bitmapDrawable=new BitmapDrawable(context.getResources(),b);
			}
		}catch(InterruptedException ex){
			ex.printStackTrace();
			bitmapDrawable=null;
		}catch(ExecutionException ex){
			ex.printStackTrace();
			bitmapDrawable=null;
		}catch(OutOfMemoryError oome){
			oome.printStackTrace();
			bitmapDrawable=null;
		}
	}
	
	/**
	 * Read once the thread has ended: the drawable made from the worker's bitmap, the one given
	 * when the worker brought none, or null when waiting for it failed.
	 */
	public BitmapDrawable getBitmapDrawable() {
		return bitmapDrawable;
	}

}
