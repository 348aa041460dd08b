package com.daldetor.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.model.AttractionInfo;
import com.daldetor.model.AttractionList;
import com.daldetor.model.ImageList;
import com.daldetor.model.MapList;
import com.daldetor.model.MarkerList;
import com.daldetor.model.RateList;
import com.daldetor.model.ScheduleList;

/**
 * Read-only queries over the guide database; every public method opens the shared static
 * connection through getReadable(), runs its queries, then closes that connection, so no
 * connection stays open between calls. Callers get an empty list, false, null or zeroed array when
 * getReadable() fails.
 */
public class aGuideDatabase extends SQLiteOpenHelper{
	/**
	 * Static, so every instance shares one connection, and any method that closes it closes it for
	 * all of them.
	 */
	private static SQLiteDatabase sqliteDb;
	private String query;
	private Cursor resultSet;

	public boolean existsFeatured(){
		boolean ret=false;
		
		// On failure this returns false without touching the cursor or the connection.
		if(this.getReadable()){
			//Genera la consulta que comprueba si existen destacados
			query="SELECT COUNT(*) FROM attraction WHERE attraction.featured= 1";
			query+=" AND attraction.visible=1";
			
			this.resultSet = sqliteDb.rawQuery(query, null);
			// COUNT(*) always returns exactly one row, so getInt(0) is safe even when no
			// attraction matches.
			this.resultSet.moveToFirst();
			
			if(this.resultSet.getInt(0)!=0){
				ret=true;
			}
			
			//Libera los recursos
			this.resultSet.close();
			this.sqliteDb.close();
		}
		return ret;
	}
	
	/**
	 * Returns one item per distinct localized name in the language idioma, with its icon, its
	 * comma-joined category names and whether it is prepopulated in the bundle. The featured flag
	 * switches to featured attractions ordered by rank_featured; otherwise all visible ones by
	 * case-insensitive name.
	 */
	public AttractionList getDatosCategoryAttractionList(String idioma, boolean featured){
		AttractionList atracciones = new AttractionList();
		
		if(this.getReadable()){
			//Genera la consulta que nos devuelve las atracciones visibles en el idioma indicado
			if(featured){
				// GROUP BY name folds attractions with the same localized name into one row, so
				// two attractions sharing a name show up only once.
				query="SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.bundle_prepopulate FROM attraction, localized_attraction, language, " +
					"localized_category, category, category_attraction " +
					"WHERE attraction.featured= 1 AND attraction.visible= 1 " +
					"AND attraction._id=localized_attraction.fk_attraction " +
					"AND localized_attraction.fk_language=language._id " +
					"AND language.designator=?" +
					" AND language._id=localized_category.fk_language " +
					"AND localized_category.fk_category=category_attraction.fk_category " +
					"AND category_attraction.fk_attraction=attraction._id " +
					"AND localized_category.fk_category=category._id " +
					"AND localized_attraction.fk_language=localized_category.fk_language GROUP BY localized_attraction.name ORDER BY attraction.rank_featured, localized_attraction.name";
			}
			else{
				query="SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.bundle_prepopulate "+
						"FROM attraction, localized_attraction, language, localized_category, category, category_attraction " +
						"WHERE attraction._id=localized_attraction.fk_attraction " +
						"AND attraction.visible= 1 " +
						"AND localized_attraction.fk_language=language._id " +
						"AND language.designator=?" +
						" AND language._id=localized_category.fk_language " +
						"AND localized_category.fk_category=category_attraction.fk_category " +
						"AND category_attraction.fk_attraction=attraction._id " +
						"AND localized_category.fk_category=category._id " +
						"AND localized_attraction.fk_language=localized_category.fk_language GROUP BY localized_attraction.name ORDER BY localized_attraction.name COLLATE NOCASE";
			}
			
			this.resultSet = sqliteDb.rawQuery(query, new String[]{idioma});
			this.resultSet.moveToFirst();
			
			//Captura de datos de las distintas atracciones
			while(!this.resultSet.isAfterLast()){
				// The attraction id is put into the inner queries as text; only idioma is bound as
				// a parameter.
				int pos=this.resultSet.getInt(0);
				String queryImgs="SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos
						+" AND attraction._id=image.fk_attraction AND image.is_icon=1";
				Cursor resultSetImgs=sqliteDb.rawQuery(queryImgs, null);
				// Attractions with their own icon image use it with an "icon_" prefix; the others
				// fall back to the icon_url of their first-ranked category.
				if(resultSetImgs.getCount()>0){
					//Buscamos el icono de la atraccion
					ImageList imgList=new ImageList();
					resultSetImgs.moveToFirst();
					// When several icon rows exist, the last one read wins.
					while (!resultSetImgs.isAfterLast()){
						
							imgList.setIcono("icon_"+resultSetImgs.getString(0));
							imgList.setExternalUrlIcono(resultSetImgs.getString(1));
						
						resultSetImgs.moveToNext();
					}
					resultSetImgs.close();
					//Buscamos las categorias
					queryImgs="SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
						"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id " +
						"AND category._id=localized_category.fk_category " +
						"AND category._id=localized_category.fk_category " +
						"AND localized_category.fk_language=language._id " +
						"AND language.designator=?"+
						" ORDER BY category_attraction.category_rank";
					resultSetImgs=sqliteDb.rawQuery(queryImgs, new String[]{idioma});
					resultSetImgs.moveToFirst();
					//Lista de categorias
					String cats="";
					String separator = ", ";
					while(!resultSetImgs.isAfterLast()){
						cats+=resultSetImgs.getString(0);
						cats+=separator;
						
						resultSetImgs.moveToNext();
					}
					
					//Borramos los caracteres de sobra
					if(!cats.equals("")){
						cats=cats.substring(0, cats.length()-separator.length());
					}
					//Guarda la informacion de la atraccion
					atracciones.addAttractionItem(this.resultSet.getInt(0), this.resultSet.getString(1), imgList.getIcono(), cats, imgList.getExternalUrlIcono(), this.resultSet.getInt(2)==1);
					this.resultSet.moveToNext();
					resultSetImgs.close();
				}
				else{
					//Buscamos el icon_url de categories_icon_url
						queryImgs="SELECT category.icon_url FROM attraction, category_attraction, category " +
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id " +
								"ORDER BY category_attraction.category_rank LIMIT 1";
					
					// The cursor from the icon query is empty here, so it is closed before reusing
					// the variable.
					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					ImageList imgList=new ImageList();
					
					resultSetImgs.moveToFirst();
					//Buscamos la imagen par la atraccion seleccionada
					
					while (!resultSetImgs.isAfterLast()){
						imgList.addImageItem(resultSetImgs.getString(0));
						imgList.setIcono(resultSetImgs.getString(0));
						imgList.setExternalUrlIcono(resultSetImgs.getString(0));
						//Debe retornar solo la primera imagen
						resultSetImgs.moveToNext();
						
					}
					resultSetImgs.close();
					//Buscamos las categorias
					queryImgs="SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
						"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id " +
						"AND category._id=localized_category.fk_category " +
						"AND category._id=localized_category.fk_category " +
						"AND localized_category.fk_language=language._id " +
						"AND language.designator=?"+
						" ORDER BY category_attraction.category_rank";
					
					resultSetImgs=sqliteDb.rawQuery(queryImgs, new String[]{idioma});
					resultSetImgs.moveToFirst();
					//Lista de categorias
					String cats="";
					String separator = ", ";
					while (!resultSetImgs.isAfterLast()){
						//Busco las categorias
						cats+=resultSetImgs.getString(0);
						cats+=separator;
						resultSetImgs.moveToNext();
					}
					if(!cats.equals("")){
						cats=cats.substring(0, cats.length()-separator.length());
					}
					
					atracciones.addAttractionItem(this.resultSet.getInt(0), this.resultSet.getString(1), imgList.getIcono(), cats, imgList.getExternalUrlIcono(), this.resultSet.getInt(2)==1);
					this.resultSet.moveToNext();
					resultSetImgs.close();
				}
			}
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return atracciones;
		}
		else{
			return atracciones;
		}
	}
	
	/**
	 * Builds the detail view of attraction id in the language idioma. Returns null when the
	 * database can't be read, and an AttractionInfo left at its defaults when no localized row
	 * matches. Only the last matching row's values remain, since each pass overwrites the same
	 * info.
	 */
	public AttractionInfo getMasInfoAttractionList(String idioma, int id){
		AttractionInfo info=null;
		if(this.getReadable()){
			//Genera la consulta que nos devuelve todos los datos a partir del id de la atraccion seleccionada
			query="SELECT localized_attraction.description, attraction.address, attraction.url, attraction.phone, attraction.show_icon, attraction.mail "+
			"FROM attraction, localized_attraction, language " +
			"WHERE attraction._id=localized_attraction.fk_attraction " +
			"AND localized_attraction.fk_attraction="+id+" " +
			"AND localized_attraction.fk_language=language._id " +
			"AND language.designator=?"+
			" ORDER BY localized_attraction.name COLLATE NOCASE";
			
			this.resultSet = sqliteDb.rawQuery(query, new String[]{idioma});
			
			info= new AttractionInfo();
			this.resultSet.moveToFirst();
			
			while(!this.resultSet.isAfterLast()){
				String direccionCompleta;
				
				int pos=id;
				String queryImgs="SELECT image._id, image.url, image.is_icon FROM attraction, image WHERE attraction._id="+pos
						+" AND attraction._id=image.fk_attraction ORDER BY image.rank";
				Cursor resultSetImgs=sqliteDb.rawQuery(queryImgs, null);
				ImageList imgList=new ImageList();
				
				//Busco las imagenes
				if(resultSetImgs.getCount()>0){
					resultSetImgs.moveToFirst();
					
					while (!resultSetImgs.isAfterLast()) {
						// Icon images are left out of the gallery; only images with is_icon other
						// than 1 are listed.
						if(resultSetImgs.getInt(2)!=1){
							imgList.addImageItem(resultSetImgs.getString(1));
						}
						resultSetImgs.moveToNext();
					}
					// An attraction whose only images are icons gets null rather than an empty
					// list.
					if(imgList.getCount()==0){
						imgList=null;
					}
					
					if(this.resultSet.getString(1)!=null){
						direccionCompleta=this.resultSet.getString(1);
					}else{
						// Null columns become fixed placeholders: a single space for the address,
						// "" for the URL, "-" for the phone; the email stays null.
						direccionCompleta=" ";
					}
					info.setDireccion(direccionCompleta);
					info.setDescripcion(this.resultSet.getString(0));
					
					if(this.resultSet.getString(2)!=null){
						info.setUrl(this.resultSet.getString(2)); 
					}else{
						info.setUrl("");
					}
					if(this.resultSet.getString(3)!=null){
						info.setPhone(this.resultSet.getString(3));
					}else{
						info.setPhone("-");
					}
					if(this.resultSet.getString(5)!=null){
						info.setEmail(this.resultSet.getString(5));
					}else{
						info.setEmail(null);
					}
					info.setImagenes(imgList);
				} 
				else{
					
					if(this.resultSet.getString(1)!=null){
						direccionCompleta=this.resultSet.getString(1);
					}else{
						direccionCompleta=" ";
					}
					info.setDireccion(direccionCompleta);
					info.setDescripcion(this.resultSet.getString(0));
					
					if(this.resultSet.getString(2)!=null){
						info.setUrl(this.resultSet.getString(2)); 
					}else{
						info.setUrl("");
					}
					if(this.resultSet.getString(3)!=null){
						info.setPhone(this.resultSet.getString(3));
					}else{
						info.setPhone("-");
					}
					if(this.resultSet.getString(5)!=null){
						info.setEmail(this.resultSet.getString(5));
					}else{
						info.setEmail(null);
					}
					info.setImagenes(null);
				}
				
				resultSetImgs.close();
				
				//+++Buscamos el mapa+++
				queryImgs="SELECT map._id, map.url, map.nivel FROM map, marker, attraction " +
						"WHERE attraction._id="+pos+" AND attraction._id=marker.fk_attraction " +
						"AND marker.fk_map=map._id " +
						"AND (map.fk_attraction= 0 " +
						" OR map.fk_attraction IS NULL)";
				resultSetImgs=sqliteDb.rawQuery(queryImgs, null);
				MapList mapList = new MapList();
				
				if(resultSetImgs.getCount()>0){
					resultSetImgs.moveToFirst();
					
					while (!resultSetImgs.isAfterLast()) {
						mapList.addMapItem(resultSetImgs.getString(1), resultSetImgs.getInt(2), resultSetImgs.getInt(0), null);
						resultSetImgs.moveToNext();
					}
					info.setMapList(mapList);
				}
				else{
					// No general map with a marker for this attraction leaves the map list null,
					// not empty.
					info.setMapList(null);
				}

				resultSetImgs.close();
				
				this.resultSet.moveToNext();
			}
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return info;
		}
		else{
			return info;
		}
	}

	public MapList getGeneralMaps(){
		MapList mapList = new MapList();
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta que nos devuelve los mapas generales
			query="SELECT map._id, map.url, map.nivel FROM map WHERE (map.fk_attraction= 0  OR map.fk_attraction IS NULL)";
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();
			
			while (!this.resultSet.isAfterLast()) {
				mapList.addMapItem(resultSet.getString(1), resultSet.getInt(2), resultSet.getInt(0), null);
				resultSet.moveToNext();
			}
			
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return mapList;
		}
		else{
			return mapList;
		}
	}
	
	public MapList getMapsFromAttraction(int IDAtrac){
		MapList mapList = new MapList();
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta que nos devuelve los mapas de la atraccion
			query="SELECT map._id, map.url, map.nivel FROM map, attraction WHERE attraction._id="+IDAtrac+" AND attraction._id=map.fk_attraction";
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();
			
			while (!this.resultSet.isAfterLast()) {
				mapList.addMapItem(resultSet.getString(1), resultSet.getInt(2), resultSet.getInt(0), null);
				resultSet.moveToNext();
			}
			
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return mapList;
		}
		else{
			return mapList;
		}
	}
	
	public boolean existsMapsFromAttraction(int IDAttrac){
		boolean existsMaps=false;
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta que comprueba si la atraccion tiene mapas propios
			query="SELECT 1 " +
					" FROM map WHERE map.fk_attraction="+IDAttrac;
			
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();

			// The loop only tells whether any row came back; any one row is enough to answer true.
			while (!this.resultSet.isAfterLast()) {
				existsMaps=true;
				resultSet.moveToNext();
			}

			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return existsMaps;
		}
		else{
			return existsMaps;
		}
	}

	public boolean existsMaps(){
		boolean existsMaps=false;
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta que comprueba si existen mapas generales
			query="SELECT 1 " +
					" FROM map WHERE (map.fk_attraction= 0  " +
					"OR map.fk_attraction IS NULL)";
			
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();

			while (!this.resultSet.isAfterLast()) {
				existsMaps=true;
				resultSet.moveToNext();
			}

			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return existsMaps;
		}
		else{
			return existsMaps;
		}
	}

	/**
	 * Markers of map idMap with attraction names in idioma, ordered by x then y offset. An
	 * attraction with no localized name in that language has no marker in the list.
	 */
	public MarkerList getMarkersListFromMap(int idMap, String idioma){
		MarkerList markerList= new MarkerList();
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta de los puntos de interes del mapa indicado
			String queryMarkers="SELECT marker.x_offset, marker.y_offset, localized_attraction.name, localized_attraction.fk_attraction " +
					"FROM marker, map, attraction, localized_attraction, language " +
					"WHERE attraction._id=localized_attraction.fk_attraction " +
					"AND localized_attraction.fk_language=language._id " +
					"AND language.designator=?" +
					" AND attraction._id=marker.fk_attraction " +
					"AND marker.fk_map=map._id " +
					"AND map._id="+idMap+
					" ORDER BY marker.x_offset ASC, marker.y_offset ASC";
			
			Cursor resultSetMarkers = sqliteDb.rawQuery(queryMarkers, new String[]{idioma});
			
			if(resultSetMarkers.getCount()>0){
				resultSetMarkers.moveToFirst();
				
				//Captura de datos
				while (!resultSetMarkers.isAfterLast()) {
					markerList.addMarkerItem(resultSetMarkers.getInt(0), resultSetMarkers.getInt(1), resultSetMarkers.getString(2), resultSetMarkers.getInt(3));
					resultSetMarkers.moveToNext();
				}
			}
			//Libera los recursos
			resultSetMarkers.close();
			this.sqliteDb.close();
			return markerList;
		}
		else{
			return markerList;
		}
	}

	/**
	 * Same as the two-argument form, but the map must also belong to attraction idAtrac, so a
	 * general map returns no markers.
	 */
	public MarkerList getMarkersListFromMap(int idMap, int idAtrac, String idioma){
		MarkerList markerList= new MarkerList();
		
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta de los puntos de interes del mapa indicado de la atraccion
			String queryMarkers="SELECT marker.x_offset, marker.y_offset, localized_attraction.name, localized_attraction.fk_attraction " +
					"FROM marker, map, attraction, localized_attraction, language " +
					"WHERE attraction._id=localized_attraction.fk_attraction " +
					"AND localized_attraction.fk_language=language._id " +
					"AND language.designator=?" +
					" AND attraction._id=marker.fk_attraction " +
					"AND marker.fk_map=map._id " +
					"AND map._id="+idMap+
					" AND map.fk_attraction="+idAtrac+
					" ORDER BY marker.x_offset ASC, marker.y_offset ASC";
			
			Cursor resultSetMarkers = sqliteDb.rawQuery(queryMarkers, new String[]{idioma});
			
			if(resultSetMarkers.getCount()>0){
				resultSetMarkers.moveToFirst();
				
				//Captura de datos
				while (!resultSetMarkers.isAfterLast()) {
					markerList.addMarkerItem(resultSetMarkers.getInt(0), resultSetMarkers.getInt(1), resultSetMarkers.getString(2), resultSetMarkers.getInt(3));
					resultSetMarkers.moveToNext();
				}
			}
			//Libera los recursos
			resultSetMarkers.close();
			this.sqliteDb.close();
			return markerList;
		}
		else{
			return markerList;
		}
	}
	
	public RateList getRatesAttractionList(int attractionID, String idioma){
		RateList rates= new RateList();
		
		if(this.getReadable()){
			//Genera la consulta a partir de el id de la atraccion seleccionada
			query="SELECT localized_rate.description, rate.admission "+
					"FROM language, localized_attraction, attraction, rate, localized_rate " +
					"WHERE language.designator=?"
					+" AND language._id=localized_attraction.fk_language "
					+"AND localized_attraction.fk_attraction=attraction._id "
					+"AND attraction._id="+attractionID+" "
					+"AND localized_rate.fk_language=localized_attraction.fk_language "
					+"AND localized_rate.fk_rate=rate._id "
					+"AND rate.fk_attraction=attraction._id ORDER BY rate.rank";
					
			this.resultSet = sqliteDb.rawQuery(query, new String[]{idioma});
			
			rates.cleanList();
			// Sized from the row count; the list made above is only returned when the database
			// can't be read.
			rates= new RateList(resultSet.getCount());
			this.resultSet.moveToFirst();
			
			while(!this.resultSet.isAfterLast()){
				rates.addRateItem(this.resultSet.getString(0), this.resultSet.getString(1));
				this.resultSet.moveToNext();
			}
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return rates;
		}
		else{
			return rates;
		}
	}
	
	public ScheduleList getScheduleAttractionList(int attractionID, String idioma){
		ScheduleList schedule= new ScheduleList();
		
		if(this.getReadable()){
			//Generar la consulta
			query="SELECT schedule_line.monday, schedule_line.tuesday, schedule_line.wednesday, schedule_line.thursday, " +
					"schedule_line.friday, schedule_line.saturday, schedule_line.sunday, schedule_line.start_hour, schedule_line.end_hour " +
					"FROM schedule, schedule_line " +
					"WHERE schedule.fk_attraction="+attractionID+" ";
			/*
			 * consulta filtrada por fecha
			 */
			query+="AND ((schedule.start_date <= CURRENT_DATE " +
					"AND schedule.end_date >= CURRENT_DATE) OR (schedule.start_date <= CURRENT_DATE " +
					"AND schedule.end_date IS NULL)) ";
			
			// Sorting each weekday flag DESC puts lines covering earlier weekdays first, then by
			// start hour.
			query+="AND schedule._id=schedule_line.fk_schedule ORDER BY schedule_line.monday DESC, " +
					"schedule_line.tuesday DESC, schedule_line.wednesday DESC, schedule_line.thursday DESC, " +
					"schedule_line.friday DESC, schedule_line.saturday DESC, schedule_line.sunday DESC, " +
					"schedule_line.start_hour ASC";

			// This query has no language columns; idioma only goes to ScheduleList for its day and
			// time text.
			this.resultSet = sqliteDb.rawQuery(query, null);
			
			schedule.cleanList();
			schedule= new ScheduleList(resultSet.getCount(),idioma);
			this.resultSet.moveToFirst();
			
			while(!this.resultSet.isAfterLast()){
				schedule.addScheduleItem(schedule.getDayTimes(this.resultSet.getInt(0),this.resultSet.getInt(1),this.resultSet.getInt(2),this.resultSet.getInt(3),this.resultSet.getInt(4),this.resultSet.getInt(5),this.resultSet.getInt(6)),
						schedule.getTime(this.resultSet.getString(7), this.resultSet.getString(8)));
				this.resultSet.moveToNext();
			}
			this.resultSet.close();
			this.sqliteDb.close();
			return schedule;
		}
		else{
			return schedule;
		}
	}

	/**
	 * Returns {latitude, longitude}; an unknown id or an unreadable database leaves both at 0.0.
	 */
	public double[] getLocationAtraction(int idAttract){
		double[] loc=new double[2];
		
		if(this.getReadable()){
			//Genera la consulta a partir de el id de la atraccion
			query="SELECT attraction.latitude, attraction.longitude FROM attraction WHERE attraction._id="+idAttract;
			
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();
			
			while(!this.resultSet.isAfterLast()){
				loc[0]=this.resultSet.getDouble(0);
				loc[1]=this.resultSet.getDouble(1);

				this.resultSet.moveToNext();
				//Retorna las coordenadas (latitud y longitud) de la atraccion pedida
			}
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return loc;
		}
		else{
			return loc;
		}
	}
	/**
	 * Returns the id_maps column as text, or null when the attraction doesn't exist or the
	 * database can't be read.
	 */
	public String getMapAttractionItem(int attractionID){
		String idMap=null;
		if(this.getReadable()){
			//Genera la consulta que nos devuelve los datos a partir del id pasado como parametro
			query="SELECT attraction.id_maps FROM attraction WHERE attraction._id="+attractionID;
			
			this.resultSet = sqliteDb.rawQuery(query, null);		
			this.resultSet.moveToFirst();

			while (!this.resultSet.isAfterLast()){
				//Retorna el tipo de mapa asociado a la atraccion pedida
				idMap=this.resultSet.getString(0);
				this.resultSet.moveToNext();
			}
			//Libera los recursos
			query=null;
			this.resultSet.close();
			this.sqliteDb.close();
			return idMap;
		}
		else{
			return idMap;
		}
	}
}
