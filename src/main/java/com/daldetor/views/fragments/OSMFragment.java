/*
 * Shows an osmdroid map inside a retained fragment, with tiles read from a local archive file, a
 * pin marker for each attraction and an optional user marker, all built from the arguments Bundle.
 * onCreateView either restores the thread, handler, zoom and points from the activity's last
 * non-configuration OSMInfo, or builds them from the bundle. It then configures the MapView, adds
 * the tile, scale bar and marker overlays, and shows a progress dialog while a background thread
 * polls the static finish flag. When changeState(true) sets that flag, the thread calls
 * stopDialog, whose message makes the handler dismiss the dialog. A menu item passes the same
 * bundle data on to a GoogleMapsFragment, and cleanOSMFragment drops every held reference.
 */
package com.daldetor.views.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.handlechanges.OSMInfo;
import com.daldetor.osmdroid.ExtendedItemizedIconOverlay;
import com.daldetor.osmdroid.MapTileProviderArrayExtended;
import com.daldetor.osmdroid.MyItemGestureListener;
import com.daldetor.osmdroid.MyTileSource;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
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

/**
 * Implements Runnable so that the fragment itself is the body of the loading thread, and so that
 * handler.removeCallbacks(this) can name it.
 */
public class OSMFragment extends SherlockFragment implements Runnable{

	/**
	 * These keys hold the MapView scroll position and zoom level in the saved instance state.
	 */
	private static final String BUNDLE_SCROLLX = "scrollx";
	private static final String BUNDLE_SCROLLY = "scrolly";
	private static final String BUNDLE_ZOOM = "zoom";

	private MapController mapController;

	/**
	 * The loading thread; it may come from OSMInfo, in which case initThread does not start a
	 * second one.
	 */
	private Thread t;
	/**
	 * The fragment arguments; every marker, coordinate and mode setting is read from here, so it
	 * must be non-null before onCreateView runs.
	 */
	private Bundle bundle;
	private Drawable drawable;
	private Drawable drawableUser;

	private RelativeLayout linRoot;

	private MapView mapView;

	/**
	 * Any message dismisses the progress dialog if it is showing, removes pending posts of this
	 * Runnable and gives the map focus; OSMInfo may replace this instance with a restored one.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog.isShowing())
				OSMFragment.this.getSherlockActivity().dismissDialog(PROGRESS_DIALOG);
			if(handler != null)
				handler.removeCallbacks(OSMFragment.this);
			if(mapView!=null)
				mapView.requestFocus();
		}
	};

	/**
	 * Dialog id passed to the activity's showDialog and dismissDialog, and matched in
	 * onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG=0;

	private ProgressDialog progressDialog;

	/**
	 * Static, so the value is shared by all instances; false means loading is still in progress
	 * and the thread keeps waiting.
	 */
	private static boolean finish;

	/**
	 * Recomputed in onPrepareOptionsMenu: false only when the host is
	 * AttractionDetailFragmentActivity.
	 */
	private boolean noShowMenu = true;

	//se conserva el zoom entre cambios de orientacion
	private static final int INICIO_ZOOM = 17;
	/**
	 * Overwritten in onCreateView from OSMInfo or from the "zoomLevel" argument, and changed by
	 * setZoom and the D-pad keys.
	 */
	private static int zoomValue = INICIO_ZOOM;

	/**
	 * Copied from the "singleMode" argument: true means a single attraction under "coordenadas",
	 * false means parallel arrays of attractions.
	 */
	private boolean mode;

	private ABSAdManagerListener adListener;

	private Preferences prefs;

	private aGuideDatabase bd;

	/**
	 * Microdegree location taken from "coordenadas" in single mode or from "usuario" otherwise.
	 */
	private GeoPoint point;

	/**
	 * The point the map is centered on; on a fresh start it equals point.
	 */
	private GeoPoint center;

	private boolean sateliteMode;

	/**
	 * Retaining the instance keeps fields such as the thread and drawables across configuration
	 * changes, and the options menu enables the Google Maps button.
	 */
	public OSMFragment(){
		super();
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
	}

	/**
	 * Attaches args as the fragment arguments, which onCreate copies into bundle.
	 */
	public static OSMFragment newInstance(Bundle args) {
		OSMFragment f = new OSMFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// se captura el bundle de los argumentos del Fragment
		this.bundle = this.getArguments() != null? this.getArguments() : null;
	}

	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.linRoot = (RelativeLayout) inflater.inflate(R.layout.osmmaps_viewer, null);

		this.prefs = Preferences.getInstance(this.getSherlockActivity());
		this.bd = aGuideDatabase.getInstance(this.getSherlockActivity());

		// se recupera el estado previo de la actividad
		OSMInfo gmiAux = (OSMInfo) this.getSherlockActivity().getLastNonConfigurationInstance();

		// Reading the bundle here means a fragment created without arguments cannot build its
		// view.
		this.mode = bundle.getBoolean("singleMode");

		// Restored path: reuses the previous thread and handler so that a rotation during loading
		// neither starts a second thread nor loses the dialog dismissal.
		if(gmiAux!=null){
			this.t = gmiAux.getThread();
			this.changeState(gmiAux.isChangeState());
			OSMFragment.zoomValue = gmiAux.getZoom();
			this.sateliteMode = gmiAux.isSateliteMode();
			this.handler = gmiAux.getHandler();
			this.point = gmiAux.getPoint();
			this.center = gmiAux.getCenter();
		}else{ 
			// Clearing the flag keeps the new loading thread waiting until the view is fully
			// built.
			this.changeState(false);		
			this.sateliteMode = false;
			// A missing "zoomLevel" key yields 0.
			OSMFragment.zoomValue = this.bundle.getInt("zoomLevel");
			// inicializando punto central
			if(this.mode){
				// Index 0 is latitude and index 1 is longitude, converted to microdegrees for
				// GeoPoint.
				this.point = new GeoPoint(this.setCoordE6(this.bundle.getDoubleArray("coordenadas")[0]), 
						this.setCoordE6(this.bundle.getDoubleArray("coordenadas")[1]));
			}else{
				this.point = new GeoPoint(this.setCoordE6(this.bundle.getDoubleArray("usuario")[0]),
						this.setCoordE6(this.bundle.getDoubleArray("usuario")[1]));
			}
			this.center = this.point;
		}
		
		// The layout must contain osm_mapview; the null check below only logs, and the
		// getController call that follows needs a real view.
		this.mapView = (MapView) this.linRoot.findViewById(R.id.osm_mapview);

		if(this.mapView == null)
			Log.v("OSM","mapView = null");


		this.mapController = this.mapView.getController();
		this.mapController.setZoom(OSMFragment.zoomValue);
		this.mapController.setCenter(this.center);
		// Overlays are drawn in the order they are added, so the archive tiles go in before the
		// scale bar and markers.
		this.initOSMDataTile();
		mapView.setBuiltInZoomControls(true);
		ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(this.getSherlockActivity());
		mScaleBarOverlay.enableScaleBar();
		
		mapView.getOverlayManager().add(mScaleBarOverlay);

		mapView.setMultiTouchControls(true);
		// The same preference also decides whether the Google Maps menu action is allowed.
		if(prefs.getStatus()){
			mapView.setUseDataConnection(true);
		}else
			mapView.setUseDataConnection(false);


		// The drawables must be loaded before drawMarkers, because addItem and addUserItem set
		// them as markers.
		this.loadDot();
		this.loadUser();
		
		// initDialog must come first, because onCreateDialog hands out this progressDialog
		// instance.
		this.initDialog();

		if(!OSMFragment.finish){
			this.getSherlockActivity().showDialog(PROGRESS_DIALOG);
			this.initThread();
		}

		this.drawMarkers();
		
		// Setting the flag lets the thread exit its loop within about 500 ms and call stopDialog.
		this.changeState(true);

		return linRoot;
	}

	/**
	 * Builds a one-entry list of archive paths from the SD maps folder plus the database's local
	 * map path. If that file exists, an archive provider serving 256-pixel PNG tiles for zoom 11
	 * to 17 is added. Otherwise the provider array is empty and the tile source stays null. The
	 * result becomes a transparent-background TilesOverlay above the MAPNIK base layer.
	 */
	private void initOSMDataTile() {
		final List<String> overlayArchiveResources = new ArrayList<String> (1);
		overlayArchiveResources.add(AssetsUtils.getSDOSMapsPath(this.getSherlockActivity())+this.bd.getLocalMapPath());

		final List<MapTileModuleProviderBase> overlayFileProvider = new ArrayList<MapTileModuleProviderBase>(2);
		MyTileSource overlayFileTileSource = null;
		IArchiveFile[] overlayFileArchive = new IArchiveFile[1];
		MapTileModuleProviderBase overlayFileProvider2[];
		MapTileProviderArray overlayFileProviderArray1;
		TilesOverlay overlayFileOverlay1;

		for (final String path : overlayArchiveResources) {
			final File overlayFile = new File(path);
			if (overlayFile.exists()) {
				overlayFileArchive[0] = ArchiveFileFactory.getArchiveFile(overlayFile);
				overlayFileTileSource = new MyTileSource("map", null, 11, 17, 256, ".png");
				overlayFileProvider.add(new MapTileFileArchiveProvider(
						new SimpleRegisterReceiver(this.getSherlockActivity().getApplicationContext()),
						overlayFileTileSource, overlayFileArchive));
			}
		}

		// The array is sized to the list so that toArray fills it and does not allocate a new one.
		overlayFileProvider2 = new MapTileModuleProviderBase[overlayFileProvider.size()];
		overlayFileProviderArray1 = new MapTileProviderArrayExtended(
				overlayFileTileSource, null, overlayFileProvider.toArray(overlayFileProvider2));
		// Sharing the MapView's completion handler makes the map redraw when archive tiles finish
		// loading.
		overlayFileProviderArray1.setTileRequestCompleteHandler(mapView.getTileRequestCompleteHandler());
		overlayFileOverlay1 = new TilesOverlay(overlayFileProviderArray1, this.getSherlockActivity().getApplicationContext());
		overlayFileOverlay1.setLoadingBackgroundColor(Color.TRANSPARENT);

		mapView.getOverlayManager().add(overlayFileOverlay1);
		// The base MAPNIK layer fetches online tiles only when setUseDataConnection was enabled
		// above.
		mapView.setTileSource(TileSourceFactory.MAPNIK);
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Saves the raw scroll offsets and zoom so that onActivityCreated can reapply them.
	 */
	public void onSaveInstanceState(final Bundle outState) {
		if (mapView != null) {
			outState.putInt(BUNDLE_SCROLLX, mapView.getScrollX());
			outState.putInt(BUNDLE_SCROLLY, mapView.getScrollY());
			outState.putInt(BUNDLE_ZOOM, mapView.getZoomLevel());

		}
		super.onSaveInstanceState(outState);
	}

	//Called when the activity's onCreate method has returned
	public void onActivityCreated(final Bundle savedInstanceState) {
		this.setRetainInstance(true);
		if (mapView != null && savedInstanceState != null) {
			if (savedInstanceState.getInt(BUNDLE_ZOOM) != 0)
				mapView.getController().setZoom(savedInstanceState.getInt(BUNDLE_ZOOM));

			if (savedInstanceState.getInt(BUNDLE_SCROLLX) != 0 && savedInstanceState.getInt(BUNDLE_SCROLLY) != 0)
				mapView.scrollTo(
						savedInstanceState.getInt(BUNDLE_SCROLLX),
						savedInstanceState.getInt(BUNDLE_SCROLLY)
				);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and pending posts removed before the references are cleared, so
		// that no message reaches a torn-down fragment.
		if(this.progressDialog.isShowing())
			this.getSherlockActivity().dismissDialog(PROGRESS_DIALOG);
		if(this.handler != null)
			this.handler.removeCallbacks(this);
		this.unbindDrawables(this.getSherlockActivity().findViewById(R.layout.osmmaps_viewer));
		
		this.cleanOSMFragment();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void run() {
		while(!OSMFragment.finish){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		this.stopDialog();
	}

	/**
	 * Cached in a field, so the resource is loaded only once per retained instance.
	 */
	private void loadDot() {
		//loading dot bitmap
		if(this.drawable == null){
			this.drawable = this.getResources().getDrawable(R.drawable.pushpin_small);
		}
	}

	private void loadUser() {
		//loading user bitmap
		if(this.drawableUser == null)
			this.drawableUser = this.getResources().getDrawable(R.drawable.manshadow_small);
	}

	/**
	 * For PROGRESS_DIALOG, returns the shared progressDialog with the loading message; for any
	 * other id, returns null. initDialog must have run first.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case PROGRESS_DIALOG:
			this.progressDialog.setMessage(this.getResources().getString(R.string.loadPlaces));
			dialog = this.progressDialog;

			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Spinner style and not cancelable, so only the handler or onDestroy can dismiss it.
	 */
	private void initDialog(){
		if(this.progressDialog == null){
			this.progressDialog = new ProgressDialog(this.getSherlockActivity());
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}

	private void initThread() {
		if(this.t == null){
			this.t = new Thread(this);
			this.t.start();
		}
	}

	/**
	 * Each attraction gets its own overlay and tap listener; pos indexes the "fotos" and
	 * "idsAttractions" arrays, which must line up with the names passed by drawMarkers.
	 */
	public void addItem(int pos, String titulo, double lat, double lon, String cat){
		final OverlayItem item = new OverlayItem(titulo, cat, 
				new GeoPoint(this.setCoordE6(lat), this.setCoordE6(lon)));
		item.setMarker(this.drawable);
		
		final ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener =
			new MyItemGestureListener<OverlayItem>(this.getSherlockActivity(),
					this.bundle.getStringArray("fotos")[pos], this.bundle.getBoolean("singleMode"),
					this.bundle.getIntArray("idsAttractions")[pos],this.mapController);
		
		final List<OverlayItem> pList = new ArrayList<OverlayItem>();
		pList.add(item);

		final 	ExtendedItemizedIconOverlay<OverlayItem> markerOverlay = 
			new ExtendedItemizedIconOverlay<OverlayItem>(this.getSherlockActivity().getApplicationContext(), pList, pOnItemGestureListener);

		this.mapView.getOverlayManager().add(markerOverlay);
	}

	/**
	 * The user marker has no title, description or gesture listener, so taps on it trigger nothing
	 * here.
	 */
	public void addUserItem(double lat, double lon){
		final OverlayItem item = new OverlayItem(null, null,
				new GeoPoint(this.setCoordE6(lat), this.setCoordE6(lon)));
		item.setMarker(this.drawableUser);
		
		final List<OverlayItem> pList = new ArrayList<OverlayItem>();
		pList.add(item);
		
		final 	ExtendedItemizedIconOverlay<OverlayItem> markerOverlay =
			new ExtendedItemizedIconOverlay<OverlayItem>(this.getSherlockActivity().getApplicationContext(),pList, null);

		this.mapView.getOverlayManager().add(markerOverlay);
	}

	/**
	 * Converts degrees to microdegrees, truncating toward zero: 40.416775 gives 40416775 and
	 * -3.7037902 gives -3703790.
	 */
	private int setCoordE6(double coord){
		return ((int)(coord * 1000000));
	}

	/**
	 * Accepts values from 1 to 19 and ignores others. Only the static value changes; the visible
	 * map uses it the next time onCreateView applies it.
	 */
	public void setZoom(int zoom){
		if(zoom > 0 && zoom <= 19)
			OSMFragment.zoomValue = zoom;
	}

	/**
	 * D-pad up and down change zoom by one with no range check here. The method returns true for
	 * every key, so all events count as consumed.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
			OSMFragment.zoomValue ++;
			this.mapController.setZoom(OSMFragment.zoomValue);
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
			OSMFragment.zoomValue --;
			this.mapController.setZoom(OSMFragment.zoomValue);	
		}			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		switch(item.getItemId()){
		case R.id.google_maps_button_osmviewer:
			if(this.prefs != null){
				if(this.prefs.getStatus())
					this.loadGoogleMaps();			
				else
					this.prefs.messageError();
			}				
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		this.getSherlockActivity().getSupportMenuInflater().inflate(R.menu.abs_menu_attraction_osm, menu);
		FragmentActivity fa = this.getSherlockActivity();
		if (fa instanceof AttractionDetailFragmentActivity) {
			this.noShowMenu = false;
		} else 
			this.noShowMenu = true;
	}

	/**
	 * In single mode, the scalar "nombres" and "categorias" strings are used with "coordenadas".
	 * Otherwise the length of "nombres" drives the loop, so "latitudes", "longitudes",
	 * "categorias", "fotos" and "idsAttractions" need at least that many entries. "muneco" adds
	 * the user marker from "usuario".
	 */
	private void drawMarkers() {
		if(this.mode)
			this.addItem(0, this.bundle.getString("nombres"), this.bundle.getDoubleArray("coordenadas")[0],
					this.bundle.getDoubleArray("coordenadas")[1], this.bundle.getString("categorias"));
		else
			for(int i=0; i<this.bundle.getStringArray("nombres").length;i++){
				this.addItem(i, this.bundle.getStringArray("nombres")[i],this.bundle.getDoubleArray("latitudes")[i],
						this.bundle.getDoubleArray("longitudes")[i], this.bundle.getStringArray("categorias")[i]);
			}
		if(this.bundle.getBoolean("muneco"))
			this.addUserItem(this.bundle.getDoubleArray("usuario")[0], this.bundle.getDoubleArray("usuario")[1]);
	}

	/**
	 * Synchronized with changeState; message 0 has no special meaning, because the handler reacts
	 * to any message.
	 */
	private synchronized void stopDialog(){
		if(this.handler != null)
			this.handler.sendEmptyMessage(0);
	}

	/**
	 * Writes the static flag that run polls from the loading thread.
	 */
	private synchronized void changeState(boolean state) {
		OSMFragment.finish = state;
	}


	/**
	 * Recursively detaches background drawable callbacks and then removes all children, so that
	 * the views can be released.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) 
				view.getBackground().setCallback(null);

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
					unbindDrawables(((ViewGroup) view).getChildAt(i));      
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Runs only when Google Play services report SUCCESS. It copies the shared keys, the current
	 * zoom (or INICIO_ZOOM when there is no map) and the mode-specific data, then "usuario" only
	 * in multi mode.
	 */
	private void loadGoogleMaps(){
		final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getSherlockActivity());
		if (status == ConnectionResult.SUCCESS){
			final Bundle mapsBundle = new Bundle();
			mapsBundle.putIntArray("idsAttractions", this.bundle.getIntArray("idsAttractions"));
			mapsBundle.putStringArray("fotos", this.bundle.getStringArray("fotos"));
			mapsBundle.putBoolean("singleMode", this.bundle.getBoolean("singleMode"));
			mapsBundle.putBoolean("muneco", this.bundle.getBoolean("muneco"));

			if(this.mapView != null )
				mapsBundle.putInt("zoomLevel", this.mapView.getZoomLevel());
			else
				mapsBundle.putInt("zoomLevel", INICIO_ZOOM);

			if(this.bundle.getBoolean("singleMode")){
				mapsBundle.putString("nombres", this.bundle.getString("nombres"));
				mapsBundle.putString("categorias",  this.bundle.getString("categorias"));
				mapsBundle.putDoubleArray("coordenadas", this.bundle.getDoubleArray("coordenadas"));
			}else{
				mapsBundle.putStringArray("nombres", this.bundle.getStringArray("nombres"));
				mapsBundle.putStringArray("categorias",  this.bundle.getStringArray("categorias"));
				mapsBundle.putDoubleArray("latitudes", this.bundle.getDoubleArray("latitudes"));
				mapsBundle.putDoubleArray("longitudes", this.bundle.getDoubleArray("longitudes"));
				mapsBundle.putDoubleArray("usuario", this.bundle.getDoubleArray("usuario"));
			}

			FragmentActivity fa = this.getSherlockActivity();
			GoogleMapsFragment googleMapsDetail = GoogleMapsFragment.newInstance(mapsBundle);

			// Sliding-menu hosts get a simulated back key before the new fragment is added; detail
			// hosts clean this fragment first; any other host gets nothing.
			if(fa instanceof SlidingMenuFragmentActivity){
				((SlidingMenuFragmentActivity)fa).onKeyDown(KeyEvent.KEYCODE_BACK, null);
				this.addFragment(googleMapsDetail);
			}
			else if(fa instanceof AttractionDetailFragmentActivity){
				this.cleanOSMFragment();
				this.addFragment(googleMapsDetail);
			}
		}
	}

	/**
	 * Sliding-menu hosts add the fragment as content, while detail hosts switch their content to
	 * it.
	 */
	private void addFragment(Fragment fragment){
		FragmentActivity fa = this.getSherlockActivity();
		if(fa instanceof SlidingMenuFragmentActivity){
			SlidingMenuFragmentActivity fca = (SlidingMenuFragmentActivity) fa;
			fca.addContent(fragment);
		}else if(fa instanceof AttractionDetailFragmentActivity){
			AttractionDetailFragmentActivity fca = (AttractionDetailFragmentActivity) fa;
			fca.switchContent(fragment);
		}
	}

	/**
	 * Clears the map overlays and nulls every reference. After this, bundle is null, so any method
	 * that reads the arguments can no longer run.
	 */
	public void cleanOSMFragment(){
		this.mapController = null;
		this.point = null;
		this.center = null;
		if(this.mapView != null){
			this.mapView.getOverlayManager().clear();
			this.mapView = null;
		}
		this.bundle = null;
		this.drawable = null;
		this.t = null;
		if(this.adListener != null){
			this.adListener.clearAdListener();
			this.adListener = null;
		}
		this.prefs = null;
		this.bd = null;
		this.drawable = null;
		this.drawableUser = null;
	}

}
