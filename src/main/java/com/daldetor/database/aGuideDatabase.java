package com.daldetor.database;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.daldetor.prestashop.database.ShoppingDatabase;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class aGuideDatabase extends SQLiteOpenHelper{
 
	//The Android's default system path of your application database, modified for multiuser applications
	private static String MULTIUSER_DB_PATH;
    private static String DATABASE_FOLDER = "/databases/";
    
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
    
    private static aGuideDatabase instance;
 
    private static SQLiteDatabase sqliteDb;
 
    private Context context;
    
    private Cursor resultSet;
    
    private String query;
    
    private FavouritesDatabase favouritesDatabase;
    
    private ShoppingDatabase shoppingDatabase;
    
    private static int DATABASE_VERSION = 3;
    
    private static final String DATABASE_NAME = "aguide.mp3";
    
    private static boolean installError = false;
    

    /**
         * Constructor
         * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
         */
    private aGuideDatabase(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        favouritesDatabase = FavouritesDatabase.getInstance(context);
        shoppingDatabase = ShoppingDatabase.getInstance(context);
    }	
		
    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
    
    static public void setDatabaseVersion(Context context) {
    	try {
		  PackageInfo info = context.getPackageManager().getPackageInfo(
				  context.getPackageName(), 
				  PackageManager.GET_META_DATA);
		  // The database version follows the app versionCode, so every new build with a higher
		  // code triggers onUpgrade and a fresh copy of the bundled file. If the package lookup
		  // fails, the version stays at 3 and MULTIUSER_DB_PATH stays null, and the paths then
		  // start with "null".
		  DATABASE_VERSION = info.versionCode;
		  // The path is built from the app's data dir rather than a fixed path, so each Android
		  // user profile gets its own copy. For example, a dataDir of /data/user/10/pkg gives
		  // /data/user/10/pkg/databases/.
		  MULTIUSER_DB_PATH = context.getApplicationInfo().dataDir+DATABASE_FOLDER;
		} catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
		}
    }
    
    private static void initialize(Context context) {
    	if (instance == null) {
    		setDatabaseVersion(context);
    		// A missing or unopenable file at MULTIUSER_DB_PATH is replaced by the bundled asset
    		// copy before the helper is built, so the first open sees the prepackaged schema and
    		// data. onCreate is left empty because of this.
    		if (!checkDatabase(context, DATABASE_NAME)){
    			try {
    				copyDataBase(context, DATABASE_NAME);
    			} catch (IOException e) {
    				// A failed copy leaves instance null, so getInstance returns null until
    				// installError is cleared and initialize runs again.
    				installError = true;
    			}
    		}
    		if (!installError) {
    			instance = new aGuideDatabase(context);
    			try {
    				// Opening writable once here makes SQLiteOpenHelper compare the stored version
    				// with DATABASE_VERSION and run onUpgrade if they differ. The handle is closed
    				// straight away; later queries reopen it through getReadable or getWritetable.
    				sqliteDb = instance.getWritableDatabase();
    				sqliteDb.close();
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
    }
   
    public static final aGuideDatabase getInstance(Context context) {
        initialize(context);
        return instance;
    }
    
    public void cleanAGuideDatabase() {
    	if (favouritesDatabase != null)
    		favouritesDatabase.cleanFavouritesDatabase();
    	
    	if (shoppingDatabase != null)
    		shoppingDatabase.cleanShoppingDatabase();
    	
    	// The shared state is dropped so the next getInstance builds a fresh helper and copies the
    	// file again if it is missing. Any object that still holds the old instance keeps a null
    	// context afterwards.
    	instance = null;
    	context = null;
    	resultSet = null;
    	query = null;
    	sqliteDb = null; 
    }
    
    public boolean isInstallError() {
		return installError;
	}

	public void setInstallError(boolean installError) {
		aGuideDatabase.installError = installError;
	}

	public SQLiteDatabase getDatabase(){
    	return sqliteDb;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
 
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   	     	
    	// An upgrade throws away the old file and all its rows and replaces it with the asset
    	// copy. The preference resets after it make the app reload media and properties and show
    	// the first-run sliding screen again.
    	File dbFile = context.getDatabasePath(DATABASE_NAME);
		dbFile.delete();
		try {
			copyDataBase(context, DATABASE_NAME);
			Preferences preferences = Preferences.getInstance(context);
			preferences.setMediaDownloaded(false);
			preferences.setPropertiesLoaded(false);
			preferences.setFirstTimeSliding(true);
			preferences.enableWhatsNews(false);
			// Other code reads this flag to learn that the database was replaced during this run.
			Constants.FLAG_UPDATE_DB = true;
		} catch (IOException e) {
			// On a failed copy the old file is already deleted, so the install is left without a
			// database until the flag is handled.
			installError = true;
		}
    }
 
    @Override
    public synchronized void close() {
 
	    // This only closes while the singleton exists and the shared handle is open. If sqliteDb
	    // is null, for example after cleanAGuideDatabase, this line throws.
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
    
    private static void copyDataBase(Context aContext, String databaseName) throws IOException {
    	//Open your local db as the input stream
    	InputStream myInput = aContext.getAssets().open(databaseName);
    	// Path to the just created empty db
    	String outFileName = getDatabasePath(aContext, databaseName);
    	String folder = MULTIUSER_DB_PATH;
    	File file = new File(folder);
    	// The databases folder may not exist yet on a fresh install, and FileOutputStream fails if
    	// the parent directory is absent.
    	file.mkdirs();
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the stream. A zero-length read would also stop the loop,
    	// which ends the copy when the asset stream returns nothing.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
    	myOutput.flush();
    	// The streams are not closed in a finally block, so an IOException during the copy leaves
    	// them open and leaves a partial file. That partial file can then fail the next
    	// checkDatabase and be copied over.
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
    
    public static boolean checkDatabase(Context aContext, String databaseName){
		SQLiteDatabase checkDB = null;
		try{
			String myPath =  getDatabasePath(aContext, databaseName);
			// Opening read-only confirms that the file is a database SQLite accepts, not just that
			// it exists. A corrupt or missing file throws and counts as absent.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		}catch(SQLiteException e){
			//database doesn't exist yet.
		}
		// checkDB is only non-null when openDatabase succeeded, so this is true only for a file
		// that opened.
		return checkDB != null ? true:false;
	}
    
    /**
     * Get the database path
     */
    private String getDatabasePath(String databaseName){
    	return getDatabasePath(context, databaseName);
    }
    
    private static String getDatabasePath(Context aContext, String databaseName){
    	return MULTIUSER_DB_PATH + databaseName;
    }
    
    private void insertData(String query){
		// The write happens only if a writable handle could be got, and the shared handle is
		// closed afterwards. Callers must not expect sqliteDb to stay open.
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
	     
	    if (getReadable()) {
	    	query = "SELECT " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_NAME + " FROM " +
	    			LOCALIZED_GUIDE_TABLE_NAME + ", " + LANGUAGE_TABLE_NAME +
	    			" WHERE " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_FK_LANGUAGE + "=" +
	    				LANGUAGE_TABLE_NAME + "." + LANGUAGE_ID +
	    			" AND " + LANGUAGE_TABLE_NAME + "." + LANGUAGE_DESIGNATOR + "=?";
	     
	    	// idioma is passed as a bound argument rather than joined into the SQL. String.valueOf
	    	// turns a null into the text "null", so it matches no designator instead of failing.
	    	resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
	    	resultSet.moveToFirst();
	     
	    	// When several rows match, the last one wins. With no match the empty string is
	    	// returned.
	    	while (!resultSet.isAfterLast()) {
	    		guideName = resultSet.getString(0);
	    		
	    		resultSet.moveToNext();
	    	}
	     
	    	query = null;
	    	resultSet.close();
           	// The shared handle is closed after every lookup, so no cursor from it can be used
           	// after this method returns.
           	sqliteDb.close();
	    }
	     
	    return guideName;
	} 
    
    /**
     * Get the short name for a specific locale
     */
    public String getGuideShortName(String idioma) {
	    String guideShortName = "";
	     
	    if (getReadable()) {
	    	query = "SELECT " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_SHORT_NAME + " FROM " +
	    			LOCALIZED_GUIDE_TABLE_NAME + ", " + LANGUAGE_TABLE_NAME +
	    			" WHERE " + LOCALIZED_GUIDE_TABLE_NAME + "." + LOCALIZED_GUIDE_FK_LANGUAGE + "=" +
	    				LANGUAGE_TABLE_NAME + "." + LANGUAGE_ID +
	    			" AND " + LANGUAGE_TABLE_NAME + "." + LANGUAGE_DESIGNATOR + "=?";
	     
	    	resultSet = sqliteDb.rawQuery(query, new String[] { String.valueOf(idioma) });
	    	resultSet.moveToFirst();
	     
	    	// The same rule applies here as for the full name: the last match wins, and with no
	    	// row the result is "".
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
}
