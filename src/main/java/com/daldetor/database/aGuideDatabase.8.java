package com.daldetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.api.model.CategoriesJSON;
import com.daldetor.api.model.InfosJSON;
import com.daldetor.model.ImageList;
import java.util.Vector;

/*
 * Query methods that read about entries, attractions, categories and featured attractions
 * from the local SQLite database.
 */
public class aGuideDatabase extends SQLiteOpenHelper {


	// Database Fields
	private static SQLiteDatabase sqliteDb;	
	private String query;
	private Cursor resultSet;



	/************* ABOUT Methods *************/

	public InfosJSON getDatosInfosJSON(String idioma){
		InfosJSON aboutlist = new InfosJSON();

		if(this.getReadable()){
			query = "SELECT about._id, localized_about.title, "+
					"localized_about.url, localized_about.text "+
					"FROM about, localized_about, language "+
					"WHERE about._id=localized_about.fk_about AND localized_about.fk_language=language._id AND " +
					"language.designator=? "+
					"ORDER BY about.rank, localized_about.title";

			// The language is bound as a parameter instead of being concatenated into the SQL
			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();


			while (!resultSet.isAfterLast()) {
				String extUrl = "";
				boolean isExtUrl = false;
				// A non-null url column makes the item an external link. Otherwise the text column
				// is passed in the same slot with isExtUrl false, so the consumer must check the
				// flag before treating the value as a link.
				if(resultSet.getString(2) != null){
					extUrl = resultSet.getString(2);
					isExtUrl = true;
				}else{
					extUrl = resultSet.getString(3);
					isExtUrl = false;
				}        		

				aboutlist.addAboutItem(resultSet.getInt(0),resultSet.getString(1),extUrl, isExtUrl);

				resultSet.moveToNext();
			}			

			query = null;
			resultSet.close();
			// This closes the shared static connection, so any later query must go through
			// getReadable again to reopen it.
			sqliteDb.close();

		}	

		return aboutlist;	
	}

	/************* END ABOUT Methods *************/


	/************* CATEGORIES Methods *************/


	public void showDatosAttractionsFromCategory(int catId, String idioma){		

		if(this.getReadable()){

			query = "SELECT attraction._id "+		    	
					"FROM attraction, category_attraction, category, localized_attraction, language "+
					"WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND "+
					"category_attraction.fk_category="+catId+" AND localized_attraction.fk_attraction=attraction._id AND " +
					"fk_language=language._id AND language.designator=? "+
					"ORDER BY category_attraction.attraction_rank, category_attraction.category_rank";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {				
				Log.v("Cache", "attraction_id: "+resultSet.getInt(0));
				resultSet.moveToNext();
			}

			query = null;
			// Unlike the JSON getters, this does not close sqliteDb, so the connection stays open
			// after logging.
			resultSet.close();	

		}

	}	

	public boolean existAttractionFromCategory(int idCategory, int idAttraction) {		
		boolean existAttraction = false;		

		if(this.getReadable()){

			query = "SELECT  attraction._id "+
					"FROM attraction, category, category_attraction "+
					"WHERE category._id= \'"+idCategory+"\' "+
					"AND category._id=category_attraction.fk_category "+
					"AND category_attraction.fk_attraction=attraction._id "+
					"AND attraction._id=\'"+idAttraction+"\'";

			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();

			// Existence is decided only by the row count. The moveToFirst above has no effect on
			// the result.
			if(resultSet.getCount() > 0){
				existAttraction = true;
			}

			query = null;		
			resultSet.close();

		}	

		return existAttraction;		
	}


	public int getRankFromCategory(int catId){		

		int rank = 0;

		if(this.getReadable()){

			query = "SELECT category.rank "+
					"FROM category "+
					"WHERE category._id=\'"+catId+"\'";

			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();

			// If no category has this id, rank stays 0, so a missing category cannot be told apart
			// from one whose rank is 0.
			while (!resultSet.isAfterLast()) {        		
				rank = resultSet.getInt(0);
				resultSet.moveToNext();
			}			

			query = null;
			resultSet.close();
		}

		return rank;
	}	

	public AttractionsJSON getDatosAttractionByCategoryAttractionJSON(int catId, String idioma){

		AttractionsJSON atracciones = new AttractionsJSON();

		if(this.getReadable()){

			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.address, "+
					"attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, attraction.featured "+						
					"FROM attraction, category_attraction, category, localized_attraction, language "+
					"WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND "+
					"category_attraction.fk_category="+catId+" AND localized_attraction.fk_attraction=attraction._id AND " +
					"localized_attraction.fk_language=language._id AND language.designator=? "+ 
					"GROUP BY localized_attraction.name " +
					"ORDER BY category_attraction.attraction_rank, localized_attraction.name";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});


			// An empty result skips the loop but still closes the cursor and the database in the
			// else branch.
			if(resultSet.getCount()!=0){

				resultSet.moveToFirst();
				while (!resultSet.isAfterLast()) {

					// The attraction id is read here before resultSet advances at the end of the
					// branch. The image and category sub-queries below depend on this value.
					int pos = resultSet.getInt(0);

					String queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos+
							" AND attraction._id=image.fk_attraction AND image.is_icon=1";
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

					if(resultSetImgs.getCount() > 0){

						ImageList imgAtraccion = new ImageList();
						resultSetImgs.moveToFirst();
						while (!resultSetImgs.isAfterLast()) {

							imgAtraccion.setIcono(resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));

							resultSetImgs.moveToNext();
						}
						resultSetImgs.close();

						String cats = "";	

						// The category names are joined in category_rank order into one string,
						// for example "Museums, Parks".
						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"localized_category.fk_language=language._id AND language.designator=? "+
								"ORDER BY category_attraction.category_rank";			    	

						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
						resultSetImgs.moveToFirst();
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;						
							resultSetImgs.moveToNext();
						}								

						if(!cats.equals("")){
							// This strips the trailing separator, so "Museums, Parks, " becomes
							// "Museums, Parks". If nothing matched, cats stays "".
							cats = cats.substring(0, cats.length() - separator.length());
						}		

						// Column 5 (longitude) is passed before column 4 (latitude). The same
						// order is used in the else branch, so both paths must stay in step with
						// addAttractionItem's parameter order.
						atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), resultSet.getString(2), null, resultSet.getString(1),
								resultSet.getDouble(5), resultSet.getDouble(4), cats, (resultSet.getInt(6) == 1? true : false), null, null, null, null);

						// The outer cursor advances inside each branch rather than once at the end
						// of the loop. Any new branch must also call moveToNext, or the loop never
						// ends.
						resultSet.moveToNext();
						resultSetImgs.close();

					}else{

						resultSetImgs.close();				

						queryImgs ="SELECT category.icon_url, category.icon_external_url FROM attraction, category_attraction, category "+ 
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND "+
								"category_attraction.fk_category=category._id";

						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);			        	

						ImageList imgAtraccion = new ImageList();
						resultSetImgs.moveToFirst();	
						while (!resultSetImgs.isAfterLast()) {

							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							// Every fallback category row overwrites the icon, so with several
							// categories the last one read wins. The getAttractions variant adds
							// LIMIT 1 and ordering to avoid this.
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));

							resultSetImgs.moveToNext();
						}

						resultSetImgs.close();

						String cats = "";	

						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"localized_category.fk_language=language._id AND language.designator=? "+
								"ORDER BY category_attraction.category_rank";			    	

						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
						resultSetImgs.moveToFirst();
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;						
							resultSetImgs.moveToNext();
						}								

						if(!cats.equals("")){
							cats = cats.substring(0, cats.length() - separator.length());
						}		

						atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), resultSet.getString(2), null, resultSet.getString(1),
								resultSet.getDouble(5), resultSet.getDouble(4), cats, (resultSet.getInt(6) == 1? true : false), null, null, null, null);

						resultSet.moveToNext();
						resultSetImgs.close();

					}
				}	

				query = null;
				resultSet.close();

				sqliteDb.close();

			}else{

				query = null;
				resultSet.close();
				sqliteDb.close();

			}
		}

		return atracciones;
	}	


	public CategoriesJSON getDatosCategoriesJSON(String idioma){
		
		CategoriesJSON categorias = new CategoriesJSON();

		if(this.getReadable()){

			query = "SELECT localized_category.fk_category, localized_category.name, localized_category.description, " +
					"category.icon_url, category.visible, category.att_count, category.icon_external_url, category.subcategories_count, category.fk_category "+
					"FROM category, localized_category, language "+
					"WHERE category._id=localized_category.fk_category AND category.visible = 1 AND "+
					"localized_category.fk_language=language._id AND language.designator=? "+
					"ORDER BY category.rank, localized_category.name";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {	
				
				int count = resultSet.getInt(5);
				int subCatsCount = resultSet.getInt(7);
				int idCat = resultSet.getInt(0);
				int fkCat = resultSet.getInt(8);
				
				// A category is listed only if it has attractions or subcategories, so empty
				// leaves are hidden.
				if(count > 0 || subCatsCount > 0){
					
					// Only top-level categories are kept: those whose parent is 0 or points to
					// themselves. Subcategories come from getDatosSubCategoriesJSON.
					if(fkCat == 0 || idCat == fkCat){

						categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), resultSet.getString(2), resultSet.getString(6), 
								null, count, null, (resultSet.getInt(4) == 1? true : false), resultSet.getInt(7));
						
					}
				}
				
				resultSet.moveToNext();
			}		  	

			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return categorias;	
	}	

	public CategoriesJSON getDatosSubCategoriesJSON(String idioma, int idCat){
				
		CategoriesJSON categorias = new CategoriesJSON();

		if(this.getReadable()){

			query = "SELECT localized_category.fk_category, localized_category.name, localized_category.description, " +
					"category.icon_url, category.visible, category.att_count, category.icon_external_url "+
					"FROM category, localized_category, language "+
					"WHERE category._id=localized_category.fk_category AND category.visible = 1 AND "+
					"localized_category.fk_language=language._id AND language.designator=? "+
					"AND category.fk_category="+idCat+" ORDER BY category.rank, localized_category.name";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {	

				int count = resultSet.getInt(5);
				
				// Subcategories with no attractions are dropped, and unlike top-level categories
				// their own subcategory count is not considered.
				if(count > 0){
					categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), resultSet.getString(2), resultSet.getString(6), 
							null, count, null, (resultSet.getInt(4) == 1? true : false));
				}

				resultSet.moveToNext();
			}		  	

			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		
		return categorias;	
	}	


	public AttractionsJSON getDatosCategoryAttractionJSON(String idioma, boolean featured, boolean isAirBnbEnabled){

		AttractionsJSON atracciones = new AttractionsJSON();

		if(this.getReadable()){

			if(featured){

				query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, "+
						"attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, localized_attraction.short_description, "+
						"attraction.featured "+						
						"FROM localized_attraction, language, localized_category, category, attraction "+
						"LEFT JOIN category_attraction ON localized_category.fk_category=category_attraction.fk_category AND " +
						"category_attraction.fk_attraction=attraction._id "+
						"WHERE attraction.featured= 1 AND attraction.visible= 1 AND "+
						"attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND " +
						"language.designator=? AND language._id=localized_category.fk_language AND " +
						"localized_category.fk_category=category._id AND " +
						"localized_attraction.fk_language=localized_category.fk_language "+
						"GROUP BY localized_attraction.name " +
						"ORDER BY attraction.rank_featured, localized_attraction.name";

			}else{

				query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, "+
						"attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, localized_attraction.short_description, "+
						"attraction.featured "+						
						"FROM localized_attraction, language, localized_category, category, attraction "+
						"LEFT JOIN category_attraction ON localized_category.fk_category=category_attraction.fk_category AND " +
						"category_attraction.fk_attraction=attraction._id "+
						"WHERE attraction.visible= 1 AND "+
						"attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND " +
						"language.designator=? AND language._id=localized_category.fk_language AND " +
						"localized_category.fk_category=category._id AND " +
						"localized_attraction.fk_language=localized_category.fk_language "+
						"GROUP BY localized_attraction.name " +
						"ORDER BY localized_attraction.name COLLATE NOCASE";

			}

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {

				int pos = resultSet.getInt(0);

				String queryImgs = "";

				// The featured list with the flag enabled takes the first non-icon image by rank,
				// for example a photo. All other cases use the icon image.
				if(featured && isAirBnbEnabled){

					queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos+
					" AND attraction._id=image.fk_attraction AND image.is_icon=0 ORDER BY image.rank";
					
				}else{
					queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos+
							" AND attraction._id=image.fk_attraction AND image.is_icon=1";
				}
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

				if(resultSetImgs.getCount() > 0){

					ImageList imgList = new ImageList();
					String cats = "";	

					resultSetImgs.moveToFirst();

					// Only the first image is used
					boolean first = true;
					// The loop runs at most once because first is cleared after one row, so only
					// the first image in rank order is used.
					while (!resultSetImgs.isAfterLast() && first) {

						imgList.setIcono(resultSetImgs.getString(0));
						imgList.setExternalUrlIcono(resultSetImgs.getString(1));
						resultSetImgs.moveToNext();

						first = false;
					}
					resultSetImgs.close();

					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
							"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
							"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
							"localized_category.fk_language=language._id AND language.designator=? "+
							"ORDER BY category_attraction.category_rank";			    	

					resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
					resultSetImgs.moveToFirst();
					String separator = ", ";

					while (!resultSetImgs.isAfterLast()) {
						cats += resultSetImgs.getString(0);
						cats += separator;						
						resultSetImgs.moveToNext();
					}								

					if(!cats.equals("")){
						cats = cats.substring(0, cats.length() - separator.length());
					}		

					atracciones.addAttractionItem(null, 0, 0, imgList.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1),
							resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(6) == 1? true : false), null, null, resultSet.getString(5), imgList.getExternalUrlIcono());

					resultSet.moveToNext();
					resultSetImgs.close();

				}else{

					queryImgs ="SELECT category.icon_url, category.icon_external_url FROM attraction, category_attraction, category "+ 
					"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND "+
					"category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1";

					// The cursor from the image query is still open in this branch, so it is
					// closed before the variable is reused.
					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

					ImageList imgList = new ImageList();
					resultSetImgs.moveToFirst();	
					while (!resultSetImgs.isAfterLast()) {

						imgList.addImageItem(resultSetImgs.getString(0));
						imgList.setIcono(resultSetImgs.getString(0));
						imgList.setExternalUrlIcono(resultSetImgs.getString(1));

						resultSetImgs.moveToNext();
					}

					resultSetImgs.close();

					String cats = "";	

					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
							"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
							"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
							"localized_category.fk_language=language._id AND language.designator=? "+
							"ORDER BY category_attraction.category_rank";			    	

					resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
					resultSetImgs.moveToFirst();
					String separator = ", ";

					while (!resultSetImgs.isAfterLast()) {
						cats += resultSetImgs.getString(0);
						cats += separator;						
						resultSetImgs.moveToNext();
					}								

					if(!cats.equals("")){
						cats = cats.substring(0, cats.length() - separator.length());
					}		

					atracciones.addAttractionItem(null, 0, 0, imgList.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1),
							resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(6) == 1? true : false), null, null, resultSet.getString(5), imgList.getExternalUrlIcono());

					resultSet.moveToNext();
					resultSetImgs.close();

				}
			}	

			query = null;
			resultSet.close();

			sqliteDb.close();
		}

		return atracciones;
	}

	/************* END ATTRACTIONS Methods *************/


	/************* FEATURED_ATTRACTIONS Methods *************/


	public Vector<Integer> getIDAttractionsFeatured(String idioma){

		Vector<Integer> attractionList = new Vector<Integer>();		

		if(this.getReadable()){

			query = "SELECT attraction._id "+
					"FROM attraction, localized_attraction, language "+
					"WHERE attraction.featured=1 AND attraction.visible=1 AND " +
					"localized_attraction.fk_attraction=attraction._id AND localized_attraction.fk_language=language._id AND "+
					"language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {
				// The ids come out in case-insensitive name order. An attraction with several
				// localized rows in the same language would appear more than once.
				attractionList.add(resultSet.getInt(0));
				resultSet.moveToNext();
			}

			query = null;
			// The connection is left open here, matching the show methods but not the JSON
			// getters.
			resultSet.close();
		}

		return attractionList;	
	}	

	public void showAttractionsFeatured(String idioma){		

		if(this.getReadable()){

			query = "SELECT attraction._id, localized_attraction.name "+
					"FROM attraction, localized_attraction, language "+
					"WHERE attraction.featured=1 AND attraction.visible=1 AND " +
					"localized_attraction.fk_attraction=attraction._id AND localized_attraction.fk_language=language._id AND "+
					"language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {

				Log.v("Cache",  "featAttraction_id: "+resultSet.getInt(0));
				Log.v("Cache",  "featAttraction_name: "+resultSet.getString(1));
				resultSet.moveToNext();
			}

			query = null;
			resultSet.close();
		}
	}	
}
