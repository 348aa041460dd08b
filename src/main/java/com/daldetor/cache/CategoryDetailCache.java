/*
 * Writes a downloaded attraction list into the local SQLite database in one transaction, either
 * for one category or, when the category id is -1, for every attraction of the guide. The
 * per-category path stamps the category and resets this category's attraction ranks. It then
 * inserts or updates each attraction with its localized name, icon image and category link, and
 * removes links or whole attractions that the list dropped. The guide-wide path only inserts or
 * updates attraction, localized and image rows and stamps the guide. An inner listener sets the
 * shared errors flag, so the result is true on failure and false only after a commit.
 */
package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.util.Vector;

public class CategoryDetailCache {
	
	private final int DELETE_CAT_ATT = 0;
	private final int DELETE_ATT = 1;
	
	private aGuideDatabase bd;

	/**
	 * Starts true so that a database that fails to load, or a null list, returns true without
	 * opening a transaction.
	 */
	private boolean errors=true;
	private AttractionsJSON attsList;
	private Context context;
	private int categoryID;
	private long lastUpdated;
	private Preferences prefs;
	
	/**
	 * The arguments are only stored; nothing touches the database until uploadCategoryDetailDB
	 * runs.
	 */
	public CategoryDetailCache(Context context, AttractionsJSON attslist,int catId,  long lastUpdated){
		this.attsList=attslist;
		this.categoryID=catId;
		this.context=context; 
		this.lastUpdated=lastUpdated;
	}
	
	/**
	 * Returns true on failure. An exception from either upload path skips
	 * setTransactionSuccessful, so endTransaction rolls back and errors stays true from onBegin.
	 */
	public boolean uploadCategoryDetailDB() {
		prefs=Preferences.getInstance(context);
		bd=aGuideDatabase.getInstance(context);
		boolean loaded=bd.loadWritableDatabase();
		if(loaded && this.attsList!=null){
			bd.getDatabase().beginTransactionWithListener(new TransactionListener());
			try{
				// -1 selects the guide-wide path; any other value is used as a category id.
				if (categoryID==-1)
					uploadAllAttractions();
				else
					upload();
				bd.getDatabase().setTransactionSuccessful();
			}catch(Exception ex){
				ex.printStackTrace();
				errors=true;
			}finally{
				bd.getDatabase().endTransaction();
			}
		}
		return errors;
	}
	
	/**
	 * attsListBD holds the ids linked to this category for the default language, and attsExisten
	 * gathers those the list still contains; only ids in attsListBD can be deleted by the last
	 * loop. Attraction rank is the list index, so a list of 7, 4 gives 7 rank 0 and 4 rank 1.
	 */
	public void upload() {
		String language=prefs.getDefaultLanguage();
		int idLanguage = bd.getLanguageIDFromDesginator(bd.getDatabase(),language);
		Vector<Integer> attsListBD= bd.getIDAttractionsByCategory(categoryID, language);
		Vector<Integer> attsExisten=new Vector<Integer>();
		updateLastUpdated(lastUpdated);
		// Zeroes attraction_rank on this category's links before the loop writes the list order
		// back.
		inicializeRanks();
		for(int i=0;i<attsList.getCount();i++){
			if (attsListBD.contains(attsList.getAttractionItem(i).getId())){
				attsExisten.add(attsList.getAttractionItem(i).getId());
				AttractionJSON attraction=attsList.getAttractionItem(i);
				updateRowFromAttraction(attraction);
				updateRowFromLocalizedAttraction(attraction,idLanguage);				
				// On this branch the icon row is only updated; insertRowInImage is reached only
				// for attractions that have no attraction row yet.
				if(attraction.getIconUrl()!=null){
					updateRowInImage(attraction);
				}
				updateRowInCategoryAttraction(attraction, i);
			}else{
				AttractionJSON attraction=attsList.getAttractionItem(i);
				// An attraction not linked here may already exist through another category, so its
				// row is updated and its localized row for this language is updated or inserted,
				// as existLocAttraction decides.
				if (bd.existAttraction(attsList.getAttractionItem(i).getId())){					
					updateRowFromAttraction(attraction);
					if (bd.existLocAttraction(attsList.getAttractionItem(i).getId(), language)){
						updateRowFromLocalizedAttraction(attraction, idLanguage);
					}
					else
						insertRowInLocalizedAttraction(attraction, idLanguage);
					if(attraction.getIconUrl()!=null){
						updateRowInImage(attraction);
					}
				}else{
					insertRowInAttraction(attraction);
					insertRowInLocalizedAttraction(attraction, idLanguage);
					if(attraction.getIconUrl()!=null){
						insertRowInImage(attraction);
					}
				}
				// The category's own rank is copied into the new link row as category_rank, next
				// to the attraction's list index.
				int catRank=bd.getRankFromCategory(categoryID);
				insertRowInCategoryAttraction(attraction, catRank, i);				
			}			
		}
		for(int i=0;i<attsListBD.size();i++){
			if (!attsExisten.contains(attsListBD.get(i))){
				// A count of 1 deletes the attraction row itself, and a count of 0 deletes the
				// attraction's link to this category. Any other count leaves the attraction
				// untouched.
				int catAttCount=bd.getCategoryAttractionCount(categoryID, attsListBD.get(i));
				switch(catAttCount)
				{
				case 1:
					// Deletes the attraction row together with its localized, image and category
					// link rows.
					deleteRowFromCategoryAttraction(attsListBD.get(i));
					deleteRowFromLocalizedAttraction(attsListBD.get(i));
					bd.deleteValuesFromTable(bd.getDatabase(), "image", "image.fk_attraction=?", new String[]{Integer.toString(attsListBD.get(i))});
					deleteRowFromAttraction(attsListBD.get(i));
					break;
				case 0:
					// The attraction stays in its other categories; only its link to this one goes.
					deleteRowFromCategoryAttraction(attsListBD.get(i));
					break;
					default:
						break;
				}
				
			}
		}
	}
	
	/**
	 * Needs the transaction, prefs and bd set up by uploadCategoryDetailDB. Unlike upload, it
	 * resets no ranks, writes no category_attraction rows and deletes nothing, so stored
	 * attractions missing from the list remain.
	 */
	public void uploadAllAttractions()
	{
		String language = prefs.getDefaultLanguage();
		
		int idLanguage = bd.getLanguageIDFromDesginator(bd.getDatabase(),language);
		
		//Obtener lista con todos los id de las atracciones de la BD
		Vector<Integer> attListBD = bd.getIDAttractions(language);
		
		Vector<Integer> attExistentes = new Vector<Integer>(); 
		
		// The time goes to the guide row returned by bd.getGuideID(), not to a category row.
		updateLastUpdatedAll(lastUpdated);
		
		for (int i = 0; i < attsList.getCount(); i++)
		{
			if (attListBD.contains(attsList.getAttractionItem(i).getId()))
			{
				//Actualizar la atraccion (attraction,localizedattraction, image)
				attExistentes.add(attsList.getAttractionItem(i).getId());
				AttractionJSON attraction = attsList.getAttractionItem(i);
				updateRowFromAttraction(attraction);
				updateRowFromLocalizedAttraction(attraction, idLanguage);
				
				if (attraction.getIconUrl() != null)
				{
					updateRowInImage(attraction);
				}
			}
			else
			{
				//Crear la atraccion (attraction,localizedattraction, image)
				
				AttractionJSON attraction=attsList.getAttractionItem(i);
				if (bd.existAttraction(attsList.getAttractionItem(i).getId()))
				{					
					updateRowFromAttraction(attraction);
					if (attraction.getIconUrl() != null)
					{
						updateRowInImage(attraction);
					}
				}
				else
				{
					insertRowInAttraction(attraction);
					if(attraction.getIconUrl()!=null)
					{
						insertRowInImage(attraction);
					}
				}
				// On this branch the localized row is inserted without the existLocAttraction
				// check that upload makes.
				insertRowInLocalizedAttraction(attraction, idLanguage);
			}
		}
		
	}

	/**
	 * New attractions start visible, with show_icon 0 and lastUpdatedAttDet 0; featured is stored
	 * as 1 or 0.
	 */
	private void insertRowInAttraction(AttractionJSON attNueva) {
		ContentValues cvAbout = new ContentValues();
		cvAbout.put("_id", attNueva.getId());
		cvAbout.put("featured", (attNueva.isFeatured()? 1:0));
		cvAbout.put("latitude", attNueva.getLatitude());
		cvAbout.put("longitude", attNueva.getLongitude());
		cvAbout.put("visible", 1);
		cvAbout.put("show_icon", 0);
		cvAbout.put("lastUpdatedAttDet", 0);
		bd.insertData(bd.getDatabase(), "attraction", cvAbout);		   	
	}
	
	private void insertRowInLocalizedAttraction(AttractionJSON attNueva,int idLanguage) {
		ContentValues cvLocAbout = new ContentValues();
		cvLocAbout.put("name", attNueva.getName());
		cvLocAbout.put("fk_attraction", attNueva.getId());
		cvLocAbout.put("fk_language", idLanguage);
		bd.insertData(bd.getDatabase(), "localized_attraction", cvLocAbout);		   	
	}
	
	/**
	 * updateRowInImage filters on is_icon 1, so later runs update this row's URL.
	 */
	private void insertRowInImage(AttractionJSON attNueva) {
		ContentValues cvAbout = new ContentValues();
		cvAbout.put("external_url", attNueva.getIconUrl());
		cvAbout.put("fk_attraction", attNueva.getId());
		cvAbout.put("rank", 0);
		cvAbout.put("is_icon", 1);
		bd.insertData(bd.getDatabase(), "image", cvAbout);		   	
	}
	
	/**
	 * With categoryID -1 the row gets only the attraction id and its rank; otherwise it also gets
	 * this category's id and rank.
	 */
	private void insertRowInCategoryAttraction(AttractionJSON attNueva, int catRank, int attRank) {
		ContentValues cvLocAbout = new ContentValues();
		if (categoryID == -1)
		{
			cvLocAbout.put("fk_attraction", attNueva.getId());
			cvLocAbout.put("attraction_rank", attRank);
		}
		else
		{
			cvLocAbout.put("fk_category", categoryID);
			cvLocAbout.put("fk_attraction", attNueva.getId());
			cvLocAbout.put("category_rank", catRank);
			cvLocAbout.put("attraction_rank", attRank);
		}
		bd.insertData(bd.getDatabase(), "category_attraction", cvLocAbout);		   	
	}
	
	/**
	 * Actualiza los campos de la tabla attraction equivalentes a los campos modificados.
	 */
	private void updateRowFromAttraction(AttractionJSON attUpdate)
	{
		String whereAbout;
		String[] whereValuesAbout;
		// Negative ids are skipped; visible, show_icon and lastUpdatedAttDet keep their stored
		// values on update.
		if (attUpdate.getId() >= 0)
		{
			ContentValues cvAbout = new ContentValues();
			cvAbout.put("featured", attUpdate.isFeatured()? 1:0);
			cvAbout.put("latitude", attUpdate.getLatitude());
			cvAbout.put("longitude", attUpdate.getLongitude());
			whereAbout = "attraction._id=?";
			whereValuesAbout = new String[]{Integer.toString(attUpdate.getId())};
			bd.updateValuesFromTable(bd.getDatabase(), "attraction", cvAbout, whereAbout, whereValuesAbout);
		}
	}
	
	private void updateRowFromLocalizedAttraction(AttractionJSON attUpdate,int idLanguage)
	{
		String whereLocAbout;
		String[] whereValuesLocAbout;
		if (attUpdate.getId() >= 0)
		{
			ContentValues cvLocAbout = new ContentValues();
			cvLocAbout.put("name", attUpdate.getName());			
			// Only the name for this language changes; other languages keep theirs.
			whereLocAbout = "localized_attraction.fk_language=? AND localized_attraction.fk_attraction=? ";
			whereValuesLocAbout = new String[] {Integer.toString(idLanguage), Integer.toString(attUpdate.getId())};
			
			bd.updateValuesFromTable(bd.getDatabase(), "localized_attraction", cvLocAbout, whereLocAbout, whereValuesLocAbout);		
		}
	}
	
	private void updateRowInImage(AttractionJSON attUpdate) {
		String whereAbout;
		String[] whereValuesAbout;
		if (attUpdate.getId() >= 0)
		{
			ContentValues cvAbout = new ContentValues();
			cvAbout.put("external_url", attUpdate.getIconUrl());
			// Only the attraction's icon image is touched; its other image rows keep their URLs.
			whereAbout = "image.fk_attraction=? AND image.is_icon=? ";
			whereValuesAbout = new String[]{Integer.toString(attUpdate.getId()), Integer.toString(1)};
			bd.updateValuesFromTable(bd.getDatabase(), "image", cvAbout, whereAbout, whereValuesAbout);		   	
		}
	}
	
	/**
	 * Sets the link's attraction_rank to the list index, limited to this category's link.
	 */
	private void updateRowInCategoryAttraction(AttractionJSON attUpdate, int rank) {
		String whereAbout;
		String[] whereValuesAbout;
		if (attUpdate.getId() >= 0)
		{
			ContentValues cvAbout = new ContentValues();
			cvAbout.put("attraction_rank", rank);
			whereAbout = "category_attraction.fk_attraction=? AND category_attraction.fk_category=? ";
			whereValuesAbout = new String[]{Integer.toString(attUpdate.getId()), Integer.toString(categoryID)};
			bd.updateValuesFromTable(bd.getDatabase(), "category_attraction", cvAbout, whereAbout,whereValuesAbout);
		}
	}
	
	/**
	 * Writes att_count on this category's row; a negative count writes nothing.
	 */
	private void updateRowInCategory(int attCount)
	{
		String whereAbout;
		String[] whereValuesAbout;
		if (attCount >= 0)
		{
			ContentValues cvAbout = new ContentValues();
			cvAbout.put("att_count", attCount);
			whereAbout = "category._id=?";
			whereValuesAbout = new String[]{Integer.toString(categoryID)};
			bd.updateValuesFromTable(bd.getDatabase(), "category", cvAbout, whereAbout, whereValuesAbout);
		}
	}
	
	private void deleteRowFromAttraction(int idAttraction)
	{
		String where;
		String[] whereValues;
		if (idAttraction >= 0)
		{
			where = "attraction._id=?";
			whereValues = new String[]{Integer.toString(idAttraction)};		
			bd.deleteValuesFromTable(bd.getDatabase(), "attraction", where, whereValues);
		}
	}
	
	/**
	 * There is no language filter, so the localized rows of every language are removed.
	 */
	private void deleteRowFromLocalizedAttraction(int idAttraction)
	{
		String where;
		String[] whereValues;
		if (idAttraction >= 0)
		{
			where = "localized_attraction.fk_attraction=? ";
			whereValues = new String[]{Integer.toString(idAttraction)};		
			bd.deleteValuesFromTable(bd.getDatabase(), "localized_attraction", where, whereValues);
		}
	}
	
	/**
	 * Limited to this category, so the attraction's links to other categories remain.
	 */
	private void deleteRowFromCategoryAttraction(int idAttraction)
	{
		String where;
		String[] whereValues;
		if (idAttraction >= 0)
		{
			 where = "category_attraction.fk_attraction=? AND category_attraction.fk_category=?";
			 whereValues = new String[]{Integer.toString(idAttraction), Integer.toString(categoryID)};
			bd.deleteValuesFromTable(bd.getDatabase(), "category_attraction", where, whereValues);
		}
		
	}
	
	private void inicializeRanks()
	{
		ContentValues cv=new ContentValues();
		cv.put("attraction_rank", 0);
	    String where = "category_attraction.fk_category=?";
	    String[] whereValues = new String[]{Integer.toString(categoryID)};
		bd.updateValuesFromTable(bd.getDatabase(), "category_attraction", cv, where, whereValues);
	}
	
	
	/**
	 * Stores the time in lastUpdatedCatDet on this category's row.
	 */
	private void updateLastUpdated(long time)
	{
		String where;
		String[] whereValues;
		ContentValues cv=new ContentValues();
		cv.put("lastUpdatedCatDet", time);
		where = "category._id=?";
		whereValues = new String[]{Integer.toString(categoryID)};
		bd.updateValuesFromTable(bd.getDatabase(), "category", cv, where, whereValues);
	}
	
	private void updateLastUpdatedAll(long time){
		String where;
		String[] whereValues;
		ContentValues cv=new ContentValues();
		cv.put("lastUpdatedCatDetAll", time);
		where = "guide._id=?";
		whereValues = new String[]{Integer.toString(bd.getGuideID())};
		bd.updateValuesFromTable(bd.getDatabase(), "guide", cv, where, whereValues);
	}
	
	public void cleanCategoryDetailCache()
	{
		this.bd=null;
		this.prefs=null;
		this.attsList=null;
		this.context=null;
	}
	
	/**
	 * Non-static so its callbacks write the enclosing errors flag: onBegin sets it to true,
	 * onCommit clears it, and onRollback leaves it true.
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
		}		
	}

}
