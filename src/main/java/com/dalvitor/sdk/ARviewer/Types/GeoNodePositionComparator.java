/*
 * Orders geo nodes by straight-line distance from a stored current location, with nearer nodes
 * first. Call setCurrentLocation before sorting; while the current location is null, every
 * distance is 0 and all nodes compare equal.
 */
package com.dalvitor.sdk.ARviewer.Types;

import android.location.Location;

import java.util.Comparator;

public class GeoNodePositionComparator implements Comparator<GeoNode>{
	
	private Location mCurrentLocation;
	
	public void setCurrentLocation(Location location){
		mCurrentLocation = location;
	}

	@Override
	public int compare(GeoNode geoNodeA, GeoNode geoNodeB) {
		
		int result = 0;
		// A null node on either side gives 0, so it compares equal to anything.
		if (geoNodeA != null && geoNodeB != null){  
			
			float distanceA = calculateDistance(mCurrentLocation, 
					geoNodeA.getLocation());
			float distanceB = calculateDistance(mCurrentLocation, 
					geoNodeB.getLocation());

			if (distanceA > distanceB){
				result = 1;
			}
			else if (distanceA < distanceB){
				result = -1;
			}
		}
		
		return result;
	}
	
	private static float calculateDistance(Location pointSource, 
			Location pointDest){
		float distance = 0.0f;
		if ((pointSource != null) && (pointDest != null)){  
			distance = pointSource.distanceTo(pointDest);
		}
		return distance;
	}

}
