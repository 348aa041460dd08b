/*
 * Synchronises the subcategories stored under one parent category with a freshly fetched list.
 * uploadCategoryDB gets the database and preferences instances and runs upload in a single
 * transaction whose listener sets the errors flag it returns. upload stamps the parent's
 * lastUpdatedSubcats, then updates, moves or inserts each listed subcategory with ranks counted on
 * from the parent's rank, and finally deletes stored subcategories of this parent that the list no
 * longer contains. upload needs bd and prefs, which only uploadCategoryDB assigns.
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

/**
 * Clase SubCategoryCache.
 * Se encarga de cargar las subcategorías en la base de datos. 
 * 
 * 
 */
public class SubCategoryCache {

	private CategoriesJSON categoriesList;
	private aGuideDatabase bd;
	private Context context;
	private Preferences prefs;
	/**
	 * True until the transaction commits, so a null list or an unwritable database is reported as
	 * an error.
	 */
	private boolean errors=true;
	private int idCat;
	private long lastUpdated;

	public SubCategoryCache(Context context,CategoriesJSON infoslist,int idCat,long lastUpdated) {
		this.context=context;
		categoriesList= infoslist;
		this.idCat=idCat;
		this.lastUpdated=lastUpdated;
	}


	public boolean uploadCategoryDB(){  
		prefs=Preferences.getInstance(context);
		bd=aGuideDatabase.getInstance(context);
		if (bd.loadWritableDatabase()){
			if(categoriesList!=null){
				// An exception in upload skips setTransactionSuccessful, so endTransaction rolls
				// back the whole sync, timestamp included, and errors stays true.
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

	public void upload() {
		String language=prefs.getDefaultLanguage();			
		int idLanguage=bd.getLanguageIDFromDesginator(bd.getDatabase(), language);
		Vector<Integer> catListBD;
		Vector<Integer> catExisten;
		CategoryJSON category;

		// Ids that getSubCategoriesID returns for the current language and idCat; any of them
		// missing from the new list is deleted at the end.
		catListBD=bd.getSubCategoriesID(language,idCat);
		catExisten=new Vector<Integer>();

		updateLastUpdated(lastUpdated);
		
		// Ranks continue from the parent's: with parent rank 5, three listed subcategories get 6,
		// 7 and 8 in list order.
		int rankCatFather=bd.getRankFromCategory(idCat);
		for(int i=0;i<categoriesList.getCount();i++){
			catExisten.add(categoriesList.getCategoryItem(i).getId());
			rankCatFather++;
			if(catListBD.contains(categoriesList.getCategoryItem(i).getId())){
				category=categoriesList.getCategoryItem(i);
				updateRowFromCategory(category,rankCatFather);
				updateRowFromLocalizedCategory(category,idLanguage);

			}else{
				//control de posible categoría duplicada con un padre diferente
				category=categoriesList.getCategoryItem(i);
				// Category already stored but not under this parent: its row is rewritten,
				// including fk_category = idCat, which moves it here, while its localized text is
				// left as it is.
				if(bd.existCategory(category.getId())){
					updateRowFromCategory(category, rankCatFather);
				}else{
					insertRowInCategory(category,rankCatFather);
					insertRowInLocalizedCategory(category,idLanguage);
				}
			}
		}

		// An empty incoming list therefore deletes every stored subcategory of this parent; only
		// category rows are removed here, localized_category rows are not touched.
		for(int i=0;i<catListBD.size();i++){
			if(!catExisten.contains(catListBD.get(i))){
				deleteRowFromCategory(catListBD.get(i));
			}
		}

	}

	private void insertRowInCategory(CategoryJSON catNuevo,int rank) {
		ContentValues cvAbout=new ContentValues();
		cvAbout.put("_id",catNuevo.getId()); 
		cvAbout.put("icon_external_url",catNuevo.getIconUrl());
		cvAbout.put("rank",rank); 
		cvAbout.put("visible",(catNuevo.isMenu())?1:0);
		cvAbout.put("att_count",catNuevo.getCountCatAtt()); 
		cvAbout.put("fk_category",idCat);
		
		bd.insertData(bd.getDatabase(),"category", cvAbout);
	}

	private void insertRowInLocalizedCategory(CategoryJSON catNuevo,int idLanguage) {
		ContentValues cvLocAbout=new ContentValues();
		cvLocAbout.put("name",catNuevo.getName());
		cvLocAbout.put("description", catNuevo.getDescription()); 
		cvLocAbout.put("fk_category", catNuevo.getId());
		cvLocAbout.put("fk_language", idLanguage);
		bd.insertData(bd.getDatabase(),"localized_category", cvLocAbout);
	}


	private void updateRowFromCategory(CategoryJSON catUpdate,int rank) {
		if(catUpdate.getId()>=0){
			ContentValues cvAbout=new ContentValues();
			cvAbout.put("icon_external_url",catUpdate.getIconUrl());
			// A category listed under itself keeps its current rank.
			if(idCat!=catUpdate.getId()){
				cvAbout.put("rank",rank);
			}
			cvAbout.put("visible",(catUpdate.isMenu())?1:0);
			cvAbout.put("att_count",catUpdate.getCountCatAtt());
			cvAbout.put("fk_category",idCat);

			String whereAbout="category._id=?";
			String[] whereValuesAbout={Integer.toString(catUpdate.getId())};
			bd.updateValuesFromTable(bd.getDatabase(),"category", cvAbout, whereAbout, whereValuesAbout);
		}
	}

	private void updateRowFromLocalizedCategory(CategoryJSON catUpdate, int idLanguage) {
		if(catUpdate.getId()>=0){
			ContentValues cvLocAbout=new ContentValues();
			cvLocAbout.put("name",catUpdate.getName());
			cvLocAbout.put("description", catUpdate.getDescription()); 

			String whereLocAbout="localized_category.fk_language=? AND localized_category.fk_category=? ";
			String[] whereValuesLocAbout={Integer.toString(idLanguage),Integer.toString(catUpdate.getId())};
			bd.updateValuesFromTable(bd.getDatabase(),"localized_category", cvLocAbout, whereLocAbout, whereValuesLocAbout);
		}
	}

	private void deleteRowFromCategory(int idCategory){
		if(idCategory>=0){	
			String where="category._id=? ";
			String[] whereValues={Integer.toString(idCategory)};
			bd.deleteValuesFromTable(bd.getDatabase(),"category", where, whereValues);
		}

	}
	
	/**
	 * Stores the sync time on the parent category's row, not on its subcategories.
	 */
	private void updateLastUpdated(long time) {
		ContentValues cv=new ContentValues();
		cv.put("lastUpdatedSubcats",time);
		
		String where="category._id=?";
		String[] whereValues={Integer.toString(idCat)};
		bd.updateValuesFromTable(bd.getDatabase(),"category", cv, where, whereValues);
	}


	/**
	 * onBegin sets errors and only onCommit clears it, so uploadCategoryDB returns false exactly
	 * when the transaction committed.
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
	 * Drops the held references; upload reads all of them, so call this only after the upload.
	 */
	public void cleanCategoryCache() {
		bd=null;
		prefs=null;
		categoriesList=null;
		context=null;
	}

}
