/*
 * Shows a Google map with pushpin markers for one place or for a list of places taken from the
 * launching intent's extras. onCreate reads the extras (or state retained across a configuration
 * change), builds the MapView, places the markers and sets up ads. A background thread started by
 * onCreate polls the static finish flag every 500 ms. Once onCreate sets the flag, the thread
 * posts to the handler, which closes the progress dialog on the UI thread. Zoom, satellite mode,
 * the map center, the thread and the handler are passed to the next instance through
 * onRetainNonConfigurationInstance.
 */
package com.daldetor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.googlemaps.ItemOverlay;
import com.daldetor.handlechanges.GoogleMapsInfo;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.fennolin.guide.R;

import java.util.List;
import java.util.Vector;

public class GoogleMapsActivity extends MapActivity implements Runnable {

	private static final int PROGRESS_DIALOG = 0;

	// No poner el numero maximos mayor a 50
	private static final int MAX_ITEMOVERLAY_SIZE = 50;

	private MapView mapView;

	private MapController mc;

	private List<Overlay> mapOverlays;

	private GeoPoint point;

	private GeoPoint center;

	private Drawable drawable;

	private ItemOverlay itemizedoverlay;

	private Vector<ItemOverlay> vectorOverlays;

	// Zoom a nivel de calle por defecto
	private static final int INICIO_ZOOM = 17;

	/**
	 * Static, so the last zoom is kept by the class itself; setZoom and the D-pad keys change it,
	 * and onCreate applies it through mc.setZoom.
	 */
	private static int zoomValue = INICIO_ZOOM;

	/**
	 * True for a single place whose position is in "coordenadas"; false for a list of places,
	 * where "usuario" gives the starting point.
	 */
	private boolean mode;

	private Bundle bundle;

	private Thread t;

	private boolean sateliteMode;

	private ProgressDialog progressDialog;

	/**
	 * Static flag shared by the UI thread and the loader thread; run() keeps looping while it is
	 * false.
	 */
	private static boolean finish;

	private Preferences prefs;

	private LinearLayout adContainer;

	private AdView adView;

	private ABSAdManagerListener adListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set theme
		setTheme(Utils.getBaseThemeNoTitle());
		super.onCreate(savedInstanceState);

		// Obtiene el bundle
		bundle = this.getIntent().getExtras();

		// Get stored persistence
		prefs = Preferences.getInstance(this);

		// Carga los datos
		GoogleMapsInfo gmiAux = (GoogleMapsInfo) getLastNonConfigurationInstance();

		mode = bundle.getBoolean("singleMode");

		// A non-null value means the activity is being recreated, so earlier state is restored
		// instead of being read again from the extras.
		if (gmiAux != null) {
			// Recupera el hilo de carga
			this.t = gmiAux.getThread();

			// Obtiene el estado
			changeState(gmiAux.isChangeState());
			zoomValue = gmiAux.getZoom();
			sateliteMode = gmiAux.isSateliteMode();
			handler = gmiAux.getHandler();
			point = gmiAux.getPoint();
			center = gmiAux.getCenter();

		} else {
			// Estado por defecto
			changeState(false);
			sateliteMode = false;
			// Overwrites any earlier static zoom with the level the caller asked for.
			zoomValue = bundle.getInt("zoomLevel");

			if (mode) {
				// Positions are stored in microdegrees, so each coordinate is converted by
				// setCoordE6.
				point = new GeoPoint(
						setCoordE6(bundle.getDoubleArray("coordenadas")[0]),
						setCoordE6(bundle.getDoubleArray("coordenadas")[1]));

			} else {
				point = new GeoPoint(
						setCoordE6(bundle.getDoubleArray("usuario")[0]),
						setCoordE6(bundle.getDoubleArray("usuario")[1]));
			}

			center = point;
		}

		setContentView(R.layout.maps_viewer);

		// Ads
		boolean showAds = (prefs.getStatus() && prefs.getADSEnabled());

		adListener = new ABSAdManagerListener(null);
		adContainer = AdManager.enableLinearAd(this, showAds,
				adContainer, R.id.adView_linear);

		adView = AdManager.onCreateAd(this, showAds, adContainer, adListener,
				prefs.getADMOBKey());

		// Carga el contenedor del mapa
		LinearLayout mapContainer = (LinearLayout) findViewById(R.id.map_container);

		mapView = new MapView(this, prefs.getGoogleMapsKey());
		mapView.setClickable(true);

		mapContainer.addView(mapView);

		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(sateliteMode);

		mc = mapView.getController();
		mc.setZoom(zoomValue);
		mc.setCenter(center);

		mapOverlays = mapView.getOverlays();

		// Carga marcadores
		loadDot();

		// Carga el dialogo
		initDialog();

		// The dialog and the loader thread are started only while finish is false; a recreated
		// activity that had already finished skips them.
		if (!finish) {
			showDialog(0);
			initThread();
		}

		drawMarkers();

		// Setting finish here lets the loader loop end within about 500 ms, which closes the
		// dialog.
		changeState(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		AdManager.resumeAd(adView);

		boolean showAds = (prefs.getStatus() && prefs.getADSEnabled());

		// Ad visibility is checked again on every resume, so a preference changed elsewhere takes
		// effect.
		adContainer = AdManager.enableLinearAd(this, showAds,
				adContainer, R.id.adView_linear);

		if (showAds) {
			adView = AdManager.onResumeAd(this, showAds, adContainer, adView,
					adListener, UserAdsManager.getInstance(),
					prefs.getADMOBKey());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		AdManager.pauseAd(adView);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stores the map's current zoom and center, not the starting values, so the recreated
		// activity opens on the same view.
		GoogleMapsInfo gmi = new GoogleMapsInfo(finish, sateliteMode, t,
				mapView.getZoomLevel(), handler, mapView.getMapCenter(), point);

		return gmi;
	}

	private void loadDot() {
		if (drawable == null) {
			drawable = getResources().getDrawable(R.drawable.pushpin);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The dialog was created by initDialog in onCreate; only its message is set here.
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

	private void initThread() {
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	/**
	 * Adds a new item to the given overlay
	 */
	public void addItem(ItemOverlay itemizedoverlay, String titulo, double lat,
			double lon, String cat) {
		// OverlayItem takes the title and the category as its snippet.
		GeoPoint point = new GeoPoint(setCoordE6(lat), setCoordE6(lon));
		OverlayItem overlayitem = new OverlayItem(point, titulo, cat);
		itemizedoverlay.addOverlay(overlayitem);
	}

	private int setCoordE6(double coord) {
		// Multiplies by one million and truncates toward zero, e.g. 40.4168 becomes 40416800.
		return (int) (coord * 1E6);
	}

	public void setZoom(int zoom) {
		// Only levels 1 to 19 are kept; other values are ignored. The value is only stored, and
		// the map uses it at the next mc.setZoom(zoomValue).
		if (zoom > 0 && zoom <= 19) {
			GoogleMapsActivity.zoomValue = zoom;
		}
	}

	/**
	 * MapActivity asks this; no route is drawn here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// D-pad up and down change the zoom by one level, and the event is still passed on to the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			zoomValue++;
			mc.setZoom(zoomValue);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			zoomValue--;
			mc.setZoom(zoomValue);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menumaps, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mode_maps:
			// Toggles between satellite and map view.
			if (sateliteMode) {
				sateliteMode = false;
			} else {
				sateliteMode = true;
			}
			mapView.setSatellite(sateliteMode);
			return true;
		case R.id.atras_maps:
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		while (!finish) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Runs on the loader thread, so the dialog is closed by sending a message to the handler
		// instead of directly.
		stopDialog();
	}

	private void drawMarkers() {
		if (!mode) {
			vectorOverlays = new Vector<ItemOverlay>();

			// Markers are split into overlays of at most MAX_ITEMOVERLAY_SIZE items. For 120
			// names, 120/50 gives 2, and the remainder of 20 adds a third overlay.
			int totalElements = bundle.getStringArray("nombres").length
					/ MAX_ITEMOVERLAY_SIZE;

			if ((bundle.getStringArray("nombres").length % MAX_ITEMOVERLAY_SIZE) != 0) {
				totalElements++;
			}

			for (int i = 0; i < totalElements; i++) {
				itemizedoverlay = new ItemOverlay(drawable, this, point,
						bundle.getBoolean("muneco"),
						bundle.getStringArray("fotos"),
						bundle.getBoolean("singleMode"),
						bundle.getIntArray("idsAttractions"), mc);

				vectorOverlays.add(itemizedoverlay);
			}

			// Inserta los datos
			int indexOverlay = 0;

			int total = bundle.getStringArray("nombres").length;

			// The "nombres", "latitudes", "longitudes" and "categorias" arrays are indexed
			// together, so they must be at least as long as "nombres".
			for (int i = 0; i < total; i++) {
				addItem(vectorOverlays.elementAt(indexOverlay),
						bundle.getStringArray("nombres")[i],
						bundle.getDoubleArray("latitudes")[i],
						bundle.getDoubleArray("longitudes")[i],
						bundle.getStringArray("categorias")[i]);

				// When an overlay fills up, it is added to the map and the next one starts. For
				// 120 names, overlays 0 and 1 are added after items 49 and 99.
				if (((i + 1) % MAX_ITEMOVERLAY_SIZE) == 0) {
					mapOverlays.add(vectorOverlays.elementAt(indexOverlay));
					indexOverlay++;
				}
			}

			// Add last
			if (total != (indexOverlay * MAX_ITEMOVERLAY_SIZE)) {
				mapOverlays.add(vectorOverlays.elementAt(indexOverlay));
			}

		} else {
			itemizedoverlay = new ItemOverlay(drawable, this, point,
					bundle.getBoolean("muneco"), bundle.getStringArray("fotos"),
					bundle.getBoolean("singleMode"),
					bundle.getIntArray("idsAttractions"), mc);

			addItem(itemizedoverlay, bundle.getString("nombres"),
					bundle.getDoubleArray("coordenadas")[0],
					bundle.getDoubleArray("coordenadas")[1],
					bundle.getString("categorias"));

			mapOverlays.add(itemizedoverlay);
		}
	}

	private synchronized void stopDialog() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dialog id 0 is PROGRESS_DIALOG. It is dismissed only if showing, and any queued
			// posts of this runnable are removed.
			if (progressDialog.isShowing()) {
				dismissDialog(0);
			}
			removeCallbacks(GoogleMapsActivity.this);
			if (mapView != null) {
				mapView.requestFocus();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// References are cleared before super.onDestroy. mapOverlays must be non-null here, as
		// onCreate sets it.
		cleanGoogleMapsActivity();
		super.onDestroy();

		if (progressDialog.isShowing()) {
			dismissDialog(0);
		}

		unbindDrawables(findViewById(R.layout.maps_viewer));
	}

	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback, then removes
	 * the children of each group.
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
	 * Synchronized, like stopDialog, on the activity instance; it is the only method that writes
	 * finish.
	 */
	private synchronized void changeState(boolean state) {
		finish = state;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private void cleanGoogleMapsActivity() {
		mapView = null;

		mc = null;

		point = null;

		center = null;

		mapOverlays.clear();
		mapOverlays = null;

		itemizedoverlay = null;

		if (vectorOverlays != null) {
			vectorOverlays.clear();
			vectorOverlays = null;
		}

		bundle = null;

		drawable = null;
		t = null;

		handler.removeCallbacks(GoogleMapsActivity.this);
		handler = null;

		AdManager.destroyAd(adView, adListener);
		adContainer = null;
		prefs = null;
	}
}
