package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.util.Vector;

/**
 * 
 *Class that transfers the information parsed in AttractionsJSON object to the local DB. 
 */

public class FeaturedAttractionCache {
	/**
	 * Copies the parsed featured attractions into the local DB, inserting missing attractions,
	 * refreshing known ones and unmarking those that the server no longer lists.
	 */
	private Context context;
	private AttractionsJSON featuredAttsList;
	private long lastUpdated;
	
	private aGuideDatabase bd;
	private Preferences prefs;
	
	/**
	 * Starts true so that an early return before the transaction reports an error; only onCommit
	 * sets it to false.
	 */
	private boolean errors = true;
		
	private final int IS_ICON=1; 
	private final int IS_IMAGE=0; 
	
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
	 * Constructor of the class, the context, the list of featured attractions already parsed and the update time are needed.
	 * @param context the current context of the application
	 * @param attslist the list of featured attractions already parsed 
	 * @param lastUpdated the time stored as the last update of the featured attractions
	 */
	public FeaturedAttractionCache(Context context,AttractionsJSON attslist,long lastUpdated){
		this.featuredAttsList=attslist;
		this.context=context;
		this.lastUpdated=lastUpdated;
	}
	
	
	/**
	 * Method that upload the parsed featured attractions in the local DB
	 * @return errors	boolean variable, if true something was wrong; if false no errors have occurred
	 */
	public boolean uploadFeaturedAttractionsDB(){
		this.prefs=Preferences.getInstance(context);
		this.bd=aGuideDatabase.getInstance(context);
		// An unwritable DB or a null list returns true at once with nothing written. This class
		// does not close the database afterwards.
		if (!this.bd.loadWritableDatabase()||this.featuredAttsList==null)
			return this.errors;
		this.bd.getDatabase().beginTransactionWithListener(new TransactionListener());
		try{
			upload();
			// Reached only if upload() throws nothing; any exception rolls back the timestamp, the
			// rank reset and all row changes together.
			bd.getDatabase().setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
			errors=true;
		}finally{
			bd.getDatabase().endTransaction();
		}
		return errors;
	}
	
	
	/**
	 * Method that upload the parsed featured attractions in the local DB. If the attraction already exists, it is updated, otherwise, it is created.
	 * Attractions already featured in the DB get their localized data updated; the others get a new localized row and their categories.
	 * Attractions featured in the DB but missing from the list are no longer marked as featured.
	 */
	public void upload(){
		String language = prefs.getDefaultLanguage();
		int idLanguage = bd.getLanguageIDFromDesginator(bd.getDatabase(),language);
		// The ids that are already featured in the default language. This list decides whether an
		// item counts as known or new and which attractions get unfeatured at the end.
		Vector<Integer>attsListBD = bd.getIDAttractionsFeatured(language);
		Vector<Integer>attsExisten = new Vector<Integer>();
		// Runs inside the transaction, so a failed upload also leaves the previous timestamp in
		// place.
		updateLastUpdated(this.lastUpdated);
		// Resets rank_featured to 0 on every featured row before the ranks are reassigned from
		// each item's position in the list. For example, the third item in the list gets rank 2.
		inicializeRanks();
		
		for (int i=0; i<this.featuredAttsList.getCount(); i++){
			// Known featured attractions only get updates, because their localized row and their
			// category links are expected to exist already.
			if (attsListBD.contains(this.featuredAttsList.getAttractionItem(i).getId())){
				attsExisten.add(this.featuredAttsList.getAttractionItem(i).getId());
				AttractionJSON featuredAttraction = this.featuredAttsList.getAttractionItem(i);
				updateRowFromAttraction(featuredAttraction,i);
				updateRowFromLocalizedAttraction(featuredAttraction, idLanguage);
				if (featuredAttraction.getIconUrl()!=null)
					updateRowInImage(featuredAttraction);
				if (featuredAttraction.getFirstImageUrl()!=null)
					updateRowInImageFirst(featuredAttraction);
			}else{
				AttractionJSON featuredAttraction = this.featuredAttsList.getAttractionItem(i);
				// The attraction exists but was not featured in this language, so its base row is
				// updated while the localized row and category links below are inserted if missing.
				if (this.bd.existAttraction(this.featuredAttsList.getAttractionItem(i).getId())){
					updateRowFromAttraction(featuredAttraction,i);
					if (featuredAttraction.getIconUrl()!=null)
						updateRowInImage(featuredAttraction);
					if (featuredAttraction.getFirstImageUrl()!=null)
						updateRowInImageFirst(featuredAttraction);
				}else{
					insertRowInAttraction(featuredAttraction,i);
					if (featuredAttraction.getIconUrl()!=null)
						insertRowInImage(featuredAttraction);
					if (featuredAttraction.getFirstImageUrl()!=null)
						insertRowInImageFirst(featuredAttraction);
				}
				// The localized row is updated if one exists in this language, otherwise inserted.
				if (this.bd.existLocalizedAttraction(featuredAttraction.getId(), idLanguage))
					updateRowFromLocalizedAttraction(featuredAttraction, idLanguage);
				else
					insertRowInLocalizedAttraction(featuredAttraction, idLanguage);
				String[] catsId=featuredAttraction.getCategoriesId();
				String catsNames=featuredAttraction.getCategories();
				// Ids and names are paired by position: the j-th id uses the j-th comma-separated
				// name. With fewer names than ids, catsName[j] throws, and a non-numeric id makes
				// parseInt throw; either one rolls back the whole upload.
				if (catsId!=null&&catsNames!=null){
					String[] catsName=catsNames.split(",");
					int catId;
					for (int j=0;j<catsId.length;j++){
						catId=Integer.parseInt(catsId[j].trim());
						// A category that the DB does not know yet is created, with its name in
						// the default language, before the link to it is inserted.
						if (!this.bd.existCategory(catId)){
							insertRowInCategory(catId);
							insertRowInLocalizedCategory(catId, idLanguage, catsName[j].trim());
							insertRowInCategoryAttractionCatId(featuredAttraction,i,catId);
						}else if (!existsRow("category_attraction", "fk_attraction=? AND fk_category=?", new String[]{featuredAttraction.getId()+"", catId+""})){
							insertRowInCategoryAttractionCatId(featuredAttraction,i,catId);
						}
						
					}
				}else{
					// Without category data the link row carries only the attraction and its rank,
					// with no fk_category.
					if (!existsRow("category_attraction", "fk_attraction=?", new String[]{featuredAttraction.getId()+""}))
						insertRowInCategoryAttraction(featuredAttraction,i);
				}
			}
		}
		// Unfeaturing runs only after the list has been processed, because attsExisten must be
		// complete at that point.
		for (int i=0; i<attsListBD.size(); i++){		//unmark as featured the attractions that are not in the list from the server
			if (!attsExisten.contains(attsListBD.get(i))){
				changeFeaturedFromAttraction(attsListBD.get(i));
			}
		}
	}
	
	/**
	 * Method that insert into category table the category information from a parsed category
	 * @param idCat the category id to be inserted
	 */
	private void insertRowInCategory(int idCat){
		ContentValues cvAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvAbout.put("_id", idCat);
		cvAbout.put("visible", 1);
		this.bd.insertData(this.bd.getDatabase(), "category", cvAbout);
	}
	
	
	/**
	 * Method that insert into localized_category table the category localizated information from a parsed category
	 * @param idCat the category id to be inserted
	 * @param idLanguage language id to be inserted
	 * @param catName category name to be inserted
	 */
	private void insertRowInLocalizedCategory(int idCat, int idLanguage,String catName){
		ContentValues cvLocAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvLocAbout.put("fk_category", idCat);
		cvLocAbout.put("fk_language", idLanguage);
		cvLocAbout.put("name", catName);
		cvLocAbout.put("description", "");
		this.bd.insertData(this.bd.getDatabase(), "localized_category", cvLocAbout);
	}
	
	/**
	 * Method that insert into category_attraction table the category of the attraction information from a parsed category and an id.
	 * @param attNueva the parsed attraction
	 * @param attRank the rank of the attraction
	 * @param catId the category id of the attraction to be inserted
	 */
	private void insertRowInCategoryAttractionCatId(AttractionJSON attNueva, int attRank,int catId){
		ContentValues cvLocAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvLocAbout.put("fk_attraction", attNueva.getId());
		cvLocAbout.put("attraction_rank", attRank);
		cvLocAbout.put("fk_category", catId);
		this.bd.insertData(this.bd.getDatabase(), "category_attraction", cvLocAbout);
	}
	
	
	/**
	 * Method that insert into category_attraction table the category of the attraction information from a parsed category.
	 * @param attNueva the parsed attraction
	 * @param attRank the rank of the attraction
	 */
	private void insertRowInCategoryAttraction(AttractionJSON attNueva, int attRank){
		ContentValues cvLocAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvLocAbout.put("fk_attraction", attNueva.getId());
		cvLocAbout.put("attraction_rank", attRank);
		this.bd.insertData(this.bd.getDatabase(), "category_attraction", cvLocAbout);
	}
	
	/**
	 * Method that inserts into attraction table the attraction information from a parsed featured attraction
	 * @param attNueva the featured attraction parsed
	 * @param rankFeatured the rank of the attraction among the featured ones
	 */
	private void insertRowInAttraction(AttractionJSON attNueva,int rankFeatured){
		// New attractions start visible, with show_icon 0 and lastUpdatedAttDet 0.
		ContentValues cvAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvAbout.put("_id", attNueva.getId());
		cvAbout.put("featured", attNueva.isFeatured()? 1:0);
		cvAbout.put("latitude", attNueva.getLatitude());
		cvAbout.put("longitude", attNueva.getLongitude());
		cvAbout.put("rank_featured", rankFeatured);
		cvAbout.put("visible", 1);
		cvAbout.put("show_icon", 0);
		cvAbout.put("lastUpdatedAttDet", 0);
		this.bd.insertData(this.bd.getDatabase(), "attraction", cvAbout);
	}
	
	
	/**
	 * Method that inserts into localized_attraction table the attraction information from a parsed attraction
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
	
	/**
	 * Method that inserts into image table the attraction icon from a parsed featured attraction
	 * @param attNueva the featured attraction parsed
	 */
	private void insertRowInImage(AttractionJSON attNueva){
		ContentValues cvAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvAbout.put("external_url", attNueva.getIconUrl());
		cvAbout.put("fk_attraction", attNueva.getId());
		// Icon rows use rank 0 and is_icon 1, while the first image uses rank 1 and is_icon 0; the
		// update helpers match rows by these same values.
		cvAbout.put("rank", 0);
		cvAbout.put("is_icon", 1);
		this.bd.insertData(this.bd.getDatabase(), "image", cvAbout);
	}
	
	/**
	 * Method that inserts into image table the first attraction image from a parsed featured attraction
	 * @param attNueva the featured attraction parsed
	 */
	private void insertRowInImageFirst(AttractionJSON attNueva){
		ContentValues cvAbout=new ContentValues(); 	//insert the information into the field with the corresponding value
		cvAbout.put("external_url", attNueva.getFirstImageUrl());
		cvAbout.put("fk_attraction", attNueva.getId());
		cvAbout.put("rank", 1);
		cvAbout.put("is_icon", 0);
		this.bd.insertData(this.bd.getDatabase(), "image", cvAbout);
	}
	
	/**
	 * Method that update the attraction information.
	 * @param attUpdate AttractionJSON item already parsed
	 * @param featuredRank the rank of the attraction among the featured ones
	 */
	private void updateRowFromAttraction(AttractionJSON attUpdate,int featuredRank){
		ContentValues cvAbout;				//new values of the row
		String whereAbout;					//identifies the row to be updated
		String[] whereValuesAbout;
		
		if(attUpdate.getId()>=0){
			cvAbout= new ContentValues();
			cvAbout.put("featured", attUpdate.isFeatured()? 1:0);
			cvAbout.put("latitude", attUpdate.getLatitude());
			cvAbout.put("longitude", attUpdate.getLongitude());
			cvAbout.put("rank_featured", featuredRank);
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
			whereAbout="image.fk_attraction=? AND image.is_icon=? ";
			whereValuesAbout=new String[2];
			whereValuesAbout[0]=attUpdate.getId() + "";
			whereValuesAbout[1]=IS_ICON+"";
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "image", cvAbout, whereAbout, whereValuesAbout);
		
		}
	}
	
	/**
	 * Method that update the first image.
	 * @param attUpdate AttractionJSON item already parsed
	 */
	private void updateRowInImageFirst(AttractionJSON attUpdate){
		ContentValues cvAbout;				//new values of the row
		String whereAbout;					//identifies the row to be updated
		String[] whereValuesAbout;
		if(attUpdate.getId()>=0){
			cvAbout = new ContentValues();
			cvAbout.put("external_url", attUpdate.getFirstImageUrl());
			// Matches only the non-icon image with rank 1, the row that insertRowInImageFirst
			// creates.
			whereAbout="image.fk_attraction=? AND image.is_icon=?  AND image.rank=? ";
			whereValuesAbout=new String[3];
			whereValuesAbout[0]=attUpdate.getId() + "";
			whereValuesAbout[1]=IS_IMAGE+"";
			whereValuesAbout[2]=1+"";
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "image", cvAbout, whereAbout, whereValuesAbout);
		
		}
	}
	
	
	/**
	 * Clears only the featured flag; the attraction row and its rank_featured value remain.
	 */
	private void changeFeaturedFromAttraction(int idAttraction){
		ContentValues cvAbout;				//new values of the row
		String whereAbout;					//identifies the row to be updated
		String[] whereValuesAbout;
		
		if(idAttraction>=0){
			cvAbout= new ContentValues();
			cvAbout.put("featured", 0);
			whereAbout="attraction._id=?";
			whereValuesAbout=new String[1];
			whereValuesAbout[0]=idAttraction + "";
			this.bd.updateValuesFromTable(this.bd.getDatabase(), "attraction", cvAbout, whereAbout, whereValuesAbout);
		}
	}
	
	private boolean existsRow(String table, String where, String[] whereValues){
		Cursor c = this.bd.getDatabase().query(table, new String[]{"fk_attraction"}, where, whereValues, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
	
	private void inicializeRanks() {
		ContentValues cv;
		String where;
		String[] whereValues;
		
		cv = new ContentValues();
		cv.put("rank_featured", 0);
		where="attraction.featured=?";
		whereValues=new String[1];
		whereValues[0]=1+"";
		this.bd.updateValuesFromTable(this.bd.getDatabase(), "attraction", cv, where, whereValues);
	}
	
	private void updateLastUpdated(long time){
		ContentValues cv;
		String where;
		String[] whereValues;
		cv = new ContentValues();
		cv.put("lastUpdatedFeatured", time);
		where="guide._id=?";
		whereValues=new String[1];
		whereValues[0]=bd.getGuideID()+"";
		this.bd.updateValuesFromTable(this.bd.getDatabase(), "guide", cv, where, whereValues);
	}
	
	public void cleanFeaturedAttractionCache(){
		this.bd=null;
		this.prefs=null;
		this.featuredAttsList=null;
		this.context=null;
	}
}
