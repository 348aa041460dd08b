/*
 * Holds one category's values, which start at 0, null or false until a constructor or setter fills
 * them. CategoriesParserJSON builds each one with the no-argument constructor and then setters.
 * CategoriesJSON reads the fields through the getters into parallel arrays. cleanJSON clears only
 * the string fields.
 */
package com.daldetor.api.model;

public class CategoryJSON {
	private int id = 0;
	private String name = null;
	private String description = null;
	private String iconUrl = null;
	private String uri = null;
	/**
	 * Number of attractions in the category itself, as read from the category's attractions
	 * object.
	 */
	private int countCatAtt = 0;
	private String uriCatAtt = null;
	private boolean menu = false;
	/**
	 * Filled by the nine-argument constructor or the setter; the eight-argument constructor leaves
	 * it at 0.
	 */
	private int subcategoriesCount = 0;
	
	public int getSubcategoriesCount() {
		return subcategoriesCount;
	}
	public void setSubcategoriesCount(int subcategoriesCount) {
		this.subcategoriesCount = subcategoriesCount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public int getCountCatAtt() {
		return countCatAtt;
	}
	public void setCountCatAtt(int countCatAtt) {
		this.countCatAtt = countCatAtt;
	}
	public String getUriCatAtt() {
		return uriCatAtt;
	}
	public void setUriCatAtt(String uriCatAtt) {
		this.uriCatAtt = uriCatAtt;
	}
	public boolean isMenu() {
		return menu;
	}
	public void setMenu(boolean menu) {
		this.menu = menu;
	}
	/**
	 * Constructor de CategoryJSON
	 * @param id
	 * @param name
	 * @param description
	 * @param iconUrl
	 * @param uri
	 * @param countCatAtt
	 * @param uriCatAtt
	 * @param menu
	 */
	public CategoryJSON(int id, String name, String description,
			String iconUrl, String uri, int countCatAtt, String uriCatAtt,
			boolean menu) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.uri = uri;
		this.countCatAtt = countCatAtt;
		this.uriCatAtt = uriCatAtt;
		this.menu = menu;
	}
	
	/**
	 * Same as the eight-argument constructor, plus the subcategory count.
	 */
	public CategoryJSON(int id, String name, String description,
			String iconUrl, String uri, int countCatAtt, String uriCatAtt,
			boolean menu, int subCatsCount) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.uri = uri;
		this.countCatAtt = countCatAtt;
		this.uriCatAtt = uriCatAtt;
		this.menu = menu;
		this.subcategoriesCount = subCatsCount;
	}
	
	/**
	 * Constructor de CategoryJSON
	 */
	public CategoryJSON() {
		super();
	}

	/**
	 * Limpiar recursos
	 */
	public void cleanJSON() {
		// Only the strings are released; id, countCatAtt, menu and subcategoriesCount keep their
		// values after cleaning.
		this.name = null;
		this.uri = null;
		this.description = null;
		this.iconUrl = null;
		this.uri = null;
		this.uriCatAtt = null;
	}	
}
