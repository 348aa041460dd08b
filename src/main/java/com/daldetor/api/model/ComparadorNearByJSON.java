package com.daldetor.api.model;

import java.util.Comparator;

/**
 * comparador para la lista NearBy
 */
public class ComparadorNearByJSON implements Comparator<NearByAttractionJSON>{
	public int compare(NearByAttractionJSON item1, NearByAttractionJSON item2){
		Double o1 = item1.getDistance();
		Double o2 = item2.getDistance();
		return o1.compareTo(o2); 
	} 
}
