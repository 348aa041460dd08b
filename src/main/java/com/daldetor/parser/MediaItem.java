/*
 * Holds one media file entry: its source URL, local file name, a type string derived from the
 * local name, a kind code and an optional audio language. The type string is recomputed whenever
 * the local name is set through a constructor or setLocalNameImage, so it follows the name.
 */
package com.daldetor.parser;

import com.daldetor.utils.Utils;

public class MediaItem {

	/**
	 * Kind codes stored in typeFile; the no-argument constructor leaves typeFile at 0, which
	 * equals IMAGE_FILE.
	 */
	public static final int IMAGE_FILE = 0;
	public static final int AUDIO_FILE = 1;
	public static final int MAP_FILE = 2;
	
	private String urlImage;
	private String localNameImage;
	private String mimeTypeImage;
	private int typeFile;
	private String audioLang;
	
	public MediaItem() {
		this.audioLang = null;
	}
	
	/**
	 * Leaves url, local name and type string null until the setters fill them, as the parser
	 * handlers do.
	 */
	public MediaItem(int typeFile) {
		this.typeFile = typeFile;
		this.audioLang = null;
	}
	
	public MediaItem(final String url, final String localName, final int typeFile) {
		this.urlImage = url;
		this.localNameImage = localName;
		this.typeFile = typeFile;
		this.audioLang = null;
		this.setMimeType(localName);
	}

	public MediaItem(final String url, final String localName, final int typeFile, final String audioLang) {
		this.urlImage = url;
		this.localNameImage = localName;
		this.typeFile = typeFile;
		this.audioLang=audioLang;
		this.setMimeType(localName);
	}
	
	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(final String urlImage) {
		this.urlImage = urlImage;
	}

	public String getLocalNameImage() {
		return localNameImage;
	}

	public void setLocalNameImage(final String localNameImage) {
		this.localNameImage = localNameImage;
		this.setMimeType(localNameImage);
	}

	private void setMimeType(final String localNameImage) {
		// The field holds whatever Utils.getExtension returns for the local name, not a separately
		// supplied value.
		this.mimeTypeImage = Utils.getExtension(localNameImage);
	}
	public String getMimeType() {
		return mimeTypeImage;
	}
	
	public int getTypeFile() {
		return this.typeFile;
	}
	
	public void setTypeFile (int typeFile) {
		this.typeFile = typeFile;
	}

	public String getAudioLang() {
		return audioLang;
	}

	public void setAudioLang(String audioLang) {
		this.audioLang = audioLang;
	}
	
	
}
