/*
 * Replaces the stored top-level menu with the menu items from a PropertyJSON and updates the
 * guide's colours, background and theme. uploadPropertiesDB gets the database and preferences
 * instances and runs upload inside one transaction whose listener sets the error flag it returns.
 * upload first empties the three menu tables, then, for each menu item, inserts a menu_item row
 * whose generated id links its label and icon rows, and finally rewrites the guide and theme rows.
 * upload depends on aguidedatabase and prefs, which only uploadPropertiesDB assigns.
 */
package com.daldetor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;

import com.daldetor.api.model.MenuItemJSON;
import com.daldetor.api.model.PropertyJSON;
import com.daldetor.api.model.ThemeJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.store.Preferences;

/**
 * Clase PropertiesCache.
 * Se encarga de cargar el primer menú del árbol y sus correspondientes properties en la base de datos. 
 * 
 * 
 */

public class PropertiesCache {

	/**
	 * True until a transaction commits, so a run skipped for a null PropertyJSON or an unwritable
	 * database reports an error.
	 */
	private boolean error=true;
	private PropertyJSON prop;
	private String apiId;
	private aGuideDatabase aguidedatabase;
	private Context context;
	private Preferences prefs;
	private int idGuide;

	public PropertiesCache(Context context, PropertyJSON prop,String apiId,int idGuide) {
		this.context=context;
		this.prop=prop;
		this.apiId=apiId;
		this.idGuide=idGuide;
	}
	/**
	 * Contiene la lógica para insertar los nuevos datos en la base de datos.
	 * @return true si ha habido errores, false si todo va bien.
	 */
	public boolean uploadPropertiesDB(){

		aguidedatabase=aGuideDatabase.getInstance(context);
		prefs=Preferences.getInstance(context);

		if(aguidedatabase.loadWritableDatabase()){

			if(prop!=null){
				// Deletes, inserts and the theme update commit together: an exception skips
				// setTransactionSuccessful and endTransaction rolls back, so the previous menu is
				// kept after a failed load.
				aguidedatabase.getDatabase().beginTransactionWithListener(new TransactionListener());

				try{
					upload();
					aguidedatabase.getDatabase().setTransactionSuccessful();

				}catch(Exception e){
					e.printStackTrace();
					error=true;

				}finally{
					aguidedatabase.getDatabase().endTransaction();
				}
			}
		}
		return error;
	}
	
	/**
	 * Contiene la lógica para cargar los datos en la base de datos.
	 */
	private void upload() {

		String language=prefs.getDefaultLanguage();

		// Id of the user's default language, used for labels only when the properties don't mark
		// the menu as being in their own default language.
		int idLang=aguidedatabase.getLanguageIDFromDesginator(aguidedatabase.getDatabase(), language);
		//borrado de datos antiguos
		deleteDataFromMenuItemIcon();
		// Every row of the three menu tables is removed, since no where clause is given; the
		// tables that reference menu_item are cleared before menu_item itself.
		deleteDataFromLocMenuItem();
		deleteDataFromMenuItem();

		//inserta el menu item con sus iconos nuevos
		if(prop.isDefaultLanguageMenuItems()){
			int idMenuItem;
			// When the menu comes in the guide's default language, labels are filed under that
			// language's id instead of the user's.
			int idMainLang=aguidedatabase.getLanguageIDFromDesginator(aguidedatabase.getDatabase(), prop.getDefaultLanguage());

			if(prop.getMenuItems()!=null){
				//UPLADA DEFAULT_LANGUAGE
				for(int i=0;i<prop.getMenuItems().getCount();i++){
					MenuItemJSON menuItem=prop.getMenuItems().getMenuItem(i);
					// The id returned for the new menu_item row is the foreign key of the label
					// and icon rows inserted next, so these three calls must stay in this order.
					idMenuItem=insertRowIntoMenuItem(menuItem,idGuide);//tabla menu_item
					insertRowIntoLocMenuItem(menuItem, idMenuItem, idMainLang);//tabla localized_menu_item
					insertRowIntoMenuItemIcon(menuItem, idMenuItem);//tabla menu_item_icon
				}
			}

		}else{
			//UPDATA LANGUAGE
			int idMenuItem;
			if(prop.getMenuItems()!=null){
				for(int i=0;i<prop.getMenuItems().getCount();i++){
					MenuItemJSON menuItem=prop.getMenuItems().getMenuItem(i);
					idMenuItem=insertRowIntoMenuItem(menuItem,idGuide);//tabla menu_item
					insertRowIntoLocMenuItem(menuItem, idMenuItem, idLang);//tabla localized_menu_item
					insertRowIntoMenuItemIcon(menuItem, idMenuItem);//tabla menu_item_icon
				}
			}	
		}
		//actualiza los colores, el background y el theme de la guía
		if(prop.getTheme()!=null){
			updateRowFromGuide(idGuide, prop.getTheme(), prop.getBackgroundColor(), prop.isBackgroundImageAColor(), 
					prop.getShapeTypeEnum(), prop.getBackgroundImage());//tablas guide y theme
		}
		
	}
	
	private void insertRowIntoLanguage(int idLang, String designator) {
		ContentValues cv=new ContentValues();
		cv.put("_id", idLang);
		cv.put("designator",designator); 

		aguidedatabase.insertData(aguidedatabase.getDatabase(),"menu_item_icon", cv);
	}

	/**
	 * Each menu item gets a single icon row in state normal holding its four density-specific
	 * URLs.
	 */
	private void insertRowIntoMenuItemIcon(MenuItemJSON menuItem, int idMenuItem) {
		ContentValues cv=new ContentValues();
		cv.put("fk_menu_item", idMenuItem);
		cv.put("state","normal"); 
		cv.put("hdpi",menuItem.getHdpiIconUrl());
		cv.put("mdpi",menuItem.getMdpiIconUrl()); 
		cv.put("ldpi", menuItem.getLdpiIconUrl());
		cv.put("xdpi",menuItem.getXdpiIconUrl());

		aguidedatabase.insertData(aguidedatabase.getDatabase(),"menu_item_icon", cv);
	}

	private void insertRowIntoLocMenuItem(MenuItemJSON menuItem,int idMenuItem,int idLang) {
		ContentValues cv=new ContentValues();
		cv.put("label", menuItem.getLabel());
		cv.put("fk_language", idLang); 
		cv.put("fk_menu_item", idMenuItem);

		aguidedatabase.insertData(aguidedatabase.getDatabase(),"localized_menu_item", cv);
	}

	/**
	 * Only type, rank and visible=1 are stored; the id returned by insertData is narrowed to int
	 * for use as fk_menu_item.
	 */
	private int insertRowIntoMenuItem(MenuItemJSON menuItem, int idGuide) {
		ContentValues cv=new ContentValues();
		cv.put("type",menuItem.getType());
		cv.put("visible", 1); 
		cv.put("rank",menuItem.getRank());

		int id= (int) aguidedatabase.insertData(aguidedatabase.getDatabase(),"menu_item", cv);
		return id;
	}

	/**
	 * Does nothing for a negative guide id or a null theme; otherwise writes the theme id, text
	 * colours, background colour, the 1/0 background-is-colour flag, icon shape and portrait
	 * background into the guide row, then copies the theme's item and info CSS into the theme row
	 * whose _id is the theme's id.
	 */
	private void updateRowFromGuide(int idGuide, ThemeJSON theme, String color, boolean isBgImageAColor, String shapeType, String valueReference) {
		if(idGuide>=0){

			if(theme!=null){
				ContentValues cv=new ContentValues();
				cv.put("fk_theme", theme.getId());
				cv.put("primary_text_color",theme.getPrimaryTextColor()); 
				cv.put("secondary_text_color",theme.getSecondaryTextColor());
				cv.put("background_color",color);
				cv.put("background_image_a_color",(isBgImageAColor)?1:0);
				cv.put("icon_shape",shapeType);
				cv.put("bg_portrait", valueReference);


				String whereAbout="guide._id=?";
				String[] whereValuesAbout={Integer.toString(idGuide)};
				aguidedatabase.updateValuesFromTable(aguidedatabase.getDatabase(),"guide", cv, whereAbout, whereValuesAbout);


				ContentValues cv1=new ContentValues();
				cv1.put("item_css", theme.getItemCSS());
				cv1.put("info_css",theme.getInfoCSS()); 

				whereAbout="theme._id=?";
				String[] whereValuesAbout2={theme.getId()};
				aguidedatabase.updateValuesFromTable(aguidedatabase.getDatabase(),"theme", cv1, whereAbout, whereValuesAbout2);
			}
		}
	}
	

	//borra todos los datos de las tablas
	private void deleteDataFromMenuItem() {
		aguidedatabase.deleteValuesFromTable(aguidedatabase.getDatabase(),"menu_item", null, null);
	}
	private void deleteDataFromLocMenuItem() {
		aguidedatabase.deleteValuesFromTable(aguidedatabase.getDatabase(),"localized_menu_item", null, null);
	}
	private void deleteDataFromMenuItemIcon() {
		aguidedatabase.deleteValuesFromTable(aguidedatabase.getDatabase(),"menu_item_icon", null, null);

	}
	private void deleteDataFromLanguage() {
		aguidedatabase.deleteValuesFromTable(aguidedatabase.getDatabase(),"language", null, null);

	}

	
	/**
	 * onBegin sets error and only onCommit clears it, so uploadPropertiesDB returns false exactly
	 * when the transaction committed.
	 */
	public class TransactionListener implements SQLiteTransactionListener{

		@Override
		public void onBegin() {
			error=true;
		}

		@Override
		public void onCommit() {
			error=false;
		}

		@Override
		public void onRollback() {
			//nothing
		}
		
	}
	
	
	/**
	 * Drops the context, properties and database references; upload reads prop and aguidedatabase,
	 * so call this only after the upload.
	 */
	public void cleanPropertiesCache() {
		aguidedatabase=null;
		apiId=null;
		context=null;
		prop=null;
	}

}
