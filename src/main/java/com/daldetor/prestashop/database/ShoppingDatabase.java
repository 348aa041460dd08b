/*
 * Stores finished shopping carts in SQLite: one row per cart in cart, and one row per product line
 * in cart_line, tied to its cart through fk_cart. getInstance builds the single static helper and
 * opens the database once so that both tables exist. Each read or write reopens the shared static
 * sqliteDb through getReadable or getWritetable and closes it before returning.
 * addHistoricalCarryItem writes a cart with its lines, and the selectHistoricalCarryData overloads
 * read carts back as ItemPedidos.
 */
package com.daldetor.prestashop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.daldetor.prestashop.model.CarryData;
import com.daldetor.prestashop.model.ItemPedido;
import com.daldetor.prestashop.model.ItemPedidos;

import java.util.ArrayList;

public class ShoppingDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "shopping.db";
	private static final int DATABASE_VERSION = 1;
	
	private static final String CARRY_TABLE_NAME = "cart";
	private static final String CARRY_ID = "_id";
	private static final String CARRY_DATE = "date";
	private static final String CARRY_STATE = "state";
	private static final String CARRY_TOTAL_PRICE = "total_price";
	/**
	 * _id is INTEGER PRIMARY KEY, so SQLite assigns a new row id when a null is inserted.
	 * total_price is kept as text, exactly as getTotalCount returns it.
	 */
	private static final String CARRY_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + CARRY_TABLE_NAME + " (" +
			CARRY_ID + " INTEGER PRIMARY KEY, " +
			CARRY_DATE + " TEXT, " +
			CARRY_STATE + " TEXT, " +
			CARRY_TOTAL_PRICE + " TEXT" +
			");";
	
	private static final String CARRY_LINE_TABLE_NAME = "cart_line";
	private static final String CARRY_LINE_ID = "_id";
	private static final String CARRY_LINE_NAME = "name";
	private static final String CARRY_LINE_CATEGORIES = "categories";
	private static final String CARRY_LINE_PRICE = "price";
	private static final String CARRY_LINE_CURRENCY = "currency";
	private static final String CARRY_LINE_QUANTITY = "quantity";
	
	private static final String CARRY_LINE_FK_CARRY = "fk_cart";

	
	/**
	 * _id here holds the product's own ID rather than a generated key, and it is not unique, so
	 * the same product can appear in many carts. Lines are found only through fk_cart.
	 */
	private static final String CARRY_LINE_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS " + CARRY_LINE_TABLE_NAME + " (" +
			CARRY_LINE_ID + " INTEGER, " +
			CARRY_LINE_NAME + " TEXT, " +
			CARRY_LINE_CATEGORIES + " TEXT, " +
			CARRY_LINE_PRICE + " REAL, " +
			CARRY_LINE_CURRENCY + " TEXT, " +
			CARRY_LINE_QUANTITY + " INTEGER, " +
			CARRY_LINE_FK_CARRY + " INTEGER, " +
			"FOREIGN KEY (" + CARRY_LINE_FK_CARRY + ") REFERENCES "+ CARRY_TABLE_NAME +" (_id)" +
			");";
	
	private static final String NULL = "NULL";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CARRY_TABLE_CREATE);
		db.execSQL(CARRY_LINE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	
	/**
	 * Shared by all callers: instance is the one helper, and sqliteDb is the connection opened
	 * most recently by getReadable, getWritetable or initialize.
	 */
	private static ShoppingDatabase instance = null;
	private static SQLiteDatabase sqliteDb = null;
	
	
	/**
	 * Returns the new row id narrowed to int, or -1 when insert fails or no helper exists. The
	 * connection is closed after every insert, so the next call opens it again.
	 */
	private int insertDataByContent(String tabla, ContentValues cv){
		int id = -1;
		if(getWritetable()){
			
			id = (int) sqliteDb.insert(tabla, NULL, cv);
			sqliteDb.close();
			
		}
		
		return id;
	}
	
	
	/**
	 * Lists every stored cart without its lines, highest _id first. An empty table or a missing
	 * helper gives an empty list.
	 */
	public ArrayList<ItemPedidos> selectHistoricalCarryData(){
		ArrayList<ItemPedidos> pedidoHistorico = new ArrayList<ItemPedidos>();
		
		if(getReadable()){
			
			Cursor c = sqliteDb.query(CARRY_TABLE_NAME, new String[]{CARRY_ID, CARRY_DATE, CARRY_STATE, CARRY_TOTAL_PRICE}, null, null,null, null, CARRY_ID + " DESC");
			
			while (c.moveToNext()) {
				ItemPedidos l = new ItemPedidos();
				l.setId(c.getInt(0));
				l.setDate(c.getString(1));
				l.setState(c.getString(2));
				l.setTotalCount(c.getString(3));
				pedidoHistorico.add(l);
				}
			c.close();
			sqliteDb.close();
		}
		
		return pedidoHistorico;
	}
	
	/**
	 * Loads one cart and its lines. Because _id is the primary key, the outer loop runs at most
	 * once. For an unknown id the returned ItemPedidos keeps its default values and has no lines.
	 */
	public ItemPedidos selectHistoricalCarryData(int id){
		ItemPedidos items = new ItemPedidos();

		if(getReadable()){
			Cursor c = sqliteDb.query(CARRY_TABLE_NAME, new String[]{CARRY_ID, CARRY_DATE, CARRY_STATE, CARRY_TOTAL_PRICE}, CARRY_ID + "=?", new String[]{String.valueOf(id)},null, null, null);
			while (c.moveToNext()) {
				items.setId(c.getInt(0));
				items.setDate(c.getString(1));
				items.setState(c.getString(2));
				items.setTotalCount(c.getString(3));

				// Lines are matched to the cart's _id through fk_cart while the outer cursor is
				// still open on the same connection.
				Cursor cursor = sqliteDb.query(CARRY_LINE_TABLE_NAME, new String[]{CARRY_LINE_ID, CARRY_LINE_NAME, CARRY_LINE_CATEGORIES, CARRY_LINE_PRICE, CARRY_LINE_CURRENCY, CARRY_LINE_QUANTITY}, CARRY_LINE_FK_CARRY + "=?", new String[]{String.valueOf(c.getInt(0))},null, null, null);
				
				while (cursor.moveToNext()) {
					ItemPedido item = new ItemPedido();
					item.setID(cursor.getInt(0));
					item.setName(cursor.getString(1));
					item.setCategory(cursor.getString(2));
					item.setPrecio(cursor.getFloat(3));
					item.setCurrency(cursor.getString(4));
					item.setCantidad(cursor.getInt(5));
					
					items.addNuevaLineaPedido(item);
				}
				cursor.close();
				
			}
			c.close();
			sqliteDb.close();
		}
		
		return items;
	}
	
	/**
	 * Both helpers return false only when no instance exists, that is, before getInstance or after
	 * cleanShoppingDatabase. Callers close sqliteDb when done.
	 */
	private boolean getWritetable() {
		boolean result = false;

		if (instance != null) {
			sqliteDb = instance.getWritableDatabase();
			result = true;
		}

		return result;
	}
	private boolean getReadable() {
		boolean result = false;
		
		if(instance != null)
		{
			sqliteDb = instance.getReadableDatabase();
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Returns true on failure: null cart data, a null list, or a failed cart insert. Once the cart
	 * row exists the result is false, and line insert ids are only logged. Example: a cart with 3
	 * lines makes one cart insert, then 3 line inserts, each carrying the new cart id in fk_cart.
	 */
	public boolean addHistoricalCarryItem(CarryData cartData){
		boolean error = true;
		
		if(cartData != null && cartData.getCarryDataList() != null){
			ContentValues cv = new ContentValues();
			// A null _id lets SQLite pick the row id, which insert returns and the lines then use
			// as their foreign key.
			cv.putNull(CARRY_ID);
			cv.put(CARRY_DATE, cartData.getCarryDataList().getDate());
			cv.put(CARRY_STATE, "entregado");
			cv.put(CARRY_TOTAL_PRICE, cartData.getCarryDataList().getTotalCount());
			
			int cartId = insertDataByContent(CARRY_TABLE_NAME, cv);
			Log.d("id cart", String.valueOf(cartId));
			//Insertar lineas pedido
			if(cartId > -1){
				for(int i =0; i< cartData.getCount() ;i++){
					ContentValues lineValues = new ContentValues();
					lineValues.put(CARRY_LINE_ID, cartData.getItemPedido(i).getID());
					lineValues.put(CARRY_LINE_NAME, cartData.getItemPedido(i).getName());
					lineValues.put(CARRY_LINE_CATEGORIES, cartData.getItemPedido(i).getCategory());
					lineValues.put(CARRY_LINE_PRICE, cartData.getItemPedido(i).getPrecio());
					lineValues.put(CARRY_LINE_CURRENCY, cartData.getItemPedido(i).getCurrency());
					lineValues.put(CARRY_LINE_QUANTITY, (float) cartData.getItemPedido(i).getCantidad());
					lineValues.put(CARRY_LINE_FK_CARRY, cartId);
					
					int lineId = insertDataByContent(CARRY_LINE_TABLE_NAME, lineValues);
					Log.d("id cart_line", String.valueOf(lineId));
				}
				error = false;
			}
		}
		
		return error;
	}
	
	
	private ShoppingDatabase(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	/**
	 * Opening a writable database once runs onCreate on first use. The connection is then closed
	 * until a query needs it.
	 */
	private static void initialize(Context context) {
		if (instance == null) {
			instance = new ShoppingDatabase(context);
			sqliteDb = instance.getWritableDatabase();
			sqliteDb.close();
		}
	}
	public static final ShoppingDatabase getInstance(Context context) {
		initialize(context);
		return instance;
	}
	/**
	 * Only drops the static references, so the next getInstance call builds a new helper.
	 */
	public void cleanShoppingDatabase(){
		instance = null;
		sqliteDb = null;
	}
	
	public SQLiteDatabase getDatabase(){
		return sqliteDb;
	}
	@Override
	public synchronized void close() {
		if(instance != null){
			sqliteDb.close();
			super.close();
		}
	}

}
