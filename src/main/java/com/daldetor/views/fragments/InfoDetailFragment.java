package com.daldetor.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.daldetor.store.Preferences;

/**
 * An information page of the guide inside the main screen: the HTML of its "contenido" argument
 * with the guide's info CSS, as InfoDetailActivity shows it.
 */
public class InfoDetailFragment extends SherlockFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		String content = getArguments() != null ? getArguments().getString("contenido") : null;
		String css = Preferences.getInstance(getActivity()).getInfoCSS();
		webView.loadDataWithBaseURL(null, "<html><head><style>" + (css != null ? css : "") + "</style></head><body>"
				+ (content != null ? content : "") + "</body></html>", "text/html", "utf-8", null);
		return webView;
	}

	public void cleanInfoDetailFragment() {
		webView = null;
	}
}
