/*
 * Writes one downloaded attraction's details into the local SQLite database as a single
 * transaction. uploadAttractionDetailDB first gets the shared Preferences and database instances,
 * then opens a transaction with a listener and calls upload. If the attraction row already exists,
 * upload updates it and replaces its images, panoramas, schedules and rates; otherwise it inserts
 * all of them. The inner TransactionListener sets the shared errors flag to true when the
 * transaction begins and to false only on commit. upload needs prefs and bd, which only
 * uploadAttractionDetailDB assigns, so it must not be called first.
 */
package com.daldetor.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.Tags;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class AttractionDetailCache {

	private Preferences prefs;
	/**
	 * Starts true, so a call that never opens a transaction (no writable database, or no JSON)
	 * reports an error.
	 */
	private boolean errors = true;
	private aGuideDatabase bd;
	private int idAttraction;
	private AttractionJSON attJSON;
	private Context context;
	/**
	 * Number of weekday flags per schedule line; indexes 0 to 6 map to the monday to sunday
	 * columns in insertRowInScheduleLine.
	 */
	private final int WEEK_CONSTANT = 7;
	/**
	 * Timestamp written to lastUpdatedAttDet at the end of upload; -1 means none is written.
	 */
	private long lastUpdated;
	
	public AttractionDetailCache(Context context, int idAtt, AttractionJSON attItem,long lastUpdated) {

		this.attJSON = attItem;
		this.context = context;
		this.idAttraction = idAtt;
		this.lastUpdated = lastUpdated;
		
		
	}

	/**
	 * Returns true on failure and false on success, because the listener clears errors only in
	 * onCommit.
	 */
	public boolean uploadAttractionDetailDB() {
		
		this.prefs = Preferences.getInstance(context);
		this.bd = aGuideDatabase.getInstance(context);
		if (bd.loadWritableDatabase() && attJSON != null) {
			// Every write made by upload shares this transaction, so a failure part way through
			// rolls back the whole attraction instead of leaving some tables updated and others
			// not.
			bd.getDatabase().beginTransactionWithListener(new TransactionListener());
			try {
				upload();
				bd.getDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// setTransactionSuccessful was skipped, so endTransaction below rolls back.
				this.errors = true;
			} finally {
				bd.getDatabase().endTransaction();
			}
		}
		return this.errors;
		
	}

	public void upload() {

		// Each localized row written below (attraction text and rate descriptions) is for this one
		// language only; rows in other languages are left alone.
		String language = prefs.getDefaultLanguage();
		int idLanguage = bd.getLanguageIDFromDesginator(bd.getDatabase(),
				language);
		
		// An existing attraction is updated in place. Its child rows (images, panoramas,
		// schedules, rates) are deleted first and then rebuilt from the JSON, so the stored set
		// matches what was downloaded.
		if (bd.existAttraction(idAttraction)) {

			updateRowFromAttraction(attJSON);
			if (bd.existLocalizedAttraction(idAttraction, idLanguage)) { //SOLO INSERT SI NO SE HA BAJADO EL IDIOMA
				updateRowFromLocalizedAttraction(attJSON, idLanguage);
			} else{
				insertRowInLocalizedAttraction(attJSON, idLanguage);
			}
			
			// All images, the icon included, are removed here and inserted again below.
			deleteImagesFromAttraction();

			if (attJSON.getMedias() != null) {
				for (int j = 0; j < attJSON.getMedias().getCount(); j++) {
					insertRowInImage(attJSON.getMedias().getMediaItem(j)
							.getUrl(), 0);
				}
			}

			// The icon row is written on every upload, whether or not the media list is present,
			// with is_icon set to 1.
			insertRowInImage(attJSON.getIconUrl(), 1);

			deletePanoramasFromAttraction();
			
			// Panorama rows are written only when the JSON has all six sides, so a partial cube is
			// never stored; the old panorama rows are deleted either way.
			if (attJSON.getPanorama() !=null && attJSON.getPanorama().allImages()) {
				// Panorama back
				insertRowInPanorama(attJSON.getPanorama().getUrlBack(),
						Tags.TAG_PANORAMA_BACK);
				// Panorama bottom
				insertRowInPanorama(attJSON.getPanorama().getUrlBottom(),
						Tags.TAG_PANORAMA_BOTTOM);
				// Panorama front
				insertRowInPanorama(attJSON.getPanorama().getUrlFront(),
						Tags.TAG_PANORAMA_FRONT);
				// Panorama left
				insertRowInPanorama(attJSON.getPanorama().getUrlLeft(),
						Tags.TAG_PANORAMA_LEFT);
				// Panorama right
				insertRowInPanorama(attJSON.getPanorama().getUrlRight(),
						Tags.TAG_PANORAMA_RIGHT);
				// Panorama top
				insertRowInPanorama(attJSON.getPanorama().getUrlTop(),
						Tags.TAG_PANORAMA_TOP);
			}

			deleteSchedulesFromAttraction();
			
			if (attJSON.getSchedules() != null) {
				for (int j = 0; j < attJSON.getSchedules().getCount(); j++) {
					// Each schedule entry gets its own schedule row, and every one of them carries
					// the start and end dates of the whole schedules collection.
					int idSchedule = insertRowInSchedule(attJSON.getSchedules()
							.getStartDate(), attJSON.getSchedules()
							.getEndDate());
					// A new int array is all zeros, so a null date leaves the line with no weekday
					// set.
					int[] days = new int[WEEK_CONSTANT];
					
					String date =  attJSON.getSchedules().getScheduleJSON(j).getDate(); 
					String time =  attJSON.getSchedules().getScheduleJSON(j).getTime(); 
					
					if (date != null) {
						// The text for "all days" sets every flag. Otherwise each day is set only
						// if its name appears in the date text; for example, text holding the
						// names at index 0 and 4 gives {1,0,0,0,1,0,0}, meaning Monday and Friday.
						if (date.equals(
								attJSON.getSchedules().getAllDaysIdioma()
								)) {
							for (int i = 0; i < WEEK_CONSTANT; i++) {
								days[i] = 1;
							}
						} else {
							for (int i = 0; i < WEEK_CONSTANT; i++) {
								if (date.contains(
										attJSON.getSchedules().getDiaIdioma(i))){
									days[i] = 1;
								}else{
									days[i] = 0;
								}
							}
						}
					} 
					// "-" is stored as the hour when the time is missing or has no " / "
					// separator.
					String st = "-";
					String end = "-";
					
					if (time != null) {
						// The limit of 2 splits only at the first " / ". For example, "10:00 /
						// 14:00" gives start "10:00" and end "14:00".
						String[] timeSplit = time.split(" / ", 2);
	
						if (timeSplit != null && timeSplit.length == 2) {
							st = timeSplit[0];
							end = timeSplit[1];
						}
					}

					insertRowInScheduleLine(idSchedule, days, st, end);

				}
			}

			deleteRatesFromAttraction();
			
			if (attJSON.getRates() != null) {
				for (int j = 0; j < attJSON.getRates().getCount(); j++) {
					// The rank is the rate's position in the JSON list. The numeric price goes
					// into the rate table, and the admission text becomes the localized
					// description for the current language.
					int idRate = insertRowInRate(attJSON.getRates()
							.getRateItem(j).getPrice(), j);
					insertRowInLocalizedRate(idRate, attJSON.getRates()
							.getRateItem(j).getAdmission(), idLanguage);
				}
			}
			
			// Category links are not deleted first. A category already linked keeps its
			// attraction_rank and gets a new category_rank equal to its list position. A new link
			// gets attraction_rank 0. Links to categories absent from the JSON are left in place.
			if (attJSON.getCatsIds() != null) {
				for (int j = 0; j < attJSON.getCatsIds().length; j++) {
					if (existCategoryAttraction(idAttraction,attJSON.getCatsIds()[j])) {
						updateRowInCategoryAttraction(attJSON.getCatsIds()[j],
								j);
					} else {
						insertRowInCategoryAttraction(
								attJSON.getCatsIds()[j], j, 0);
					}
				}
			}
			
			
		} else {

			// New attraction: the parent row is inserted first so that the child rows below can
			// reference idAttraction.
			insertRowInAttraction(attJSON);
			insertRowInLocalizedAttraction(attJSON, idLanguage);
			
			if (attJSON.getMedias() != null) {
				for (int j = 0; j < attJSON.getMedias().getCount(); j++) {
					insertRowInImage(attJSON.getMedias().getMediaItem(j)
							.getUrl(), 0);
				}
			}

			insertRowInImage(attJSON.getIconUrl(), 1);

			if (attJSON.getPanorama() !=null && attJSON.getPanorama().allImages()) {

				// Panorama back
				insertRowInPanorama(attJSON.getPanorama().getUrlBack(),
						Tags.TAG_PANORAMA_BACK);
				// Panorama bottom
				insertRowInPanorama(attJSON.getPanorama().getUrlBottom(),
						Tags.TAG_PANORAMA_BOTTOM);
				// Panorama front
				insertRowInPanorama(attJSON.getPanorama().getUrlFront(),
						Tags.TAG_PANORAMA_FRONT);
				// Panorama left
				insertRowInPanorama(attJSON.getPanorama().getUrlLeft(),
						Tags.TAG_PANORAMA_LEFT);
				// Panorama right
				insertRowInPanorama(attJSON.getPanorama().getUrlRight(),
						Tags.TAG_PANORAMA_RIGHT);
				// Panorama top
				insertRowInPanorama(attJSON.getPanorama().getUrlTop(),
						Tags.TAG_PANORAMA_TOP);
			}

			if (attJSON.getSchedules() != null) {
				for (int j = 0; j < attJSON.getSchedules().getCount(); j++) {
					int idSchedule = insertRowInSchedule(attJSON.getSchedules()
							.getStartDate(), attJSON.getSchedules()
							.getEndDate());
					int[] days = new int[WEEK_CONSTANT];
					
					String date =  attJSON.getSchedules().getScheduleJSON(j).getDate(); 
					String time =  attJSON.getSchedules().getScheduleJSON(j).getTime(); 
					
					if (date != null) {
						if (date.equals(
								attJSON.getSchedules().getAllDaysIdioma()
								)) {
							for (int i = 0; i < WEEK_CONSTANT; i++) {
								days[i] = 1;
							}
						} else {
							for (int i = 0; i < WEEK_CONSTANT; i++) {
								if (date.contains(
										attJSON.getSchedules().getDiaIdioma(i))){
									days[i] = 1;
								}else{
									days[i] = 0;
								}
							}
						}
					} 
					String st = "-";
					String end = "-";
					
					if (time != null) {
						String[] timeSplit = time.split(" / ", 2);
	
						if (timeSplit != null && timeSplit.length == 2) {
							st = timeSplit[0];
							end = timeSplit[1];
						}
					}

					insertRowInScheduleLine(idSchedule, days, st, end);

				}
			}

			if (attJSON.getRates() != null) {
				for (int j = 0; j < attJSON.getRates().getCount(); j++) {
					int idRate = insertRowInRate(attJSON.getRates()
							.getRateItem(j).getPrice(), j);
					insertRowInLocalizedRate(idRate, attJSON.getRates()
							.getRateItem(j).getAdmission(), idLanguage);
				}
			}

			if (attJSON.getCatsIds() != null) {
				for (int j = 0; j < attJSON.getCatsIds().length; j++) {
					insertRowInCategoryAttraction(
							attJSON.getCatsIds()[j], j, 0);
				}
			}
			
		}

		// A value of -1 means no timestamp was given. This runs after the insert above, so a
		// new attraction row exists to receive it.
		if (lastUpdated != -1) {
			updateLastUpdated(lastUpdated);
		}

	}

	/**
	 * Builds the attraction row with the given id. visible and show_icon are set to 1 and 0 here
	 * only; updateRowFromAttraction does not touch them.
	 */
	private void insertRowInAttraction(AttractionJSON attNueva) {

		ContentValues cvAbout = new ContentValues();
		cvAbout.put("_id", idAttraction);
		cvAbout.put("featured", attNueva.isFeatured() ? 1 : 0);
		cvAbout.put("latitude", attNueva.getLatitude());
		cvAbout.put("longitude", attNueva.getLongitude());
		cvAbout.put("address", attNueva.getAddress());
		cvAbout.put("url", attNueva.getUrl());
		cvAbout.put("visible", 1);
		cvAbout.put("show_icon", 0);
		cvAbout.put("phone", attNueva.getPhone());
		cvAbout.put("mail", attNueva.getEmail());
		cvAbout.put("video_url", attNueva.getVideoUrl());

		bd.insertData(bd.getDatabase(), "attraction",
				cvAbout);

	}

	private void insertRowInLocalizedAttraction(AttractionJSON attNueva,
			int idLanguage) {

		ContentValues cvLocAbout = new ContentValues();
		cvLocAbout.put("name", attNueva.getName());
		cvLocAbout.put("description",
				attNueva.getDescription());
		cvLocAbout.put("fk_attraction",
				idAttraction);
		cvLocAbout.put("fk_language", idLanguage);
		cvLocAbout.put("short_description",
				attNueva.getShortDescription());

		bd.insertData(bd.getDatabase(),
				"localized_attraction", cvLocAbout);

	}

	/**
	 * rank is always 0, so images of one attraction are not ordered among themselves; is_icon is 1
	 * for the icon and 0 for media.
	 */
	private void insertRowInImage(String url, int isIcon) {

		ContentValues cvAbout = new ContentValues();
		cvAbout.put("external_url", url);
		cvAbout.put("fk_attraction", idAttraction);
		cvAbout.put("rank", 0);
		cvAbout.put("is_icon", isIcon);

		bd.insertData(bd.getDatabase(), "image", cvAbout);

	}

	/**
	 * Hands the ids to the database helper in category-then-attraction order, the reverse of this
	 * method's own parameters.
	 */
	private boolean existCategoryAttraction(int attId, int catId) {

		return bd.existCategoryAttraction(catId,attId);

	}

	private void insertRowInCategoryAttraction(int categoryID,
			int catRank,int attRank) {

		ContentValues cvLocAbout = new ContentValues();
		cvLocAbout.put("fk_category", categoryID);
		cvLocAbout.put("fk_attraction",
				idAttraction);
		cvLocAbout.put("category_rank",
				catRank);
		cvLocAbout
				.put("attraction_rank", attRank);

		bd.insertData(bd.getDatabase(),
				"category_attraction", cvLocAbout);

	}

	private void insertRowInPanorama(String url, String side) {

		ContentValues cvAbout = new ContentValues();
		cvAbout.put("external_url", url);

		cvAbout.put("panorama_side", side);
		cvAbout.put("fk_attraction", idAttraction);

		bd.insertData(bd.getDatabase(), "panorama", cvAbout);

	}

	/**
	 * Returns the new row id narrowed to int; it becomes fk_schedule for the schedule line written
	 * right after. Dates that are null or fail to parse are stored as null.
	 */
	private int insertRowInSchedule(String startDate, String endDate) {

		ContentValues cvAbout = new ContentValues();
		cvAbout.put("fk_attraction", idAttraction);
		cvAbout.put("end_date", dateFormatter(endDate));
		cvAbout.put("start_date", dateFormatter(startDate));

		int id = (int) bd.insertData(bd.getDatabase(),
				"schedule", cvAbout);

		return id;

	}

	/**
	 * days must hold at least seven entries; index 0 is Monday and index 6 is Sunday.
	 */
	private void insertRowInScheduleLine(int idSchedule, int[] days,
			String st, String end) {

		ContentValues cvAbout = new ContentValues();

		cvAbout.put("fk_schedule", idSchedule);

		cvAbout.put("monday", days[0]);
		cvAbout.put("tuesday", days[1]);
		cvAbout.put("wednesday", days[2]);
		cvAbout.put("thursday", days[3]);
		cvAbout.put("friday", days[4]);
		cvAbout.put("saturday", days[5]);
		cvAbout.put("sunday", days[6]);

		cvAbout.put("start_hour", st);
		cvAbout.put("end_hour", end);

		bd.insertData(bd.getDatabase(), "schedule_line",
				cvAbout);

	}

	/**
	 * price is stored in the admission column; the admission text goes into localized_rate
	 * instead.
	 */
	private int insertRowInRate(float price, int rank) {

		ContentValues cvAbout = new ContentValues();
		cvAbout.put("fk_attraction", idAttraction);
		cvAbout.put("admission", price);
		cvAbout.put("rank", rank);

		int id = (int) bd.insertData(bd.getDatabase(),
				"rate", cvAbout);

		return id;

	}

	private void insertRowInLocalizedRate(int idRate, String admission,
			int idLanguage) {

		ContentValues cvAbout = new ContentValues();
		cvAbout.put("fk_rate", idRate);
		cvAbout.put("description", admission);
		cvAbout.put("fk_language", idLanguage);

		bd.insertData(bd.getDatabase(), "localized_rate",
				cvAbout);

	}

	/**
	 * Updates only the fields that come from the JSON; a negative idAttraction skips the update
	 * without notice, as in the other update and delete helpers.
	 */
	private void updateRowFromAttraction(AttractionJSON attUpdate) {

		if (this.idAttraction >= 0) {

			ContentValues cvAbout = new ContentValues();
			cvAbout.put("featured", attUpdate
					.isFeatured() ? 1 : 0);
			cvAbout.put("latitude", attUpdate
					.getLatitude());
			cvAbout.put("longitude", attUpdate
					.getLongitude());
			cvAbout.put("address", attUpdate
					.getAddress());
			cvAbout.put("url", attUpdate.getUrl());
			cvAbout.put("phone", attUpdate.getPhone());
			cvAbout.put("mail", attUpdate.getEmail());
			cvAbout.put("video_url", attUpdate
					.getVideoUrl());

			String whereAbout = "attraction._id=?";
			String[] whereValuesAbout = { Integer
					.toString(this.idAttraction) };

			bd.updateValuesFromTable(bd.getDatabase(),
					"attraction", cvAbout, whereAbout,
					whereValuesAbout);

		}

	}

	private void updateRowFromLocalizedAttraction(AttractionJSON attUpdate,
			int idLanguage) {

		if (this.idAttraction >= 0) {
			ContentValues cvLocAbout = new ContentValues();
			cvLocAbout
					.put("name", attUpdate
							.getName());
			cvLocAbout.put("description",
					attUpdate.getDescription());
			cvLocAbout
					.put("short_description",
							attUpdate.getShortDescription());

			// Matches on both language and attraction, so only this language's text is replaced.
			String whereLocAbout = "localized_attraction.fk_language=? AND localized_attraction.fk_attraction=? ";
			String[] whereValuesLocAbout = {
					Integer.toString(idLanguage),
					Integer.toString(this.idAttraction) };

			bd.updateValuesFromTable(bd.getDatabase(),
					"localized_attraction", cvLocAbout,
					whereLocAbout, whereValuesLocAbout);
		}
	}

	/**
	 * attRank -1 leaves attraction_rank out of the update, so the stored value stays; any other
	 * value overwrites it.
	 */
	private void updateRowInCategoryAttraction(int categoryId, int catRank,int attRank) {

		if (this.idAttraction >= 0) {

			ContentValues cvAbout = new ContentValues();
			if (attRank!=-1) {
				cvAbout.put("attraction_rank", attRank);
			}
			cvAbout.put("category_rank", catRank);

			String whereAbout = "category_attraction.fk_attraction=? AND category_attraction.fk_category=? ";
			String[] whereValuesAbout = {Integer.toString(this.idAttraction),Integer.toString(categoryId)};

			bd.updateValuesFromTable(bd.getDatabase(), "category_attraction", cvAbout,whereAbout, whereValuesAbout);

		}

	}
	
	/**
	 * Used by upload, so re-downloading only renumbers category_rank.
	 */
	private void updateRowInCategoryAttraction(int categoryId, int catRank) {
		updateRowInCategoryAttraction(categoryId,
				catRank,-1);
	}


	/**
	 * Removes every schedule row of this attraction before upload inserts the current set.
	 */
	private void deleteSchedulesFromAttraction() {

		if (this.idAttraction >= 0) {
			String where = "schedule.fk_attraction=?";
			String[] whereValues = { Integer.toString(this.idAttraction) };

			bd.deleteValuesFromTable(bd.getDatabase(),
					"schedule", where, whereValues);
		}

	}

	private void deleteImagesFromAttraction() {

		if (this.idAttraction >= 0) {
			// Icon and non-icon rows are both removed, since upload inserts the icon again.
			String where = "image.fk_attraction=?";
			String[] whereValues = { Integer.toString(this.idAttraction) };

			bd.deleteValuesFromTable(bd.getDatabase(),
					"image", where, whereValues);
		}

	}

	/**
	 * Called even when the new JSON has no complete panorama, so in that case the attraction ends
	 * with no panorama rows.
	 */
	private void deletePanoramasFromAttraction() {

		if (this.idAttraction >= 0) {
			String where = "panorama.fk_attraction=?";
			String[] whereValues = { Integer.toString(this.idAttraction) };

			bd.deleteValuesFromTable(bd.getDatabase(),
					"panorama", where, whereValues);
		}

	}

	/**
	 * Removes rate rows by attraction; the new rates are inserted with fresh ids afterwards.
	 */
	private void deleteRatesFromAttraction() {

		if (this.idAttraction >= 0) {
			String where = "rate.fk_attraction=?";
			String[] whereValues = { Integer.toString(this.idAttraction) };

			bd.deleteValuesFromTable(bd.getDatabase(), "rate",
					where, whereValues);
		}

	}
	
	/**
	 * Has no id check, unlike the other helpers; it runs inside the same transaction as the rest
	 * of upload.
	 */
	private void updateLastUpdated(long time) {
		ContentValues cv = new ContentValues();
		cv.put("lastUpdatedAttDet", time);
		
		String where = "attraction._id=?";
		String[] whereValues = { Integer.toString(this.idAttraction) };
		
		bd.updateValuesFromTable(bd.getDatabase(), "attraction", cv, where, whereValues);
	}
	
	/**
	 * Drops the references to the database, preferences, parsed JSON and Context so this object no
	 * longer holds them.
	 */
	public void cleanAttractionDetailCache() {
		
		this.bd = null;
		this.prefs = null;
		this.attJSON = null;
		this.context = null;
		
	}
	
	/**
	 * Inner class, so it writes the enclosing instance's errors field, which
	 * uploadAttractionDetailDB returns after endTransaction.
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

		/**
		 * Nothing to do: errors is still true from onBegin, so a rollback is reported as failure.
		 */
		@Override
		public void onRollback() {
		}

	}
	
	/**
	 * Reads month/day/year text and writes it back as year-month-day for the schedule columns.
	 * Null input or text that fails to parse gives null; parse failures are only printed.
	 */
	@SuppressLint("SimpleDateFormat") private String dateFormatter(String inDate) {
		
		String localDate = null;
		
		if (inDate!=null) {
			try {
				
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
				sdf.setTimeZone(TimeZone.getDefault());
				Date date = sdf.parse(inDate);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				
				localDate = sdf1.format(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		
		
		return localDate;
		
	}

}
