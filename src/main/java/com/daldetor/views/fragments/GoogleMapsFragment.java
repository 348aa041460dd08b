/*
 * Shows a Google Maps v2 map with attraction markers built from the fragment arguments. In single
 * mode there is one marker from "coordenadas"; otherwise there are up to 50 markers from parallel
 * arrays, plus an optional "my position" marker. onCreateView either restores state passed across
 * a configuration change or starts fresh, then sets the camera, shows a progress dialog, draws the
 * markers and wires the click listener. A background thread checks the static finish flag every
 * 500 ms and, once it is true, messages the handler, which dismisses the dialog. Tapping an
 * attraction marker recentres the camera and opens a reusable dialog with a photo or icon, a
 * Street View button and, outside single mode, a detail button.
 */
package com.daldetor.views.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.handlechanges.GoogleMapsInfo;
import com.daldetor.memory.MemoryCache;
import com.daldetor.model.AttractionItem;
import com.daldetor.store.Preferences;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.fennolin.guide.R;

import java.util.Vector;

public class GoogleMapsFragment extends SherlockFragment implements Runnable {
	/**
	 * Dialog id used with the activity's showDialog and dismissDialog and in onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private static final int INICIO_ZOOM = 17;
	private GoogleMap mapView;
	/**
	 * Static, so the inflated layout outlives a single fragment instance and is reused by the next
	 * onCreateView.
	 */
	private static View view;
	private LatLng pointLL;
	/**
	 * point and center are only filled from the restored GoogleMapsInfo; the camera and markers
	 * use the LatLng fields.
	 */
	private GeoPoint point;
	private GeoPoint center;
	private LatLng centerLL;
	private Drawable drawable;
	private Vector<String> iconPosition;
	private Vector<MarkerOptions> markers;
	private Bundle bundle;
	/**
	 * Camera bearing in degrees, where 0 faces north; ANGULO_CAMARA tilts the camera 50 degrees.
	 */
	private final int ORIENTACION= 0;
	private final int ANGULO_CAMARA= 50;
	/**
	 * True when the arguments describe one attraction ("singleMode"); it picks the branch in
	 * onCreateView, drawMarkers and showDialogMarker.
	 */
	private boolean mode;
	private int iconMap;
	/**
	 * Static, so the zoom level carries over to the next instance; setZoom and the D-pad keys
	 * change it.
	 */
	private static int zoomValue = INICIO_ZOOM;
	private static final int MAX_ITEMOVERLAY_SIZE = 50;
	/**
	 * Static completion flag written through changeState and polled by run; true means the markers
	 * are drawn and the progress dialog may close.
	 */
	private static boolean finish;
	private ProgressDialog progressDialog;
	private boolean sateliteMode;
	private Thread t;
	private aGuideDatabase bd;
	private Preferences prefs;
	/**
	 * Also read from "singleMode"; when true the marker dialog hides its detail button.
	 */
	private boolean noMoreInfo;
	private Intent streetViewIntent;
	//View customized marker
	private Dialog dialogMarker;
	private TextView attCategoryDialog;
	private TextView attTextDialog;
	private ImageView attIcon;
	private ImageButton attButton;
	private ImageButton attButtonStreetView;
	/**
	 * The default constructor binds the handler to the Looper of the thread that constructs the
	 * fragment, so messages from the worker thread are handled there. Any message, whatever its
	 * what value, dismisses the progress dialog if it is showing.
	 */
	private Handler handler = new Handler() {
		@Override
		 public void handleMessage(Message msg) {
    		if (progressDialog.isShowing())
    			getSherlockActivity().dismissDialog(PROGRESS_DIALOG);
			if(handler!=null)
				handler.removeCallbacks(GoogleMapsFragment.this);
        }
     };
     private boolean noShowMenu=true;
     /**
      * Use this factory: onCreateView reads the arguments bundle without a null check, so it must
      * be set.
      */
     public static GoogleMapsFragment newInstance(Bundle ibundle) {
 		GoogleMapsFragment f = new GoogleMapsFragment();
 		f.setArguments(ibundle);
 		return f;
 	}
     
 	/**
 	 * Empty constructor as per the Fragment documentation
 	 */
 	public GoogleMapsFragment() {
 		// Retaining the instance keeps fields such as the dialogs, thread reference and bundle
 		// when the activity is recreated.
 		setHasOptionsMenu(true);
 		//when act changes orientation don't create again this fragment
 		setRetainInstance(true);
 	}
 	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		// Equivalent to getArguments(); it stays null when no arguments were set.
 		bundle=getArguments()!=null?getArguments():null;
 	}
 	
 	/**
 	 * check activity type to "hide" menu in AttractionDetailFragmentActivity
 	 * @return
 	 */
 	public boolean isNoShowMenu() {
		// onPrepareOptionsMenu recomputes the flag, so a value from setNoShowMenu lasts only until
		// the menu is next prepared.
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A view can have only one parent, so the static view is detached from its old container
		// before it is inflated again or returned.
		if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	    }
	    try {
	        // If inflation throws, view keeps the previous layout and that layout is returned.
	        view = inflater.inflate(R.layout.googlemaps_v2_viewer, container, false);
	    } catch (InflateException e) {
	        /* map is already there, just return view as it is */
	    }
		prefs=Preferences.getInstance(getSherlockActivity());
		bd=aGuideDatabase.getInstance(getSherlockActivity());
		streetViewIntent= new Intent(Intent.ACTION_VIEW);
		noMoreInfo=bundle.getBoolean("singleMode");
		// Non-null only when the activity handed over a GoogleMapsInfo across a configuration
		// change. In that case the thread, flag, zoom, map type, handler and points come from it
		// instead of the arguments.
		GoogleMapsInfo gmiAux=(GoogleMapsInfo)getSherlockActivity().getLastNonConfigurationInstance();
		//para saber qué tipo de mapa estamoms dibujando
		mode= bundle.getBoolean("singleMode");
		if(gmiAux!=null)
		{
			//we already have created thread, put it on again
			t=gmiAux.getThread();
			changeState(gmiAux.isChangeState());
			zoomValue=gmiAux.getZoom();
			sateliteMode=gmiAux.isSateliteMode();
			handler=gmiAux.getHandler();
			point=gmiAux.getPoint();
			center=gmiAux.getCenter();
		}
		else
		{
			//first use we reset thread inputs
			changeState(false);
			//types maps(false=normal,true=stellite)
			sateliteMode=false;
			// Bundle.getInt returns 0 when "zoomLevel" is missing.
			zoomValue= bundle.getInt("zoomLevel");
			if(mode)
			{
				// Both arrays are read as {latitude, longitude}. Single mode starts the camera on
				// the attraction; otherwise it starts on "usuario".
				pointLL= new LatLng(bundle.getDoubleArray("coordenadas")[0],bundle.getDoubleArray("coordenadas")[1]);
			}
			else
			{
				pointLL= new LatLng (bundle.getDoubleArray("usuario")[0],bundle.getDoubleArray("usuario")[1]);
			}
			centerLL=pointLL;
		}
 		// Now initialise the GoogleMap
        mapView = ((SupportMapFragment) getFragmentManager().findFragmentById(
                R.id.google_map)).getMap();
 		// getMap() can return null; then no camera, dialog, thread or markers are set up and the
 		// view is returned as is.
 		if (mapView != null) 
 		{
 			//If we are resuming, get last used map type
 			if(sateliteMode)
 				mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
 			else
 				mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
 			// Example: with zoomLevel 17 the camera animates to the start point at zoom 17,
 			// bearing 0 and tilt 50.
 			CameraPosition camPos = new CameraPosition.Builder()
            .target(centerLL)
            .zoom(zoomValue)
            .bearing(ORIENTACION)
            .tilt(ANGULO_CAMARA)  //Bajamos el punto de vista de la cámara un angulo de 50
            .build();

			CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);
			mapView.animateCamera(camUpd);
			//Load drawable dot 
			loadDot();
			// Launch progress dialog while we are instantiating both down overlays,
			// first time or after device rotation
			initDialog();
			
			// We create and run separated Thread to manage Progress dialog
			if (!finish) 
			{
				getSherlockActivity().showDialog(PROGRESS_DIALOG);
				initThread();
			}
			drawMarkers();
			listenerMarcadores();
			initDialogMarker();
			// finish is set only after the markers and listeners exist, so the poller sees it
			// within 500 ms and has the dialog dismissed.
			changeState(true);
		}
		return (view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setRetainInstance(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Built on each onCreateView and reused by showDialogMarker, which refills its views on every
	 * marker tap.
	 */
	private void initDialogMarker()
	{
	    dialogMarker = new Dialog(getSherlockActivity());
		dialogMarker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMarker.setContentView(R.layout.customized_marker_dialog);
		dialogMarker.setCancelable(true);
	}
	
	/**
	 * Listeners are set again on every call and replace the previous ones, so the buttons always
	 * act on the most recently tapped marker.
	 */
	private void showDialogMarker(String titulo,String text,Drawable d,final LatLng puntoItem,final int idAttraction)
	{
		attCategoryDialog=(TextView)dialogMarker.findViewById(R.id.category_att_marker);
		attTextDialog=(TextView)dialogMarker.findViewById(R.id.title_att_marker);
		attIcon=(ImageView)dialogMarker.findViewById(R.id.icon_att_marker);
		attButton=(ImageButton)dialogMarker.findViewById(R.id.button_att_marker);
		attButtonStreetView=(ImageButton)dialogMarker.findViewById(R.id.button_att_street_view);
		attCategoryDialog.setText(text);
		attTextDialog.setText(titulo.toUpperCase());
		// When the preference is on, the photo comes from "fotos" through ExternalBitmapWorkerTask
		// and MemoryCache; otherwise the fallback drawable d is shown.
		if(prefs.getStatus())
		{
			if(!mode)
			{
				// Linear search of iconPosition, which holds names in marker order, for the first
				// name equal to the title; with no match photo 0 is used. Example: names A, B, C
				// and a tap on B give foto[1].
				int indexIcon=0;
				for(int i=0;i<iconPosition.size();i++)
				{
					if(iconPosition.get(i).equals(titulo))
					{
						indexIcon=i;
						break;
					}
				}
				String[] foto=bundle.getStringArray("fotos");
				 ExternalBitmapWorkerTask.loadIcon(
						getSherlockActivity(), 
						attIcon,
						foto[indexIcon],
						MemoryCache.getInstance(getSherlockActivity()).getMemoryCache(),
						prefs.isIconShapeTypeCircle());		
			}
			else
			{
				String[] foto=bundle.getStringArray("fotos");
				 ExternalBitmapWorkerTask.loadIcon(
						 getSherlockActivity(), 
						attIcon,
						foto[0],
						MemoryCache.getInstance(getSherlockActivity()).getMemoryCache(),
						prefs.isIconShapeTypeCircle());
			}
		}
		else
			attIcon.setImageDrawable(d);
		attButtonStreetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogMarker.dismiss();
				// cbll carries the marker's latitude and longitude; cbp holds fixed view
				// parameters.
				streetViewIntent.setData(Uri.parse("google.streetview:cbll="+puntoItem.latitude+","+puntoItem.longitude+"&cbp=1,180,,0,1.0"));
				// If no activity can handle the URI, startActivity throws and the error is only
				// logged; the dialog is already closed by then.
				try{
					getSherlockActivity().startActivity(streetViewIntent);
				}
				catch(Exception e)
				{
					Log.e("ERROR MAPS", e.toString());
				}
			}
		});
		// noMoreInfo mirrors singleMode, so in single mode the detail button is hidden.
		if(noMoreInfo)
			attButton.setVisibility(View.GONE);
		else
		{
			attButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadAttraction(idAttraction);
				}
			});
		}
		dialogMarker.show();
	}
	
	public void loadAttraction(int idAttraction)
	{
		// This local bundle shadows the field; the detail activity receives only the attraction id
		// under "id".
		Bundle bundle= new Bundle();
		bundle.putInt("id", idAttraction);
		Intent intent= new Intent(getSherlockActivity().getApplicationContext(),AttractionDetailFragmentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/*
	 * Load drawable dot
	 */
	private void loadDot()
	{
		// Loaded once. iconMap gets the same resource id, and drawMarkers uses it for marker
		// icons.
		if (drawable == null) 
		{
			drawable = getResources().getDrawable(R.drawable.pushpin);
			iconMap=R.drawable.pushpin;
		}
	}

	/**
	 * For PROGRESS_DIALOG, returns the shared ProgressDialog with its loading message; any other
	 * id gives null. initDialog must have run first.
	 */
	protected Dialog onCreateDialog(int id) 
	 {
		Dialog dialog = null;
		
	     switch(id)
	     {
	     case PROGRESS_DIALOG:
	    	 progressDialog.setMessage(getResources().getString(R.string.loadPlaces));
	    	 dialog=progressDialog;
	    	 break;
	     default:
	    	 dialog=null;
	     }
	     return dialog;
	 }
	
	/*
	 * Create dialog that provides information while loading 
	 * overlays both down
	 */
	private void initDialog()
	{
		// We initialise progressDialog
		if (progressDialog == null)
		{
			// Created once per retained instance. It cannot be cancelled by the user, so only the
			// handler dismisses it.
			progressDialog=new ProgressDialog(getSherlockActivity().getApplicationContext());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
	}
	
	
	/*
	 * Create and launch an extra Thread to manage Progress dialog
	 */
	private void initThread()
	{
		// At most one poller per instance; a stored thread, whether new or restored, is never
		// replaced.
		if (t == null)
		{
			t = new Thread(this);
			t.start();
		}
	}
	
	
	/*
	 * Change initial general value.
	 * If z fits [0-19] range, then we change current z to these one. 
	 */
	public void setZoom(int zoom)
	{
		// Bounds are inclusive: setZoom(19) applies, while 20 or -1 leaves zoomValue unchanged.
		if (zoom >= 0 && zoom <= 19)
			zoomValue = zoom;
	}
	
	/**
	 * Up and down change the zoom by one with no range or action check, so key-down and key-up
	 * events each count. Every key event returns true.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		CameraUpdate camUpd1;
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
		{
			zoomValue++;
			camUpd1 = CameraUpdateFactory.zoomTo(zoomValue);
			mapView.moveCamera(camUpd1);
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			zoomValue--;
			camUpd1 = CameraUpdateFactory.zoomTo(zoomValue);
			mapView.moveCamera(camUpd1);
		}
		return (true);
	}
	
		
	/*
	 * Separated Thread lets us show progress dialog
	 */
	@Override
	public void run()
	{
		// An interrupt is printed and the loop continues, so the thread ends only once finish is
		// true.
		while(!finish)
		{
			try 
			{
				Thread.sleep(500);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		// This runs on the worker thread, so the dialog is closed through the handler.
		stopDialog();
	
	}
	
	private void listenerMarcadores()
	{
		// Markers with no title and the "my position" marker are ignored. Returning true in every
		// case skips the map's default marker handling.
		mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				String titulo=marker.getTitle();
				if(titulo!=null&&!titulo.equals("my position"))
				{
					// Finds the id whose title in the database, in the default language, equals
					// the marker title. Rows with id 0 are skipped, and with no match the first id
					// is used. Each tap queries once per id until a match is found.
					int[] idAttraction=bundle.getIntArray("idsAttractions");
		    		int indexAtt=0;
		    		AttractionItem aItem;
		    		if(bd==null)
						bd=aGuideDatabase.getInstance(getSherlockActivity());
		    		for(int i=0;i<idAttraction.length;i++)
					{
						aItem=bd.getAttractionDataFromNM(idAttraction[i], prefs.getDefaultLanguage());
						if(aItem.getId()!=0&&aItem.getTitulo().equals(titulo))
						{
							indexAtt=i;
							break;
						}
					}
		    		Drawable foto;
		    		foto= getSherlockActivity().getResources().getDrawable(R.drawable.iconaguide);
		    		// Centres on the tapped marker and keeps the current zoom with the fixed
		    		// bearing and tilt.
		    		CameraPosition camPos = new CameraPosition.Builder()
		            .target(marker.getPosition())
		            .zoom(mapView.getCameraPosition().zoom)
		            .bearing(ORIENTACION)
		            .tilt(ANGULO_CAMARA)  //Bajamos el punto de vista de la cámara un angulo de 50
		            .build();
		    		CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);
		    		mapView.animateCamera(camUpd);
		    		showDialogMarker(titulo,marker.getSnippet(),foto,marker.getPosition(),idAttraction[indexAtt]);
				}
				return true;
			}
		});
	}
	
	/*
	 * Draw all markers on Map
	 */
	private void drawMarkers()
	{
		// Multi mode reads "nombres", "categorias", "latitudes" and "longitudes" as parallel
		// arrays; each must hold at least the capped count.
		if (!mode)
		{
			MarkerOptions marker;
			LatLng coord;
			markers= new Vector<MarkerOptions> ();
			iconPosition= new Vector<String> ();
			// We have to create marker for every attraction
			int totalElements = bundle.getStringArray("nombres").length; //nombres siempre tiene el total de atracciones 
			// Example: with 73 names only the first 50 markers are drawn.
			if (totalElements > MAX_ITEMOVERLAY_SIZE)
				totalElements = MAX_ITEMOVERLAY_SIZE;
			for (int i = 0; i < totalElements; i++)
			{
				coord= new LatLng(bundle.getDoubleArray("latitudes")[i],bundle.getDoubleArray("longitudes")[i]);
				marker= new MarkerOptions()
					.position(coord)
				    .title(bundle.getStringArray("nombres")[i])
				    .snippet(bundle.getStringArray("categorias")[i])
				    .icon(BitmapDescriptorFactory.fromResource(iconMap));
				markers.add(marker);
				// Keeps names in marker order so showDialogMarker can map a title back to its
				// index in "fotos".
				iconPosition.add(i,bundle.getStringArray("nombres")[i]);
			}
			for (int i = 0; i < totalElements; i++)
				mapView.addMarker(markers.get(i));
			//añadimos muñeco para saber posición
			if(bundle.getBoolean("muneco"))
				mapView.addMarker(new MarkerOptions().position(pointLL)
				    .title("my position")
				    .icon(BitmapDescriptorFactory.fromResource(R.drawable.manshadow)));
		}
		else
		{
			// In single mode "nombres" and "categorias" are read as single strings, not arrays.
			LatLng coord= new LatLng(bundle.getDoubleArray("coordenadas")[0],bundle.getDoubleArray("coordenadas")[1]);
			mapView.addMarker(new MarkerOptions().position(coord)
			    .title(bundle.getString("nombres"))
			    .snippet(bundle.getString("categorias"))
			    .icon(BitmapDescriptorFactory.fromResource(iconMap)));
			//añadimos muñeco para saber posición
			if(bundle.getBoolean("muneco"))
				mapView.addMarker(new MarkerOptions().position(pointLL)
				    .title("my position")
				    .icon(BitmapDescriptorFactory.fromResource(R.drawable.manshadow)));
			
		}
	}
	
	private synchronized void stopDialog() 
	{ 
        // After cleanGoogleMapsFragment the handler is null and nothing is sent.
        if (handler != null)
            handler.sendEmptyMessage(0);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//To avoid error dialog badtokenexception
		if (progressDialog!=null&&progressDialog.isShowing())
			getSherlockActivity().dismissDialog(PROGRESS_DIALOG);
		unbindDrawables(getSherlockActivity().findViewById(R.layout.googlemaps_v2_viewer));
		cleanGoogleMapsFragment();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		   try 
		      {
		         // Removes the nested map fragment when the view is destroyed. Any exception, such
		         // as a commit after the state is saved, is ignored.
		         SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.google_map);
		         if (f != null) 
		            getFragmentManager().beginTransaction().remove(f).commit();
		      } 
		      catch (Exception e) 
		      {
		      }
		    
	}
	/**
	 * Works recursively: it detaches background callbacks, then empties each ViewGroup after its
	 * children are handled.
	 */
	private void unbindDrawables(View view)
	{
		if(view!=null)
		{
			if (view.getBackground() != null) 
			    view.getBackground().setCallback(null);
			if (view instanceof ViewGroup) 
			{
			    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			    {
			        unbindDrawables(((ViewGroup) view).getChildAt(i));
			    }
			    ((ViewGroup) view).removeAllViews();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu item to other handlers.
		return false;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// noShowMenu becomes false only when the host is AttractionDetailFragmentActivity.
		FragmentActivity fa=getSherlockActivity();
		if(fa instanceof AttractionDetailFragmentActivity)
			noShowMenu=false;
		else
			noShowMenu=true;
	}
	
	/**
	 * The only writer of finish: onCreateView passes false or the restored value first, then true
	 * at the end.
	 */
	private synchronized void changeState(boolean state)
	{
		finish=state;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	//Called from onDestroy; releases the references held by this fragment
	public void cleanGoogleMapsFragment()
	{
		// Removes every marker before dropping the map reference.
		if (mapView!=null)
		{
			mapView.clear();
			mapView=null;
		}
		point=null;
		center = null;
		pointLL= null;
		centerLL= null;
		bundle=null;
		drawable = null;
		t = null;
		// With the handler null, any later stopDialog does nothing.
		if(handler!=null)
			handler.removeCallbacks(this);
		handler=null;
		iconPosition=null;
		markers=null;
		prefs=null;
		bd=null;
	}
}
