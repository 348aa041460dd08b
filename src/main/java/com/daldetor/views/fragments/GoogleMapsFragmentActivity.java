/*
 * Shows intent-supplied attractions as markers on a Google Map, either one attraction or up to
 * fifty, optionally with the user's position, and opens a detail dialog when a marker is tapped.
 * onCreate reads the extras or restores state from the previous configuration instance, sets the
 * map type, draws markers, wires the marker listener and builds the reusable marker dialog. Once
 * the map exists, it sets the static finish flag. A background thread polls that flag and, once it
 * is set, messages the main-thread handler so the progress dialog is dismissed. The menu toggles
 * satellite view or forwards the same extras to OSMActivity, and onDestroy clears the map and
 * drops references.
 */
package com.daldetor.views.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.handlechanges.GoogleMapsInfo;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.AttractionItem;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.OSMActivity;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.fennolin.guide.R;

import java.util.Vector;

public class GoogleMapsFragmentActivity extends SherlockFragmentActivity implements Runnable {

	/**
	 * Static, so it is shared by every instance; changeState writes it, and run polls it to decide
	 * when to stop.
	 */
	private static boolean finish;

	private ProgressDialog progressDialog;

	private static final int INICIO_ZOOM = 17;
	/**
	 * Upper bound on markers drawn in multi mode; names past this index are ignored.
	 */
	private static final int MAX_ITEMOVERLAY_SIZE = 50;
	private final int ORIENTACION = 0;
	/**
	 * Used as the camera tilt whenever the camera is moved to a marker or to the initial point.
	 */
	private final int ANGULO_CAMARA = 50;

	/**
	 * Static, so the zoom survives across instances; it is seeded from the "zoomLevel" extra or
	 * restored state.
	 */
	private static int zoomValue = INICIO_ZOOM;
	private GeoPoint point;
	private static View view;
	private Thread t;
	private Drawable drawable;
	private int iconMap;
	private GeoPoint center;
	private Bundle bundle;
	private static final int PROGRESS_DIALOG = 0;
	private GoogleMap  mapView;
	/**
	 * Runs on the main thread; stopDialog posts an empty message from the polling thread, and this
	 * dismisses the progress dialog and removes pending callbacks of this Runnable.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing())
				dismissDialog(PROGRESS_DIALOG);
			if (handler != null)
				handler.removeCallbacks(GoogleMapsFragmentActivity.this);
		}
	};

    private boolean noShowMenu = true;
	private boolean noMoreInfo;
	
	private Context mContext;
	private Preferences prefs;
	
	private LatLng pointLL;
	private LatLng centerLL;
	/**
	 * True when the "singleMode" extra is set: one attraction taken from "coordenadas", otherwise
	 * parallel arrays of names, categories, latitudes and longitudes.
	 */
	private boolean mode;
	private Vector<MarkerOptions> markers;
	private boolean sateliteMode;
	
	/**
	 * Marker titles in drawing order, so a title's index here is also its index into the "fotos"
	 * array.
	 */
	private Vector<String> iconPosition;
	
	private Dialog dialogMarker;
	private TextView attCategoryDialog;
	private TextView attTextDialog;
	private ImageButton attButton;
	private ImageButton attButtonStreetView;
	private ImageView attIcon;
    private LinearLayout adContainer;
    
    private Intent streetViewIntent;
    
    private aGuideDatabase bd;
    
    private AdView adView;
    private ABSAdManagerListener adListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(Utils.getBaseThemeNoTitle());
		super.onCreate(savedInstanceState);
		bundle = this.getIntent().getExtras();

		setContentView(R.layout.googlemaps_v2_viewer_activity);

		prefs = Preferences.getInstance(this);
		bd = aGuideDatabase.getInstance(this);
		mContext = this;

        streetViewIntent = new Intent(Intent.ACTION_VIEW);
		
		noMoreInfo = bundle.getBoolean("singleMode");
		final GoogleMapsInfo gmiAux = (GoogleMapsInfo) this
				.getLastNonConfigurationInstance();
		
		// singleMode drives both mode and noMoreInfo, so in single mode the dialog's info button
		// is hidden.
		mode = bundle.getBoolean("singleMode");
		// A non-null value means a configuration change; the thread, handler, zoom and map type
		// carry over instead of being rebuilt.
		if (gmiAux != null) {
			t = gmiAux.getThread();

			changeState(gmiAux.isChangeState());
			zoomValue = gmiAux.getZoom();
			sateliteMode = gmiAux.isSateliteMode();
			handler = gmiAux.getHandler();
			point = gmiAux.getPoint();
			center = gmiAux.getCenter();
		} else {
			changeState(false);
			sateliteMode = false;
			zoomValue = bundle.getInt("zoomLevel");
			
			// In single mode the start point is the attraction itself; otherwise it is the user's
			// position from "usuario", which also becomes the "my position" marker.
			if(mode)
				pointLL = new LatLng(bundle.getDoubleArray("coordenadas")[0], bundle.getDoubleArray("coordenadas")[1]);
			else
				pointLL = new LatLng(bundle.getDoubleArray("usuario")[0], bundle.getDoubleArray("usuario")[1]);
			centerLL = pointLL;
		}
		mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
		        R.id.google_map)).getMap();
		
		// getMap can return null, for example when map services are unavailable; in that case no
		// markers are drawn and the finish flag is not set.
		if(mapView != null){
			if (sateliteMode) {
				mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			} else {
				mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}

			// loadDot must run before drawMarkers because it sets iconMap, the resource used for
			// every attraction marker.
			loadDot();
			initDialog();
			// Starts the polling thread only while the shared flag is false; the changeState(true)
			// below then lets that thread end.
			if (finish == false)
				initThread();
			
			drawMarkers();
			listenerMarcadores();
			
			initDialogMarker();
			
			changeState(true);
		}
		
		// The ad calls are passed true only when both the status preference and the ads preference
		// are true.
		boolean isPro = false;
		if(prefs.getStatus()){
			if(prefs.getADSEnabled()){
				isPro = true;
			}
		}
		
		adListener = new ABSAdManagerListener(null);
        adContainer = AdManager.enableLinearAd(this, isPro, adContainer, R.id.adView_linear);
        adView = AdManager.onCreateAd(this, isPro, adContainer, adListener, prefs.getADMOBKey());
	}

	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	private void initDialogMarker(){
		dialogMarker = new Dialog(this);
		dialogMarker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMarker.setContentView(R.layout.customized_marker_dialog);
		dialogMarker.setCancelable(true);
	}
	
	/**
	 * Looks the dialog's views up again on each call, fills them for the tapped marker and shows
	 * the dialog built once by initDialogMarker.
	 */
	private void showDialogMarker(String titulo, String text, Drawable d,
			final LatLng puntoItem, final int idAttraction) {
		
		attCategoryDialog = (TextView) dialogMarker
				.findViewById(R.id.category_att_marker);
		attTextDialog = (TextView) dialogMarker.findViewById(R.id.title_att_marker);
		attIcon = (ImageView) dialogMarker.findViewById(R.id.icon_att_marker);
		attButton = (ImageButton) dialogMarker.findViewById(R.id.button_att_marker);
		attButtonStreetView = (ImageButton) dialogMarker.findViewById(R.id.button_att_street_view);
		
		attCategoryDialog.setText(text);
		attTextDialog.setText(titulo.toUpperCase());
		// With the status preference on, the icon is loaded from the "fotos" path for this
		// attraction; otherwise the drawable passed in is shown.
		if(prefs.getStatus()){
			if(!mode){
				// Finds the title's position in iconPosition; if no title matches, the first photo
				// is used.
				int indexIcon = 0;
				for(int i = 0;i < iconPosition.size();i++){
					if(iconPosition.get(i).equals(titulo)){
						indexIcon = i;
						break;
					}
				}
				final String[] foto = bundle.getStringArray("fotos");
				ExternalBitmapWorkerTask.loadIcon(this, attIcon, foto[indexIcon],
						MemoryCache.getInstance(this).getMemoryCache(), prefs.isIconShapeTypeCircle());
			}else{
				final String[] foto = bundle.getStringArray("fotos");
				ExternalBitmapWorkerTask.loadIcon(this, attIcon, foto[0],
						MemoryCache.getInstance(this).getMemoryCache(), prefs.isIconShapeTypeCircle());
			}
		}else{
			attIcon.setImageDrawable(d);
		}

		attButtonStreetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMarker.dismiss();
		        // For a point at 40.0, -3.5 this builds
		        // "google.streetview:cbll=40.0,-3.5&cbp=1,180,,0,1.0"; if no activity can handle
		        // it, the exception is only logged.
		        streetViewIntent.setData(Uri.parse("google.streetview:cbll="+puntoItem.latitude+","+puntoItem.longitude+"&cbp=1,180,,0,1.0"));
		        try {
		        	startActivity(streetViewIntent);
				} catch (Exception e) {
					Log.e("ERROR MAPS", e.toString());
					
				}
			}
		});
		
		if(noMoreInfo)
			attButton.setVisibility(View.GONE);
		else
			attButton.setOnClickListener(new View.OnClickListener() {
				
	
	
				@Override
				public void onClick(View v) {
					loadAttraction(idAttraction);
				}
			});
		
		dialogMarker.show();
	}
	
	/**
	 * Opens the detail screen, passing the attraction id under the "id" extra.
	 */
	public void loadAttraction(int idAttraction){
		Bundle bundle = new Bundle();
        bundle.putInt("id", idAttraction);
		Intent intent = new Intent(this.getApplicationContext(),
                AttractionDetailFragmentActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        AdManager.resumeAd(adView);
	        boolean isPro = false;
			if(prefs.getStatus()){
				if(prefs.getADSEnabled()){
					isPro = true;
				}
			}
	        // enableLinearAd is recomputed on every resume, but the ad is only re-requested when
	        // isPro is true.
	        adContainer = AdManager.enableLinearAd(this, isPro, adContainer , R.id.adView_linear);
	        if(isPro)
	        	adView = AdManager.onResumeAd(this, isPro, adContainer, adView, adListener, UserAdsManager.getInstance(), prefs.getADMOBKey());
	    }

	@Override
	public void onPause() {
		super.onPause();
		AdManager.pauseAd(adView);
	}

	/**
	 * Lazy: the pushpin drawable and its resource id are loaded only the first time.
	 */
	private void loadDot() {
		if (drawable == null) {
			drawable = this.getResources().getDrawable(R.drawable.pushpin);
			iconMap = R.drawable.pushpin;
		}
	}

	/**
	 * Only PROGRESS_DIALOG yields a dialog, and only after initDialog has created progressDialog;
	 * any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog
					.setMessage(this.getResources().getString(R.string.loadPlaces));
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	private void initDialog() {
		if (progressDialog == null) {
			// Built with the application context, not the activity, and reused if it already
			// exists.
			progressDialog = new ProgressDialog(getApplicationContext());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}	
	}

	private void initThread() {
		// A thread restored from the previous configuration instance is reused, so at most one
		// poller is started per t.
		if (t == null) {
			t = new Thread(this);
			t.start();
		}
	}

	/**
	 * Zoom values outside 0 to 19 are ignored rather than clamped, leaving zoomValue unchanged.
	 */
	public void setZoom(int zoom) {
		if (0 <= zoom && 19 >= zoom)
			zoomValue = zoom;
	}

	/**
	 * D-pad up and down step zoomValue by one and move the camera without animation. Back finishes
	 * the activity. Every event returns true without calling super, so all keys are consumed here.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			zoomValue++;
			CameraUpdate camUpd1 = CameraUpdateFactory.zoomTo(zoomValue);

			mapView.moveCamera(camUpd1);
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				zoomValue--;
				CameraUpdate camUpd1 = CameraUpdateFactory.zoomTo(zoomValue);

				mapView.moveCamera(camUpd1);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				this.finish();
			}
		}
		return true;
	}

	/**
	 * Polls the shared flag every 500 ms. An interrupt is only printed and polling continues, so
	 * the loop ends only when finish becomes true.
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
	 * Tapping the "my position" marker, or a marker without a title, still returns true, so the
	 * map's default click handling never runs.
	 */
	private void listenerMarcadores() {
		mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				final String titulo = marker.getTitle();
				
				// Matches the marker by title: each id in "idsAttractions" is loaded in the
				// default language and compared, skipping items whose id is 0. With ids {5, 9, 12}
				// and a match at position 1, the dialog gets id 9. If nothing matches, the first
				// id is used.
				if(titulo != null && !titulo.equals("my position")){
					final int[] idAttraction = bundle.getIntArray("idsAttractions");
					int indexAtt = 0;
					if(bd == null){
						bd = aGuideDatabase.getInstance(mContext);
					}
					for(int i = 0;i < idAttraction.length;i++){
						AttractionItem aItem = bd.getAttractionDataFromNM(idAttraction[i], prefs.getDefaultLanguage());
						if(aItem.getId() != 0)
							if(aItem.getTitulo().equals(titulo)){
								indexAtt = i;
								break;
							}
					}
					final Drawable foto = mContext.getResources().getDrawable(R.drawable.iconaguide);
					// Centers on the tapped marker, keeps the current zoom, points north and tilts
					// by ANGULO_CAMARA, then animates there before showing the dialog.
					CameraPosition camPos = new CameraPosition.Builder()
				        .target(marker.getPosition())   //Centramos el mapa en el marcador
				        .zoom(mapView.getCameraPosition().zoom)         //Mantenemos el zoom actual
				        .bearing(0)                //Orientación con el norte arriba
				        .tilt(ANGULO_CAMARA)                   //Bajamos el punto de vista de la cámara para ver un mapa en perspectiva
				        .build();
				    CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);
				    mapView.animateCamera(camUpd); 
					showDialogMarker(titulo, marker.getSnippet(), foto, marker.getPosition(), idAttraction[indexAtt]);
					
					return true;
				}else{
					return true;
				}
			}
		});
	}
	
	private void drawMarkers() {
		// Multi mode reads the parallel arrays at the same index i. With 70 names, only indices 0
		// to 49 are drawn.
		if (mode == false) {
			
			markers = new Vector<MarkerOptions>();
			iconPosition = new Vector<String>();

			int totalElements = bundle.getStringArray("nombres").length;

			if (bundle.getStringArray("nombres").length > MAX_ITEMOVERLAY_SIZE) {
				totalElements = MAX_ITEMOVERLAY_SIZE;
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < totalElements; i++) {
				LatLng coord = new LatLng(bundle.getDoubleArray("latitudes")[i],
						bundle.getDoubleArray("longitudes")[i]);
				// Every drawn point goes into the bounds. With no names and no user marker,
				// build() has no points and throws IllegalStateException.
				builder.include(coord);
				MarkerOptions markDescription = new MarkerOptions()
						.position(coord).title(bundle.getStringArray("nombres")[i])
				        .snippet(bundle.getStringArray("categorias")[i]).icon(BitmapDescriptorFactory.fromResource(iconMap));
				
				markers.add(markDescription);
				// Records the title at index i, the same index used into "fotos" when the dialog
				// picks a photo.
				iconPosition.add(i, bundle.getStringArray("nombres")[i]);
				mapView.addMarker(markers.get(i));
			}
			if (bundle.getBoolean("muneco") == true) {
				mapView.addMarker(
						new MarkerOptions().position(pointLL).title("my position").icon(BitmapDescriptorFactory.fromResource(R.drawable.manshadow)));
				builder.include(pointLL);
			}
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			LatLngBounds bounds = builder.build();
			int padding = 150; 
			// Fits all included points into the full screen size with 150 px of padding on each
			// side.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, padding);

			mapView.animateCamera(cu);

		} else {
			LatLng coord = new LatLng(bundle.getDoubleArray("coordenadas")[0],
					bundle.getDoubleArray("coordenadas")[1]);
			mapView.addMarker(
					new MarkerOptions().position(coord).title(bundle.getString("nombres"))
					        .snippet(bundle.getString("categorias")).icon(BitmapDescriptorFactory.fromResource(iconMap)));
			if (bundle.getBoolean("muneco") == true) {
				mapView.addMarker(
						new MarkerOptions().position(pointLL).title("my position").icon(BitmapDescriptorFactory.fromResource(R.drawable.manshadow)));
			}
			
			
			// Single mode centers on centerLL, which equals the attraction point set in onCreate,
			// at the zoom from the extras.
			CameraPosition camPos = new CameraPosition.Builder()
		        .target(centerLL)   //Centramos el mapa en el punto inicial
		        .zoom(zoomValue)         //Establecemos el zoom recibido
		        .bearing(0)                //Orientación con el norte arriba
		        .tilt(ANGULO_CAMARA)                   //Bajamos el punto de vista de la cámara para ver un mapa en perspectiva
		        .build();
		    CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);
		    mapView.animateCamera(camUpd);  

		}
	}

	/**
	 * Called from the polling thread; sending through the handler moves the dialog dismissal onto
	 * the main thread, and after cleanup the null handler makes this a no-op.
	 */
	private synchronized void stopDialog() {
		if(handler != null)
			handler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(PROGRESS_DIALOG);
		}
		unbindDrawables(findViewById(R.layout.googlemaps_v2_viewer_activity));

		cleanGoogleMapsFragment();
		
  	}

	/**
	 * Recursively detaches background drawable callbacks. Children are handled first, and then the
	 * group's children are removed, so nothing is detached after it has been visited.
	 */
	private void unbindDrawables(View view) {
		if (view == null)
			return;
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

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		
		// Toggles between normal and satellite map types, keeping sateliteMode in step so restored
		// state matches what is shown.
		case R.id.mode_maps:
			if (sateliteMode) {
				sateliteMode = false;
				mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}else {
				sateliteMode = true;
				mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			break;
		case R.id.switch_submenu_markers:
			// Rebuilds the extras for OSMActivity with the same keys this activity reads. The zoom
			// is the current camera zoom truncated to int (15.8 becomes 15), or 17 without a map.
			if(bundle != null){
				Bundle mapsBundle = new Bundle();  
				mapsBundle.putIntArray("idsAttractions", bundle.getIntArray("idsAttractions"));
				mapsBundle.putStringArray("fotos", bundle.getStringArray("fotos"));
				mapsBundle.putBoolean("singleMode", bundle.getBoolean("singleMode"));
				mapsBundle.putBoolean("muneco", bundle.getBoolean("muneco"));
				if(mapView != null)
					mapsBundle.putInt("zoomLevel", (int) mapView.getCameraPosition().zoom);
				else
					mapsBundle.putInt("zoomLevel", 17);
				
				// Single mode forwards the one name, category and coordinate pair; multi mode
				// forwards the parallel arrays and the user position.
				if(bundle.getBoolean("singleMode")){
					mapsBundle.putString("nombres", bundle.getString("nombres"));
					mapsBundle.putString("categorias", bundle.getString("categorias"));
					mapsBundle.putDoubleArray("coordenadas", bundle.getDoubleArray("coordenadas"));
				}else{
					mapsBundle.putStringArray("nombres", bundle.getStringArray("nombres"));
					mapsBundle.putStringArray("categorias", bundle.getStringArray("categorias"));
					mapsBundle.putDoubleArray("latitudes", bundle.getDoubleArray("latitudes"));
					mapsBundle.putDoubleArray("longitudes",bundle.getDoubleArray("longitudes"));
					mapsBundle.putDoubleArray("usuario",bundle.getDoubleArray("usuario"));
				}
				
				Intent i = new Intent(mContext, OSMActivity.class);
				i.putExtras(mapsBundle);
				mContext.startActivity(i);
			}
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu m)
    {
		// The menu is cleared and re-inflated each time it is prepared, so items are not
		// duplicated. Returning true keeps it visible.
		m.clear();
		getSupportMenuInflater().inflate(R.menu.abs_menu_attraction_googlemap, m);
		// noShowMenu ends up true for this class and false only for an
		// AttractionDetailFragmentActivity instance.
		if((Object) this instanceof AttractionDetailFragmentActivity){
			noShowMenu = false;
		}else{
			noShowMenu = true;
		}
		return true;
    }
	
	/**
	 * Writes the static flag that run polls; state true lets the polling thread exit and dismiss
	 * the progress dialog.
	 */
	private synchronized void changeState(boolean state) {
		finish = state;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * Clears the map markers, drops the map, the extras and the cached data, removes the handler's
	 * callbacks and then nulls it, and destroys the ad through AdManager.
	 */
	public void cleanGoogleMapsFragment(){
		if(mapView != null){
			mapView.clear();
			mapView = null;
		}
		point = null;
		center = null;
		pointLL = null;
		centerLL = null;
		bundle = null;
		drawable = null;
		t = null;
		if (handler != null) {
			handler.removeCallbacks(this);
		}
		handler = null;
		 
		AdManager.destroyAd(adView, adListener);
		
		adContainer = null;
		iconPosition = null;
		markers = null;
		prefs = null;
		bd = null;
	}

}
