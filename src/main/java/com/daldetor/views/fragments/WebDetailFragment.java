/*
 * Shows one web address or HTML fragment, passed in through the fragment arguments, inside a
 * WebView, and hands special links to other apps instead. onCreate reads the arguments,
 * onCreateView inflates the layout, and onActivityCreated calls initData to set up the WebView and
 * then loadContent to pick a path: YouTube scheme, PDF, Play Store link, web address, or inline
 * HTML wrapped in CSS. Links tapped later pass through the inner ClientWebView, which checks the
 * same kinds plus mailto, phone and attraction links. The layout's progress bar and the activity's
 * indeterminate indicator both track loading, and cleanWebDetailFragment nulls the shared fields
 * on destroy or finish.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.fennolin.guide.R;

import java.util.List;
import java.util.Locale;

public class WebDetailFragment extends SherlockFragment {

	// PRIVATE ACCESS
	private String webUrl;
	private WebView webView;
	private LinearLayout linRoot;
	/**
	 * Stays true until a load reaches 100% progress, when history is cleared once, so the first
	 * page becomes the bottom of the back stack and the back item finishes from there.
	 */
	private boolean resetHistory = true;

	// CASE URL YOUTUBE
	private static final String YOUTUBE_URL = "vnd.youtube:";
	private static final String MAILTO = "mailto:";
	private static final String PDF_EXTENSION = ".pdf";
	private static final String CSS_ABOUT_DESC = "file:///android_asset/css/AboutDetailView.css";

	// CLIENT Listener
	private ClientWebView clientListener;
	/**
	 * When true, webUrl is an address to load; when false, webUrl is HTML body text rendered
	 * inline.
	 */
	private boolean isExternalUri;

	/**
	 * setRetainInstance keeps this instance across configuration changes; setHasOptionsMenu makes
	 * onPrepareOptionsMenu run.
	 */
	public WebDetailFragment() {
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	/**
	 * onCreate reads back only the "webUrl" and "isExternalUri" keys.
	 */
	public static WebDetailFragment newInstance(String titulo, String webUrl,
			boolean isExternalUri) {

		WebDetailFragment f = new WebDetailFragment();

		Bundle args = new Bundle();
		args.putString("webUrl", webUrl);
		args.putString("title", titulo);
		args.putBoolean("isExternalUri", isExternalUri);
		f.setArguments(args);

		return f;

	}

	/**
	 * Same as the three-argument form with isExternalUri true, so webUrl is treated as an address.
	 */
	public static WebDetailFragment newInstance(String titulo, String webUrl) {

		WebDetailFragment f = new WebDetailFragment();

		Bundle args = new Bundle();
		args.putString("webUrl", webUrl);
		args.putString("title", titulo);
		args.putBoolean("isExternalUri", true);
		f.setArguments(args);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments webUrl is "" and isExternalUri false, so loadContent renders an empty
		// body inline.
		webUrl = getArguments() != null ? getArguments().getString("webUrl")
				: "";

		isExternalUri = getArguments() != null ? getArguments().getBoolean(
				"isExternalUri") : false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in linRoot so onActivityCreated can find the WebView and
		// progress bar in it.
		linRoot = (LinearLayout) inflater.inflate(
				R.layout.new_web_viewer_detail, null);
		return linRoot;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run first because loadContent uses webView.
		initData(linRoot);
		loadContent();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Steps back in WebView history and shows the indicator until onPageFinished hides it;
		// with no history left, finish sends a back key to the activity; returns false once
		// webView is null.
		case R.id.menuweb_atras:
			if (webView != null) {
				if (webView.canGoBack()) {
					startDialog();
					webView.goBack();
				} else {
					finish();
				}
			} else {
				return false;
			}
			break;

		// Reload routes the current URL through the client again, so a web page is reloaded by
		// view.loadUrl while special URLs relaunch their apps.
		case R.id.reload:
			if (clientListener != null && webView != null) {
				clientListener
						.shouldOverrideUrlLoading(webView, webView.getUrl());
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps repeated prepare calls from adding the items twice.
		menu.clear();
		getSherlockActivity().getSupportMenuInflater().inflate(
				R.menu.abs_menu_webdetail, menu);
		getSherlockActivity().getSupportActionBar().setIcon(
				Utils.getThemeDrawable(getSherlockActivity(), "ic_drawer"));
	}

	/**
	 * Init Data
	 * 
	 * 
	 */
	private void initData(LinearLayout linRoot) {

		webView = (WebView) linRoot.findViewById(R.id.webview_screen);
		// Color 0 is fully transparent ARGB, so the layout behind shows through.
		webView.setBackgroundColor(0);

		if (Build.VERSION.SDK_INT >= 11)
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		// Removing cookies
		CookieSyncManager.createInstance(getActivity());
		// Every init removes all cookies, so each fragment starts without a stored session; sync
		// writes the removal out.
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();

		// The client is set before any loadUrl so every link goes through
		// shouldOverrideUrlLoading.
		clientListener = new ClientWebView();
		webView.setWebViewClient(clientListener);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// Wide viewport with overview mode fits the page width to the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		final ProgressBar viewContentProgress = (ProgressBar) linRoot
				.findViewById(R.id.progress_bar);

		// Progress 40 shows the bar at 40; progress 100 hides it and, if resetHistory is still
		// true, clears history once.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (viewContentProgress != null) {
					viewContentProgress.setProgress(progress);
					viewContentProgress
							.setVisibility(progress == 100 ? View.GONE
									: View.VISIBLE);
				}

				/**
				 * Reset History
				 */
				if (progress == 100 && resetHistory && webView != null) {
					webView.clearHistory();
					resetHistory = false;
				}

			}

		});

		webView.requestFocus(View.FOCUS_DOWN);
		// Down and up events give focus back to the WebView so page fields can take key input;
		// returning false lets the WebView still handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Load content
	 * 
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void loadContent() {
		// Set again so the one-time history clear applies to this load.
		resetHistory = true;
		if (webUrl != null) {
			// Order matters: YouTube scheme, then PDF, then Play Store, whose check itself
			// launches the store; anything else goes to the WebView.
			if (webUrl.startsWith(YOUTUBE_URL)) {
				startVideo(getYouTubePath(webUrl));
			} else if (isPDFFile(webUrl)) {
				openPDF(webUrl);
			} else if (isGooglePlayLink(webUrl)) {
				// No thing
			} else {

				if (isExternalUri) {
					if (webUrl.startsWith("http://")
							|| webUrl.startsWith("https://")
							|| webUrl.startsWith("file:///")) {
						webView.loadUrl(webUrl.trim());
					} else {
						webView.loadUrl("http://" + webUrl.trim());
					}
					// Starts the page at 50 percent scale.
					if (webView != null)
						webView.setInitialScale(50);

				} else {
					/**
					 * {@link WebView#loadDataWithBaseURL(String, String, String, String, String)}
					 */
					webView.loadDataWithBaseURL("file:///data/data/"
							+ getActivity().getPackageName(),
							adaptarColorWebText(
									webUrl,
									Preferences.getInstance(
											getSherlockActivity())
											.getInfoCSS()), "text/html", "utf-8",
							"");
				}

			}

		}
	}

	/**
	 * GooglePlay Links
	 * 
	 * @param url
	 */
	public boolean isGooglePlayLink(String url) {
		// Returns true for either store prefix even when no app resolves the intent; the launch
		// and hiding the indicator happen inside this check.
		boolean isGPLink = false;
		if (url.startsWith("https://play.google.com/store/apps/details?id=")
				|| url.startsWith("market://details?id=")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			List<ResolveInfo> list = getActivity().getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			// Starting only when an activity resolves avoids ActivityNotFoundException.
			if (list.size() > 0) {
				startActivity(intent);
			}

			isGPLink = true;
			setProgressBarGone();
		}
		return isGPLink;
	}

	/**
	 * On success the indicator stays on; with no handler a toast is shown and the indicator
	 * hidden.
	 */
	private void startVideo(String youTubePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(YOUTUBE_URL + youTubePath));
		List<ResolveInfo> list = getActivity().getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "ERROR - YoutubePlayer",
					Toast.LENGTH_SHORT).show();
			setProgressBarGone();
		}

	}

	/**
	 * @param youTubePath
	 * 
	 * @return String
	 */
	private String getYouTubePath(String youTubePath) {
		// Keeps the text between the first and second colon, so "vnd.youtube:abc123" gives
		// "abc123".
		return youTubePath.split(":")[1];
	}

	/**
	 * Metodo encargado de empezar el dialogo de cargar.
	 * 
	 */
	public void startDialog() {
		setProgressBarVisible();

	}

	/**
	 * Metodo que envia email
	 * 
	 * @param linkMail
	 */
	public void sendEmail(String linkMail) {
		String mail = linkMail.substring(MAILTO.length());

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] recipients = new String[] { mail };
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.setType("text/plain");
		startActivity(Intent.createChooser(emailIntent, "Email"));
		setProgressBarGone();
	}

	/**
	 * The indicator is hidden whether or not a PDF viewer was found.
	 */
	public void openPDF(String urlPDF) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPDF));
		List<ResolveInfo> list = getActivity().getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			startActivity(intent);
		}
		setProgressBarGone();
	}

	public boolean isPDFFile(String url) {
		boolean isPDFFile = false;
		// Compares the text from the last dot: "doc.pdf" matches, "doc.pdf?x=1" gives ".pdf?x=1"
		// and "a.pdf.html" gives ".html", so neither matches; ".PDF" does not match either.
		if (url.contains(PDF_EXTENSION)) {
			int index = url.lastIndexOf(".");

			String extension = url.substring(index);

			if (extension.equals(PDF_EXTENSION)) {
				isPDFFile = true;
			}
		}

		return isPDFFile;
	}

	/********************** PHONE ************************************/

	/**
	 * Metodo encargado de detectar un link a un telefono
	 * 
	 * @param url
	 * 
	 * @returns boolean
	 */
	private boolean isPhoneLink(String url) {
		boolean isPhoneLink = false;
		// ACTION_DIAL opens the dialer with the number filled in; the indicator is not hidden
		// here.
		if (url.startsWith("tel:")) {

			Intent callPhone = new Intent(Intent.ACTION_DIAL,
					Uri.parse(url));
			startActivity(callPhone);
			isPhoneLink = true;
		}
		return isPhoneLink;
	}

	/**
	 * To detect WebLinks
	 * 
	 * @param url
	 * 
	 * @return boolean
	 */

	private boolean isWebLink(String url) {
		return (url.toLowerCase(Locale.getDefault()).startsWith("http://") || url
				.toLowerCase(Locale.getDefault()).startsWith("https://"));
	}

	public void loadAttraction(int idAtt) {
		// Opens the detail activity only for an id found in the database, passing "id" and a null
		// "titulo"; otherwise the indicator is hidden.
		if (aGuideDatabase.getInstance(getActivity()).existsAttractionID(idAtt)) {
			Bundle bundle = new Bundle();
			bundle.putInt("id", idAtt);
			bundle.putString("titulo", null);

			Intent attIntent = new Intent(getActivity(),
					AttractionDetailFragmentActivity.class);
			attIntent.putExtras(bundle);
			startActivity(attIntent);
		} else {
			setProgressBarGone();
		}
	}

	/**
	 * End of the view
	 * 
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanWebDetailFragment();
	}

	/**
	 * Clean WebDetailFragment in memory
	 * 
	 * 
	 */
	public void cleanWebDetailFragment() {
		// The progress callback and the menu handlers check these for null after this.
		webView = null;
		clientListener = null;
		linRoot = null;
		webUrl = null;
	}

	private void setProgressBarVisible() {
		// Callbacks can arrive after the fragment detaches, so the activity is checked first.
		if (getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
	}

	private void setProgressBarGone() {
		if (getSherlockActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Finish
	 * 
	 * 
	 */
	private void finish() {
		// Fields are cleared before a back key with a null event is fed to the activity's
		// onKeyDown.
		cleanWebDetailFragment();
		getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);

	}

	/**
	 * Provides Unique Format for Texts in WebView
	 * 
	 * @param text
	 * 
	 * @return String
	 */
	private String adaptarColorWebText(String text, String localCSS) {

		// Wraps the text as the body of a full page whose style block is the stored CSS, or the
		// theme default when none is stored; the text goes in unescaped, so it is HTML markup.
		String texto = "<!DOCTYPE html>"
				+ "<html xmlns='http://www.w3.org/1999/xhtml'>" + "<head>"
				+ "<style type=\"text/css\">"
				+ (localCSS == null ? Utils.getThemeCSSItemDesc() : localCSS)
				+ "</style>" + "</head>" + "<body>" + text + "</body>"
				+ "</html>";
		return texto;
	}

	/**
	 * INNER CLASS
	 * */
	private class ClientWebView extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL returns true, so nothing loads.
			if (url != null) {
				// The indicator goes on before routing; onPageFinished or the helper for each link
				// kind turns it off.
				startDialog();
				if (url.startsWith(YOUTUBE_URL)) {
					startVideo(getYouTubePath(url));
					return true;
				}

				else if (url.startsWith(MAILTO)) {
					sendEmail(url);
					return true;
				}

				else if (isPDFFile(url)) {
					openPDF(url);
					return true;

				} else if (Utils.isLIGProtocolLink(url)) {
					int id = Utils.getAttractionFromLIGProtocol(url);
					if (id != -1) {
						loadAttraction(id);
					}
					return true;
				} else if (isPhoneLink(url)) {
					return true;
				} else if (isGooglePlayLink(url)) {
					return true;
				} else if (isWebLink(url)) {
					// Web links are loaded here and true is returned because the load was started
					// by hand; other schemes fall to the default WebViewClient.
					view.loadUrl(url);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load, so pages with certificate problems are not shown.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The toast is shown only while attached to an activity.
			if (getActivity() != null)
				Toast.makeText(getActivity(), "ERROR - " + description,
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the activity indicator after every finished page, including back navigation.
			setProgressBarGone();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		}

	}
}
