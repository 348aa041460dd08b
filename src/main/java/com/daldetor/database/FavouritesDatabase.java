/*
 * Keeps the ids of favourite attractions in a local SQLite database with one single-column table.
 * getInstance lazily creates one helper and opens and closes a writable connection once, so
 * onCreate builds the table. Every query or write opens a connection into the shared static
 * sqliteDb through getWritetable or getReadable, uses it, and closes it before returning, so
 * operations share that one field and run one after another. When instance is null no operation
 * touches the database and each returns its default.
 */
package com.daldetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class FavouritesDatabase extends SQLiteOpenHelper {
	
	/* 
	 * 
	 * 		INICIO CONSTANTES PARA BASE DE DATOS INTERNA CON LOS FAVORITOS
	 * 
	 */
	
	private static FavouritesDatabase instance;
	private static SQLiteDatabase sqliteDb;
	
	/**
	 * With version 1 and an empty onUpgrade, a schema change needs a higher version and new
	 * upgrade code.
	 */
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favourites.db";
    
    /* Table favourite */
    private static final String FAVOURITE_TABLE_NAME = "favourite";
    
    private static final String FAVOURITE_FK_ATTRACTION = "fk_attraction";
    
    private static final String FAVOURITE_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + FAVOURITE_TABLE_NAME + " (" +
                FAVOURITE_FK_ATTRACTION +				" INTEGER);";
    
    /**
     * Passed to insert as the null-column hack; the ContentValues here are never empty, so it has
     * no effect.
     */
    private static final String NULL = "NULL";
    
    /*
     * 
     * 		FIN CONSTANTES PARA BASE DE DATOS INTERNA CON LOS FAVORITOS
     * 
     */
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// IF NOT EXISTS makes creation harmless when the table is already present.
    	db.execSQL(FAVOURITE_TABLE_CREATE); 
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//NADA QUE HACER POR DEFECTO
    }
    
    
	/** 
     * METODOS PARA OBTENER LA BASE DE DATOS DE SOLO LECTURA O LECTURA/ESCRITURA
     */
	
	private boolean getWritetable(){
		
		// Returns false only when no instance exists, e.g. after cleanFavouritesDatabase has
		// cleared it.
		boolean canWrite = false;
		if (instance != null){
			sqliteDb = instance.getWritableDatabase();
			canWrite = true;
		}
		return canWrite;
		
	}
	
	
	private boolean getReadable(){
		
		boolean canRead = false;
		
		if (instance != null){
			sqliteDb = instance.getReadableDatabase();
			canRead = true;
		}
		return canRead;
		
	}
	

	/*
	 * 		METODOS PARA INSERTAR, EXISTIR Y SELECCIONAR DATOS DE LA BASE DE DATOS *
	 */
	
	
	//INSERTAR DATOS POR CONTENT VALUES *
    private void insertDataByContent (String tabla, ContentValues cv){
		
		// The connection is closed right after each write, so sqliteDb must be reopened before any
		// next use.
		if (this.getWritetable()){
			sqliteDb.insert(tabla, NULL, cv);
			sqliteDb.close();
		}
		
	}
    
    
    private void deleteData (String tabla, String camposWhere, String [] valoresWhere){
		
		if (this.getWritetable()){
			// Every row whose id matches is removed, including duplicates.
			sqliteDb.delete(tabla, camposWhere, valoresWhere);
			sqliteDb.close();
		}
		
	}
    
    
    private boolean existsData (String tabla, String [] campos, String camposWhere, String [] valoresWhere){
    	
    	boolean exists = false;
    	
    	if (this.getReadable()){
    		Cursor c = sqliteDb.query(tabla, campos, camposWhere, valoresWhere, null, null, null);
    		if (c.getCount() > 0){
    			exists = true;
    		}
    		else {
    			exists = false;
    		}
    		c.close();
    		sqliteDb.close();
    	}
    	
    	return exists;
    	
    }
    
    
    /**
     * Returns null for an empty table rather than an empty array; otherwise ids are in cursor
     * order.
     */
    private int [] selectData (String tabla, String [] campos){
    	
    	int [] ids = null; 
    	
    	if (this.getReadable()){
    		Cursor c = sqliteDb.query(tabla, campos, null, null, null, null, null);
    		if (c.getCount() > 0){
    			ids = new int [c.getCount()];
    		}
    		int cont = 0;
    		while (c.moveToNext()){
				ids [cont] = c.getInt(0);
				cont ++;
			}
    		c.close();
    		sqliteDb.close();
    	}
    	
    	return ids;
    	
    }
    
    
    
    //METODOS AUXILIARES DE FAVOURITE
    public boolean addFavouriteItem(int idPlaces){
    	
    	// Inserts only when the id is absent and returns the earlier state, so true means nothing
    	// was added.
    	ContentValues cv = new ContentValues();
		cv.put(FAVOURITE_FK_ATTRACTION, idPlaces);
		boolean existFavourite = existsFavourite (idPlaces);
		if (!existFavourite){
			insertDataByContent(FAVOURITE_TABLE_NAME, cv);
		}
		
		return existFavourite; //Devuelvo si existia antes
		
    }
  
    
    public void deleteFavouriteItem(int idPlaces){
    	deleteData(FAVOURITE_TABLE_NAME, FAVOURITE_FK_ATTRACTION + "=?", new String [] {String.valueOf(idPlaces)});
    }
    
    
    public boolean existsFavourite(int idAttraction){
    	
    	return existsData(FAVOURITE_TABLE_NAME, new String [] {FAVOURITE_FK_ATTRACTION}, FAVOURITE_FK_ATTRACTION + "=?", new String [] {String.valueOf(idAttraction)});
   
    }
    
    
    public int [] selectAllFavourites(){
    	return selectData(FAVOURITE_TABLE_NAME, new String [] {FAVOURITE_FK_ATTRACTION});
    }
    
    
    /**
     * Builds one IN query from the given ints, e.g. {3, 7, 9} gives IN (3, 7, 9), and returns the
     * ones stored; the values are ints, so no quoting is needed.
     */
    public Vector<Integer> getFavouritesExist (int [] favourites){
    	
    	//Recuperar de una vez los favoritos existentes de la lista dada
    	
    	Vector<Integer> existFavourites = new Vector<Integer>();
    	
    	if (this.getReadable()){
    		
    		String consulta = "SELECT " + FAVOURITE_TABLE_NAME + "." + FAVOURITE_FK_ATTRACTION + " " +
    				  				"FROM " + FAVOURITE_TABLE_NAME + " " +
    				  				"WHERE " + FAVOURITE_TABLE_NAME + "." + FAVOURITE_FK_ATTRACTION + " IN (";
    	
    		for (int i=0; i<favourites.length; i++){
    			
    			consulta = consulta + favourites [i];
    			
    			if (i!=(favourites.length-1)){
    				consulta = consulta + ", ";
    			}
    			
    		}
    			
    		consulta = consulta + ")";
    				  
    		Cursor c = sqliteDb.rawQuery(consulta, null);
    		
    		c.moveToFirst();
    		
    		while(!c.isAfterLast()){
    			existFavourites.add(c.getInt(0));
    			c.moveToNext();
    		}

    		c.close();
    		sqliteDb.close();
    		
    	}
    	
    	return existFavourites;
    	
    }
    
    
    /**
     * Inserts with no existence check, so the same id can be stored more than once.
     */
    public void addFavouriteItemDirect(int idPlaces){
    			
    	ContentValues cv = new ContentValues();
    	cv.put(FAVOURITE_FK_ATTRACTION, idPlaces);
    	insertDataByContent(FAVOURITE_TABLE_NAME, cv);
    	
    }
    
    
    public Vector<Integer> selectAllFavouritesIds(){
    	return selectDataIds(FAVOURITE_TABLE_NAME, new String [] {FAVOURITE_FK_ATTRACTION});
    }
    
    
    /**
     * Like selectData but fills a Vector, and also returns null when the table has no rows.
     */
    private Vector<Integer> selectDataIds (String tabla, String [] campos){
    	
    	Vector<Integer> ids = null; 
    	
    	if (this.getReadable()){
    		Cursor c = sqliteDb.query(tabla, campos, null, null, null, null, null);
    		if (c.getCount() > 0){
    			ids = new Vector <Integer>();
    		}
    		while (c.moveToNext()){
    			ids.add(c.getInt(0));
			}
    		c.close();
    		sqliteDb.close();
    	}
    	
    	return ids;
    	
    }
    
    
    /** METODOS PARA REALIZAR OPERACIONES CON LA INSTANCIA DE LA BASE DE DATOS */
	private FavouritesDatabase (Context context){
		// Private so that instances come only from getInstance, which keeps a single helper.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	private static void initialize(Context context){
		
		if(instance == null){
			instance = new FavouritesDatabase(context);
			// Opening once here runs onCreate for a new database file; the connection is closed
			// right after.
			sqliteDb = instance.getWritableDatabase();
			sqliteDb.close();
	    }
	
	}
	
	
	public static final FavouritesDatabase getInstance(Context context){
		
		//Initialize the database
		initialize(context);
		return instance;

	}
	
	
	/**
	 * Drops the static references so the next getInstance builds a new helper; connections are not
	 * closed here.
	 */
	public void cleanFavouritesDatabase (){
		instance = null;
		sqliteDb = null;
	}
	
	
	public SQLiteDatabase getDatabase(){
		return sqliteDb;
	}
	
	
	@Override
	public synchronized void close() {

		// Guarded by instance, so after cleanFavouritesDatabase this does nothing.
		if (instance != null){
	        sqliteDb.close();
	        super.close();
		}

	}
	
	
}
