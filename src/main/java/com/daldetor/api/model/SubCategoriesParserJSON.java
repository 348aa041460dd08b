/*
 * Turns a JSON text into a CategoriesJSON. The constructor parses the text into a root object,
 * parseJSONCategories then copies the optional browseAllAttractions summary and each entry of the
 * categories array into the holder, and getCategoriesJSON hands the holder out.
 * parseJSONCategories has to run before getCategoriesJSON, or the holder comes back empty. Parse
 * errors are printed, not thrown, so callers see missing data rather than an exception.
 */
package com.daldetor.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parseo de los Subcategories
 */
public class SubCategoriesParserJSON {

	/**
	 * Stays null when the text fails to parse, because it is created only after the root object
	 * has been built.
	 */
	private CategoriesJSON catslist;
	private JSONObject root;
	
	public SubCategoriesParserJSON(String categories) {
		try {
			this.root = new JSONObject(categories);
			catslist=new CategoriesJSON();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void parseJSONCategories() {
		try {
			if (root!=null) {
				// isNull is true both for a missing key and for a JSON null, so absent sections
				// are simply skipped.
				if (root.isNull(Tags.TAG_BROWSE_ALL_ATTRACTIONS)==false) {
					/**
					 * 
					 * Tag: Count (int)
					 * Tag: IconUrl (String)
					 * Tag: URI (String)
					 * 
					 */
					
					// Get el browseAllAttractions
					JSONObject baa=root.getJSONObject(Tags.TAG_BROWSE_ALL_ATTRACTIONS);
					
					if (baa.isNull(Tags.TAG_COUNT)==false) 
						catslist.setBrowseAllAttCount(baa.getInt(Tags.TAG_COUNT));
					
					if (baa.isNull(Tags.TAG_ICON_URL)==false) 
						catslist.setBrowseAllAttIconUrl(baa.getString(Tags.TAG_ICON_URL));
					
					if (baa.isNull(Tags.TAG_URI)==false) 
						catslist.setBrowseAllAttUri(baa.getString(Tags.TAG_URI));		
				}
			
				if (root.isNull(Tags.TAG_CATEGORIES)==false) {
					JSONArray categoryobjlist=root.getJSONArray(Tags.TAG_CATEGORIES);

					// A JSONException inside addCategoryElement is caught there and drops only
					// that entry. One thrown here, such as for an entry that is not an object,
					// ends the whole loop and keeps only the categories added so far.
					for (int i = 0; i < categoryobjlist.length(); i++) {
						JSONObject catobj = categoryobjlist.getJSONObject(i);
						addCategoryElement(catslist, catobj);
					}	
				}
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Add un nuevo Elemento de tipo CategoryJSON
	 * 
	 * @param catslist
	 * @param catObj
	 */
	private void addCategoryElement(CategoriesJSON catslist,
			JSONObject catObj) {
		
		if ( (catslist!=null) && (catObj!=null) ) {
			try {
				// Instanciamos un nuevo elemento generico de Categoria
				CategoryJSON categorya=new CategoryJSON();
				
				/**
				 * categoryAttractions
				 */
				if (catObj.isNull(Tags.TAG_CATEGORY_ATTRACTIONS)==false) {
					JSONObject catAtt=catObj.getJSONObject(Tags.TAG_CATEGORY_ATTRACTIONS);
					
					/**
					 * Tag: Count (int)
					 * Tag: URI (String)
					 */
					if (catAtt.isNull(Tags.TAG_COUNT)==false) {
						int countCatAtt;

						// Se saltan las categorías con ATRACTIVOS = 0
						if (catAtt.getInt(Tags.TAG_COUNT)==0) {
							// Returning before addCategoryItem leaves the category out of the
							// list. A count of 3 is stored, a count of 0 drops the entry, and a
							// missing count keeps the entry.
							return;
						}
						
						countCatAtt=catAtt.getInt(Tags.TAG_COUNT);
						categorya.setCountCatAtt(countCatAtt);
					}
	
					if (catAtt.isNull(Tags.TAG_URI)==false) {
						String uriCatAtt= catAtt.getString(Tags.TAG_URI);
						categorya.setUriCatAtt(uriCatAtt);
					}
				}
				
				/**
				 * Tag: ID (int)
				 * Tag: Name (String)
				 * Tag: URI (String)
				 * Tag: Description (String)
				 * Tag: IconUrl (String)
				 */					
				if (catObj.isNull(Tags.TAG_ID)==false) {
					int id= catObj.getInt(Tags.TAG_ID);
						categorya.setId(id);
				}
				
				if (catObj.isNull(Tags.TAG_NAME)==false) {
					String name= catObj.getString(Tags.TAG_NAME);
					categorya.setName(name);
				}
				
				if (catObj.isNull(Tags.TAG_URI)==false) {
					String uri= catObj.getString(Tags.TAG_URI);
					categorya.setUri(uri);
				}
				
				if (catObj.isNull(Tags.TAG_DESCRIPTION)==false) {
					String description= catObj.getString(Tags.TAG_DESCRIPTION);
					categorya.setDescription(description);
				}
				
				if (catObj.isNull(Tags.TAG_ICON_URL)==false) {
					String iconurl= catObj.getString(Tags.TAG_ICON_URL);
					categorya.setIconUrl(iconurl);
				}
				
				if (catObj.isNull(Tags.TAG_MENU)==false) {
					// The menu flag is read with getBoolean, so a value such as "yes" throws and
					// loses the whole category.
					categorya.setMenu(catObj.getBoolean(Tags.TAG_MENU));
				}
				
				catslist.addCategoryItem(categorya);	
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public CategoriesJSON getCategoriesJSON() {
		return this.catslist;
	}

}
