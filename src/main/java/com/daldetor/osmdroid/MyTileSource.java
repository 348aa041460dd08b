/*
 * Adds nothing to BitmapTileSourceBase: every argument goes unchanged to its constructor, so tile
 * naming, zoom limits and tile size follow that base class.
 */
package com.daldetor.osmdroid;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * The tiles of the guide's offline map archive: bitmap tiles with their name, zoom range, size
 * and file ending.
 */
public class MyTileSource extends BitmapTileSourceBase {

	public MyTileSource(String name, ResourceProxy.string resourceId, int zoomMinLevel, int zoomMaxLevel,
			int tileSizePixels, String imageFilenameEnding) {
		super(name, resourceId, zoomMinLevel, zoomMaxLevel, tileSizePixels, imageFilenameEnding);
	}
}
