/*
 * Behaves like the osmdroid itemized icon overlay it extends, and its constructors pass their
 * arguments straight to the parent, except that every long press on the overlay is reported as
 * handled once the parent has processed it.
 */
package com.daldetor.osmdroid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class ExtendedItemizedIconOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {
	
	
	public ExtendedItemizedIconOverlay(final Context pContext, final List<Item> pList,
			final OnItemGestureListener<Item> pOnItemGestureListener) {
		super(pContext, pList, pOnItemGestureListener);
		
	}
	
	public ExtendedItemizedIconOverlay(final List<Item> pList, final Drawable pDefaultMarker,
			final OnItemGestureListener<Item> pOnItemGestureListener, final ResourceProxy pResourceProxy) {
		super(pList, pDefaultMarker, pOnItemGestureListener, pResourceProxy);
		
	}
	
	public ExtendedItemizedIconOverlay(final List<Item> pList,
			final OnItemGestureListener<Item> pOnItemGestureListener, final ResourceProxy pResourceProxy) {
		super(pList, pOnItemGestureListener, pResourceProxy);
		
	}
	
	/**
	 * The parent's result is dropped and true is returned even when no item lies under the touch,
	 * so the map treats every long press here as consumed.
	 */
	@Override
	public boolean onLongPress(final MotionEvent event, final MapView mapView) {
		super.onLongPress(event, mapView);
		return true;
	}

}
