package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.util.Vector;

/**
 * Copies a parsed favorites list into the local DB, touching only attractions the DB already
 * holds. One instance serves one upload; cleanFavoritesCache drops its references afterwards.
 */
public class FavoritesCache {
	private Context context;
	
	private AttractionsJSON favoritesList;
	private aGuideDatabase bd;
	private Preferences prefs;
	
	/**
	 * Starts true so an upload that returns early, before any transaction, reports an error. Only
	 * a committed transaction sets it to false.
	 */
	private boolean errors = true;
		
	private final int IS_ICON=1; 
	
	/**
	 * Ties the result flag to the transaction outcome: it is true from the start of the
	 * transaction and becomes false only when the commit happens.
	 */
	public class TransactionListener implements SQLiteTransactionListener{
		@Override
		public void onBegin() {
			errors = true;
		}
		
		@Override
		public void onCommit() {
			errors = false;
		}
		
		/**
		 * A rollback leaves the flag at the true value set by onBegin, so nothing has to be done
		 * here.
		 */
		@Override
		public void onRollback() {
		
		}
	}
	
	/**
	 * Constructor of the class, the context and the list of attractions, already parsed are needed.
	 * @param context the context of the application
	 * @param attslist the favorites attractions list parsed
	 */
	public FavoritesCache(Context context, AttractionsJSON attslist){
		this.favoritesList=attslist;
		this.context=context;
	}
	
	/**
	 * Method used to upload the favorites attractions in the local DB
	 * @return errors	boolean variable, if true something was wrong; if false no errors have occurred
	 */
	public boolean uploadFavoritesDB(){
		// Preferences and the DB are fetched here, not in the constructor, and upload() depends on
		// both being set, so it must not be called before this method.
		this.prefs=Preferences.getInstance(context);
		this.bd=aGuideDatabase.getInstance(context);
		// A DB that cannot be opened for writing and a null list both return the initial true
		// without opening a transaction.
		if (!bd.loadWritableDatabase()||this.favoritesList==null)
			return this.errors;
		this.bd.getDatabase().beginTransactionWithListener(new TransactionListener());
		try{
			upload();
			// Marked successful only when upload() finishes without an exception; any exception
			// makes endTransaction roll back every row written so far.
			bd.getDatabase().setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
			errors=true;
		}finally{
			this.bd.getDatabase().endTransaction();
		}
		// Unlike the featured and info caches, this one closes the database once the transaction
		// has ended.
		bd.getDatabase().close();
		return errors;
	}
	
	/**
	 * Method that upload the parsed favorites attractions in the local DB. Only attractions already present in the DB are updated.
	 * For those, the localized attraction in the default language is updated if it exists, otherwise it is created.
	 */
	public void upload(){
		// Names are stored only for the default language; other languages' localized rows are
		// never touched.
		String language = prefs.getDefaultLanguage();
		int idLanguage = bd.getLanguageIDFromDesginator(bd.getDatabase(),language);
		Vector<Integer>attsExisten = new Vector<Integer>();
		for (int i=0; i<this.favoritesList.getCount(); i++){
			// Favorites unknown to the DB are skipped entirely, with no attraction row and no
			// image created for them.
			if (this.bd.existAttraction(this.favoritesList.getAttractionItem(i).getId())){
				attsExisten.add(this.favoritesList.getAttractionItem(i).getId());
				AttractionJSON favoriteAttraction = this.favoritesList.getAttractionItem(i);
				updateRowFromAttraction(favoriteAttraction);
				// The localized row is updated in place when it exists, so that repeated uploads
				// do not add duplicate name rows for the same language.
				if(this.bd.existLocalizedAttraction(favoriteAttraction.getId(), idLanguage))
					updateRowFromLocalizedAttraction(favoriteAttraction, idLanguage);
				else insertRowInLocalizedAttraction(favoriteAttraction, idLanguage);
				// A null icon URL keeps the icon that is already stored. Only an existing icon row
				// is updated; no new image row is inserted.
				if (favoriteAttraction.getIconUrl()!=null)
					updateRowInImage(favoriteAttraction);
			}
		}
	}
	
	/**
	 * Method that update the attraction information.
	 * @param attUpdate AttractionJSON item already parsed
	 */
	private void updateRowFromAttraction(AttractionJSON attUpdate){
		ContentValues cvAbout;				//new values of the row
		String whereAbout;					//identifies the row to be updated
		String[] whereValuesAbout;
		
		// Negative ids are skipped without an error. The same check appears in the other update
		// helpers.
		if(attUpdate.getId()>=0){
			cvAbout= new ContentValues();
			cvAbout.put("featured", attUpdate.isFeatured()? 1:0);
			cvAbout.put("latitude", attUpdate.getLatitude());
			cvAbout.put("longitude", attUpdate.getLongitude());
			whereAbout="attraction._id=?";
			whereValuesAbout=new String[1];
			whereValuesAbout[0]=attUpdate.getId() + "";
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "attraction", cvAbout, whereAbout, whereValuesAbout);
		}
	}
	
	/**
	 * Method that update the localized attraction information
	 * @param attUpdate AttractionJSON item already parsed
	 * @param idLanguage language of attraction
	 */
	private void updateRowFromLocalizedAttraction(AttractionJSON attUpdate, int idLanguage){
		ContentValues cvLocAbout; 			//new values of the row
		String whereLocAbout;				//identifies the row to be updated
		String[] whereValuesLocAbout;
		if(attUpdate.getId()>=0){
			cvLocAbout= new ContentValues();
			cvLocAbout.put("name", attUpdate.getName());
			whereLocAbout= "localized_attraction.fk_language=? AND localized_attraction.fk_attraction=? ";
			whereValuesLocAbout= new String[2];
			whereValuesLocAbout[0]=idLanguage+"";
			whereValuesLocAbout[1]=attUpdate.getId()+"";
			
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "localized_attraction", cvLocAbout, whereLocAbout, whereValuesLocAbout);
		}
	}
	
	/**
	 * Method that update the attraction image.
	 * @param attUpdate AttractionJSON item already parsed
	 */
	private void updateRowInImage(AttractionJSON attUpdate){
		ContentValues cvAbout;				//new values of the row
		String whereAbout;					//identifies the row to be updated
		String[] whereValuesAbout;
		if(attUpdate.getId()>=0){
			cvAbout = new ContentValues();
			cvAbout.put("external_url", attUpdate.getIconUrl());
			// Matches only the icon row (is_icon=1) of the attraction, never its other images.
			whereAbout="image.fk_attraction=? AND image.is_icon=? ";
			whereValuesAbout=new String[2];
			whereValuesAbout[0]=attUpdate.getId() + "";
			whereValuesAbout[1]=IS_ICON+"";
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "image", cvAbout, whereAbout, whereValuesAbout);
		
		}
	}
	
	/**
	 * Method that insert into localized_attraction table the attraction localized information from a parsed attraction
	 * @param attNueva the parsed attraction
	 * @param idLanguage the ID of the desired language to be inserted
	 */
	private void insertRowInLocalizedAttraction(AttractionJSON attNueva,int idLanguage){
		ContentValues cvLocAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvLocAbout.put("name", attNueva.getName());
		cvLocAbout.put("fk_attraction", attNueva.getId());
		cvLocAbout.put("fk_language", idLanguage);
		this.bd.insertData(this.bd.getDatabase(), "localized_attraction", cvLocAbout);
	}
	
	public void cleanFavoritesCache(){
		this.bd=null;
		this.prefs=null;
		this.favoritesList=null;
		this.context=null;
	}
}
