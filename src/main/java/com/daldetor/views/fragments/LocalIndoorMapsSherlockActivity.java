package com.daldetor.views.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.AttractionItem;
import com.daldetor.model.MarkerList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;

/**
 * Shows a set of indoor map images, one per level, with pushpin markers laid over each and pinch
 * zoom. It needs the extras "maps" (asset paths) and "idsMapas" (the map ids, in the same order
 * and at least as long as "maps").
 */
public class LocalIndoorMapsSherlockActivity extends SherlockActivity {

	private String[] mapas;
	public final static int GENERAL_MAPS = -1;
	public final static int FIRST_MAP = 0;
	private int[] ids;
	private ImageView img;
	private aGuideDatabase bd;
	private Preferences prefs;
	private Intent settings;
	private Display display;
	private Drawable img1;
	private Drawable img2;
	private int nivelActual;
	private float escala;
	private MarkerList[] marcadores;
	private String titulo;
	private Dialog dialog;
	private Intent aIntent;
	private TextView attCategoryDialog;
	private TextView attTextDialog;
	private ImageView attIcon;
	private ImageButton attButton;
	private LinearLayout linRoot;
	private InTouchListener touchListener;

	// Definicion de la clase para tratar los gestos de los mapas.
	public class InTouchListener implements View.OnTouchListener {
		private static final int NONE = 0;
		private static final int ZOOM = 1;
		private static final float MAX_SIZE = 4.0f;
		private static final float MIN_SIZE = 0.25f;

		private float oldDist = 1f;

		private int mode = NONE;

		private RelativeLayout rl;
		private ImageView base;
		private ImageView[] markers;
		private MarkerList[] marcadores;

		public InTouchListener(RelativeLayout rl, ImageView base,
				ImageView[] markers, MarkerList[] marcadores) {
			this.rl = rl;
			this.base = base;
			this.markers = markers;
			this.marcadores = marcadores;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = NONE;
				enableScrolling();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A spacing of 10 pixels or less is too small to be a pinch, and using it as the
				// divisor would give an extreme ratio on the next move.
				if (oldDist > 10f) {
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == ZOOM) {
					disableScrolling();
					float newDist = spacing(event);
					if (newDist > 10f) {
						// The ratio is taken against the spacing of the last applied step, and
						// oldDist moves along with it, so each event only applies the change since
						// that step.
						float scale = newDist / oldDist;
						float aux = escala * scale;
						// Both ends of the range are open. A step that would leave the range is
						// dropped whole and not clamped, so escala stays where it was.
						if (aux > MIN_SIZE && aux < MAX_SIZE) {
							escala = aux;
							oldDist = newDist;
							repaintImageWithMarkers(escala, rl, base, markers,
									marcadores);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				enableScrolling();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				enableScrolling();
				break;
			case MotionEvent.ACTION_OUTSIDE:
				mode = NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
			}
			// Returning true takes the whole gesture, so the image never gets ACTION_UP as a
			// click.
			return true;
		}

		private float spacing(MotionEvent event) {
			float result = 0;
			// With fewer than two pointers the spacing is 0. The callers ignore that because of
			// the 10 pixel check.
			if (event.getPointerCount() >= 2) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				result = FloatMath.sqrt(x * x + y * y);
			}
			return result;
		}

		/**
		 * Drops the view and marker references so that a destroyed activity is not kept alive
		 * through this listener.
		 */
		public void deallocListener() {
			rl = null;
			base = null;
			markers = null;
			marcadores = null;
		}

	}

	// Objetos para gestionar la publicidad.
	private AdView adView;
	private ABSAdManagerListener adListener;
	private LinearLayout adContainer;

	@Override
	public void onCreate(Bundle icicle) {
		// Selecciona el tema.
		this.setTheme(Utils.BASE_THEME);
		// Para crear el indicador de progreso en el action bar.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setSupportProgressBarIndeterminate(true);
		super.onCreate(icicle);
		this.setContentView(R.layout.new_image_marker_activity);

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		bd = aGuideDatabase.getInstance(this);
		prefs = Preferences.getInstance(this);

		String idioma = prefs.getDefaultLanguage();

		settings = new Intent(this, SherelockPreferenceSettings.class);
		aIntent = new Intent(this, AttractionDetailFragmentActivity.class);

		// Datos de la activity a traves del Bundle
		Bundle bundle = this.getIntent().getExtras();
		mapas = bundle.getStringArray("maps");
		ids = bundle.getIntArray("idsMapas");
		titulo = bundle.getString("titulo");
		img2 = this.getResources().getDrawable(R.drawable.pushpin);

		// There is one MarkerList per map, indexed the same way as mapas. The loop reads ids[i],
		// so ids must not be shorter than mapas.
		marcadores = new MarkerList[mapas.length];
		for (int i = 0; i < mapas.length; i++) {
			marcadores[i] = bd.getMarkersListFromMap(ids[i], idioma);
		}

		this.loadBackground();
		// Ponemos el del maps + la pagina del mapa (ej: [Plano Zonas Comunes]
		// (1/2)).
		this.setActionBarTitle(setTextTitle(titulo, 1, mapas.length));

		// Listeners de los botones de navegacion.
		setButtonsListener();
		// Crear Dialog.
		initDialog();

		boolean adsEnabled = prefs.getStatus() && prefs.getADSEnabled();
		adListener = new ABSAdManagerListener(this.getSherlock());
		adContainer = AdManager.enableLinearAd(this, adsEnabled, adContainer,
				R.id.adView_linear);
		adView = AdManager.onCreateAd(this, adsEnabled, adContainer, adListener,
				prefs.getADMOBKey());
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdManager.resumeAd(adView);
		// Cargamos el anuncio.
		boolean adsEnabled = prefs.getStatus() && prefs.getADSEnabled();
		adContainer = AdManager.enableLinearAd(this, adsEnabled, adContainer,
				R.id.adView_linear);

		if (adsEnabled) {
			adView = AdManager.onResumeAd(this, adsEnabled, adContainer, adView,
					adListener, UserAdsManager.getInstance(), prefs.getADMOBKey());
		}

		// onStart has already loaded img1 for the current level. The scale is recomputed here on
		// every resume, so any pinch zoom is reset.
		initMap();
		initImageWithMarkers(escala);

	}

	@Override
	public void onPause() {
		super.onPause();

		AdManager.pauseAd(adView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		loadCurrentImage();
	}

	@Override
	protected void onDestroy() {
		// Liberamos el gestor de toques.
		// Liberamos los datos de los objetos de esta Activity para facilitar el
		// liberado de memoria.
		cleanLocalIndoorMaps();

		super.onDestroy();
		// Liberamos la imagen del Layout.
		unbindDrawables(findViewById(R.layout.image_marker));
	}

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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the current level across a configuration change. loadCurrentImage reads it back.
		return nivelActual;
	}

	private String setTextTitle(String titulo, int nivel, int mapas) {
		return titulo + " (" + nivel + "/" + mapas + ")";
	}

	private void initDialog() {
		dialog = new Dialog(LocalIndoorMapsSherlockActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customized_marker_dialog);
		dialog.setCancelable(true);

		attCategoryDialog = (TextView) dialog
				.findViewById(R.id.category_att_marker);
		attCategoryDialog.setVisibility(View.INVISIBLE);

		attTextDialog = (TextView) dialog.findViewById(R.id.title_att_marker);

		attIcon = (ImageView) dialog.findViewById(R.id.icon_att_marker);

		attButton = (ImageButton) dialog.findViewById(R.id.button_att_marker);

		ImageButton attButtonSV = (ImageButton) dialog
				.findViewById(R.id.button_att_street_view);
		// Hay que tapar las opciones de Google Maps en POIs.
		attButtonSV.setVisibility(View.GONE);
	}

	/**
	 * Muestra un Dialog con una imagen y un enlace al detalle del punto de
	 * interes.
	 *
	 * @param id
	 *            El id del punto de interes sobre el que queremos ver el Dialog.
	 */
	private void showDialogMarker(int id) {
		final AttractionItem info = loadHeadDataAttraction(id,
				prefs.getDefaultLanguage());
		attCategoryDialog.setText(info.getCategoria());
		attTextDialog.setText(info.getTitulo());
		attIcon.setImageDrawable(AssetsUtils.getImageFromAssets(this,
				info.getIcon()));

		attButton.setVisibility(ImageButton.VISIBLE);
		attButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Cargar informacion del punto de interes.
				loadAttraction(info);
			}
		});

		dialog.show();
	}

	/**
	 * Crea un AturaccionItem con unos datos minimos que sirven para mostrar
	 * informacion en el Dialog.
	 *
	 * @param idAtrac
	 *            El identificador del punto de interes cuyos datos queremos cargar.
	 * @param language
	 *            El idioma por defecto.
	 * @return El objeto AttractionItem con informacion parcial del
	 *         AttractionItem.
	 */
	public AttractionItem loadHeadDataAttraction(int idAtrac, String language) {
		AttractionItem aItem = bd.getAttractionDataFromNM(idAtrac, language);
		return aItem;
	}

	/**
	 * Carga un objeto AttractionItem para mostrar la informacion al usuario.
	 *
	 * @param aItem
	 *            El objeto del que queremos cargar y mostrar datos.
	 */
	public void loadAttraction(AttractionItem aItem) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", aItem.getId());
		bundle.putString("titulo", aItem.getTitulo());
		aIntent.putExtras(bundle);

		startActivity(aIntent);
	}

	/**
	 * Los siguentes metodos nos permiten calcular el factor de escala para el
	 * mapa.
	 */
	/**
	 * Inicializa el mapa y una serie de valores iniciales necesarios.
	 */
	private void initMap() {
		escala = scaleFactor(img1, display);
	}

	/**
	 * Metodo comprobacion de la configuracion de la pantalla (horizontal) o
	 * vertical.
	 *
	 * @return Un entero que indica como esta la pantalla: apaisada o vertical.
	 */
	private int getScreenConfiguration() {
		int result;

		Configuration config = getResources().getConfiguration();
		// Any orientation other than landscape, including undefined or square, is handled as
		// portrait.
		if (config.orientation != Configuration.ORIENTATION_LANDSCAPE)
			result = Configuration.ORIENTATION_PORTRAIT;
		else
			result = Configuration.ORIENTATION_LANDSCAPE;
		return result;
	}

	/**
	 * Metodo para calcular el factor de escala segun la configuracion la
	 * pantalla.
	 *
	 * @param modeScreen
	 *            El modo de configuracion de la pantalla.
	 * @param image
	 *            La imagen del mapa.
	 * @param screen
	 *            La pantalla del dispositivo.
	 * @return El factor de escala como un numero real.
	 */
	private float calculateScaleScreen(int modeScreen, Drawable image,
			Display screen) {
		float escala;
		// 1 is the value of Configuration.ORIENTATION_PORTRAIT. In portrait the display width and
		// height go in as given. Otherwise they are swapped.
		if (modeScreen == 1) {
			escala = calculateScale(image.getIntrinsicWidth(),
					image.getIntrinsicHeight(), screen.getWidth(),
					screen.getHeight());
		} else {
			escala = calculateScale(image.getIntrinsicWidth(),
					image.getIntrinsicHeight(), screen.getHeight(),
					screen.getWidth());
		}
		return escala;
	}

	/**
	 * Carga la imagen correspondiente al nivel actual.
	 */

	private void loadCurrentImage() {
		// Null means there was no configuration change. On a fresh start the first level is
		// shown, and on a return from another screen the current level is kept. Otherwise the
		// level kept by onRetainNonConfigurationInstance is shown.
		Integer nivel = (Integer) getLastNonConfigurationInstance();
		if (nivel == null) {
			if (img1 == null) {
				nivelActual = 0;
			}
			loadImage(nivelActual);
		} else {
			nivelActual = nivel;
			loadImage(nivel);
		}
	}

	/**
	 * Carga el mapa en un objeto Drawable a traves del fichero guardado en los
	 * assets.
	 *
	 * @param nivel
	 *            El nivel del mapa que esta actualmente y que hay que cargar.
	 */
	private void loadImage(int nivel) {
		img1 = AssetsUtils.getBitmapDrawable(this, mapas[nivel]);
	}

	/**
	 * Metodo para calcular el factor de escala.
	 *
	 * @param draw1
	 *            La imagen del mapa completa.
	 * @param disp
	 *            La pantalla del dispositivo.
	 * @return El factor de escala.
	 */
	private float scaleFactor(Drawable draw1, Display disp) {
		float factorEscala = calculateScaleScreen(getScreenConfiguration(),
				draw1, disp);
		return factorEscala;
	}

	/**
	 * Dibuja una imagen con marcadores.
	 *
	 * @param factorDeEscala
	 *            Que proporcion necesita ser escalado el Mapa.
	 */
	private void initImageWithMarkers(float factorDeEscala) {
		// Tapping the map area toggles the previous and next buttons between shown and hidden,
		// with a fade.
		final ImageButton atras = (ImageButton) LocalIndoorMapsSherlockActivity.this
				.findViewById(R.id.previous);
		final ImageButton alante = (ImageButton) LocalIndoorMapsSherlockActivity.this
				.findViewById(R.id.next);

		RelativeLayout rm = (RelativeLayout) findViewById(R.id.relative_map);

		rm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchButton(atras, !atras.isEnabled());
				switchButton(alante, !alante.isEnabled());
			}

			/**
			 * Discriminación entre una animación de entrada o de salida.
			 *
			 * @param button
			 *            El objeto botón sobre el que cargar cualquiera de las
			 *            animaciones.
			 * @param enable
			 *            El atributo para saber si activar o desactivar el boton.
			 */
			private void switchButton(ImageButton button, boolean enable) {
				button.setEnabled(enable);
				if (enable) {
					button.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in));
					button.setVisibility(ImageButton.VISIBLE);
				} else {
					button.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_out));
					button.setVisibility(ImageButton.GONE);
				}
			}
		});

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_marker);
		// Quitamos las imagenes que esten anteriormente cargadas.
		rl.removeAllViews();

		// Creamos la imagen base del mapa/imperio.
		img = new ImageView(this);
		// Indicamos el tamano de la imagen del mapa/imperio.
		img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		rl.addView(img);

		// Ponemos los marcadores sobre la imagen actual.
		ImageView[] imageMarkers = new ImageView[marcadores[nivelActual]
				.getCount()];
		for (int i = 0; i < marcadores[nivelActual].getCount(); i++) {
			imageMarkers[i] = new ImageView(this);
			imageMarkers[i].setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			drawMarkerImage(factorDeEscala, imageMarkers[i], img2,
					marcadores[nivelActual].getMarkerItemPosX()[i],
					marcadores[nivelActual].getMarkerItemPosY()[i],
					marcadores[nivelActual].getMarkerTitles()[i],
					marcadores[nivelActual].getMarkerIDsAtrac()[i]);
			rl.addView(imageMarkers[i]);
		}

		// touchListener is set here, before drawMapImage, because drawMapImage attaches it to the
		// base image.
		touchListener = new InTouchListener(rl, img, imageMarkers, marcadores);

		drawMapImage(factorDeEscala, img, img1);

	}

	/**
	 * Dibuja una imagen con marcadores.
	 *
	 * @param factorDeEscala
	 *            Que proporcion necesita ser escalado el Mapa.
	 * @param rl
	 *            El layout sobre el que esta la imagen.
	 * @param base
	 *            La imagen que sirve como fondo.
	 * @param markers
	 *            Los marcadores o pines a poner sobre la imagen base.
	 * @param marcadores
	 *            La lista de marcadores que seran necesarios para saber en que
	 *            nivel del mapa/imperio estamos y que pines hay que pintar.
	 */
	private void repaintImageWithMarkers(float factorDeEscala,
			RelativeLayout rl, ImageView base, ImageView[] markers,
			MarkerList[] marcadores) {
		// These are null after the listener has been released in onDestroy, so a late touch does
		// nothing.
		if (rl == null || base == null || markers == null) {
			return;
		} else {
			// Quitamos las imagenes que esten anteriormente cargadas.
			rl.removeAllViews();

			// Recargamos la imagen del mapa con el factor de escala calculado.
			drawMapImage(factorDeEscala, img, img1);

			rl.addView(img);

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
	 * Mediante este metodo desactivamos el Scroll horizontal y vertical, para
	 * evitar problemas al mover el mapa si no hacemos zoom.
	 */
	private void disableScrolling() {
		ScrollView sv = (ScrollView) findViewById(R.id.vertical_scroll_relative_marker);
		sv.setEnabled(false);
		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_relative_marker);
		hsv.setEnabled(false);
	}

	/**
	 * Mediante este metodo habilitamos el Scroll horizontal y vertical, para
	 * poder mover el mapa si no hacemos zoom.
	 */
	private void enableScrolling() {
		ScrollView sv = (ScrollView) findViewById(R.id.vertical_scroll_relative_marker);
		sv.setEnabled(true);
		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_relative_marker);
		hsv.setEnabled(true);
	}

	/**
	 * Estiramos la imagen base en el ImageView para luego poder recortar o
	 * ensanchar el mapa.
	 *
	 * @param scale
	 * @param iv
	 * @param image
	 */
	private void drawMapImage(float scale, ImageView iv, Drawable image) {
		// The size is the intrinsic size times scale, cut down to an int. A 1000x800 image at 0.5
		// becomes 500x400.
		iv.getLayoutParams().width = (int) (image.getIntrinsicWidth() * scale);
		iv.getLayoutParams().height = (int) (image.getIntrinsicHeight() * scale);
		iv.setImageDrawable(image);
		iv.setAdjustViewBounds(true);
		iv.setOnTouchListener(touchListener);
	}

	/**
	 * Estiramos la imagen marcador en el ImageView para luego poder ponernos en
	 * el mapa en su posicion correspondiente.
	 *
	 * @param scale
	 * @param iv
	 * @param image
	 * @param xpos
	 * @param ypos
	 * @param markerText
	 * @param idEv
	 */
	private void drawMarkerImage(float scale, ImageView iv, Drawable image,
			int xpos, int ypos, String markerText, final int idEv) {
		iv.getLayoutParams().width = (int) (image.getIntrinsicWidth() * scale);
		iv.getLayoutParams().height = (int) (image.getIntrinsicHeight() * scale);
		iv.setImageDrawable(image);
		iv.setAdjustViewBounds(true);
		ViewGroup.MarginLayoutParams marginParams = new MarginLayoutParams(
				iv.getLayoutParams());

		// The marker's offset is its map position times scale, minus one full scaled pushpin size.
		// For x=300, a 40 px pin and scale 2, that gives 600-80=520.
		int posicionX = (int) (xpos * scale)
				- (int) (image.getIntrinsicWidth() * scale);
		int posicionY = (int) (ypos * scale)
				- (int) (image.getIntrinsicHeight() * scale);

		// Comprobamos que el marcador no se vaya de la imagen.
		if (posicionX < 0) {
			posicionX = 0;
		}
		if (posicionY < 0) {
			posicionY = 0;
		}

		marginParams.setMargins(posicionX, posicionY, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				marginParams);
		iv.setLayoutParams(layoutParams);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialogMarker(idEv);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.abs_menu_local_indoor_maps,
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Menu secundario.
		case R.id.switch_submenu_markers:
			if (isSingleMap()) {
				setMessage(R.string.indoor_maps_no_more_maps);
			} else {
				// The next map entry goes round in a loop: after the last level it returns to the
				// first one.
				img.setAnimation(AnimationUtils.makeOutAnimation(
						img.getContext(), true));

				// Pasamos al siguiente mapa/imperio.
				if (nextMap()) {
					nivelActual++;
				} else {
					nivelActual = 0; // Primer mapa/imperio.
				}

				// Actualizamos el titulo con información adicional.
				setActionBarTitle(setTextTitle(titulo, nivelActual + 1,
						mapas.length));

				loadImage(nivelActual);
				initMap();
				initImageWithMarkers(escala);
			}
			return true;
			// Menu secundario.
		case R.id.settings_submenu_markers:
			startActivity(settings);
			return true;
		case R.id.atras_submenu_markers:
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/**
	 * Metodo para interceptar el boton atras y finalizar la Activity.
	 *
	 * @param keyCode
	 *            El codigo del boton pulsado.
	 * @param event
	 *            El evento del boton pulsado.
	 * @return Si el evento ya ha sido tratado o es necesario llamar al siguiente
	 *         listener que lo tenga.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Metodo para calculcular la escala respecto a una imagen, su ancho y alto y
	 * la pantalla destino para que se ajuste para ella.
	 *
	 * @param fW
	 *            El ancho de la imagen inicial.
	 * @param fH
	 *            El alto de la imagen inicial.
	 * @param tW
	 *            El ancho de la pantalla destino.
	 * @param tH
	 *            El alto de la pantalla destino.
	 * @return El factor de escala como un float.
	 */
	private float calculateScale(int fW, int fH, int tW, int tH) {
		float fromWidth = fW;
		float fromHeight = fH;
		float toWidth = tW;
		float toHeight = tH;

		float scale;
		// When the image is wider for its height than the target, it is fitted by width. Otherwise
		// it is fitted by height, so the whole image fits. For a 2000x1000 image on a 480x800
		// target, 2.0 > 0.6, so scale = 480/2000 = 0.24.
		boolean scaleToFitWidth = (fromWidth / fromHeight) > toWidth / toHeight;
		if (scaleToFitWidth) {
			scale = toWidth / fromWidth;
		} else {
			scale = toHeight / fromHeight;
		}

		return scale;
	}

	private boolean nextMap() {
		// This is true on every level except the last one.
		if (nivelActual != mapas.length - 1) {
			return true;
		} else {
			return false;
		}
	}

	private boolean previousMap() {
		if (nivelActual != 0) {
			return true;
		} else {
			return false;
		}
	}

	private void setButtonsListener() {
		// Boton para ir atras.
		final ImageButton atras = (ImageButton) LocalIndoorMapsSherlockActivity.this
				.findViewById(R.id.previous);
		atras.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The previous and next buttons stop at the ends and show a message instead of
				// going round in a loop.
				if (previousMap()) {
					img.setAnimation(AnimationUtils.makeOutAnimation(
							img.getContext(), true));
					nivelActual--;
					// Actualizamos el titulo con información adicional.
					setActionBarTitle(setTextTitle(titulo, nivelActual + 1,
							mapas.length));

					loadImage(nivelActual);
					initMap();
					initImageWithMarkers(escala);
				} else {
					setMessage(R.string.indoor_maps_no_more_maps);
				}
			}
		});

		// Boton para ir adelante.
		final ImageButton adelante = (ImageButton) LocalIndoorMapsSherlockActivity.this
				.findViewById(R.id.next);
		adelante.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (nextMap()) {
					img.setAnimation(AnimationUtils.makeOutAnimation(
							img.getContext(), true));
					nivelActual++;
					// Actualizamos el titulo con información adicional.
					setActionBarTitle(setTextTitle(titulo, nivelActual + 1,
							mapas.length));

					loadImage(nivelActual);
					initMap();
					initImageWithMarkers(escala);
				} else {
					setMessage(R.string.indoor_maps_no_more_maps);
				}

			}
		});
	}

	/**
	 * Indicar si el mapa que mostramos tiene mas de un plano o no.
	 *
	 * @return Un booleano que indica si el mapa es unico o no.
	 */
	private boolean isSingleMap() {
		if (mapas.length == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Sacamos por pantalla un mensaje usando uno de los recursos definidos en la
	 * aplicacion.
	 *
	 * @param idString
	 *            El identificador del texto a mostrar por pantalla.
	 */
	private void setMessage(int idString) {
		Toast.makeText(LocalIndoorMapsSherlockActivity.this, idString,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Colocar el titulo de la Activity modificando la Action Bar.
	 *
	 * @param title
	 *            El texto a poner por pantalla.
	 */
	private void setActionBarTitle(String title) {
		setTitle(title);
	}

	/**
	 * Carga una imagen o un color de fondo a traves de las preferencias del
	 * usuario.
	 */
	private void loadBackground() {
		linRoot = (LinearLayout) this
				.findViewById(R.id.image_marker_root);
		AssetsUtils.loadBackground(false, linRoot, this,
				prefs.isBackgroundImageAColor(), prefs.getBackgroundColor(),
				prefs.getBackgroundImage());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Liberar los objetos, instancias o datos de la Activity. Esto facilita o
	 * forza la recoleccion por parte del recolector de basura.
	 */
	private void cleanLocalIndoorMaps() {
		titulo = null;
		mapas = null;
		ids = null;
		settings = null;
		bd = null;
		prefs = null;
		// Every entry is expected to be non-null here, since onCreate filled the whole array.
		for (int i = 0; i < marcadores.length; i++) {
			marcadores[i].cleanList();
		}
		marcadores = null;
		img = null;
		display = null;
		img1 = null;
		img2 = null;

		if (dialog != null) {
			dialog.cancel();
		}
		dialog = null;
		aIntent = null;
		attCategoryDialog = null;
		attTextDialog = null;
		attIcon = null;
		attButton = null;
		linRoot = null;
		if (touchListener != null) {
			touchListener.deallocListener();
			touchListener = null;
		}
		// The ad is destroyed even when ads were never enabled, with whatever adView and
		// adListener hold.
		AdManager.destroyAd(adView, adListener);
		adContainer = null;
	}
}
