/*
 * Holds an ordered Vector of AudioItem entries, each built from a path, a name and a description.
 * It exposes each of those fields as an array aligned with item positions and offers a
 * bounds-checked lookup by position.
 */
package com.daldetor.model;

import java.util.Vector;

public class AudioList {
	
	private Vector<AudioItem> audiolist;
	
	public AudioList(){
		this.audiolist = new Vector<AudioItem>();
	}
	
	/**
	 * Keeps the caller's vector itself, not a copy, so changes through either reference are seen
	 * by both.
	 */
	public AudioList(Vector<AudioItem> audiolist){
		this.audiolist = audiolist;
	}
	
	public Vector<AudioItem> getAudiolist() {
		return audiolist;
	}

	public void setAudiolist(Vector<AudioItem> audiolist) {
		this.audiolist = audiolist;
	}
	
	public void addAudioItem(AudioItem ai){
		this.audiolist.addElement(ai);
	}
	
	public void addAudioItem(String path, String name, String description){
		this.audiolist.addElement(new AudioItem(path, name, description));
	}

	public String[] getAudioItemPaths(){
		String [] audios = new String[this.audiolist.size()];
		for(int i=0; i<this.audiolist.size(); i++){
			audios[i] = this.audiolist.elementAt(i).getAudioPath();
		}
		return audios;
	}
	
	public String[] getAudioItemNames(){
		String [] names = new String[this.audiolist.size()];
		for(int i=0; i<this.audiolist.size(); i++){
			names[i] = this.audiolist.elementAt(i).getAudioName();
		}
		return names;
	}
	
	public String[] getAudioItemDescription(){
		String [] descriptions = new String[this.audiolist.size()];
		for(int i=0; i<this.audiolist.size(); i++){
			descriptions[i] = this.audiolist.elementAt(i).getAudioDescription();
		}
		return descriptions;
	}
	
	public int getCount(){
		return this.audiolist.size();
	}

	/**
	 * Returns null for a negative position or one at or past the end, instead of throwing as
	 * Vector.elementAt would. For a list of three, positions 0 to 2 return items and 3 returns
	 * null.
	 */
	public AudioItem getAudioItemAtPosition(int pos) {
		if(pos >= 0 && pos < this.audiolist.size()){
			return this.audiolist.elementAt(pos);
		}
		return null;
	}
	
	/**
	 * Cleans each item, clears the vector and sets it to null, so later reads or adds throw a
	 * NullPointerException until setAudiolist.
	 */
	public void cleanList(){
		for(int i=0; i<this.audiolist.size(); i++){
			this.audiolist.elementAt(i).cleanItem();
		}
		this.audiolist.clear();
		this.audiolist = null;
	}
}
