package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.InfoJSON;
import com.daldetor.api.model.InfosJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.util.Vector;

/**
 * 
 *Class that transfers the information parsed in InfosJSON object to the local DB. 
 */

public class InfoCache {
	/**
	 * Copies parsed info pages into the about tables, inserting new pages, updating known ones and
	 * deleting pages that are gone from the server list.
	 */
	private Context context;
	private InfosJSON infosList;
	private long lastUpdated;
	
	private aGuideDatabase bd;
	private Preferences prefs;
	
	/**
	 * Starts true so that an early return reports an error; it turns false only when onCommit
	 * runs.
	 */
	private boolean errors = true;
		
	
	public class TransactionListener implements SQLiteTransactionListener{

		@Override
		public void onBegin() {
			errors = true;
		}
		
		@Override
		public void onCommit() {
			errors = false;
		}

		@Override
		public void onRollback() {
			
		}
	}
	
	/**
	 * Constructor of the class, the context, the info pages already parsed and the update time are needed.
	 * @param context the current context of the application
	 * @param infoslist the list of info pages already parsed 
	 * @param lastUpdated the time stored as the last update of the info pages
	 */
	public InfoCache(Context context,InfosJSON infoslist,long lastUpdated){
		this.infosList=infoslist;
		this.context=context;
		this.lastUpdated=lastUpdated;
	}
	
	/**
	 * Method that upload the parsed info pages in the local DB
	 * @return errors	boolean variable, if true something was wrong; if false no errors have occurred
	 */
	public boolean uploadInfoDB(){
		this.prefs=Preferences.getInstance(context);
		this.bd=aGuideDatabase.getInstance(context);
		// An unwritable DB or a null list returns true without starting a transaction.
		if (!this.bd.loadWritableDatabase()||this.infosList==null)
			return this.errors;
		this.bd.getDatabase().beginTransactionWithListener(new TransactionListener());
		try{
			upload();
			// Any exception skips this call, so endTransaction rolls back the timestamp, the rank
			// reset and every change to the pages.
			this.bd.getDatabase().setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
			errors=true;
		}finally{
			this.bd.getDatabase().endTransaction();
		}
		return errors;
	}
	
	/**
	 * Method that upload the parsed info pages in the local DB. If the info page already exists, it is updated, otherwise, it is created.
	 * Info pages already known in the default language get their localized data updated; the others get a new localized row.
	 * Info pages in the DB that are missing from the list are deleted.
	 */
	public void upload(){
		String language = this.prefs.getDefaultLanguage();
		int idLanguage = this.bd.getLanguageIDFromDesginator(this.bd.getDatabase(),language);
		// The ids of the pages that are known in the default language. These decide between
		// updating and inserting the localized row, and they are the only candidates for deletion.
		Vector<Integer>infosListBD = this.bd.getInfosID(language);
		Vector<Integer>infoExisten = new Vector<Integer>();
		updateLastUpdated(lastUpdated);
		// Every about row gets rank 0 before the ranks are reassigned from each page's position in
		// the list. For example, the first page gets rank 0 and the second gets rank 1.
		inicializeRanks();
		for (int i=0; i<this.infosList.getCount(); i++){
			if (infosListBD.contains(this.infosList.getAboutItem(i).getId())){
				
				infoExisten.add(this.infosList.getAboutItem(i).getId());
				InfoJSON info = this.infosList.getAboutItem(i);
				updateRowFromAbout(info.getId(),i);
				updateRowFromLocalizedAbout(info, idLanguage);
			}else{
				InfoJSON info = this.infosList.getAboutItem(i);
				// The page exists but has no entry for this language, so only its rank is updated
				// before the localized row is added below.
				if (this.bd.existAbout(this.infosList.getAboutItem(i).getId())){
					updateRowFromAbout(info.getId(),i);
				}else{
					insertRowInAbout(info.getId(),i);
				}
				insertRowInLocalizedAbout(info, idLanguage);
			}
		}
		// Deletion runs after the loop, when infoExisten is complete; only pages known in the
		// default language can be deleted.
		for (int i=0; i<infosListBD.size(); i++){		//delete the info pages that are not in the list from the server
			if (!infoExisten.contains(infosListBD.get(i)))
				deleteRowFromAbout(infosListBD.get(i));
		}
	}
	
	
	/**
	 * Method that insert into about table the about information from a parsed info
	 * @param idAbout the about id to be inserted
	 * @param rank rank of about page
	 */
	private void insertRowInAbout(int idAbout, int rank){
		ContentValues cvAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvAbout.put("_id", idAbout);
		cvAbout.put("rank", rank);
		this.bd.insertData(this.bd.getDatabase(), "about", cvAbout);
	}
	
	/**
	 * Method that insert into localized_about table the info localizated information from a parsed info
	 * @param infoNuevo the about parsed
	 * @param idLanguage the ID of the desired language to be inserted
	 */
	private void insertRowInLocalizedAbout(InfoJSON infoNuevo,int idLanguage){
		ContentValues cvLocAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvLocAbout.put("title", infoNuevo.getTitle());
		cvLocAbout.put("url", infoNuevo.isExternalUri() ? infoNuevo.getUri() : null);
		cvLocAbout.put("text", infoNuevo.isExternalUri() ? null : infoNuevo.getUri());
		cvLocAbout.put("fk_about", infoNuevo.getId());
		cvLocAbout.put("fk_language", idLanguage);
		this.bd.insertData(this.bd.getDatabase(), "localized_about", cvLocAbout);
	}
	
	
	/**
	 * Method that update the about information.
	 * @param idAbout the about id to be updated
	 * @param rank rank of the info
	 */
	private void updateRowFromAbout(int idAbout, int rank){
		ContentValues cvAbout;				//new values of the row
		String whereAbout;					//identifies the row to be updated
		String[] whereValuesAbout;
		
		if(idAbout>=0){
			cvAbout= new ContentValues();
			cvAbout.put("rank", rank);
			whereAbout="about._id=?";
			whereValuesAbout=new String[1];
			whereValuesAbout[0]=idAbout + "";
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "about", cvAbout, whereAbout, whereValuesAbout);
		}
	}
	
	/**
	 * Method that update the localized info information
	 * @param infoUpdate InfoJSON item already parsed
	 * @param idLanguage language of info
	 */
	private void updateRowFromLocalizedAbout(InfoJSON infoUpdate, int idLanguage){
		ContentValues cvLocAbout; 			//new values of the row
		String whereLocAbout;				//identifies the row to be updated
		String[] whereValuesLocAbout;
		if(infoUpdate.getId()>=0){
			cvLocAbout= new ContentValues();
			cvLocAbout.put("title", infoUpdate.getTitle());
			cvLocAbout.put("url", infoUpdate.isExternalUri() ? infoUpdate.getUri() : null);
			cvLocAbout.put("text", infoUpdate.isExternalUri() ? null : infoUpdate.getUri());
			whereLocAbout= "localized_about.fk_language=? AND localized_about.fk_about=? ";
			whereValuesLocAbout= new String[2];
			whereValuesLocAbout[0]=idLanguage+"";
			whereValuesLocAbout[1]=infoUpdate.getId()+"";
			
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "localized_about", cvLocAbout, whereLocAbout, whereValuesLocAbout);
		}
	}
	
	
	/**
	 * Method that deletes the parsed info from the local db in the corresponding table.
	 * @param idAbout the info ID to be deleted.
	 */
	private void deleteRowFromAbout(int idAbout){
		String where;
		String[] whereValues;
		
		if(idAbout>=0){
			where		= "about._id=? ";
			whereValues	= new String[1];
			whereValues[0]=idAbout+"";
			// The matching localized_about rows are removed first, then the about row.
			deleteRowFromLocalizedAbout(idAbout);
			this.bd.deleteValuesFromTable(this.bd.getDatabase(), "about", where, whereValues);
		}
	}
	
	private void deleteRowFromLocalizedAbout(int idAbout){
		String where;
		String[] whereValues;
		
		if(idAbout>=0){
			where		= "localized_about.fk_about=? ";
			whereValues	= new String[1];
			whereValues[0]=idAbout+"";
			this.bd.deleteValuesFromTable(this.bd.getDatabase(), "localized_about", where, whereValues);
		}
	}
	
	private void inicializeRanks() {
		ContentValues cv;
		
		cv = new ContentValues();
		cv.put("rank", 0);
		// Null where clause: the rank reset applies to every row of the about table.
		this.bd.updateValuesFromTable(this.bd.getDatabase(), "about", cv, null, null);
	}
	
	private void updateLastUpdated(long time){
		ContentValues cv;
		String where;
		String[] whereValues;
		cv = new ContentValues();
		cv.put("lastUpdatedAbout", time);
		where="guide._id=?";
		whereValues=new String[1];
		whereValues[0]=bd.getGuideID()+"";
		this.bd.updateValuesFromTable(this.bd.getDatabase(), "guide", cv, where, whereValues);
	}
	
	public void cleanInfoCache(){
		this.bd=null;
		this.prefs=null;
		this.infosList=null;
		this.context=null;
	}
}
