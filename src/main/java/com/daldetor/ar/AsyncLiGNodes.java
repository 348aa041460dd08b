package com.daldetor.ar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.ARItem;
import com.daldetor.model.ARList;
import com.daldetor.store.Preferences;
import com.dalvitor.sdk.ARviewer.Types.GenericLayer;
import com.dalvitor.sdk.ARviewer.Types.GeoNode;
import com.fennolin.guide.R;

import java.util.ArrayList;

/**
 * Clase para realizar la carga de los puntos en un hilo aparte
 *
 */
public class AsyncLiGNodes extends AsyncTask<Void, Void, Void> {
	/**
	 * Interfaz a implementar por el listener
	 */
	public interface OnExecutionFinishedListener {
		public void onFinish();
	}


	/**
	 * Layer que almacena la lista de nodos
	 */
	private GenericLayer mLayer = null;
	/**
	 * Listener que se ejecuta al finalizar la petición de generación de los puntos
	 */
	private OnExecutionFinishedListener onExecutionFinishedListener = null;
	/**
	 * Contexto de la aplicación
	 */
	private Context mContext;
	/**
	 * ProgressDialog del hilo
	 */
	private ProgressDialog pd;
	/**
	 * Clase que gestiona la bd
	 */
	private aGuideDatabase bd;
	/**
	 * Preferencias de la aplicación
	 */
	private Preferences prefs;
	/**
	 * Lista de elementos de la realidad aumentada
	 */
	private ARList arlist;
	
	/**
	 * Constructor
	 * @param context contexto  de la aplicación
	 * @param layer: layer que almacena la lista de nodos
	 * @param onExecutionFinishedListener listener que se ejecutará al cargar los datos
	 * @param bd clase que gestiona la base de datos
	 */
	public AsyncLiGNodes(Context context, GenericLayer layer, OnExecutionFinishedListener onExecutionFinishedListener, aGuideDatabase bd) {
		this.mLayer = layer;
		this.onExecutionFinishedListener = onExecutionFinishedListener;
		this.mContext = context;
		this.bd = bd;
		this.prefs = Preferences.getInstance(context);
	}

	@Override
	protected void onPreExecute()
	{
		// Indeterminate and cancelable; it is dismissed in onPostExecute or in cleanAsyncLiGNodes,
		// whichever runs first.
		pd = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading), true, true);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try	{
			// Works on the layer's own list in place, so the layer sees the new nodes without a
			// setter call; the caller creates this list empty.
			ArrayList<GeoNode> mNodeList = mLayer.getNodes();
			if (mNodeList != null) {
				mNodeList.clear();
			}

			// Points are read in the current default language, so a language change needs a new
			// load.
			arlist = bd.getDatosARList(prefs.getDefaultLanguage());
			ARItem item = null;

			for (int i = 0; i < arlist.getCount(); i++) {
				item = arlist.getARItem(i);
				// Radius is 0.0 and distance null for every point; image and icon go in as paths,
				// so bitmaps are only read when first requested.
				mNodeList.add(new LocalPhoto(Integer.valueOf(item.getId()), Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()), Double.valueOf(item.getAltitud()), Double.valueOf(0.0), item.getTitulo(), item.getCategoria(), null, item.getImagen(), item.getIcono(),mContext));
			}		

			return null;
		} catch (Exception e) {
			// Any failure only logs, and the nodes added before it stay; onPostExecute still runs
			// and the listener fires.
			Log.e("AsyncLGSNodes", "", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// pd is null here if cleanAsyncLiGNodes already ran.
		if (pd != null) {
			pd.dismiss();
		}

		if (onExecutionFinishedListener != null) {
			onExecutionFinishedListener.onFinish();
		}
	}

	/** 
	* Borrado de datos de la clase
	*/
	public void cleanAsyncLiGNodes(){
		// Drops every reference so a pending task keeps no activity or database alive; the
		// listener will not be called afterwards.
		mLayer = null;
		onExecutionFinishedListener = null;
		mContext = null;
		if(pd != null){
			pd.dismiss();
			pd = null;
		}
		bd = null;
		prefs= null;
		if(arlist != null) arlist.cleanList();
		arlist = null;
	}

}
