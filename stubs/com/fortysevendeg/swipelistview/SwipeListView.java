/*
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview, not served by any registry): a
 * ListView whose rows open to show the actions behind them, without the swipe gesture. A row that
 * opens holds a FrameLayout whose last child is the front view; opening hides the front so the
 * views behind it show, closing shows it again. Positions are those of the ListView, headers
 * included.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	private final Set<Integer> opened = new HashSet<Integer>();
	private BaseSwipeListViewListener listener;
	private int swipeMode;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		// The mode is only stored here and has no effect. In SwipeListView it sets which
		// directions a row may be swiped by touch.
		this.swipeMode = swipeMode;
	}

	public void openAnimate(int position) {
		View front = getFrontView(position);
		if (front != null) {
			if (listener != null) {
				listener.onStartOpen(position, 0, false);
			}
			// The front view is hidden at once here, where SwipeListView slides it aside with an
			// animation.
			front.setVisibility(View.INVISIBLE);
			opened.add(position);
			if (listener != null) {
				listener.onOpened(position, false);
			}
		}
	}

	public void closeAnimate(int position) {
		View front = getFrontView(position);
		if (front != null) {
			front.setVisibility(View.VISIBLE);
		}
		if (opened.remove(position) && listener != null) {
			listener.onClosed(position, false);
		}
	}

	public void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(opened)) {
			closeAnimate(position);
		}
	}

	/**
	 * Closes every open row but the one at position.
	 */
	public void closeOpenedItems(int position) {
		for (Integer open : new HashSet<Integer>(opened)) {
			if (open != position) {
				closeAnimate(open);
			}
		}
	}

	/**
	 * Tells the listener that the row at position is to leave the list.
	 */
	public void dismiss(int position) {
		closeAnimate(position);
		if (listener != null) {
			listener.onDismiss(new int[] { position });
		}
	}

	public void cleanAdapter() {
		opened.clear();
		listener = null;
		setAdapter(null);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (listener != null) {
			if (opened.contains(position)) {
				listener.onClickBackView(position);
			} else {
				listener.onClickFrontView(position);
			}
		}
		return super.performItemClick(view, position, id);
	}

	private View getFrontView(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		FrameLayout frame = findFrame(row);
		if (frame == null || frame.getChildCount() == 0) {
			return null;
		}
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	private static FrameLayout findFrame(View view) {
		if (view instanceof FrameLayout && ((FrameLayout) view).getChildCount() > 1) {
			return (FrameLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				FrameLayout found = findFrame(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
