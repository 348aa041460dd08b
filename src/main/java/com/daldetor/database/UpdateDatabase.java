/*
 * Imports a JSON array of attractions into the local SQLite database inside one transaction. For
 * each element, parseJSON calls updateAttractionData, which writes the base row, the localized
 * name for the default language, category links and image rows. The inner TransactionListener
 * reports the outcome through the shared errors flag: onBegin sets it true and only onCommit
 * clears it. The shared ContentValues is cleared and refilled before each table write.
 */
package com.daldetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDatabase {
	private final String BUNDLE_PREPOPULATE_KEY = "bundle_prepopulate";
	private final String ATTRACTION_KEY = "attraction";
	private aGuideDatabase db;

	private final String JSON_ID_KEY = "id";
	private final String JSON_FEATURED_KEY = "featured";
	private final String JSON_TITLE_KEY = "title";
	private final String JSON_SUBTITLE_KEY = "subtitle";
	private final String JSON_CATEGORIES_KEY = "categories";
	private final String JSON_ICON_KEY = "icon";
	private final String JSON_IMAGES_KEY = "images";

	private ContentValues cv;
	private Preferences prefs;
	/**
	 * Starts true, so a call that never opens a transaction reports failure; true means failure
	 * throughout this class.
	 */
	private boolean errors = true;
	/**
	 * Fixed at construction; when true, parseJSON begins a transaction but writes nothing and
	 * never marks it successful, so it rolls back and true is returned.
	 */
	private boolean cancelled;

	public UpdateDatabase(Context context, boolean cancel) {
		db = aGuideDatabase.getInstance(context);
		prefs = Preferences.getInstance(context);
		cv = new ContentValues();
		cancelled = cancel;
	}

	/**
	 * Returns false only if the transaction commits. An empty array still commits when not
	 * cancelled, giving false; malformed JSON leaves the transaction unmarked, so endTransaction
	 * rolls it back and true is returned.
	 */
	public boolean parseJSON(String getData) {
		JSONObject auxJSON;
		int i;

		if (db.loadWritableDatabase() && getData != null) {
			// The listener is attached here so onBegin resets errors before any row is written.
			db.getDatabase().beginTransactionWithListener( new TransactionListener());

			try {
				JSONArray mainJSON = new JSONArray(getData);

				if (mainJSON.length() != 0) {
					if(!cancelled) { //if it wasn't cancelled
						for (i = 0; i < mainJSON.length(); i++) {
							auxJSON = mainJSON.getJSONObject(i);
							updateAttractionData(auxJSON);
						}
					}
				}
				if(!cancelled) { //if it wasn't cancelled
					db.getDatabase().setTransactionSuccessful();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errors = true;
			} finally {
				// In finally so the transaction ends even when a JSONException escapes the loop;
				// the database is closed afterwards.
				db.getDatabase().endTransaction();
			}
			db.getDatabase().close();

		} else {
			return errors;
		}
		return errors;
	}

	/**
	 * Non-static so its callbacks can write the enclosing instance's errors field.
	 */
	public class TransactionListener implements SQLiteTransactionListener {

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

	private static String getExtension(String source) {
		int dot = source.lastIndexOf('.');
		// lastIndexOf gives -1 when there is no slash, so "pic.png" passes; "v1.2/pic" has its dot
		// before the slash and gives "".
		if (dot < 0 || dot < source.lastIndexOf('/')) {
			return "";
		}
		return source.substring(dot);
	}

	/**
	 * Missing id, subtitle or title keys throw JSONException, which aborts the whole import in
	 * parseJSON.
	 */
	private void updateAttractionData(JSONObject att) throws JSONException {
		JSONArray auxArray;
		int counter;
		int idAtt, position;
		String url, ext;

		if (att == null) {
			return;
		}
		if (cv == null)
			cv = new ContentValues();

		idAtt = att.getInt(JSON_ID_KEY);

		cv.clear();
		cv.put("_id", idAtt);
		cv.put("address", att.getString(JSON_SUBTITLE_KEY));
		// A missing or null featured value counts as featured: absent gives 1, true gives 1, false
		// gives 0.
		cv.put("featured", (att.isNull(JSON_FEATURED_KEY) || att.getBoolean(JSON_FEATURED_KEY)) ? 1 : 0);

		if (db.isUpdateSentence(db.getDatabase(), ATTRACTION_KEY, idAtt)) {
			db.updateValuesFromTable(db.getDatabase(), ATTRACTION_KEY, cv,
					"_id=?",
					new String[] { Integer.toString(idAtt) });
		} else {
			// Only new rows get these defaults; an update leaves the existing bundle_prepopulate
			// and visible values as they are.
			cv.put(BUNDLE_PREPOPULATE_KEY, 0);
			cv.put("visible", 1);
			db.insertData(db.getDatabase(), ATTRACTION_KEY, cv);
		}

		cv.clear();
		cv.put("name", att.getString(JSON_TITLE_KEY));
		cv.put("description", "");
		cv.put("fk_attraction", idAtt);
		// Localized text is written only for the default language from Preferences, and the
		// description is set to "" on every import.
		int idLanguage = db.getLanguageIDFromDesginator(db.getDatabase(), prefs.getDefaultLanguage());
		cv.put("fk_language", idLanguage);

		// no json available for this info
		if (db.isUpdateSentence(db.getDatabase(), "localized_attraction",
				"fk_attraction", idAtt, "fk_language", idLanguage)) {
			// update
			db.updateValuesFromTable(db.getDatabase(), "localized_attraction", cv,
					"fk_attraction=? AND fk_language=?",
					new String[] { Integer.toString(idAtt),
							String.valueOf(idLanguage) });
		} else {
			// insert
			db.insertData(db.getDatabase(), "localized_attraction", cv);
		}

		if (!att.isNull(JSON_CATEGORIES_KEY)) {
			auxArray = att.getJSONArray(JSON_CATEGORIES_KEY);

			for (counter = 0; counter < auxArray.length(); counter++) {
				cv.clear();
				cv.put("fk_attraction", idAtt);
				cv.put("fk_category", auxArray.getInt(counter));

				// Category links are only added here, never removed, so a category dropped from
				// the JSON stays linked.
				if (!db.isUpdateSentence(db.getDatabase(), "category_attraction",
						"fk_attraction", idAtt, "fk_category",
						auxArray.getInt(counter))) {
					db.insertData(db.getDatabase(), "category_attraction", cv);
				}
			}
		}
		if (!att.isNull(JSON_ICON_KEY)) {
			cv.clear();
			// The icon is stored at rank 0 with is_icon 1; gallery images are also ranked from 0
			// by array index, with is_icon 0.
			position = 0;
			cv.put("fk_attraction", idAtt);
			cv.put("rank", position);
			cv.put("external_url", att.getString(JSON_ICON_KEY));

			// Takes everything from the last dot of the file part on, e.g. "a/b/pic.png" gives
			// ".png"; a file part without a dot gives "".
			ext = getExtension(att.getString(JSON_ICON_KEY));
			url = Utils.getLocalName("attraction", idAtt,
					Utils.getCurrentTimeMilisFromImg(att.getString(JSON_ICON_KEY)), ext);
			cv.put("url", url);
			cv.put("is_icon", 1);

			// Image rows are matched on attraction and local url, so a repeated url is not
			// inserted twice and existing rows are left unchanged.
			if (!db.isUpdateSentence(db.getDatabase(), "image",
					"fk_attraction", idAtt, "url", url)) {
				db.insertData(db.getDatabase(), "image", cv);
			}
		}

		if(!att.isNull(JSON_IMAGES_KEY)){
			auxArray = att.getJSONArray(JSON_IMAGES_KEY);

			for (counter = 0; counter < auxArray.length(); counter++) {
				cv.clear();
				cv.put("fk_attraction", idAtt);
				cv.put("rank", counter);
				cv.put("external_url", auxArray.getString(counter));

				ext = getExtension(auxArray.getString(counter));
				url = Utils.getLocalName("attraction", idAtt,
						Utils.getCurrentTimeMilisFromImg(auxArray.getString(counter)), ext);
				cv.put("url", url);
				cv.put("is_icon", 0);

				if (!db.isUpdateSentence(db.getDatabase(), "image",
						"fk_attraction", idAtt, "url", url)) {
					db.insertData(db.getDatabase(), "image", cv);
				}
			}
		}
	}
}
