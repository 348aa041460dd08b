/*
 * Stand-in for Google Maps v2 (com.google.android.gms.maps, part of Google Play services, which
 * no registry serves; a map renderer and service): a move of the camera, applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	abstract CameraPosition apply(CameraPosition current);
}
