package com.daldetor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.model.AttractionItem;
import com.daldetor.model.AudioList;
import com.daldetor.model.ImageList;
import com.daldetor.model.PropertiesItem;
import com.daldetor.prestashop.database.ShoppingDatabase;

/**
 * Helper over the app's SQLite file. Most reader methods open the shared static handle through
 * getReadable(), run one query, close the cursor and then close the handle, so each call stands
 * alone and the handle must be reopened before the next query.
 */
public class aGuideDatabase extends SQLiteOpenHelper {

	private static SQLiteDatabase sqliteDb;
	private ShoppingDatabase shoppingDatabase;
	private String query;
	private Cursor resultSet;

	/**
	 * Reads the guide flag; only the stored value 1 counts as enabled. If guide has several rows
	 * the last one read decides, and with no rows or no readable database the result is false.
	 */
	public boolean isADSEnabled() {
		boolean isEnabled = false;

		if (getReadable()) {
			query = "SELECT guide.ads_enabled FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				if (resultSet.getInt(0) == 1)
					isEnabled = true;
				else
					isEnabled = false;
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return isEnabled;
	}

	public boolean isMapsEnabled() {
		boolean isEnabled = false;

		if (getReadable()) {
			query = "SELECT guide.maps_enabled FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				if (resultSet.getInt(0) == 1)
					isEnabled = true;
				else
					isEnabled = false;
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return isEnabled;
	}

	public boolean isConnexionModeEnabled() {
		boolean isEnabled = false;

		if (getReadable()) {
			query = "SELECT guide.connexion_mode_enabled FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				if (resultSet.getInt(0) == 1)
					isEnabled = true;
				else
					isEnabled = false;
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return isEnabled;
	}

	/**
	 * Returns the last guide row's value, or 0 when there are no rows or the database cannot be
	 * opened.
	 */
	public int getDefaultConnexionMode() {
		int defaultConnMode = 0;

		if (getReadable()) {
			query = "SELECT guide.connexion_mode_default FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				defaultConnMode = resultSet.getInt(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return defaultConnMode;
	}

	/**
	 * Enabled only when at least one visible menu_item row has this type.
	 */
	public boolean isMenuItemEnabled(String menu_item) {
		boolean isEnabled = false;

		if (getReadable()) {
			query = "SELECT 1  FROM menu_item WHERE menu_item.type=? AND menu_item.visible= 1";
			resultSet = sqliteDb.rawQuery(query,
					new String[] { String.valueOf(menu_item) });
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				isEnabled = true;
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return isEnabled;
	}

	/**
	 * True when an attraction row with this id exists.
	 */
	public boolean existsAttractionID(int id) {
		boolean existsID = false;

		if (getReadable()) {
			query = "SELECT 1  FROM attraction WHERE attraction._id=" + id;
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				existsID = true;
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return existsID;
	}

	/**
	 * Returns null when there is no row or the stored value is null; an empty string is passed
	 * through as is.
	 */
	public String getLocalMapPath() {
		String mbTilePath = null;

		if (getReadable()) {
			query = "SELECT  mbtiles_path FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				mbTilePath = resultSet.getString(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return mbTilePath;
	}

	/**
	 * Unlike getLocalMapPath, an empty path counts as absent.
	 */
	public boolean existsLocalMapPath() {
		boolean existLocalMapPath = false;

		if (getReadable()) {
			query = "SELECT  mbtiles_path FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				String mbTilePath = resultSet.getString(0);
				if (mbTilePath != null && !mbTilePath.equals(""))
					existLocalMapPath = true;
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return existLocalMapPath;
	}

	/**
	 * Reads every guide setting with its theme in one pass. The LEFT JOIN keeps the guide row even
	 * without a theme, in which case the theme columns read as null. Column order in the SELECT
	 * fixes the indexes used below, so both must change together.
	 */
	public PropertiesItem getAppProperties() {

		PropertiesItem prop = new PropertiesItem();

		if (getReadable()) {
			query = "SELECT  guide.push_enabled, guide.encryption, guide.ads_enabled, guide.maps_enabled, guide.connexion_mode_enabled, guide.connexion_mode_default, guide.admob_key, guide.google_maps_key, guide.android_bundle_images, guide.hide_download_content, guide.html_url, theme._id, theme.item_css, guide.primary_text_color, guide.secondary_text_color, guide.background_color, theme.info_css, guide.background_image_a_color, guide.icon_shape, guide.bg_portrait FROM guide LEFT JOIN theme ON guide.fk_theme=theme._id";

			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {

				if (resultSet.getInt(0) == 1)
					prop.setPush(true);
				else
					prop.setPush(false);

				if (resultSet.getInt(1) == 1)
					prop.setEncrypt(true);
				else
					prop.setEncrypt(false);

				if (resultSet.getInt(2) == 1)
					prop.setAds(true);
				else
					prop.setAds(false);

				if (resultSet.getInt(3) == 1)
					prop.setMaps(true);
				else
					prop.setMaps(false);

				if (resultSet.getInt(4) == 1)
					prop.setConnMode(true);
				else
					prop.setConnMode(false);

				prop.setDefConnMode(resultSet.getInt(5));
				prop.setAdmobKey(resultSet.getString(6));
				prop.setGmapsKey(resultSet.getString(7));
				prop.setBundleConfig(resultSet.getInt(8));

				if (resultSet.getInt(9) == 1)
					prop.setHideDownloadContent(true);
				else
					prop.setHideDownloadContent(false);

				// Leaves the default about-us url in place when the column is null.
				if (resultSet.getString(10) != null)
					prop.setAboutUsHtmlUrl(resultSet.getString(10));

				// A new theme item is added for each row before its fields are set, so the getters
				// below write to that newest item.
				prop.addThemeItem();
				prop.getThemeItem().setTheme(resultSet.getString(11));
				prop.getThemeItem().setItemCSS(resultSet.getString(12));
				prop.getThemeItem().setPrimaryTextColor(resultSet.getString(13));
				prop.getThemeItem().setSecondaryTextColor(
						resultSet.getString(14));
				prop.getThemeItem().setBackgroundColor(resultSet.getString(15));
				prop.getThemeItem().setInfoCSS(resultSet.getString(16));
				prop.getThemeItem().setBgImageIsAColor(
						(resultSet.getInt(17) == 1) ? true : false);
				prop.getThemeItem().setIconShapeEnum(resultSet.getString(18));
				prop.getThemeItem().setBgPortrait(resultSet.getString(19));

				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return prop;
	}

	/**
	 * Returns 0 when there is no guide row or the database cannot be opened.
	 */
	public int getTotalSizeImgs() {
		int imgsSize = 0;

		if (getReadable()) {
			query = "SELECT  img_size FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				imgsSize = resultSet.getInt(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return imgsSize;
	}

	public int getTotalSizeOfflineMap() {
		int sizeOffMap = 0;

		if (getReadable()) {
			query = "SELECT  offline_map_size FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				sizeOffMap = resultSet.getInt(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return sizeOffMap;
	}

	/**
	 * Looks up by exact local url; returns null when no image matches. With several matches the
	 * last one read wins.
	 */
	public String getImageExternalUrlFromLocalName(String nameImage) {
		String externalURL = null;

		if (getReadable()) {
			query = "SELECT  external_url FROM image WHERE url= ?";
			resultSet = sqliteDb.rawQuery(query,
					new String[] { String.valueOf(nameImage) });
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				externalURL = resultSet.getString(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return externalURL;
	}

	public String getPanoramaExternalUrlFromLocalName(String nameImage) {
		String externalURL = null;

		if (getReadable()) {
			query = "SELECT  external_url FROM panorama WHERE url= ?";
			resultSet = sqliteDb.rawQuery(query,
					new String[] { String.valueOf(nameImage) });
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				externalURL = resultSet.getString(0);
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return externalURL;
	}

	public AudioList getAudiosFromAttraction(int _id, String idioma) {

		AudioList audioList = new AudioList();

		if (getReadable()) {
			query = "SELECT audio._id AS audio_id, audio.url AS audio_url, localized_audio._id AS loc_audio_id, localized_audio.url AS loc_audio_url, language.designator FROM audio LEFT JOIN localized_audio ON localized_audio.fk_audio=audio._id LEFT JOIN attraction ON audio.fk_attraction=attraction._id LEFT JOIN language ON localized_audio.fk_language=language._id WHERE audio.fk_attraction=attraction._id AND attraction._id="
					+ _id + " ORDER BY audio.rank";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				// A row with no language (no localized audio) or a designator matching idioma,
				// case-insensitively, is kept; rows for other languages are skipped.
				if (resultSet.getString(4) == null
						|| (resultSet.getString(4) != null && resultSet
								.getString(4).equalsIgnoreCase(idioma))) {
					// Prefers the localized audio url and falls back to the base audio url when no
					// localized row joined.
					if (resultSet.getString(3) == null)
						audioList.addAudioItem(resultSet.getString(1), null,
								null);
					else
						audioList.addAudioItem(resultSet.getString(3), null,
								null);
				}
				resultSet.moveToNext();
			}
			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return audioList;
	}

	/**
	 * Checks for audio localized to idioma first and, only when none is found, for any audio
	 * linked to the attraction, so a non-empty result does not prove a localized track exists.
	 */
	public boolean existsAudios(int id, String idioma) {
		boolean existsAudios = false;

		if (getReadable()) {
			query = "SELECT 1  FROM audio, localized_audio, attraction, language WHERE (audio._id=localized_audio.fk_audio AND localized_audio.fk_language=language._id AND language.designator=? AND audio.fk_attraction="
					+ id + ")";
			resultSet = sqliteDb.rawQuery(query,
					new String[] { String.valueOf(idioma) });
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				existsAudios = true;
				resultSet.moveToNext();
			}
			resultSet.close();

			if (!existsAudios) {
				query = "SELECT 1  FROM audio, attraction WHERE (audio.fk_attraction="
						+ id + ")";
				resultSet = sqliteDb.rawQuery(query, null);
				resultSet.moveToFirst();
				while (!resultSet.isAfterLast()) {
					existsAudios = true;
					resultSet.moveToNext();
				}
				resultSet.close();
			}

			// Both cursors are closed before this single close of the handle.
			sqliteDb.close();
		}

		return existsAudios;
	}

	/**
	 * Opens the shared handle for writing and reports whether that worked.
	 */
	public boolean loadWritableDatabase() {
		return getWritetable();
	}

	/**
	 * An empty ContentValues is skipped, so no update runs when nothing changed.
	 */
	public void updateValuesFromTable(SQLiteDatabase db, String table,
			ContentValues contentValues, String key, String[] arg) {
		if (contentValues.size() != 0)
			db.update(table, contentValues, key, arg);
	}

	/**
	 * Returns -1 without touching the table when contentValues is empty; otherwise the row id from
	 * insert, which is also -1 when the insert fails.
	 */
	public long insertData(SQLiteDatabase db, String tabla,
			ContentValues contentValues) {
		long result = -1;
		if (contentValues.size() == 0)
			result = -1;
		else
			result = db.insert(tabla, "NULL", contentValues);

		return result;
	}

	/**
	 * The caller passes an open db and owns its lifetime; only the cursor is closed here. True
	 * means exactly one row has this _ID, so the caller should update rather than insert. Zero
	 * rows, or more than one, give false.
	 */
	public boolean isUpdateSentence(SQLiteDatabase db, String table, int id) {

		boolean isUpdate = false;

		query = "SELECT 1 FROM " + table + " WHERE _ID = " + id;
		resultSet = db.rawQuery(query, null);
		resultSet.moveToFirst();
		if (resultSet.getCount() == 1)
			isUpdate = true;

		resultSet.close();
		return isUpdate;
	}

	/**
	 * Same rule as above with a caller-chosen id column. The table and column names are put into
	 * the SQL text as given.
	 */
	public boolean isUpdateSentence(SQLiteDatabase db, String table,
			String nameID, int id) {

		boolean isUpdate = false;

		query = "SELECT 1 FROM " + table + " WHERE " + nameID + " = " + id;
		resultSet = db.rawQuery(query, null);
		resultSet.moveToFirst();
		if (resultSet.getCount() == 1)
			isUpdate = true;

		resultSet.close();
		return isUpdate;
	}

	/**
	 * True only when exactly one row matches both integer keys.
	 */
	public boolean isUpdateSentence(SQLiteDatabase db, String table,
			String nameID, int id, String nameID2, int id2) {

		boolean isUpdate = false;

		query = "SELECT 1 FROM " + table + " WHERE " + nameID + " = " + id
				+ " AND " + nameID2 + " = " + id2;
		resultSet = db.rawQuery(query, null);
		resultSet.moveToFirst();
		if (resultSet.getCount() == 1)
			isUpdate = true;

		resultSet.close();
		return isUpdate;
	}

	/**
	 * The second key is bound as a string parameter, while the first is put into the SQL text as
	 * an int.
	 */
	public boolean isUpdateSentence(SQLiteDatabase db, String table,
			String nameID, int id, String nameID2, String id2) {

		boolean isUpdate = false;

		query = "SELECT 1 FROM " + table + " WHERE " + nameID + " = " + id
				+ " AND " + nameID2 + " = ?";
		resultSet = db.rawQuery(query, new String[] { String.valueOf(id2) });
		resultSet.moveToFirst();
		if (resultSet.getCount() == 1)
			isUpdate = true;

		resultSet.close();
		return isUpdate;
	}

	/**
	 * Returns 0 when the designator is unknown; with several matches the last row read wins.
	 */
	public int getLanguageIDFromDesginator(SQLiteDatabase db, String idioma) {
		int id = 0;

		query = "SELECT _id  FROM language WHERE (language.designator=?)";
		resultSet = db.rawQuery(query, new String[] { String.valueOf(idioma) });
		resultSet.moveToFirst();
		while (!resultSet.isAfterLast()) {
			id = resultSet.getInt(0);
			resultSet.moveToNext();
		}

		resultSet.close();

		return id;
	}

	/**
	 * Builds one AttractionItem for attraction m in language idioma. If several localized rows
	 * match, each pass overwrites the fields, so the last row in name order wins; with no match
	 * the item keeps its defaults.
	 */
	public AttractionItem getAttractionDataFromNM(int m, String idioma) {

		AttractionItem atraccion = new AttractionItem();

		if (getReadable()) {
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name FROM attraction, localized_attraction, language, localized_category WHERE attraction._id="
					+ m
					+ " AND attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";

			resultSet = sqliteDb.rawQuery(query,
					new String[] { String.valueOf(idioma) });

			resultSet.moveToFirst();
			// buscamos los datos de la query anterior
			while (!resultSet.isAfterLast()) {
				int pos = resultSet.getInt(0);
				// obtenemos los datos de la imagen del icono
				String queryImgs = "SELECT image.url FROM attraction, image WHERE attraction._id="
						+ pos
						+ " AND attraction._id=image.fk_attraction AND image.is_icon=1";

				// A count above zero means the attraction has its own icon image; otherwise the
				// icon falls back to the first category icon by category_rank.
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

				if (resultSetImgs.getCount() > 0) {
					ImageList imgList = new ImageList();
					// buscamos los datos de la imagen del icono
					resultSetImgs.moveToFirst();
					while (!resultSetImgs.isAfterLast()) {
						// Local icon files carry an "icon_" prefix on the stored image url, so
						// "a.png" becomes "icon_a.png".
						imgList.setIcono("icon_" + resultSetImgs.getString(0));
						resultSetImgs.moveToNext();
					}

					resultSetImgs.close();

					// obtenemos las categorias pertenecientes a esta
					// atraccion,
					// indicando a que repeticiones pertenecen
					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language WHERE attraction._id="
							+ pos
							+ " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND language.designator=? ORDER BY category_attraction.category_rank";
					resultSetImgs = sqliteDb.rawQuery(queryImgs,
							new String[] { String.valueOf(idioma) });
					// construimos las etiquetas por idioma
					resultSetImgs.moveToFirst();
					String cats = "";
					String separator = ", ";
					while (!resultSetImgs.isAfterLast()) {
						cats += resultSetImgs.getString(0);
						cats += separator;
						resultSetImgs.moveToNext();
					}
					// Trims the trailing separator, so "A, B, " becomes "A, B"; with no category
					// rows cats stays "" and no trim is done.
					if (!cats.equals(""))
						cats = cats.substring(0,
								cats.length() - separator.length());

					atraccion.setId(resultSet.getInt(0)); // indice
					atraccion.setTitulo(resultSet.getString(1)); // titulo
					atraccion.setIcon(imgList.getIcono()); // imagen del
					// icono
					atraccion.setCategoria(cats);
					// The outer cursor advances here inside each branch, not at the loop end, so
					// both branches must keep this call or the loop never ends.
					resultSet.moveToNext();
					resultSetImgs.close();
				} else {
					// Fallback icon: only the highest-ranked category icon is read, because of
					// LIMIT 1.
					queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category WHERE attraction._id="
							+ pos
							+ " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1";
					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					ImageList imgList = new ImageList();
					// construimos la imagen del icono
					resultSetImgs.moveToFirst();
					while (!resultSetImgs.isAfterLast()) {
						imgList.addImageItem(resultSetImgs.getString(0));
						imgList.setIcono(resultSetImgs.getString(0));
						resultSetImgs.moveToNext();
					}
					resultSetImgs.close();
					// obtenemos las categorias pertenecientes a esta
					// atraccion,
					// indicando a que repeticiones pertenecen
					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language WHERE attraction._id="
							+ pos
							+ " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND language.designator=? ORDER BY category_attraction.category_rank";
					resultSetImgs = sqliteDb.rawQuery(queryImgs,
							new String[] { String.valueOf(idioma) });

					// construimos las etiquetas por idioma
					resultSetImgs.moveToFirst();
					String cats = "";
					String separator = ", ";
					while (!resultSetImgs.isAfterLast()) {
						cats += resultSetImgs.getString(0);
						cats += separator;
						resultSetImgs.moveToNext();
					}
					if (!cats.equals(""))
						cats = cats.substring(0,
								cats.length() - separator.length());

					atraccion.setId(resultSet.getInt(0)); // indice
					atraccion.setTitulo(resultSet.getString(1)); // titulo
					atraccion.setIcon(imgList.getIcono()); // imagen del
					// icono
					atraccion.setCategoria(cats);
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
	 * Returns the games base url, mapping an empty string to null. Unlike the other readers it
	 * closes the cursor but leaves the handle open.
	 */
	public String getBaseUrl() {

		String baseUrl = null;

		if (getReadable()) {
			query = "SELECT base_url_games FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				baseUrl = resultSet.getString(0);
				resultSet.moveToNext();
			}
			resultSet.close();
		}
		
		if (baseUrl != null && baseUrl.equals(""))
			baseUrl = null;
		
		return baseUrl;

	}

	public ShoppingDatabase getShoppingDatabase() {
		return shoppingDatabase;
	}
}
