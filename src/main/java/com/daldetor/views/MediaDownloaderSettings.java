/*
 * Lets the user choose which media groups (images, maps, audio) from a parsed media list to
 * download, then fetches them into storage folders given by AssetsUtils. onCreate parses the list,
 * shows a checkbox for each group that has content, and the download preference calls
 * startDownload once the connection status allows it. Each group runs as its own AsyncTask. When a
 * task finishes, its onPostExecute clears its own enabled flag and starts another group that is
 * still enabled, so the flags and the shared errores field carry state along the chain. The task
 * that ends the chain shows a success or failure toast and stops the preference's progress bar.
 */
package com.daldetor.views;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.parser.FilteredMediaList;
import com.daldetor.parser.FilteredMediaParser;
import com.daldetor.parser.MediaItem;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.SherelockPreferenceSettings;
import com.fennolin.guide.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaDownloaderSettings extends SherlockPreferenceActivity {

	/**
	 * Set from the launching intent's extra. When true, leaving through salir restores the default
	 * connection mode on prefs.
	 */
	private boolean firstTime = false;
	private Preferences prefs;
	private MediaDownloaderProgressPreference mddp;
	private FilteredMediaList mediaList;
	/**
	 * Base folders for images, maps and audio. Each download joins one of these with an item's
	 * local name and checks that the result stays inside it.
	 */
	private String PATH_LIG_SD;
	private String PATH_LIG_MAPS_SD;
	private String PATH_LIG_AUDIOS_SD;

	private CheckBoxPreference mediaCheck;
	private CheckBoxPreference mapCheck;
	private CheckBoxPreference audiosCheck;

	/**
	 * Per-group flags. onCreate sets all three true, the click listeners toggle them together with
	 * their checkbox, and checkItemsEnabled forces a flag false when its checkbox was removed.
	 * Each task clears its own flag in onPostExecute, which is what lets the chain of tasks end.
	 */
	private boolean mediaEnabled;
	private boolean mapEnabled;
	private boolean audioEnabled;

	/**
	 * Error flag shared by every download task and save helper. It is set on any failed item and
	 * never reset between chained tasks, so the final toast reports failures from all groups. The
	 * map and audio read loops stop as soon as it is set for the item being read.
	 */
	private boolean errores;

	/**
	 * Progress dialog of the task that is currently running. Each task's onPreExecute replaces it,
	 * and onDestroy cancels it.
	 */
	private ProgressDialog dialog;

	/**
	 * Divisor that turns byte counts into whole kilobytes for the map progress percentage.
	 */
	private final int KB = 1024;
	/**
	 * Key of the preference category from which the checkboxes of empty groups are removed.
	 */
	private final String DOWNLOADER_ITEMS = "downloaderItems";

	@Override
	public void onCreate(Bundle icicle) {
		setTheme(Utils.BASE_THEME);
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.media_downloader_settings);
		setTitle(R.string.media_downloader_title);
		
		// OUR SPECIAL CODE FOR HANDLING ICON TAPS
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		prefs = Preferences.getInstance(this);

		// The extras may be absent, in which case firstTime stays false.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			firstTime = b.getBoolean("firstTimeDownloadMedia");
			// The mode is switched to 2 only when the screen is opened for the first-time download
			// and the status is currently false. salir undoes this by applying the default
			// connection mode.
			if (firstTime && !prefs.getStatus()) {
				prefs.setPreferences(2);
			}
		}
		PATH_LIG_SD = AssetsUtils.getSDPath(this);
		PATH_LIG_MAPS_SD = AssetsUtils.getSDOSMapsPath(this);
		PATH_LIG_AUDIOS_SD = AssetsUtils.getSDAudioPath(this);
		prefs = Preferences.getInstance(this);
		errores = false;

		// With no SD card the list is never parsed, so mediaList stays null and the branch below
		// also finishes the activity.
		if (AssetsUtils.isSDCardEnabled()) {
			mediaList = getMediaList();
		} else {
			Toast.makeText(this, R.string.sd_not_available_download_images,
					Toast.LENGTH_LONG).show();
		}

		if (mediaList == null) {
			Toast.makeText(this, R.string.sd_not_available_download_images,
					Toast.LENGTH_LONG).show();
			salir();
		} else {
			/** Todo surgirá efecto cuando se pulse en descarga **/
			audioEnabled = true;
			mapEnabled = true;
			mediaEnabled = true;

			// The three flags are set before these calls because each init method copies its flag
			// into its checkbox's checked state.
			initCheckboxImages();
			initCheckboxMaps();
			initCheckboxAudios();
			initDialogPreference();
		}
	}

	/**
	 * Inicialización del CheckBox de las imágenes.
	 */
	private void initCheckboxImages() {
		mediaCheck = (CheckBoxPreference) findPreference("download_images");

		// When the bundle images config is 1 and the list has no images, the checkbox is removed
		// and set to null, which checkItemsEnabled reads as images disabled. In every other case
		// the checkbox shows the total image size and toggles mediaEnabled on click.
		if (prefs.getBundleImagesConfig() == 1) {
			if (getMediaList().isImagesToDownload() == false) {
				PreferenceCategory prefCat = (PreferenceCategory) findPreference(DOWNLOADER_ITEMS);
				prefCat.removePreference(mediaCheck);
				mediaCheck = null;
			} else {
				mediaCheck.setSummary(String.format(getResources().getString(
						R.string.media_size_download_images_preference),
						getMediaList().getTotalSizeImages()));
				mediaCheck
						.setTitle(R.string.media_files_download_images_preference);

				mediaCheck.setChecked(mediaEnabled);
				mediaCheck
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(
									Preference preference) {
								// The flag and the checkbox are toggled together so that
								// checkItemsEnabled later finds them in agreement.
								mediaEnabled = !mediaEnabled;
								mediaCheck.setChecked(mediaEnabled);
								return true;
							}
						});
			}
		} else {
			mediaCheck.setSummary(String.format(getResources().getString(
					R.string.media_size_download_images_preference),
					getMediaList().getTotalSizeImages()));
			mediaCheck
					.setTitle(R.string.media_files_download_images_preference);

			mediaCheck.setChecked(mediaEnabled);
			mediaCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					mediaEnabled = !mediaEnabled;
					mediaCheck.setChecked(mediaEnabled);
					return true;
				}
			});
		}
	}

	/**
	 * Inicialización del CheckBox de los mapas.
	 */
	private void initCheckboxMaps() {
		mapCheck = (CheckBoxPreference) findPreference("download_maps");

		// Same pattern as images, but with no config check: the maps checkbox is removed and
		// nulled whenever the list has no maps to download.
		if (getMediaList().isMapsToDownload() == true) {
			mapCheck.setSummary(String.format(getResources().getString(
					R.string.media_size_download_images_preference),
					getMediaList().getTotalSizeMap()));
			mapCheck.setTitle(R.string.maps_download_images_preference);

			mapCheck.setChecked(mapEnabled);
			mapCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					mapEnabled = !mapEnabled;
					mapCheck.setChecked(mapEnabled);
					return true;
				}
			});
		} else {
			PreferenceCategory prefCat = (PreferenceCategory) findPreference(DOWNLOADER_ITEMS);
			prefCat.removePreference(mapCheck);
			mapCheck = null;
		}

	}

	/**
	 * Inicialización del progressBar de descarga.
	 */
	private void initDialogPreference() {
		mddp = (MediaDownloaderProgressPreference) findPreference("downloadButton");

		mddp.setTitle(R.string.title_start_download_images_preference);
		mddp.setSummary(String.format(getResources().getString(
				R.string.folder_download_images_preference), AssetsUtils
				.getRootPath(this)));

		// A click starts downloads only when the prefs status is true and at least one group is
		// enabled. With a false status it shows the preferences error and opens the settings
		// screen instead. Returning false leaves the default click handling in place.
		mddp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Comprobamos el estado
				if (prefs.getStatus()) {
					if (checkItemsEnabled()) {
						startDownload();
					} else {
						Toast.makeText(MediaDownloaderSettings.this,
								R.string.noDownloadSel, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					prefs.messageError();
					startActivity(new Intent(MediaDownloaderSettings.this,
							SherelockPreferenceSettings.class));
				}
				return false;
			}
		});
	}

	/**
	 * Sobreescribe el método de creación del menú de configuración para añadir
	 * el menú de Mapa mediaDownloader como menú original
	 * 
	 * @param menu
	 *            El menú donde se debe añadir al menu de preferencias.
	 * @return si pudo crear el menú.
	 **/
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menupreferences3, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sobreescribe la funcionalidad de pulsación sobre el menú de preferencias.
	 * 
	 * @param featureId
	 *            identificador de la acción.
	 * @param item
	 *            el valor del ItemMenu al que se ha hecho click.
	 * @return si se ha ejecutado algún método.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret;
		// The home icon and the menu's back item both leave through salir, so the first-time
		// connection mode is restored either way.
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.atras_menupref3:
			ret = true;
			salir();
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed and routed through salir for the same reason.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			salir();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void salir() {
		if (firstTime) {
			prefs.setPreferences(prefs.getDefaultConnexionMode());
		}
		finish();
	}

	public void onDestroy() {
		// Resources are released before the superclass teardown. The dialog is cancelled so it
		// does not outlive the activity.
		cleanMediaDownloaderSettings();
		super.onDestroy();
		unbindDrawables(findViewById(R.layout.media_downloader_settings));
	}

	/**
	 * Walks the view tree depth-first, detaching background drawable callbacks and then removing
	 * the children of each ViewGroup. A null view is ignored.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				// Children are visited before removeAllViews, since this loop depends on
				// getChildCount and getChildAt.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Libera los recursos del activity.
	 */
	private void cleanMediaDownloaderSettings() {
		prefs = null;
		if (dialog != null) {
			dialog.cancel();
		}

		// The three item lists are cleared before the reference is dropped. A later getMediaList
		// call would parse the XML again.
		if (mediaList != null) {
			mediaList.clearImagesList();
			mediaList.clearMapsList();
			mediaList.clearAudiosList();
			mediaList = null;
		}

		prefs = null;
		mediaCheck = null;
		mapCheck = null;
		audiosCheck = null;
		mddp = null;
	}

	/**
	 * Downloads the whole body of address into one array sized by the Content-Length header.
	 * Returns null if any step throws, including OutOfMemoryError.
	 */
	public byte[] downloadFile(String address) {
		int read = 0;
		InputStream is = null;
		URL url = null;
		HttpURLConnection conn = null;
		byte bs[] = null;
		try {
			url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			int length = conn.getContentLength();
			is = (InputStream) url.getContent();
			bs = new byte[length];
			int downloaded = 0;
			// Reads in about 100 chunks. For a length of 1050, buffersize is ceil(10.5) = 11, so
			// the loop reads 11 bytes at a time until 11 or fewer remain, then reads exactly the
			// rest.
			int buffersize = (int) Math.ceil(length / 100.00);
			while (downloaded < length) {
				if (length < buffersize) {
					read = is.read(bs, downloaded, length);
				} else {
					if (length - downloaded <= buffersize) {
						read = is.read(bs, downloaded, length - downloaded);
					} else {
						read = is.read(bs, downloaded, buffersize);
					}
				}
				// A stream that ends before length bytes arrive is turned into an IOException, so
				// the caller gets null rather than a partly filled array.
				if (read == -1) {
					throw new IOException("Unexpected end of stream");
				}
				downloaded += read;
			}
			is.close();
			return bs;
		} catch (MalformedURLException mue) {
			Log.e("doInBackground", "Malformed exception: " + mue.toString());
		} catch (java.io.IOException ioe) {
			Log.e("doInBackground", "IOException: " + ioe.toString());
		} catch (Exception e) {
			Log.e("doInBackground", "Exception: " + e.toString());
		} catch (OutOfMemoryError ome) {
			Log.e("doInBackground", "Exception: " + ome.toString());
		}
		return null;
	}

	public void saveToSDCard(Bitmap bm, String fullName, String title,
			String description) {
		// Writing goes through AssetsUtils only when storage is mounted read-write. Read-only and
		// every other state both count as an error.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// The result of AssetsUtils.saveFile is OR-ed into errores.
			errores |= AssetsUtils.saveFile(this, 60, prefs, bm, fullName,
					title, description, true);
		} else {
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				errores = true;
			} else {
				errores = true;
			}
		}
	}

	public void saveFileToSDCard(byte[] bytes, String fullName, String title,
			String description) {
		// Same storage check as saveToSDCard, but here the bytes are written by saveFile through
		// the media store.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			saveFile(bytes, fullName, title, description);
		} else {
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				errores = true;
			} else {
				errores = true;
			}
		}
	}

	/**
	 * Copia un Bitmap a la SDCard.
	 * 
	 * @param bm
	 *            el bitmap a guardar.
	 * @param fullName
	 *            el path donde guarda la imagen.
	 * @param title
	 *            el título de la imágen.
	 * @param description
	 *            el tipo MIME de la imágen.
	 */
	public void copyToSDCard(Bitmap bm, String fullName, String title,
			String description) {
		try {
			// A null bitmap, such as one from a failed download, is recorded as an error instead
			// of being passed on. Any exception thrown while saving also sets errores.
			if (bm != null) {
				saveToSDCard(bm, fullName, title, description);
			} else {
				errores = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errores = true;
		}
	}

	/**
	 * Copia un array de bytes a la SDCard.
	 * 
	 * @param bytes
	 *            los bytes a guardar.
	 * @param fullName
	 *            el path donde guarda el fichero.
	 * @param title
	 *            el título del fichero.
	 * @param description
	 *            el tipo MIME del fichero.
	 */
	public void copyFileToSDCard(byte[] bytes, String fullName, String title,
			String description) {
		try {
			// A null array is counted as an error. Exceptions from the save path are caught here
			// and set errores.
			if (bytes != null) {
				saveFileToSDCard(bytes, fullName, title, description);
			} else {
				errores = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errores = true;
		}
	}

	/**
	 * Comprueba si exite el fichero.
	 * 
	 * @param path
	 *            el path a buscar.
	 * @return si existe o no el path.
	 */
	private boolean existsFile(String path) {
		// Used by the image task to skip files already present when encryption is off.
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Comprueba que el path queda dentro de la carpeta base.
	 * 
	 * @param base
	 *            la carpeta base.
	 * @param path
	 *            el path a comprobar.
	 * @return si el path está dentro de la carpeta base.
	 */
	private boolean isInsideFolder(String base, String path) {
		// Both paths are made canonical so that ".." and links are resolved before comparing. For
		// base "/sdcard/app" and name "../x.jpg", the target becomes "/sdcard/x.jpg" and the check
		// fails. The trailing separator stops "/sdcard/app2/x.jpg" from matching "/sdcard/app".
		// Any IOException counts as outside the folder.
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Crea un fichero de salida con buffer.
	 * 
	 * @param fullName
	 *            el path a crear.
	 * @param title
	 *            el título de la imágen.
	 * @param description
	 *            el tipo MIME de la imágen.
	 * @return un buffer de salida a escribir.
	 */
	private BufferedOutputStream createOutputFile(String fullName,
			String title, String description) {
		// Creates the file at fullName, where its readers look for it, and returns a buffered
		// stream to it. On any failure errores is set and null is returned; writeOutputFile and
		// closeOutputFile both accept null.
		BufferedOutputStream buffOutStream = null;
		try {
			OutputStream outStream = new FileOutputStream(fullName);
			buffOutStream = new BufferedOutputStream(outStream);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			errores = true;
		} catch (Exception e) {
			e.printStackTrace();
			errores = true;
		}
		return buffOutStream;
	}

	/**
	 * Escribe en el buffer bytes que se han leído.
	 * 
	 * @param outStream
	 *            el buffer donde escribir.
	 * @param bytes
	 *            los bytes leídos de la descarga.
	 * @param read
	 *            los bytes que se han leído.
	 */
	private void writeOutputFile(BufferedOutputStream outStream, byte[] bytes,
			int read) {
		// A read of -1 or a null stream writes nothing. Each chunk is flushed right after it is
		// written.
		if (read != -1 && outStream != null) {
			try {
				outStream.write(bytes, 0, read);
				outStream.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
				errores = true;
			}
		}
	}

	/**
	 * Cierra el fichero de salida creado.
	 * 
	 * @param outStream
	 *            el buffer a cerrar.
	 */
	private void closeOutputFile(BufferedOutputStream outStream) {
		// A null stream is skipped, so callers can close whatever createOutputFile returned. A
		// failed close counts as an error for the item.
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				errores = true;
			}
		}
	}

	/**
	 * Guarda un array de bytes en la SDCard.
	 * 
	 * @param bytes
	 *            el Array de bytes que descargó del servidor.
	 * @param path
	 *            el path donde guarda la imagen.
	 * @param title
	 *            el título de la imágen.
	 * @param description
	 *            el tipo MIME de la imágen.
	 */
	private void saveFile(byte[] bytes, String path, String title,
			String description) {
		// Inserts a row into the external images table with the path, title, current time and MIME
		// type. All bytes are then written through the stream that the content resolver opens for
		// that row's URI.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DATA, new File(path).toString());
		values.put(MediaStore.Images.ImageColumns.TITLE, title);
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, description);
		Uri uri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			OutputStream outStream = getContentResolver()
					.openOutputStream(uri);
			outStream.write(bytes);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			errores = true;
		} catch (IOException ex) {
			ex.printStackTrace();
			errores = true;
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Each flag is forced to false when its checkbox was removed, and set true when its checkbox
	 * exists and is checked. When the checkbox exists but is unchecked, the flag keeps the value
	 * the click listener gave it. Returns true if any group is enabled.
	 */
	public boolean checkItemsEnabled() {
		boolean ret;
		if (mediaCheck != null) {
			if (mediaCheck.isChecked()) {
				mediaEnabled = mediaCheck.isChecked();
			}
		} else {
			mediaEnabled = false;
		}

		if (mapCheck != null) {
			if (mapCheck.isChecked()) {
				mapEnabled = mapCheck.isChecked();
			}
		} else {
			mapEnabled = false;
		}

		if (audiosCheck != null) {
			if (audiosCheck.isChecked()) {
				audioEnabled = audiosCheck.isChecked();
			}
		} else {
			audioEnabled = false;
		}

		if (mapEnabled || mediaEnabled || audioEnabled) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public void startDownload() {
		if (mddp != null) {
			mddp.startProgressBar();
		}

		// Only the first enabled group is started here, in the order images, maps, audio. The
		// remaining groups are started by each task's onPostExecute.
		if (mediaEnabled) {
			ImageAsyncDownloader imageAsync = new ImageAsyncDownloader(this);
			imageAsync.execute(getMediaList().getImageMediaItems());
		} else {
			if (mapEnabled) {
				MapsAsyncDownloader mapsAsync = new MapsAsyncDownloader(this);
				mapsAsync.execute(getMediaList().getMapMediaItems());
			} else {
				if (audioEnabled) {
					AudiosAsyncDownloader audiosAsync = new AudiosAsyncDownloader(
							this);
					audiosAsync.execute(getMediaList().getAudioMediaItems());
				}
			}
		}
	}

	/**
	 * Inicialización del CheckBox de los audios.
	 */
	private void initCheckboxAudios() {
		audiosCheck = (CheckBoxPreference) findPreference("download_audios");

		// Same pattern as maps: the audio checkbox is removed and nulled when the list has no
		// audio to download.
		if (getMediaList().isAudiosToDownload() == true) {
			audiosCheck.setSummary(String.format(getResources().getString(
					R.string.media_size_download_audios_preference),
					getMediaList().getTotalSizeAudios()));
			audiosCheck
					.setTitle(R.string.media_files_download_audios_preference);

			audiosCheck.setChecked(audioEnabled);
			audiosCheck
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							audioEnabled = !audioEnabled;
							audiosCheck.setChecked(audioEnabled);
							return true;
						}
					});
		} else {
			PreferenceCategory prefCat = (PreferenceCategory) findPreference(DOWNLOADER_ITEMS);
			prefCat.removePreference(audiosCheck);
			audiosCheck = null;
		}

	}

	/**
	 * Calcula los ítems que se podrán descargar según el lenguaje de audio
	 * devuelve el número de ítems.
	 * 
	 * @param items
	 *            el array de ítems.
	 * @param lang
	 *            el lenguaje en el que debe buscar.
	 * @return el número de ítems encontrados.
	 */
	private int calcularItemsToDownload(MediaItem[] items, String lang) {
		// Counts the items of any file type whose audio language is null or equals prefs' default
		// language. For three items with languages null, the default and another one, the count is
		// 2. A null array gives 0.
		int k = 0;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if ((items[i].getAudioLang() == null)
						|| (items[i].getAudioLang()
								.equals(prefs.getDefaultLanguage()))) {
					k++;
				}
			}
		}
		return k;
	}
	
	/**
	 * Obtiene la lista de imágenes para descargar.
	 * 
	 * @return el obtejo FilteredMediaList.
	 */
	private FilteredMediaList getMediaList() {
		// Parses the media XML on first use and caches the result in mediaList. Later calls return
		// the same object until cleanup sets it to null.
		if (mediaList == null) {
			FilteredMediaParser mediaParser = new FilteredMediaParser(this);
			mediaList = mediaParser.parserMediaXML();
		}
		return mediaList;
	}

	/**
	 * Downloads items of file type 1 whose audio language is null or matches the default language
	 * into the audio folder, streaming each one in 4096-byte chunks to its file.
	 */
	private class AudiosAsyncDownloader extends
			AsyncTask<MediaItem, Float, byte[]> {

		private Context context = null;

		public AudiosAsyncDownloader(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage(String.format(getResources().getString(
					R.string.text_dialog_download_audios), getMediaList()
							.getTotalSizeAudios(), PATH_LIG_SD));
			dialog.setTitle(R.string.title_dialog_download_audios);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			dialog.show();
		}

		@Override
		protected byte[] doInBackground(MediaItem... arrayItems) {

			byte[] bytes = null;
			int i = 0;
			// The dialog maximum is the number of items that pass the language rule. The progress
			// value is the array position i + 1 of each processed item.
			dialog.setMax(calcularItemsToDownload(arrayItems,
					prefs.getDefaultLanguage()));
			while (i < arrayItems.length && !isCancelled()) {
				dialog.setProgress(0);

				try {
					if (arrayItems[i].getTypeFile() == 1) {
						if (audioEnabled
								&& ((arrayItems[i].getAudioLang() == null) || arrayItems[i]
										.getAudioLang().equals(
												prefs.getDefaultLanguage()))) {
							String path = PATH_LIG_AUDIOS_SD
									+ arrayItems[i].getLocalNameImage();
							// Names that resolve outside the audio folder are skipped and counted
							// as errors.
							if (!isInsideFolder(PATH_LIG_AUDIOS_SD, path)) {
								errores = true;
								i++;
								continue;
							}
							BufferedOutputStream buffOutStream = null;
							InputStream is = null;
							// Earlier errors are saved and errores is cleared, so the read loop's
							// !errores test reacts only to failures of this item. The finally
							// block ORs the saved value back in.
							boolean erroresPrevios = errores;
							errores = false;
							try {
								buffOutStream = createOutputFile(path,
										arrayItems[i].getLocalNameImage(),
										arrayItems[i].getMimeType());
								URL url = new URL(arrayItems[i].getUrlImage());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								int length = conn.getContentLength();
								is = (InputStream) url.getContent();
								byte[] bs = new byte[4096];
								int downloaded = 0;
								int read = 0;
								// Stops when the expected length is reached, the task is
								// cancelled, the status turns false, or an error is
								// flagged for this item.
								while (downloaded < length && !isCancelled()
										&& prefs.getStatus() && !errores) {
									// For a length of 10000, the reads are 4096, then 4096, then
									// the remaining 1808 bytes. A body shorter than 4096 bytes is
									// requested in one read of its full length.
									if (length < bs.length) {
										read = is.read(bs, 0, length);
									} else {
										if (length - downloaded <= bs.length) {
											read = is.read(bs, 0, length
													- downloaded);
										} else {
											read = is.read(bs, 0, bs.length);
										}
									}
									if (read == -1) {
										errores = true;
										break;
									}
									downloaded += read;
									writeOutputFile(buffOutStream, bs, read);
								}
								if (conn != null) {
									conn.disconnect();
								}
								// A status that turns false during the download marks the item as
								// failed.
								if (!prefs.getStatus()) {
									errores = true;
								}
							} catch (MalformedURLException mue) {
								Log.e("doInBackground",
										"Malformed exception: "
												+ mue.toString());
							} catch (java.io.IOException ioe) {
								Log.e("doInBackground",
										"IOException: " + ioe.toString());
								errores = true;
							} catch (Exception e) {
								Log.e("doInBackground",
										"Exception: " + e.toString());
							} catch (OutOfMemoryError ome) {
								Log.e("doInBackground",
										"Exception: " + ome.toString());
							} finally {
								// This runs on every path, so the output file and input stream are
								// closed even after an exception, and earlier errors are never
								// lost.
								errores = errores || erroresPrevios;
								closeOutputFile(buffOutStream);
								if (is != null) {
									is.close();
								}
							}
							publishProgress((float) (i + 1));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
			return bytes;
		}

		/**
		 * Converts the float position sent from doInBackground into the dialog's integer progress.
		 */
		protected void onProgressUpdate(Float... valores) {
			int p = Math.round(valores[0]);

			if (dialog != null) {
				dialog.setProgress(p);
			}
		}

		/**
		 * The audio flag is cleared first. Images and maps are then started if still enabled. When
		 * maps is not enabled, this task reports the combined errores result and stops the
		 * progress bar.
		 */
		protected void onPostExecute(byte[] result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// Lanzamos el resto
			audioEnabled = false;
			if (mediaEnabled) {
				ImageAsyncDownloader imageAsync = new ImageAsyncDownloader(
						MediaDownloaderSettings.this);
				imageAsync.execute(getMediaList().getImageMediaItems());
			}
			if (mapEnabled) {
				MapsAsyncDownloader mapAsync = new MapsAsyncDownloader(
						MediaDownloaderSettings.this);
				mapAsync.execute(getMediaList().getMapMediaItems());
			} else {
				if (!errores) {
					Toast.makeText(MediaDownloaderSettings.this,
							R.string.not_error_download_images,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MediaDownloaderSettings.this,
							R.string.error_download_images, Toast.LENGTH_LONG)
							.show();
				}
				if (mddp != null) {
					mddp.stopProgressBar();
				}
			}

		}

		/**
		 * Cancelling from the dialog shows the cancel toast and stops the progress bar without
		 * starting any later group.
		 */
		public void onCancelled() {
			Toast.makeText(MediaDownloaderSettings.this,
					R.string.cancel_download_images, Toast.LENGTH_LONG).show();
			if (mddp != null) {
				mddp.stopProgressBar();
			}
		}
	}

	/**
	 * Downloads items of file type 0 as bitmaps into the image folder through AssetsUtils, one
	 * item at a time.
	 */
	private class ImageAsyncDownloader extends AsyncTask<MediaItem, Float, Bitmap> {

		private Context context = null;

		public ImageAsyncDownloader(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage(String.format(context.getResources().getString(
					R.string.text_dialog_download_images),
					getMediaList().getTotalSizeImages(), PATH_LIG_SD));
			dialog.setTitle(R.string.title_dialog_download_images);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			dialog.setProgress(0);
			// The maximum is the list's image count, while progress uses the position across the
			// whole array.
			dialog.setMax(getMediaList().getImagesCount());
			dialog.show();
		}

		@Override
		protected Bitmap doInBackground(MediaItem... arrayItems) {
			
			Bitmap bytes = null;
			int i = 0;
			while (i < arrayItems.length && !isCancelled()) {
				try {
					if (arrayItems[i].getTypeFile() == 0) {
						if (mediaEnabled) {
							String path = PATH_LIG_SD
									+ arrayItems[i].getLocalNameImage();
							if (!isInsideFolder(PATH_LIG_SD, path)) {
								errores = true;
								i++;
								continue;
							}
							if (prefs != null) {
								if (prefs.getStatus()) {
									// With encryption enabled, each image is downloaded again even
									// if its file exists. Otherwise an existing file at path is
									// left as it is and is not counted as an error.
									if (prefs.isEncriptationEnabled()) {
										bytes = AssetsUtils
												.downloadImage(arrayItems[i]
														.getUrlImage());
										copyToSDCard(
												bytes,
												path,
												arrayItems[i]
														.getLocalNameImage(),
												arrayItems[i].getMimeType());
									} else {
										if (!existsFile(path)) {
											bytes = AssetsUtils
													.downloadImage(arrayItems[i]
													.getUrlImage());
											copyToSDCard(
													bytes,
													path,
													arrayItems[i]
															.getLocalNameImage(),
													arrayItems[i].getMimeType());
										}
									}
								} else {
									// A false status marks the item as failed without downloading
									// it.
									errores = true;
								}
							}
						}
					}
					// Progress is published for every item, including items of other types and
					// items that were skipped.
					publishProgress((float) (i + 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
			return bytes;
		}

		protected void onProgressUpdate(Float... valores) {
			int p = Math.round(valores[0]);

			if (dialog != null) {
				dialog.setProgress(p);
			}
		}

		/**
		 * Marks media as downloaded in prefs and clears the image flag. It then starts maps, or
		 * else audio, or else reports the combined result and stops the progress bar.
		 */
		protected void onPostExecute(Bitmap result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (prefs != null) {
				prefs.setMediaDownloaded(true);
			}
			// Lanzamos el resto
			mediaEnabled = false;
			if (mapEnabled) {
				MapsAsyncDownloader mapsAsync = new MapsAsyncDownloader(
						MediaDownloaderSettings.this);
				mapsAsync.execute(getMediaList().getMapMediaItems());
			} else {
				if (audioEnabled) {
					AudiosAsyncDownloader audiosAsync = new AudiosAsyncDownloader(
							MediaDownloaderSettings.this);
					audiosAsync.execute(getMediaList().getAudioMediaItems());
				} else {
					if (!errores) {
						Toast.makeText(MediaDownloaderSettings.this,
								R.string.not_error_download_images,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MediaDownloaderSettings.this,
								R.string.error_download_images,
								Toast.LENGTH_LONG).show();
					}
					if (mddp != null) {
						mddp.stopProgressBar();
					}
				}
			}
		}

		public void onCancelled() {
			Toast.makeText(MediaDownloaderSettings.this,
					R.string.cancel_download_images, Toast.LENGTH_LONG).show();
			if (mddp != null) {
				mddp.stopProgressBar();
			}
		}
	}

	/**
	 * Downloads items of file type 2 into the maps folder in 4096-byte chunks. The dialog shows
	 * the percentage of the current file rather than a count of items.
	 */
	private class MapsAsyncDownloader extends
			AsyncTask<MediaItem, Integer, byte[]> {

		private Context context = null;

		public MapsAsyncDownloader(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage(String.format(context.getResources().getString(
					R.string.text_dialog_download_maps),
					getMediaList().getTotalSizeMap(), PATH_LIG_MAPS_SD));
			dialog.setTitle(R.string.title_dialog_download_images);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			dialog.setProgress(0);
			dialog.setMax(100);
			dialog.show();
		}

		@Override
		protected byte[] doInBackground(MediaItem... arrayItems) {

			byte[] bytes = null;
			int i = 0;
			while (i < arrayItems.length && !isCancelled()) {
				try {
					if (arrayItems[i].getTypeFile() == 2) {
						if (mapEnabled) {
							String path = PATH_LIG_MAPS_SD
									+ arrayItems[i].getLocalNameImage();
							if (!isInsideFolder(PATH_LIG_MAPS_SD, path)) {
								errores = true;
								i++;
								continue;
							}
							BufferedOutputStream buffOutStream = null;
							InputStream is = null;
							// Same per-item error reset as in the audio task, so one failed map
							// stops only its own read loop.
							boolean erroresPrevios = errores;
							errores = false;
							try {
								buffOutStream = createOutputFile(path,
										arrayItems[i].getLocalNameImage(),
										arrayItems[i].getMimeType());
								URL url = new URL(arrayItems[i].getUrlImage());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								int length = conn.getContentLength();
								is = (InputStream) url.getContent();
								byte[] bs = new byte[4096];
								int downloaded = 0;
								int read = 0;
								while (downloaded < length && !isCancelled()
										&& prefs.getStatus() && !errores) {
									if (length < bs.length) {
										read = is.read(bs, 0, length);
									} else {
										if (length - downloaded <= bs.length) {
											read = is.read(bs, 0, length
													- downloaded);
										} else {
											read = is.read(bs, 0, bs.length);
										}
									}
									if (read == -1) {
										errores = true;
										break;
									}
									downloaded += read;
									// The percentage is computed from whole kilobytes. For a
									// length of 2,048,000 bytes and 1,024,000 downloaded, (1000 *
									// 100) / 2000 = 50.
									publishProgress((downloaded / KB * 100) / (length / KB));
									writeOutputFile(buffOutStream, bs, read);
								}
								if (conn != null) {
									conn.disconnect();
								}
								if (!prefs.getStatus()) {
									errores = true;
								}
							} catch (MalformedURLException mue) {
								Log.e("doInBackground",
										"Malformed exception: "
												+ mue.toString());
							} catch (java.io.IOException ioe) {
								Log.e("doInBackground",
										"IOException: " + ioe.toString());
								errores = true;
							} catch (Exception e) {
								Log.e("doInBackground",
										"Exception: " + e.toString());
							} catch (OutOfMemoryError ome) {
								Log.e("doInBackground",
										"Exception: " + ome.toString());
							} finally {
								errores = errores || erroresPrevios;
								closeOutputFile(buffOutStream);
								if (is != null) {
									is.close();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
			return bytes;
		}

		protected void onProgressUpdate(Integer... valores) {
			if (dialog != null) {
				dialog.setProgress(valores[0]);
			}
		}

		/**
		 * Clears the map flag, then starts images, or else audio, or else reports the combined
		 * result and stops the progress bar.
		 */
		protected void onPostExecute(byte[] result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Lanzamos el resto
			mapEnabled = false;
			if (mediaEnabled) {
				ImageAsyncDownloader imageAsync = new ImageAsyncDownloader(
						MediaDownloaderSettings.this);
				imageAsync.execute(getMediaList().getImageMediaItems());
			} else {
				if (audioEnabled) {
					AudiosAsyncDownloader audiosAsync = new AudiosAsyncDownloader(
							MediaDownloaderSettings.this);
					audiosAsync.execute(getMediaList().getAudioMediaItems());
				} else {
					if (!errores) {
						Toast.makeText(MediaDownloaderSettings.this,
								R.string.not_error_download_images,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MediaDownloaderSettings.this,
								R.string.error_download_images,
								Toast.LENGTH_LONG).show();
					}
					if (mddp != null) {
						mddp.stopProgressBar();
					}
				}
			}
		}

		/**
		 * Shows the cancel toast and stops the progress bar. No later group is started after a
		 * cancelled map download.
		 */
		public void onCancelled() {
			Toast.makeText(MediaDownloaderSettings.this,
					R.string.cancel_download_images, Toast.LENGTH_LONG).show();
			if (mddp != null) {
				mddp.stopProgressBar();
			}
		}
	}
}
