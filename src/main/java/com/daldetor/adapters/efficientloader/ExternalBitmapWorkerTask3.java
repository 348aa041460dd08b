/*
 * Only works out the file name and delegates; loading, caching and binding all happen in
 * NetworkBitmapWorkerTask.
 */
package com.daldetor.adapters.efficientloader;

import android.content.Context;

import com.meltanix.tut.LoaderImageView;

/**
 * A zoomable gallery image into a LoaderImageView: NetworkBitmapWorkerTask's loader, saving the
 * image under the loader's local name, or under the address' file name when it has none.
 */
public class ExternalBitmapWorkerTask3 {

	public static void loadIcon(Context context, String url, int widthPixels, int heightPixels,
			LoaderImageView loader, MemoryLruCache memCache) {
		// Example: with no local name, ".../gallery/p1.jpg" is saved as "p1.jpg". A null loader or
		// url throws here.
		String localName = loader.getLocalName() != null ? loader.getLocalName() : url.substring(url.lastIndexOf('/') + 1);
		NetworkBitmapWorkerTask.loadIcon(context, url, localName, widthPixels, heightPixels, memCache, loader);
	}
}
