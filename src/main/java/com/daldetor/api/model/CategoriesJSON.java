package com.daldetor.api.model;

import java.util.Vector;

/**
 * Clase que modela las categorías
*/
public class CategoriesJSON {	
	private Vector<CategoryJSON> categorieslist = null;
	private int browseAllAttCount = 0;
	private String browseAllAttIconUrl = null;
	private String browseAllUri = null;
	
	/**
	 * Constructor de CategoriesJSON
	 */
	public CategoriesJSON(){
		super();
		this.categorieslist = new Vector<CategoryJSON>();
	}
	
	/**
	 * Constructor de CategoriesJSON
	 * @param aboutlist
	 */
	public CategoriesJSON(Vector<CategoryJSON> aboutlist){
		// The given Vector is kept as is and not copied; a null argument leaves getCount at 0 but
		// makes the add and array methods throw.
		super();
		this.categorieslist = aboutlist;
	}

	/**
	 * retorna lista de categorías
	 * @return
	 */
	public Vector<CategoryJSON> getCategoriesList() {
		return this.categorieslist;
	}

	/**
	 * setea las categorías
	 * @param categorieslist
	 */
	public void setCategoriesList(Vector<CategoryJSON> categorieslist) {
		this.categorieslist = categorieslist;
	}

	/**
	 * se agrega un elemento CategoryJSON
	 * @param ai
	 */
	public void addCategoryItem(CategoryJSON ai) {
		this.categorieslist.addElement(ai);
	}

	/**
	 * se agrega un elemento CategoryJSON
	 * @param id
	 * @param name
	 * @param description
	 * @param iconUrl
	 * @param uri
	 * @param countCatAtt
	 * @param uriCatAtt
	 * @param menu
	 */
	public void addCategoryItem(int id, String name, String description, String iconUrl, String uri, int countCatAtt, String uriCatAtt, boolean menu) {
		this.categorieslist.addElement(new CategoryJSON(id, name, description, iconUrl, uri, countCatAtt, uriCatAtt, menu));
	}
	
	/**
	 * se agrega un elemento CategoryJSON
	 * @param id
	 * @param name
	 * @param description
	 * @param iconUrl
	 * @param uri
	 * @param countCatAtt
	 * @param uriCatAtt
	 * @param menu
	 * @param subCatsCount
	 */
	public void addCategoryItem(int id, String name, String description, String iconUrl, String uri, int countCatAtt, String uriCatAtt, boolean menu, int subCatsCount) {
		this.categorieslist.addElement(new CategoryJSON(id, name, description, iconUrl, uri, countCatAtt, uriCatAtt, menu,subCatsCount));
	}

	/**
	 * agrega un elemento en blanco
	 */
	public void addCategoryItem() {
		this.categorieslist.addElement(new CategoryJSON());
	}

	/**
	 * obtener categoría
	 * @param pos
	 * @return CategoryJSON
	 */
	public CategoryJSON getCategoryItem(int pos) {
		// Throws ArrayIndexOutOfBoundsException for a position outside 0..getCount()-1.
		return this.categorieslist.elementAt(pos);
	}
	
	/**
	 * Obtener id de categoria
	 * @return ids[]
	 */
	public int[] getCategoriesItemIDs() {
		int[] ids = new int[this.categorieslist.size()];
		
		for(int i=0; i<this.categorieslist.size(); i++){
			ids[i] = this.categorieslist.elementAt(i).getId();
		}
		return ids;
	}
	
	/**
	 * Obtener nombre de categorías
	 * @return titulos[]
	 */
	public String[] getCategoriesItemNames() {	
		String[] titulos = new String[this.categorieslist.size()];

		for(int i=0; i<this.categorieslist.size(); i++){
			titulos[i] = this.categorieslist.elementAt(i).getName();
		}
		return titulos;
	}
	
	/**
	 * Obtener descripciones de categorías
	 * @return titulos[]
	 */
	public String[] getCategoriesItemDescriptions() {	
		String[] titulos = new String[this.categorieslist.size()];

		for(int i=0; i<this.categorieslist.size(); i++){
			titulos[i] = this.categorieslist.elementAt(i).getDescription();
		}
		return titulos;
	}
	
	/**
	 * Obtener las urls de los iconos de las categorías
	 * @return icons[]
	 */
	public String[] getCategoriesItemUrlIcons() {	
		String[] titulos = new String[this.categorieslist.size()];
		
		for(int i=0; i<this.categorieslist.size(); i++){
			titulos[i] = this.categorieslist.elementAt(i).getIconUrl();
		}
		return titulos;
	}
	
	/**
	 * Obtener las urls de las categorías
	 * @return String[]
	 */
	public String[] getCategoriesItemUris() {	
		String[] titulos = new String[this.categorieslist.size()];

		for(int i=0; i<this.categorieslist.size(); i++){
			titulos[i] = this.categorieslist.elementAt(i).getUri();
		}
		return titulos;
	}
	
	/**
	 * Obtener las cantidades de las attracciones relacionadas con las categorías
	 * @return int[]
	 */
	public int[] getCategoriesItemNCountCatAtts() {	
		int[] counts = new int[this.categorieslist.size()];

		for(int i=0; i<this.categorieslist.size(); i++){
			counts[i] = this.categorieslist.elementAt(i).getCountCatAtt();
		}
		return counts;
	}
	
	/**
	 * Obtener las cantidades de subcategorías de las categorías
	 * @return int[]
	 */
	public int[] getCategoriesCountSubcategories() {	
		int[] counts = new int[this.categorieslist.size()];

		for(int i=0; i<this.categorieslist.size(); i++){
			counts[i] = this.categorieslist.elementAt(i).getSubcategoriesCount();
		}
		return counts;
	}
	
	/**
	 * Obtener las urls de las attracciones relacionadas con las categorías
	 * @return String[]
	 */
	public String[] getCategoriesItemUriCatAtts() {	
		String[] titulos = new String[this.categorieslist.size()];

		for(int i=0; i<this.categorieslist.size(); i++){
			titulos[i] = this.categorieslist.elementAt(i).getUriCatAtt();
		}
		return titulos;
	}
	
	/**
	 * Obtener el tamaño de la lista
	 * @return count
	 */
	public int getCount() {
		// Returns 0 after cleanList, while the array getters would throw.
		return this.categorieslist!=null?this.categorieslist.size():0;
	}
	
	/**
	 * Limpieza de recursos
	 */
	public void cleanList(){
		if(this.categorieslist != null){
			for(int i=0; i<this.categorieslist.size(); i++){
				this.categorieslist.elementAt(i).cleanJSON();
			}
			this.categorieslist.clear();
			this.categorieslist = null;
		}
	}
	
	/**
	 * Obtener la cantidad de attracciones relacionadas con el browse all
	 * @return int
	 */
	public int getBrowseAllAttCount() {	
		return browseAllAttCount;
	}
	
	/**
	 * Setear la cantidad de attracciones relacionadas con el browse all
	 * @param browseAllAttCoun
	 */
	public void setBrowseAllAttCount(int browseAllAttCoun) {	
		this.browseAllAttCount = browseAllAttCoun;
	}
	
	/**
	 * Obtener la url del icono de las attracciones relacionadas con el browse all
	 * @return String
	 */
	public String getBrowseAllAttIconUrl() {	
		return this.browseAllAttIconUrl;
	}
	
	/**
	 * Setear la url del icono de las attracciones relacionadas con el browse all
	 * @param browseAllAttIconUrl
	 */
	public void setBrowseAllAttIconUrl(String browseAllAttIconUrl) {	
		this.browseAllAttIconUrl = browseAllAttIconUrl;
	}
	
	/**
	 * Obtener la uri de las attracciones relacionadas con el browse all
	 * @return String
	 */
	public String getBrowseAllAttUri() {	
		return this.browseAllUri;
	}
	
	/**
	 * Setear la uri de las attracciones relacionadas con el browse all
	 * @param browseAllAttUri
	 */
	public void setBrowseAllAttUri(String browseAllAttUri) {	
		this.browseAllUri = browseAllAttUri;
	}
	
}
