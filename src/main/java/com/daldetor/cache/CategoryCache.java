/*
 * Writes a downloaded category list into the local SQLite database inside one transaction and
 * reports whether it failed. uploadCategoryDB opens the writable database, starts a transaction
 * with the inner listener and runs upload. upload stamps the guide, resets every category rank and
 * sets the guide's browse-all flag. It then inserts or updates each listed category and deletes
 * stored categories the list no longer holds. The listener's callbacks set the shared errors flag,
 * so the result is true on failure and false only after a commit.
 */
package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.CategoriesJSON;
import com.daldetor.api.model.CategoryJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.util.Vector;

public class CategoryCache {
	
	private aGuideDatabase bd;

	/**
	 * Starts true so that uploadCategoryDB returns true when the database cannot be loaded or the
	 * list is null; after that, the listener and the catch block set it.
	 */
	private boolean errors=true;
	private CategoriesJSON categoriesList;
	private Context context;
	private int guideID;
	private long lastUpdated;
	private Preferences prefs;
	
	/**
	 * Only stores its arguments; the database helper and preferences are fetched later, in
	 * uploadCategoryDB.
	 */
	public CategoryCache(Context context, CategoriesJSON infoslist,int guideID, long lastUpdated){
		this.categoriesList=infoslist;
		this.context=context;
		this.guideID=guideID;
		this.lastUpdated=lastUpdated;
	}
	
	/**
	 * Returns true on failure. setTransactionSuccessful runs only after upload returns, so an
	 * exception skips it and endTransaction rolls back, leaving errors true from onBegin; a normal
	 * run commits and onCommit sets errors to false.
	 */
	public boolean uploadCategoryDB() {
		prefs=Preferences.getInstance(context);
		bd=aGuideDatabase.getInstance(context);
		boolean loaded=bd.loadWritableDatabase();
		if(loaded && this.categoriesList!=null){
			bd.getDatabase().beginTransactionWithListener(new TransactionListener());
			try{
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
	 * Must run inside the transaction opened by uploadCategoryDB, after prefs and bd are set.
	 * catListBD holds the ids stored for the default language, and catExisten collects those the
	 * list still contains, so the last loop deletes exactly the stored ids that were not seen. For
	 * example, stored ids 3, 5, 8 and a list of 5, 9 update 5 with rank 0, add 9 with rank 1, and
	 * delete 3 and 8.
	 */
	public void upload() {
		String language=prefs.getDefaultLanguage();
		int idLanguage = bd.getLanguageIDFromDesginator(bd.getDatabase(),language);
		Vector<Integer> catListBD= bd.getCategoriesID(language);
		Vector<Integer> catExisten=new Vector<Integer>();
		updateLastUpdated(lastUpdated);
		// Resetting before the loop means any category row the loop does not write keeps rank 0.
		inicializeRanks();
		updateGuideTable();
		for(int i=0;i<categoriesList.getCount();i++){
			if (catListBD.contains(categoriesList.getCategoryItem(i).getId())){
				catExisten.add(categoriesList.getCategoryItem(i).getId());
				CategoryJSON category=categoriesList.getCategoryItem(i);
				updateRowFromCategory(category,i);
				updateRowFromLocalizedCategory(category,idLanguage);
			}else{
				// A category missing for this language may still have a category row, so
				// existCategory chooses between update and insert; the localized row for this
				// language is always inserted.
				CategoryJSON category=categoriesList.getCategoryItem(i);
				if (bd.existCategory(category.getId())){					
					updateRowFromCategory(category,i);
				}else{
					insertRowInCategory(category,i);				
				}
				insertRowInLocalizedCategory(category,idLanguage);
			}
		}
		// Deletes the category row and its localized rows. Attraction rows that point to it are
		// left in place.
		for(int i=0;i<catListBD.size();i++){
			if (!catExisten.contains(catListBD.get(i))){
				deleteRowFromLocalizedCategory(catListBD.get(i));
				deleteRowFromCategory(catListBD.get(i));
			}
		}
	}
	

	private void insertRowInCategory(CategoryJSON catNuevo,int rank) {
		ContentValues cvAbout = new ContentValues();
		cvAbout.put("_id", catNuevo.getId());
		cvAbout.put("icon_external_url", catNuevo.getIconUrl());
		cvAbout.put("rank", rank);
		cvAbout.put("visible", catNuevo.isMenu()? 1:0);
		cvAbout.put("att_count", catNuevo.getCountCatAtt());
		cvAbout.put("subcategories_count", catNuevo.getSubcategoriesCount());
		bd.insertData(bd.getDatabase(), "category", cvAbout);		   	
	}
	
	private void insertRowInLocalizedCategory(CategoryJSON catNuevo,int idLanguage) {
		ContentValues cvLocAbout = new ContentValues();
		cvLocAbout.put("name", catNuevo.getName());
		cvLocAbout.put("description",  catNuevo.getDescription());
		cvLocAbout.put("fk_category", catNuevo.getId());
		cvLocAbout.put("fk_language", idLanguage);
		bd.insertData(bd.getDatabase(), "localized_category", cvLocAbout);		   	
	}
	
	/**
	 * Actualiza los campos de la tabla category equivalentes a los campos modificados.
	 */
	private void updateRowFromCategory(CategoryJSON catUpdate,int rank)
	{
		String whereAbout;
		String[] whereValuesAbout;	
		// Negative ids are skipped; otherwise every column except _id is overwritten, including
		// rank, which is set to the list index.
		if (catUpdate.getId() >= 0)
		{
			ContentValues cvAbout = new ContentValues();
			cvAbout.put("icon_external_url", catUpdate.getIconUrl());
			cvAbout.put("rank", rank);
			cvAbout.put("visible", catUpdate.isMenu()? 1:0);
			cvAbout.put("att_count", catUpdate.getCountCatAtt());
			cvAbout.put("subcategories_count", catUpdate.getSubcategoriesCount());
			whereAbout = "category._id=?";
			whereValuesAbout = new String[]{Integer.toString(catUpdate.getId())};
			bd.updateValuesFromTable(bd.getDatabase(), "category", cvAbout, whereAbout, whereValuesAbout);
		}
	}
	
	/**
	 * Changes name and description only on the row matching both this language and this category;
	 * other languages keep theirs.
	 */
	private void updateRowFromLocalizedCategory(CategoryJSON catUpdate,int idLanguage)
	{
		String whereLocAbout;
		String[] whereValuesLocAbout;
		if (catUpdate.getId() >= 0)
		{
			ContentValues cvLocAbout = new ContentValues();
			
			cvLocAbout.put("name", catUpdate.getName());
			cvLocAbout.put("description", catUpdate.getDescription());
			whereLocAbout = "localized_category.fk_language=? AND localized_category.fk_category=? ";
			whereValuesLocAbout = new String[] {Integer.toString(idLanguage), Integer.toString(catUpdate.getId())};
			
			bd.updateValuesFromTable(bd.getDatabase(), "localized_category", cvLocAbout, whereLocAbout, whereValuesLocAbout);		
		}
	}
	
	private void deleteRowFromCategory(int idCategory)
	{
		String where; 
		String[]whereValues;
		if (idCategory >= 0)
		{
			
			where = "category._id=? ";
			whereValues = new String[]{Integer.toString(idCategory)};
			
			bd.deleteValuesFromTable(bd.getDatabase(), "category", where, whereValues);
		}
	}
	
	/**
	 * The filter has no language, so the localized rows of every language for the category are
	 * removed.
	 */
	private void deleteRowFromLocalizedCategory(int idCategory)
	{
		String where; 
		String[]whereValues;
		if (idCategory >= 0)
		{
			
			where = "localized_category.fk_category=? ";
			whereValues = new String[]{Integer.toString(idCategory)};
			
			bd.deleteValuesFromTable(bd.getDatabase(), "localized_category", where, whereValues);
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
	
	private void deleteRowFromCategoryAttraction(int idCategory)
	{
		String where;
		String[] whereValues;
		if (idCategory >= 0)
		{
			 where = "category_attraction.fk_category=?";
			 whereValues = new String[]{Integer.toString(idCategory)};
			bd.deleteValuesFromTable(bd.getDatabase(), "category_attraction", where, whereValues);
		}
		
	}
	
	
	/**
	 * A null where clause resets rank on every row of the category table.
	 */
	private void inicializeRanks()
	{
		ContentValues cv=new ContentValues();
		cv.put("rank", 0);
		bd.updateValuesFromTable(bd.getDatabase(), "category", cv, null, null);
	}
	
		
	private void updateGuideTable()
	{
		String whereAbout;
		String[] whereValuesAbout;
		// The flag is 0 only when the list has no browse-all URI and a count of zero or less; a
		// null URI with a count of 3 still gives 1.
		int browseAllAttr=(categoriesList.getBrowseAllAttUri()==null && categoriesList.getBrowseAllAttCount()<=0)?0:1;
		ContentValues cv=new ContentValues();
		cv.put("browse_all_attractions", browseAllAttr);
		whereAbout = "guide._id=?";
		whereValuesAbout = new String[]{Integer.toString(this.guideID)};
		bd.updateValuesFromTable(bd.getDatabase(), "guide", cv, whereAbout, whereValuesAbout);
	}
	
	private void updateLastUpdated(long time){
		String where;
		String[] whereValues;
		ContentValues cv=new ContentValues();
		cv.put("lastUpdatedCategory", time);
		where = "guide._id=?";
		// Targets the guide id returned by bd.getGuideID(), not the guideID field that
		// updateGuideTable uses.
		whereValues = new String[]{Integer.toString(bd.getGuideID())};
		bd.updateValuesFromTable(bd.getDatabase(), "guide", cv, where, whereValues);
	}
	
	public void cleanCategoryCache()
	{
		this.bd=null;
		this.prefs=null;
		this.categoriesList=null;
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
