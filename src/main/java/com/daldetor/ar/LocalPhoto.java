package com.daldetor.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.dalvitor.sdk.ARviewer.Types.Photo;

/**
 * Clase que hereda de Photo y carga las imágenes de la foto en local
 *
 */
public class LocalPhoto extends Photo {

	/*Bitmap de la imagen de la foto*/
	private Bitmap localBitmap = null;
	/*Bitmap de la imagen del thumb de la foto*/
	private Bitmap localBitmapThumb = null;
	/**
	 * Needed to read assets and preferences; the constructor without context leaves it null, so
	 * lazy loading then has no context.
	 */
	private Context context = null;
	private String localPathThumb = null;
	private String localPath = null;
	
	/**
	 * Photo is serializable; bitmaps and context here are not written to disk by this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor sin el contexto
	 * @param pos: id en db
	 * @param latitude: latitud posicionamiento
	 * @param longitude: longitud posicionamiento
	 * @param altitude altitud de posicionamiento
	 * @param radius: radio donde se pasa a estar dentro
	 * @param name: nombre de la foto
	 * @param description: descripción de la foto
	 * @param distance: distancia de la foto al aparato
	 */
	public LocalPhoto(
			Integer pos,
			Double latitude,
			Double longitude,
			Double altitude,
			Double radius,
			String name,
			String description,
			Double distance)
	{
		// No context, paths or bitmaps are set, so images can only come from later setters.
		super(pos,
				  latitude,
					longitude,
					altitude,
					radius,
					name,
					description,
					null,
					null,
					null,
					null,
					distance);
	}

	/**
	 * Constructor con el contexto para usar assets
	 * @param pos: id en db
	 * @param latitude: latitud posicionamiento
	 * @param longitude: longitud posicionamiento
	 * @param altitude altitud de posicionamiento
	 * @param radius: radio donde se pasa a estar dentro
	 * @param name: nombre de la foto
	 * @param description: descripción de la foto
	 * @param distance: distancia de la foto al aparato
	 * @param cntxt: contexto de la app
	 */
	public LocalPhoto(
			Integer pos,
			Double latitude,
			Double longitude,
			Double altitude,
			Double radius,
			String name,
			String description,
			Double distance,
			Context cntxt)
	{
		super(pos,
				  latitude,
					longitude,
					altitude,
					radius,
					name,
					description,
					null,
					null,
					null,
					null,
					distance);
		// Only the context is kept; paths stay null until setLocalPath is called.
		context = cntxt;
	}

	/**
	 * Constructor con los bitmaps de la foto
	 * @param pos: id en db
	 * @param latitude: latitud posicionamiento
	 * @param longitude: longitud posicionamiento
	 * @param altitude altitud de posicionamiento
	 * @param radius: radio donde se pasa a estar dentro
	 * @param name: nombre de la foto
	 * @param description: descripción de la foto
	 * @param url: url de la foto
	 * @param distance: distancia de la foto al aparato
	 * @param image: imagen de la foto original
	 * @param iconThumb: bitmap del thumb de la foto
	 * @param cntxt: contexto de la app
	 */
	public LocalPhoto(
			Integer pos,
			Double latitude,
			Double longitude,
			Double altitude,
			Double radius,
			String name,
			String description,
			String url,
			Double distance,
			Bitmap image,
			Bitmap iconThumb,
			Context cntxt)
	{
		super(pos,
			  latitude,
			  longitude,
			  altitude,
			  radius,
			  name,
			  description,
			  url,
			  null,
			  null,
			  null,
			  distance);
		// Preloaded bitmaps are returned as they are and never read again from disk.
		localBitmap = image;
		localBitmapThumb = iconThumb;
		context = cntxt;
	}
	
	/**
	 * Constructor con las rutas de las imágenes de la foto
	 * @param pos: id en db
	 * @param latitude: latitud posicionamiento
	 * @param longitude: longitud posicionamiento
	 * @param altitude altitud de posicionamiento
	 * @param radius: radio donde se pasa a estar dentro
	 * @param name: nombre de la foto
	 * @param description: descripción de la foto
	 * @param distance: distancia de la foto al aparato
	 * @param image: path de la imagen original
	 * @param iconThumb: path del thumb de la foto
	 * @param cntxt: contexto de la app
	 */
	public LocalPhoto(
			Integer pos,
			Double latitude,
			Double longitude,
			Double altitude,
			Double radius,
			String name,
			String description,
			Double distance,
			String image, String iconThumb,
			Context cntxt){
		super(pos,
				  latitude,
					longitude,
					altitude,
					radius,
					name,
					description,
					null,
					null,
					null,
					null,
					distance);
		context = cntxt;
		// Paths are loaded lazily by the getters, so building many nodes stays cheap.
		localPathThumb = iconThumb;
		localPath = image;
	}

	/**
	 * Constructor con los bitmaps y las rutas de las imágenes de la foto
	 * @param pos: id en db
	 * @param latitude: latitud posicionamiento
	 * @param longitude: longitud posicionamiento
	 * @param altitude altitud de posicionamiento
	 * @param radius: radio donde se pasa a estar dentro
	 * @param name: nombre de la foto
	 * @param description: descripción de la foto
	 * @param url: url de la foto
	 * @param distance: distancia de la foto al aparato
	 * @param image: bitmap imagen original
	 * @param iconThumb: bitmap imagen thumb
	 * @param imagePath: path imagen original
	 * @param pathThumb: path imagen thumb
	 * @param cntxt: contexto de la app
	 */
	public LocalPhoto(
			Integer pos,
			Double latitude,
			Double longitude,
			Double altitude,
			Double radius,
			String name,
			String description,
			String url,
			Double distance,
			Bitmap image,
			Bitmap iconThumb,
			String imagePath,
			String pathThumb,
			Context cntxt)
	{
		super(pos,
			  latitude,
			  longitude,
			  altitude,
			  radius,
			  name,
			  description,
			  url,
			  null,
			  null,
			  null,
			  distance);
		// With both given, the bitmaps win; the paths are used only after a clear call empties a
		// bitmap.
		localBitmap = image;
		localBitmapThumb = iconThumb;
		context = cntxt;
		localPathThumb = pathThumb;
		localPath = imagePath;
	}
	
	// related to photothumb
	public boolean isBitmapPhotoThumb(){
		// Only reports whether the thumb is in memory; it never loads it.
		return (localBitmapThumb != null);
	}

	public Bitmap getBitmapPhotoThumb(){
		// The thumb is loaded once and cached; a failure leaves it null, so the next call tries
		// again.
		if (localBitmapThumb == null) {
			try {
				localBitmapThumb = AssetsUtils.getBitmapFromAssets(context, localPathThumb);
			} catch (Exception e) {
				Log.e("Photo", "", e);
				localBitmapThumb = null;
			}
			catch (OutOfMemoryError oome) {
				Log.e("Photo", "", oome);
				localBitmap = null;
			}
		}
		return localBitmapThumb;
	}

	public void clearBitmapPhotoThumb() {
		// Frees memory; the next getBitmapPhotoThumb reads it again from assets.
		localBitmapThumb = null;
	}

	// related to photo
	public void clearBitmapPhoto() {
		// Frees the full image; getBitmapPhoto reloads it from the path on demand.
		localBitmap = null;
	}

    public boolean isBitmapPhoto(){
        // Only reports whether the full image is cached; it does not trigger a load.
        return (localBitmap != null);
    }
    
	public Bitmap getBitmapPhoto(){
		// Cached after the first successful load; on failure null is returned and the next call
		// retries.
		if (localBitmap == null) {
			try {
				// The encryption flag is read from preferences on every load, so a changed setting
				// applies to the next read.
				localBitmap = AssetsUtils.getBitmapImageInSDOrAssets(context, localPath,Preferences.getInstance(context).isEncriptationEnabled());
			} catch (Exception e) {
				Log.e("Photo", "", e);
				// Errors only log; callers must handle a null bitmap.
				localBitmap = null;
			}
			catch (OutOfMemoryError oome) {
				Log.e("Photo", "", oome);
				localBitmap = null;
			}
		}
		return localBitmap;
	}
	// related to context
	public Context getContext() {
		return context;
	}
	public void setContext(Context contexto) {
		this.context = contexto;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		// A new path takes effect only after the cached bitmap is cleared.
		this.localPath = localPath;
	}
}
