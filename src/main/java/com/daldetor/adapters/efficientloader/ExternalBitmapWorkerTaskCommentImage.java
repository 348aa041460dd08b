/*
 * Delegates to ExternalBitmapWorkerTask.loadIcon, so comment images share its placeholder, memory
 * cache and per-view cancellation.
 */
package com.daldetor.adapters.efficientloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of a comment: loaded like any image by address.
 */
public class ExternalBitmapWorkerTaskCommentImage {

	public static void loadIcon(Context ctx, ImageView imageView, String url, MemoryLruCache memCache, boolean circle) {
		ExternalBitmapWorkerTask.loadIcon(ctx, imageView, url, memCache, circle);
	}
}
