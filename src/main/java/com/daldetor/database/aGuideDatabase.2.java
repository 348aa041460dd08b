package com.daldetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.model.AboutInfo;
import com.daldetor.model.AboutList;
import com.daldetor.model.AttractionList;
import com.daldetor.model.CategoryList;
import com.daldetor.model.ImageList;

public class aGuideDatabase extends SQLiteOpenHelper {
	
	private static SQLiteDatabase sqliteDb;
	private String query;
	private Cursor resultSet;
	
	/**
	 * Returns the device language when it appears among the language designators. Otherwise it
	 * returns the guide's default_language, and when the guide table is empty it returns "". If
	 * several guide rows exist, the last one read wins.
	 */
	public String getDefaultLanguage(String idiomaMovil) {
		String idiomaDefecto = "", idioma;
		
		if (getReadable()) {
			query = "SELECT guide.default_language FROM guide";
			
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				idiomaDefecto = resultSet.getString(0);
				resultSet.moveToNext();
			}
			
			resultSet.close();
			
			query = "SELECT language.designator FROM language";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			 
			while (!resultSet.isAfterLast()) {
				idioma = resultSet.getString(0);
				// idioma comes from the cursor, so a null designator would throw here. idiomaMovil
				// may be null, in which case it never matches.
				if (idioma.equals(idiomaMovil)) {
					idiomaDefecto = idioma;
					resultSet.close();
					
					query = null;
					// The database is closed on both the early-return path and the fall-through
					// path.
					sqliteDb.close();
					return idiomaDefecto;
				} 
				resultSet.moveToNext();
			}
			
			resultSet.close();
			
			query = null;
			sqliteDb.close();
		}
		
		return idiomaDefecto;
	}
	
	/**
	 * Returns -1 when the database is not readable or the guide table has no rows. With several
	 * rows, the last _id read is returned.
	 */
	public int getGuideID() {
		int guideID = -1;
		if (getReadable()) {
			// Identificador de la Guía
			query = "SELECT guide._id FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();

			while (!resultSet.isAfterLast()) {
				guideID = resultSet.getInt(0);
				resultSet.moveToNext();
			}

			query = null;
			resultSet.close();
		}
		
		return guideID;
	}
	
	/**
	 * Returns null when the database is not readable or no guide row exists.
	 */
	public String getGuideApiID() {
		String guideApiID = null;
		if (getReadable()) {
			// Api ID
			query = "SELECT guide.api_id FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();

			while (!resultSet.isAfterLast()) {
				guideApiID = resultSet.getString(0);
				resultSet.moveToNext();
			}

			query = null;
			resultSet.close();
		}
		
		return guideApiID;
	}

	public AboutList getDatosAboutList(String idioma) {
		AboutList aboutlist;				// Códigos, Descripciones
		
		aboutlist = new AboutList();
		if (getReadable()) { 
			
			// About
			query = "SELECT about._id, localized_about.title FROM about, localized_about, " +
					"language WHERE about._id=localized_about.fk_about AND " +
					"localized_about.fk_language=language._id AND language.designator=?  " +
					"ORDER BY about.rank, localized_about.title";				
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				aboutlist.addAboutItem(resultSet.getInt(0), resultSet.getString(1));
				resultSet.moveToNext();
			}
			
			query = null;
			resultSet.close();
		
			sqliteDb.close();
		}
		
		return aboutlist;
	}
	
	/**
	 * Returns null only when the database is not readable. Otherwise it returns an AboutInfo,
	 * which stays unfilled when no localized row matches codigo and idioma. With several matching
	 * rows, the last one wins.
	 */
	public AboutInfo getMasInfoAboutList(String idioma, int codigo) {
		AboutInfo aboutinfo;				// Descripciones, Url's
		
		if (getReadable()) {
		
			aboutinfo = new AboutInfo();
			// About
			query = "SELECT localized_about.text, localized_about.url FROM about, localized_about, language " +
					"WHERE about._id=localized_about.fk_about AND about._id=" + codigo + " AND localized_about.fk_language=language._id AND " +
					"language.designator=? ORDER BY about.rank, localized_about.text";						
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				aboutinfo.setDescripcion(resultSet.getString(0));
				// A missing url is stored as "" so readers of the url never get null from this
				// path.
				if (resultSet.getString(1) != null) aboutinfo.setUrl(resultSet.getString(1));
				else aboutinfo.setUrl("");
				resultSet.moveToNext();
			}
			
			query = null;
			resultSet.close();
		
			sqliteDb.close();
		}
		else {
			aboutinfo = null;
		}
		
		return aboutinfo;
	}
	
	/**
	 * Only visible categories (visible = 1) are listed, sorted by rank and then by name.
	 * Description, icon and count are left empty, with the count set to 0.
	 */
	public CategoryList checkDatosCategoryList(String idioma) {
		CategoryList categorias;			// Codigo CategoryList
		
		categorias = new CategoryList();
		if (getReadable()) {
		
			// Category
			query = "SELECT category._id, localized_category.name FROM category, localized_category, " +
					"language WHERE category._id=localized_category.fk_category AND " +
					"localized_category.fk_language=language._id AND language.designator=? AND category.visible = 1 ORDER BY category.rank, localized_category.name";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), null, null, 0);
				resultSet.moveToNext();
			}
			
			query = null;
			resultSet.close();
		
			sqliteDb.close();
		}
		
		return categorias;
	}
	
	/**
	 * Lists the visible categories that have at least one attraction localized in the same
	 * language. Each entry carries that count.
	 */
	public CategoryList getDatosCategoryAttractionList(String idioma) {
		CategoryList categorias;			// Cod,Des,Img,#Ativ
		int cont = 0, codEtiqueta;
		
		categorias = new CategoryList();
		if (getReadable()) {
		
			// Category
			query = "SELECT category._id, localized_category.name, localized_category.description, category.icon_url FROM category, localized_category, " +
					"language WHERE category._id=localized_category.fk_category AND " +
					"localized_category.fk_language=language._id AND language.designator=? AND category.visible = 1 ORDER BY category.rank, localized_category.name";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				codEtiqueta = resultSet.getInt(0);
				
				String queryCount = "SELECT COUNT(*) FROM localized_category, category, category_attraction, " +
						"attraction, localized_attraction, language WHERE category._id=" + codEtiqueta +" AND " +
						"localized_category.fk_category=category._id AND category._id=category_attraction.fk_category AND " +
						"category_attraction.fk_attraction=attraction._id AND attraction._id=localized_attraction.fk_attraction AND " +
						"localized_attraction.fk_language=localized_category.fk_language AND " +
						"localized_category.fk_language=language._id AND language.designator=?";
				
				// COUNT(*) always returns exactly one row, so cont is overwritten for every
				// category and never carries a value over from the previous one.
				Cursor resultSetCount = sqliteDb.rawQuery(queryCount, new String[] { String.valueOf(idioma) });
				resultSetCount.moveToFirst();
				 
				while (!resultSetCount.isAfterLast()) {
					cont = resultSetCount.getInt(0);
					resultSetCount.moveToNext();
				}
				resultSetCount.close();
				
				// Categories whose count is zero in this language are left out, so the list can be
				// shorter than checkDatosCategoryList.
				if (cont > 0) {
					categorias.addCategoryItem(codEtiqueta, resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), cont);
				}
				resultSet.moveToNext();
			}
			
			query = null;
			resultSet.close();
		
			sqliteDb.close();
		}
		
		return categorias;
	}
	
	/**
	 * Counts the localized attraction rows for the language across all categories. It returns 0
	 * when the database is not readable.
	 */
	public int getDatosCategoryAll(String idioma) {
		int cont = 0;
		
		if (getReadable()) {
			// Attraction, localized_attraction
			String queryAll = "SELECT COUNT(*) FROM attraction, localized_attraction, language " +
					"WHERE attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND language.designator=?";
			
			Cursor resultSetAll = sqliteDb.rawQuery(queryAll, new String[] { String.valueOf(idioma) });
			resultSetAll.moveToFirst();

			while (!resultSetAll.isAfterLast()) {
				cont = resultSetAll.getInt(0);
				resultSetAll.moveToNext();
			}

			resultSetAll.close();
			sqliteDb.close();
		}
		
		return cont;
	}
	
	/**
	 * Builds the attraction list for one category in the given language. Each row gets an icon:
	 * the attraction's own is_icon image, prefixed with "icon_", or else the category's icon_url,
	 * which is not prefixed. GROUP BY name collapses attractions that share a localized name into
	 * one row. The list stays empty when the database is not readable or nothing matches.
	 */
	public AttractionList getDatosAttractionByCategoryAttractionList(int ID, String idioma) {
		AttractionList atracciones;			// Cod,Nom,Dir,Img
		int cod;
		ImageList imgAtraccion;
		
		atracciones = new AttractionList();
		if (getReadable()) {
			// Attraction, localized_attraction, category_attraction
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.address, attraction.bundle_prepopulate " +
					"FROM attraction, localized_attraction, language, localized_category, category, category_attraction " +
					"WHERE attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND " +
					"language.designator=? AND language._id=localized_category.fk_language AND " +
					"localized_category.fk_category=category_attraction.fk_category AND " +
					"category_attraction.fk_attraction=attraction._id AND " +
					"localized_category.fk_category=category._id AND category._id=" + ID + " AND " +
					"localized_attraction.fk_language=localized_category.fk_language GROUP BY localized_attraction.name " +
					"ORDER BY category_attraction.attraction_rank, localized_attraction.name";
			
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			
			// An empty result skips the loop but still closes both the cursor and the database.
			if (resultSet.getCount() != 0) {
				resultSet.moveToFirst();
	
				while (!resultSet.isAfterLast()) {
					cod = resultSet.getInt(0);
					
					String queryImgs = "SELECT image.url, image.external_url FROM attraction, " +
							"image WHERE attraction._id=" + cod + " AND attraction._id=image.fk_attraction AND " +
							"image.is_icon=1";
					
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					if (resultSetImgs.getCount() > 0) {
						 imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
		
						while (!resultSetImgs.isAfterLast()) {
							// When several is_icon images exist, the last row overwrites the
							// earlier ones, so only one icon is kept per attraction.
							imgAtraccion.setIcono("icon_" + resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));
							resultSetImgs.moveToNext();
						}
		
						// The outer cursor advances only after its row has been read. Each branch
						// must call moveToNext exactly once, or the loop repeats or skips
						// attractions.
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), resultSet.getString(2), imgAtraccion.getExternalUrlIcono(), resultSet.getInt(3)==1);
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
					else {
						resultSetImgs.close();
						
						// No own icon: fall back to the category icon
						queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category " +
								"WHERE attraction._id=" + cod + " AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id";
						
						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						
						imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
						
						while (!resultSetImgs.isAfterLast()) {
							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							// The same category URL fills both the icon and the external URL, so
							// the two are equal in the fallback case.
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(0));
							resultSetImgs.moveToNext();
						}
						
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), resultSet.getString(2), imgAtraccion.getExternalUrlIcono(), resultSet.getInt(3)==1);
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
				}
				
				query = null;
				resultSet.close();
			
				sqliteDb.close();
			}
			else {
				
				query = null;
				resultSet.close();
				sqliteDb.close();
			}
		}
		
		return atracciones;
	}
	
	/**
	 * Same as the category_attraction variant, but it links attractions through
	 * attraction.fk_category. The third column is the localized category name, and rows are sorted
	 * by name without regard to case.
	 */
	public AttractionList getDatosAttractionAndSubAttractionsByCategoryList(int ID, String idioma) {
		AttractionList atracciones;			// Cod,Nom,Cat,Img
		int cod;
		ImageList imgAtraccion;
		
		atracciones = new AttractionList();
		if (getReadable()) {
			
			// Attraction, localized_attraction, category
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, " +
					"localized_category.name FROM attraction, localized_attraction, " +
					"language, localized_category, category WHERE attraction._id=localized_attraction.fk_attraction AND " +
					"localized_attraction.fk_language=language._id AND language.designator=? AND " +
					"language._id=localized_category.fk_language AND " +
					"localized_category.fk_category=attraction.fk_category AND " +
					"localized_category.fk_category=category._id AND category._id=" + ID + " AND " +
					"localized_attraction.fk_language=localized_category.fk_language " +
					"ORDER BY localized_attraction.name COLLATE NOCASE";
			
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			
			if (resultSet.getCount() != 0) {
				resultSet.moveToFirst();
	
				while (!resultSet.isAfterLast()) {
					cod = resultSet.getInt(0);
					
					String queryImgs = "SELECT image.url FROM attraction, image WHERE attraction._id=" + cod + " AND " +
							"attraction._id=image.fk_attraction AND image.is_icon=1";
					
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					if (resultSetImgs.getCount() > 0) {
						 imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
		
						while (!resultSetImgs.isAfterLast()) {
							imgAtraccion.setIcono("icon_"+resultSetImgs.getString(0));
							resultSetImgs.moveToNext();
						}
		
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), resultSet.getString(2));
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
					else {
						
						resultSetImgs.close();
						
						// No own icon: fall back to the category icon
						queryImgs = "SELECT category.icon_url FROM attraction, category WHERE " +
								"attraction._id=" + cod +" AND attraction.fk_category=category._id";
						
						
						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						
						imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
						
						while (!resultSetImgs.isAfterLast()) {
							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							resultSetImgs.moveToNext();
						}
						
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), resultSet.getString(2));
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
				}
				
				query = null;
				resultSet.close();
			
				sqliteDb.close();
			}
			else {
				
				query = null;
				resultSet.close();
				sqliteDb.close();
			}
		}
		
		return atracciones;
	}
	
	/**
	 * Collects attractions from several categories. The ids are written into an IN (...) list: for
	 * {3, 7} the clause becomes "IN (3, 7)". DISTINCT and GROUP BY name keep one row per localized
	 * name even when an attraction sits in more than one of the categories.
	 */
	public AttractionList getDatosAttractionAndSubAttractionsByCategoryAttractionList(int[] ID, String idioma) {
		AttractionList atracciones;			// Cod,Nom,Cat,Img
		int cod;
		ImageList imgAtraccion;
		
		atracciones = new AttractionList();
		if (getReadable()) {
			
			// Attraction, localized_attraction, category_attraction
			query = "SELECT DISTINCT localized_attraction.fk_attraction, localized_attraction.name " +
					"FROM attraction, localized_attraction, language, localized_category, " +
					"category, category_attraction WHERE attraction._id=localized_attraction.fk_attraction AND " +
					"localized_attraction.fk_language=language._id AND language.designator=? AND " +
					"language._id=localized_category.fk_language AND " +
					"localized_category.fk_category=category_attraction.fk_category AND " +
					"category_attraction.fk_attraction=attraction._id AND " +
					"localized_category.fk_category=category._id AND category._id IN (";
			
			for (int i = 0; i < ID.length; i++) {
				query += ID[i];
				if (i != ID.length - 1) {
					query += ", ";
				}
			}
			
			query += ") AND localized_attraction.fk_language=localized_category.fk_language " +
					 "GROUP BY localized_attraction.name";
					 
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			
			if (resultSet.getCount() != 0) {
				resultSet.moveToFirst();
	
				while (!resultSet.isAfterLast()) {
					cod = resultSet.getInt(0);
					
					String queryImgs = "SELECT image.url FROM attraction, image WHERE attraction._id=" + cod + " AND " +
							"attraction._id=image.fk_attraction AND image.is_icon=1";
					
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					if (resultSetImgs.getCount() > 0) {
						 imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
		
						while (!resultSetImgs.isAfterLast()) {
							imgAtraccion.setIcono("icon_"+resultSetImgs.getString(0));
							resultSetImgs.moveToNext();
						}
						
						resultSetImgs.close();
						
						// Lists every category of the attraction in category_rank order, so the
						// first name matches the category the icon fallback would pick.
						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, " +
								"category, localized_category, language WHERE " +
								"attraction._id=" + cod + " AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND " +
								"language.designator=? ORDER BY category_attraction.category_rank";
						
						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[] { String.valueOf(idioma) });
						
						resultSetImgs.moveToFirst();
						
						String cats = "";
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;
							resultSetImgs.moveToNext();
						}
						
						// Each name is followed by ", ", so the trailing separator is cut off. For
						// example "Museums, Parks, " becomes "Museums, Parks". When the attraction
						// has no localized category, cats stays "" and nothing is cut.
						if (!cats.equals("")) {
							cats = cats.substring(0, cats.length() - separator.length());
						}
		
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), cats);
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
					else {
						
						// No own icon: fall back to the icon of the first-ranked category
						queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category " +
								"WHERE attraction._id=" + cod + " AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1";
						// The cursor from the icon query is closed here before it is reassigned,
						// so its count check above is the last use of it.
						resultSetImgs.close();
						
						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						
						imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
						
						while (!resultSetImgs.isAfterLast()) {
							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							resultSetImgs.moveToNext();
						}
						
						resultSetImgs.close();
						
						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, " +
								"category, localized_category, language WHERE " +
								"attraction._id=" + cod + " AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND " +
								"language.designator=? ORDER BY category_attraction.category_rank";
						
						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[] { String.valueOf(idioma) });
						
						resultSetImgs.moveToFirst();
						
						String cats = "";
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;
							resultSetImgs.moveToNext();
						}
						
						if (!cats.equals("")) {
							cats = cats.substring(0, cats.length() - separator.length());
						}
						
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), cats);
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
				}
				
				query = null;
				resultSet.close();
			
				sqliteDb.close();
			}
			else {
				
				query = null;
				resultSet.close();
				sqliteDb.close();
			}
		}
		
		return atracciones;
	}
	
	/**
	 * True only when the query returns exactly one marker row for the attraction. Zero rows, or
	 * more than one, give false.
	 */
	public boolean existsMarkerFromAttraction(int idAttraction) {
		boolean existMarker = false;
		
		if (getReadable()) { 
			// Marker
			query = "SELECT 1 FROM attraction, marker " +
					"WHERE attraction._id=" + idAttraction + " AND attraction._id=marker.fk_attraction";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			if (resultSet.getCount()== 1) {
				existMarker = true;
			}
			resultSet.close();
			sqliteDb.close();
		}
		
		return existMarker;
	}
	
	/**
	 * Unlike the other category lists, this one ignores the visible flag and includes every
	 * localized category. An empty string is passed as the third field.
	 */
	public CategoryList getDatosNameCategoryList(String idioma) {
		CategoryList categorias;			// Cod, Nom
		
		categorias = new CategoryList();
		if (getReadable()) {
			// Category
			query = "SELECT category._id, localized_category.name FROM category, localized_category, " +
					"language WHERE category._id=localized_category.fk_category AND " +
					"localized_category.fk_language=language._id AND language.designator=? ORDER BY category.rank, localized_category.name";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), "");
				resultSet.moveToNext();
			}
			
			query = null;
			resultSet.close();
		
			sqliteDb.close();
		}
		
		return categorias;
	}
}
