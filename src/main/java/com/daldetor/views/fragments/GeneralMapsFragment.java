/*
 * Shows the guide's general maps from the database as scaled images with pushpin markers. The user
 * can pinch to zoom, page between maps, and tap a pin to open a dialog that leads to the
 * attraction's detail screen. onActivityCreated runs initData, which loads the map paths, ids,
 * titles and per-map marker lists and wires the buttons and dialog. It then runs loadCurrentImage,
 * initMap and initImageWithMarkers, in that order, because each step reads the fields the previous
 * one set. nivelActual and escala are shared by the map-switching code and InTouchListener, and
 * every rebuild reads both.
 */
package com.daldetor.views.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.AttractionItem;
import com.daldetor.model.MapList;
import com.daldetor.model.MarkerList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.fennolin.guide.R;

@SuppressLint("FloatMath")
public class GeneralMapsFragment extends SherlockFragment {

	private String titulo;
	private String[] mapas;
	/**
	 * Parallel to mapas: ids[i] is the database id of map mapas[i] and is used to fetch
	 * marcadores[i].
	 */
	private int[] ids;
	private MarkerList[] marcadores;

	public static final int FIRST_MAP = 0;
	/**
	 * Index into mapas, ids and marcadores for the map currently shown; the title shows it plus
	 * one.
	 */
	private int nivelActual;

	private ImageView img;
	private InTouchListener tl;

	private Display display;
	/**
	 * img1 is the current map drawable, replaced by loadImage; img2 is the single pushpin drawable
	 * that every marker view shares.
	 */
	private Drawable img1;
	private Drawable img2;
	private Dialog dialog;
	/**
	 * Built once in initData and reused for every marker tap, so putExtras overwrites the "id" and
	 * "titulo" extras on each call.
	 */
	private Intent aIntent;
	private TextView attCategoryDialog;
	private TextView attTextDialog;
	private ImageView attIcon;
	private ImageButton attButton;
	/**
	 * Current zoom factor. initMap resets it on every map load, and InTouchListener multiplies it
	 * during a pinch.
	 */
	private float escala;

	// Clase BD y Preferences
	private aGuideDatabase bd;
	private Preferences prefs;

	private LinearLayout linRoot;

	// Método de factoría del Fragment
	public static GeneralMapsFragment newInstance() {
		GeneralMapsFragment f = new GeneralMapsFragment();
		return f;
	}

	/**
	 * Retaining the instance means configuration changes do not destroy this object;
	 * onActivityCreated still runs again and reloads every field through initData.
	 */
	public GeneralMapsFragment() {
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Creamos nuestro propio layout
		linRoot = new LinearLayout(getActivity());
		linRoot.setOrientation(LinearLayout.VERTICAL);
		// Attaching to linRoot (third argument true) makes linRoot the returned root, and later
		// lookups by id search under it.
		inflater.inflate(R.layout.new_image_marker, linRoot, true);
		
		return linRoot;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cargo nuestras variables miembro y los botones "next y previous".
		initData(linRoot);

		// Inicializamos la imagen base del mapa y sus marcadores
		loadCurrentImage();
		initMap();
		initImageWithMarkers(linRoot, escala);


	}

	/**
	 * Picks the factor that fits the image inside the desired box without distorting it. Example:
	 * a 1000x500 image (ratio 2.0) in a 480x800 box (ratio 0.6) is wider, so the result is
	 * 480/1000 = 0.48, giving 480x240. A taller image is matched by height instead.
	 */
	private float calculateScale(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {

		// cast int to float when division
		float actualRatio = (float) actualWidth / actualHeight;
		float desiredRatio = (float) desiredWidth / desiredHeight;

		boolean isAdjustToWidthBigger = (actualRatio > desiredRatio);

		// mantiene relación anchura/altura al pasar a la escala
		return (isAdjustToWidthBigger) ? (desiredWidth / (float) actualWidth) : (desiredHeight
				/ (float) actualHeight);
	}

	private void initDialog() {

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.customized_marker_dialog);

		// The dialog is created once and refilled by showDialogMarker on each tap. INVISIBLE on
		// the category keeps its space in the layout, while GONE on the street-view button removes
		// the space too.
		dialog.setCancelable(true);

		attCategoryDialog = (TextView) dialog.findViewById(R.id.category_att_marker);
		attCategoryDialog.setVisibility(View.INVISIBLE);

		attTextDialog = (TextView) dialog.findViewById(R.id.title_att_marker);

		attIcon = (ImageView) dialog.findViewById(R.id.icon_att_marker);
		
		attButton = (ImageButton) dialog.findViewById(R.id.button_att_marker);

		ImageButton att3DButon = (ImageButton) dialog.findViewById(R.id.button_att_street_view);
		att3DButon.setVisibility(View.GONE);  // GONE(8) pero NO INVISIBLE(4)

	}

	private void showDialogMarker(final int id) {

		final AttractionItem info = loadHeadDataAttraction(id, prefs.getDefaultLanguage());
		attCategoryDialog.setText(info.getCategoria());
		attTextDialog.setText(info.getTitulo());
		attIcon.setImageDrawable(AssetsUtils.getImageFromAssets(getActivity(), info.getIcon()));
		attButton.setVisibility(View.VISIBLE);
		// The listener is replaced on every call, so the button always opens the attraction from
		// the latest tap rather than an earlier one.
		attButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the detail activity starts, so it is not left
				// showing behind it.
				if (dialog.isShowing()) dialog.dismiss();
				loadAttraction(info);
			}
			
		});

		dialog.show();
	}

	public AttractionItem loadHeadDataAttraction(int idAtrac, String language){

		AttractionItem aItem = bd.getAttractionDataFromNM(idAtrac, language);

		return aItem;
	}

	public void loadAttraction(AttractionItem aItem){

		Bundle bundle = new Bundle();
		bundle.putInt("id", aItem.getId());
		bundle.putString("titulo", aItem.getTitulo());

		aIntent.putExtras(bundle);
		startActivity(aIntent);
	}

	private void initMap() {

		//calcular escala
		escala = scaleFactor(img1, display);
	}

	/**
	 * Any orientation other than landscape, including undefined or square, is treated as portrait.
	 */
	private int getScreenConfiguration() {
		return (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
	}

	private float calculateScaleScreen(final int modeScreen, Drawable draw, Display disp){

		float scale;

		if ( modeScreen == Configuration.ORIENTATION_PORTRAIT ) {
			scale = calculateScale(
					draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), 
					disp.getWidth(), disp.getHeight()
					);
		} else {
			// In landscape the display height is passed as the desired width and the width as the
			// desired height. A display reporting 800x480 is therefore fitted as a 480-wide by
			// 800-high box.
			scale = calculateScale(
					draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), 
					disp.getHeight(), disp.getWidth()
					);
		}

		return scale;
	}

	private void loadCurrentImage(){

		// Always starts from the first map, so a rebuild after the activity is recreated shows map
		// one again.
		nivelActual = FIRST_MAP;

		loadImage(nivelActual);
	}

	private void loadImage(final int index){

		img1 = AssetsUtils.getBitmapDrawable(getActivity(), mapas[index]);

	}

	private float scaleFactor(Drawable draw1, Display disp) {

		int modeScreen = getScreenConfiguration();
		float factor = calculateScaleScreen(modeScreen, draw1, disp);

		return factor;
	}

	@SuppressWarnings("deprecation")
	private void initImageWithMarkers(LinearLayout linRoot, float factorDeEscala) {

		// Al pulsar sobre el mapa se muestran u ocultan los botones "next y previous"
		final ImageButton atras = (ImageButton) linRoot.findViewById(R.id.previous);
		final ImageButton alante = (ImageButton) linRoot.findViewById(R.id.next);
		RelativeLayout rm = (RelativeLayout) linRoot.findViewById(R.id.relative_map);
		// Tapping the map area toggles both arrow buttons, using each button's enabled state as
		// its shown or hidden flag.
		rm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchButton(atras, !atras.isEnabled());
				switchButton(alante, !alante.isEnabled());
			}

			private void switchButton(final ImageButton button, final boolean enable) {

				button.setEnabled(enable);

				if(enable) {
					button.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					button.setVisibility(View.VISIBLE);
				}

				else {
					button.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					button.setVisibility(View.GONE);
				}
			}; 
		});

		// Obtenemos el layout de la página la cuál contiene una imagen base que es la imagen del mapa
		RelativeLayout rl = (RelativeLayout) linRoot.findViewById(R.id.relative_marker);

		// Eliminamos todos los views (marcadores y mapas)
		rl.removeAllViews();

		// Creamos el ImageView
		this.img = new ImageView(getActivity());
		img.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Añadimos el ImageView que no contendrá una imagen todavía
		rl.addView(img);

		// Creamos los imageview de los marcadores
		ImageView[] imageMarkers = new ImageView[marcadores[nivelActual].getCount()];


		// Redibujado de cada uno de los marcadores
		for (int i = 0; i < marcadores[nivelActual].getCount(); i++) {
			imageMarkers[i] = new ImageView(getActivity());
			imageMarkers[i].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			drawMarkerImage(factorDeEscala, imageMarkers[i], img2,
					marcadores[nivelActual].getMarkerItemPosX()[i],
					marcadores[nivelActual].getMarkerItemPosY()[i],
					marcadores[nivelActual].getMarkerTitles()[i],
					marcadores[nivelActual].getMarkerIDsAtrac()[i]);
			// Views are added after the map image, so RelativeLayout draws the pins above it.
			rl.addView(imageMarkers[i]);
		}

		// The listener is created before drawMapImage because drawMapImage attaches tl to the
		// image. Each rebuild therefore gets a fresh listener holding this map's views.
		tl = new InTouchListener(rl, img, imageMarkers, marcadores);
		// Dibujamos la imagen del mapa
		drawMapImage(factorDeEscala, img, img1);

	}

	/**
	 * Redraws at a new scale by reusing the existing views. The base map drawn is the img field
	 * with img1. The map is re-added first so the markers stay on top, and each marker gets a new
	 * click listener.
	 */
	private void repaintImageWithMarkers(float factorDeEscala, RelativeLayout rl, ImageView base, ImageView[] markers, MarkerList[] marcadores ) {

		if (rl != null && base != null && markers != null) {
			// Eliminamos todos los views (marcadores y mapas)
			rl.removeAllViews();

			// Pintamos la imagen base
			drawMapImage(factorDeEscala, img, img1);

			// Añadimos la imagen del mapa
			rl.addView(img);

			// Redibujado de los marcadores
			for (int i = 0; i < markers.length; i++) {
				drawMarkerImage(factorDeEscala, markers[i], img2,
						marcadores[nivelActual].getMarkerItemPosX()[i],
						marcadores[nivelActual].getMarkerItemPosY()[i],
						marcadores[nivelActual].getMarkerTitles()[i],
						marcadores[nivelActual].getMarkerIDsAtrac()[i]);
				rl.addView(markers[i]);
			}
		}

	}

	/**
	 * Called on each zoom move so the two scroll containers are switched off while fingers are
	 * pinching. enableScrolling switches them back on at the next down or up.
	 */
	private void disableScrolling() {
		ScrollView sv = (ScrollView) linRoot.findViewById(R.id.vertical_scroll_relative_marker);
		sv.setEnabled(false);

		HorizontalScrollView hsv = (HorizontalScrollView) linRoot.findViewById(R.id.horizontal_scroll_relative_marker);
		hsv.setEnabled(false);
	}

	private void enableScrolling() {
		ScrollView sv = (ScrollView) linRoot.findViewById(R.id.vertical_scroll_relative_marker);
		sv.setEnabled(true);

		HorizontalScrollView hsv = (HorizontalScrollView) linRoot.findViewById(R.id.horizontal_scroll_relative_marker);
		hsv.setEnabled(true);
	}

	/**
	 * Needs layout params already set on the view, which initImageWithMarkers does when it creates
	 * img. Example: a 1000x500 map at 0.48 gets a 480x240 view.
	 */
	private void drawMapImage(float scale, ImageView iv, Drawable image) {

		//ancho
		iv.getLayoutParams().width = (int) (image.getIntrinsicWidth() * scale);
		//alto
		iv.getLayoutParams().height = (int) (image.getIntrinsicHeight() * scale);
		iv.setImageDrawable(image);
		iv.setAdjustViewBounds(true);


		iv.setOnTouchListener(tl);

	}

	private void drawMarkerImage(float scale, ImageView iv, Drawable image,
			int xpos, int ypos, String markerText, final int idEv) {

		//ancho
		iv.getLayoutParams().width = (int) (image.getIntrinsicWidth() * scale);
		//alto
		iv.getLayoutParams().height = (int) (image.getIntrinsicHeight() * scale);
		iv.setImageDrawable(image);
		iv.setAdjustViewBounds(true);


		// Copies the width and height just set, then wraps them as RelativeLayout params so the
		// margins position the pin inside the marker container.
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(iv.getLayoutParams());


		// A descontar la medida del drawable porque Android lo pone en la esquina
		// superior izquierda y no en la parte inferior izquierda. 
		int posicionX = (int)(xpos * scale) - (int)(image.getIntrinsicWidth() * scale);
		int posicionY = (int)(ypos * scale) - (int)(image.getIntrinsicHeight() * scale);


		// Posición origen del margin no puede ser menor a cero
		if (posicionX < 0) posicionX = 0;
		if (posicionY < 0) posicionY = 0;

		marginParams.setMargins(posicionX, posicionY, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				marginParams);
		iv.setLayoutParams(layoutParams);

		// Incorporación de Listener en el marcador
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogMarker(idEv);

			}
		});

	}

	/**
	 * Handles pinch zoom on the map image by tracking finger spacing between events. It writes the
	 * outer escala directly and repaints through repaintImageWithMarkers.
	 */
	public class InTouchListener implements View.OnTouchListener {

		// We can be in one of these 2 states
		private static final int NONE = 0;
		private static final int ZOOM = 1;
		private int mode = NONE;

		// Remember some things for zooming
		private float oldDist = 1f;

		private static final float MAX_SIZE = 4f;
		private static final float MIN_SIZE = 0.25f;

		private RelativeLayout rl;
		private ImageView base;
		private ImageView[] markers;
		private MarkerList[] marcadores;

		public InTouchListener(RelativeLayout rl, ImageView base, ImageView[] markers, MarkerList[] marcadores) {
			this.rl = rl;
			this.base = base;
			this.markers = markers;
			this.marcadores = marcadores;
		};

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Handle multi-touch events
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = NONE;
				enableScrolling();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Zoom only starts when the fingers are more than 10 pixels apart, which keeps the
				// first ratio off a near-zero divisor.
				if (oldDist > 10f) {
					mode = ZOOM;
				}

				break;
			case MotionEvent.ACTION_UP:

			// ACTION_UP falls through here, so lifting the last finger and lifting one of several
			// both end zooming and restore scrolling.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				enableScrolling();
				break;

			case MotionEvent.ACTION_CANCEL:

			// Cancel falls through to outside: zoom ends, but scrolling is not re-enabled until
			// the next down or up.
			case MotionEvent.ACTION_OUTSIDE:
				mode = NONE;
				break;

			case MotionEvent.ACTION_MOVE:

				if (mode == ZOOM) {
					disableScrolling();
					float newDist = spacing(event);
					if (newDist > 10f) {
						// scale > 1 amplía, scale < 1 reduce
						float scale = (newDist / oldDist);

						// Each move applies only the change since the previous move, because oldDist
						// is reset after each step. Example: escala 1.0, oldDist 100 and newDist 120
						// give 1.2; the next move at 130 gives 1.2 * 130 / 120.
						float aux = escala * scale; // no lo pasamos al escala hasta que no estemos seguros que sea un tamaño válido.
						// Both bounds are exclusive. A step that would reach 0.25 or 4 is dropped,
						// but oldDist still updates below, so the next step is measured from the
						// new spacing.
						if (aux > MIN_SIZE && aux < MAX_SIZE) {
							escala = aux;
							repaintImageWithMarkers(escala, rl, base, markers, marcadores);
						}
						oldDist = newDist;
					}
				}
				break;

			}

			// Returning true consumes every touch event delivered to the map image.
			return true; // indicate event was handled
		}

		private float spacing(MotionEvent event) {
			float result = 0f;
			
			// With fewer than two pointers the spacing is 0, which is below the 10-pixel
			// threshold, so no zoom starts or continues.
			if (event.getPointerCount() >= 2) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				result = FloatMath.sqrt(x * x + y * y);
			}
			
			return result;
		}

		/**
		 * Clears the held views and lists. After this, repaintImageWithMarkers skips its work
		 * because rl, base and markers are null.
		 */
		public void deallocListener() {
			rl = null;
			base = null;
			markers = null;
			marcadores = null;
		}

	}

	/**
	 * Menu action that cycles forward and wraps: with three maps, from index 2 it goes to 0 and
	 * the title shows (1/3). With a single map it only shows a toast.
	 */
	public void switchMaps() {

		if (! isSingleMap()) {
			img.setAnimation(AnimationUtils.makeOutAnimation(img.getContext(), true));
			if (nextMap()){
				nivelActual++;
			}
			else {
				nivelActual = 0;
			}

			setActionBarTitle(setTextTitle(titulo, nivelActual+1, mapas.length));

			loadImage(nivelActual);
			initMap();
			// The map is reloaded, the scale is refitted and the views are rebuilt, so any zoom
			// from the previous map is discarded.
			initImageWithMarkers(linRoot, escala);

		} else {
			setMessage(R.string.indoor_maps_no_more_maps);
		}
	}

	private boolean nextMap() {
		// True unless the last index is showing; previousMap is the same check for index 0.
		return ! (nivelActual == mapas.length -1);  
	}

	private boolean previousMap() {
		return ! (nivelActual == 0);
	}

	/**
	 * Unlike switchMaps, these arrow buttons stop at the ends and show a toast instead of
	 * wrapping.
	 */
	private void setButtonsListener() {

		// Botón "previous"
		ImageButton atras = (ImageButton) linRoot.findViewById(R.id.previous);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (previousMap()){
					img.setAnimation(AnimationUtils.makeOutAnimation(img.getContext(), true));
					nivelActual--;
					setActionBarTitle(setTextTitle(titulo, nivelActual+1, mapas.length));

					loadImage(nivelActual);
					initMap();
					initImageWithMarkers(linRoot, escala);

				} else {
					setMessage(R.string.indoor_maps_no_more_maps);
				}
			}
		});

		// Botón "next"
		ImageButton adelante = (ImageButton) linRoot.findViewById(R.id.next);
		adelante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (nextMap()){
					img.setAnimation(AnimationUtils.makeOutAnimation(img.getContext(), true));
					nivelActual++;
					setActionBarTitle(setTextTitle(titulo, nivelActual+1, mapas.length));

					loadImage(nivelActual);
					initMap();
					initImageWithMarkers(linRoot, escala);

				} else {
					setMessage(R.string.indoor_maps_no_more_maps);
				}
			}
		});

	}

	private boolean isSingleMap() {
		return mapas.length == 1;
	}

	private void setMessage(int idString){
		Toast.makeText(getActivity(), idString, Toast.LENGTH_LONG).show();
	}

	private void setActionBarTitle(String title) {
		getActivity().setTitle(title);
	}

	/**
	 * Must run before any image loading, because it fills mapas, ids and marcadores. The dialog
	 * and button listeners it sets up are used by later taps.
	 */
	private void initData(LinearLayout linRoot) {

		// Inicialización objeto BD
		bd = aGuideDatabase.getInstance(getActivity());

		prefs = Preferences.getInstance(getActivity());

		// Default display for drawables
		display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		String idioma = prefs.getDefaultLanguage();
		this.aIntent = new Intent(getActivity(),  AttractionDetailFragmentActivity.class);

		// Array con los nombres de los mapas y títulos inicial del menú de mapas generales
		MapList mapList = bd.getGeneralMaps();
		mapas = mapList.getMapItemPaths();
		ids = mapList.getIDsMaps();
		titulo = bd.getTitleFromMenuItem("indoor_maps", prefs.getDefaultLanguage());
		// Falls back to the guide name when the menu item has no title in the current language.
		if (titulo == null) {
			titulo = bd.getGuideName(idioma);
		}
		setActionBarTitle(setTextTitle(titulo, 1, mapas.length));

		img2 = getResources().getDrawable(R.drawable.pushpin);

		// One marker list per map, fetched by the matching id, so marcadores[i] always pairs with
		// mapas[i].
		marcadores = new MarkerList[mapas.length];
		for (int i = 0; i < mapas.length; i++) {
			marcadores[i] = bd.getMarkersListFromMap(ids[i], idioma);
		}

		// Inicializamos los buttons
		// 1. cogemos el componente por su id de XML
		// 2. usamos setOnClickListener() para responder los clics
		setButtonsListener();

		initDialog();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanGeneralMapsFragment();
	}
	
	/**
	 * Frees each marker list, dismisses the dialog and drops the views and data references held by
	 * the fragment.
	 */
	public void cleanGeneralMapsFragment() {
		this.titulo = null;
		this.mapas = null;
		this.ids = null;
		
		if (this.marcadores != null) {
			for (int i = 0; i < this.marcadores.length; i++) {
				this.marcadores[i].cleanList();
			}
			this.marcadores = null;
		}
		
		if (this.img != null) {
			this.img = null;
		}
		
		this.display = null;
		this.img1 = null;
		this.img2 = null;
		
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		
		this.aIntent = null;
		this.attCategoryDialog = null;
		this.attTextDialog = null;
		this.attIcon = null;
		this.attButton = null;
		
		this.bd = null;
		this.prefs = null;
		
		if (this.tl != null) {
			this.tl = null;
		}
		
		this.linRoot = null;

	}

	/**
	 * Example: title "Maps", map 2 of 3 gives "Maps (2/3)".
	 */
	private String setTextTitle(String title, int actualMap, int maxMap){
		return title + " (" + actualMap + "/" + maxMap + ")";
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.switch_submenu_markers:
			switchMaps();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Clearing first replaces the activity's menu items with this fragment's own menu.
		menu.clear(); // Eliminamos las opciones del menú de la Activity

		MenuInflater inflater = getSherlockActivity().getSupportMenuInflater();
		inflater.inflate(R.menu.abs_menu_general_maps, menu);

		// The title is rewritten each time the menu is prepared, so it keeps showing the current
		// map number.
		setActionBarTitle(setTextTitle(titulo, nivelActual+1, mapas.length));
	}

}
