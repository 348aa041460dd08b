/*
 * Only works out the file name and delegates; loading, caching and binding all happen in
 * NetworkBitmapWorkerTask2.
 */
package com.daldetor.adapters.efficientloader;

import android.content.Context;

import com.meltanix.tut.SimpleLoaderImageView;

/**
 * A gallery image into a SimpleLoaderImageView: NetworkBitmapWorkerTask2's loader, saving the
 * image under the loader's local name, or under the address' file name when it has none.
 */
public class ExternalBitmapWorkerTask2 {

	public static void loadIcon(Context context, String url, int widthPixels, int heightPixels,
			SimpleLoaderImageView loader, MemoryLruCache memCache) {
		// Example: with no local name, ".../gallery/p1.jpg" is saved as "p1.jpg". A null loader or
		// url throws here.
		String localName = loader.getLocalName() != null ? loader.getLocalName() : url.substring(url.lastIndexOf('/') + 1);
		NetworkBitmapWorkerTask2.loadIcon(context, url, localName, widthPixels, heightPixels, memCache, loader);
	}
}
