/*
 * Stand-in for the pull-to-refresh SwipeListView (com.fortysevendeg.swipelistview, not served by
 * any registry): PullToRefresh's list whose refreshable view is a SwipeListView. As in
 * PullToRefreshListView, the list's first row is the loading header.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PTRSwipeListView extends PullToRefreshListView {

	public PTRSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		return new SwipeListView(context, attrs);
	}

	private SwipeListView getSwipeListView() {
		return (SwipeListView) getRefreshableView();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		getSwipeListView().setSwipeListViewListener(listener);
	}

	public void setSwipeMode(int swipeMode) {
		getSwipeListView().setSwipeMode(swipeMode);
	}

	public void openAnimate(int position) {
		getSwipeListView().openAnimate(position);
	}

	public void closeOpenedItems() {
		getSwipeListView().closeOpenedItems();
	}

	public void closeOpenedItems(int position) {
		getSwipeListView().closeOpenedItems(position);
	}

	public void cleanAdapter() {
		getSwipeListView().cleanAdapter();
	}
}
