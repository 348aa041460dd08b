/*
 * Shows an HTML fragment, taken from the launching intent's "contenido" extra, in a WebView. The
 * fragment is wrapped in a page whose style block comes from the stored info CSS or, failing that,
 * the theme's default. onCreate wires the WebView and its clients, picks a background for the
 * current orientation, loads the content and then builds the ad view; onResume, onPause and
 * onDestroy resume, pause and release that ad and drop held references. Taps on links go through
 * ClientWebView, which hands store, phone and mail links to other apps, opens attraction links as
 * attraction screens and loads web links in place. Loading a web link sets outURL so the back key
 * can return to the original content.
 */
package com.daldetor.views.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

/**
 * JavaScript is enabled in initData, and setLayerType is called only behind an SDK version check,
 * which is why these lint warnings are suppressed.
 */
@SuppressLint({ "Recycle", "SetJavaScriptEnabled", "NewApi" })
public class InfoDetailActivity extends SherlockActivity {

	private WebView myWebView;
	private String webContent;
	private Bundle bundle;
	// True while the WebView shows a followed web link instead of the local content; onKeyDown
	// uses it to reload webContent once WebView history runs out.
	private boolean outURL;
	private Preferences prefs;
	private Intent settings;
	private ProgressDialog progressBar;
	private ClientWebView clientListener;
	private ABSAdManagerListener adListener;
	private AdView adView;
	private LinearLayout adContainer;
	private LinearLayout linRoot;
	// Set by loadContent before a load; the chrome client clears history at 100% progress and sets
	// this to false, so only the first completed load after loadContent loses its history.
	private boolean resetHistory=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean status=false;
		setTheme(Utils.BASE_THEME);
		// Window features must be requested before setContentView adds content, so this has to
		// stay ahead of that call.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setSupportProgressBarIndeterminate(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_webview_detail_activity);
		// initData must run before loadBackgroundOrientation and loadContent, because both read
		// prefs, and loadContent also reads bundle and myWebView.
		initData();
		loadBackgroundOrientation();
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		loadContent();
    	if(prefs.getStatus() && prefs.getADSEnabled()){
    		status=true;
    	}
		adListener = new ABSAdManagerListener(getSherlock());
		// Ads are enabled only when both the status and the ads preference are on; the container
		// returned here is the one onCreateAd fills.
		adContainer = AdManager.enableLinearAd(this, status, adContainer, R.id.adView_linear);
		adView = AdManager.onCreateAd(this, status, adContainer, adListener, prefs.getADMOBKey());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);				
	}
	
	@Override
	public void onResume(){
		super.onResume();
		AdManager.resumeAd(adView);
		// Recomputed on every resume because the settings screen opened from the menu can change
		// these preferences while this activity is paused.
		boolean adsOn = prefs.getStatus() && prefs.getADSEnabled();
		adContainer = AdManager.enableLinearAd(this, adsOn, adContainer, R.id.adView_linear);
		if (adsOn){
			adView = AdManager.onResumeAd(this, adsOn, adContainer, adView, adListener, 
					UserAdsManager.getInstance(), prefs.getADMOBKey());
		}
	}

	@Override
	public void onDestroy() {
		// References and the ad are released before the superclass teardown runs.
		cleanInfoDetail();
		super.onDestroy();
		unbindDrawables(findViewById(R.layout.new_webview_detail_activity));
	}

	@Override
	public void onPause() {
		super.onPause();
		AdManager.pauseAd(adView);
		// WebView.onPause is reached by reflection, and every lookup or invocation failure is
		// caught and ignored, so pausing never throws here.
		try {
		    Class.forName("android.webkit.WebView")
		         .getMethod("onPause", (Class[]) null)
		         .invoke(myWebView, (Object[]) null);

		} catch(ClassNotFoundException cnfe) {

		} catch(NoSuchMethodException nsme) {

		} catch(InvocationTargetException ite) {

		} catch (IllegalAccessException iae) {
		
		}
	}

	// Walks the tree depth-first, detaching each background drawable's callback, then empties each
	// ViewGroup after its children are processed; a null view does nothing.
	private void unbindDrawables(View view){
		if (view !=null){
		    if (view.getBackground() != null) {
		        view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.submenu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // The settings item starts the intent built in loadContent; the back item and home both
	    // finish the activity, and handled items return true.
	    switch (item.getItemId()) {
	    case R.id.settings_submenu:
	    	startActivity(settings);
	        break;
	    case R.id.atras_submenu:
	        finish();
	        break;
		case android.R.id.home:
			finish();
			break;			
	    default:
	        return super.onMenuItemSelected(featureId, item);
	    }
	    return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is handled in three cases: if WebView history remains, show the dialog and step
	    // back; if it is empty but a web link was followed, reload the wrapped original content
	    // and clear outURL; otherwise finish. Other keys go to the superclass.
	    if (myWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK ) {
	    	startDialog();
	        myWebView.goBack();
	        return true;
	    }else if(!myWebView.canGoBack() && outURL && keyCode == KeyEvent.KEYCODE_BACK){
			outURL = false;
			myWebView.loadDataWithBaseURL("file:///data/data/"+getPackageName(),adaptarColorWebText(webContent,Preferences.getInstance(this).getInfoCSS()), "text/html", "utf-8","");
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
	
	    return super.onKeyDown(keyCode, event);
	}



	private void initData(){
		prefs = Preferences.getInstance(this);
		bundle = getIntent().getExtras();
		myWebView = (WebView) this.findViewById(R.id.webView); 
		myWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from HONEYCOMB on, so older devices skip the software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		clientListener = new ClientWebView();
		myWebView.setWebViewClient(clientListener);
		myWebView.getSettings().setJavaScriptEnabled(true); 
		myWebView.getSettings().setLoadsImagesAutomatically(true);
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		myWebView.getSettings().setSupportZoom(true); 
		myWebView.getSettings().setBuiltInZoomControls(true);
        // The progress bar may be absent from the layout, so the chrome client null-checks it
        // before every update.
        final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress_bar);
        myWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (viewContentProgress != null){
                   viewContentProgress.setProgress(newProgress);
                   viewContentProgress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
                // once the first load completes, drop its history entries
                if(newProgress == 100 && resetHistory && myWebView != null){
                	myWebView.clearHistory();
                	resetHistory = false;
                }
            }
        });
		outURL = false;
	}

	private void loadContent(){
		resetHistory = true;
		// The dialog is dismissed at the end of this method, but the load runs asynchronously, so
		// onPageFinished also dismisses it if it is showing again.
		progressBar = ProgressDialog.show(this, "", getResources().getString(R.string.load));
		progressBar.setCancelable(true);
		webContent = bundle.getString("contenido");
		Animation fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		myWebView.setAnimation(fadeAnimation);
		myWebView.loadDataWithBaseURL("file:///data/data/"+getPackageName(),adaptarColorWebText(webContent,Preferences.getInstance(this).getInfoCSS()), "text/html", "utf-8","");
		// The settings intent is only created here, so the settings menu item depends on
		// loadContent having run.
		settings = new Intent(this, SherelockPreferenceSettings.class);
		progressBar.dismiss();
	}

	public String getWebContent(){
		return webContent;
	}

	public void setWebContent(String web){
		webContent = web;
	}

	// Both loadDatos overloads load raw HTML, without the CSS wrapper or the base URL that
	// loadDatosWithBaseURL and loadContent use.
	public void loadDatos(){
		myWebView.loadData(webContent, "text/html", "utf-8");
	}

	public void loadDatos(String datos){
		myWebView.loadData(datos, "text/html", "utf-8");
	}

	public void loadDatosWithBaseURL(String datos){
		myWebView.loadDataWithBaseURL("file:///data/data/"+getPackageName(),adaptarColorWebText(datos,Preferences.getInstance(this).getInfoCSS()), "text/html", "utf-8","");
	}

	// Builds one complete page around the fragment. For example, text "<p>Hi</p>" with a null
	// localCSS gives a style block holding Utils.getThemeCSSItemDesc() and a body of "<p>Hi</p>".
	// The text is inserted unescaped.
	private String adaptarColorWebText(String text, String localCSS){
		String texto = "";
		texto += ("<!DOCTYPE html><html xmlns='http://www.w3.org/1999/xhtml'><head><style type=\"text/css\">"+(localCSS==null?Utils.getThemeCSSItemDesc():localCSS)+"</style></head><body>"+text+"</body></html>");			
		return texto;
	}

	public void setOutURL(boolean valor){
		outURL = valor;
	}

	// Reopens the dialog only when one was created earlier and is not visible; after
	// cleanInfoDetail nulls it, nothing is shown.
	public void startDialog(){
		if(progressBar!=null && !progressBar.isShowing()){
			progressBar = ProgressDialog.show(this, "", getResources().getString(R.string.load));
			progressBar.setCancelable(true);
		}
	}
	
	private void loadBackground(boolean isLong){
		linRoot = (LinearLayout)findViewById(R.id.info_detail_root);
    	AssetsUtils.loadBackground(isLong, linRoot, this, prefs.isBackgroundImageAColor(), prefs.getBackgroundColor(), prefs.getBackgroundImage());	
	}

	// Portrait passes false; every other orientation value passes true, the long background
	// variant.
	private void loadBackgroundOrientation(){
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			loadBackground(false);
		}else{
			loadBackground(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the background so it matches the new orientation.
		loadBackgroundOrientation();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	// Handles navigation inside the WebView. Load errors and unhandled keys are ignored, and any
	// SSL error cancels that load.
	private class ClientWebView extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean sw = false;
			if (url != null && prefs!=null){
				if(prefs.getStatus()){
					if(isGooglePlayLink(url)){
						sw = true;
					}else if(Utils.isLIGProtocolLink(url)){
						// An id of -1 means no attraction was parsed; the link is consumed either
						// way.
						int id = Utils.getAttractionFromLIGProtocol(url);
						if (id != -1){
							loadAttraction(id);
						}
						sw=true;
							
					}else if(isPhoneLink(url)){
						sw = true;
					}else if(isMailLink(url)){
						sw = true;
					}else if(isWebLink(url)){
						// A web link is loaded manually in this WebView, and outURL is set so back
						// can later restore the local content.
						startDialog();
						sw = true;
						setOutURL(true);
						view.loadUrl(url);
					}
				}else{
					prefs.messageError();
					sw = true;
				}
			}else{
				sw = true;
			}
			if (!sw)
				return super.shouldOverrideUrlLoading(view, url);
			else
				return true;
		}

		/**
		 * Starts the store activity as a side effect when some activity resolves the intent. It
		 * still returns true when none resolves, so the link is consumed silently.
		 */
		public boolean isGooglePlayLink(String url){
			boolean isLink=false;
			if(url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					startActivity(intent);
				}
				isLink=true;
			}
			if (isLink)
				return true;
			else
				return false;
		}
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar != null){
				if (progressBar.isShowing()){
					progressBar.dismiss();
				}
				super.onPageFinished(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		
		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		}

		/**
		 * Opens the dialer directly, without checking that any activity can handle the intent.
		 */
		private boolean isPhoneLink(String url){
			boolean isLink=false;
			if(url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				isLink=true;
			}
			if (isLink)
				return true;
			else
				return false;
		}

		private boolean isMailLink(String url){
			boolean isLink=false;
			if(url.startsWith("mailto:")){
				// Status is checked again here even though shouldOverrideUrlLoading already
				// required it.
				if(prefs.getStatus()){
					String receiver = (url.substring(url.indexOf("mailto:")+7));
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String []to={receiver};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,to);			
					emailIntent.setType("text/plain");				
					startActivity(Intent.createChooser(emailIntent, "Email"));
				}else{
					prefs.messageError();
				}
				isLink=true;
			}
			if (isLink)
				return true;
			else
				return false;
		}

		private boolean isWebLink(String url){
			// The scheme check ignores case, lower-casing the URL with the default locale.
			if((url.toLowerCase(Locale.getDefault()).startsWith("http://"))||(url.toLowerCase(Locale.getDefault()).startsWith("https://"))){
				return true;
			}else
				return false;

		}
	}
	
	// Cancels a showing dialog so no window outlives the activity, destroys the ad, and nulls the
	// fields; the WebView, prefs and bundle are unusable afterwards.
	private void cleanInfoDetail(){
		myWebView = null;
		webContent = null;
		bundle.clear();
		bundle = null;
		prefs = null;
		settings = null;
		if (progressBar!=null){
			progressBar.cancel();
		}
		progressBar = null;
		clientListener = null;
		AdManager.destroyAd(adView, adListener);
		adContainer = null;
		linRoot = null;
	}
	
	// Opens the attraction screen only when the database holds this id, passing it as "id"
	// together with a null "titulo".
	public void loadAttraction(int idAtt){
		if(aGuideDatabase.getInstance(this).existsAttractionID(idAtt)){
			Bundle bundle = new Bundle();
			bundle.putInt("id", idAtt);
			bundle.putString("titulo", null);						
			Intent intent = new Intent(this,AttractionDetailFragmentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
}
