package com.daldetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.model.AttractionItem;
import com.daldetor.model.ImageList;
import java.util.Vector;

public class aGuideDatabase extends SQLiteOpenHelper {
	/**
	 * A single static handle shared by every instance; query and resultSet are instance fields
	 * reused by each method, so methods on one instance must not run at the same time.
	 */
	private static SQLiteDatabase sqliteDb;
	private String query; 
	private Cursor resultSet;
	
	public boolean existLocalizedAttraction(int idAtt, int idLang)
	{
		boolean existLocAtt = false;
		if(getReadable())
		{
			query = "SELECT  1  FROM localized_attraction WHERE localized_attraction.fk_attraction= '" + idAtt + "' AND localized_attraction.fk_language= '"  + idLang + "'";
			resultSet = sqliteDb.rawQuery(query, null);
			// Existence is decided only by getCount; moveToFirst has no effect on the result. Both
			// ids are compared as quoted literals.
			resultSet.moveToFirst();
			if(resultSet.getCount()>0)
				existLocAtt=true;
			query=null;
			resultSet.close();
		}
		return existLocAtt;
	}
	
	public boolean existLocalizedCategory(int idCat, int idLang)
	{
		boolean existLocCat = false;
		if(getReadable())
		{
			query = "SELECT  1  FROM localized_category WHERE localized_category.fk_category= '" + idCat + "' AND localized_category.fk_language= '" + idLang + "'";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			if(resultSet.getCount()>0)
				existLocCat=true;
			query=null;
			resultSet.close();
		}
		return existLocCat;
	}
	
	public boolean existLocalizedAbout(int idAbout, int idLang)
	{
		boolean existLocCat = false;
		if(getReadable())
		{
			query = "SELECT  1  FROM localized_about WHERE localized_about.fk_about= '" + idAbout + "' AND localized_about.fk_language= '" + idLang + "'";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			if(resultSet.getCount()>0)
				existLocCat=true;
			query=null;
			resultSet.close();
		}
		return existLocCat;
	}
	
	public int getCategoryAttractionCount(int idCat, int idAtt)
	{
		if(getReadable())
		{
			
			query = "SELECT category._id FROM attraction, category_attraction, category WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND attraction._id=" + idAtt;
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			// Returns 0 when the attraction is in more than one category, 1 when its single
			// category is idCat, and -1 both when it has none and when its single category is a
			// different one.
			if(resultSet.getCount()>1)
			{
				resultSet.close();
				return 0; //Hay m√°s de una categor'a
			}
			else if(resultSet.getCount()==1)
			{
				if(resultSet.getInt(0)==idCat)
				{
					resultSet.close();
					return 1; //El numero de categorias es uno y coincide con el id de la categoria actual
				}
			}
			query=null;
			resultSet.close();
		}
		return -1; //Ninguna categoria asociada
	}
	
	public AttractionsJSON getDatosAttractionAndSubAttractionsByCategoryAttractionJSON(int[] ID, String idioma) {
		AttractionsJSON atracciones = new AttractionsJSON();
		if(getReadable())
		{
			// Category ids are concatenated into the IN list, so an empty ID array produces "IN
			// ()"; only the language designator is bound as a parameter.
			query = "SELECT DISTINCT localized_attraction.fk_attraction, localized_attraction.name, attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, attraction.featured FROM attraction, localized_attraction, language, localized_category, category, category_attraction WHERE attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND language.designator=? AND language._id=localized_category.fk_language AND localized_category.fk_category=category_attraction.fk_category AND category_attraction.fk_attraction=attraction._id AND localized_category.fk_category=category._id AND category._id IN (";
			for(int i = 0; i < ID.length; i++)
			{
				query +=ID[i];
				if(i!=ID.length-1)
					query +=", ";
			}
			query += ") AND localized_attraction.fk_language=localized_category.fk_language GROUP BY localized_attraction.name";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			
			// With no matching rows the empty AttractionsJSON is returned, after closing both the
			// cursor and the database.
			if(resultSet.getCount()==0)
			{
				query=null;
				resultSet.close();
				// This method and onlyOneCategoryDetailItem close the shared static database,
				// while the other queries leave it open; later callers depend on getReadable to
				// provide a usable handle again.
				sqliteDb.close();
				return atracciones;
			}
			
			resultSet.moveToFirst();
			// The outer cursor is advanced inside each branch, so any new branch must also call
			// moveToNext or the loop never ends.
			while(!resultSet.isAfterLast()) {
				int pos = resultSet.getInt(0);
				String queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id=" + pos + " AND attraction._id=image.fk_attraction AND image.is_icon=1"; 
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
				if(resultSetImgs.getCount()>0){
					ImageList imgAtraccion = new ImageList();
					resultSetImgs.moveToFirst();
					// Only the last icon row survives, because each row overwrites the icon fields
					// of the same ImageList.
					while (!resultSetImgs.isAfterLast())
					{
						imgAtraccion.setIcono(resultSetImgs.getString(0));
						imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));
						resultSetImgs.moveToNext();
					}
					resultSetImgs.close();
					
					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language WHERE attraction._id=" + pos + " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND language.designator=? ORDER BY category_attraction.category_rank";
					resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[] { String.valueOf(idioma) });
					resultSetImgs.moveToFirst();
					String cats = "";
					String separator = ", ";
					while (!resultSetImgs.isAfterLast())
					{
						cats += resultSetImgs.getString(0);
						cats += separator;
						resultSetImgs.moveToNext();
					}
						
					// Every name is followed by ", ", so the last separator is cut off; for two
					// categories "A, B, " becomes "A, B". With no rows cats stays empty and
					// nothing is cut.
					if(!cats.equals(""))
						cats = cats.substring(0, cats.length() - separator.length());
						
					// Column order from the main query: 0 fk_attraction, 1 name, 3 latitude, 4
					// longitude, 5 featured; longitude is passed before latitude, and featured is
					// true only when the stored value is exactly 1.
					atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1), resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(5)==1), null, null, null, null);
					resultSet.moveToNext();
					resultSetImgs.close();
				} else{
					// Attractions with no icon image fall back to the icon_url of their first
					// category by category_rank; LIMIT 1 keeps at most one row.
					queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category WHERE attraction._id=" + pos + " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1"; 
					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					ImageList imgAtraccion = new ImageList();
					resultSetImgs.moveToFirst();
					while (!resultSetImgs.isAfterLast())
					{
						imgAtraccion.addImageItem(resultSetImgs.getString(0));
						imgAtraccion.setIcono(resultSetImgs.getString(0));
						resultSetImgs.moveToNext();
					}
					resultSetImgs.close();
					
					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language WHERE attraction._id=" + pos + " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND language.designator=? ORDER BY category_attraction.category_rank";
					resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[] { String.valueOf(idioma) });
					resultSetImgs.moveToFirst();
					String cats = "";
					String separator = ", ";
					while (!resultSetImgs.isAfterLast())
					{
						cats += resultSetImgs.getString(0);
						cats += separator;
						resultSetImgs.moveToNext();
					}
						
					if(!cats.equals(""))
						cats = cats.substring(0, cats.length() - separator.length());
						
					// Only setIcono is filled in this branch, so the external URL passed here is
					// whatever ImageList holds by default rather than the category icon.
					atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1), resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(5)==1), null, null, null, null);
					resultSet.moveToNext();
					resultSetImgs.close();
				}
			}
			query=null;
			resultSet.close();
			sqliteDb.close();
		}
		return atracciones;
	}
	
	public Vector<Integer> getIDAttractions (String idioma){
		Vector<Integer> attractionList = new Vector<Integer>();
		if(getReadable())
		{
			// Only visible attractions that have a name in the given language are listed, sorted
			// by that name without regard to case. An attraction with several rows for the same
			// designator would appear more than once.
			query = "SELECT attraction._id FROM attraction, localized_attraction, language WHERE attraction.visible=1 AND localized_attraction.fk_attraction=attraction._id AND localized_attraction.fk_language=language._id AND language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast())
			{
				attractionList.add(resultSet.getInt(0));
				resultSet.moveToNext();
			}
			query=null;
			resultSet.close();
		}
		return attractionList;
	}
	public AttractionItem onlyOneCategoryDetailItem(int idCategory, String lang){
		AttractionItem att = null;
		if(getReadable())
		{
			query =  "SELECT category_attraction.fk_attraction, localized_attraction.name FROM category " +
					"LEFT JOIN category_attraction " +
					"ON category._id=category_attraction.fk_category " +
					"LEFT JOIN localized_attraction " +
					"ON category_attraction.fk_attraction=localized_attraction.fk_attraction " +
					"LEFT JOIN language " +
					"ON language._id=localized_attraction.fk_language " +
					"WHERE category_attraction.fk_category=" + idCategory + " " +
					"AND category.att_count=1 " +
					"AND language.designator=?";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(lang) });
			resultSet.moveToFirst();
			// A detail item is returned only when the join gives exactly one row; zero or several
			// localized rows give null.
			if(resultSet.getCount()==1){
				att = new AttractionItem();
				att.setId(resultSet.getInt(0));
				att.setTitulo(resultSet.getString(1));
				resultSet.moveToNext();
			}
			resultSet.close();
			sqliteDb.close();
		}
		return att;
	}
}
