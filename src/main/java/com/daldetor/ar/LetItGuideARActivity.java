/*
 * Augmented-reality screen that shows the guide's points on a layer and lets the user cap their
 * distance. onCreate opens the database and preferences, then showResources makes sure a layer
 * with an empty node list exists. On each resume, searchAttractions starts an AsyncLiGNodes task
 * if location search is enabled and the layer is still empty. The task fills the layer's node list
 * from the database, and its finish callback calls showResources again to draw the new points.
 */
package com.daldetor.ar;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;
import com.dalvitor.apps.ARviewer.ARBase;
import com.dalvitor.apps.ARviewer.Location.ARLocationManager;
import com.dalvitor.apps.ARviewer.Overlays.CustomViews;
import com.dalvitor.sdk.ARviewer.Types.GenericLayer;
import com.fennolin.guide.R;

import java.util.ArrayList;

/**
 * Actividad principal de la realidad aumentada de la guía
 *
 */
public class LetItGuideARActivity extends ARBase {
	
	// Bases de datos
	/**
	 * Base de datos sqlite
	 */
	private aGuideDatabase aguidedatabase;
	
	/**
	 * Preferencias guardadas de la aplicación
	 */
	private Preferences prefs;

	/**
	 * Current loading task, kept so it can be cleared before a new one starts and when the
	 * activity is destroyed.
	 */
	private AsyncLiGNodes asyncNodes; 

	/**
	 * Listener que se ejecuta al pulsar en el filtro
	 */
	View.OnClickListener distFiltClickListener = new View.OnClickListener ()
	{
		@Override
		public void onClick(View v)
		{
			showMenu = true;
			// The clicked button sits inside the seekbar panel, so removing its parent takes the
			// whole panel off the screen.
			getLayers().removeExtraElement((View)v.getParent());
			//distanceFilter es la distancia de corte de los elementos y se actualiza al pulsar ok
			float newDistanceFilter = (float)(CustomViews.getSeekbarValue() * 1000.0);
			// Points are only redrawn when the cut-off distance actually changes.
			if (distanceFilter != newDistanceFilter)
			{
				distanceFilter = newDistanceFilter;
				showResources();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aguidedatabase = aGuideDatabase.getInstance(this);
		prefs = Preferences.getInstance(getApplicationContext());
		loadParameters();
		loadConfig(false);
		showResources();
	}
	
	@Override
	public void onResume(){
		// Reads getMyLayer().getNodes(), so it depends on the layer created in onCreate.
		searchAttractions();
		super.onResume();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		aguidedatabase = null;
		prefs = null;
		if(asyncNodes != null){
			asyncNodes.cleanAsyncLiGNodes();
			asyncNodes = null; 
		}
	}

	@Override
	protected boolean loadParameters() {
		super.loadParameters();
		return true;
	}
	

	@Override
	public void showResources() {
		super.showResources();
		// Builds an empty layer with no nodes, titled with the guide name in the default language,
		// so later code has a node list to fill.
		if (getResourcesList() == null){
			GenericLayer newLayer;
			newLayer = new GenericLayer(0,"",aguidedatabase.getGuideName(prefs.getDefaultLanguage())
					,"",null,null,null,null,null,null);
			setMyLayer(newLayer);
			getMyLayer().setNodes(new ArrayList<>());
		}
	}

	/**
	 * Busca la lista de resultados
	 */
	private void searchAttractions() {
		//Sólo buscaremos si la búsqueda por ubicación está habilitada y no hay nodos cargados
		if (ARLocationManager.getInstance(this).isSearchEnable(this)
				&& getMyLayer().getNodes().size() == 0)
		{
			// Clearing the old task dismisses its dialog and drops its listener, so its finish no
			// longer triggers showResources.
			if(asyncNodes != null){
				asyncNodes.cleanAsyncLiGNodes();
			}
			
			asyncNodes = new AsyncLiGNodes(
					LetItGuideARActivity.this,
					getMyLayer(),
					new AsyncLiGNodes.OnExecutionFinishedListener() {
						public void onFinish() {

							// Skips redrawing once the activity is finishing.
							if (!isFinishing()){
								showResources();
							}

						}
					},
					aguidedatabase);
			asyncNodes.execute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cargamos las opciones del menú
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_ar, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item){
		boolean b = false;
		
		View seekbar = null;
		switch (item.getItemId()) {
		case R.id.distance_submenu_ar: //limitar distancia
			seekbar = CustomViews.createSeekBars(this, 
					(double) distanceFilter / 1000, 
					 50.0, 
					 " Km.",
					 10,
					 0,
					 distFiltClickListener);
			getLayers().addExtraElement(seekbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Menu display stays off while the seekbar is shown; the seekbar's click listener
			// turns it back on.
			showMenu=false;
			b=true;
			break;
		default:
			b =  super.onMenuItemSelected(featureId, item);
			break;
		}
		return b;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}

}
