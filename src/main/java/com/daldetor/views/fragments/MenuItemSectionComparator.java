package com.daldetor.views.fragments;

import com.daldetor.model.MenuItem;

import java.util.Comparator;

/**
 * Sorts "menu" sections before "social" sections. Items of any other or null section type
 * sort between the two; items of the same rank keep their relative order.
 */
public class MenuItemSectionComparator implements Comparator<MenuItem> {

	@Override
	public int compare(MenuItem lhs, MenuItem rhs) {
		return rank(lhs) - rank(rhs);
	}

	private static int rank(MenuItem item) {
		if ("menu".equals(item.getSectionType())) {
			return 0;
		}
		if ("social".equals(item.getSectionType())) {
			return 2;
		}
		return 1;
	}

}
