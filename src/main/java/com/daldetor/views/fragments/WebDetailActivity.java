package com.daldetor.views.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;

import java.util.List;
import java.util.Locale;

/**
 * WebDetailActivity is called only when new_web_viewer_detail_activity.xml need be displayed
 * 
 * The idea is only exists one UI web and this activity shows web content. It use 
 * ClientWebView in order to load content and different load methods (if is youtube link
 * , if is pdf file, if is google play link or web link). 
 * 
 */
public class WebDetailActivity extends SherlockActivity {

	/** The webview. */
	private WebView webView;

	/** The client listener. */
	private ClientWebView clientListener;

	/** The bundle. */
	private Bundle bundle;

	/** The MAILTO String. */
	private final static String MAILTO = "mailto:";

	/** The PDF extension. */
	private static final String PDF_EXTENSION = ".pdf";
	
	/** The YouTube URL. */
	private static final String YOUTUBE_URL = "vnd.youtube:";

	/** The AdView. */
	private AdView adView;

	/** The ads container. */
	private LinearLayout adContainer;
	
	/** The AdMob ads listener. */
	private ABSAdManagerListener adListener;
	
	/** The preferences. */
	private Preferences prefs;
	
	/** The resetHistory boolean. */
	private boolean resetHistory=true;

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set the theme to Base theme
		setTheme(Utils.BASE_THEME);
		// Request progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Set progress bar indeterminate true
		setSupportProgressBarIndeterminate(true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_web_viewer_detail_activity);

		// initData must run before loadContent, because it reads the bundle and creates the
		// WebView client that loadContent depends on. initData itself runs after setContentView,
		// since it looks views up by id.
		this.initData();

		// Hide title view
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Show back to upper actionbar in navigation bar
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.loadContent();

		// Ads are shown only when both preference flags are true. The same condition is worked out
		// again in onResume, so changes to either flag take effect when the activity is resumed.
		boolean status = (prefs.getStatus() && prefs.getADSEnabled());

		// Create the AdMob listener
		adListener = new ABSAdManagerListener(getSherlock());
		// Show Ad if it own connection
		this.adContainer = AdManager.enableLinearAd(this, status, adContainer, R.id.adView_linear);
		adView = AdManager.onCreateAd(this, status, adContainer, adListener, prefs.getADMOBKey());

		// Show back to upper actionbar in navigation bar
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume () {
		super.onResume();
		AdManager.resumeAd(adView);
		boolean status = (prefs.getStatus() && prefs.getADSEnabled());
		
        // Show Ad if it own connection
        this.adContainer = AdManager.enableLinearAd(this, status, adContainer, R.id.adView_linear);
        if (status){
        	// The ad view is rebuilt only while ads are enabled. Otherwise the existing adView
        	// reference is kept.
        	adView = AdManager.onResumeAd(this, status, adContainer, adView, adListener, UserAdsManager.getInstance(),prefs.getADMOBKey());
        }
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause () {
		super.onPause();
		AdManager.pauseAd(adView);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and shows the progress indicator for the page being
        // returned to. The activity finishes only when there is no history left.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            startDialog();
            webView.goBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menuweb, menu);
		return super.onCreateOptionsMenu(menu);
	} 

	/**
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onMenuItemSelected(int, com.actionbarsherlock.view.MenuItem)
	 */
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            	this.finish();
            	break;
	        case R.id.menuweb_atras:
	            finish();
	            break;
	        case R.id.reload:
	            if (this.clientListener!=null && this.webView!=null){
	            	// A reload is sent through the same routing as a clicked link, so a page URL
	            	// is loaded again with view.loadUrl rather than WebView.reload. If getUrl
	            	// returns null, nothing happens.
	            	this.clientListener.shouldOverrideUrlLoading(webView, this.webView.getUrl());
	            }
	        	break;
	        default:
	        	return super.onMenuItemSelected(featureId, item);
	    } 
        return true;
    }

    /**
	 * Inits the data. 
	 * Get webpage to load from Bundle class and sets WebView settings.
	 * Also initialized ClientWebView (custom WebViewClient)
	 * 
	 */
    private void initData(){
        // get the Bundle object passed in
        bundle = this.getIntent().getExtras();
        this.prefs           = Preferences.getInstance(this);
        this.webView         = (WebView) findViewById(R.id.webview_screen);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        // API level 11 is the first to have setLayerType. On those versions the WebView is
        // rendered in software.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        	this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // Clear all stored cookies
        CookieSyncManager.createInstance(this);
        // All cookies are cleared each time this screen is created, so pages never see a session
        // left from an earlier visit.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();

        this.clientListener  = new ClientWebView();
        this.webView.setWebViewClient(this.clientListener);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setSupportZoom(true);
    	this.webView.getSettings().setBuiltInZoomControls(true);

        final ProgressBar viewContentProgress = (ProgressBar)findViewById(R.id.progress_bar);
        this.webView.setWebChromeClient(new WebChromeClient() {
           public void onProgressChanged(WebView view, int progress){
         	 if(viewContentProgress != null) {
         		 viewContentProgress.setProgress(progress);
         		 viewContentProgress.setVisibility(progress == 100?View.GONE:View.VISIBLE);
         	 }
         	 //This avoids to show the blank screen on the first loading and once is fully loading
         	 //to avoid the user cleans the history
         	 if (progress==100 && resetHistory && webView!=null){
         		// The first page to reach 100% wipes the history, so Back cannot return to the
         		// blank state the WebView had before the first load. resetHistory then stays
         		// false, so pages loaded after it keep their history.
         		webView.clearHistory();
         		resetHistory=false;
         	 }
           }
        });
    } // end initData
    
    /**
     * Loads content to webview. This give user a link, so depending of what's the link
     * (youtube one, web one, pdf...) do diferently.
     */
    private void loadContent(){
    	//will not reset history while the page is loading to avoid the user go back to void screen
    	resetHistory=true;
        // if webpage is a youtube URL
        if (bundle.getString("webPage").startsWith(YOUTUBE_URL)) {
    		// For YouTube and Play Store links the activity stays open with an empty WebView once
    		// the external app has been started.
    		this.startVideo(this.getYouTubePath(bundle.getString("webPage")));
        }
        // for PDF files, open them in an external viewer
        else if (this.isPDFFile(bundle.getString("webPage"))) {
    		this.openPDF(bundle.getString("webPage"));
    		// The activity closes right after handing the PDF to an external viewer, because this
    		// screen has nothing to show in that case. It closes even if no viewer was found.
    		finish();
        }
        else if (isGooglePlayLink(bundle.getString("webPage"))){
        	//nothing to do
        }else{
        	// for web content
        	if (bundle.getString("webPage").startsWith("http://") || bundle.getString("webPage").startsWith("https://") || bundle.getString("webPage").startsWith("file:///")) {
        		this.webView.loadUrl(bundle.getString("webPage").trim());
        	}
        	else {
        		this.webView.loadUrl("http://" + bundle.getString("webPage").trim());
        	}
        }
        if (this.webView != null){
        	// Only this exact URL, compared without regard to case, gets a 20% zoom with overview
        	// mode and a wide viewport. Every other value starts at 50%, including YouTube and
        	// Play Store links that never load anything in the WebView.
        	if (bundle.getString("webPage").equalsIgnoreCase("http://guide-site.example/app/calculator.php")){
	    		this.webView.setInitialScale(20);
	    		this.webView.getSettings().setLoadWithOverviewMode(true);
	    		this.webView.getSettings().setUseWideViewPort(true);
        	}else{
        		this.webView.setInitialScale(50);
        	}
    	}
    }
    
    /**
     * Checks if url link is Google Play Store link
     *
     * @param url the url		
     * @return if is or is not
     */
    public boolean isGooglePlayLink(String url){
    	// This returns true for any store URL, whether or not a store app was found, so callers
    	// treat the link as consumed either way.
    	boolean ret=false;
    	// Check if string begins with "https://play.google.com/store/apps/details?id="
    	// Check if string begins with "market://details?id="
    	if (url.startsWith("https://play.google.com/store/apps/details?id=") || 
    			url.startsWith("market://details?id=")){
    		ret=true;
    		Intent gotomarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Check if package exists
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(gotomarket, PackageManager.MATCH_DEFAULT_ONLY);

			// The intent is started only if some activity can handle it. Without this check
			// startActivity would throw ActivityNotFoundException.
			if (list.size() > 0) {
				startActivity(gotomarket);
			}
			this.setProgressBarGone();
    	}
    	return ret;
    }

	/**
	 * Start video using youtube player application if exists
	 *
	 * @param videoID the youtube video id link
	 */
	private void startVideo(String videoID){
		final String YOUTUBE_URL = "vnd.youtube:";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + videoID));

		// Check if package exists ?
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {
			startActivity(intent);
		}
		else {
			Toast.makeText(this, "ERROR - YoutubePlayer", Toast.LENGTH_SHORT).show();
		    this.setProgressBarGone();
		}
	}

	/**
	 * Gets youtube path id from url link
	 *
	 * @param youTubePath the you tube path
	 * @return the you tube path id
	 */
	private String getYouTubePath(String youTubePath) {
		// This keeps only the text between the first and second colon. For "vnd.youtube:abc" it
		// yields "abc", which startVideo joins back onto the same prefix. A value with no colon
		// throws ArrayIndexOutOfBoundsException here.
		return youTubePath.split(":")[1];
	}

	/**
	 * Start dialog.
	 */
	public void startDialog() {
		this.setProgressBarVisible();
	}
	
	/**
	 * This method splits mailto with the text that goes after :
	 * This is used when we want to send an e-mail in the web
	 *
	 * @param url the url
	 */
	public void sendEmail(String url){
        // The 7 is the length of "mailto:", so this removes the scheme. The whole remainder,
        // including any "?subject=" part, becomes the single recipient.
        url       = url.substring(7);
        Intent i  = new Intent(Intent.ACTION_SEND);
        String[] recipients = {url};
        i.putExtra(Intent.EXTRA_EMAIL, recipients);
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "Email"));
        this.setProgressBarGone();
	}

	/**
	 * Open pdf.
	 *
	 * @param urlPDF the PDF link
	 */
	public void openPDF(String urlPDF) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPDF));

		// Check if PDF reader exists ?
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {
			startActivity(intent);
		}
		this.setProgressBarGone();
	}

	public boolean isPDFFile(String url) {
		boolean is_pdf = false;
		// check that url content .pdf string and it's in final part of string
		if (url.contains(PDF_EXTENSION)) {
			int match = url.lastIndexOf(".");

			// lastIndexOf(".") finds the final dot, so a URL counts as a PDF only when ".pdf" is
			// its exact, case-sensitive ending. For example, "a/doc.pdf" matches, while
			// "a/doc.pdf?x=1" and "a/doc.PDF" do not and fall through to the other branches.
			is_pdf = url.substring((match)).equals(PDF_EXTENSION);
		}
		return is_pdf;
	}
	
	/**
	 * Checks if is phone link and make phone call with pone application
	 *
	 * @param url the url
	 * @return if is phone link
	 */
	private boolean isPhoneLink(String url){
        // This starts the dialer for any "tel:" URL when one is available and returns true so the
        // caller stops routing the link.
        if (url.startsWith("tel:")){
            Intent i  = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(i);
            }
            return true;
        }
        return false;
	}
	
	/**
	 * Checks if is web link with normal loading web on webview
	 *
	 * @param url the url
	 * @return if is a web link
	 */
	private boolean isWebLink(String url){
    	return (url.toLowerCase(Locale.getDefault()).startsWith("http://") ||
    			url.toLowerCase(Locale.getDefault()).startsWith("https://"));
	}
	
	public void onLowMemory() {
	    super.onLowMemory();  
	}
	
	/**
	 * Clean web detail.
	 */
	private void cleanWebDetail(){
		this.webView=null;
		this.bundle.clear();
		this.bundle=null;
		this.clientListener=null;
		this.prefs=null;
		AdManager.destroyAd(this.adView,this.adListener);
		this.adContainer=null;
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	public void onDestroy() {
		// Fields are set to null before super.onDestroy. Any lifecycle callback that arrives after
		// this point would see null webView and prefs.
		this.cleanWebDetail();
		super.onDestroy();
	    unbindDrawables(findViewById(R.layout.new_web_viewer_detail_activity));
	}
	
	/**
	 * Unbind all drawables.
	 *
	 * @param view the view
	 */
	private void unbindDrawables(View view) {
		if (view!=null){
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

	/**
	 * Loads AttractionDetailFragmentActivity when link comes from a setup
	 * and it would be the detail fragment not the detail in a web browser view.
	 * 
	 * This only happens in case of pois
	 *
	 * @param idAtt the id att
	 */
	public void loadAttraction(int idAtt){
		//comprobate attraction exists in database
		if (aGuideDatabase.getInstance(this).existsAttractionID(idAtt)){
			// create the details activity and pass the selected item
		    Bundle bundle=new Bundle();
		    bundle.putInt("id", idAtt);
		    bundle.putString("titulo", null);
		    Intent intent=new Intent(this, AttractionDetailFragmentActivity.class);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}else{
			//not exists
			this.setProgressBarGone();
		}
	}
	
	/**
	 * Sets the progress bar visible.
	 */
	private void setProgressBarVisible(){
		setSupportProgressBarIndeterminateVisibility(true);
	}
	
	/**
	 * Sets the progress bar gone.
	 */
	private void setProgressBarGone(){
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
    /**
     * ClientWebview is our custom WebViewClient
     * 
     * This class override methods from webview listener.
	 * First of all, if url is youtube link, pdf link, mailto link, loadAttraction(lig protocol part)...
	 * or if it is normal web link with normal URL. 
	 * 
     * Also will called another methods if any error occurs, when it finish to load web or 
     * start to load this, in order to set progress bar to visible or gone.
     */
    private class ClientWebView extends WebViewClient {

        /**
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                WebDetailActivity.this.startDialog(); 
                // if webpage is a youtube URL
                if(url.startsWith(YOUTUBE_URL)) {
                	WebDetailActivity.this.startVideo(
                			WebDetailActivity.this.getYouTubePath(url));
                }
                else if(url.startsWith(MAILTO)) {
                	WebDetailActivity.this.sendEmail(url);
                }
                else if(WebDetailActivity.this.isPDFFile(url)) {
                	WebDetailActivity.this.openPDF(url);
                }
                else if (Utils.isLIGProtocolLink(url)){
                	int id= Utils.getAttractionFromLIGProtocol(url);
                	// -1 means no attraction id could be read from the link. In that case the link
                	// is swallowed without navigating, and the progress indicator stays visible.
                	if (id!=-1){
                			WebDetailActivity.this.loadAttraction(id);
                	}
                }
                else if(WebDetailActivity.this.isPhoneLink(url)){
                	//nothing
                }
                else if(WebDetailActivity.this.isGooglePlayLink(url)){
                	//nothing
                }
                else if(WebDetailActivity.this.isWebLink(url)){
                	// everything else
                	view.loadUrl(url);
                }else{
                	return super.shouldOverrideUrlLoading(view, url);
                }
            }
            // Every non-null URL that reaches this point is reported as handled, so the WebView
            // never loads it on its own. Only the else branch above defers to the default
            // behaviour. A null URL also returns true, without showing the progress indicator.
            return true;
        }

        /**
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(WebDetailActivity.this, "ERROR - " +description, Toast.LENGTH_LONG).show();
        }

        /**
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
        @Override
		public void onPageFinished(WebView view, String url) {
        	WebDetailActivity.this.setProgressBarGone();
            super.onPageFinished(view, url);
        }
        
        /**
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
           super.onPageStarted(view, url, favicon);
        }

        /**
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onUnhandledKeyEvent(android.webkit.WebView, android.view.KeyEvent)
		 */
        @Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            // nothing to do
        }
        
        /**
         * Refuses pages whose certificate cannot be verified.
         * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
         */
        @Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load whenever certificate verification fails. No
            // error toast is shown on this path.
            handler.cancel() ; 
        }
    } // end ClientWebView
	
}
