package com.daldetor.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.model.AttractionList;
import com.daldetor.model.ImageList;
import com.daldetor.model.MenuList;
import com.daldetor.views.fragments.MenuItemSectionComparator;
import java.util.Collections;
import java.util.Vector;

/**
 * Clase con los métodos necesarios para recuperar los datos de base de datos
 * */
public class aGuideDatabase extends SQLiteOpenHelper{
	/**
	 * The handle is static, so it is shared by every instance. Each method closes it when it
	 * finishes.
	 */
	private static SQLiteDatabase sqliteDb;
	private String query;
	private Cursor resultSet;

	//Gestiona la lista de atracciones favoritas
	private FavouritesDatabase favouritesDatabase;

	/**
	 * Builds the favourites list for the language designator idioma, one attraction query per
	 * stored favourite id. The list is empty when the database can't be read or there are no
	 * favourites.
	 */
	public AttractionList getDatosCategoryAttractionByFavouriteList(String idioma) {

		// Prunes stale favourite ids before they are read below, so the id loop only sees ids
		// whose attraction still exists.
		checkFavourites();
		// create anyway, the list is populated later on
		final AttractionList atracciones = new AttractionList();

		if(getReadable()) {
			//Primero obtenemos los ids de las atracciones favoritas
			final int[] favouriteIds = selectAllFavourites();
			if(favouriteIds!=null) {
				for (int i=0; i<favouriteIds.length; i++) {
					/****    Creamos el listado de las atracciones	****/
					query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.bundle_prepopulate FROM attraction, " +
							"localized_attraction, " +
							"language, " +
							"localized_category, " +
							"category, " +
							"category_attraction " +
							"WHERE " +
							"attraction._id=" + favouriteIds[i] + " AND " +
							"attraction._id=localized_attraction.fk_attraction AND " +
							"localized_attraction.fk_language=language._id AND " +
							"language.designator=? AND " +
							"language._id=localized_category.fk_language AND " +
							"localized_category.fk_category=category_attraction.fk_category AND " +
							"category_attraction.fk_attraction=attraction._id AND " +
							"localized_category.fk_category=category._id AND " +
							"localized_attraction.fk_language=localized_category.fk_language " +
							"GROUP BY localized_attraction.name " +
							"ORDER BY localized_attraction.name COLLATE NOCASE";
					// The resultSet field is overwritten for each favourite id. Only the cursor
					// from the last id is closed after the loop.
					resultSet = sqliteDb.rawQuery(query, new String[]{idioma});
					// pasar datos del Cursor a la clase atracciones
					resultSet.moveToFirst();
					// Both branches below advance resultSet themselves, so any new branch must
					// also call moveToNext or this loop never ends.
					while(!resultSet.isAfterLast()){
						final int pos = resultSet.getInt(0);
						/** Obtiene las imagenes por atraccion    */
						String queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE " +
								"attraction._id=" + pos + " AND " +
								"attraction._id=image.fk_attraction AND " +
								"image.is_icon=1";
						Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						// Attractions that have icon images use their own icon. Otherwise the icon
						// comes from the attraction's lowest category_rank category (LIMIT 1).
						if(resultSetImgs.getCount() > 0){
							/** Atracciones con imagen icono   */
							final ImageList imgAtraccion = new ImageList();
							resultSetImgs.moveToFirst();
							while(!resultSetImgs.isAfterLast()){
								// With several icon rows, the last row read wins. The "icon_"
								// prefix is added only to the local name, not to the external URL.
								String localIcon = "icon_" + resultSetImgs.getString(0);
								imgAtraccion.setIcono(localIcon);

								imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));
								resultSetImgs.moveToNext();
							}
							resultSetImgs.close();
							/**     Obtiene las categorias por atraccion    **/
							queryImgs = "SELECT localized_category.name FROM attraction, " +
									"category_attraction, " +
									"category, " +
									"localized_category, " +
									"language " +
									"WHERE attraction._id=" + pos + " AND " +
									"attraction._id=category_attraction.fk_attraction AND " +
									"category_attraction.fk_category=category._id AND " +
									"category._id=localized_category.fk_category AND " +
									"category._id=localized_category.fk_category AND " +
									"localized_category.fk_language=language._id AND " +
									"language.designator=? " +
									"ORDER BY category_attraction.category_rank";
							resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{idioma});
							resultSetImgs.moveToFirst();
							String cats = "";
							String separator = ", ";
							while(!resultSetImgs.isAfterLast()){
								cats += resultSetImgs.getString(0);
								cats += separator;
								resultSetImgs.moveToNext();
							}
							// Drops the trailing separator, e.g. "Museos, Parques, " becomes
							// "Museos, Parques". With no category rows cats stays "" and is not
							// cut.
							if(!cats.equals(""))
								cats = cats.substring(0, cats.length()-separator.length());
							// Column 2 is bundle_prepopulate, and only the value 1 counts as true.
							atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), cats, imgAtraccion.getExternalUrlIcono(), (resultSet.getInt(2)==1));	// atencion el indice 2 para el layout bundle
							resultSet.moveToNext();
							resultSetImgs.close();
						} else {
							/** Atracciones con icono de categoria   */
							queryImgs = "SELECT category.icon_url FROM attraction, " +
									"category_attraction, " +
									"category " +
									"WHERE " +
									"attraction._id=" + pos + " AND " +
									"attraction._id=category_attraction.fk_attraction AND " +
									"category_attraction.fk_category=category._id " +
									"ORDER BY category_attraction.category_rank LIMIT 1";
							// The cursor from the icon query is closed before the variable is
							// reassigned to the category-icon query.
							resultSetImgs.close();
							resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
							final ImageList imgAtraccion = new ImageList();
							resultSetImgs.moveToFirst();
							while(!resultSetImgs.isAfterLast()){
								imgAtraccion.addImageItem(resultSetImgs.getString(0));
								// The category icon_url fills both the local and the external
								// icon, since this query selects no external column.
								imgAtraccion.setIcono(resultSetImgs.getString(0));
								imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(0));
								resultSetImgs.moveToNext();
							}
							resultSetImgs.close();
							/**     Obtiene las categorias por atraccion    **/
							queryImgs = "SELECT localized_category.name FROM attraction, " +
									"category_attraction, " +
									"category, " +
									"localized_category, " +
									"language " +
									"WHERE attraction._id=" + pos + " AND " +
									"attraction._id=category_attraction.fk_attraction AND " +
									"category_attraction.fk_category=category._id AND " +
									"category._id=localized_category.fk_category AND " +
									"category._id=localized_category.fk_category AND " +
									"localized_category.fk_language=language._id AND " +
									"language.designator=? " +
									"ORDER BY category_attraction.category_rank";
							resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{idioma});
							resultSetImgs.moveToFirst();
							String cats = "";
							String separator = ", ";
							while(!resultSetImgs.isAfterLast()){
								cats += resultSetImgs.getString(0);
								cats += separator;
								resultSetImgs.moveToNext();
							}
							if(!cats.equals(""))
								cats = cats.substring(0, cats.length()-separator.length());
							atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), cats, imgAtraccion.getExternalUrlIcono(), (resultSet.getInt(2)==1));	// atencion el indice 2 para el layout bundle
							resultSet.moveToNext();
							resultSetImgs.close();
						}

					}
				}
				// Cleanup runs only once all favourite ids are processed. The database is closed
				// here, so later calls need getReadable to open it again.
				query = null;
				resultSet.close();
				sqliteDb.close();
			}
		}
		return atracciones;
	}

	/**
	 * Same flow as getDatosCategoryAttractionByFavouriteList, but it also reads coordinates and
	 * the featured flag into an AttractionsJSON.
	 */
	public AttractionsJSON getDatosJSONCategoryAttractionByFavouriteList(String idioma) {

		checkFavourites();
		// create anyway, the list is populated later on
		final AttractionsJSON atracciones = new AttractionsJSON();

		if(getReadable()) {
			//Primero obtenemos los ids de las atracciones favoritas
			final int[] favouriteIds = selectAllFavourites();
			if(favouriteIds!=null) {
				for (int i=0; i<favouriteIds.length; i++) {
					// The LEFT JOIN keeps an attraction even when it has no category_attraction
					// row for a localized category. GROUP BY name collapses the duplicate rows the
					// join produces.
					query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, attraction.featured FROM " +
							"localized_attraction, " +
							"language, " +
							"localized_category, " +
							"category, " +
							"attraction " +
							"LEFT JOIN category_attraction ON " +
							"localized_category.fk_category=category_attraction.fk_category AND " +
							"category_attraction.fk_attraction=attraction._id " +
							"WHERE " +
							"attraction._id=" + favouriteIds[i] + " AND " +
							"attraction._id=localized_attraction.fk_attraction AND " +
							"localized_attraction.fk_language=language._id AND " +
							"language.designator=? AND " +
							"language._id=localized_category.fk_language AND " +
							"localized_category.fk_category=category._id AND " +
							"localized_attraction.fk_language=localized_category.fk_language " +
							"GROUP BY localized_attraction.name " +
							"ORDER BY localized_attraction.name COLLATE NOCASE";
					resultSet = sqliteDb.rawQuery(query, new String[]{idioma});
					// pasar datos del Cursor a la clase atracciones
					resultSet.moveToFirst();
					while(!resultSet.isAfterLast()){
						final int pos = resultSet.getInt(0);
						/** Obtiene las imagenes por atraccion    */
						String queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE " +
								"attraction._id=" + pos + " AND " +
								"attraction._id=image.fk_attraction AND " +
								"image.is_icon=1";
						Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						if(resultSetImgs.getCount() > 0){
							/** Atracciones con imagen icono   */
							final ImageList imgAtraccion = new ImageList();
							resultSetImgs.moveToFirst();
							while(!resultSetImgs.isAfterLast()){
								String localIcon = "icon_" + resultSetImgs.getString(0);
								imgAtraccion.setIcono(localIcon);

								imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));
								resultSetImgs.moveToNext();
							}
							resultSetImgs.close();
							/**     Obtiene las categorias por atraccion    **/
							queryImgs = "SELECT localized_category.name FROM attraction, " +
									"category_attraction, " +
									"category, " +
									"localized_category, " +
									"language " +
									"WHERE attraction._id=" + pos + " AND " +
									"attraction._id=category_attraction.fk_attraction AND " +
									"category_attraction.fk_category=category._id AND " +
									"category._id=localized_category.fk_category AND " +
									"category._id=localized_category.fk_category AND " +
									"localized_category.fk_language=language._id AND " +
									"language.designator=? " +
									"ORDER BY category_attraction.category_rank";
							resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{idioma});
							resultSetImgs.moveToFirst();
							String cats = "";
							String separator = ", ";
							while(!resultSetImgs.isAfterLast()){
								cats += resultSetImgs.getString(0);
								cats += separator;
								resultSetImgs.moveToNext();
							}
							if(!cats.equals(""))
								cats = cats.substring(0, cats.length()-separator.length());
							// Column 4 (longitude) is passed before column 3 (latitude), and
							// featured is column 5 equal to 1. Keep this order if the SELECT list
							// changes.
							atracciones.addAttractionItem(null,0,0,imgAtraccion.getExternalUrlIcono(),null,null, resultSet.getInt(0), null, null, resultSet.getString(1), resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(5)==1),null,null,null,null);
							resultSet.moveToNext();
							resultSetImgs.close();
						} else {
							/** Atracciones con icono de categoria   */
							queryImgs = "SELECT category.icon_url, category.icon_external_url FROM attraction, " +
									"category_attraction, " +
									"category " +
									"WHERE " +
									"attraction._id=" + pos + " AND " +
									"attraction._id=category_attraction.fk_attraction AND " +
									"category_attraction.fk_category=category._id " +
									"ORDER BY category_attraction.category_rank LIMIT 1";
							resultSetImgs.close();
							resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
							final ImageList imgAtraccion = new ImageList();
							resultSetImgs.moveToFirst();
							while(!resultSetImgs.isAfterLast()){
								imgAtraccion.addImageItem(resultSetImgs.getString(0));
								imgAtraccion.setIcono(resultSetImgs.getString(0));
								imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));
								resultSetImgs.moveToNext();
							}
							resultSetImgs.close();
							/**     Obtiene las categorias por atraccion    **/
							queryImgs = "SELECT localized_category.name FROM attraction, " +
									"category_attraction, " +
									"category, " +
									"localized_category, " +
									"language " +
									"WHERE attraction._id=" + pos + " AND " +
									"attraction._id=category_attraction.fk_attraction AND " +
									"category_attraction.fk_category=category._id AND " +
									"category._id=localized_category.fk_category AND " +
									"category._id=localized_category.fk_category AND " +
									"localized_category.fk_language=language._id AND " +
									"language.designator=? " +
									"ORDER BY category_attraction.category_rank";
							resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{idioma});
							resultSetImgs.moveToFirst();
							String cats = "";
							String separator = ", ";
							while(!resultSetImgs.isAfterLast()){
								cats += resultSetImgs.getString(0);
								cats += separator;
								resultSetImgs.moveToNext();
							}
							if(!cats.equals(""))
								cats = cats.substring(0, cats.length()-separator.length());
							atracciones.addAttractionItem(null,0,0,imgAtraccion.getExternalUrlIcono(),null,null, resultSet.getInt(0), null, null, resultSet.getString(1), resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(5)==1),null,null,null,null);
							resultSet.moveToNext();
							resultSetImgs.close();
						}

					}
				}
				query = null;
				resultSet.close();
				sqliteDb.close();
			}
		}
		return atracciones;
	}


	/**
	 * check local favourites existance with database
	 * if necessary, remove those non existing
	 */
	private void checkFavourites() {
		if (favouritesDatabase == null) {
			// actually nothing else should be done
			return;
		}
		// Reads the favourites store directly, not through this class's selectAllFavourites, so
		// the pruning is done against the stored ids.
		int[] favouriteIds = favouritesDatabase.selectAllFavourites();
		if(favouriteIds == null) {
			// actually nothing else should be done
			return;
		}
		// Each missing attraction id is deleted from the favourites store. A null or empty id
		// array leaves the store untouched.
		for(int i=0; i<favouriteIds.length; i++) {
			if (!existsAttractionID(favouriteIds[i])) {
				favouritesDatabase.deleteFavouriteItem(favouriteIds[i]);
			}
		}
	}

	/**
	 * Delegates to favouritesDatabase with no check of its own.
	 */
	public Vector<Integer> getAllFavoritesIds() {
		return favouritesDatabase.selectAllFavouritesIds();
	}

	/**
	 * Reads the guide's browse_all_attractions flag. Returns false when the database can't be read
	 * or the guide table has no row.
	 */
	public boolean getShowAllAttractions() {
		boolean showAll = false;
		if(getReadable()) {
			query = "SELECT guide.browse_all_attractions FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			// If guide has several rows, the last row decides the result.
			while(!resultSet.isAfterLast()){
				if(resultSet.getInt(0) == 1) {
					showAll = true;
				} else {
					showAll = false;
				}
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return showAll;
	}

	/**
	 * Builds the menu in menu_item.rank order for the language designator lang. Items without a
	 * label in that language are left out by the join.
	 */
	public MenuList getMenuOrderFromGuide(String lang) {
		MenuList menuList = new MenuList();
		if(getReadable()) {
			query = "SELECT menu_item._id, menu_item.type, menu_item.visible, localized_menu_item.label FROM " +
					"menu_item, " +
					"localized_menu_item, " +
					"language " +
					"WHERE " +
					"localized_menu_item.fk_language=language._id AND " +
					"language.designator=? AND " +
					"localized_menu_item.fk_menu_item=menu_item._id " +
					"ORDER BY menu_item.rank";
			resultSet = sqliteDb.rawQuery(query, new String[]{lang});
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				// The item is added first, because the icon loop below attaches icons to
				// getLastMenuItem.
				menuList.addMenuItem(resultSet.getString(1), (resultSet.getInt(2)==1));
				int pos = resultSet.getInt(0);
				/** Obtiene los iconos de cada item    */
				String queryIcons = "SELECT menu_item_icon.ldpi, menu_item_icon.mdpi, menu_item_icon.hdpi, menu_item_icon.xdpi, menu_item_icon.xxdpi, menu_item_icon.state FROM " +
						"menu_item_icon, menu_item " +
						"WHERE " +
						"menu_item_icon.fk_menu_item = menu_item._id AND " +
						"menu_item_icon.fk_menu_item = " + pos;
				Cursor resultSetIcons = sqliteDb.rawQuery(queryIcons, null);
				resultSetIcons.moveToFirst();
				while(!resultSetIcons.isAfterLast()){
					menuList.getLastMenuItem().addMenuIcon(resultSetIcons.getString(0), resultSetIcons.getString(1), resultSetIcons.getString(2), resultSetIcons.getString(3), resultSetIcons.getString(4), resultSetIcons.getString(5));
					resultSetIcons.moveToNext();
				}
				resultSet.moveToNext();
				resultSetIcons.close();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return menuList;
	}

	/**
	 * Returns true when no localized menu item exists for idIdioma, meaning the default order
	 * should be used. It also returns true when the database can't be read. idIdioma is compared
	 * with fk_language, a language id, not a designator.
	 */
	public boolean loadDefaultDashboardOrder(String idIdioma) {
		boolean result = true;
		if(getReadable()) {
			query = "SELECT 1  FROM " +
					"menu_item, " +
					"localized_menu_item " +
					"WHERE " +
					"localized_menu_item.fk_language=? AND " +
					"localized_menu_item.fk_menu_item=menu_item._id";
			resultSet = sqliteDb.rawQuery(query, new String[]{idIdioma});
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				result = false;
				resultSet.moveToNext();
			}
			resultSet.close();
			sqliteDb.close();
		}
		return result;
	}

	/**
	 * Loads all menu items, localized or not, then fills their titles from a second query.
	 */
	public MenuList getCustomizedMenuFromGuide(String lang) {
		MenuList menuList = new MenuList();
		if(getReadable()) {
			query = "SELECT menu_item._id, menu_item.type, menu_item.visible FROM " +
					"menu_item " +
					"ORDER BY menu_item.rank";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				menuList.addMenuItem(resultSet.getString(1), (resultSet.getInt(2)==1));
				int pos = resultSet.getInt(0);
				/** Obtiene los iconos de cada item    */
				String queryIcons = "SELECT menu_item_icon.ldpi, menu_item_icon.mdpi, menu_item_icon.hdpi, menu_item_icon.xdpi, menu_item_icon.xxdpi, menu_item_icon.state FROM " +
						"menu_item_icon, menu_item " +
						"WHERE " +
						"menu_item_icon.fk_menu_item = menu_item._id AND " +
						"menu_item_icon.fk_menu_item = " + pos;
				Cursor resultSetIcons = sqliteDb.rawQuery(queryIcons, null);
				resultSetIcons.moveToFirst();
				while(!resultSetIcons.isAfterLast()){
					menuList.getLastMenuItem().addMenuIcon(resultSetIcons.getString(0), resultSetIcons.getString(1), resultSetIcons.getString(2), resultSetIcons.getString(3), resultSetIcons.getString(4), resultSetIcons.getString(5));
					resultSetIcons.moveToNext();
				}
				resultSet.moveToNext();
				resultSetIcons.close();
			}
			// Only the first cursor is closed here. The database stays open for the label query.
			resultSet.close();
			query = "SELECT localized_menu_item.label FROM " +
					"menu_item, " +
					"localized_menu_item, " +
					"language " +
					"WHERE " +
					"localized_menu_item.fk_language=language._id AND " +
					"language.designator=? AND " +
					"localized_menu_item.fk_menu_item=menu_item._id " +
					"ORDER BY menu_item.rank";
			resultSet = sqliteDb.rawQuery(query, new String[]{lang});
			resultSet.moveToFirst();
			// Labels are assigned by position. This relies on both queries using the same
			// menu_item.rank order and on every item having a label in lang. Extra label rows
			// would index past the list.
			int i=0;
			while(!resultSet.isAfterLast()){
				menuList.getMenuItem(i).setTitulo(resultSet.getString(0));
				resultSet.moveToNext();
				i++;
			}

			// Sorting happens after the titles are set, so each title stays attached to its item.
			Collections.sort(menuList.getMenuList(), new MenuItemSectionComparator());

			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return menuList;
	}

	/**
	 * Returns the label of the menu item with this type in lang, or null if there is none. If
	 * several rows match, the last one is returned.
	 */
	public String getTitleFromMenuItem(String type, String lang) {
		String title = null;
		if(getReadable()) {
			query = "SELECT localized_menu_item.label FROM " +
					"menu_item, " +
					"localized_menu_item, " +
					"language " +
					"WHERE " +
					"localized_menu_item.fk_language=language._id AND " +
					"language.designator=? AND " +
					"localized_menu_item.fk_menu_item=menu_item._id AND " +
					"menu_item.type=?";
			resultSet = sqliteDb.rawQuery(query, new String[]{lang, type});
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				title = resultSet.getString(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return title;
	}

	/**
	 * Devuelve los fondos vertical y horizontal de la guia, o null si no hay fondo vertical
	 * */
	public String[] getCustomBackground () {
		// Stays null when the database can't be read.
		String[] backgrounds = null;
		if(getReadable()) {
			query = "SELECT guide.bg_portrait, guide.bg_landscape FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			backgrounds = new String[2];
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				backgrounds[0] = resultSet.getString(0);
				backgrounds[1] = resultSet.getString(1);
				resultSet.moveToNext();
			}
			// A missing or empty portrait background returns null even when a landscape one
			// exists. A non-null result may still hold a null landscape entry.
			if(backgrounds[0] == null || backgrounds[0].equals(""))
				backgrounds = null;
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return backgrounds;
	}

	/**
	 * Reads guide.push_enabled, where only 1 counts as enabled. The last guide row wins, and false
	 * is returned when there are no rows.
	 */
	public boolean isPushEnabled() {
		boolean isEnabled = false;
		if(getReadable()) {
			query = "SELECT guide.push_enabled FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				if(resultSet.getInt(0) == 1) {
					isEnabled = true;
				} else {
					isEnabled = false;
				}
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return isEnabled;
	}

	/**
	 * Reads guide.encryption, where only 1 counts as enabled. The last guide row wins, and false
	 * is returned when there are no rows.
	 */
	public boolean isEncriptationEnabled() {
		boolean isEnabled = false;
		if(getReadable()) {
			query = "SELECT guide.encryption FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				if(resultSet.getInt(0) == 1) {
					isEnabled = true;
				} else {
					isEnabled = false;
				}
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return isEnabled;
	}

}
