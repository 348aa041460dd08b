/*
 * Wraps a Vector of MediaJSON items, each built from a URL. It offers adders, indexed access and
 * getMediasItemUrls, which returns the URLs in list order. cleanList clears every item and drops
 * the list; afterwards getCount returns 0 and the other methods need setMediasList first.
 */
package com.daldetor.api.model;

import java.util.Vector;

public class MediasJSON {
	private Vector<MediaJSON> mediaslist = null;

	public MediasJSON() {
		mediaslist = new Vector<MediaJSON>();
	}

	public MediasJSON(Vector<MediaJSON> mediaslist) {
		this.mediaslist = mediaslist;
	}

	public Vector<MediaJSON> getMediasList() {
		return mediaslist;
	}

	public void setMediasList(Vector<MediaJSON> mediaslist) {
		this.mediaslist = mediaslist;
	}

	public void addMediaItem(MediaJSON ai) {
		mediaslist.addElement(ai);
	}
	
	public void addMediaItem(String url) {
		mediaslist.addElement(new MediaJSON(url));
	}

	public void addMediaItem() {
		mediaslist.addElement(new MediaJSON());
	}

	public MediaJSON getMediaItem(int pos) {
		return mediaslist.elementAt(pos);
	}

	public String[] getMediasItemUrls() {
		String[] urls = new String[mediaslist.size()];
		for (int i = 0; i < mediaslist.size(); i++) {
			urls[i] = mediaslist.elementAt(i).getUrl();
		}
		return urls;
	}

	public int getCount() {
		return mediaslist != null ? mediaslist.size() : 0;
	}

	public void cleanList() {
		if (mediaslist != null) {
			for (int i = 0; i < mediaslist.size(); i++) {
				mediaslist.elementAt(i).cleanJSON();
			}
			// Clearing before nulling also empties a Vector that was shared in through the
			// constructor or setter.
			mediaslist.clear();
			mediaslist = null;
		}
	}
}
