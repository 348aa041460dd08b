/*
 * Stand-in for BadgeView (com.readystatesoftware.viewbadger, not served by any registry): a small
 * count shown over a corner of its target view. The target is put in a frame with the badge, in
 * the target's place in its parent.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * Starts at 0 here, where the library starts with a margin of 5 dip.
	 */
	private int badgeMargin;

	public BadgeView(Context context, View target) {
		this(context, target, 0);
	}

	/**
	 * tabIndex is ignored here; the library, given a TabWidget target, badges the tab at that
	 * index instead.
	 */
	public BadgeView(Context context, View target, int tabIndex) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(198, 40, 40));
		setTextSize(12);
		setPadding(6, 2, 6, 2);
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(context);
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(container, index, params);
		}
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	public void setBadgeMargin(int margin) {
		badgeMargin = margin;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyPosition() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		if (params == null) {
			return;
		}
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			params.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		params.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
		setLayoutParams(params);
	}
}
