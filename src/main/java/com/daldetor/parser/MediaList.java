/*
 * Ordered list of MediaItem entries plus summary fields: total size texts for media and maps and a
 * flag saying whether images need downloading. Parser handlers append items and then fill in the
 * last one; callers read the list back as arrays of kinds, URLs and local names that share index
 * positions.
 */
package com.daldetor.parser;

import java.util.Vector;

public class MediaList {

	private Vector<MediaItem> medialist;
	private String totalSize;
	private String totalSizeMap;
	private boolean imagesToDownload;
	
	public MediaList () {
		this.medialist = new Vector<MediaItem>();
		this.imagesToDownload = false;
	}
	
	/**
	 * The given Vector is stored as is, so later changes through either reference show in both.
	 */
	public MediaList (final Vector<MediaItem> listMedia) {
		this.medialist = listMedia;
		this.imagesToDownload = false;
	}
	
	public Vector<MediaItem> getMediaList () {
		return this.medialist;
	}
	
	public void addMediaItem (final String urlImage, final String localImage, int type) {
		this.medialist.addElement(new MediaItem(urlImage,localImage, type));
	}
	public void addMediaItem() {
		this.medialist.addElement(new MediaItem());
	}
	
	public void addMediaItem(int type) {
		this.medialist.addElement(new MediaItem(type));
	}
	
	public MediaItem getMediaItem (final int i) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getCount()-1.
		return this.medialist.elementAt(i);
	}
	
	public MediaItem getLastMediaItem () {
		// Vector.lastElement throws NoSuchElementException when the list is empty.
		return this.medialist.lastElement();
	}
	
	public int getCount () {
		return (this.medialist.size());
	}
	
	public void clearMedia () {
		this.medialist.clear();
	}

	public int[] getMediaItemTypeFiles() {
		
		// Each array getter is sized at call time and index i always refers to the same item, e.g.
		// getMediaItemURLs()[2] and getMediaItemLocalNames()[2] both describe the third item.
		int[] typeList = new int[this.medialist.size()];
		
		for (int i=0;i < this.medialist.size();i++) {
			typeList[i] = this.medialist.elementAt(i).getTypeFile();
		}
		
		return typeList;
	}
	
	public String[] getMediaItemURLs() {
		
		String[] urlList = new String[this.medialist.size()];
		
		for (int i=0;i < this.medialist.size();i++) {
			// Entries are null for items whose url was never set, such as those added by
			// addMediaItem(int) before their url tag.
			urlList[i] = this.medialist.elementAt(i).getUrlImage();
		}
		
		return urlList;
	}
	
	public String[] getMediaItemLocalNames() {
	
		String[] localNameList = new String[this.medialist.size()];
		
		for (int i=0;i < this.medialist.size();i++) {
			localNameList[i] = this.medialist.elementAt(i).getLocalNameImage();
		}
		
		return localNameList;
	}
	
	public MediaItem[] getMediaItems() {
		
		// The array is new but holds the same MediaItem objects, so changing an item through it
		// changes the list's item.
		MediaItem[] mediaItems = new MediaItem[this.medialist.size()];
		
		for (int i=0;i < this.medialist.size();i++) {
			mediaItems[i] = this.medialist.elementAt(i);
		}
		
		return mediaItems;
	}
	
	public String getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(final String totalSize) {
		this.totalSize = totalSize;
	}

	public boolean isImagesToDownload() {
		return imagesToDownload;
	}

	public void setImagesToDownload(boolean imagesToDownload) {
		this.imagesToDownload = imagesToDownload;
	}

	public String getTotalSizeMap() {
		return totalSizeMap;
	}

	public void setTotalSizeMap(String totalSizeMap) {
		this.totalSizeMap = totalSizeMap;
	}
}
