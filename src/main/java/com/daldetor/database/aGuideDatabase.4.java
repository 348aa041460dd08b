package com.daldetor.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.model.ARList;
import com.daldetor.model.AttractionList;
import com.daldetor.model.CategoryList;
import com.daldetor.model.ImageList;
import com.daldetor.model.NotificationList;
import com.daldetor.model.PanoramaList;
import java.util.Vector;

public class aGuideDatabase extends SQLiteOpenHelper {

	private static aGuideDatabase instance = null; 
	private String query;
	private static SQLiteDatabase sqliteDb = null;
	private Cursor resultSet = null;
	private FavouritesDatabase favouritesDatabase;
	

	public AttractionList getSubAttractionsFromAttraction(int id, String idioma) {

		AttractionList atracciones = new AttractionList();
		if(getReadable()) {

			Cursor resultSetImgs = null;
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, localized_category.name" +
					" FROM attraction, localized_attraction, language, localized_category, category" +
					" WHERE attraction.fk_attraction IS NOT NULL AND attraction.fk_attraction = "+id +	
					" AND attraction._id=localized_attraction.fk_attraction" +
					" AND localized_attraction.fk_language=language._id" +
					" AND language.designator='" + idioma +
					"' AND language._id=localized_category.fk_language AND localized_category.fk_category=attraction.fk_category" +
					" AND localized_category.fk_category=category._id" +
					" AND localized_attraction.fk_language=localized_category.fk_language" +
					" ORDER BY localized_attraction.name COLLATE NOCASE";
			resultSet = sqliteDb.rawQuery(query,null);
			resultSet.moveToFirst();
			while (resultSet.isAfterLast() == false) {

				//obtengo la imgs
				int pos = resultSet.getInt(0);
				String queryImgs = "SELECT image.url" +
						" FROM attraction, image" +
						" WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction" +
						" AND image.is_icon=1";
				resultSetImgs = sqliteDb.rawQuery(queryImgs,null);
				if(resultSetImgs.getCount()>0){
					ImageList imgAtraccion = new ImageList();
					resultSetImgs.moveToFirst();
					while (resultSetImgs.isAfterLast() == false) {

						imgAtraccion.setIcono("icon_"+resultSetImgs.getString(0)); 

						resultSetImgs.moveToNext();
					}

					//añado la atraccion
					atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1),imgAtraccion.getIcono(), resultSet.getString(2));
					resultSet.moveToNext();

					resultSetImgs.close();

				}else{
					resultSetImgs.close();
					queryImgs = "SELECT category.icon_url" +
							" FROM attraction, category" +
							" WHERE attraction._id="+pos+" AND attraction.fk_category=category._id";
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

					ImageList imgAtraccion = new ImageList();
					resultSetImgs.moveToFirst();
					while (resultSetImgs.isAfterLast() == false) {

						imgAtraccion.addImageItem(resultSetImgs.getString(0));
						imgAtraccion.setIcono(resultSetImgs.getString(0));

						resultSetImgs.moveToNext();
					}

					//añado la atraccion
					atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1),imgAtraccion.getIcono(), resultSet.getString(2));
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

	
	public boolean existsSubAttractionsCategoriesFromAttraction(int id, String idioma) {

		boolean result = false;
		if(getReadable()) {
			
			query = "SELECT 1 "+
					" FROM attraction, category, localized_category, language" +
					" WHERE attraction.fk_attraction IS NOT NULL AND attraction.fk_attraction = "+id +	
					" AND attraction.fk_category = category._id" +
					" AND category._id=localized_category.fk_category" +
					" AND localized_category.fk_language=language._id" +
					" AND language.designator='"+idioma+"'";
			resultSet = sqliteDb.rawQuery(query,null);
			resultSet.moveToFirst();
			while (resultSet.isAfterLast() == false) {

				result = true;			
				
				resultSet.moveToNext();
			}
			
			resultSet.close();
			sqliteDb.close();
		}

		return result;
	}
	
	
	public CategoryList getSubAttractionsCategoriesFromAttraction(int id, String idioma) {

		CategoryList categorias = new CategoryList();
		if(getReadable()) {
			
			query = "SELECT category._id, localized_category.name, localized_category.description, category.icon_url"+
					" FROM attraction, category, localized_category, language" +
					" WHERE attraction.fk_attraction IS NOT NULL AND attraction.fk_attraction = "+id +	
					" AND attraction.fk_category = category._id" +
					" AND category._id=localized_category.fk_category" +
					" AND localized_category.fk_language=language._id" +
					" AND language.designator='"+idioma+"'" +
					" GROUP BY localized_category.name" +
					" ORDER BY localized_category.name COLLATE NOCASE";
			resultSet = sqliteDb.rawQuery(query,null);
			resultSet.moveToFirst();
			while (resultSet.isAfterLast() == false) {

				//obtengo cuantas atracciones tengo para esta categoria y subAttraction
				int pos = resultSet.getInt(0);
				String queryCount = "SELECT COUNT(*)"+
				" FROM localized_category, category, attraction, localized_attraction, language" +
				" WHERE category._id="+pos+" AND localized_category.fk_category=category._id" +
				" AND category._id=attraction.fk_category" +
				" AND attraction.fk_attraction IS NOT NULL" +
				" AND attraction.fk_attraction = "+id +
				" AND attraction._id=localized_attraction.fk_attraction" +
				" AND localized_attraction.fk_language=localized_category.fk_language" +
				" AND language._id=localized_category.fk_language"+
				" AND language.designator='"+idioma+"'";
				Cursor resultSetCount = sqliteDb.rawQuery(queryCount,null);
				resultSetCount.moveToFirst();
				int count = 0;
				while (resultSetCount.isAfterLast() == false) {
					count = resultSetCount.getInt(0);
					resultSetCount.moveToNext();
				}
				resultSetCount.close();

				//añado la categoria de la subAttraction
				categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), count);
				resultSet.moveToNext();
			}

			query=null;
			resultSet.close();
			sqliteDb.close();
		}

		return categorias;
	}
	
	
	public AttractionList getDatosSubAttractionByCategoryList (int ID, int IDAttrac, String idioma) {
		AttractionList atracciones = new AttractionList();
		if(getReadable()) {
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, localized_category.name, attraction.bundle_prepopulate" +
					" FROM attraction, localized_attraction, language, localized_category, category" +
					" WHERE attraction.fk_attraction IS NOT NULL AND attraction.fk_attraction = "+IDAttrac +	
					" AND attraction._id=localized_attraction.fk_attraction" +
					" AND localized_attraction.fk_language=language._id" +
					" AND language.designator='" + idioma +
					"' AND language._id=localized_category.fk_language AND localized_category.fk_category=attraction.fk_category" +
					" AND localized_category.fk_category=category._id"+
					" AND category._id="+ID +
					" AND localized_attraction.fk_language=localized_category.fk_language" +
					" ORDER BY localized_attraction.name COLLATE NOCASE";

			resultSet = sqliteDb.rawQuery(query,null);
			Cursor resultSetImgs = null;
			if(resultSet.getCount() == 0)
			{
				query=null;
				resultSet.close();
				sqliteDb.close();
			}else{
				resultSet.moveToFirst();
				while (resultSet.isAfterLast() == false) {

					//obtengo la imgs
					int pos = resultSet.getInt(0);
					String queryImgs = "SELECT image.url, image.external_url" +
							" FROM attraction, image" +
							" WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction" +
							" AND image.is_icon=1";
					resultSetImgs = sqliteDb.rawQuery(queryImgs,null);
					if(resultSetImgs.getCount()>0){
						ImageList imgAtraccion = new ImageList();
						resultSetImgs.moveToFirst();
						while (resultSetImgs.isAfterLast() == false) {

							imgAtraccion.setIcono("icon_"+resultSetImgs.getString(0)); 
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));

							resultSetImgs.moveToNext();
						}

						//añado la atraccion
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1),imgAtraccion.getIcono(), resultSet.getString(2), imgAtraccion.getExternalUrlIcono(), resultSet.getInt(3) == 1);
						resultSet.moveToNext();

						resultSetImgs.close();

					}else{
						resultSetImgs.close();
						queryImgs = "SELECT category.icon_url" +
								" FROM attraction, category" +
								" WHERE attraction._id="+pos+" AND attraction.fk_category=category._id";
						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

						ImageList imgAtraccion = new ImageList();
						resultSetImgs.moveToFirst();
						while (resultSetImgs.isAfterLast() == false) {

							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(0));

							resultSetImgs.moveToNext();
						}

						//añado la atraccion
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1),imgAtraccion.getIcono(), resultSet.getString(2), imgAtraccion.getExternalUrlIcono(), resultSet.getInt(3) == 1);
						resultSet.moveToNext();

						resultSetImgs.close();
					}

				}

				query=null;
				resultSet.close();
				sqliteDb.close();
			}
		}

		return atracciones;
	}
	
	public void insertNotification(String date, String title, String desc){

		String query = "insert into 'notification' (_id, title, text, time) " +
				"values (NULL, ?, ?, ?)";
		if(getWritetable()) {
			sqliteDb.execSQL(query, new Object[] {title, desc, date});
			sqliteDb.close();
		}
	}
	
	public NotificationList getDatosNotificationList(){
		NotificationList notifList = new NotificationList();
		
		if(getReadable()) {
			query = "SELECT notification.time, notification.title, notification.text" +
					" FROM notification" +
					" ORDER BY notification._id DESC";
			resultSet = sqliteDb.rawQuery(query,null);
			resultSet.moveToFirst();
			while (resultSet.isAfterLast() == false) {
				
				notifList.addNotificationItem(resultSet.getString(0), resultSet.getString(1), resultSet.getString(2));
				resultSet.moveToNext();
			}
			query=null;
			resultSet.close();
			sqliteDb.close();
		}
		
		return notifList;
		
	}
	
	private boolean getWritetable()
	{
		boolean result = false;
		if(instance!=null)
		{
			sqliteDb = instance.getWritableDatabase();
			result = true;
		}
		
		return result;
	}
	
	private boolean getReadable()
	{
		boolean result = false;
		if(instance!=null)
		{
			sqliteDb = instance.getReadableDatabase();
			result = true;
		}
		return result;
	}
	
	public void dropDatabase() {
	}
	
	public static void closeDatabase() {
		sqliteDb.close();
	}

	public void updatesImageFromTable(String tabla, String attribute, int url, int ID) {

		if(getWritetable()){
			insertData("UPDATE '"+tabla+"' SET "+ attribute + "=" + url + " WHERE _id="+ID);

			sqliteDb.close();
		}
	}

	public void updatesImageFromTable(String tabla, String attribute, String url, int ID) {

		if(getWritetable()){
			insertData("UPDATE '"+tabla+"' SET "+ attribute + "=" + url + " WHERE _id="+ID);

			sqliteDb.close();
		}
	}

	public PanoramaList getPanoramaSidesFromAttraction(int idAttraction) {

		PanoramaList pList = new PanoramaList();
		if(getReadable()) {
			
			query = "SELECT panorama.url, panorama.panorama_side, panorama.external_url"+
					" FROM panorama"+
					" WHERE panorama.fk_attraction="+idAttraction;
			resultSet = sqliteDb.rawQuery(query,null);
			resultSet.moveToFirst();
			while (resultSet.isAfterLast() == false) {

				pList.addPanoramaItem(resultSet.getString(0), resultSet.getString(1), resultSet.getString(2));
				resultSet.moveToNext();
			}
			
			query=null;
			resultSet.close();
			sqliteDb.close();
		}
		
		
		return pList;
	}

	public boolean existPanoramaFromAttraction(int idAttraction) {

		boolean exist = false;
		if(getReadable()) {

			query = "SELECT 1 "+
					" FROM panorama"+
					" WHERE panorama.fk_attraction="+idAttraction;
			resultSet = sqliteDb.rawQuery(query,null);
			resultSet.moveToFirst();
			while (resultSet.isAfterLast() == false) {

				exist = true;
				resultSet.moveToNext();
			}

			query=null;
			resultSet.close();
			sqliteDb.close();
		}


		return exist;
	}

	//	obtengo las datos para las atracciones
	public ARList getDatosARList(String idioma) {
		ARList ARatracciones = new ARList();
		if(getReadable()) {
			try{
				query = "SELECT DISTINCT localized_attraction.fk_attraction, localized_attraction.name, attraction.latitude, attraction.longitude" +
						" FROM attraction, localized_attraction, language, localized_category, category, category_attraction" +
						" WHERE attraction._id=localized_attraction.fk_attraction" +
						" AND localized_attraction.fk_language=language._id" +
						" AND language.designator='" + idioma +
						"' AND language._id=localized_category.fk_language AND localized_category.fk_category==category_attraction.fk_category" +
						" AND localized_category.fk_category=category._id" +
						" AND localized_attraction.fk_language=localized_category.fk_language" +
						" ORDER BY localized_attraction.name COLLATE NOCASE";
				resultSet = sqliteDb.rawQuery(query,null);

				Cursor resultSetImgs = null;
				resultSet.moveToFirst();
				while (resultSet.isAfterLast() == false) {

					//obtengo la imgs
					int pos = resultSet.getInt(0);
					String queryImgs = "SELECT image.url" +
							" FROM attraction, image" +
							" WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction" +
							" AND image.is_icon=1";
					resultSetImgs = sqliteDb.rawQuery(queryImgs,null);
					if(resultSetImgs.getCount()>0){
						String imgAtraccion = null;
						String icon = null;
						resultSetImgs.moveToFirst();
						while (resultSetImgs.isAfterLast() == false) {
							imgAtraccion = resultSetImgs.getString(0);
							if(imgAtraccion!=null)
								icon = "icon_" + imgAtraccion;
							resultSetImgs.moveToNext();
						}
						resultSetImgs.close();

						//obtengo las categorias
						queryImgs = "SELECT localized_category.name" +
								" FROM attraction, category_attraction, category, localized_category, language" +
								" WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
								" AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category" +
								" AND localized_category.fk_language=language._id" +
								" AND language.designator='"+ idioma +"'" +
								" ORDER BY category_attraction.category_rank";
						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						resultSetImgs.moveToFirst();
						String cats = "";
						String separator = ", ";
						while (resultSetImgs.isAfterLast() == false) {
							cats += resultSetImgs.getString(0);
							cats +=separator;
							resultSetImgs.moveToNext();
						}
						//quito el ultimo separador
						if(!cats.equals("")) cats = cats.substring(0, cats.length()-separator.length());

						ARatracciones.addARItem(pos, resultSet.getString(1), cats, imgAtraccion, icon,
								new double[] {resultSet.getDouble(2),resultSet.getDouble(3)},0);
						resultSet.moveToNext();

						resultSetImgs.close();

					}else{
						//obtengo el icono de la primera categoria segun su rango
						String query1 = "SELECT category.icon_url" +
								" FROM attraction, category_attraction, category" +
								" WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
								" ORDER BY category_attraction.category_rank LIMIT 1";
						resultSetImgs.close();
						resultSetImgs = sqliteDb.rawQuery(query1, null);

						String imgAtraccion = null;
						String icon = null;
						resultSetImgs.moveToFirst();
						while (resultSetImgs.isAfterLast() == false) {
							imgAtraccion = resultSetImgs.getString(0);
							if(imgAtraccion!=null)
								icon = imgAtraccion;
							resultSetImgs.moveToNext();
						}
						resultSetImgs.close();

						//obtengo las categorias
						query1 = "SELECT localized_category.name" +
								" FROM attraction, category_attraction, category, localized_category, language" +
								" WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
								" AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category" +
								" AND localized_category.fk_language=language._id" +
								" AND language.designator='"+ idioma +"'" +
								" ORDER BY category_attraction.category_rank";
						resultSetImgs = sqliteDb.rawQuery(query1, null);

						resultSetImgs.moveToFirst();
						String cats = "";
						String separator = ", ";
						while (resultSetImgs.isAfterLast() == false) {
							cats += resultSetImgs.getString(0);
							cats +=separator;
							resultSetImgs.moveToNext();
						}
						//quito el ultimo separador
						if(!cats.equals("")) cats = cats.substring(0, cats.length()-separator.length());

						ARatracciones.addARItem(pos, resultSet.getString(1), cats, imgAtraccion, icon,
								new double[] {resultSet.getDouble(2),resultSet.getDouble(3)},0);
						resultSet.moveToNext();

						resultSetImgs.close();
					}


				}

				query=null;
				resultSet.close();
				sqliteDb.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ARatracciones;
	}

	public Vector<Integer> getFavouritesExist(int[] ids) {
		return favouritesDatabase != null ? favouritesDatabase.getFavouritesExist(ids) : null;
	}

	public void addFavouriteItemDirect(int id) {
		if(favouritesDatabase != null) {
			favouritesDatabase.addFavouriteItemDirect(id);
		}
	}

	public boolean addFavouriteItem(int id) {
		return favouritesDatabase != null ? favouritesDatabase.addFavouriteItem(id) : true;
	}

	public void deleteFavouriteItem(int id) {
		if(favouritesDatabase != null) {
			favouritesDatabase.deleteFavouriteItem(id);
		}
	}

	public boolean existsFavourite(int id) {
		return favouritesDatabase != null ? favouritesDatabase.existsFavourite(id) : true;
	}

	public int[] selectAllFavourites() {
		return favouritesDatabase != null ? favouritesDatabase.selectAllFavourites() : null;
	}

}
