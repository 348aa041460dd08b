package com.daldetor.views.fragments;

/**
 * Implemented by fragments that must react when they become visible.
 */
public interface IShowedFragment {
	
	
	/*
	 * This method is implemented to execute something when is showed in the fragment.
	 */
	public void onShowedFragment();
}
