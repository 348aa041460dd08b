/*
 * Orders ResultAttractionItem values by ascending getKm, using that value's compareTo.
 */
package com.daldetor.model;

import java.util.Comparator;

public class Comparador implements Comparator<ResultAttractionItem> {

	@Override
	public int compare(ResultAttractionItem arg0, ResultAttractionItem arg1) {
		return arg0.getKm().compareTo(arg1.getKm());
	}

}
