package com.daldetor.parser;

import java.util.Vector;

/**
 * Downloadable media split into image, audio and map lists, with flags saying whether each kind
 * has items and total sizes kept as received strings.
 */
public class FilteredMediaList {
	private boolean imagesToDownload;
	private boolean audiosToDownload;
	private boolean mapsToDownload;
	private String totalSizeImages;
	private String totalSizeMaps;
	private String totalSizeAudios;
	
	/**
	 * Vector gives synchronized access to each list, not to the lists as a group.
	 */
	private Vector<MediaItem> imageslist, audioslist, mapslist;
	/**
	 * Constructor
	 */
	public FilteredMediaList() {
		this.imageslist = new Vector<MediaItem>();
		this.audioslist = new Vector<MediaItem>();
		this.mapslist = new Vector<MediaItem>();
		this.imagesToDownload=false;
		this.audiosToDownload=false;
		this.mapsToDownload=false;
	}
	
	/**
	 * Constructor
	 * @param images
	 * @param audios
	 * @param maps
	 */
	public FilteredMediaList(Vector<MediaItem> images,Vector<MediaItem> audios,Vector<MediaItem> maps) {
		this.imageslist = images;
		this.audioslist = audios;
		this.mapslist = maps;
		this.imagesToDownload=false;
		this.audiosToDownload=false;
		this.mapsToDownload=false;
	}
	
	/**
	 * Getters
	 */
	public Vector<MediaItem> getImagesList() {return imageslist;}
	public Vector<MediaItem> getAudiosList() {return audioslist;}
	public Vector<MediaItem> getMapsList() {return mapslist;}
	
	/**
	 * Insertar en la lista un objeto con los datos del nuevo elemento
	 * @param url
	 * @param localName
	 */
	public void addAudioMediaItem(String url,String localName,int type,String lang) {
		audioslist.addElement(new MediaItem(url,localName,type,lang));
	}
	public void addImagesMediaItem(String url,String localName, int type) {
		imageslist.addElement(new MediaItem(url,localName, type));
	}
	public void addMapsMediaItem(String url,String localName,int type) {
		mapslist.addElement(new MediaItem(url,localName,type));
	}
	public void addAudiosMediaItem() {
		audioslist.addElement(new MediaItem());
	}
	public void addMapsMediaItem() {
		mapslist.addElement(new MediaItem());
	}
	public void addImagesMediaItem() {
		imageslist.addElement(new MediaItem());
	}
	/**
	 * The handler passes types 0 for image, 1 for audio and 2 for map items.
	 */
	public void addAudioItem(int type) {
		audioslist.addElement(new MediaItem(type));
	}
	public void addMapItem(int type) {
		mapslist.addElement(new MediaItem(type));
	}
	public void addImageItem(int type) {
		imageslist.addElement(new MediaItem(type));
	}
	
	/**
	 * Obtener el MediaItem de la posicion dada
	 * @param pos
	 * @return MediaItem
	 */
	public MediaItem getAudioItem(int pos){
		return this.audioslist.elementAt(pos);
	}
	public MediaItem getImageItem(int pos){
		return this.imageslist.elementAt(pos);
	}
	public MediaItem getMapItem(int pos){
		return this.mapslist.elementAt(pos);
	}
	/**
	 * Throws NoSuchElementException on an empty list, so an item must be added before its fields
	 * are set.
	 */
	public MediaItem getLastImageItem(){
		return this.imageslist.lastElement();
	}
	public MediaItem getLastAudioItem(){
		return this.audioslist.lastElement();
	}
	public MediaItem getLastMapItem(){
		return this.mapslist.lastElement();
	}
	
	public int getImagesCount() {
		return this.imageslist.size();
	}
	public int getAudiosCount() {
		return this.audioslist.size();
	}
	public int getMapsCount() {
		return this.mapslist.size();
	}
	
	public void clearAudiosList() {
		this.audioslist.clear();
	}
	public void clearImagesList() {
		this.imageslist.clear();
	}
	public void clearMapsList() {
		this.mapslist.clear();
	}
	
	/**
	 * Obtiene un Array con las URLs de la lista
	 * @return String[]
	 */
	public String[] getAudioItemURLs() {
		String [] urls = new String[this.audioslist.size()];
		for(int i=0; i<this.audioslist.size(); i++)
			urls[i] = this.audioslist.elementAt(i).getUrlImage();
		return urls;
	}
	/**
	 * Obtiene un Array con los nombres de cada archivo de la lista
	 * @return String[]
	 */
	public String[] getAudioItemLocalNames() {
		String [] urls = new String[this.audioslist.size()];
		for(int i=0; i<this.audioslist.size(); i++)
			urls[i] = this.audioslist.elementAt(i).getLocalNameImage();
		return urls;
	}
	/**
	 * Obtiene un Array con MediaItems
	 * @return MediaItem[]
	 */
	public MediaItem[] getAudioMediaItems() {
		// Copies only references; the items themselves stay shared with the list.
		MediaItem [] mediaItems = new MediaItem[this.audioslist.size()];
		for(int i=0; i<this.audioslist.size(); i++)
			mediaItems[i] = this.audioslist.elementAt(i);
		return mediaItems;
	}
	/**
	 * Obtiene un Array con las URLs de la lista
	 * @return String[]
	 */
	public String[] getImageItemURLs() {
		String [] urls = new String[this.imageslist.size()];
		for(int i=0; i<this.imageslist.size(); i++)
			urls[i] = this.imageslist.elementAt(i).getUrlImage();
		return urls;
	}
	/**
	 * Obtiene un Array con los nombres de cada archivo de la lista
	 * @return String[]
	 */
	public String[] getImageItemLocalNames() {
		String [] urls = new String[this.imageslist.size()];
		for(int i=0; i<this.imageslist.size(); i++)
			urls[i] = this.imageslist.elementAt(i).getLocalNameImage();
		return urls;
	}
	/**
	 * Obtiene un Array con MediaItems
	 * @return MediaItem[]
	 */
	public MediaItem[] getImageMediaItems() {
		MediaItem [] mediaItems = new MediaItem[this.imageslist.size()];
		for(int i=0; i<this.imageslist.size(); i++)
			mediaItems[i] = this.imageslist.elementAt(i);
		return mediaItems;
	}
	
	/**
	 * Obtiene un Array con las URLs de la lista
	 * @return String[]
	 */
	public String[] getMapItemURLs() {
		String [] urls = new String[this.mapslist.size()];
		for(int i=0; i<this.mapslist.size(); i++)
			urls[i] = this.mapslist.elementAt(i).getUrlImage();
		return urls;
	}
	/**
	 * Obtiene un Array con los nombres de cada archivo de la lista
	 * @return String[]
	 */
	public String[] getMapItemLocalNames() {
		String [] urls = new String[this.mapslist.size()];
		for(int i=0; i<this.mapslist.size(); i++)
			urls[i] = this.mapslist.elementAt(i).getLocalNameImage();
		return urls;
	}
	/**
	 * Obtiene un Array con MediaItems
	 * @return MediaItem[]
	 */
	public MediaItem[] getMapMediaItems() {
		MediaItem [] mediaItems = new MediaItem[this.mapslist.size()];
		for(int i=0; i<this.mapslist.size(); i++)
			mediaItems[i] = this.mapslist.elementAt(i);
		return mediaItems;
	}

	/**
	 * Métodos de control
	 */
	public boolean isImagesToDownload() {
		return imagesToDownload;
	}

	public void setImagesToDownload(boolean imagesToDownload) {
		this.imagesToDownload = imagesToDownload;
	}

	public boolean isAudiosToDownload() {
		return audiosToDownload;
	}

	public void setAudiosToDownload(boolean audiosToDownload) {
		this.audiosToDownload = audiosToDownload;
	}

	public boolean isMapsToDownload() {
		return mapsToDownload;
	}

	public void setMapsToDownload(boolean mapsToDownload) {
		this.mapsToDownload = mapsToDownload;
	}
	
	public String getTotalSizeMap() {
		return totalSizeMaps;
	}
	
	public void setTotalSizeMap(String totalSizeMap) {
		this.totalSizeMaps = totalSizeMap;
	}
	
	public String getTotalSizeImages() {
		return totalSizeImages;
	}
	
	public void setTotalSizeImages(String totalSize) {
		this.totalSizeImages = totalSize;
	}
	
	public String getTotalSizeAudios() {
		return totalSizeAudios;
	}
	
	public void setTotalSizeAudios(String totalSize) {
		this.totalSizeAudios = totalSize;
	}
	

}
