package com.daldetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.MediasJSON;
import com.daldetor.api.model.PanoramaJSON;
import com.daldetor.api.model.RatesJSON;
import com.daldetor.api.model.SchedulesJSON;
import com.daldetor.model.GuideMenuList;
import com.daldetor.model.ImageList;
import com.daldetor.model.MapList;
import java.util.Vector;

/**
 * sqliteDb is static, so every instance shares one handle. query and resultSet are instance fields
 * reused by every method, so two calls must not run at the same time on one instance.
 */
public class aGuideDatabase extends SQLiteOpenHelper {
	private static SQLiteDatabase sqliteDb;
	private String query;
	private Cursor resultSet;
	
	/**
	 * Lists guides that have a name in the given language designator. A guide with no localized
	 * row for that language is left out. The icon argument is always passed as null.
	 */
	public GuideMenuList getCustomizedMenuFromMultiGuide(String idioma){
		GuideMenuList listaGuias = new GuideMenuList();
        // Each query method works only when getReadable() returns true; otherwise it returns its
        // freshly built, empty result.
        if(getReadable()){
        	
        	query = "SELECT guide._id, guide.api_id, localized_guide.name FROM guide, localized_guide, language WHERE" +
        			" localized_guide.fk_guide=guide._id AND localized_guide.fk_language=language._id AND" +
        			" language.designator=? ORDER BY guide._id";
        	resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
        	resultSet.moveToFirst();
        	
        	while(!resultSet.isAfterLast()){
        		listaGuias.addGuideMenuItem(resultSet.getInt(0), resultSet.getString(1), resultSet.getString(2), null);
        		resultSet.moveToNext();
        	}
        	query = null;
        	resultSet.close();
        	// This method and the other full loaders close sqliteDb when done. The exist*, get*ID
        	// and showDatos* methods close only their cursor.
        	sqliteDb.close();
        }
        return listaGuias;
     }
	
	/**
	 * Fills one AttractionJSON for attraction id in language idioma. Every matching row overwrites
	 * the same object, so the last row wins. With no localized row for that language, a blank
	 * AttractionJSON comes back.
	 */
	public AttractionJSON getAttractionJSONDataFromNM(int id, String idioma){
		AttractionJSON atraccion = new AttractionJSON();
        Cursor resultSetImgs;
        ImageList obtenerImagenIcono;
        if(getReadable()){
        	query = "SELECT localized_attraction.fk_attraction, localized_attraction.name FROM attraction, localized_attraction, language, localized_category " +
        			"WHERE attraction._id="+id+
        			" AND attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND " +
        			"language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";
        	resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
        	resultSet.moveToFirst();
        	String queryImgs;
        	while(!resultSet.isAfterLast()){
        		
        		int pos = resultSet.getInt(0);
        		// An image flagged is_icon=1 takes priority as the icon. If the attraction has
        		// none, the else branch falls back to a category icon.
        		queryImgs = "SELECT image.external_url FROM attraction, image WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction AND image.is_icon=1";
        		resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
        		
        		// Both branches build the same category string and set the same fields. They
        		// differ only in where the icon URL comes from.
        		if(resultSetImgs.getCount()>0){
        			obtenerImagenIcono = new ImageList();
        			resultSetImgs.moveToFirst();
            		while(!resultSetImgs.isAfterLast()){
            			// If several icon images exist, each call overwrites the last, so the
            			// final row returned is the one used.
            			obtenerImagenIcono.setIcono(resultSetImgs.getString(0));
            			resultSetImgs.moveToNext();
    		    	}
            		resultSetImgs.close();
            		 queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, " +
             		"localized_category, language " +
             		"WHERE attraction._id="+pos+
             		" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
             		" AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category AND " +
             		"localized_category.fk_language=language._id AND language.designator=?" +
             		" ORDER BY category_attraction.category_rank";
		        	resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
		        	
		        	resultSetImgs.moveToFirst();
		        	String cats = "";
		        	String separador = ", ";
		        	// Category names are joined in category_attraction.category_rank order, for
		        	// example "Museo, Parque, ". The trailing separator is cut afterwards.
		        	while(!resultSetImgs.isAfterLast()){
		        		cats += resultSetImgs.getString(0);
		        		cats += separador;
		        		resultSetImgs.moveToNext();
		        	}
		        	// The cut runs only on a non-empty string. An attraction with no localized
		        	// category gets "" instead of a negative substring index.
		        	if(!cats.equals(""))
		        		cats = cats.substring(0, cats.length()-separador.length());
		        	
		        	atraccion.setId(resultSet.getInt(0));
                    atraccion.setName(resultSet.getString(1));
                    atraccion.setIconUrl(obtenerImagenIcono.getIcono());
                    atraccion.setCategories(cats);
                    resultSet.moveToNext();
                    resultSetImgs.close();
        			
        		} else{
        			// The fallback icon is the icon_url of the attraction's best-ranked category.
        			// LIMIT 1 keeps exactly one candidate. If it has no category, the icon stays
        			// whatever a new ImageList holds.
        			queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category WHERE attraction._id="+pos+
     	    	    		" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
     	    	    		" ORDER BY category_attraction.category_rank LIMIT 1";
     	    	    // Closes the empty icon cursor before the variable is reused for the fallback
     	    	    // query.
     	    	    resultSetImgs.close();
     	    	    resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
     	    	    obtenerImagenIcono = new ImageList();
     	    	    resultSetImgs.moveToFirst();
     	    	    while(!resultSetImgs.isAfterLast()){
     	    		    obtenerImagenIcono.addImageItem(resultSetImgs.getString(0));
     	    		    obtenerImagenIcono.setIcono(resultSetImgs.getString(0));
     	    		   resultSetImgs.moveToNext();
     	    	    }
     	    	    resultSetImgs.close();
    	    // 'select' para obtener las categorías de la atracción  /
     	    queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, " +
     		"localized_category, language " +
     		"WHERE attraction._id="+pos+
     		" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
     		" AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category AND " +
     		"localized_category.fk_language=language._id AND language.designator=?" +
     		" ORDER BY category_attraction.category_rank";
        	resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
        	resultSetImgs.moveToFirst();
        	String cats = "";
        	String separador = ", ";
        	while(!resultSetImgs.isAfterLast()){
        		cats += resultSetImgs.getString(0);
        		cats += separador;
        		resultSetImgs.moveToNext();
    	    }
    	    // Quitamos el separador final  /
        	if(!cats.equals(""))
        		cats = cats.substring(0, cats.length()-separador.length());
        	
    	    atraccion.setId(resultSet.getInt(0));
            atraccion.setName(resultSet.getString(1));
            atraccion.setIconUrl(obtenerImagenIcono.getIcono());
            atraccion.setCategories(cats);
            resultSet.moveToNext();
            resultSetImgs.close();
                    		
        		}
        		
        	}
        	query = null;
        	resultSet.close();
        	sqliteDb.close();
	    }
        return atraccion;
	}
	
     /**
      * Adds the detail fields for attraction id to attItem and returns the same object. A null
      * attItem, or a failed getReadable(), returns the argument untouched.
      */
     public AttractionJSON getMasInfoAttractionList(AttractionJSON attItem, String idioma, int id){
    	 if(getReadable() && attItem!=null){
        	query = "SELECT localized_attraction.description, attraction.address, attraction.url, attraction.phone, " +
        			"attraction.show_icon, attraction.mail FROM attraction, localized_attraction, language " +
        			"WHERE attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_attraction="+id+
        			" AND localized_attraction.fk_language=language._id " +
        			"AND language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";
        	resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
        	resultSet.moveToFirst();
    	
        	while(!resultSet.isAfterLast()){
        		int pos = id;
    	        Cursor resultSetImgs;
    	        String queryImgs = "SELECT image._id, image.url, image.is_icon, image.external_url FROM attraction, image" +
    	        		" WHERE attraction._id="+pos+
    	        		" AND attraction._id=image.fk_attraction ORDER BY image.rank";
    	        resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
    	        MediasJSON obtenerImagenes = new MediasJSON();
    	        
    	        if(resultSetImgs.getCount()>0){
    	        	resultSetImgs.moveToFirst();
    		    	while(!resultSetImgs.isAfterLast()){
    		    		 // Only non-icon images become medias, so the icon shown in lists does not
    		    		 // repeat in the gallery.
    		    		 if(resultSetImgs.getInt(2)!=1) //si no es icono lo obtenemos
    		    			 obtenerImagenes.addMediaItem(resultSetImgs.getString(3));
    		    		resultSetImgs.moveToNext();
    		    	}
    	    	    // An attraction whose only images are icons ends up with null medias rather
    	    	    // than an empty MediasJSON.
    	    	    if(obtenerImagenes.getCount() == 0  ){
    	    		    obtenerImagenes = null;
    	    	    }
    	    	    String direccionCompleta;
    	    	    // Null columns get fixed placeholders: address " ", url "", phone "-". Email
    	    	    // stays null.
    	    	    if(resultSet.getString(1)!= null) direccionCompleta = resultSet.getString(1);
    	    	    else direccionCompleta = " ";
    	    	    	attItem.setAddress(direccionCompleta);
    	    	    		attItem.setDescription(resultSet.getString(0));
    	    	    	if(resultSet.getString(2)!= null) attItem.setUrl(resultSet.getString(2));
    	    	    	else attItem.setUrl("");
    	    	    	
    	    	    	if(resultSet.getString(3)!= null) attItem.setPhone(resultSet.getString(3));
    	    	    	else attItem.setPhone("-");
    	    	    	if (resultSet.getString(5)!= null) attItem.setEmail(resultSet.getString(5));
    	    	    	else attItem.setEmail(null);
    	    	    	attItem.setMedias(obtenerImagenes);
    	    	    	 
    	    	    	 
    	    	 }else{
    	    		 String direccionCompleta;
    	    	    	if(resultSet.getString(1)!= null) direccionCompleta = resultSet.getString(1);
    	    	    	 else direccionCompleta = " ";
    	    	    	attItem.setAddress(direccionCompleta);
		    	    		attItem.setDescription(resultSet.getString(0));
		    	    	if(resultSet.getString(2)!= null) attItem.setUrl(resultSet.getString(2));
		    	    	else attItem.setUrl("");
		    	    	
		    	    	if(resultSet.getString(3)!= null) attItem.setPhone(resultSet.getString(3));
		    	    	else attItem.setPhone("-");
		    	    	if (resultSet.getString(5)!= null) attItem.setEmail(resultSet.getString(5));
		    	    	else attItem.setEmail(null);
		    	    	attItem.setMedias(null);
    	    	    	 
    	    	     }
    	    	
    	    	resultSetImgs.close();
    	        		
        		 // Collects the maps on which this attraction has a marker. It only counts maps
        		 // that belong to no attraction, where fk_attraction is 0 or NULL.
        		 queryImgs = "SELECT map._id, map.url, map.nivel FROM map, marker, attraction " +
        	    	    		"WHERE attraction._id="+pos+" AND attraction._id=marker.fk_attraction AND " +
        	    	    		"marker.fk_map=map._id AND (map.fk_attraction= 0  OR map.fk_attraction IS NULL)";
        	    resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
        	    MapList imgMapList = new MapList();
        	    if(resultSetImgs.getCount()>0){
        	    	resultSetImgs.moveToFirst();
        		    while(!resultSetImgs.isAfterLast()){
        	    	imgMapList.addMapItem(resultSetImgs.getString(1), resultSetImgs.getInt(2), resultSetImgs.getInt(0), null);
        	    	resultSetImgs.moveToNext();
        			}
        	    }
        	    resultSetImgs.close();
        	    
        	    resultSet.moveToNext();
        	}
        	query = null;
        	resultSet.close();
        	sqliteDb.close();

    	 }
        return attItem;
     }

      /**
       * Rate descriptions are taken in the same language as the attraction's localized row, joined
       * through localized_attraction.fk_language. They come out in rate.rank order.
       */
      public AttractionJSON getRatesAttractionList(AttractionJSON attItem, int attractionID, String idioma){
    	  if(getReadable() && attItem!=null){
          	query = "SELECT localized_rate.description, rate.admission FROM language, localized_attraction, " +
          			"attraction, rate, localized_rate WHERE language.designator=? AND language._id=localized_attraction.fk_language" +
          			" AND localized_attraction.fk_attraction=attraction._id AND attraction._id="+attractionID+" AND " +
          			"localized_rate.fk_language=localized_attraction.fk_language AND localized_rate.fk_rate=rate._id AND " +
          			"rate.fk_attraction=attraction._id ORDER BY rate.rank";
          	resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
          	// RatesJSON exists only when there are rows. With none, the loop body never runs and
          	// attItem gets null rates.
          	RatesJSON ratesJSON = null;
          	if(resultSet.getCount()>0){
          		ratesJSON = new RatesJSON();
          	}
          	resultSet.moveToFirst();
          	while(!resultSet.isAfterLast()){
          		// rate.admission is read as a float, so a price such as 12.5 keeps its decimals.
          		ratesJSON.addRateItem(resultSet.getString(0), resultSet.getFloat(1));
          		resultSet.moveToNext();
          	
          	}
          	attItem.setRates(ratesJSON);
          	query = null;
          	resultSet.close();
          	sqliteDb.close();
    	  }
          return attItem;
    }
      /**
       * Loads only schedules in force today. A schedule counts when start_date <= CURRENT_DATE and
       * end_date is on or after today or NULL. CURRENT_DATE in SQLite is a UTC 'YYYY-MM-DD' text,
       * so stored dates must use that format for the comparison to hold.
       */
      public AttractionJSON getScheduleAttractionList(AttractionJSON attItem, int attractionID, String idioma){
    	  if(getReadable() && attItem!=null){
              query = "SELECT schedule_line.monday, schedule_line.tuesday, schedule_line.wednesday, schedule_line.thursday, schedule_line.friday, " +
              		"schedule_line.saturday, schedule_line.sunday, schedule_line.start_hour, schedule_line.end_hour"+
              		" FROM schedule, schedule_line WHERE" +
              		" schedule.fk_attraction="+attractionID+" AND ((schedule.start_date <= CURRENT_DATE AND schedule.end_date >= CURRENT_DATE)" +
      				" OR (schedule.start_date <= CURRENT_DATE AND schedule.end_date IS NULL))" +
              		" AND schedule._id=schedule_line.fk_schedule ORDER BY schedule_line.monday DESC, schedule_line.tuesday DESC, " +
              		"schedule_line.wednesday DESC, schedule_line.thursday DESC, schedule_line.friday DESC, " +
              		"schedule_line.saturday DESC, schedule_line.sunday DESC, schedule_line.start_hour ASC";
              resultSet = sqliteDb.rawQuery(query, null);
              SchedulesJSON scheduleJSON = null;
              // The row count sizes SchedulesJSON. As with rates, no rows leaves the schedules
              // null and skips the loop.
              if(resultSet.getCount()>0){
            	  scheduleJSON = new SchedulesJSON(resultSet.getCount(), idioma);
              }
              resultSet.moveToFirst();
              while(!resultSet.isAfterLast()){
            	  scheduleJSON.addScheduleJSON(
            	  scheduleJSON.getDayTimes(resultSet.getInt(0),resultSet.getInt(1),resultSet.getInt(2),resultSet.getInt(3),resultSet.getInt(4),resultSet.getInt(5),resultSet.getInt(6))
            	                                    , scheduleJSON.getTime(resultSet.getString(7), resultSet.getString(8)));
            	  resultSet.moveToNext();
              }
              attItem.setSchedules(scheduleJSON);
              resultSet.close();
              sqliteDb.close();

    	  }
          return attItem;
    }

      /**
       * Only panorama_side and external_url reach PanoramaJSON, one call per side. An attraction
       * with no panorama rows gets null.
       */
      public AttractionJSON getPanoramaAttractionList(AttractionJSON attItem, int attractionID){
    	  if(getReadable() && attItem!=null){
          	query = "SELECT panorama.url, panorama.panorama_side, panorama.external_url FROM " +
          			"panorama WHERE panorama.fk_attraction="+attractionID;
          	resultSet = sqliteDb.rawQuery(query, null); 
          	PanoramaJSON panoramaJSON = null;
          	if(resultSet.getCount()>0){
          		panoramaJSON = new PanoramaJSON();
          	}
          	resultSet.moveToFirst();
          	while(!resultSet.isAfterLast()){
          		panoramaJSON.setUrlPanoramaSide(resultSet.getString(1), resultSet.getString(2));
          		resultSet.moveToNext();
          	
          	}
          	attItem.setPanorama(panoramaJSON);
          	
          	resultSet.close();
          	sqliteDb.close();

    	  }
          return attItem;
    }
    
      /**
       * Works on the database passed in, not on the shared sqliteDb. A null where deletes every
       * row of tablename, as SQLiteDatabase.delete does.
       */
      public void deleteValuesFromTable(SQLiteDatabase sqliteDB, String tablename, String where, String[] whereArgs){
      	sqliteDB.delete(tablename, where, whereArgs);
  	   }
      
      public boolean existAbout(int idAbout){
        	boolean existeAbout = false;
            if(getReadable()){
                    // The FROM clause also lists guide without a join condition. A row comes back
                    // only when the guide table holds at least one row as well as the matching
                    // about row.
                    query = "SELECT  about._id FROM about, guide WHERE about._id= '"+idAbout+"'";
                    resultSet = sqliteDb.rawQuery(query, null);
                    resultSet.moveToFirst();
                    if(resultSet.getCount()>0) existeAbout =true;
                    query = null;
                    resultSet.close();
                    
            }
            return existeAbout;
        }
      
      /**
       * Returns about ids that have a localized row in the language, ordered by rank and then by
       * title.
       */
      public Vector<Integer> getInfosID(String idioma){
    	  Vector<Integer> listaInformaciones = new Vector<Integer>();
    	  if(getReadable()){
              query = "SELECT about._id FROM about, localized_about, language WHERE about._id=localized_about.fk_about" +
              		" AND localized_about.fk_language=language._id AND " +
              		"language.designator=? ORDER BY about.rank, localized_about.title";
              resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
              resultSet.moveToFirst();
              while(!resultSet.isAfterLast()){
        	    listaInformaciones.add(resultSet.getInt(0));
        	    resultSet.moveToNext();
              }
              query = null;
              resultSet.close();
          }
    	  return listaInformaciones;
      }
      
      /**
       * Logs every about id and rank under the tag "Cache". It returns nothing and changes
       * nothing.
       */
      public void showDatosInfos(){
    	  if(getReadable()){
    		  query = "SELECT about._id, about.rank FROM about ORDER BY about.rank";
    		  resultSet = sqliteDb.rawQuery(query, null);
    	      resultSet.moveToFirst();
    	      while(!resultSet.isAfterLast()){
    	    	  Log.v("Cache", "about_id: "+resultSet.getInt(0));
    	    	  Log.v("Cache", "about_rank: "+resultSet.getString(1));
    	    	  resultSet.moveToNext();
    	        }
    	        query = null;
    	        resultSet.close();
    	  }
      }
      
      
      public Vector<Integer> getCategoriesID (String idioma) {
    	  Vector<Integer> listaCategorias = new Vector<Integer>();
    	  if(getReadable()){
              query = "SELECT category._id FROM category, localized_category, language WHERE category._id=localized_category.fk_category AND " +
              		"localized_category.fk_language=language._id AND language.designator=? ORDER BY category.rank, localized_category.name";
              resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
              resultSet.moveToFirst();
              while(!resultSet.isAfterLast()){
        	    listaCategorias.add(resultSet.getInt(0));
        	    resultSet.moveToNext();
              }
              query = null;
              resultSet.close();
          }
    	  return listaCategorias;
      }
      
      
      /**
       * Same as getCategoriesID but limited to children of idCat through category.fk_category.
       */
      public Vector<Integer> getSubCategoriesID(String idioma, int idCat) {
    	  Vector<Integer> listaCategorias = new Vector<Integer>();
    	  if(getReadable()){
              query = "SELECT category._id FROM category, localized_category, language WHERE category._id=localized_category.fk_category AND " +
              		"localized_category.fk_language=language._id AND language.designator=? AND category.fk_category="+idCat+" ORDER BY category.rank, localized_category.name";
              resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
              resultSet.moveToFirst();
              while(!resultSet.isAfterLast()){
            	listaCategorias.add(resultSet.getInt(0));
        	    resultSet.moveToNext();
              }
              query = null;
              resultSet.close();
          }
    	  return listaCategorias;
      
      }

      
      
      /**
       * Checks only that the id exists, with no language filter. The number is inserted as a
       * quoted literal.
       */
      public boolean existCategory(int idCategory){
    	boolean existeCategory = false;
        if(getReadable()){
                query = "SELECT  category._id FROM category WHERE category._id= '"+idCategory+"'";
                resultSet = sqliteDb.rawQuery(query, null);
                resultSet.moveToFirst();
                if(resultSet.getCount()>0) existeCategory =true;
                query = null;
                resultSet.close();
                
        }
        return existeCategory;
      }
      
      
      public void showDatosCategories(){
    	  if(getReadable()){
    		  query = "SELECT category._id, category.rank FROM category ORDER BY category.rank";
    		  resultSet = sqliteDb.rawQuery(query, null);
    	      resultSet.moveToFirst();
    	      while(!resultSet.isAfterLast()){
    	    	  Log.v("Cache", "category_id: "+resultSet.getInt(0));
    	    	  Log.v("Cache", "category_rank: "+resultSet.getInt(1));
    	    	  resultSet.moveToNext();
    	        }
    	        query = null;
    	        resultSet.close();
    	  }
      }
      
      /**
       * Ordered by the attraction's rank inside this category, then by category_rank. An
       * attraction with several localized rows for the language would appear once for each of
       * them.
       */
      public Vector<Integer> getIDAttractionsByCategory(int idCategory, String idioma){
    	  Vector<Integer> listaAtracciones = new Vector<Integer>();
        if(getReadable()){
             
      	    query = "SELECT attraction._id FROM attraction, category_attraction, category, localized_attraction, language " +
      	    		"WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND" +
      	    		" category_attraction.fk_category="+idCategory+" AND localized_attraction.fk_attraction=attraction._id AND" +
      	    		" fk_language=language._id AND language.designator=? ORDER BY category_attraction.attraction_rank," +
      	    		" category_attraction.category_rank";
      	    resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
      	    resultSet.moveToFirst();
      	    
      	    while(!resultSet.isAfterLast()){
    		    listaAtracciones.add(resultSet.getInt(0));
    		    resultSet.moveToNext();
    		  }
                query=null;
                resultSet.close();
     }
    	return listaAtracciones;
     }
      
     /**
      * Debug dump of attraction ids and rank_featured, ordered by rank_featured.
      */
     public void showDatosAttractions(){
    	 if(getReadable()){
    		 query="SELECT attraction._id, attraction.rank_featured FROM attraction ORDER BY attraction.rank_featured"; 
    		  		
             resultSet = sqliteDb.rawQuery(query, null);
    		
    		  resultSet.moveToFirst();
                  
    		  while(!resultSet.isAfterLast()) { 
    			  Log.v("Cache", "attraction_id: "+resultSet.getInt(0));
    			  Log.v("Cache","attraction_rank: "+resultSet.getInt(1));
    			  
    			  resultSet.moveToNext();
    		  }
    		  query = null;
    		  resultSet.close();
    		  
    	  }
      }
      
     
}
