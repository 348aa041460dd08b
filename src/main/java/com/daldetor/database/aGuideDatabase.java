/*
 * Copies a prebuilt SQLite guide database from the app's assets into the app data folder and
 * answers the app's reads of it: localized guide, category, attraction, map, rate, schedule,
 * audio, panorama, menu and notification data. Callers reach a single process-wide instance
 * through getInstance, which copies the asset when no openable file exists and lets the open
 * helper replace the file when the app's version code rises. Most query methods follow one
 * pattern: getReadable or getWritetable opens the shared static handle, a query fills the shared
 * resultSet field, and local per-row cursors fetch icons and category names. The handle is then
 * closed before returning. Favourites are delegated to a separate database, and a group of helpers
 * takes a caller-supplied handle so an update step can write rows while this class neither opens
 * nor closes anything.
 */
package com.daldetor.database;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.api.model.CategoriesJSON;
import com.daldetor.api.model.InfosJSON;
import com.daldetor.api.model.MediasJSON;
import com.daldetor.api.model.PanoramaJSON;
import com.daldetor.api.model.RatesJSON;
import com.daldetor.api.model.SchedulesJSON;
import com.daldetor.model.ARList;
import com.daldetor.model.AboutInfo;
import com.daldetor.model.AboutList;
import com.daldetor.model.AttractionInfo;
import com.daldetor.model.AttractionItem;
import com.daldetor.model.AttractionList;
import com.daldetor.model.AudioList;
import com.daldetor.model.CategoryList;
import com.daldetor.model.GuideMenuList;
import com.daldetor.model.ImageList;
import com.daldetor.model.MapList;
import com.daldetor.model.MarkerList;
import com.daldetor.model.MenuList;
import com.daldetor.model.NotificationList;
import com.daldetor.model.PanoramaList;
import com.daldetor.model.PropertiesItem;
import com.daldetor.model.RateList;
import com.daldetor.model.ScheduleList;
import com.daldetor.prestashop.database.ShoppingDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.views.fragments.MenuItemSectionComparator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Vector;

/**
 * SQLiteOpenHelper whose schema and data arrive with the copied asset, so version changes are
 * handled by swapping the whole file rather than by migrations. The constructor is private;
 * callers go through getInstance, which returns null when the asset could not be installed.
 */
public class aGuideDatabase extends SQLiteOpenHelper{
 
	//The Android's default system path of your application database, modified for multiuser applications
	private static String MULTIUSER_DB_PATH;
    private static String DATABASE_FOLDER = "/databases/";
    
    /**
     * Table and column names of the bundled schema. The SQL strings further down spell the same
     * names inline, so renaming a column means editing both these constants and the query text.
     */
    public static final String CATEGORY_FK_CATEGORY = "fk_category";
    
    public static final String CATEGORY_ATTRACTION_TABLE_NAME = "category_attraction";
    public static final String CATEGORY_ATTRACTION_FK_CATEGORY = "fk_category";
    public static final String CATEGORY_ATTRACTION_FK_ATTRACTION = "fk_attraction";
    public static final String CATEGORY_ATTRACTION_CATEGORY_RANK = "category_rank";
    public static final String CATEGORY_ATTRACTION_ATTRACTION_RANK = "attraction_rank";
    
    private static final String NOTIFICATION_TABLE_NAME = "notification";
    private static final String NOTIFICATION_ID = "_id";
    private static final String NOTIFICATION_TITLE = "title";
    private static final String NOTIFICATION_TEXT = "text";
    private static final String NOTIFICATION_TIME = "time";
    
    private static final String LOCALIZED_GUIDE_TABLE_NAME = "localized_guide";
    private static final String LOCALIZED_GUIDE_NAME = "name";
    private static final String LOCALIZED_GUIDE_SHORT_NAME = "short_name";
    private static final String LOCALIZED_GUIDE_FK_LANGUAGE = "fk_language";
    private static final String LOCALIZED_GUIDE_FK_GUIDE = "fk_guide";
    
    private static final String MAP_TABLE_NAME = "map";
    private static final String MAP_ID = "_id";
    private static final String MAP_FK_ATTRACTION = "fk_attraction";
    private static final String MAP_LEVEL = "nivel";
    private static final String MAP_URL = "url";
    
    private static final String MARKER_TABLE_NAME = "marker";
    private static final String MARKER_FK_ATTRACTION = "fk_attraction";
    private static final String MARKER_FK_MAP = "fk_map";
    private static final String MARKER_X_OFFSET = "x_offset";
    private static final String MARKER_Y_OFFSET = "y_offset";
   
    public static final String RATE_TABLE_NAME = "rate";
    public static final String RATE_FK_ATTRACTION = "fk_attraction";
    private static final String RATE_ID = "_id";
    public static final String RATE_ADMISSION = "admission";
    public static final String RATE_RANK = "rank";
	
    public static final String LOCALIZED_RATE_TABLE_NAME = "localized_rate";
    public static final String LOCALIZED_RATE_FK_LANGUAGE = "fk_language";
    public static final String LOCALIZED_RATE_FK_RATE = "fk_rate";
    public static final String LOCALIZED_RATE_DESCRIPTION= "description";
    
    public static final String ABOUT_TABLE_NAME = "about";
    public static final String ABOUT_ID = "_id";
    public static final String ABOUT_RANK = "rank";
    
    public static final String SCHEDULE_TABLE_NAME = "schedule";
    private static final String SCHEDULE_ID = "_id";
    
    public static final String LOCALIZED_ABOUT_TABLE_NAME = "localized_about";
    public static final String LOCALIZED_ABOUT_FK_ABOUT = "fk_about";
    public static final String LOCALIZED_ABOUT_TITLE = "title";
    public static final String LOCALIZED_ABOUT_TEXT = "text";
    public static final String LOCALIZED_ABOUT_URL = "url";
    public static final String LOCALIZED_ABOUT_FK_LANGUAGE = "fk_language";
    
    public static final String SCHEDULE_END_DATE = "end_date";
    public static final String SCHEDULE_START_DATE = "start_date";
    public static final String SCHEDULE_FK_ATTRACTION = "fk_attraction";
    
    public static final String SCHEDULE_LINE_TABLE_NAME = "schedule_line";
    public static final String SCHEDULE_LINE_MONDAY = "monday";
    public static final String SCHEDULE_LINE_TUESDAY = "tuesday";
    public static final String SCHEDULE_LINE_WEDNESDAY = "wednesday";
    public static final String SCHEDULE_LINE_THURSDAY = "thursday";
    public static final String SCHEDULE_LINE_FRIDAY = "friday";
    public static final String SCHEDULE_LINE_SATURDAY = "saturday";
    public static final String SCHEDULE_LINE_SUNDAY = "sunday";
    public static final String SCHEDULE_LINE_START_HOUR = "start_hour";
    public static final String SCHEDULE_LINE_END_HOUR = "end_hour";
    public static final String SCHEDULE_LINE_FK_SCHEDULE = "fk_schedule";
    
    public static final String MENU_ITEM_TABLE_NAME = "menu_item";
    public static final String MENU_ITEM_ID = "_id";
    public static final String MENU_ITEM_TYPE = "type";
    public static final String MENU_ITEM_RANK = "rank";
    public static final String MENU_ITEM_VISIBLE = "visible";
    
    public static final String MENU_ITEM_ICON_TABLE_NAME = "menu_item_icon";
    public static final String MENU_ITEM_ICON_ID = "_id";
    public static final String MENU_ITEM_ICON_LDPI = "ldpi";
    public static final String MENU_ITEM_ICON_MDPI = "mdpi";
    public static final String MENU_ITEM_ICON_HDPI = "hdpi";
    public static final String MENU_ITEM_ICON_XDPI = "xdpi";
    public static final String MENU_ITEM_ICON_XXDPI = "xxdpi";
    public static final String MENU_ITEM_ICON_STATE = "state";
    public static final String MENU_ITEM_ICON_FK_MENU_ITEM = "fk_menu_item";
    
    public static final String LOCALIZED_MENU_ITEM_TABLE_NAME = "localized_menu_item";
    public static final String LOCALIZED_MENU_ITEM_ID = "_id";
    public static final String LOCALIZED_MENU_ITEM_FK_MENU_ITEM_ANDROID = "fk_menu_item";
    public static final String LOCALIZED_MENU_ITEM_LABEL = "label";
    public static final String LOCALIZED_MENU_ITEM_FK_LANGUAGE = "fk_language";
    
    public static final String THEME_TABLE_NAME = "theme";
    public static final String THEME_ID = "_id";
    public static final String THEME_INFO_CSS = "info_css";
    public static final String THEME_ITEM_CSS = "item_css";
    
    public static final String GUIDE_TABLE_NAME = "guide";
    public static final String GUIDE_ID = "_id";
    public static final String GUIDE_FK_THEME = "fk_theme";
    public static final String GUIDE_BG_PORTRAIT = "bg_portrait";
    public static final String GUIDE_ADS_ENABLED = "ads_enabled";
    public static final String GUIDE_CONNEXION_MODE_ENABLED = "connexion_mode_enabled";
    public static final String GUIDE_DEFUALT_CONNEXION_MODE = "connexion_mode_default";
    public static final String GUIDE_ENCRYPTION_ENABLED = "encryption";
    public static final String GUIDE_BROWSE_ALL_ATTRACTIONS = "browse_all_attractions";
    public static final String GUIDE_BACKGROUND_COLOR = "background_color";
    public static final String GUIDE_PRIMARY_TEXT_COLOR = "primary_text_color";
    public static final String GUIDE_SECONDARY_TEXT_COLOR = "secondary_text_color";
    public static final String GUIDE_BACKGROUND_IMAGE_A_COLOR = "background_image_a_color";
    private static final String GUIDE_BASE_URL_GAMES = "base_url_games";
    private static final String GUIDE_API_ID = "api_id";
    public static final String GUIDE_MAPS_ENABLED = "maps_enabled";
    public static final String GUIDE_PUSH_ENABLED = "push_enabled";
    /**
     * These guide columns, and the lastUpdated columns on category and attraction, hold the times
     * written by updateLastUpdatedPTRFromTable and read back by the getLastUpdated methods.
     */
    public static final String GUIDE_LAST_UPDATED_FEATURED = "lastUpdatedFeatured";
    public static final String GUIDE_LAST_UPDATED_CATEGORY = "lastUpdatedCategory";
    public static final String GUIDE_LAST_UPDATED_CAT_DET_ALL = "lastUpdatedCatDetAll";
    public static final String GUIDE_LAST_UPDATED_ABOUT = "lastUpdatedAbout";
    public static final String GUIDE_ICON_SHAPE = "icon_shape";
    public static final String GUIDE_ABOUT_US_HTML_URL = "html_url";
    public static final String GUIDE_IMG_BG_PORTRAIT = "bg_portrait";
    public static final String GUIDE_IMG_BG_LANDSCAPE = "bg_landscape";
    private static final String GUIDE_OFFLINE_MAP_SIZE = "offline_map_size";
    private static final String GUIDE_BUNDLE_IMAGES_CONFIG = "android_bundle_images";
    private static final String GUIDE_IMG_SIZE = "img_size";
    private static final String GUIDE_GOOGLE_MAPS_KEY = "google_maps_key";
    private static final String GUIDE_ADMOB_KEY = "admob_key";
    private static final String GUIDE_MBTILES_PATH = "mbtiles_path";
    
    private static final String GUIDE_DEFAULT_LANGUAGE = "default_language";
    
    private static final String GUIDE_HIDE_DOWNLOAD_CONTENT = "hide_download_content";
    
    public static final String PANORAMA_TABLE_NAME = "panorama";
    public static final String PANORAMA_FK_ATTRACTION = "fk_attraction";
    public static final String PANORAMA_SIDE = "panorama_side";
    private static final String PANORAMA_URL = "url";
    public static final String PANORAMA_EXTERNAL_URL = "external_url";
        
    public static final String AUDIO_TABLE_NAME = "audio";
    public static final String AUDIO_RANK = "rank";
    public static final String AUDIO_URL = "url";
    public static final String AUDIO_EXTERNAL_URL = "external_url";
    public static final String AUDIO_SIZE = "size";
    public static final String AUDIO_FK_ATTRACTION = "fk_attraction";
    public static final String AUDIO_ID = "_id";
    
    public static final String LOCALIZED_ATTRACTION_TABLE_NAME = "localized_attraction";
    public static final String LOCALIZED_ATTRACTION_NAME = "name";
    public static final String LOCALIZED_ATTRACTION_SHORT_DESCRIPTION = "short_description";
    public static final String LOCALIZED_ATTRACTION_DESCRIPTION = "description";
    public static final String LOCALIZED_ATTRACTION_FK_ATTRACTION = "fk_attraction";
    public static final String LOCALIZED_ATTRACTION_FK_LANGUAGE = "fk_language";
    
    public static final String LOCALIZED_AUDIO_TABLE_NAME = "localized_audio";
    public static final String LOCALIZED_AUDIO_NAME = "name";
    public static final String LOCALIZED_AUDIO_DESCRIPTION = "description";
    public static final String LOCALIZED_AUDIO_EXTERNAL_URL = "external_url";
    public static final String LOCALIZED_AUDIO_SIZE = "size";
    public static final String LOCALIZED_AUDIO_URL = "url";
    public static final String LOCALIZED_AUDIO_FK_AUDIO = "fk_audio";
    public static final String LOCALIZED_AUDIO_ID = "_id";
    public static final String LOCALIZED_AUDIO_FK_LANGUAGE = "fk_language";
    
    public static final String CATEGORY_TABLE_NAME = "category";
    public static final String CATEGORY_ID = "_id";
    public static final String CATEGORY_SUBCATEGORIES_COUNT = "subcategories_count";
    public static final String CATEGORY_ATT_COUNT = "att_count";
    public static final String CATEGORY_ICON_URL = "icon_url";
    public static final String CATEGORY_ICON_EXTERNAL_URL = "icon_external_url";
    public static final String CATEGORY_RANK = "rank";
    public static final String CATEGORY_VISIBLE = "visible";
    public static final String CATEGORY_LAST_UPDATED_CAT_DET = "lastUpdatedCatDet";
    public static final String CATEGORY_LAST_UPDATED_SUBCATS = "lastUpdatedSubcats";
    
    public static final String LOCALIZED_CATEGORY_TABLE_NAME = "localized_category";
    public static final String LOCALIZED_CATEGORY_NAME = "name";
    public static final String LOCALIZED_CATEGORY_DESCRIPTION = "description";
    public static final String LOCALIZED_CATEGORY_FK_CATEGORY = "fk_category";
    public static final String LOCALIZED_CATEGORY_FK_LANGUAGE = "fk_language";
    
    public static final String LANGUAGE_TABLE_NAME = "language";
    public static final String LANGUAGE_ID = "_id";
    public static final String LANGUAGE_DESIGNATOR = "designator";
    
    public static final String ATTRACTION_TABLE_NAME = "attraction";
    public static final String ATTRACTION_ID = "_id";
    public static final String ATTRACTION_FK_CATEGORY = "fk_category";
    private static final String ATTRACTION_ID_MAPS = "id_maps";
    public static final String ATTRACTION_FK_ATTRACTION = "fk_attraction";
    public static final String ATTRACTION_URL = "url";
    public static final String ATTRACTION_VIDEO_URL = "video_url";
    public static final String ATTRACTION_SHOW_ICON = "show_icon";
    public static final String ATTRACTION_PHONE = "phone";
    public static final String ATTRACTION_EMAIL = "mail";
    public static final String ATTRACTION_ADDRESS = "address";
    public static final String ATTRACTION_LATITUDE = "latitude";
    public static final String ATTRACTION_LONGITUDE = "longitude";
    private static final String ATTRACTION_BUNDLE_PREPOPULATE = "bundle_prepopulate";
    public static final String ATTRACTION_VISIBLE = "visible";
    public static final String ATTRACTION_FEATURED = "featured";
    public static final String ATTRACTION_LAST_UPDATED_ATT_DET = "lastUpdatedAttDet";
    public static final String ATTRACTION_RANK_FEATURED = "rank_featured";
    
    public static final String IMAGE_TABLE_NAME = "image";
    public static final String IMAGE_ID = "_id";
    public static final String IMAGE_RANK = "rank";
    public static final String IMAGE_URL = "url";
    public static final String IMAGE_EXTERNAL_URL = "external_url";
    public static final String IMAGE_FK_ATTRACTION = "fk_attraction";
    public static final String IMAGE_IS_ICON = "is_icon";
 
    private final static String ICON = "icon_";
    
    /**
     * Singleton built by initialize. It stays null after a failed asset copy and becomes null
     * again after cleanAGuideDatabase; while it is null, getReadable and getWritetable return
     * false and queries return their empty defaults.
     */
    private static aGuideDatabase instance;
 
    /**
     * Static handle shared by all methods. getReadable and getWritetable reassign it on each call
     * and most query methods close it before returning, so one method must finish its nested
     * queries before anything else closes it.
     */
    private static SQLiteDatabase sqliteDb;
 
    /**
     * Kept so onUpgrade, copyDataBase and checkDatabase can reach the assets, the database path
     * and preferences.
     */
    private Context context;
    
    /**
     * Cursor field reused by the top-level query of each method. Nested lookups use local cursors
     * instead, because running a second query through this field while iterating would replace the
     * cursor being walked.
     */
    private Cursor resultSet;
    
    /**
     * Scratch text of the last statement built; most methods reset it to null once their cursor is
     * closed.
     */
    private String query;
    
    /**
     * Both companion databases are fetched in the constructor; the favourite helpers further down
     * check the favourites reference for null before delegating.
     */
    private FavouritesDatabase favouritesDatabase;
    
    private ShoppingDatabase shoppingDatabase;
    
    /**
     * The starting value 3 is replaced by the app's versionCode in setDatabaseVersion.
     * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
     * onUpgrade runs.
     */
    private static int DATABASE_VERSION = 3;
    
    /**
     * Used both as the asset name to read and as the file name to write, so the bundled asset and
     * the installed copy share one name.
     */
    private static final String DATABASE_NAME = "aguide.mp3";
    
    /**
     * Static so it survives across instances. Once true, initialize skips building the singleton
     * and getInstance keeps returning null until setInstallError(false) clears it.
     */
    private static boolean installError = false;
    

    /**
         * Constructor
         * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
         */
    private aGuideDatabase(Context context){
        // The version handed to the helper is whatever setDatabaseVersion stored last, which is
        // why initialize calls setDatabaseVersion before it constructs this object.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Each companion database is obtained as its own singleton for the same context;
        // cleanAGuideDatabase cleans both before the references are dropped.
        favouritesDatabase = FavouritesDatabase.getInstance(context);
        shoppingDatabase = ShoppingDatabase.getInstance(context);
    }	
		
    /**
     * Foreign key enforcement is a per-connection SQLite setting, so it is reissued on every open;
     * only writable connections get it, since only they can insert, update or delete rows.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
    
    /**
     * Reads the installed package's versionCode into DATABASE_VERSION and fixes MULTIUSER_DB_PATH
     * from the application data directory. If the package lookup fails, the stack trace is printed
     * and both keep their previous values, which on a first call leaves the path null.
     */
    static public void setDatabaseVersion(Context context) {
    	try {
		  PackageInfo info = context.getPackageManager().getPackageInfo(
				  context.getPackageName(), 
				  PackageManager.GET_META_DATA);
		  // Example: an installed app with versionCode 12 opening a file whose stored version is
		  // 11 makes the helper call onUpgrade with oldVersion 11 and newVersion 12.
		  DATABASE_VERSION = info.versionCode;
		  MULTIUSER_DB_PATH = context.getApplicationInfo().dataDir+DATABASE_FOLDER;
		} catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
		}
    }
    
    /**
     * Runs on every getInstance but only does work while no singleton exists. Order matters:
     * version and path are fixed first, the asset is copied if the file cannot be opened, then the
     * helper is built and opened once for writing, so any pending onUpgrade runs here rather than
     * inside a later query.
     */
    private static void initialize(Context context) {
    	if (instance == null) {
    		setDatabaseVersion(context);
    		// checkDatabase returns false both for a missing file and for a file SQLite cannot
    		// open; in either case the asset copy overwrites whatever is at the path.
    		if (!checkDatabase(context, DATABASE_NAME)){
    			try {
    				copyDataBase(context, DATABASE_NAME);
    			} catch (IOException e) {
    				// The failure is only recorded in the static flag, which keeps the singleton
    				// from being built below and makes getInstance return null.
    				installError = true;
    			}
    		}
    		if (!installError) {
    			instance = new aGuideDatabase(context);
    			try {
    				// Opening writable triggers the helper's version comparison and so onCreate or
    				// onUpgrade. The handle is closed straight away because every query method
    				// opens its own.
    				sqliteDb = instance.getWritableDatabase();
    				sqliteDb.close();
    				// FLAG_UPDATE_DB is raised by onUpgrade after it copied a fresh asset. That
    				// copy still carries the version stored in the asset, so it is stamped with
    				// DATABASE_VERSION here; without this the next open would compare versions
    				// again and could replace the file a second time.
    				if (Constants.FLAG_UPDATE_DB) {
    					SQLiteDatabase copiedDb = SQLiteDatabase.openDatabase(getDatabasePath(context, DATABASE_NAME), null, SQLiteDatabase.OPEN_READWRITE);
    					copiedDb.setVersion(DATABASE_VERSION);
    					copiedDb.close();
    				}
    			} catch (Exception e){
    				// Open failures are only printed; the singleton stays set, so later
    				// getReadable calls try to open the file again.
    				e.printStackTrace();
    			}
    		}
    	}
    }
   
    /**
     * Returns null when the asset could not be installed, so callers must test the result before
     * calling any query.
     */
    public static final aGuideDatabase getInstance(Context context) {
        initialize(context);
        return instance;
    }
    
    /**
     * Resets the singleton so the next getInstance rebuilds it, repeating the install and version
     * checks. The favourites and shopping databases are cleaned first; the SQLite handle reference
     * is dropped here without a close call.
     */
    public void cleanAGuideDatabase() {
    	if (favouritesDatabase != null)
    		favouritesDatabase.cleanFavouritesDatabase();
    	
    	if (shoppingDatabase != null)
    		shoppingDatabase.cleanShoppingDatabase();
    	
    	// Clearing the static field makes getReadable and getWritetable return false for this
    	// object until getInstance creates a new singleton.
    	instance = null;
    	context = null;
    	resultSet = null;
    	query = null;
    	sqliteDb = null; 
    }
    
    /**
     * Reads the shared static flag, so every object sees the same install outcome.
     */
    public boolean isInstallError() {
		return installError;
	}

	/**
	 * Writes the static flag, so the value affects every later initialize call, not just this
	 * object.
	 */
	public void setInstallError(boolean installError) {
		aGuideDatabase.installError = installError;
	}

	/**
	 * Returns the last handle opened by getReadable, getWritetable or loadWritableDatabase.
	 * Because most queries close that handle before returning, a caller should open it through
	 * loadWritableDatabase right before using it.
	 */
	public SQLiteDatabase getDatabase(){
    	return sqliteDb;
    }
    
    /**
     * Left empty because the tables and their rows come from the copied asset, so a fresh file
     * needs nothing created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
 
    }
 
    /**
     * Replaces the database instead of migrating it: the old file is deleted, the current asset is
     * copied in, and preferences are reset so the app reloads media and properties on its next
     * start.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   	     	
    	// The file to delete is located through the context's default database path for
    	// DATABASE_NAME.
    	File dbFile = context.getDatabasePath(DATABASE_NAME);
		dbFile.delete();
		try {
			copyDataBase(context, DATABASE_NAME);
			// These preference resets run only after the copy succeeded; if copyDataBase throws,
			// they are skipped and only installError is set.
			Preferences preferences = Preferences.getInstance(context);
			preferences.setMediaDownloaded(false);
			preferences.setPropertiesLoaded(false);
			preferences.setFirstTimeSliding(true);
			preferences.enableWhatsNews(false);
			// Tells initialize to stamp the new version onto the freshly copied file once this
			// open finishes.
			Constants.FLAG_UPDATE_DB = true;
		} catch (IOException e) {
			// On a failed copy the flag is set but the existing singleton stays in place.
			installError = true;
		}
    }
 
    /**
     * Closes only while the singleton exists and the shared handle is open, then lets the helper
     * release its own connection too.
     */
    @Override
    public synchronized void close() {
 
	    // The static handle is the one most recently opened by any method, so this closes
	    // whichever connection was last in use.
	    if(instance != null && sqliteDb.isOpen()) {
	    	sqliteDb.close();
	    	super.close();
	    }
 
	}
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDataBase(String databaseName) throws IOException {
    	copyDataBase(context, databaseName);
    }
    
    /**
     * Streams the named asset into MULTIUSER_DB_PATH plus the same name, replacing any file
     * already there. Called before the helper exists and from onUpgrade, so it is static and takes
     * the context explicitly.
     */
    private static void copyDataBase(Context aContext, String databaseName) throws IOException {
    	//Open your local db as the input stream
    	InputStream myInput = aContext.getAssets().open(databaseName);
    	// Path to the just created empty db
    	String outFileName = getDatabasePath(aContext, databaseName);
    	// The folder comes from the static path set by setDatabaseVersion, not from the context
    	// argument.
    	String folder = MULTIUSER_DB_PATH;
    	File file = new File(folder);
    	// Creates the databases folder on a first install; mkdirs returns false without throwing
    	// when the folder already exists, so the result is not checked.
    	file.mkdirs();
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the stream, which ends the loop. Example: a 2500-byte
    	// asset is written as chunks of 1024, 1024 and 452 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
    	myOutput.flush();
    	// Output is flushed and closed before the input, so the new file is complete on disk when
    	// the method returns.
    	myOutput.close();
    	myInput.close();
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDatabase(String databaseName){
    	return checkDatabase(context, databaseName);
    }
    
    /**
     * checkDB is only assigned when openDatabase returns normally; an SQLiteException for a
     * missing or unreadable file leaves it null, so the result is false.
     */
    public static boolean checkDatabase(Context aContext, String databaseName){
		SQLiteDatabase checkDB = null;
		try{
			String myPath =  getDatabasePath(aContext, databaseName);
			// Opened read-only so the check does not create an empty file at the path when none
			// exists.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		}catch(SQLiteException e){
			//database doesn't exist yet.
		}
		// Equivalent to checkDB != null; the handle itself has already been closed.
		return checkDB != null ? true:false;
	}
    
    /**
     * Get the database path
     */
    private String getDatabasePath(String databaseName){
    	return getDatabasePath(context, databaseName);
    }
    
    /**
     * The context argument is not used; the result is only the static folder followed by the given
     * name.
     */
    private static String getDatabasePath(Context aContext, String databaseName){
    	return MULTIUSER_DB_PATH + databaseName;
    }
    
    /**
     * Runs one raw statement on a writable handle and closes it afterwards. Because it opens its
     * own handle, any handle a caller opened just before is replaced and then closed here.
     */
    private void insertData(String query){
		if (getWritetable()) {
			sqliteDb.execSQL(query);
			sqliteDb.close();
		}
	}
    
    /**
     * Get the app title (localized guide) for a specific locale
     */
    public String getGuideName(String idioma) {
	    String guideName = "";
	     
	    // If several localized_guide rows match the designator, each loop pass overwrites the
	    // previous one, so the last row wins; with no match or no database the empty string is
	    // returned.
	    if (getReadable()) {
	    	query = "SELECT " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_NAME + " FROM " +
	    			LOCALIZED_GUIDE_TABLE_NAME + ", " + LANGUAGE_TABLE_NAME +
	    			" WHERE " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_FK_LANGUAGE + "=" +
	    				LANGUAGE_TABLE_NAME + "." + LANGUAGE_ID +
	    			" AND " + LANGUAGE_TABLE_NAME + "." + LANGUAGE_DESIGNATOR + "=?";
	     
	    	// String.valueOf turns a null designator into the text "null", so a null argument
	    	// matches no language rather than failing the bind.
	    	resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
	    	// On an empty cursor isAfterLast is already true after moveToFirst, so the loop below
	    	// is skipped and the default value is returned.
	    	resultSet.moveToFirst();
	     
	    	while (!resultSet.isAfterLast()) {
	    		guideName = resultSet.getString(0);
	    		
	    		resultSet.moveToNext();
	    	}
	     
	    	query = null;
	    	resultSet.close();
           	sqliteDb.close();
	    }
	     
	    return guideName;
	} 
    
    /**
     * Get the short name for a specific locale
     */
    public String getGuideShortName(String idioma) {
	    // Same lookup as getGuideName but reads short_name; also returns an empty string when
	    // nothing matches.
	    String guideShortName = "";
	     
	    if (getReadable()) {
	    	query = "SELECT " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_SHORT_NAME + " FROM " +
	    			LOCALIZED_GUIDE_TABLE_NAME + ", " + LANGUAGE_TABLE_NAME +
	    			" WHERE " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_FK_LANGUAGE + "=" +
	    				LANGUAGE_TABLE_NAME + "." + LANGUAGE_ID +
	    			" AND " + LANGUAGE_TABLE_NAME + "." + LANGUAGE_DESIGNATOR + "=?";
	     
	    	resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
	    	resultSet.moveToFirst();
	     
	    	while (!resultSet.isAfterLast()) {
	    		guideShortName = resultSet.getString(0);
	    		
	    		resultSet.moveToNext();
	    	}
	     
	    	query = null;
	    	resultSet.close();
           	sqliteDb.close();
	    }
	     
	    return guideShortName;
	} 

	// ---- from aGuideDatabase.2 ----
	
	
	public String getDefaultLanguage(String idiomaMovil) {
		// Returns the device language when the language table has a row with exactly that
		// designator, otherwise the guide's default_language. Example: languages es and en with
		// default es; device "en" returns "en", device "fr" returns "es". The match is
		// case-sensitive, so "EN" also falls back to "es".
		String idiomaDefecto = "", idioma;
		
		if (getReadable()) {
			// The guide table is read first so the default is ready if the scan below finds no
			// matching designator.
			query = "SELECT guide.default_language FROM guide";
			
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			
			while (!resultSet.isAfterLast()) {
				idiomaDefecto = resultSet.getString(0);
				resultSet.moveToNext();
			}
			
			resultSet.close();
			
			// Scans every language row; the first one equal to the device language ends the method
			// early.
			query = "SELECT language.designator FROM language";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			 
			while (!resultSet.isAfterLast()) {
				idioma = resultSet.getString(0);
				// On a match the cursor and handle are closed before returning, the same cleanup
				// the normal exit performs below.
				if (idioma.equals(idiomaMovil)) {
					idiomaDefecto = idioma;
					resultSet.close();
					
					query = null;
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
	 * Returns the guide's _id, or -1 when the guide table is empty or the database is unavailable;
	 * with several guide rows, the last one read wins.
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
	 * Returns api_id from the guide row, or null when there is no row or no database.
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

	/**
	 * Returns about entries as id and title pairs for the language, ordered by rank and then
	 * title. An empty list, never null, is returned when the database is unavailable.
	 */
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
	 * Returns null only when the database cannot be opened; an empty AboutInfo comes back when
	 * codigo has no row in that language.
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
				// A NULL url is stored as an empty string. Example: entry 4 with text and no url
				// gives that description and url "".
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
	 * Lists visible categories as id and name only, ordered by rank and name; the remaining item
	 * values are passed as null, null and 0.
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
	 * Lists visible categories that have at least one attraction in the language. For each
	 * category a second query counts attractions linked through category_attraction that also have
	 * a localized row in the same language as the category name.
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
				
				// COUNT(*) always returns exactly one row, so cont is reassigned for every
				// category and no count carries over from the previous one.
				String queryCount = "SELECT COUNT(*) FROM localized_category, category, category_attraction, " +
						"attraction, localized_attraction, language WHERE category._id=" + codEtiqueta +" AND " +
						"localized_category.fk_category=category._id AND category._id=category_attraction.fk_category AND " +
						"category_attraction.fk_attraction=attraction._id AND attraction._id=localized_attraction.fk_attraction AND " +
						"localized_attraction.fk_language=localized_category.fk_language AND " +
						"localized_category.fk_language=language._id AND language.designator=?";
				
				Cursor resultSetCount = sqliteDb.rawQuery(queryCount, new String[] { String.valueOf(idioma) });
				resultSetCount.moveToFirst();
				 
				while (!resultSetCount.isAfterLast()) {
					cont = resultSetCount.getInt(0);
					resultSetCount.moveToNext();
				}
				resultSetCount.close();
				
				// Example: category 1 with three localized linked attractions and category 2 with
				// none give a list holding only category 1, with count 3.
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
	 * Counts attractions that have a localized row in the language, whatever their category or
	 * visibility; 0 when the database is unavailable.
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
	 * Lists attractions linked to category ID through category_attraction, ordered by
	 * attraction_rank then name. GROUP BY on the localized name means two attractions with the
	 * same name yield one item. Each item carries id, name, icon, address, external icon URL and
	 * whether bundle_prepopulate equals 1.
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
			
			// Both branches of this check close the cursor and the handle; the empty branch just
			// skips the per-row lookups.
			if (resultSet.getCount() != 0) {
				resultSet.moveToFirst();
	
				while (!resultSet.isAfterLast()) {
					cod = resultSet.getInt(0);
					
					// Looks for the attraction's own icon image, rows flagged is_icon=1.
					String queryImgs = "SELECT image.url, image.external_url FROM attraction, " +
							"image WHERE attraction._id=" + cod + " AND attraction._id=image.fk_attraction AND " +
							"image.is_icon=1";
					
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					if (resultSetImgs.getCount() > 0) {
						 imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
		
						while (!resultSetImgs.isAfterLast()) {
							// Own icons get the "icon_" prefix, which the category fallback below
							// does not add. With several icon rows, each pass overwrites the last,
							// so the final row wins.
							imgAtraccion.setIcono("icon_" + resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));
							resultSetImgs.moveToNext();
						}
		
						atracciones.addAttractionItem(resultSet.getInt(0), resultSet.getString(1), imgAtraccion.getIcono(), resultSet.getString(2), imgAtraccion.getExternalUrlIcono(), resultSet.getInt(3)==1);
						// Each branch advances the outer cursor exactly once; a branch that
						// skipped moveToNext would repeat the same row forever.
						resultSet.moveToNext();
						
						resultSetImgs.close();
					}
					else {
						resultSetImgs.close();
						
						// No own icon: fall back to the category icon
						queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category " +
								"WHERE attraction._id=" + cod + " AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id";
						
						// This fallback lists every category the attraction is linked to,
						// unordered, so whichever row comes last supplies the icon.
						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
						
						imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
						
						while (!resultSetImgs.isAfterLast()) {
							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							// The category icon_url is stored both as the icon and as the external
							// icon URL.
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
	 * Lists attractions whose own fk_category is category ID, rather than those linked through
	 * category_attraction. The fourth value of each item is the localized category name; rows are
	 * ordered by attraction name ignoring case.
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
					
					// Own icon first; the fallback below reads the icon of the attraction's
					// fk_category category.
					String queryImgs = "SELECT image.url FROM attraction, image WHERE attraction._id=" + cod + " AND " +
							"attraction._id=image.fk_attraction AND image.is_icon=1";
					
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					if (resultSetImgs.getCount() > 0) {
						 imgAtraccion = new ImageList();
						
						resultSetImgs.moveToFirst();
		
						while (!resultSetImgs.isAfterLast()) {
							// The "icon_" prefix marks an attraction's own icon; category icons
							// are passed without it.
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
						
						
						// An attraction with no category match here leaves the ImageList empty,
						// and whatever getIcono returns for an empty list is used.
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
	 * Lists attractions linked to any of the given categories, de-duplicated by DISTINCT and by
	 * name. Each item's fourth value lists all the attraction's category names in category_rank
	 * order, not only the requested categories.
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
			
			// Builds the IN list from the ids; example {4, 7, 9} gives "IN (4, 7, 9)", with no
			// separator after the last id.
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
						
						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, " +
								"category, localized_category, language WHERE " +
								"attraction._id=" + cod + " AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"category._id=localized_category.fk_category AND localized_category.fk_language=language._id AND " +
								"language.designator=? ORDER BY category_attraction.category_rank";
						
						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[] { String.valueOf(idioma) });
						
						resultSetImgs.moveToFirst();
						
						// Names are appended with a trailing ", " and the last separator is cut
						// afterwards. Example: "Parks, Museums, " becomes "Parks, Museums".
						String cats = "";
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;
							resultSetImgs.moveToNext();
						}
						
						// With no category rows the string stays empty and substring is skipped,
						// which would otherwise get a negative end index.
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
						// This fallback keeps only the first-ranked category's icon via LIMIT 1,
						// unlike getDatosAttractionByCategoryAttractionList, which takes the last
						// of all linked categories.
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
	 * Returns true only when the join yields exactly one row. An attraction with markers on two
	 * maps gives a count of 2 and therefore false; one with no marker also gives false.
	 */
	public boolean existsMarkerFromAttraction(int idAttraction) {
		boolean existMarker = false;
		
		if (getReadable()) { 
			// Marker
			query = "SELECT 1 FROM attraction, marker " +
					"WHERE attraction._id=" + idAttraction + " AND attraction._id=marker.fk_attraction";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			// moveToFirst is not needed for getCount, which counts the rows regardless of
			// position.
			if (resultSet.getCount()== 1) {
				existMarker = true;
			}
			resultSet.close();
			sqliteDb.close();
		}
		
		return existMarker;
	}
	
	/**
	 * Lists every category with a name in the language, hidden ones included, ordered by rank and
	 * name, with an empty string as the third value.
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

	// ---- from aGuideDatabase.3 ----

	public boolean existsFeatured(){
		// Returns true when at least one visible attraction is featured.
		boolean ret=false;
		
		if(this.getReadable()){
			//Genera la consulta que comprueba si existen destacados
			query="SELECT COUNT(*) FROM attraction WHERE attraction.featured= 1";
			query+=" AND attraction.visible=1";
			
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();
			
			// COUNT(*) always yields one row, so reading column 0 right after moveToFirst is valid
			// even when nothing is featured.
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
	 * Lists visible attractions that belong to at least one category in the language. With
	 * featured true only featured ones are listed, in rank_featured order; otherwise all visible
	 * ones by name ignoring case. GROUP BY on the localized name collapses same-named attractions
	 * into one item.
	 */
	public AttractionList getDatosCategoryAttractionList(String idioma, boolean featured){
		AttractionList atracciones = new AttractionList();
		
		if(this.getReadable()){
			//Genera la consulta que nos devuelve las atracciones visibles en el idioma indicado
			if(featured){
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
			
			// The designator is bound directly here; a null idioma would make the bind throw
			// rather than turn into the text "null".
			this.resultSet = sqliteDb.rawQuery(query, new String[]{idioma});
			this.resultSet.moveToFirst();
			
			//Captura de datos de las distintas atracciones
			while(!this.resultSet.isAfterLast()){
				// pos is the attraction id used by the icon and category lookups for the current
				// row.
				int pos=this.resultSet.getInt(0);
				String queryImgs="SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos
						+" AND attraction._id=image.fk_attraction AND image.is_icon=1";
				Cursor resultSetImgs=sqliteDb.rawQuery(queryImgs, null);
				if(resultSetImgs.getCount()>0){
					//Buscamos el icono de la atraccion
					ImageList imgList=new ImageList();
					resultSetImgs.moveToFirst();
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
					
					// Fallback to the first-ranked category's icon; the cursor from the icon query
					// is closed before being replaced.
					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					
					ImageList imgList=new ImageList();
					
					resultSetImgs.moveToFirst();
					//Buscamos la imagen par la atraccion seleccionada
					
					while (!resultSetImgs.isAfterLast()){
						imgList.addImageItem(resultSetImgs.getString(0));
						imgList.setIcono(resultSetImgs.getString(0));
						// The category icon_url is used both as icon and as external URL, so a
						// caller cannot tell a local file from a remote one here.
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
	 * Fills one AttractionInfo per localized row of attraction id; with one row in that language
	 * it is written once. Returns null only when the database cannot be opened, and an empty
	 * AttractionInfo when no row matches.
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
			
			// Created before the loop so a missing translation still yields a non-null, empty
			// object.
			info= new AttractionInfo();
			this.resultSet.moveToFirst();
			
			while(!this.resultSet.isAfterLast()){
				String direccionCompleta;
				
				// The id argument, not the cursor, drives the image and map lookups.
				int pos=id;
				String queryImgs="SELECT image._id, image.url, image.is_icon FROM attraction, image WHERE attraction._id="+pos
						+" AND attraction._id=image.fk_attraction ORDER BY image.rank";
				Cursor resultSetImgs=sqliteDb.rawQuery(queryImgs, null);
				ImageList imgList=new ImageList();
				
				//Busco las imagenes
				if(resultSetImgs.getCount()>0){
					resultSetImgs.moveToFirst();
					
					while (!resultSetImgs.isAfterLast()) {
						// Non-icon images become the gallery in image.rank order; icon rows are
						// skipped.
						if(resultSetImgs.getInt(2)!=1){
							imgList.addImageItem(resultSetImgs.getString(1));
						}
						resultSetImgs.moveToNext();
					}
					// A gallery containing only icons is replaced by null instead of an empty
					// list, matching the no-image branch below.
					if(imgList.getCount()==0){
						imgList=null;
					}
					
					// Defaults for NULL columns: address " ", url "", phone "-", email null. The
					// no-image branch repeats the same rules.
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
					info.setImagenes(imgList);
				} 
				else{
					
					// Same field mapping as above, but the gallery is set to null because the
					// attraction has no image rows at all.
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
				// Lists general maps, those with fk_attraction 0 or NULL, on which this attraction
				// has a marker. Maps owned by the attraction itself come from
				// getMapsFromAttraction.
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
					info.setMapList(null);
				}

				resultSetImgs.close();
				
				// One pass per localized row; with one translation the loop ends after this
				// advance.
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

	/**
	 * Returns maps not tied to any attraction, where fk_attraction 0 and NULL both mean none. Each
	 * item gets url, level and id, with null as the fourth value.
	 */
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
	
	/**
	 * Returns the maps whose fk_attraction is IDAtrac, the attraction's own maps; an empty list
	 * when there are none.
	 */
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
	
	/**
	 * True when any map row names this attraction as its owner.
	 */
	public boolean existsMapsFromAttraction(int IDAttrac){
		boolean existsMaps=false;
		//Abrimos la base de datos
		if(this.getReadable()){
			//Genera la consulta que comprueba si la atraccion tiene mapas propios
			query="SELECT 1 " +
					" FROM map WHERE map.fk_attraction="+IDAttrac;
			
			this.resultSet = sqliteDb.rawQuery(query, null);
			this.resultSet.moveToFirst();

			// The flag is set on the first row; further rows leave it true.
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
	 * True when at least one general map exists, using the same fk_attraction 0-or-NULL test as
	 * getGeneralMaps.
	 */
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
	 * Returns markers on map idMap with their attraction's localized name, sorted by x offset and
	 * then y offset, both ascending. Attractions without a name in the language are left out.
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
			
			// The getCount check only skips the loop; the cursor and handle are closed in both
			// cases.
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
	 * Same as the two-argument version, but the map must also belong to idAtrac through
	 * map.fk_attraction, so general maps yield nothing here.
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
	
	/**
	 * Returns rate descriptions and admission values in the language, in rate.rank order.
	 * admission is read as text here, while the JSON variant reads it as a float.
	 */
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
			// The empty list created at the top is discarded and replaced by one sized to the row
			// count.
			rates= new RateList(resultSet.getCount());
			this.resultSet.moveToFirst();
			
			while(!this.resultSet.isAfterLast()){
				// The rate description is localized while admission comes from the rate row, so
				// every language shows the same admission for a rate.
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
	
	/**
	 * Returns the lines of schedules valid today: start on or before CURRENT_DATE and end on or
	 * after it, or no end at all. CURRENT_DATE is SQLite's UTC date in YYYY-MM-DD form, so stored
	 * dates must use that form to compare correctly.
	 */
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
			
			// Lines with a Monday flag set sort first, then by Tuesday and so on, then by start
			// hour. Example: with 1/0 flags, a Monday-to-Friday line sorts before a
			// Saturday-and-Sunday line.
			query+="AND schedule._id=schedule_line.fk_schedule ORDER BY schedule_line.monday DESC, " +
					"schedule_line.tuesday DESC, schedule_line.wednesday DESC, schedule_line.thursday DESC, " +
					"schedule_line.friday DESC, schedule_line.saturday DESC, schedule_line.sunday DESC, " +
					"schedule_line.start_hour ASC";

			this.resultSet = sqliteDb.rawQuery(query, null);
			
			schedule.cleanList();
			// Rebuilt with the row count and the language; for each row getDayTimes turns the
			// seven day flags, and getTime the two hours, into the stored entry.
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
	 * Returns {latitude, longitude} for the attraction. The array stays {0.0, 0.0} when the
	 * attraction is missing or the database is unavailable, which a caller cannot tell apart from
	 * stored zero coordinates.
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
	public String getMapAttractionItem(int attractionID){
		// Returns the id_maps text of the attraction, or null when the row is missing or the value
		// is NULL.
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

	// ---- from aGuideDatabase.4 ----

	

	public AttractionList getSubAttractionsFromAttraction(int id, String idioma) {

		// Lists child attractions, those whose fk_attraction column holds the parent id, with
		// their localized name and the localized name of their own fk_category category. The
		// language is written into the SQL as a quoted literal rather than bound.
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
				// Own icon rows first; otherwise the child's fk_category category icon is used, in
				// the else branch.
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
					// The icon cursor is closed before being replaced by the category lookup.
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

	
	/**
	 * True when at least one child attraction of id has a category named in the language.
	 */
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

		// Lists the distinct categories of the child attractions of id, grouped by localized name
		// and sorted by that name ignoring case.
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
				// Counts children of id in this category that also have a localized row in the
				// same language; COUNT(*) returns one row, so count is always assigned.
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
	
	
	/**
	 * Lists child attractions of IDAttrac whose own category is ID, with icon, external icon URL
	 * and bundle flag, sorted by name ignoring case.
	 */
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
			// The empty case closes early; the non-empty branch closes the same resources after
			// the loop.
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
						// Fallback to the child's fk_category icon, which is also used as the
						// external icon URL.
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
	
	/**
	 * Appends one notification row; the three values are bound in order title, text, time, so the
	 * date argument ends up in the time column.
	 */
	public void insertNotification(String date, String title, String desc){

		// _id is inserted as NULL and the table name is written as a quoted identifier.
		String query = "insert into 'notification' (_id, title, text, time) " +
				"values (NULL, ?, ?, ?)";
		if(getWritetable()) {
			sqliteDb.execSQL(query, new Object[] {title, desc, date});
			sqliteDb.close();
		}
	}
	
	/**
	 * Returns notifications with the highest _id first; each item gets time, title and text in
	 * that order.
	 */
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
	
	/**
	 * Opens the shared handle for writing through the singleton, not necessarily this object. It
	 * returns false only when no singleton exists, which is the signal every caller uses to skip
	 * its work.
	 */
	private boolean getWritetable()
	{
		boolean result = false;
		if(instance!=null)
		{
			// The handle is replaced on every call, so any handle opened earlier by another method
			// is no longer referenced here.
			sqliteDb = instance.getWritableDatabase();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Read counterpart of getWritetable, with the same rule: false only when no singleton exists.
	 */
	private boolean getReadable()
	{
		boolean result = false;
		if(instance!=null)
		{
			// SQLiteOpenHelper may hand back its writable connection here, so a handle from this
			// call is not guaranteed to be read-only.
			sqliteDb = instance.getReadableDatabase();
			result = true;
		}
		return result;
	}
	
	public void dropDatabase() {
	}
	
	/**
	 * Static so it can be called without an instance; closes the last handle any method opened.
	 */
	public static void closeDatabase() {
		sqliteDb.close();
	}

	/**
	 * Sets one column of the row with _id=ID to a numeric value; the table name is quoted as an
	 * identifier and the column name is written as given.
	 */
	public void updatesImageFromTable(String tabla, String attribute, int url, int ID) {

		if(getWritetable()){
			// insertData opens its own writable handle and closes it after the statement.
			insertData("UPDATE '"+tabla+"' SET "+ attribute + "=" + url + " WHERE _id="+ID);

			sqliteDb.close();
		}
	}

	/**
	 * The value is written into the statement exactly as passed, with no quotes added, so text
	 * values must already arrive quoted, for example "'img_3.png'" rather than "img_3.png".
	 */
	public void updatesImageFromTable(String tabla, String attribute, String url, int ID) {

		if(getWritetable()){
			insertData("UPDATE '"+tabla+"' SET "+ attribute + "=" + url + " WHERE _id="+ID);

			sqliteDb.close();
		}
	}

	/**
	 * Returns every panorama side of the attraction with its local url, side name and external
	 * url, in table order.
	 */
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

	/**
	 * True when the attraction has at least one panorama row.
	 */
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
		// Builds the ARList from attractions with a localized name in the language, sorted by name
		// ignoring case. Each item gets id, name, category names, the raw image value, the icon
		// name, {latitude, longitude} and 0.
		ARList ARatracciones = new ARList();
		if(getReadable()) {
			// Any exception inside the loop is printed and the items added so far are returned;
			// the close calls below are then skipped.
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
							// imgAtraccion keeps the raw url of the last icon row, while icon adds
							// the "icon_" prefix and stays null when that url is NULL.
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

						// pos is reused as the id; the coordinates are read from columns 2 and 3
						// of the outer cursor.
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
						// Fallback: the first-ranked category's icon via LIMIT 1, passed without
						// prefix as both the raw image and the icon.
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
		// These wrappers delegate to the favourites database. When it is missing, list results are
		// null and addFavouriteItem and existsFavourite return true.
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


	// ---- from aGuideDatabase.5 ----
	/**
	 * Clase con los métodos necesarios para recuperar los datos de base de datos
	 * */

	//Gestiona la lista de atracciones favoritas

	public AttractionList getDatosCategoryAttractionByFavouriteList(String idioma) {

		// checkFavourites runs before getReadable because its existsAttractionID calls open and
		// close the shared handle and replace resultSet; running it later would close the handle
		// this method is reading.
		checkFavourites();
		// create anyway, the list is populated later on
		final AttractionList atracciones = new AttractionList();

		if(getReadable()) {
			//Primero obtenemos los ids de las atracciones favoritas
			final int[] favouriteIds = selectAllFavourites();
			// With no favourites store the list stays empty. One query runs per favourite id, so
			// items appear in the stored favourites order; each query only sorts its own rows.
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
					// GROUP BY on the name means a favourite yields at most one item per distinct
					// localized name.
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
						// Same icon rule as the other builders: own icon prefixed with "icon_",
						// otherwise the first-ranked category icon.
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
							// The empty icon cursor is closed before the category fallback
							// replaces it.
							resultSetImgs.close();
							resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
							final ImageList imgAtraccion = new ImageList();
							resultSetImgs.moveToFirst();
							while(!resultSetImgs.isAfterLast()){
								imgAtraccion.addImageItem(resultSetImgs.getString(0));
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
				query = null;
				resultSet.close();
				sqliteDb.close();
			}
		}
		return atracciones;
	}

	public AttractionsJSON getDatosJSONCategoryAttractionByFavouriteList(String idioma) {

		// Same flow as getDatosCategoryAttractionByFavouriteList, but builds AttractionsJSON items
		// and reads coordinates and the featured flag as well.
		checkFavourites();
		// create anyway, the list is populated later on
		final AttractionsJSON atracciones = new AttractionsJSON();

		if(getReadable()) {
			//Primero obtenemos los ids de las atracciones favoritas
			final int[] favouriteIds = selectAllFavourites();
			if(favouriteIds!=null) {
				for (int i=0; i<favouriteIds.length; i++) {
					// category_attraction is LEFT JOINed, so a favourite is listed when it has a
					// localized name and some category is named in the language, even if it is
					// linked to no category itself.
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
							// Only the external icon URL goes into the item; the local "icon_"
							// name built above is not passed. The longitude column (4) is passed
							// before the latitude column (3), the order the other JSON builders
							// here use too.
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
							// The fallback reads the category's own external icon URL as a second
							// column, unlike the list variant, which reuses icon_url.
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
		// Without a favourites database there is nothing to reconcile.
		if (favouritesDatabase == null) {
			// actually nothing else should be done
			return;
		}
		int[] favouriteIds = favouritesDatabase.selectAllFavourites();
		if(favouriteIds == null) {
			// actually nothing else should be done
			return;
		}
		// Removes stored favourites whose attraction id no longer exists in the guide, for example
		// one dropped when the asset was replaced. Each existsAttractionID call opens and closes
		// the shared handle.
		for(int i=0; i<favouriteIds.length; i++) {
			if (!existsAttractionID(favouriteIds[i])) {
				favouritesDatabase.deleteFavouriteItem(favouriteIds[i]);
			}
		}
	}

	/**
	 * Returns the favourite ids as a Vector straight from the favourites database.
	 */
	public Vector<Integer> getAllFavoritesIds() {
		return favouritesDatabase.selectAllFavouritesIds();
	}

	public boolean getShowAllAttractions() {
		// True when browse_all_attractions is 1; with several guide rows the last one decides, and
		// false is returned without a database.
		boolean showAll = false;
		if(getReadable()) {
			query = "SELECT guide.browse_all_attractions FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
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

	public MenuList getMenuOrderFromGuide(String lang) {
		// Returns menu items that have a label in lang, in menu_item.rank order, each with its
		// icons for every density.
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
				// The item is added before its icons are read, because addMenuIcon is called on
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
					// The six columns are the five density icons followed by the icon state.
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

	public boolean loadDefaultDashboardOrder(String idIdioma) {
		// Compares fk_language directly with idIdioma, so it expects a language id passed as text,
		// not a designator. Returns true when no menu item has a label for that id, false as soon
		// as one does.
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

	public MenuList getCustomizedMenuFromGuide(String lang) {
		// Two passes: first every menu item by rank with its icons, then the labels for lang in
		// the same rank order, assigned by position. The list is then sorted with
		// MenuItemSectionComparator.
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
			resultSet.close();
			// The first cursor is closed before this second query replaces resultSet.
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
			// Label row i goes to the i-th item added in the first pass, so titles line up only
			// when each menu item has exactly one label in lang.
			int i=0;
			while(!resultSet.isAfterLast()){
				menuList.getMenuItem(i).setTitulo(resultSet.getString(0));
				resultSet.moveToNext();
				i++;
			}

			Collections.sort(menuList.getMenuList(), new MenuItemSectionComparator());

			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return menuList;
	}

	public String getTitleFromMenuItem(String type, String lang) {
		// Returns the label of the menu item of this type in lang, or null when none exists.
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
			// Both values are bound: the designator first, then the type.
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
		String[] backgrounds = null;
		if(getReadable()) {
			query = "SELECT guide.bg_portrait, guide.bg_landscape FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			// Allocated only after the database opened, so the unavailable case returns null just
			// like a missing portrait.
			backgrounds = new String[2];
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()){
				backgrounds[0] = resultSet.getString(0);
				backgrounds[1] = resultSet.getString(1);
				resultSet.moveToNext();
			}
			// Example: portrait "bg1.png" with no landscape gives {"bg1.png", null}; an empty
			// portrait gives null even when a landscape is stored.
			if(backgrounds[0] == null || backgrounds[0].equals(""))
				backgrounds = null;
			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		return backgrounds;
	}

	public boolean isPushEnabled() {
		// True when push_enabled is 1; any other value, no guide row or no database gives false.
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

	public boolean isEncriptationEnabled() {
		// True when the guide's encryption column is 1, false otherwise, including when no guide
		// row exists.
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


	// ---- from aGuideDatabase.6 ----


	public boolean isADSEnabled() {
		// True when ads_enabled is 1; with several guide rows the last one decides.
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
		// True when maps_enabled is 1 in the guide row.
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
		// True when connexion_mode_enabled is 1 in the guide row.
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

	public int getDefaultConnexionMode() {
		// Returns the stored connexion_mode_default value, or 0 when there is no guide row or no
		// database.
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

	public boolean isMenuItemEnabled(String menu_item) {
		// True when a visible menu item of the given type exists; hidden items count as disabled.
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

	public boolean existsAttractionID(int id) {
		// True when any attraction row has this id, visible or not; checkFavourites relies on it.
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

	public String getLocalMapPath() {
		// Returns the guide's mbtiles_path, or null when unset or the database is unavailable.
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

	public boolean existsLocalMapPath() {
		// True only for a non-null, non-empty mbtiles_path; an empty string counts as no local
		// map.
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

	public PropertiesItem getAppProperties() {

		// Returned even when the database is unavailable, holding only the defaults of a new
		// PropertiesItem.
		PropertiesItem prop = new PropertiesItem();

		if (getReadable()) {
			// Reads the guide and its theme in one statement; the LEFT JOIN keeps the guide row
			// when fk_theme matches no theme, leaving the theme columns NULL. Columns 0 to 4 are
			// 0/1 flags, 5 the default connection mode, 6 and 7 the two keys, 8 the bundle image
			// setting, 9 a flag and 10 the about URL.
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

				// Columns 5 and 8 are read as plain integers, not flags.
				prop.setDefConnMode(resultSet.getInt(5));
				prop.setAdmobKey(resultSet.getString(6));
				prop.setGmapsKey(resultSet.getString(7));
				prop.setBundleConfig(resultSet.getInt(8));

				if (resultSet.getInt(9) == 1)
					prop.setHideDownloadContent(true);
				else
					prop.setHideDownloadContent(false);

				// A NULL about URL leaves the property at its default rather than overwriting it
				// with null.
				if (resultSet.getString(10) != null)
					prop.setAboutUsHtmlUrl(resultSet.getString(10));

				// The theme setters below all act through getThemeItem, so addThemeItem is called
				// first for each guide row.
				prop.addThemeItem();
				// theme._id is read as a string and handed to setTheme; it is null when the guide
				// has no theme.
				prop.getThemeItem().setTheme(resultSet.getString(11));
				prop.getThemeItem().setItemCSS(resultSet.getString(12));
				prop.getThemeItem().setPrimaryTextColor(resultSet.getString(13));
				prop.getThemeItem().setSecondaryTextColor(
						resultSet.getString(14));
				prop.getThemeItem().setBackgroundColor(resultSet.getString(15));
				prop.getThemeItem().setInfoCSS(resultSet.getString(16));
				// Only the stored value 1 marks the background image as a plain color.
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

	public int getTotalSizeImgs() {
		// Returns img_size from the guide row, 0 when absent.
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
		// Returns offline_map_size from the guide row, 0 when absent.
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

	public String getImageExternalUrlFromLocalName(String nameImage) {
		// Maps a local image file name back to its external_url; when several images share that
		// name, the last row wins, and null means no match.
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
		// Same lookup as getImageExternalUrlFromLocalName, over the panorama table.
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

		// Returns the attraction's audios in rank order, picking per row either the localized file
		// or the base file.
		AudioList audioList = new AudioList();

		if (getReadable()) {
			// The LEFT JOINs produce one row per audio and localization, plus one row with NULL
			// localization columns for an audio that has none.
			query = "SELECT audio._id AS audio_id, audio.url AS audio_url, localized_audio._id AS loc_audio_id, localized_audio.url AS loc_audio_url, language.designator FROM audio LEFT JOIN localized_audio ON localized_audio.fk_audio=audio._id LEFT JOIN attraction ON audio.fk_attraction=attraction._id LEFT JOIN language ON localized_audio.fk_language=language._id WHERE audio.fk_attraction=attraction._id AND attraction._id="
					+ _id + " ORDER BY audio.rank";
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {
				// A row is kept when it has no language or its designator equals idioma ignoring
				// case. Example: audio 5 with en and es localizations and idioma "ES" yields only
				// the es row.
				if (resultSet.getString(4) == null
						|| (resultSet.getString(4) != null && resultSet
								.getString(4).equalsIgnoreCase(idioma))) {
					// The localized url wins when present; otherwise the base audio url is used.
					// Example: an audio with no localization yields its own url.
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

	public boolean existsAudios(int id, String idioma) {
		// True when the attraction has an audio localized in the language or, failing that, any
		// audio at all.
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

			// The second query only runs when no localized audio matched.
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

			sqliteDb.close();
		}

		return existsAudios;
	}

	/**
	 * Opens the shared handle for writing and leaves it open. The caller fetches it with
	 * getDatabase and passes it to the handle-taking helpers below, which neither open nor close
	 * anything.
	 */
	public boolean loadWritableDatabase() {
		return getWritetable();
	}

	/**
	 * Skips the call when there are no values, because SQLiteDatabase.update throws
	 * IllegalArgumentException for empty values.
	 */
	public void updateValuesFromTable(SQLiteDatabase db, String table,
			ContentValues contentValues, String key, String[] arg) {
		if (contentValues.size() != 0)
			db.update(table, contentValues, key, arg);
	}

	/**
	 * Returns -1 for empty values; otherwise insert returns the new row id, or -1 when the insert
	 * fails.
	 */
	public long insertData(SQLiteDatabase db, String tabla,
			ContentValues contentValues) {
		long result = -1;
		// The null column hack "NULL" is only consulted by insert when the values are empty, a
		// case this method answers before calling it.
		if (contentValues.size() == 0)
			result = -1;
		else
			result = db.insert(tabla, "NULL", contentValues);

		return result;
	}

	/**
	 * Decides between update and insert for a row keyed by _id. True only when exactly one row has
	 * the key; no row or more than one both give false. Example: category 5 present once gives
	 * true.
	 */
	public boolean isUpdateSentence(SQLiteDatabase db, String table, int id) {

		boolean isUpdate = false;

		// "_ID" matches the _id column because SQLite column names are not case-sensitive.
		query = "SELECT 1 FROM " + table + " WHERE _ID = " + id;
		resultSet = db.rawQuery(query, null);
		resultSet.moveToFirst();
		if (resultSet.getCount() == 1)
			isUpdate = true;

		resultSet.close();
		return isUpdate;
	}

	/**
	 * Same test with a caller-chosen key column.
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
	 * Composite-key variant: both integer keys must match, and true still requires exactly one
	 * row.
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
	 * Like the composite variant, but the second key is bound as text.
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
	 * Returns the _id of the language with this designator, 0 when none matches; uses the caller's
	 * handle without closing it.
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

	public AttractionItem getAttractionDataFromNM(int m, String idioma) {

		// The item comes back empty when the id has no localized row or the database is
		// unavailable.
		AttractionItem atraccion = new AttractionItem();

		if (getReadable()) {
			// The loop writes into one AttractionItem, so if several rows match, the values of the
			// last row are kept.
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

				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

				if (resultSetImgs.getCount() > 0) {
					ImageList imgList = new ImageList();
					// buscamos los datos de la imagen del icono
					resultSetImgs.moveToFirst();
					while (!resultSetImgs.isAfterLast()) {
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
					if (!cats.equals(""))
						cats = cats.substring(0,
								cats.length() - separator.length());

					// Fills id, title, icon and the comma-joined category names from this row.
					atraccion.setId(resultSet.getInt(0)); // indice
					atraccion.setTitulo(resultSet.getString(1)); // titulo
					atraccion.setIcon(imgList.getIcono()); // imagen del
					// icono
					atraccion.setCategoria(cats);
					resultSet.moveToNext();
					resultSetImgs.close();
				} else {
					// Fallback to the first-ranked category icon, stored without the "icon_"
					// prefix.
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
	 * Returns base_url_games, with an empty string normalized to null.
	 */
	public String getBaseUrl() {

		// Also returns null when the database is unavailable or the guide row is missing.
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
		
		// Example: a stored "" becomes null, so callers only need a null check.
		if (baseUrl != null && baseUrl.equals(""))
			baseUrl = null;
		
		return baseUrl;

	}

	public ShoppingDatabase getShoppingDatabase() {
		return shoppingDatabase;
	}

	// ---- from aGuideDatabase.7 ----
	
	public GuideMenuList getCustomizedMenuFromMultiGuide(String idioma){
		// One entry per guide with a localized name in the language, ordered by guide._id; each
		// gets id, api_id and name, plus null.
		GuideMenuList listaGuias = new GuideMenuList();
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
        	sqliteDb.close();
        }
        return listaGuias;
     }
	
	public AttractionJSON getAttractionJSONDataFromNM(int id, String idioma){
		// Returned empty when no localized row matches or the database is unavailable.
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
        		// Unlike getAttractionDataFromNM, the icon here is the image's external_url,
        		// without the "icon_" prefix.
        		queryImgs = "SELECT image.external_url FROM attraction, image WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction AND image.is_icon=1";
        		resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
        		
        		if(resultSetImgs.getCount()>0){
        			obtenerImagenIcono = new ImageList();
        			resultSetImgs.moveToFirst();
            		while(!resultSetImgs.isAfterLast()){
            			// With several icon rows the last external URL wins.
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
		        	while(!resultSetImgs.isAfterLast()){
		        		cats += resultSetImgs.getString(0);
		        		cats += separador;
		        		resultSetImgs.moveToNext();
		        	}
		        	if(!cats.equals(""))
		        		cats = cats.substring(0, cats.length()-separador.length());
		        	
		        	atraccion.setId(resultSet.getInt(0));
                    atraccion.setName(resultSet.getString(1));
                    atraccion.setIconUrl(obtenerImagenIcono.getIcono());
                    atraccion.setCategories(cats);
                    resultSet.moveToNext();
                    resultSetImgs.close();
        			
        		} else{
        			// Fallback to the first-ranked category icon_url.
        			queryImgs = "SELECT category.icon_url FROM attraction, category_attraction, category WHERE attraction._id="+pos+
     	    	    		" AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id" +
     	    	    		" ORDER BY category_attraction.category_rank LIMIT 1";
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
	
     public AttractionJSON getMasInfoAttractionList(AttractionJSON attItem, String idioma, int id){
    	 // Fills details into the caller's item and returns it; a null item or an unavailable
    	 // database returns the argument untouched.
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
    	        // Reads every image of the attraction in rank order; only non-icon rows become
    	        // medias.
    	        String queryImgs = "SELECT image._id, image.url, image.is_icon, image.external_url FROM attraction, image" +
    	        		" WHERE attraction._id="+pos+
    	        		" AND attraction._id=image.fk_attraction ORDER BY image.rank";
    	        resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
    	        MediasJSON obtenerImagenes = new MediasJSON();
    	        
    	        if(resultSetImgs.getCount()>0){
    	        	resultSetImgs.moveToFirst();
    		    	while(!resultSetImgs.isAfterLast()){
    		    		 // Medias are built from external_url, column 3, rather than the local
    		    		 // file name.
    		    		 if(resultSetImgs.getInt(2)!=1) //si no es icono lo obtenemos
    		    			 obtenerImagenes.addMediaItem(resultSetImgs.getString(3));
    		    		resultSetImgs.moveToNext();
    		    	}
    	    	    // A media list with no entries is replaced by null, as in the branch without
    	    	    // images.
    	    	    if(obtenerImagenes.getCount() == 0  ){
    	    		    obtenerImagenes = null;
    	    	    }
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

      public AttractionJSON getRatesAttractionList(AttractionJSON attItem, int attractionID, String idioma){
    	  // Adds the attraction's rates in the language to attItem; a null item or no database
    	  // leaves it unchanged.
    	  if(getReadable() && attItem!=null){
          	query = "SELECT localized_rate.description, rate.admission FROM language, localized_attraction, " +
          			"attraction, rate, localized_rate WHERE language.designator=? AND language._id=localized_attraction.fk_language" +
          			" AND localized_attraction.fk_attraction=attraction._id AND attraction._id="+attractionID+" AND " +
          			"localized_rate.fk_language=localized_attraction.fk_language AND localized_rate.fk_rate=rate._id AND " +
          			"rate.fk_attraction=attraction._id ORDER BY rate.rank";
          	resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
          	// Stays null when there are no rate rows, and setRates then receives null.
          	RatesJSON ratesJSON = null;
          	if(resultSet.getCount()>0){
          		ratesJSON = new RatesJSON();
          	}
          	resultSet.moveToFirst();
          	while(!resultSet.isAfterLast()){
          		// The loop only runs when rows exist, so ratesJSON has been created before this
          		// call. admission is read as a float.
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
      public AttractionJSON getScheduleAttractionList(AttractionJSON attItem, int attractionID, String idioma){
    	  // Same date filter and day ordering as getScheduleAttractionList, but the result goes
    	  // into attItem.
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
              // Null with no valid schedule line; the loop cannot reach it in that case because
              // the cursor is empty.
              SchedulesJSON scheduleJSON = null;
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

      public AttractionJSON getPanoramaAttractionList(AttractionJSON attItem, int attractionID){
    	  // Maps each panorama side of the attraction to its external URL on attItem; the local
    	  // url column is not used.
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
          		// Created only when rows exist, so this call is reached only with a non-null
          		// object.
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
       * Deletes on the caller's handle with bound where arguments; the handle is not closed here.
       */
      public void deleteValuesFromTable(SQLiteDatabase sqliteDB, String tablename, String where, String[] whereArgs){
      	sqliteDB.delete(tablename, where, whereArgs);
  	   }
      
      public boolean existAbout(int idAbout){
        	boolean existeAbout = false;
            if(getReadable()){
                    // Because guide is in the FROM list, a match also needs at least one guide
                    // row.
                    query = "SELECT  about._id FROM about, guide WHERE about._id= '"+idAbout+"'";
                    resultSet = sqliteDb.rawQuery(query, null);
                    resultSet.moveToFirst();
                    if(resultSet.getCount()>0) existeAbout =true;
                    query = null;
                    resultSet.close();
                    
            }
            return existeAbout;
        }
      
      public Vector<Integer> getInfosID(String idioma){
    	  // Ids follow the same rank and title order as getDatosAboutList, so positions match
    	  // between the two.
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
      
      public void showDatosInfos(){
    	  // Logs each about id and rank at verbose level under the tag "Cache"; returns nothing.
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
    	  // Ids of every category named in the language, hidden ones included, in rank and name
    	  // order.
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
      
      
      public Vector<Integer> getSubCategoriesID(String idioma, int idCat) {
    	  // Ids of the subcategories whose fk_category is idCat, in rank and name order.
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
       * True when a category with this id exists.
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
    	  // Logs each category id and rank at verbose level under the tag "Cache".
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
      
      public Vector<Integer> getIDAttractionsByCategory(int idCategory, String idioma){
    	  Vector<Integer> listaAtracciones = new Vector<Integer>();
        if(getReadable()){
             
      	    // Ids of attractions linked to idCategory with a name in the language, ordered by
      	    // attraction_rank and then category_rank.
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
      * Logs every attraction id with its rank_featured, in that order, under the tag "Cache".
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
      
     

	// ---- from aGuideDatabase.8 ----
	/*
	 * Query methods that read about entries, attractions, categories and featured attractions
	 * from the local SQLite database.
	 */


	// Database Fields



	/************* ABOUT Methods *************/

	public InfosJSON getDatosInfosJSON(String idioma){
		// Returns about entries in rank and title order, each with its id, title, a link or text,
		// and a flag telling which it is.
		InfosJSON aboutlist = new InfosJSON();

		if(this.getReadable()){
			query = "SELECT about._id, localized_about.title, "+
					"localized_about.url, localized_about.text "+
					"FROM about, localized_about, language "+
					"WHERE about._id=localized_about.fk_about AND localized_about.fk_language=language._id AND " +
					"language.designator=? "+
					"ORDER BY about.rank, localized_about.title";

			// The language is bound as a parameter instead of being concatenated into the SQL
			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();


			while (!resultSet.isAfterLast()) {
				String extUrl = "";
				boolean isExtUrl = false;
				// A stored url is preferred and flagged true; otherwise the text column is passed
				// with false. Example: an entry with a url gives (url, true), one with only text
				// gives (text, false).
				if(resultSet.getString(2) != null){
					extUrl = resultSet.getString(2);
					isExtUrl = true;
				}else{
					extUrl = resultSet.getString(3);
					isExtUrl = false;
				}        		

				aboutlist.addAboutItem(resultSet.getInt(0),resultSet.getString(1),extUrl, isExtUrl);

				resultSet.moveToNext();
			}			

			query = null;
			resultSet.close();
			sqliteDb.close();

		}	

		return aboutlist;	
	}

	/************* END ABOUT Methods *************/


	/************* CATEGORIES Methods *************/


	public void showDatosAttractionsFromCategory(int catId, String idioma){		

		// Logs the attraction ids of catId named in the language, in rank order, under the tag
		// "Cache".
		if(this.getReadable()){

			query = "SELECT attraction._id "+		    	
					"FROM attraction, category_attraction, category, localized_attraction, language "+
					"WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND "+
					"category_attraction.fk_category="+catId+" AND localized_attraction.fk_attraction=attraction._id AND " +
					"fk_language=language._id AND language.designator=? "+
					"ORDER BY category_attraction.attraction_rank, category_attraction.category_rank";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {				
				Log.v("Cache", "attraction_id: "+resultSet.getInt(0));
				resultSet.moveToNext();
			}

			query = null;
			resultSet.close();	

		}

	}	

	public boolean existAttractionFromCategory(int idCategory, int idAttraction) {		
		// True when attraction idAttraction is linked to category idCategory through
		// category_attraction.
		boolean existAttraction = false;		

		if(this.getReadable()){

			query = "SELECT  attraction._id "+
					"FROM attraction, category, category_attraction "+
					"WHERE category._id= \'"+idCategory+"\' "+
					"AND category._id=category_attraction.fk_category "+
					"AND category_attraction.fk_attraction=attraction._id "+
					"AND attraction._id=\'"+idAttraction+"\'";

			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();

			if(resultSet.getCount() > 0){
				existAttraction = true;
			}

			query = null;		
			resultSet.close();

		}	

		return existAttraction;		
	}


	public int getRankFromCategory(int catId){		

		// Returns the stored rank of the category, 0 when it is missing.
		int rank = 0;

		if(this.getReadable()){

			query = "SELECT category.rank "+
					"FROM category "+
					"WHERE category._id=\'"+catId+"\'";

			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();

			while (!resultSet.isAfterLast()) {        		
				rank = resultSet.getInt(0);
				resultSet.moveToNext();
			}			

			query = null;
			resultSet.close();
		}

		return rank;
	}	

	public AttractionsJSON getDatosAttractionByCategoryAttractionJSON(int catId, String idioma){

		// Lists attractions linked to catId with a name in the language, without a visibility
		// filter, grouped by name and ordered by attraction_rank then name.
		AttractionsJSON atracciones = new AttractionsJSON();

		if(this.getReadable()){

			// Columns: id, name, address, bundle flag, latitude, longitude, featured.
			query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, attraction.address, "+
					"attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, attraction.featured "+						
					"FROM attraction, category_attraction, category, localized_attraction, language "+
					"WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND "+
					"category_attraction.fk_category="+catId+" AND localized_attraction.fk_attraction=attraction._id AND " +
					"localized_attraction.fk_language=language._id AND language.designator=? "+ 
					"GROUP BY localized_attraction.name " +
					"ORDER BY category_attraction.attraction_rank, localized_attraction.name";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});


			if(resultSet.getCount()!=0){

				resultSet.moveToFirst();
				while (!resultSet.isAfterLast()) {

					int pos = resultSet.getInt(0);

					String queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos+
							" AND attraction._id=image.fk_attraction AND image.is_icon=1";
					Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

					if(resultSetImgs.getCount() > 0){

						ImageList imgAtraccion = new ImageList();
						resultSetImgs.moveToFirst();
						while (!resultSetImgs.isAfterLast()) {

							// Here the raw icon url is used without the "icon_" prefix, although
							// only the external URL goes into the item.
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));

							resultSetImgs.moveToNext();
						}
						resultSetImgs.close();

						String cats = "";	

						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"localized_category.fk_language=language._id AND language.designator=? "+
								"ORDER BY category_attraction.category_rank";			    	

						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
						resultSetImgs.moveToFirst();
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;						
							resultSetImgs.moveToNext();
						}								

						if(!cats.equals("")){
							cats = cats.substring(0, cats.length() - separator.length());
						}		

						// The address, column 2, is passed in this builder; longitude (5) comes
						// before latitude (4).
						atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), resultSet.getString(2), null, resultSet.getString(1),
								resultSet.getDouble(5), resultSet.getDouble(4), cats, (resultSet.getInt(6) == 1? true : false), null, null, null, null);

						resultSet.moveToNext();
						resultSetImgs.close();

					}else{

						resultSetImgs.close();				

						// This fallback reads every linked category without ordering or LIMIT, so
						// the last row supplies the icon, unlike the first-ranked rule used
						// elsewhere.
						queryImgs ="SELECT category.icon_url, category.icon_external_url FROM attraction, category_attraction, category "+ 
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND "+
								"category_attraction.fk_category=category._id";

						resultSetImgs = sqliteDb.rawQuery(queryImgs, null);			        	

						ImageList imgAtraccion = new ImageList();
						resultSetImgs.moveToFirst();	
						while (!resultSetImgs.isAfterLast()) {

							imgAtraccion.addImageItem(resultSetImgs.getString(0));
							imgAtraccion.setIcono(resultSetImgs.getString(0));
							imgAtraccion.setExternalUrlIcono(resultSetImgs.getString(1));

							resultSetImgs.moveToNext();
						}

						resultSetImgs.close();

						String cats = "";	

						queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
								"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
								"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
								"localized_category.fk_language=language._id AND language.designator=? "+
								"ORDER BY category_attraction.category_rank";			    	

						resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
						resultSetImgs.moveToFirst();
						String separator = ", ";
						while (!resultSetImgs.isAfterLast()) {
							cats += resultSetImgs.getString(0);
							cats += separator;						
							resultSetImgs.moveToNext();
						}								

						if(!cats.equals("")){
							cats = cats.substring(0, cats.length() - separator.length());
						}		

						atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), resultSet.getString(2), null, resultSet.getString(1),
								resultSet.getDouble(5), resultSet.getDouble(4), cats, (resultSet.getInt(6) == 1? true : false), null, null, null, null);

						resultSet.moveToNext();
						resultSetImgs.close();

					}
				}	

				query = null;
				resultSet.close();

				sqliteDb.close();

			}else{

				query = null;
				resultSet.close();
				sqliteDb.close();

			}
		}

		return atracciones;
	}	


	public CategoriesJSON getDatosCategoriesJSON(String idioma){
		
		// Empty when the database is unavailable or no visible category qualifies.
		CategoriesJSON categorias = new CategoriesJSON();

		if(this.getReadable()){

			// Columns 5, 7 and 8 are the stored attraction count, subcategory count and parent
			// category.
			query = "SELECT localized_category.fk_category, localized_category.name, localized_category.description, " +
					"category.icon_url, category.visible, category.att_count, category.icon_external_url, category.subcategories_count, category.fk_category "+
					"FROM category, localized_category, language "+
					"WHERE category._id=localized_category.fk_category AND category.visible = 1 AND "+
					"localized_category.fk_language=language._id AND language.designator=? "+
					"ORDER BY category.rank, localized_category.name";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {	
				
				// Counts come from the stored att_count and subcategories_count columns, not from
				// counting rows.
				int count = resultSet.getInt(5);
				int subCatsCount = resultSet.getInt(7);
				int idCat = resultSet.getInt(0);
				int fkCat = resultSet.getInt(8);
				
				// A category is listed only when it has attractions or subcategories.
				if(count > 0 || subCatsCount > 0){
					
					// Only top-level categories pass: parent 0, including a NULL parent, which the
					// cursor reads as 0, or a category that is its own parent. Example: category 3
					// with parent 0 is listed; category 8 with parent 3 is not.
					if(fkCat == 0 || idCat == fkCat){

						categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), resultSet.getString(2), resultSet.getString(6), 
								null, count, null, (resultSet.getInt(4) == 1? true : false), resultSet.getInt(7));
						
					}
				}
				
				resultSet.moveToNext();
			}		  	

			query = null;
			resultSet.close();
			sqliteDb.close();
		}

		return categorias;	
	}	

	public CategoriesJSON getDatosSubCategoriesJSON(String idioma, int idCat){
				
		// Visible subcategories of idCat that have at least one attraction, in rank and name
		// order.
		CategoriesJSON categorias = new CategoriesJSON();

		if(this.getReadable()){

			query = "SELECT localized_category.fk_category, localized_category.name, localized_category.description, " +
					"category.icon_url, category.visible, category.att_count, category.icon_external_url "+
					"FROM category, localized_category, language "+
					"WHERE category._id=localized_category.fk_category AND category.visible = 1 AND "+
					"localized_category.fk_language=language._id AND language.designator=? "+
					"AND category.fk_category="+idCat+" ORDER BY category.rank, localized_category.name";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {	

				int count = resultSet.getInt(5);
				
				// Subcategories with att_count 0 are dropped, and unlike getDatosCategoriesJSON a
				// subcategory count is not considered.
				if(count > 0){
					categorias.addCategoryItem(resultSet.getInt(0), resultSet.getString(1), resultSet.getString(2), resultSet.getString(6), 
							null, count, null, (resultSet.getInt(4) == 1? true : false));
				}

				resultSet.moveToNext();
			}		  	

			query = null;
			resultSet.close();
			sqliteDb.close();
		}
		
		return categorias;	
	}	


	public AttractionsJSON getDatosCategoryAttractionJSON(String idioma, boolean featured, boolean isAirBnbEnabled){

		// Empty when the database is unavailable.
		AttractionsJSON atracciones = new AttractionsJSON();

		if(this.getReadable()){

			// Featured mode limits to featured, visible attractions ordered by rank_featured;
			// otherwise all visible ones by name ignoring case. Both group by localized name.
			if(featured){

				query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, "+
						"attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, localized_attraction.short_description, "+
						"attraction.featured "+						
						"FROM localized_attraction, language, localized_category, category, attraction "+
						"LEFT JOIN category_attraction ON localized_category.fk_category=category_attraction.fk_category AND " +
						"category_attraction.fk_attraction=attraction._id "+
						"WHERE attraction.featured= 1 AND attraction.visible= 1 AND "+
						"attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND " +
						"language.designator=? AND language._id=localized_category.fk_language AND " +
						"localized_category.fk_category=category._id AND " +
						"localized_attraction.fk_language=localized_category.fk_language "+
						"GROUP BY localized_attraction.name " +
						"ORDER BY attraction.rank_featured, localized_attraction.name";

			}else{

				// category_attraction is LEFT JOINed, so attractions need not be linked to a
				// category to be listed.
				query = "SELECT localized_attraction.fk_attraction, localized_attraction.name, "+
						"attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, localized_attraction.short_description, "+
						"attraction.featured "+						
						"FROM localized_attraction, language, localized_category, category, attraction "+
						"LEFT JOIN category_attraction ON localized_category.fk_category=category_attraction.fk_category AND " +
						"category_attraction.fk_attraction=attraction._id "+
						"WHERE attraction.visible= 1 AND "+
						"attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND " +
						"language.designator=? AND language._id=localized_category.fk_language AND " +
						"localized_category.fk_category=category._id AND " +
						"localized_attraction.fk_language=localized_category.fk_language "+
						"GROUP BY localized_attraction.name " +
						"ORDER BY localized_attraction.name COLLATE NOCASE";

			}

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();
			while (!resultSet.isAfterLast()) {

				int pos = resultSet.getInt(0);

				String queryImgs = "";

				// When both flags are true, the first gallery image, non-icon and by rank, is used
				// instead of the icon.
				if(featured && isAirBnbEnabled){

					queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos+
					" AND attraction._id=image.fk_attraction AND image.is_icon=0 ORDER BY image.rank";
					
				}else{
					queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id="+pos+
							" AND attraction._id=image.fk_attraction AND image.is_icon=1";
				}
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

				if(resultSetImgs.getCount() > 0){

					ImageList imgList = new ImageList();
					String cats = "";	

					resultSetImgs.moveToFirst();

					// Only the first image is used
					boolean first = true;
					// The first flag stops the loop after one row, so the first image in rank
					// order is kept rather than the last.
					while (!resultSetImgs.isAfterLast() && first) {

						imgList.setIcono(resultSetImgs.getString(0));
						imgList.setExternalUrlIcono(resultSetImgs.getString(1));
						resultSetImgs.moveToNext();

						first = false;
					}
					resultSetImgs.close();

					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
							"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
							"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
							"localized_category.fk_language=language._id AND language.designator=? "+
							"ORDER BY category_attraction.category_rank";			    	

					resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
					resultSetImgs.moveToFirst();
					String separator = ", ";

					while (!resultSetImgs.isAfterLast()) {
						cats += resultSetImgs.getString(0);
						cats += separator;						
						resultSetImgs.moveToNext();
					}								

					if(!cats.equals("")){
						cats = cats.substring(0, cats.length() - separator.length());
					}		

					// The external URL is passed twice, once as the icon and once after the short
					// description.
					atracciones.addAttractionItem(null, 0, 0, imgList.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1),
							resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(6) == 1? true : false), null, null, resultSet.getString(5), imgList.getExternalUrlIcono());

					resultSet.moveToNext();
					resultSetImgs.close();

				}else{

					// Fallback: the first-ranked category's icon and external icon URL.
					queryImgs ="SELECT category.icon_url, category.icon_external_url FROM attraction, category_attraction, category "+ 
					"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND "+
					"category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1";

					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);

					ImageList imgList = new ImageList();
					resultSetImgs.moveToFirst();	
					while (!resultSetImgs.isAfterLast()) {

						imgList.addImageItem(resultSetImgs.getString(0));
						imgList.setIcono(resultSetImgs.getString(0));
						imgList.setExternalUrlIcono(resultSetImgs.getString(1));

						resultSetImgs.moveToNext();
					}

					resultSetImgs.close();

					String cats = "";	

					queryImgs = "SELECT localized_category.name FROM attraction, category_attraction, category, localized_category, language " +
							"WHERE attraction._id="+pos+" AND attraction._id=category_attraction.fk_attraction AND " +
							"category_attraction.fk_category=category._id AND category._id=localized_category.fk_category AND " +
							"localized_category.fk_language=language._id AND language.designator=? "+
							"ORDER BY category_attraction.category_rank";			    	

					resultSetImgs = sqliteDb.rawQuery(queryImgs, new String[]{String.valueOf(idioma)});
					resultSetImgs.moveToFirst();
					String separator = ", ";

					while (!resultSetImgs.isAfterLast()) {
						cats += resultSetImgs.getString(0);
						cats += separator;						
						resultSetImgs.moveToNext();
					}								

					if(!cats.equals("")){
						cats = cats.substring(0, cats.length() - separator.length());
					}		

					atracciones.addAttractionItem(null, 0, 0, imgList.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1),
							resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(6) == 1? true : false), null, null, resultSet.getString(5), imgList.getExternalUrlIcono());

					resultSet.moveToNext();
					resultSetImgs.close();

				}
			}	

			query = null;
			resultSet.close();

			sqliteDb.close();
		}

		return atracciones;
	}

	/************* END ATTRACTIONS Methods *************/


	/************* FEATURED_ATTRACTIONS Methods *************/


	public Vector<Integer> getIDAttractionsFeatured(String idioma){

		// Ids of visible featured attractions named in the language, sorted by name ignoring case.
		Vector<Integer> attractionList = new Vector<Integer>();		

		if(this.getReadable()){

			query = "SELECT attraction._id "+
					"FROM attraction, localized_attraction, language "+
					"WHERE attraction.featured=1 AND attraction.visible=1 AND " +
					"localized_attraction.fk_attraction=attraction._id AND localized_attraction.fk_language=language._id AND "+
					"language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {
				attractionList.add(resultSet.getInt(0));
				resultSet.moveToNext();
			}

			query = null;
			resultSet.close();
		}

		return attractionList;	
	}	

	public void showAttractionsFeatured(String idioma){		

		// Logs the featured ids and names under the tag "Cache".
		if(this.getReadable()){

			query = "SELECT attraction._id, localized_attraction.name "+
					"FROM attraction, localized_attraction, language "+
					"WHERE attraction.featured=1 AND attraction.visible=1 AND " +
					"localized_attraction.fk_attraction=attraction._id AND localized_attraction.fk_language=language._id AND "+
					"language.designator=? ORDER BY localized_attraction.name COLLATE NOCASE";

			resultSet = sqliteDb.rawQuery(query, new String[]{String.valueOf(idioma)});
			resultSet.moveToFirst();	
			while (!resultSet.isAfterLast()) {

				Log.v("Cache",  "featAttraction_id: "+resultSet.getInt(0));
				Log.v("Cache",  "featAttraction_name: "+resultSet.getString(1));
				resultSet.moveToNext();
			}

			query = null;
			resultSet.close();
		}
	}	

	// ---- from aGuideDatabase.9 ----

	/**
	 * Comprueba si existe la atracción en el dispositivo
	 * @param idAttraction
	 */
	public boolean existAttraction(int idAttraction) {
		// True when any attraction row has this id.
		boolean existAttraction = false;
		
		if (getReadable()) {
			query = "SELECT  attraction._id FROM attraction WHERE attraction._id='"
					+ idAttraction + "'";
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
	 * Comprueba si existe información localizada para la atracción y el idioma en el dispositivo
	 * @param idAttraction
	 * @param idioma
	 */
	public boolean existLocAttraction(int idAttraction, String idioma) {
		// True when the attraction has a localized row for this designator.
		boolean existAttraction = false;
		if (getReadable()) {
			query = "SELECT  1  FROM localized_attraction, language WHERE localized_attraction.fk_attraction='"
					+ idAttraction
					+ "' AND localized_attraction.fk_language=language._id AND language.designator=?";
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
		// True when the category_attraction link exists.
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
		// 0 when the category is missing or the database is unavailable.
		int attCount = 0;
		if (getReadable()) {
			query = "SELECT category.att_count FROM category WHERE category._id='"
					+ catId + "'";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				// Reads the stored att_count rather than counting linked attractions.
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
		// Without a WHERE clause every row of the table gets the time, which suits single-row
		// tables such as guide.
		if (getWritetable()) {
			// insertData opens its own writable handle and closes it after the statement.
			insertData("UPDATE '" + table + "' SET " + atribute + "=" + time);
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
		// Same update limited to the row whose _id is ID, as used for per-category and
		// per-attraction times.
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
		// A NULL column is read as 0 by getLong, the same value as never updated or no database.
		long time = 0;
		if (getReadable()) {
			query = "SELECT guide.lastUpdatedFeatured FROM guide";
			resultSet = sqliteDb.rawQuery(query, null);
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				// With several guide rows the last one's time is returned.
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
		// Time of the last category refresh from the guide row, 0 if unset.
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
		// Subcategory refresh time of category catID, 0 if unset or missing.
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
		// Detail refresh time of category catID, 0 if unset or missing.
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
		// Refresh time of the all-categories detail from the guide row, 0 if unset.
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
		// Detail refresh time of attraction attID, 0 if unset or missing.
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
		// Refresh time of the about section from the guide row, 0 if unset.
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
		// Builds the whole attraction in five steps on one open handle: name, icon, categories and
		// coordinates; details and medias; rates; schedules; panorama. The handle is closed once
		// at the end.
		AttractionJSON atraccion = new AttractionJSON();
		if (getReadable()) {
			// One argument array is reused by every language-bound query below.
			String[] languageArgs = new String[] { String.valueOf(idioma) };
			// Step one: name, coordinates and short description; the icon is the external URL of
			// the icon image, else the first-ranked category icon.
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
				// The cursor used for the icons is reassigned to the category names query; the
				// close after the branch releases it.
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
					
					resultSetImgs.close();
					
					// Category icon_url is stored without prefix as the icon.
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
				// Closes whichever cursor the branch left open, the category names in both cases.
				resultSetImgs.close();
			}
			query = null;
			resultSet.close();
			
			
			// Step two: description, contacts and video URL, with the same defaults as
			// getMasInfoAttractionList: address " ", url "", phone "-".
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
				// The id argument drives the image and map lookups.
				int pos = id;
				String queryImgs = "SELECT image._id, image.url, image.is_icon, image.external_url FROM attraction, image WHERE attraction._id="+pos+" AND attraction._id=image.fk_attraction ORDER BY image.rank";
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
				MediasJSON medias = new MediasJSON();
				if(resultSetImgs.getCount() > 0){
					for (resultSetImgs.moveToFirst(); !resultSetImgs.isAfterLast(); resultSetImgs.moveToNext()) {
						// Medias come from external_url of non-icon images; a list left empty
						// becomes null.
						if (resultSetImgs.getInt(2) != 1) {
							medias.addMediaItem(resultSetImgs.getString(3));
						}
					}
					if (medias.getCount() == 0) {
						medias = null;
					}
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
			
			// Step three: rates in rate.rank order, admission read as a float.
			resultSet = sqliteDb.rawQuery(query, languageArgs);
			
			// Stays null with no rows; the loop can only run when it has been created.
			RatesJSON rates = null;
			if(resultSet.getCount()>0){
				rates = new RatesJSON();
			}
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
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
			// Step four: schedule lines valid today, same filter and order as
			// getScheduleAttractionList.
			resultSet = sqliteDb.rawQuery(query, null);
			// Null when no schedule is valid today, as in getScheduleAttractionList.
			SchedulesJSON schedule = null;
			if(resultSet.getCount()>0){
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
			// Step five: panorama sides mapped to their external URLs.
			resultSet = sqliteDb.rawQuery(query, null);
			PanoramaJSON pano = null;
			if(resultSet.getCount()>0){pano = new PanoramaJSON();}
			for (resultSet.moveToFirst(); !resultSet.isAfterLast(); resultSet
					.moveToNext()) {
				// Reached only when rows exist, which is also when pano was created.
				pano.setUrlPanoramaSide(resultSet.getString(1), resultSet.getString(2));
			}
			atraccion.setPanorama(pano);
			query = null;
			resultSet.close();
			
			// The single close at the end releases the handle shared by all five steps.
			sqliteDb.close();		
			return atraccion;
		} else {
			return atraccion;
		}

	}


	// ---- from aGuideDatabase.10 ----
	
	public boolean existLocalizedAttraction(int idAtt, int idLang)
	{
		// True when a localized row exists for this attraction id and language id, not a
		// designator.
		boolean existLocAtt = false;
		if(getReadable())
		{
			query = "SELECT  1  FROM localized_attraction WHERE localized_attraction.fk_attraction= '" + idAtt + "' AND localized_attraction.fk_language= '"  + idLang + "'";
			resultSet = sqliteDb.rawQuery(query, null);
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
		// True when a localized row exists for this category id and language id.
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
		// True when a localized row exists for this about id and language id.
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
		// Returns 0 when the attraction is in more than one category, 1 when it is in exactly one
		// and that one is idCat, and -1 otherwise. Example: linked only to 3 with idCat 3 gives 1;
		// only to 4 gives -1; to 3 and 4 gives 0.
		if(getReadable())
		{
			
			// Lists the category of each category_attraction link of the attraction; the row count
			// decides the result.
			query = "SELECT category._id FROM attraction, category_attraction, category WHERE attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id AND attraction._id=" + idAtt;
			resultSet = sqliteDb.rawQuery(query, null);
			resultSet.moveToFirst();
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
		// Also returned when the database is unavailable or the single category differs from
		// idCat.
		return -1; //Ninguna categoria asociada
	}
	
	public AttractionsJSON getDatosAttractionAndSubAttractionsByCategoryAttractionJSON(int[] ID, String idioma) {
		// Empty when the database is unavailable or nothing matches.
		AttractionsJSON atracciones = new AttractionsJSON();
		if(getReadable())
		{
			query = "SELECT DISTINCT localized_attraction.fk_attraction, localized_attraction.name, attraction.bundle_prepopulate, attraction.latitude, attraction.longitude, attraction.featured FROM attraction, localized_attraction, language, localized_category, category, category_attraction WHERE attraction._id=localized_attraction.fk_attraction AND localized_attraction.fk_language=language._id AND language.designator=? AND language._id=localized_category.fk_language AND localized_category.fk_category=category_attraction.fk_category AND category_attraction.fk_attraction=attraction._id AND localized_category.fk_category=category._id AND category._id IN (";
			// Builds the IN list exactly as the list variant does; example {2, 5} gives "IN (2,
			// 5)".
			for(int i = 0; i < ID.length; i++)
			{
				query +=ID[i];
				if(i!=ID.length-1)
					query +=", ";
			}
			query += ") AND localized_attraction.fk_language=localized_category.fk_language GROUP BY localized_attraction.name";
			resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
			
			// Returns early, closing everything, when no attraction matches.
			if(resultSet.getCount()==0)
			{
				query=null;
				resultSet.close();
				sqliteDb.close();
				return atracciones;
			}
			
			resultSet.moveToFirst();
			while(!resultSet.isAfterLast()) {
				int pos = resultSet.getInt(0);
				String queryImgs = "SELECT image.url, image.external_url FROM attraction, image WHERE attraction._id=" + pos + " AND attraction._id=image.fk_attraction AND image.is_icon=1"; 
				Cursor resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
				if(resultSetImgs.getCount()>0){
					ImageList imgAtraccion = new ImageList();
					resultSetImgs.moveToFirst();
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
						
					if(!cats.equals(""))
						cats = cats.substring(0, cats.length() - separator.length());
						
					atracciones.addAttractionItem(null, 0, 0, imgAtraccion.getExternalUrlIcono(), null, null, resultSet.getInt(0), null, null, resultSet.getString(1), resultSet.getDouble(4), resultSet.getDouble(3), cats, (resultSet.getInt(5)==1), null, null, null, null);
					resultSet.moveToNext();
					resultSetImgs.close();
				} else{
					// Fallback: the first-ranked category's icon and its own external icon URL.
					queryImgs = "SELECT category.icon_url, category.icon_external_url FROM attraction, category_attraction, category WHERE attraction._id=" + pos + " AND attraction._id=category_attraction.fk_attraction AND category_attraction.fk_category=category._id ORDER BY category_attraction.category_rank LIMIT 1"; 
					resultSetImgs.close();
					resultSetImgs = sqliteDb.rawQuery(queryImgs, null);
					ImageList imgAtraccion = new ImageList();
					resultSetImgs.moveToFirst();
					while (!resultSetImgs.isAfterLast())
					{
						imgAtraccion.addImageItem(resultSetImgs.getString(0));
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
						
					if(!cats.equals(""))
						cats = cats.substring(0, cats.length() - separator.length());
						
					// The external URL passed here is the category's external icon URL.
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
		// Ids of visible attractions named in the language, sorted by name ignoring case.
		Vector<Integer> attractionList = new Vector<Integer>();
		if(getReadable())
		{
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
		// Null unless the category is marked as holding exactly one attraction and that attraction
		// has a name in lang.
		AttractionItem att = null;
		if(getReadable())
		{
			// LEFT JOINs are used, but the WHERE tests on category_attraction and language drop
			// rows with no link or no translation.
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
			// Exactly one row is required; a second localized row in the same language would make
			// the result null.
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
