package com.daldetor.api.model;

import java.util.Comparator;

/**
 * comparador para la lista NearBy
 */
public class ComparadorNearByJSON implements Comparator<NearByAttractionJSON>{
	public int compare(NearByAttractionJSON item1, NearByAttractionJSON item2){
		Double o1 = toKm(item1.getDistance());
		Double o2 = toKm(item2.getDistance());
		return o1.compareTo(o2); 
	} 

	/**
	 * The distance as a number; "?" (unknown) sorts last.
	 */
	private static Double toKm(String distance) {
		try {
			return Double.valueOf(distance);
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}
}
