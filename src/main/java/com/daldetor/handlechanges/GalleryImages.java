/*
 * Holds a gallery's state: the index of the shown image, the image names, and the MemoryLruCache
 * used to load them. The no-argument constructor starts at index 0 with no images and a null
 * cache.
 */
package com.daldetor.handlechanges;

import com.daldetor.adapters.efficientloader.MemoryLruCache;

public class GalleryImages {
	
	/**
	 * Index into images; nothing here checks it against the array length.
	 */
	private int currentImage;
	private String[] images;
	private MemoryLruCache mCache;
	
	public GalleryImages(){
		currentImage=0;
		images=null;
	}
	
	public GalleryImages(int currentImage, String[] images, MemoryLruCache mCache) {
		this.currentImage = currentImage;
		this.images = images;
		this.mCache = mCache;
	}
	public int getCurrentImage() {
		return currentImage;
	}
	public void setCurrentImage(int currentImage) {
		this.currentImage = currentImage;
	}
	public String[] getImages() {
		return images;
	}
	public void setImages(String[] images) {
		this.images = images;
	}
	public MemoryLruCache getmCache() {
		return mCache;
	}
	public void setmCache(MemoryLruCache mCache) {
		this.mCache = mCache;
	}
	
	

}
