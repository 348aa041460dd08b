/*
 * Holds one MemoryLruCache shared across the process through a lazily created static instance.
 * Callers reach it through getInstance, and freeMemoryCache empties it, closes it and drops it.
 */
package com.daldetor.memory;

import android.app.Activity;

import com.daldetor.adapters.efficientloader.MemoryLruCache;

/**
 * Cache de los elementos en el cache de memoria, se trata de un singleton
 */
public class MemoryCache {

	private static MemoryCache instance;

	private MemoryLruCache memCache;
	
	private MemoryCache(Activity act){
		memCache = new MemoryLruCache(act);
	}
	
	/**
	 * The Activity is used only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static final MemoryCache getInstance(Activity act){
		initialize(act);
		return instance;
	}
	
	private static void initialize(Activity act){
		if(instance == null){
			instance = new MemoryCache(act);
		}
	}
	
	public MemoryLruCache getMemoryCache(){
		return this.memCache;
	}
	
	/**
	 * After this runs, getMemoryCache on the shared instance returns null, because getInstance
	 * keeps the existing instance instead of building a new cache.
	 */
	public void freeMemoryCache(){
		if(memCache != null){
			memCache.clearCache();
			memCache.close();
			memCache = null;
		}
	}
	
}
