/*
 * Builds a CategoriesJSON from a JSON text. The constructor parses the text into a root object and
 * creates an empty result. parseJSONCategories copies the browse-all count, icon URL and URI, then
 * passes each element of the categories array to addCategoryElement. getCategoriesJSON returns the
 * result, so it must be called after parsing. If the text does not parse, both fields stay null,
 * parsing does nothing and the getter returns null.
 */
package com.daldetor.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que procesa el JSon de Categorías(Categories)
*/
public class CategoriesParserJSON {

	private JSONObject root;
	private CategoriesJSON catslist;
	
	/**
	 * Constructor de CategoriesParser
	 * @param categories
	 */
	public CategoriesParserJSON(String categories){
		// The result list is created only after the text parses, so on bad input both root and
		// catslist remain null.
		try {			
			this.root = new JSONObject(categories);
			this.catslist = new CategoriesJSON();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parseo de JSON...
	 */
	public void parseJSONCategories() {
		try{
			if(this.root != null){
				//Browse all Elements
				if(!this.root.isNull(Tags.TAG_BROWSE_ALL_ATTRACTIONS)){
					JSONObject baa = this.root.getJSONObject(Tags.TAG_BROWSE_ALL_ATTRACTIONS);
					
					if(!baa.isNull(Tags.TAG_COUNT)){
						this.catslist.setBrowseAllAttCount(baa.getInt(Tags.TAG_COUNT));
					}
					if(!baa.isNull(Tags.TAG_ICON_URL)){
						this.catslist.setBrowseAllAttIconUrl(baa.getString(Tags.TAG_ICON_URL));
					}
					if(!baa.isNull(Tags.TAG_URI)){
						this.catslist.setBrowseAllAttUri(baa.getString(Tags.TAG_URI));
					}
					
				}
				//Resto de los elementos...
				if(!this.root.isNull(Tags.TAG_CATEGORIES)){
					// A JSONException thrown inside addCategoryElement is caught there, so the
					// loop continues; a non-object array element instead throws here and stops the
					// remaining elements.
					JSONArray elements = this.root.getJSONArray(Tags.TAG_CATEGORIES);
					for(int i=0; i<elements.length(); i++){
						this.addCategoryElement(this.catslist, elements.getJSONObject(i));
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Se agrega a la lista un elemento de categoría(Category); se omite si no tiene atracciones propias ni en sus subcategorías
	 * @param ajsonitem CategoriesJSON
	 * @param jsonelement JSONObject
	 */
	private void addCategoryElement(CategoriesJSON ajsonitem, JSONObject jsonelement ) {
		if(ajsonitem!=null && jsonelement!=null){
			try{
				CategoryJSON about = new CategoryJSON();

				// Set to true by the first subcategory with a non-zero attraction count, and the
				// loop then stops scanning.
				boolean existSubCatItems = false;
				
				if(!jsonelement.isNull(Tags.TAG_SUBCATEGORIES)){
					
					JSONArray subCats = jsonelement.getJSONArray(Tags.TAG_SUBCATEGORIES);
					
					for(int i=0; i< subCats.length();i++){
						JSONObject cat = subCats.getJSONObject(i);
						
						if(!cat.isNull(Tags.TAG_CATEGORY_ATTRACTIONS)){
							JSONObject catAtt = cat.getJSONObject(Tags.TAG_CATEGORY_ATTRACTIONS);
							
							if(!catAtt.isNull(Tags.TAG_COUNT) && catAtt.getInt(Tags.TAG_COUNT) != 0){
								existSubCatItems = true;
								break;
							}
						}
					}
					
					// The count is the full array length, including subcategories without
					// attractions.
					about.setSubcategoriesCount(subCats.length());
				}
				
				if(!jsonelement.isNull(Tags.TAG_CATEGORY_ATTRACTIONS)){
					JSONObject catAtt = jsonelement.getJSONObject(Tags.TAG_CATEGORY_ATTRACTIONS);
					
					if(!catAtt.isNull(Tags.TAG_COUNT)){
						// A category is dropped only when its own count is present and zero and no
						// subcategory has attractions. For example, own count 0 with subcategory
						// counts 0 and 3 is kept with countCatAtt 0, own count 0 with no
						// subcategories is skipped, and a missing own count is kept.
						if(catAtt.getInt(Tags.TAG_COUNT) == 0 && !existSubCatItems){
							return;
						}
						
						about.setCountCatAtt(catAtt.getInt(Tags.TAG_COUNT));
					}
					if(!catAtt.isNull(Tags.TAG_URI)){
						about.setUriCatAtt(catAtt.getString(Tags.TAG_URI));
					}
				}

				if(!jsonelement.isNull(Tags.TAG_ID)){
					about.setId(jsonelement.getInt(Tags.TAG_ID));
				}

				if(!jsonelement.isNull(Tags.TAG_NAME)){
					about.setName(jsonelement.getString(Tags.TAG_NAME));
				}

				if(!jsonelement.isNull(Tags.TAG_URI)){
					about.setUri(jsonelement.getString(Tags.TAG_URI));
				}

				if(!jsonelement.isNull(Tags.TAG_DESCRIPTION)){
					about.setDescription(jsonelement.getString(Tags.TAG_DESCRIPTION));
				}

				if(!jsonelement.isNull(Tags.TAG_ICON_URL)){
					about.setIconUrl(jsonelement.getString(Tags.TAG_ICON_URL));
				}

				if(!jsonelement.isNull(Tags.TAG_MENU)){
					about.setMenu(jsonelement.getBoolean(Tags.TAG_MENU));
				}

				// Reached only without exception, so a wrongly typed field drops the whole
				// category.
				ajsonitem.addCategoryItem(about);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Obtener clase CategoriesJSON
	 * @return
	 */
	public CategoriesJSON getCategoriesJSON() {
		return this.catslist;
	}
}
