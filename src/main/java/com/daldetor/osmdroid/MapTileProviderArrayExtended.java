/*
 * Holds back a tile's non-opaque results instead of showing them at once: each such drawable is
 * stored for its tile and the next suitable provider is asked for the same tile. An opaque result
 * discards the stored ones and is delivered alone. When no provider is left, the stored drawables
 * are stacked into one LayerDrawable and delivered. A failure after something was stored continues
 * the chain instead of failing the tile. Every access to the per-tile map sits in a block
 * synchronized on it, so each check-then-update runs as one step.
 */
package com.daldetor.osmdroid;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class MapTileProviderArrayExtended extends MapTileProviderArray {
	/**
	 * Drawables gathered so far for each tile still in progress, in the order providers returned
	 * them; an entry is removed once its tile is delivered.
	 */
	protected ConcurrentHashMap<MapTile, List<Drawable>> mCandidatesList = new ConcurrentHashMap<MapTile, List<Drawable>>();
	
	
	public MapTileProviderArrayExtended(final ITileSource pTileSource,
			final IRegisterReceiver pRegisterReceiver) {
		this(pTileSource, pRegisterReceiver, new MapTileModuleProviderBase[0]);
	}

	public MapTileProviderArrayExtended(final ITileSource pTileSource,
			final IRegisterReceiver aRegisterReceiver,
			final MapTileModuleProviderBase[] pTileProviderArray) {
		super(pTileSource, aRegisterReceiver, pTileProviderArray);		
	}
	
	@Override
	public void mapTileRequestCompleted(MapTileRequestState aState, Drawable aDrawable) {
		// Any drawable not reported opaque, including translucent, transparent or unknown, is
		// treated as a partial layer.
		if (aDrawable.getOpacity() != PixelFormat.OPAQUE) {
			mapTileRequestCandidate(aState, aDrawable);
		} else {
			// Earlier layers are dropped because the opaque tile is delivered alone.
			synchronized (mCandidatesList) {
				if (mCandidatesList.containsKey(aState.getMapTile())) {
					mCandidatesList.remove(aState.getMapTile());
				}				
			}
			super.mapTileRequestCompleted(aState, aDrawable);
		}
	}
	
	public void mapTileRequestCandidate(MapTileRequestState pState, Drawable pDrawable) {
		if (pDrawable != null) {
			synchronized (mCandidatesList) {
				List<Drawable> aDrawableList;
				if (mCandidatesList.containsKey(pState.getMapTile())) {
					aDrawableList = mCandidatesList.get(pState.getMapTile());
				} else {
					aDrawableList = new ArrayList<Drawable>();
				}
				// The list keeps arrival order, which becomes the drawing order.
				aDrawableList.add(pDrawable);
				if (mCandidatesList.containsKey(pState.getMapTile())) {
					mCandidatesList.replace(pState.getMapTile(), aDrawableList);
				} else {
					mCandidatesList.put(pState.getMapTile(), aDrawableList);
				}
			}
		}
		final MapTileModuleProviderBase nextProvider = findNextAppropriateProvider(pState); 
		if (nextProvider != null) {
			nextProvider.loadMapTileAsync(pState);
		} else {
			LayerDrawable aLayerDrawable;
			synchronized (mCandidatesList) {
				// Example: provider A returns translucent d1, then provider B returns translucent
				// d2, and none remain; the array is [d1, d2] and LayerDrawable draws d1 first, so
				// d2 lies on top.
				Drawable[] aDrawableArray = new Drawable[mCandidatesList.get(pState.getMapTile()).size()];
				aDrawableArray = mCandidatesList.get(pState.getMapTile()).toArray(aDrawableArray);
				aLayerDrawable = new LayerDrawable(aDrawableArray);
				// Removing the entry lets a later request for the same tile start with an empty
				// list.
				mCandidatesList.remove(pState.getMapTile());
			}
			super.mapTileRequestCompleted(pState, aLayerDrawable);
		}
	}
	
	@Override
	public void mapTileRequestFailed(MapTileRequestState aState) {
		// Passing null keeps the collected layers without adding one, so the tile can still end up
		// layered; the nested lock on the same map is re-entrant.
		synchronized (mCandidatesList) {
			if (mCandidatesList.containsKey(aState.getMapTile())) {
				mapTileRequestCandidate(aState, null);
			} else {
				super.mapTileRequestFailed(aState);
			}				
		}
	}
	
	@Override
	public MapTileModuleProviderBase findNextAppropriateProvider(final MapTileRequestState aState) {
		MapTileModuleProviderBase provider = null;
		// Skips providers no longer in this array, and those needing a data connection while its
		// use is off; returns null once the state has no providers left.
		do {
			provider = aState.getNextProvider();
			if (provider != null) {
				if (!getProviderExists(provider)) {
					continue;
				} else if (!useDataConnection() && provider.getUsesDataConnection()) {
					continue;
				}
				return provider;
			}
		} while(provider != null);

		return null;
	}
}
