package com.daldetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.MediasJSON;
import com.daldetor.api.model.PanoramaJSON;
import com.daldetor.api.model.RatesJSON;
import com.daldetor.api.model.SchedulesJSON;
import com.daldetor.model.ImageList;
import com.daldetor.model.MapList;

/**
 * SQLite helper for the guide data. All methods share one static database handle plus instance
 * fields for the current query and cursor, so calls on one instance must not overlap.
 */
public class aGuideDatabase extends SQLiteOpenHelper{
	private static SQLiteDatabase sqliteDb;
	private Cursor resultSet;
	private String query;

	/**
	 * Comprueba si existe la atracción en el dispositivo
	 * @param idAttraction
	 */
	public boolean existAttraction(int idAttraction) {
		boolean existAttraction = false;
		
		// getReadable() must open sqliteDb before any query. When it fails the method returns
		// false without touching the database.
		if (getReadable()) {
			query = "SELECT  attraction._id FROM attraction WHERE attraction._id='"
					+ idAttraction + "'";
			// The id is compared as a quoted string. SQLite type affinity on an integer _id column
			// still matches the numeric value.
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			// getCount() alone decides the result. moveToFirst() has no effect on it.
			if (resultSet.getCount() > 0) {
				existAttraction = true;
			}
			query = null;
			resultSet.close();
		}
		return existAttraction;
	}
	
	/**
	 * Comprueba si existe información localizada para la atracción y el idioma en el dispositivo
	 * @param idAttraction
	 * @param idioma
	 */
	public boolean existLocAttraction(int idAttraction, String idioma) {
		boolean existAttraction = false;
		if (getReadable()) {
			query = "SELECT  1  FROM localized_attraction, language WHERE localized_attraction.fk_attraction='"
					+ idAttraction
					+ "' AND localized_attraction.fk_language=language._id AND language.designator=?";
			// The language designator is bound as a parameter, and the numeric ids are
			// concatenated into the query text.
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			if (resultSet.getCount() > 0) {
				existAttraction = true;
			}
			query = null;
			resultSet.close();
		}
		return existAttraction;
	}
	
	/**
	 * Comprueba si existe relación entre la categoría y la atracción en el dispositivo
	 * @param idCategory
	 * @param idAttraction
	 */
	public boolean existCategoryAttraction(int idCategory, int idAttraction) {
		boolean existAttraction = false;
		if (getReadable()) {
			query = "SELECT  1 FROM category_attraction WHERE category_attraction.fk_attraction="
					+ idAttraction
					+ " AND category_attraction.fk_category="
					+ idCategory;
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			if (resultSet.getCount() > 0) {
				existAttraction = true;
			}
			query = null;
			resultSet.close();
		}
		return existAttraction;
	}
	
	/**
	 * Devuelve el número de atracciones de una categoría
	 * @param catId: id de la categoría
	 */
	public int getAttractionCountFromCategory(int catId) {
		int attCount = 0;
		if (getReadable()) {
			query = "SELECT category.att_count FROM category WHERE category._id='"
					+ catId + "'";
			resultSet = sqliteDb.rawQuery(query, null);
			// The loop keeps the last row's att_count. If there is no matching category, it
			// returns 0.
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				attCount = resultSet.getInt(0);
			}
			query = null;
			resultSet.close();
			return attCount;
		} else {
			return attCount;
		}
	}
	

	/**
	 * Actualiza la última vez que se ha hecho pull refresh
	 * 
	 * @param String table Tabla a actualizar
	 * @param String atribute Atributo a actualizar
	 * @param long time Momento de la actualización
	 */
	public void updateLastUpdatedPTRFromTable(String table, String atribute,
			long time) {
		if (getWritetable()) {
			// The table is quoted as an identifier, but atribute is inserted raw. Without an ID,
			// every row of the table is updated.
			insertData("UPDATE '" + table + "' SET " + atribute + "=" + time);
			// Closing here means the next database call must reopen the shared handle.
			sqliteDb.close();
		}
	}

	/**
	 * Actualiza la última vez que se ha hecho pull refresh
	 * 
	 * @param String table Tabla a actualizar
	 * @param String atribute  Atributo a actualizar
	 *@param long time Momento de la actualización
	 *@param int ID Id de la fila a actualizar
	 */
	public void updateLastUpdatedPTRFromTable(String table, String atribute,
			long time, int ID) {
		if (getWritetable()) {
			insertData("UPDATE '" + table + "' SET " + atribute + "=" + time + " WHERE _id="+ID);
			sqliteDb.close();
		}
	}
	/**
	 * Obtiene el dato del último pull refresh de destacados
	 * @return long Fecha del último update
	 */
	public long getLastUpdatedFeatured() {
		// 0 is returned when the helper cannot open the database or the guide table has no rows.
		// Callers should treat 0 as never refreshed.
		long time = 0;
		if (getReadable()) {
			query = "SELECT guide.lastUpdatedFeatured FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	public long getLastUpdatedCategory() {
		long time = 0;
		if (getReadable()) {
			query = "SELECT guide.lastUpdatedCategory FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	public long getLastUpdatedSubcategories(int catID) {
		long time = 0;
		if (getReadable()) {
			query = "SELECT category.lastUpdatedSubcats FROM category WHERE category._id='"+catID+"'";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	public long getLastUpdatedCatDet(int catID) {
		long time = 0;
		if (getReadable()) {
			query = "SELECT category.lastUpdatedCatDet FROM category WHERE category._id='"+catID+ "'";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	public long getLastUpdatedCatDetAll() {
		long time = 0;
		if (getReadable()) {
			query = "SELECT guide.lastUpdatedCatDetAll FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	public long getLastUpdatedAttDet(int attID) {
		long time = 0;
		if (getReadable()) {
			query = "SELECT attraction.lastUpdatedAttDet FROM attraction WHERE attraction._id='"+attID+"'";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	public long getLastUpdatedAbout() {
		long time = 0;
		if (getReadable()) {
			query = "SELECT guide.lastUpdatedAbout FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				time = resultSet.getLong(0);
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
			return time;
		} else {
			return time;
		}
	}
	
	/**
	 * Obtiene los datos de una atracción a partir de su número de identificación
	 * para mostrar el listado de macrocategorías 
	 * 
	 * 
	 * @param id
	 *            Id de la atracción a obtener
	 * @param idioma
	 *            Idioma seleccionado
	 * @return Atraccion: Objeto "Atraccion" con todos los datos asociados a la
	 *         atraccion con el id correspondiente
	 * @see AttractionJSON
	 * @see MediasJSON
	 * @see ImageList
	 * @see MapList
	 * @see RatesJSON
	 * @see SchedulesJSON
	 * @see PanoramaJSON
	 */
	public AttractionJSON getAttractionJSONDataMacroFromNM(int id, String idioma) {
		AttractionJSON atraccion = new AttractionJSON();
		if (getReadable()) {
			String[] languageArgs = new String[] { String.valueOf(idioma) };
			// localized_category is in the FROM list but never joined. Each attraction row is
			// repeated once per localized_category row, and the loop overwrites the same object,
			// so the last row wins. If that table is empty, no row comes back and the attraction
			// keeps its default fields.
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.latitude, attraction.longitude," +
					" localized_attraction.short_description FROM attraction, localized_attraction, language, localized_category WHERE" +
					" attraction._id="
					+ id
					+ " AND attraction._id=localized_attraction.fk_attraction AND "
					+ "localized_attraction.fk_language=language._id AND language.designator=?"
					+ " ORDER BY localized_attraction.name COLLATE NOCASE";
			resultSet = sqliteDb.rawQuery(query, languageArgs);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				int pos = resultSet.getInt(0);
				
				String queryImgs = "SELECT image.external_url FROM attraction," +
						" image WHERE attraction._id="+pos+" " +
						"AND attraction._id=image.fk_attraction AND image.is_icon=1";
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
				// An attraction with icon images takes its icon URL from the last row, because
				// setIcono is overwritten on each pass.
				if(resultSetImgs.getCount()>0){
					ImageList imgList = new ImageList();
					for (resultSetImgs.moveToFirst(); !resultSetImgs.isAfterLast(); resultSetImgs.moveToNext()) {
						imgList.setIcono(resultSetImgs.getString(0));
					}
					resultSetImgs.close();
					String queryCategory = "SELECT localized_category.name FROM attraction, category_attraction, category," +
							" localized_category, language WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction" +
									" AND category_attraction.fk_category=category._id AND" +
									" category._id=localized_category.fk_category AND " +
									"category._id=localized_category.fk_category AND " +
									"localized_category.fk_language=language._id AND " +
									"language.designator=? ORDER BY category_attraction.category_rank";
					resultSetImgs = sqliteDb.rawQuery(queryCategory, languageArgs);
					resultSetImgs.moveToFirst();
					// The names are joined in category_rank order and the trailing separator is
					// cut off. For example, "Museos, " plus "Parques, " becomes "Museos, Parques".
					// With no localized names the string stays empty.
					String Categories = "";
					String span = ", ";
					for(; !resultSetImgs.isAfterLast();resultSetImgs.moveToNext()){
						Categories+= resultSetImgs.getString(0);
						Categories+= span;
					}
					if(!Categories.equals(""))Categories = Categories.substring(0,Categories.length()-span.length());
					atraccion.setId(resultSet.getInt(0));
					atraccion.setName(resultSet.getString(1));
					atraccion.setIconUrl(imgList.getIcono());
					atraccion.setCategories(Categories);
					atraccion.setLatitude(resultSet.getDouble(2));
					atraccion.setLongitude(resultSet.getDouble(3));	
					atraccion.setShortDescription(resultSet.getString(4));
				}else{
					// Sin icono propio se usa el de la primera categoría
					queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1";
					
					// The icon cursor must be closed before the variable is reused for the
					// fallback query, or the first cursor is left open.
					resultSetImgs.close();
					
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					ImageList imgList = new ImageList();
					for (resultSetImgs.moveToFirst(); !resultSetImgs.isAfterLast(); resultSetImgs.moveToNext()) {
						imgList.addImageItem(resultSetImgs.getString(0));
						imgList.setIcono(resultSetImgs.getString(0));
					}
					resultSetImgs.close();
					String queryCategory = "SELECT localized_category.name FROM attraction, category_attraction, category," +
							" localized_category, language WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction" +
									" AND category_attraction.fk_category=category._id AND" +
									" category._id=localized_category.fk_category AND " +
									"category._id=localized_category.fk_category AND " +
									"localized_category.fk_language=language._id AND " +
									"language.designator=? ORDER BY category_attraction.category_rank";
					resultSetImgs = sqliteDb.rawQuery(queryCategory, languageArgs);
					resultSetImgs.moveToFirst();
					String Categories = "";
					String span = ", ";
					for(; !resultSetImgs.isAfterLast();resultSetImgs.moveToNext()){
						Categories+= resultSetImgs.getString(0);
						Categories+= span;
					}
					if(!Categories.equals(""))Categories = Categories.substring(0,Categories.length()-span.length());
					
					atraccion.setId(resultSet.getInt(0));
					atraccion.setName(resultSet.getString(1));
					atraccion.setIconUrl(imgList.getIcono());
					atraccion.setCategories(Categories);
					atraccion.setLatitude(resultSet.getDouble(2));
					atraccion.setLongitude(resultSet.getDouble(3));	
					atraccion.setShortDescription(resultSet.getString(4));
				}
				resultSetImgs.close();
			}
			query = null;
			resultSet.close();
			
			
			query = "SELECT localized_attraction.description, attraction.address, attraction.url, attraction.phone," +
					" attraction.show_icon, attraction.mail," +
					" attraction.video_url FROM attraction," +
					" localized_attraction, language WHERE" +
					" attraction._id=localized_attraction.fk_attraction AND" +
					" localized_attraction.fk_attraction="
					+ id
					+ " AND localized_attraction.fk_language=language._id AND language.designator=?"
					+ " ORDER BY localized_attraction.name COLLATE NOCASE";
			resultSet = sqliteDb.rawQuery(query, languageArgs);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				// This query already pins fk_attraction to id, so the image and map lookups use id
				// directly.
				int pos = id;
				String queryImgs = "SELECT image._id, image.url, image.is_icon, image.external_url FROM attraction, image WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction ORDER BY image.rank";
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
				MediasJSON medias = new MediasJSON();
				if(resultSetImgs.getCount() > 0){
					for (resultSetImgs.moveToFirst(); !resultSetImgs.isAfterLast(); resultSetImgs.moveToNext()) {
						// Images with is_icon == 1 are left out of the gallery, and the rest keep
						// image.rank order. If no non-icon images are found, medias becomes null
						// rather than an empty list.
						if (resultSetImgs.getInt(2) != 1) {
							medias.addMediaItem(resultSetImgs.getString(3));
						}
					}
					if (medias.getCount() == 0) {
						medias = null;
					}
					String direccionCompleta;		
					// A null address becomes a single space, a null url becomes "", and a null
					// phone becomes "-". Null email and video stay null. The branch below applies
					// the same defaults.
					if(resultSet.getString(1)!= null)direccionCompleta = resultSet.getString(1);
					else direccionCompleta = " ";
					atraccion.setAddress(direccionCompleta);
					atraccion.setDescription(resultSet.getString(0));
					
					if (resultSet.getString(2) != null) {
						atraccion.setUrl(resultSet.getString(2));
					} else {
						atraccion.setUrl("");
					}
					
					if (resultSet.getString(3) != null) {
						atraccion.setPhone(resultSet.getString(3));
					} else {
						atraccion.setPhone("-");
					}
					
					if(resultSet.getString(5) != null) {
						atraccion.setEmail(resultSet.getString(5));
					} else {
						atraccion.setEmail(null);
					}
					
					if(resultSet.getString(6) != null){
						atraccion.setVideoUrl(resultSet.getString(6));
					}else {
						atraccion.setVideoUrl(null);
					}
					
					atraccion.setMedias(medias);
				}else{
					String direccionCompleta;		
					if(resultSet.getString(1)!= null)direccionCompleta = resultSet.getString(1);
					else direccionCompleta = " ";
					atraccion.setAddress(direccionCompleta);
					atraccion.setDescription(resultSet.getString(0));
			
					if (resultSet.getString(2) != null) {
						atraccion.setUrl(resultSet.getString(2));
					} else {
						atraccion.setUrl("");
					}
					
					if (resultSet.getString(3) != null) {
						atraccion.setPhone(resultSet.getString(3));
					} else {
						atraccion.setPhone("-");
					}
					
					if(resultSet.getString(5) != null){
						atraccion.setEmail(resultSet.getString(5));
					}else{
						atraccion.setEmail(null);
					}
					
					if(resultSet.getString(6) != null){
						atraccion.setVideoUrl(resultSet.getString(6));
					}else{
						atraccion.setVideoUrl(null);
					}
					atraccion.setMedias(null);
				}
				resultSetImgs.close();
				
				// Only maps whose fk_attraction is 0 or NULL are matched, meaning general maps on
				// which this attraction has a marker. The mapList built from them is never stored
				// in atraccion.
				queryImgs = "SELECT map._id, map.url, map.nivel FROM map, marker," +
						" attraction WHERE attraction._id="+pos+" AND attraction._id=marker.fk_attraction AND marker.fk_map=map._id AND (map.fk_attraction= 0 " +
						" OR map.fk_attraction IS NULL)";
				resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
				MapList mapList = new MapList();
				
				if(resultSetImgs.getCount() > 0){
					for (resultSetImgs.moveToFirst(); !resultSetImgs.isAfterLast(); resultSetImgs.moveToNext()) {
						mapList.addMapItem(resultSetImgs.getString(1),resultSetImgs.getInt(2),resultSetImgs.getInt(0),null);
					}
				}
				resultSetImgs.close();
			}
			query = null;
			resultSet.close();
			
			// Precios
			query = "SELECT localized_rate.description, rate.admission" +
					" FROM language, localized_attraction, attraction, rate, localized_rate WHERE" +
					" language.designator=? " +
					"AND language._id=localized_attraction.fk_language AND" +
					" localized_attraction.fk_attraction=attraction._id AND" +
					" attraction._id="+id+" AND " +
					"localized_rate.fk_language=localized_attraction.fk_language AND " +
					"localized_rate.fk_rate=rate._id AND rate.fk_attraction=attraction._id ORDER BY rate.rank";
			
			resultSet = sqliteDb.rawQuery(query, languageArgs);
			
			// rates and schedule stay null when their query returns no rows, and the loops below
			// do not run in that case. Callers must handle null, not an empty object.
			RatesJSON rates = null;
			if(resultSet.getCount()>0){
				rates = new RatesJSON();
			}
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				// The admission value is read as a float.
				rates.addRateItem(resultSet.getString(0), resultSet.getFloat(1));
			}
			atraccion.setRates(rates);
			query = null;
			resultSet.close();

			//Schedule	
			query = "SELECT schedule_line.monday, schedule_line.tuesday," +
					" schedule_line.wednesday, schedule_line.thursday," +
					" schedule_line.friday, schedule_line.saturday," +
					" schedule_line.sunday, schedule_line.start_hour," +
					" schedule_line.end_hour" +
					" FROM schedule, schedule_line WHERE schedule.fk_attraction="+id+
					" AND ((schedule.start_date <= CURRENT_DATE AND" +
					" schedule.end_date >= CURRENT_DATE) OR (schedule.start_date" +
					" <= CURRENT_DATE AND schedule.end_date IS " +
					"NULL)) AND schedule._id=schedule_line.fk_schedule" +
					" ORDER BY schedule_line.monday DESC," +
					" schedule_line.tuesday DESC," +
					" schedule_line.wednesday DESC," +
					" schedule_line.thursday DESC," +
					" schedule_line.friday DESC," +
					" schedule_line.saturday DESC," +
					" schedule_line.sunday DESC," +
					" schedule_line.start_hour ASC";
			resultSet = sqliteDb.rawQuery(query, null);
			SchedulesJSON schedule = null;
			if(resultSet.getCount()>0){
				// The capacity given is the number of matched lines. idioma is passed along with
				// it.
				schedule = new SchedulesJSON(resultSet.getCount(), idioma);
			}
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				schedule.addScheduleJSON(schedule.getDayTimes(resultSet.getInt(0),
										 resultSet.getInt(1),
										 resultSet.getInt(2),
										 resultSet.getInt(3),
										 resultSet.getInt(4),
										 resultSet.getInt(5),
										 resultSet.getInt(6)),
										 schedule.getTime(resultSet.getString(7),
												 		 resultSet.getString(8)));
			}
			atraccion.setSchedules(schedule);
			query = null;
			resultSet.close();
			// Panoramica
			query = "SELECT panorama.url, panorama.panorama_side," +
					" panorama.external_url FROM panorama" +
					" WHERE panorama.fk_attraction=" + id;
			resultSet = sqliteDb.rawQuery(query, null);
			PanoramaJSON pano = null;
			// When panorama rows exist, each side is set from panorama_side and external_url.
			// panorama.url is selected but not used.
			if(resultSet.getCount()>0){pano = new PanoramaJSON();}
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				pano.setUrlPanoramaSide(resultSet.getString(1), resultSet.getString(2));
			}
			atraccion.setPanorama(pano);
			query = null;
			resultSet.close();
			
			// The shared handle is closed at the end of every successful call. The next call must
			// open it again through getReadable or getWritetable.
			sqliteDb.close();		
			return atraccion;
		} else {
			return atraccion;
		}

	}

}
