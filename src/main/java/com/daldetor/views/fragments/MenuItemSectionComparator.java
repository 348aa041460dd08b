package com.daldetor.views.fragments;

import com.daldetor.model.MenuItem;

import java.util.Comparator;

/**
 * Sorts "menu" sections before "social" sections. Any other pair, or any null section type,
 * compares as equal and keeps its relative order.
 */
public class MenuItemSectionComparator implements Comparator<MenuItem> {

	@Override
	public int compare(MenuItem lhs, MenuItem rhs) {
		int toReturn = 0;

		if (lhs.getSectionType() != null && rhs.getSectionType() != null) {
			if ("menu"
					.equals(lhs.getSectionType())
					&& "social"
							.equals(rhs.getSectionType())) {
				toReturn = -1;
			} else if ("social"
					.equals(lhs.getSectionType())
					&& "menu".equals(rhs
							.getSectionType())) {
				toReturn = 1;
			}
		}

		return toReturn;
	}

}
