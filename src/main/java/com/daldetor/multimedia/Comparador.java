/*
 * Orders camera sizes by width alone, widest first, so sorting puts the largest resolutions at the
 * front.
 */
package com.daldetor.multimedia;

import android.hardware.Camera;

import java.util.Comparator;

public class Comparador implements Comparator<Camera.Size>{

	@Override
	public int compare(Camera.Size first, Camera.Size second) {	
		Integer firstWidth = first.width;
		Integer secondWidth = second.width;
		// Comparing second to first reverses the order: with first 640 and second 1280 the result
		// is positive, so 1280 sorts ahead.
		return secondWidth.compareTo(firstWidth);
	}
}
