/*
 * Writes a list of nearby attractions into the local database, creating rows for attractions not
 * stored yet and refreshing those already there. uploadNearByDetailDB fetches the preferences and
 * database instances, opens one transaction and calls upload, which walks the list and, for each
 * attraction, writes to the attraction, localized_attraction and image tables. The inner
 * TransactionListener drives the shared errors flag, so the result is false only when that
 * transaction commits. upload relies on bd and prefs, which only uploadNearByDetailDB assigns, so
 * it must not be called first.
 */
package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.NearByAttractionsJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.util.Vector;

/**
 * Clase NearByDetailCache.
 * Se encarga de cargar los datos de las atracciones cercanas en la base de datos. 
 * 
 * 
 */
public class NearByDetailCache {

	private NearByAttractionsJSON nearByAttsList;
	private aGuideDatabase bd;
	private Context context;
	private Preferences prefs;
	/**
	 * Starts as true, so a call that never reaches a commit (unwritable database, null list)
	 * reports an error; the listener sets it on begin and clears it on commit.
	 */
	private boolean errors=true;

	public NearByDetailCache(Context context,NearByAttractionsJSON nbAttslist) {
		nearByAttsList= nbAttslist;
		this.context=context;

	}
	
	/**
	 * Contiene la lógica para insertar los nuevos datos en la base de datos.
	 * @return true si ha habido errores, false si todo ha ido bien.
	 */
	
	public boolean uploadNearByDetailDB(){  
		prefs=Preferences.getInstance(context);
		bd=aGuideDatabase.getInstance(context);
		if (bd.loadWritableDatabase()){
			if(nearByAttsList!=null){
				// All inserts and updates share one transaction: if upload throws,
				// setTransactionSuccessful is skipped, endTransaction rolls everything back and
				// onCommit never runs, so errors stays true.
				bd.getDatabase().beginTransactionWithListener(new TransactionListener());
				try{
					upload();
					bd.getDatabase().setTransactionSuccessful();
				}catch(Exception e){
					e.printStackTrace();
					errors=true;
				}finally{
					bd.getDatabase().endTransaction();
				}
			}
		} 
		return errors;
	}


	/**
	 * An attraction already stored gets its featured flag and coordinates refreshed and its name
	 * updated for the current language, or inserted if that language has no row yet; a new
	 * attraction gets an attraction row, a localized row and, when it has an icon URL, an icon
	 * image row.
	 */
	public void upload(){
		
		String language=prefs.getDefaultLanguage();			
		int idLanguage=bd.getLanguageIDFromDesginator(bd.getDatabase(), language);

		AttractionJSON nearByAttraction;
		Vector<Integer> nearByExisten=new Vector<Integer>();

		for(int i=0;i<nearByAttsList.getCount();i++){
			
			if(bd.existAttraction(nearByAttsList.getNearByAttractionItem(i).getAttJSON().getId())){
				nearByExisten.add(nearByAttsList.getNearByAttractionItem(i).getAttJSON().getId());
				nearByAttraction=nearByAttsList.getNearByAttractionItem(i).getAttJSON();
				updateRowFromAttraction(nearByAttraction);
				if(bd.existLocalizedAttraction(nearByAttraction.getId(), idLanguage)){
					updateRowFromLocalizedAttraction(nearByAttraction, idLanguage);
				}else{
					insertRowInLocalizedAttraction(nearByAttraction,idLanguage);
				}
				if(nearByAttraction.getIconUrl()!=null){
					updateRowInImage(nearByAttraction);
				}
			}else{
				nearByAttraction=nearByAttsList.getNearByAttractionItem(i).getAttJSON();
				insertRowInAttraction(nearByAttraction,0);
				insertRowInLocalizedAttraction(nearByAttraction,idLanguage);
				if(nearByAttraction.getIconUrl()!=null){
					insertRowInImage(nearByAttraction);
				}
			}

		}
	}

	/**
	 * New attractions are stored visible, with show_icon and lastUpdatedAttDet set to 0; upload
	 * passes 0 as rankFeatured.
	 */
	private void insertRowInAttraction(AttractionJSON attNueva,int rankFeatured) {
		ContentValues cvAbout=new ContentValues();
		cvAbout.put("_id",attNueva.getId()); 
		cvAbout.put("featured",(attNueva.isFeatured())?1:0);
		cvAbout.put("latitude",attNueva.getLatitude()); 
		cvAbout.put("longitude",attNueva.getLongitude());
		cvAbout.put("rank_featured",rankFeatured); 
		cvAbout.put("visible",1);
		cvAbout.put("show_icon",0); 
		cvAbout.put("lastUpdatedAttDet",0);

		bd.insertData(bd.getDatabase(),"attraction", cvAbout);
	}

	private void insertRowInLocalizedAttraction(AttractionJSON attNueva,int idLanguage) {
		ContentValues cvLocAbout=new ContentValues();
		cvLocAbout.put("name",attNueva.getName());
		cvLocAbout.put("fk_attraction", attNueva.getId());
		cvLocAbout.put("fk_language", idLanguage);
		bd.insertData(bd.getDatabase(),"localized_attraction", cvLocAbout);
	}
	
	private void insertRowInImage(AttractionJSON attNueva) {
		ContentValues cvAbout=new ContentValues();
		cvAbout.put("external_url",attNueva.getIconUrl()); 
		cvAbout.put("fk_attraction",attNueva.getId());
		cvAbout.put("rank",0); 
		cvAbout.put("is_icon",1);

		bd.insertData(bd.getDatabase(),"image", cvAbout);
	}
	
	/**
	 * Negative ids are skipped; only featured, latitude and longitude are rewritten, so
	 * visibility, ranks and update times set elsewhere survive a refresh.
	 */
	private void updateRowFromAttraction(AttractionJSON attUpdate){
		if(attUpdate.getId()>=0){
			
			ContentValues cvAbout=new ContentValues();
			cvAbout.put("featured",(attUpdate.isFeatured())?1:0);
			cvAbout.put("latitude",attUpdate.getLatitude()); 
			cvAbout.put("longitude",attUpdate.getLongitude());

			String whereAbout="attraction._id=?";
			String[] whereValuesAbout={Integer.toString(attUpdate.getId())};
			bd.updateValuesFromTable(bd.getDatabase(),"attraction", cvAbout, whereAbout, whereValuesAbout);

		}
	}
	
	
	
	private void updateRowFromLocalizedAttraction(AttractionJSON attUpdate, int idLanguage) {
		if(attUpdate.getId()>=0){
			
			ContentValues cvLocAbout=new ContentValues();
			cvLocAbout.put("name",attUpdate.getName());
			
			// Only the row of the language the name is in.
			String whereLocAbout="localized_attraction.fk_attraction=? AND localized_attraction.fk_language=?";
			String[] whereValuesLocAbout={Integer.toString(attUpdate.getId()), Integer.toString(idLanguage)};
			bd.updateValuesFromTable(bd.getDatabase(),"localized_attraction", cvLocAbout, whereLocAbout, whereValuesLocAbout);
		}
	}
	
	/**
	 * Rewrites the URL of the attraction's icon row (is_icon = 1) only; if no such row exists the
	 * update matches nothing and no row is created.
	 */
	private void updateRowInImage(AttractionJSON attUpdate) {
		if(attUpdate.getId()>=0){
			
			ContentValues cvAbout=new ContentValues();
			cvAbout.put("external_url",attUpdate.getIconUrl());
			
			String whereAbout="image.fk_attraction=? AND image.is_icon=? ";
			String[] whereValuesAbout={Integer.toString(attUpdate.getId()),Integer.toString(1)};
			bd.updateValuesFromTable(bd.getDatabase(),"image", cvAbout, whereAbout, whereValuesAbout);
		}
	}

	
	/**
	 * onBegin marks a pending error and only onCommit clears it, so a rollback leaves errors true.
	 */
	public class TransactionListener implements SQLiteTransactionListener{

		@Override
		public void onBegin() {
			errors=true;
		}

		@Override
		public void onCommit() {
			errors=false;
		}

		@Override
		public void onRollback() {
			//nothing	
		}
		
	}
	
	
	/**
	 * Drops the held references; upload reads the list, database and preferences, so call this
	 * only once the upload is done.
	 */
	public void cleanNearByDetailCache() {
		bd=null;
		prefs=null;
		nearByAttsList=null;
		context=null;
	}
}
