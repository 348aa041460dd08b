/*
 * Shows places on an OpenStreetMap view that can use a local tile archive. onCreate reads names,
 * coordinates and categories from the intent extras, centres the map, puts the archive tiles over
 * the online base layer, and draws one marker overlay per place plus an optional user marker. A
 * background thread polls the static finish flag. Once onCreate sets that flag after drawing the
 * markers, the thread posts to the handler, which dismisses the loading spinner on the UI thread.
 * Zoom, centre, thread, handler and flag survive configuration changes through an OSMInfo object,
 * and a menu item or button hands the same extras to the Google Maps screen.
 */
package com.daldetor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.handlechanges.OSMInfo;
import com.daldetor.osmdroid.ExtendedItemizedIconOverlay;
import com.daldetor.osmdroid.MapTileProviderArrayExtended;
import com.daldetor.osmdroid.MyItemGestureListener;
import com.daldetor.osmdroid.MyTileSource;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.GoogleMapsFragmentActivity;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennolin.guide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;

@SuppressWarnings("deprecation")
public class OSMActivity extends SherlockActivity implements Runnable {

	private LinearLayout adContainer;
	private AdView adView;
	private ABSAdManagerListener adListener;
	private MapView mapView;
	private MapController mapController;
	private aGuideDatabase bd;
	/**
	 * Keys for the map scroll offset and zoom, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String BUNDLE_SCROLLX = "scrollx";
	private static final String BUNDLE_SCROLLY = "scrolly";
	private static final String BUNDLE_ZOOM = "zoom";
	private Drawable drawable, drawableUser;
	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	/**
	 * Static, so every instance shares it and it outlives a rotation. It is false while markers
	 * load, and the polling loop in run ends once it turns true.
	 */
	private static boolean finish = false;
	/**
	 * Current zoom level. It is seeded from the "zoomLevel" extra or the retained state and moved
	 * by the D-pad keys.
	 */
	private static int zoomValue = 17;
	/**
	 * Zoom sent to the Google Maps screen when no map view exists.
	 */
	private static final int INICIO_ZOOM = 17;
	private boolean sateliteMode, mode;
	/**
	 * point is the place or user location from the extras. center is the map centre applied in
	 * onCreate: equal to point on a fresh start, and the last visible centre after a configuration
	 * change.
	 */
	private GeoPoint point, center;
	private Bundle bundle;
	/**
	 * Polling thread, kept in the retained state so a rotation does not start a second one.
	 */
	private Thread t;
	/**
	 * Runs on the UI thread that created it, so the background thread reaches the dialog only
	 * through a message sent here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				dismissDialog(PROGRESS_DIALOG);
			}
			// Drops any pending post of this activity as a Runnable.
			handler.removeCallbacks(OSMActivity.this);
			mapView.requestFocus();
		}

	};

	private Preferences prefs;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.getBaseThemeNoTitle());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.osmmaps_viewer_activity);
		prefs = Preferences.getInstance(this);
		bd = aGuideDatabase.getInstance(this);
		bundle = this.getIntent().getExtras();
		// Non-null only when the activity is recreated after a configuration change; it then holds
		// what onRetainNonConfigurationInstance packed.
		final OSMInfo gmiAux = (OSMInfo) getLastNonConfigurationInstance();
		mode = bundle.getBoolean("singleMode");
		if (gmiAux != null) {
			t = gmiAux.getThread();
			// Restores the finish flag stored by onRetainNonConfigurationInstance, so a load that
			// already ended does not show the spinner again.
			changeState(gmiAux.isChangeState());
			zoomValue = gmiAux.getZoom();
			sateliteMode = gmiAux.isSateliteMode();
			handler = gmiAux.getHandler();
			point = gmiAux.getPoint();
			center = gmiAux.getCenter();
		} else {
			// A fresh start resets the static flag, which an earlier visit left true, so the
			// spinner shows again.
			changeState(false);
			sateliteMode = false;
			zoomValue = bundle.getInt("zoomLevel");
			// In single mode the map centres on the one place in "coordenadas"; otherwise it
			// centres on the user position in "usuario". Index 0 is latitude and index 1
			// longitude, both converted to microdegrees.
			if (mode) {
				point = new GeoPoint(setCoordE6(bundle
						.getDoubleArray("coordenadas")[0]),
						setCoordE6(bundle
								.getDoubleArray("coordenadas")[1]));
			} else {
				point = new GeoPoint(setCoordE6(bundle
						.getDoubleArray("usuario")[0]),
						setCoordE6(bundle
								.getDoubleArray("usuario")[1]));
			}
			center = point;
		}


		// Ads show only when both preferences are true; onResume repeats the same test.
		boolean cond = false;
		if (prefs.getStatus() && prefs.getADSEnabled()) {
			cond = true;
		}
		adListener = new ABSAdManagerListener(null);
		adContainer = AdManager.enableLinearAd(this, cond, adContainer,
				R.id.adView_linear);
		adView = AdManager.onCreateAd(this, cond, adContainer, adListener,
				prefs.getADMOBKey());
		this.mapView = (MapView) this.findViewById(R.id.osm_mapview);
		this.mapController = this.mapView.getController();
		mapController.setZoom(zoomValue);
		mapController.setCenter(center);
		// Runs after zoom and centre are set. The archive overlay enters the overlay list before
		// the scale bar and the markers, so those draw on top of it.
		initOSMDataTile();
		mapView.setBuiltInZoomControls(true);
		ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(this);
		mScaleBarOverlay.enableScaleBar();
		mapView.getOverlayManager().add(mScaleBarOverlay);
		mapView.setMultiTouchControls(true);
		boolean setMap = false;
		if (prefs.getStatus()) {
			setMap = true;
		}
		// Network tiles are requested only while prefs.getStatus() is true.
		mapView.setUseDataConnection(setMap);
		setOnMapClickListener();
		// Both drawables must be loaded before drawMarkers, which sets them as marker icons.
		loadDot();
		loadUser();
		// The dialog must exist before showDialog, because onCreateDialog only configures and
		// returns this instance.
		initDialog();
		// Skipped when the retained flag is already true, so a rotation after loading shows no
		// spinner and starts no thread.
		if (!finish) {
			showDialog(PROGRESS_DIALOG);
			initThread();
		}
		drawMarkers();
		// Markers are drawn synchronously above, so setting the flag here lets the polling thread
		// end within one 500 ms sleep and post the dismiss message.
		changeState(true);
	}

	/**
	 * Builds one file-archive tile provider if a file exists at the SD maps path plus the
	 * database's local map path, and wraps the result in a TilesOverlay over the MAPNIK base
	 * layer. When the file is missing, the provider array is empty and the tile source passed on
	 * is null.
	 */
	private void initOSMDataTile() {

		final List<String> overlayArchiveResources = new ArrayList<String>(1);
		overlayArchiveResources.add(AssetsUtils.getSDOSMapsPath(this)
				+ bd.getLocalMapPath());
		final MapTileModuleProviderBase[] overlayFileProvider;
		final List<MapTileModuleProviderBase> overlayFileProviderList = new ArrayList<MapTileModuleProviderBase>(
				2);
		// Now go through all the file archives that are found and create
		// the provider objects
		MyTileSource overlayFileTileSource = null;
		final IArchiveFile[] overlayFileArchive = new IArchiveFile[1];
		for (final String overlayResource : overlayArchiveResources) {
			final File overlayArchiveFile = new File(overlayResource);
			// A missing archive adds no provider, leaving only the base layer.
			if (overlayArchiveFile.exists()) {

				overlayFileArchive[0] = ArchiveFileFactory
						.getArchiveFile(overlayArchiveFile);
				overlayFileTileSource = new MyTileSource(
						"map", null, 11, 17, 256, ".png");

				final MapTileModuleProviderBase moduleProvider1 = new MapTileFileArchiveProvider(
						new SimpleRegisterReceiver(this.getApplicationContext()),
						overlayFileTileSource, overlayFileArchive);
				overlayFileProviderList.add(moduleProvider1);
			}
		}
		overlayFileProvider = new MapTileModuleProviderBase[overlayFileProviderList
				.size()];
		final MapTileProviderArray overlayFileProviderArray1 = new MapTileProviderArrayExtended(
				overlayFileTileSource, null,
				overlayFileProviderList.toArray(overlayFileProvider));
		// Lets the map view redraw when archive tiles finish loading.
		overlayFileProviderArray1.setTileRequestCompleteHandler(this.mapView
				.getTileRequestCompleteHandler());

		final TilesOverlay overlayFileOverlay1 = new TilesOverlay(
				overlayFileProviderArray1, this.getApplicationContext());
		// The transparent loading background lets tiles that are not yet loaded, or absent from
		// the archive, show the base layer beneath.
		overlayFileOverlay1.setLoadingBackgroundColor(Color.TRANSPARENT);
		this.mapView.getOverlayManager().add(overlayFileOverlay1);

		this.mapView.setTileSource(TileSourceFactory.MAPNIK);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putInt(BUNDLE_SCROLLX, this.mapView.getScrollX());
		outState.putInt(BUNDLE_SCROLLY, this.mapView.getScrollY());
		outState.putInt(BUNDLE_ZOOM, this.mapView.getZoomLevel());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (this.mapView != null) {
			// A zero value counts as not saved, so a stored zoom of 0 is ignored.
			if (savedInstanceState.getInt(BUNDLE_ZOOM) != 0)
				this.mapView.getController().setZoom(
						savedInstanceState.getInt(BUNDLE_ZOOM));

			// Scroll is restored only when both offsets are nonzero. For example, x 0 and y 512
			// leaves the position set in onCreate.
			if (savedInstanceState.getInt(BUNDLE_SCROLLX) != 0
					&& savedInstanceState.getInt(BUNDLE_SCROLLY) != 0)
				this.mapView.scrollTo(savedInstanceState.getInt(BUNDLE_SCROLLX),
						savedInstanceState.getInt(BUNDLE_SCROLLY));
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissal and callback removal come before cleanOsmapsActivity, which sets the handler
		// and dialog to null.
		if (progressDialog.isShowing()) {
			dismissDialog(PROGRESS_DIALOG);
		}
		handler.removeCallbacks(this);
		unbindDrawables(findViewById(R.layout.osmmaps_viewer));
		this.cleanOsmapsActivity();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AdManager.pauseAd(adView);
	}
	@Override
	protected void onResume() {
		// The ad is reloaded only when ads are enabled at this moment, so a change to either
		// preference takes effect on resume.
		super.onResume();
		AdManager.resumeAd(adView);
		boolean cond = false;
		if (prefs.getStatus() && prefs.getADSEnabled()) {
			cond = true;
		}
		adContainer = AdManager.enableLinearAd(this, cond, adContainer,
				R.id.adView_linear);
		if (cond) {
			adView = AdManager.onResumeAd(this, cond, adContainer, adView,
					adListener, UserAdsManager.getInstance(),
					prefs.getADMOBKey());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on the background thread, checking the static flag every 500 ms and then asking the
	 * handler to dismiss the spinner. An interrupt is only printed, and polling continues.
	 */
	public void run() {
		while (!finish) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		stopDialog();
	}

	/**
	 * Packs the state onCreate restores after a configuration change. The centre is copied from
	 * the visible map, so the new instance reopens where the user left it rather than at the
	 * original point.
	 */
	public Object onRetainNonConfigurationInstance() {
		OSMInfo gmi = new OSMInfo();
		gmi.setChangeState(finish);
		gmi.setSateliteMode(sateliteMode);
		gmi.setThread(t);
		gmi.setZoom(mapView.getZoomLevel());
		gmi.setHandler(handler);
		gmi.setCenter(new GeoPoint(mapView.getMapCenter().getLatitudeE6(),
				mapView.getMapCenter().getLongitudeE6()));
		gmi.setPoint(point);
		return gmi;
	}



	/**
	 * Loaded once; later calls keep the existing drawable.
	 */
	private void loadDot() {
		if (drawable == null)
			drawable = getResources().getDrawable(R.drawable.pushpin_small);
	}

	private void loadUser() {
		if (drawableUser == null)
			drawableUser = getResources().getDrawable(R.drawable.manshadow_small);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than PROGRESS_DIALOG return null.
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog.setMessage(getResources().getString(
					R.string.loadPlaces));
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	private void initDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}

	/**
	 * Does nothing when a thread was already created or retained.
	 */
	private void initThread() {
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	/**
	 * Adds one place marker in its own overlay. pos indexes the "fotos" and "idsAttractions"
	 * extras, so both arrays must be longer than pos. The gesture listener gets that photo, the
	 * attraction id, the single-mode flag and the map controller.
	 */
	public void addItem(int pos, String titulo, double lat, double lon,
			String cat) {
		OverlayItem item = new OverlayItem(titulo, cat, new GeoPoint(
				setCoordE6(lat), setCoordE6(lon)));
		item.setMarker(drawable);
		ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener = new MyItemGestureListener<OverlayItem>(
				OSMActivity.this, bundle
						.getStringArray("fotos")[pos],
				bundle.getBoolean("singleMode"), bundle
						.getIntArray("idsAttractions")[pos],
				mapController);
		List<OverlayItem> pList = new ArrayList<OverlayItem>();
		pList.add(item);
		ExtendedItemizedIconOverlay<OverlayItem> markerOverlay = new ExtendedItemizedIconOverlay<OverlayItem>(
				this.getApplicationContext(), pList, pOnItemGestureListener);
		mapView.getOverlayManager().add(markerOverlay);
	}
	/**
	 * Adds the user-position marker, with no title, snippet or gesture listener.
	 */
	public void addUserItem(double lat, double lon) {
		OverlayItem item = new OverlayItem(null, null, new GeoPoint(
				setCoordE6(lat), setCoordE6(lon)));
		item.setMarker(drawableUser);
		List<OverlayItem> pList = new ArrayList<OverlayItem>();
		pList.add(item);
		ExtendedItemizedIconOverlay<OverlayItem> markerOverlay = new ExtendedItemizedIconOverlay<OverlayItem>(
				this.getApplicationContext(), pList, null);
		mapView.getOverlayManager().add(markerOverlay);
	}

	/**
	 * Converts degrees to integer microdegrees, truncated toward zero; for example, 40.5 gives
	 * 40500000.
	 */
	private int setCoordE6(double coord) {
		return (int) (coord * 1E6);
	}

	/**
	 * Stores the value only for 0 through 19 and ignores anything else; it does not change the map
	 * view itself.
	 */
	public void setZoom(int zoom) {
		if (zoom >= 0 && zoom <= 19)
			zoomValue = zoom;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Up and down change the zoom once per key-down, kept at the map's own level, and still
		// pass the event on to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			zoomValue = zoomValue + 1;
			mapController.setZoom(zoomValue);
			zoomValue = mapView.getZoomLevel();
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			zoomValue = zoomValue - 1;
			mapController.setZoom(zoomValue);
			zoomValue = mapView.getZoomLevel();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_osmaps, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean showed;
		switch (item.getItemId()) {
		// Opening Google Maps needs prefs.getStatus() to be true; otherwise prefs.messageError()
		// is called. Both handled items return true.
		case R.id.open_google_maps:
			if (prefs.getStatus()) {
				loadGoogleMaps();
			} else {
				prefs.messageError();
			}

			showed = true;
			break;
		case R.id.atras_maps:
			finish();
			showed = true;
			break;
		default:
			showed = super.onMenuItemSelected(featureId, item);
			break;
		}

		return showed;
	}
	/**
	 * Copies the extras the Google Maps screen reads into a new bundle with the current zoom:
	 * single-mode keys, or list keys plus the user position. It starts that screen and finishes
	 * this one only when Google Play services report SUCCESS; otherwise it does nothing.
	 */
	private void loadGoogleMaps() {
		Bundle googleBundle = new Bundle();
		googleBundle.putIntArray("idsAttractions",
				bundle.getIntArray("idsAttractions"));
		googleBundle.putStringArray("fotos",
				bundle.getStringArray("fotos"));
		googleBundle.putBoolean("singleMode",
				bundle.getBoolean("singleMode"));
		googleBundle.putBoolean("muneco",
				bundle.getBoolean("muneco"));
		if (mapView != null) {
			googleBundle.putInt("zoomLevel",
					mapView.getZoomLevel());
		} else {
			googleBundle.putInt("zoomLevel", INICIO_ZOOM);
		}

		if (bundle.getBoolean("singleMode")) {
			googleBundle.putString("nombres",
					bundle.getString("nombres"));
			googleBundle.putString("categorias",
					bundle.getString("categorias"));
			googleBundle.putDoubleArray("coordenadas",
					bundle.getDoubleArray("coordenadas"));
		} else {
			googleBundle.putStringArray("nombres",
					bundle.getStringArray("nombres"));
			googleBundle.putStringArray("categorias",
					bundle.getStringArray("categorias"));
			googleBundle.putDoubleArray("latitudes",
					bundle.getDoubleArray("latitudes"));
			googleBundle.putDoubleArray("longitudes",
					bundle.getDoubleArray("longitudes"));
			googleBundle.putDoubleArray("usuario",
					bundle.getDoubleArray("usuario"));
		}

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		if (status == ConnectionResult.SUCCESS) {
			Intent googleIntent = new Intent(this,
					GoogleMapsFragmentActivity.class);
			googleIntent.putExtras(googleBundle);
			startActivity(googleIntent);
			finish();
		}
	}
	/**
	 * Back finishes the activity and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	/**
	 * Single mode draws one marker from "coordenadas" at index 0. Otherwise there is one marker
	 * per "nombres" entry, so "latitudes", "longitudes", "categorias", "fotos" and
	 * "idsAttractions" must be at least that long. The user marker is added only when "muneco" is
	 * true.
	 */
	private void drawMarkers() {
		if (mode) {
			addItem(0, bundle.getString("nombres"),
					bundle.getDoubleArray("coordenadas")[0],
					bundle.getDoubleArray("coordenadas")[1], bundle
							.getString("categorias"));
		} else {
			for (int i = 0; i < bundle
					.getStringArray("nombres").length; i++) {
				addItem(i, bundle.getStringArray("nombres")[i], bundle
						.getDoubleArray("latitudes")[i], bundle
						.getDoubleArray("longitudes")[i], bundle
						.getStringArray("categorias")[i]);
			}
		}
		if (bundle.getBoolean("muneco")) {
			addUserItem(bundle.getDoubleArray("usuario")[0],
					bundle.getDoubleArray("usuario")[1]);
		}
	}
	
	/**
	 * Called from the polling thread; sendEmptyMessage hands the work to the UI thread. The null
	 * check covers a handler already cleared by cleanOsmapsActivity.
	 */
	private synchronized void stopDialog() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Writes the static flag that run reads on the polling thread.
	 */
	private synchronized void changeState(boolean c) {
		finish = c;
	}
	

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback and then
	 * removing every child of each group.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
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
	 * Applies the same status check as the Google Maps menu item.
	 */
	public void googleMapsButtonPressed(View v){
		if (prefs.getStatus()) {
			loadGoogleMaps();
		} else {
			prefs.messageError();
		}
	}
	
	private void setOnMapClickListener() {
		ImageButton btnGoogleMaps = (ImageButton) findViewById(R.id.google_maps_button_osmviewer);
		// The button is optional; a layout without it gets no listener.
		if (btnGoogleMaps != null) {
			btnGoogleMaps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					googleMapsButtonPressed(v);
				}

			});
		}
	}
	/**
	 * Drops references after destroy; handler becomes null, so the retained thread of this instance
	 * then posts no message.
	 */
	private void cleanOsmapsActivity(){
		mapController = null;
		point = null;
		center = null;
		if(mapView!=null){
			// Clears the overlay list before dropping the map reference.
			mapView.getOverlayManager().clear();
			mapView = null;
		}
		bundle = null;
		drawable = null;
		t = null;
		handler.removeCallbacks(this);
		handler = null;
		AdManager.destroyAd(adView, adListener);
		adContainer = null;
		prefs = null;
		bundle = null;
		drawable = null;
		drawableUser = null;
		if(progressDialog!=null){
			progressDialog = null;
		}
	}

}
