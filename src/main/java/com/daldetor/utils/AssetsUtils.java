/*
 * Loads images as Bitmap or Drawable from the app's assets, its private internal files, a
 * directory on external storage, Android resources and URLs, and sets layout backgrounds to either
 * a color or an image. Lookups chain together: the getDrawable family tries internal storage first
 * and falls back to assets. The external-storage readers load the whole file into a byte array,
 * pass it through Encrypter when encryption is enabled, and then decode it. The size-limited
 * readers decode the bounds first, turn them into a sample factor with calculateInSampleSize, and
 * then decode the pixels. Most loaders catch IOException and OutOfMemoryError and return null, so
 * callers must check for null. saveFile is the write side of the external-storage readers, and
 * every external path is built from getRootPath.
 */
package com.daldetor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTaskBackgroundLinear;
import com.daldetor.memory.MemoryCache;
import com.daldetor.security.Encrypter;
import com.daldetor.store.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class AssetsUtils {
	
	/**
	 * Alpha level on the 0–255 scale that Drawable.setAlpha uses; 63/255 is about a quarter of
	 * full opacity. The field is public and non-final, so a change made anywhere affects every
	 * later reader.
	 */
	public static int SMOOTH_BACKGROUND_LEVEL = 63;


    /**
     * Decodes the whole asset at full size with no sampling. A missing asset makes
     * AssetManager.open throw, which gives null. An OutOfMemoryError during decoding also gives
     * null, because bitmap is only assigned after decoding succeeds.
     */
    public static Bitmap getBitmapFromAssets(Context context, String nameImage){
        Bitmap bitmap = null;
        try {
            InputStream myInput = context.getAssets().open(nameImage);
            if (myInput != null) {
                bitmap = BitmapFactory.decodeStream(myInput);
                myInput.close();
            }
        } catch (IOException e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * A null name returns null without touching the AssetManager. Otherwise a missing asset, a
     * read failure or running out of memory all give null.
     */
    public static Drawable getImageFromAssets(Context context, String nameImage){
        Drawable drawable = null;
        if (nameImage != null) {
            try {
                InputStream myInput = context.getAssets().open(nameImage);
                if (myInput != null) {
                    // createFromResourceStream picks the Drawable type from the stream content,
                    // and the asset name is passed as its source name. Passing Resources lets the
                    // result take the display density into account.
                    drawable = Drawable.createFromResourceStream(context.getResources(), null, myInput, nameImage);
                    myInput.close();
                }
            } catch (IOException e) {
                drawable = null;
            } catch (OutOfMemoryError e) {
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * If the asset exists but is not a decodable image, decodeStream returns null and a
     * BitmapDrawable with no bitmap is still returned, not null. getBitmapDrawable depends on that
     * difference to decide whether to fall back.
     */
    public static BitmapDrawable getImageBitmapFromAssets(Context context, String nameImage){
        BitmapDrawable bitmapDraw = null;
        Bitmap bitmap = null;
        if (nameImage == null) {
            return null;
        } else {
            try {
                InputStream myInput = context.getAssets().open(nameImage);
                if (myInput != null) {
                    bitmap = BitmapFactory.decodeStream(myInput);
                    bitmapDraw = new BitmapDrawable(context.getResources(), bitmap);
                    myInput.close();
                }
            } catch (IOException e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (bitmapDraw != null) {
                    bitmapDraw.getBitmap().recycle();
                    bitmapDraw = null;
                }
            } catch (OutOfMemoryError e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (bitmapDraw != null) {
                    bitmapDraw.getBitmap().recycle();
                    bitmapDraw = null;
                }
            }
            return bitmapDraw;
        }
    }

    /**
     * Reads from the app's private files directory through openFileInput, so nameImage is a bare
     * file name, not a path. A null name or an empty string returns null before any file is
     * opened. A missing file throws FileNotFoundException, which is an IOException and gives null.
     */
    public static Drawable getImageFromInternalStorage(Context context, String nameImage){
        Drawable drawable = null;
        if (nameImage != null) {
            try {
                if(nameImage.equals("")) return null;
                FileInputStream myInput = context.openFileInput(nameImage);
                if (myInput != null) {
                    drawable = Drawable.createFromResourceStream(context.getResources(), null, myInput, nameImage);
                    myInput.close();
                }
            } catch (IOException e) {
                drawable = null;
            } catch (OutOfMemoryError e) {
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Same lookup as getImageFromInternalStorage, but it decodes to a Bitmap itself. As with the
     * assets version, a file that does not decode still yields a non-null BitmapDrawable with no
     * bitmap.
     */
    public static BitmapDrawable getImageBitmapFromInternalStorage(Context context, String nameImage){
        Bitmap bitmap = null;
        BitmapDrawable bitmapDraw = null;
        if (nameImage != null) {
            try {
                if(nameImage.equals("")) return null;
                FileInputStream myInput;
                myInput = context.openFileInput(nameImage);
                if (myInput != null) {
                    bitmap = BitmapFactory.decodeStream(myInput);
                    bitmapDraw = new BitmapDrawable(context.getResources(), bitmap);
                    myInput.close();
                }
            } catch (IOException e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (bitmapDraw != null) {
                    bitmapDraw.getBitmap().recycle();
                    bitmapDraw = null;
                }
            } catch (OutOfMemoryError e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (bitmapDraw != null) {
                    bitmapDraw.getBitmap().recycle();
                    bitmapDraw = null;
                }
            }
        }
        return bitmapDraw;
    }

    /**
     * Internal storage takes precedence over assets for the same name. For example, a "logo.png"
     * written with openFileOutput overrides the bundled asset "logo.png", and the asset is read
     * only when the internal lookup returns null.
     */
    public static Drawable getDrawable(Context context, String nameImage){
        Drawable image = getImageFromInternalStorage(context, nameImage);
        if(image == null){
            image = getImageFromAssets(context, nameImage);
        }

        return image;
    }

    /**
     * Uses exactly the same lookup order as getDrawable: internal storage first, then assets.
     */
    public static Drawable getDrawableDefault(Context context, String nameImage){
        Drawable image = getImageFromInternalStorage(context, nameImage);
        if(image == null){
            image = getImageFromAssets(context, nameImage);
        }

        return image;
    }

    /**
     * Falls back to assets only when the internal lookup returns null. That happens on a null or
     * empty name, a missing file, an IOException or an OutOfMemoryError; an undecodable internal
     * file does not trigger it.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String nameImage){
        BitmapDrawable image = getImageBitmapFromInternalStorage(context, nameImage);
        if(image == null){
            image = getImageBitmapFromAssets(context, nameImage);
        }

        return image;
    }

    /**
     * path is a full filesystem path, not a name relative to getRootPath. The whole file is read
     * into memory and then decoded at full size. Any Exception (a missing file, a decryption
     * failure) or an OutOfMemoryError gives null.
     */
    public static Bitmap getEncryptedBitmapInSD(Context context, String path, boolean encryptationEnabled) {
        Bitmap tmpBitmap = null;
        byte[] datos = null;
        try {
            if(encryptationEnabled){
                // The raw file bytes go to Encrypter.decript only when the caller says the file
                // was stored encrypted. The flag must match the way saveFile wrote the file, or
                // the decoder receives the wrong bytes.
                datos = Encrypter.getInstance(context).decript(getBytesFromFile(new File(path)));
            }else{
                datos = getBytesFromFile(new File(path));
            }
            
            // decodeByteArray returns null for bytes that are not an image, such as data decrypted
            // with a key that does not match. That null is returned as is.
            if(datos != null)
				tmpBitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length);
        } catch (Exception e) {
            e.printStackTrace();
            tmpBitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (tmpBitmap != null) {
                tmpBitmap.recycle();
            }
            tmpBitmap = null;
        }
        return tmpBitmap;
    }

    /**
     * Decodes the same byte array twice: once for dimensions only, then again with a sample
     * factor, so a large image is never allocated at full size.
     */
    public static Bitmap getEncryptedLocalBitmapInSD(Context context, String path, boolean encryptationEnabled, int screenWidth, int screenHeight) {
        Bitmap tmpBitmap = null;
        byte[] datos = null;
        try {
            if(encryptationEnabled){
                datos = Encrypter.getInstance(context).decript(getBytesFromFile(new File(path)));
            }else{
                datos = getBytesFromFile(new File(path));
            }

            if(datos != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decoding allocates no pixels and only fills
                // outWidth and outHeight. On bytes that cannot be decoded, outWidth is -1, so
                // calculateInSampleSize returns -1 and this method returns null.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeByteArray(datos, 0, datos.length, options);
                int reductionFactor = calculateInSampleSize(options, screenWidth, screenHeight);
                // -1 means the bounds pass could not read the image; the pixel decode is skipped
                // and tmpBitmap stays null.
                if (reductionFactor != -1) {
                    options.inSampleSize = reductionFactor;
                    // inJustDecodeBounds must be cleared before the second decode, or it would
                    // again return only dimensions and no Bitmap.
                    options.inJustDecodeBounds = false;
                    tmpBitmap = null;
                    tmpBitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tmpBitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (tmpBitmap != null) {
                tmpBitmap.recycle();
                tmpBitmap = null;
            }
        }
        return tmpBitmap;
    }   

    /**
     * address is a URL, and the body is downloaded fully into memory before decoding.
     * Preferences.getStatus gates the whole method: when it is false, null is returned before any
     * network access. The decoding after the download is the same two-pass sampled decode as
     * getEncryptedLocalBitmapInSD.
     */
    public static Bitmap getEncryptedNetworkBitmapInSD(Context context, String address, boolean encryptationEnabled, int screenWidth, int screenHeight) {
        Bitmap tmpBitmap = null;
        byte[] datos = null;
        try {
        	if(!Preferences.getInstance(context).getStatus())
            {            
                return tmpBitmap;
            }
            else{
                if(encryptationEnabled){
                    datos = Encrypter.getInstance(context).decript(downloadBytes(address));
                }else{
                    // downloadBytes returns null on any failure, so without encryption a failed
                    // download skips decoding and gives null.
                    datos = downloadBytes(address);
                }

                if(datos != null) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    BitmapFactory.decodeByteArray(datos, 0, datos.length, options);
                    int reductionFactor = calculateInSampleSize(options, screenWidth, screenHeight);
                    if (reductionFactor != -1) {
                        options.inSampleSize = reductionFactor;
                        options.inJustDecodeBounds = false;
                        tmpBitmap = null;
                        tmpBitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length, options);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tmpBitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (tmpBitmap != null) {
                tmpBitmap.recycle();
            }
            tmpBitmap = null;
        }
        return tmpBitmap;
    }

    /**
     * Reads from the app's assets, not from the network, and decodes them sampled down to fit the
     * given screen size. A null context or a null name returns null at once.
     */
    public static BitmapDrawable getNetworkBitmapInAssets(Context context, String nameImage, int screenWidth, int screenHeight){
        BitmapDrawable bDraw = null;
        Bitmap bitmap = null;
        if (nameImage != null && context != null) {
            try {
                InputStream myInput = context.getAssets().open(nameImage);
                if (myInput != null) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only pass over the asset stream; the second decodeStream call below
                    // reads from the asset opened again.
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // This bounds pass reads through the asset stream, so the same stream cannot
                    // be used again to decode the pixels.
                    BitmapFactory.decodeStream(myInput, null, options);
                    int reductionFactor = calculateInSampleSize(options, screenWidth, screenHeight);
                    if (reductionFactor != -1) {
                        options.inSampleSize = reductionFactor;
                        options.inJustDecodeBounds = false;
                        // The exhausted stream is closed before the asset is opened again for the
                        // pixel pass.
                        myInput.close();
                        myInput = context.getAssets().open(nameImage);
                        bitmap = BitmapFactory.decodeStream(myInput, null, options);
                        if (bitmap != null) {
                            // The BitmapDrawable is created only for a non-null bitmap, so unlike
                            // getImageBitmapFromAssets an undecodable asset gives null here.
                            bDraw = new BitmapDrawable(context.getResources(), bitmap);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                bDraw = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bDraw = null;
            }
        }
        return bDraw;
    }

    /**
     * Returns the smallest whole factor that makes both dimensions fit inside the screen, or -1
     * when the bounds pass failed. For a 3000x1000 image on a 1080x1920 screen, x = 2.78 and y =
     * 0.52, so the larger ratio gives ceil(2.78) = 3. BitmapFactory then rounds that down to a
     * power of two, so the decode uses 2 (1500x500). An image smaller than the screen gets a ratio
     * below 1, which ceil turns into 1, so images are never scaled up. A screen dimension of 0
     * makes the ratio infinite, and the cast yields Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int screenWidth, int screenHeight) {
        int reductionFactor = -1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Only outWidth is compared with the -1 failure marker; outHeight is read but not checked.
        if (width != -1) {
            float x = (float) width / (float) screenWidth;
            float y = (float) height / (float) screenHeight;
            // Choosing the larger ratio makes the limiting dimension decide the factor, which
            // preserves the aspect ratio.
            if (x > y) {
                reductionFactor = (int) Math.ceil(x);
            } else {
                reductionFactor = (int) Math.ceil(y);
            }
        }
        return reductionFactor;
    }

    /**
     * Behaves exactly like getEncryptedBitmapInSD: it reads the whole file, optionally decrypts
     * it, and decodes at full size with no sampling.
     */
    public static Bitmap getEncryptedBitmapInSDForAR(Context context, String path, boolean encryptationEnabled) {
        Bitmap tmpBitmap = null;
        byte[] datos = null;
        try {
            if(encryptationEnabled){
                datos = Encrypter.getInstance(context).decript(getBytesFromFile(new File(path)));
            }else{
                datos = getBytesFromFile(new File(path));
            }

            if(datos != null)
                tmpBitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length);
        } catch (Exception e) {
            e.printStackTrace();
            tmpBitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (tmpBitmap != null) {
                tmpBitmap.recycle();
            }
            tmpBitmap = null;
        }
        return tmpBitmap;
    }

	/**
	 * The array is sized from file.length() before any read. A missing file makes the
	 * FileInputStream constructor throw FileNotFoundException, which callers turn into null. A
	 * length above Integer.MAX_VALUE does not fit the int cast and wraps.
	 */
	private static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
	
		// Get the size of the file
		long length = file.length();
	
		// You cannot create an array using a long type.
		// It needs to be an int type.
		byte[] bytes = new byte[(int)length];
	
		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// The loop is needed because read may return fewer bytes than asked for. It ends when the
		// array is full or when read returns -1 at the end of the stream.
		while (offset < bytes.length
		&& (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			offset += numRead;
		}
	
		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// A short read is only logged. The array is still returned, with the bytes that were
			// not read left as zeros, and the decoder then receives a truncated image.
			Log.e("getBytesFromFile","Could not completely read file " + file.getName());
		}
	
		// Close the input stream and return bytes
		is.close();
		return bytes;
		}

	
	
	
	/**
	 * Get external cache path
	 * @param context
	 * @return
	 */
	public static final String getRootPath(Context context)
	{	  
	   // Both branches end the path with "/", so callers append a bare file name to it directly.
	   String cacheDir = "";
	 
	   if (Utils.hasFroyo()) //android 2.2+
	      cacheDir = context.getExternalCacheDir().getPath() + "/";
	   else
	   {      
	      //for android 2.1 devices
	      cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";            
	      // On the older branch, the per-package cache folder is built under the external storage
	      // root. For example, the root path plus "/Android/data/" + package name + "/cache/".
	      cacheDir = Environment.getExternalStorageDirectory().getPath() + cacheDir;
	   }
	 
	   return cacheDir;	   
	}
	
	
	/**
	 * Returns the same directory as getRootPath. getSDOSMapsPath, getLocalCachePath and
	 * getSDAudioPath do the same, so images, maps, cache and audio files all share one folder and
	 * their names must not collide.
	 */
	public static final String getSDPath(Context context)
	{		
		return getRootPath(context);
	}
	
	public static final String getSDOSMapsPath(Context context)
	{		
		return getRootPath(context);
	}
	
	public static final String getLocalCachePath(Context context)
	{		
		return getRootPath(context);
	}
	
	public static final String getSDAudioPath(Context context)
	{		
		return getRootPath(context);
	}
	

	/**
	 * Cargar imagenes desde la SD
	 * @param context
	 * @param nameImage
	 * @return
	 */
    public static BitmapDrawable getEncryptedImageInSD(Context context, String nameImage, boolean encriptationEnabled){
        // nameImage is appended to getSDPath, so it is a name relative to that folder. Any
        // Exception is swallowed, and the result is null in every failure case.
        Bitmap bitmap = null;
        BitmapDrawable bitmapDraw = null;
        try {
            String status = Environment.getExternalStorageState();
            // Both a mounted and a read-only mounted volume allow reading. Any other state skips
            // the read and returns null without falling back.
            if (Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                bitmap = getEncryptedBitmapInSD(context, getSDPath(context) + nameImage, encriptationEnabled);
                if (bitmap != null) {
                    bitmapDraw = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (bitmapDraw != null) {
                bitmapDraw.getBitmap().recycle();
                bitmapDraw = null;
            }
        }
        return bitmapDraw;
    }


    /**
     * Same as the three-argument overload, but it decodes through getEncryptedLocalBitmapInSD. The
     * bitmap is sampled down to fit screenWidth by screenHeight, and an unreadable image gives
     * null.
     */
    public static BitmapDrawable getEncryptedImageInSD(Context context, String nameImage, boolean encriptationEnabled, int screenWidth, int screenHeight){
        Bitmap bitmap = null;
        BitmapDrawable bitmapDraw = null;
        try {
            String status = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                bitmap = getEncryptedLocalBitmapInSD(context, getSDPath(context) + nameImage, encriptationEnabled, screenWidth, screenHeight);
                if (bitmap != null) {
                    bitmapDraw = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (bitmapDraw != null) {
                bitmapDraw.getBitmap().recycle();
                bitmapDraw = null;
            }
        }
        return bitmapDraw;
    }
	
	/**
	 * Cargar imágenes desde la SD o si no existen allí desde assets
	 * @param context
	 * @param nameImage
	 * @return
	 */
    public static Bitmap getBitmapImageInSDOrAssets(Context context, String nameImage, boolean encriptationEnabled){
        // When external storage is readable, the file under getSDPath is tried first and the asset
        // with the same name is tried second. When it is not readable, only the asset is tried.
        // Both paths decode at full size.
        Bitmap bitmap = null;
        try {
            String status = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
                bitmap = getEncryptedBitmapInSDForAR(context, getSDPath(context) + nameImage, encriptationEnabled);
                // Any null from the external-storage read (a missing file, a wrong key, running
                // out of memory) falls through to the asset copy.
                if (bitmap == null) {
                    bitmap = getBitmapFromAssets(context, nameImage);
                }
            } else {
                bitmap = getBitmapFromAssets(context, nameImage);
            }
        } catch (Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (OutOfMemoryError e) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }
	
	
	/**
	 * Cargar un recurso local de Android
	 * @param context
	 * @param idRes
	 * @return
	 */
    public static BitmapDrawable getBitmapDrawableFromLocalResource(Context context, int idRes){
        // A null context returns null. decodeResource returns null for a resource it cannot decode
        // as a bitmap, and the result is then a BitmapDrawable holding no bitmap.
        BitmapDrawable bitmap = null;
        boolean isRecycle = false;
        try {
            if (context != null) {
                bitmap = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(),
                        idRes));
            }

        } catch (Exception e) {
            if (isRecycle) {
                if (bitmap != null && bitmap.getBitmap() != null) {
                    bitmap.getBitmap().recycle();
                    bitmap = null;
                }
            }
        } catch (OutOfMemoryError e) {
            if (isRecycle) {
                if (bitmap != null && bitmap.getBitmap() != null) {
                    bitmap.getBitmap().recycle();
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }
	
	
	/**
	 * Fondo mas claro por opacidad
	 * @param source
	 */
	public static Drawable smoothBackground(Drawable source, int alphaChannel)
	{
        // mutate() gives this drawable its own state, so the alpha change does not spread to other
        // drawables loaded from the same source. The mutated drawable is returned, and a null
        // source returns null.
        Drawable drawableShow = null;
        if(source != null){
            drawableShow = source.mutate();
            drawableShow.setAlpha(alphaChannel);
        }
		return drawableShow;
	}
	
	/**
	 * Fondo mas claro por opacidad
	 * @param source
	 */
    @SuppressLint("NewApi")
    public static void smoothBackground(LinearLayout source, int alphaChannel){
        // A null layout is ignored. Below API level 11, View.setAlpha is not available and the
        // call does nothing. The int argument is widened to the float that View.setAlpha takes.
        if (source != null) {
            // Set the alpha value depending of the caller built
            if (Build.VERSION.SDK_INT >= 11) {
                source.setAlpha(alphaChannel);
            }
        }
    }

    /**
     * Fondo mas claro por opacidad
     * @param source
     */
    @SuppressLint("NewApi")
    public static void smoothBackground(RelativeLayout source, int alphaChannel){
        // Same rules as the LinearLayout overload: a null layout or an API level below 11 leaves
        // the view unchanged.
        if (source != null) {
            // Set the alpha value depending of the caller built
            if (Build.VERSION.SDK_INT >= 11) {
                source.setAlpha(alphaChannel);
            }
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param linRoot layout raíz a introducir el fondo
     */
    public static void loadBackground(boolean landscape, RelativeLayout linRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // A color is applied at once, on the calling thread. An image name is handed to
        // ExternalBitmapWorkerTaskBackgroundLinear together with the shared memory cache. Only
        // OutOfMemoryError is caught, so any other exception reaches the caller.
        try {
            if (linRoot != null) {
                if (bgImageIsAColor) {
                    // Utils.hasJellyBean chooses between setBackground and the older
                    // setBackgroundDrawable. Both receive the drawable built from bgColor.
                    if (Utils.hasJellyBean()) {
                        linRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        linRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    // The image branch requires context to be an Activity; any other Context makes
                    // this cast throw ClassCastException. The color branch never performs the
                    // cast.
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, linRoot,
                            bgImage, MemoryCache.getInstance((Activity) context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param linRoot layout raíz a introducir el fondo
     */
    public static void loadSmoothBackground(boolean landscape, RelativeLayout linRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // Same body as the RelativeLayout loadBackground; no alpha is applied here, so the result
        // is not lighter than the one loadBackground gives.
        try {
            if (linRoot != null) {
                if (bgImageIsAColor) {
                    if (Utils.hasJellyBean()) {
                        linRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        linRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, linRoot,
                            bgImage, MemoryCache.getInstance((Activity) context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param linRoot linearLayout raíz a introducir el fondo
     */
    public static void loadBackground(boolean landscape, LinearLayout linRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // LinearLayout version of the same color-or-image choice. The image branch also requires
        // context to be an Activity.
        try {
            if (linRoot != null) {
                if (bgImageIsAColor) {
                    if (Utils.hasJellyBean()) {
                        linRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        linRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, linRoot,
                            bgImage, MemoryCache.getInstance((Activity) context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param linRoot linearLayout raíz a introducir el fondo
     */
    public static void loadSmoothBackground(boolean landscape, LinearLayout linRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // Same body as the LinearLayout loadBackground, without any change to opacity.
        try {
            if (linRoot != null) {
                if (bgImageIsAColor) {
                    if (Utils.hasJellyBean()) {
                        linRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        linRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, linRoot,
                            bgImage, MemoryCache.getInstance((Activity)context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param frameRoot frameLayout raíz a introducir el fondo
     */
    public static void loadBackground(FrameLayout frameRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // FrameLayout version. A null frameRoot does nothing, and an image name goes to the same
        // background loader and memory cache as the other overloads.
        try {
            if (frameRoot != null) {
                if (bgImageIsAColor) {
                    if (Utils.hasJellyBean()) {
                        frameRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        frameRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, frameRoot,
                            bgImage, MemoryCache.getInstance((Activity)context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param linRoot linearLayout raíz a introducir el fondo
     */
    public static void loadBackground(LinearLayout linRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // Same as the landscape-flag LinearLayout overload, without the flag parameter.
        try {
            if (linRoot != null) {
                if (bgImageIsAColor) {
                    if (Utils.hasJellyBean()) {
                        linRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        linRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, linRoot,
                            bgImage, MemoryCache.getInstance((Activity)context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cargar fondo de la actividad: un color o una imagen
     * @param linRoot linearLayout raíz a introducir el fondo
     */
    public static void loadSecondaryBackground(LinearLayout linRoot, Context context, boolean bgImageIsAColor, int bgColor, String bgImage){
        // Same steps as loadBackground(LinearLayout, ...); the image goes through the same
        // background loader and cache.
        try {
            if (linRoot != null) {
                if (bgImageIsAColor) {
                    if (Utils.hasJellyBean()) {
                        linRoot.setBackground(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    } else {
                        linRoot.setBackgroundDrawable(Utils.setThemeBgCustomPortraitFromColor(bgColor));
                    }
                } else {
                    ExternalBitmapWorkerTaskBackgroundLinear.loadBackground(context, linRoot,
                            bgImage, MemoryCache.getInstance((Activity)context).getMemoryCache());
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Descarga una imagen de una URL y la devuelve decodificada
	 * @param address
	 */
	public static Bitmap downloadImage(String address)
	{
		try
	      {
	       	 // A malformed address throws MalformedURLException here, which is logged and gives
	       	 // null.
	       	 URL url = new URL(address);
	         // The cast assumes getContent returns a stream. Any other object makes the cast
	         // throw, and the general Exception handler turns that into null.
	         InputStream is = (InputStream)url.getContent();

	         // Leer la imagen en porciones hasta el final del flujo
	         byte[] imageData = readStream(is);
	          
	         // The body is held fully in memory and decoded at full size. Bytes that are not an
	         // image make decodeByteArray return null, which is returned.
	         Bitmap bt = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	         is.close();

	         return bt;
		}
		catch(MalformedURLException e)
		{
			Log.e("doInBackground", "Malformed exception: " + e.toString());
		}
		catch(IOException e)
		{
			Log.e("doInBackground", "IOException: " + e.toString());
		}
		catch(Exception e)
		{
			Log.e("doInBackground", "Exception: " + e.toString());
		} catch (OutOfMemoryError e) {
            Log.e("doInBackground", "Exception: " + e.toString());
        }
		
	    return null;
	}	
	
	/**
	 * Returns the raw response body, or null after logging any failure. An empty body gives a
	 * zero-length array, not null.
	 */
	public static byte[] downloadBytes(String address)
	{
		try
	      {
	       	 URL url = new URL(address);
	         InputStream is = (InputStream)url.getContent();

	         // Leer el contenido en porciones hasta el final del flujo
	         byte[] video = readStream(is);

	         is.close();

	         
			return video;
		}
		catch(MalformedURLException e)
		{
			Log.e("doInBackground", "Malformed exception: " + e.toString());
		}
		catch(IOException e)
		{
			Log.e("doInBackground", "IOException: " + e.toString());
		}
		catch(Exception e)
		{
			Log.e("doInBackground", "Exception: " + e.toString());
		}
		catch (OutOfMemoryError e) {
            Log.e("doInBackground", "Exception: " + e.toString());
        }
		
	    return null;
	}

	/**
	 * Collects the stream into memory in chunks of up to 8192 bytes until read returns -1. For
	 * example, a 20,000-byte body can arrive as 8192 + 8192 + 3616 bytes. The stream is left open,
	 * and the caller closes it.
	 */
	private static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int leido;
		// read may return fewer bytes than the buffer holds, so only the first leido bytes are
		// copied each time.
		while ((leido = is.read(buffer)) != -1) {
			out.write(buffer, 0, leido);
		}
		return out.toByteArray();
	}

	/**
     * @return true si la SD existe
     */
    public static boolean isSDCardEnabled() {
        // Only MEDIA_MOUNTED counts as enabled. A read-only volume returns false here, although
        // the image loaders above still read from it.
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {              
        	return false;
        }
        else 
        {
        	return true;
        }
    }
    
    
    
    
    /**
     * Grabar la imagen en la SD
     * @param quality calidad de grabado
     * @param fullname nombre completo a guardar incluyendo extensión
     * @param title título de la imagen
     * @param mimeType tipo de imagen que se va a guardar en formato texto
     */
    public static boolean saveFile(Context context, int quality, Preferences preferences 
    				, Bitmap bitmap, String fullname, String title, String mimeType, boolean recycleBitmap) {
		// Returns true when something failed and false on success. The bitmap is compressed into
		// memory, encrypted when preferences enable it, and written to fullname, which is a full
		// path. A null mimeType or a null bitmap throws NullPointerException, and the final
		// Exception handler reports that as an error.
		boolean tempErrors = false;
    	try
    	{
	        // The bitmap data is written to the file at fullname, where its readers look for it.
	        OutputStream outStream = new FileOutputStream(fullname);
	        
	        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // Only the exact string "image/png" selects PNG; every other MIME type is written as
	        // JPEG. PNG ignores quality.
	        if(mimeType.equals("image/png"))
	        	bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
	        else
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
	        	        
	        byte[] b = baos.toByteArray();
	        if(preferences.isEncriptationEnabled())
	        {
		        // The key is created only once, on the first encrypted save. saveKey runs before
		        // the flag is set, so if saveKey throws, the flag stays false and the next save
		        // tries to create the key again.
		        if(preferences.getKeyGenerated() == false)
		        {
		        	Encrypter.getInstance(context).saveKey();	        
		        	preferences.setKeyGenerated(true);
		        }
		        
		        // Encrypted output can only be read back by callers that pass encryptationEnabled
		        // = true, as getEncryptedBitmapInSD does.
		        outStream.write(Encrypter.getInstance(context).encript(b));
	        }else
	        	outStream.write(b);

	        outStream.flush();
	        outStream.close();
	        
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			tempErrors = true;			
        } catch (IOException e) {
			e.printStackTrace();
			tempErrors = true;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			tempErrors = true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			tempErrors = true;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			tempErrors = true;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			tempErrors = true;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			tempErrors = true;
		}
    	catch (Exception e) {
			e.printStackTrace();
			tempErrors = true;
		}
        // With recycleBitmap set, the bitmap is recycled whether or not the save succeeded, so the
        // caller must not draw it afterwards.
        if (recycleBitmap)
        	bitmap.recycle();
        
        return tempErrors;
    }

    /**
     * Comprueba si la imagen que se pasa por parámetro existe
     * @param image nombre de la imagen
     * @return TRUE si existe
     */
	public static boolean existsImageInSD(Context context, String image)
	{
       // image is resolved under getSDPath, and only its existence is checked; the external
       // storage state and whether the file can be read are not.
       File file = new File(getSDPath(context) + image);
       
       return (file != null && file.exists());       
	}
	
	/**
     * Comprueba si la imagen que se pasa por parámetro existe
     * @param image nombre de la imagen
     * @return TRUE si existe
     */
	public static boolean existsImageInAssets(Context context, String image)
	{
       InputStream myInput = null;
       boolean exists = false;
       
       // A null context or a null name gives false without touching the AssetManager.
       if(context != null && image != null)
       {
	       try {
		        // Existence is judged only by whether open succeeds; a missing asset throws
		        // IOException, which sets false.
		        myInput = context.getAssets().open(image);
		        exists = true;
	       } catch (IOException e) { 
	    	   exists = false;
	    	   e.printStackTrace();
	       }
       }
       
       return exists;       
	}	
}
