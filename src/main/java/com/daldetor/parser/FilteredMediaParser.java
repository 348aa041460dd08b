/*
 * Parses a bundled XML asset into a FilteredMediaList, then rewrites relative addresses in its
 * image, map and audio lists to full web-service addresses.
 */
package com.daldetor.parser;

import android.content.Context;

import com.daldetor.webservices.WSHttp;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the guide's media list (the asset media.xml) with FilteredMediaHandler. Addresses in the
 * list without a scheme are paths on the guide's web service.
 */
public class FilteredMediaParser {

	private static final String MEDIA_LIST = "media.xml";

	private final Context context;

	public FilteredMediaParser(Context context) {
		this.context = context;
	}

	/**
	 * The media to download, null when the list can't be read.
	 */
	public FilteredMediaList parserMediaXML() {
		try {
			FilteredMediaHandler handler = new FilteredMediaHandler();
			InputStream in = context.getAssets().open(MEDIA_LIST);
			try {
				// Parsing fills the handler, which getMedia reads afterwards.
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			} finally {
				// Closed even when parsing fails.
				in.close();
			}
			FilteredMediaList media = handler.getMedia();
			resolve(media.getImagesList());
			resolve(media.getMapsList());
			resolve(media.getAudiosList());
			return media;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void resolve(Vector<MediaItem> items) {
		for (MediaItem item : items) {
			String url = item.getUrlImage();
			// "media/a.jpg" becomes the server address plus "/media/a.jpg"; null or absolute
			// addresses are left alone, and maps and audios use the same getUrlImage field.
			if (url != null && !url.contains("://")) {
				item.setUrlImage(WSHttp.getServer() + "/" + url);
			}
		}
	}
}
