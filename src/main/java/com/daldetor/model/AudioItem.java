/*
 * Set once by the constructor and changed only by cleanItem, after which all three getters return
 * null.
 */
package com.daldetor.model;

/**
 * One audio track of an attraction: the file name the player opens, its title and description.
 */
public class AudioItem {

	private String audioPath;
	private String audioName;
	private String audioDescription;

	public AudioItem(String audioPath, String audioName, String audioDescription) {
		this.audioPath = audioPath;
		this.audioName = audioName;
		this.audioDescription = audioDescription;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public String getAudioName() {
		return audioName;
	}

	public String getAudioDescription() {
		return audioDescription;
	}

	public void cleanItem() {
		this.audioPath = null;
		this.audioName = null;
		this.audioDescription = null;
	}
}
