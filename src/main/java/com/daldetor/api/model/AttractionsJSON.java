package com.daldetor.api.model;

import com.daldetor.utils.Utils;

import java.util.Vector;

/**
 * Holds two parallel lists: every added attraction goes to the main list, and only those whose
 * coordinates pass Utils.isCorrectLatitudeLongitude also go to the map list. Indexes in the two
 * lists therefore do not line up, so a position from one must not be used in the other.
 */
public class AttractionsJSON { 
	private Vector<AttractionJSON> attractionslist = null;
	private Vector<AttractionJSON> attractionsmaplist = null;
	
	/**
	 * Constructor de AttractionsJSON
	 */
	public AttractionsJSON(){
		super();
		attractionslist = new Vector<AttractionJSON>();
		attractionsmaplist = new Vector<AttractionJSON>();
	}
	
	/**
	 * Constructor de AttractionsJSON
	 * @param attslist
	 */
	public AttractionsJSON(Vector<AttractionJSON> attslist){
		super();
		// The given Vector is kept as is, so later changes through this object show up in the
		// caller's Vector and the other way round.
		attractionslist = attslist;
		attractionsmaplist = new Vector<AttractionJSON>();
	}

	/**
	 * retorna la lista de atracciones
	 * @return
	 */
	public Vector<AttractionJSON> getAttractionsList() {
		return attractionslist;
	}
	
	/**
	 * retorna la lista de atracciones para mapas
	 * @return
	 */
	public Vector<AttractionJSON> getAttractionsMapList() {
		return attractionsmaplist;
	}

	/**
	 * setea la lista de atracciones
	 * @param attslist
	 */
	public void setAttractionsList(Vector<AttractionJSON> attslist) {
		this.attractionslist = attslist;
	}

	/**
	 * Se agrega elemento de atracciÃ³n; si tiene coordenadas correctas tambiÃ©n se agrega a la lista de mapas
	 * @param ai
	 */
	public void addAttractionItem(AttractionJSON ai) {
		// The check runs before the main add, so an attraction with bad coordinates is still
		// listed but never shown on the map. A null argument throws here before anything is added.
		if(Utils.isCorrectLatitudeLongitude(ai.getLatitude(), ai.getLongitude()))
			attractionsmaplist.addElement(ai);
		attractionslist.addElement(ai);
	}

	/**
	 * Se agrega elemento de atracciÃ³n
	 * @param phone
	 * @param positiveVotes
	 * @param negativeVotes
	 * @param iconUrl
	 * @param uri
	 * @param url
	 * @param id
	 * @param address
	 * @param description
	 * @param name
	 * @param longitude
	 * @param latitude
	 * @param categories
	 * @param featured
	 * @param mail
	 * @param video
	 * @param shortDesc
	 * @param fisrtImageUrl
	 */
	public void addAttractionItem(String phone, int positiveVotes, int negativeVotes, String iconUrl, String uri,
			String url, int id, String address, String description, String name, double longitude, double latitude,
			String categories, boolean featured, String mail, String video, String shortDesc, String fisrtImageUrl) {
		
		// Two separate AttractionJSON objects are built with the same data, one per list, so
		// changing the map entry does not change the main entry.
		if(Utils.isCorrectLatitudeLongitude(latitude, longitude))
			attractionsmaplist.addElement(new AttractionJSON(phone, positiveVotes, negativeVotes, iconUrl, uri, 
			url, id, address, description, name, longitude, latitude, categories, featured, mail, video, shortDesc, fisrtImageUrl));
		
		attractionslist.addElement(new AttractionJSON(phone, positiveVotes, negativeVotes, iconUrl, uri, 
				url, id, address, description, name, longitude, latitude, categories, featured, mail, video, shortDesc, fisrtImageUrl));
	}
	/**
	 * agrega elemento en blanco a listado MainList
	 */
	public void addAttractionItem() {
		attractionslist.addElement(new AttractionJSON());
	}
	
	/**
	 * agrega elemento en blanco a listado MapList
	 */
	public void addAttractionMapItem() {
		attractionsmaplist.addElement(new AttractionJSON());
	}

	/**
	 * Obtiene un elemento de atracciÃ³n
	 * @param pos
	 * @return AttractionJSON
	 */
	public AttractionJSON getAttractionItem(int pos) {
		// Throws ArrayIndexOutOfBoundsException for a position outside 0..getCount()-1.
		return attractionslist.elementAt(pos);
	}

	/**
	 * Elimina un elemento de atracciÃ³n
	 * @param pos
	 */
	public void removeAttractionItem(int pos) {
		attractionslist.remove(pos);
	}

	/**
	 * Obtener id de atracciones
	 * @return ids[]
	 */
	public int[] getAttractionItemIDs() {
		int[] ids = new int[attractionslist.size()];
		
		for(int i=0; i<attractionslist.size(); i++){
			ids[i] = attractionslist.elementAt(i).getId();
		}
		return ids;
	}

	/**
	 * Obtener nombre de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionItemNames() {	
		String[] titulos = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			titulos[i] = attractionslist.elementAt(i).getName();
		}
		return titulos;
	}

	/**
	 * Obtener las urls de los iconos de las atracciones
	 * @return icons
	 */
	public String[] getAttractionItemUrlIcons() {	
		String[] titulos = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			titulos[i] = attractionslist.elementAt(i).getIconUrl();
		}
		return titulos;
	}

	/**
	 * Obtener las uris de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionItemUris() {	
		String[] titulos = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			titulos[i] = attractionslist.elementAt(i).getUri();
		}
		return titulos;
	}

	/**
	 * Obtener las categorías de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionItemCategories() {
		String[] cats = new String[this.attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			cats[i] = attractionslist.elementAt(i).getCategories();
		}
		return cats;
	}

	/**
	 * Obtener el tamaño de la lista
	 * @return count
	 */
	public int getCount() {
		// Returns 0 after cleanList, while the array getters would throw at that point.
		return attractionslist != null?attractionslist.size():0;
	}

	/**
	 * Obtener el numero de votos positivos de la atracción
	 * @return int[]
	 */
	public int[] getAttractionItemPositiveVotes() {
		int[] positive = new int[attractionslist.size()];
		
		for(int i=0; i<attractionslist.size(); i++){
			positive[i] = attractionslist.elementAt(i).getPositiveVotes();
		}
		return positive;
	}

	/**
	 * Obtener el numero de votos negativos de la atracción
	 * @return int[]
	 */
	public int[] getAttractionItemNegativeVotes() {
		int[] negative = new int[attractionslist.size()];
		
		for(int i=0; i<attractionslist.size(); i++){
			negative[i] = attractionslist.elementAt(i).getNegativeVotes();
		}
		return negative;
	}

	/**
	 * Obtener las urls de la atracciÃ³n
	 * @return String[]
	 */
	public String[] getAttractionItemUrls() {	
		String[] urls = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			urls[i] = attractionslist.elementAt(i).getUrl();
		}
		return urls;
	}

	/**
	 * Obtener las direcciones de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionItemAddreses() {	
		String[] urls = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			urls[i] = attractionslist.elementAt(i).getAddress();
		}
		return urls;
	}

	/**
	 * Obtener las descripciones de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionItemDescriptions() {	
		String[] urls = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			urls[i] = attractionslist.elementAt(i).getDescription();
		}
		return urls;
	}

	/**
	 * Obtener las longitudes de las atracciones
	 * @return double[]
	 */
	public double[] getAttractionItemLongitudes() {	
		double[] longs = new double[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			longs[i] = attractionslist.elementAt(i).getLongitude();
		}
		return longs;
	}

	/**
	 * Obtener las latitudes de las atracciones
	 * @return double[]
	 */
	public double[] getAttractionItemLatitudes() {	
		double[] lats = new double[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			lats[i] = attractionslist.elementAt(i).getLatitude();
		}
		return lats;
	}
	
	/**
	 * obtener la posicion dentro de la lista
	 * @param name
	 * @return
	 */
	public int getPositionAttractionByName(String name){
		// Returns the first match only, so with duplicate names later entries are never found. A
		// null name always gives -1.
		for(int i =0;i<this.attractionslist.size();i++){		
			if(name!=null && name.equals(attractionslist.elementAt(i).getName())){				
				return i;
			}
		}		
		return -1;
	}
	
	
	/**
	 * obtener la posicion dentro de la lista
	 * @param name
	 * @return
	 */
	public int getPositionAttractionByNameIgnoreCase(String name){
		for(int i =0;i<this.attractionslist.size();i++){		
			if(name!=null && name.equalsIgnoreCase(attractionslist.elementAt(i).getName())){				
				return i;
			}
		}		
		return -1;
	}
	
	/**
	 * permite saber si la lista para mapas esta habilitada
	 * @return
	 */
	public boolean isListMapEnabled(){
			// Empty and null are treated the same: either one disables the map list.
			return (attractionsmaplist != null && attractionsmaplist.size()!=0);
	}
	
	
	/**
	 * Obtener id de atracciones
	 * @return ids[]
	 */
	public int[] getAttractionMapItemIDs() {
		int[] ids = new int[attractionsmaplist.size()];
		for(int i=0; i<attractionsmaplist.size(); i++){
			ids[i] = attractionsmaplist.elementAt(i).getId();
		}
		return ids;
	}

	/**
	 * Obtener nombre de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionMapItemNames() {	
		String[] titulos = new String[attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			titulos[i] = attractionsmaplist.elementAt(i).getName();
		}
		return titulos;
	}

	/**
	 * Obtener las urls de los iconos de las atracciones
	 * @return icons
	 */
	public String[] getAttractionMapItemUrlIcons() {	
		String[] titulos = new String[attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			titulos[i] = attractionsmaplist.elementAt(i).getIconUrl();
		}
		return titulos;
	}

	/**
	 * Obtener las uris de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionMapItemUris() {	
		String[] titulos = new String[attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			titulos[i] = attractionsmaplist.elementAt(i).getUri();
		}
		return titulos;
	}

	/**
	 * Obtener las categorías de las atracciones
	 * @return String[]
	 */
	public String[] getAttractionMapItemCategories() {
		String[] cats = new String[this.attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			cats[i] = attractionsmaplist.elementAt(i).getCategories();
		}
		return cats;
	}	
	
	/**
	 * Obtener el tamaño de la lista
	 * @return count
	 */
	public int getMapCount() {
		return attractionsmaplist != null?attractionsmaplist.size():0;
	}
	
	/**
	 * Limpieza de listas
	 */
	public void cleanList(){
		if(attractionslist!= null){
			for(int i=0; i<attractionslist.size(); i++){
				attractionslist.elementAt(i).cleanJSON();
			}
			attractionslist.clear();
			attractionslist = null;
		}
		
		if(attractionsmaplist!= null){
			for(int i=0; i<attractionsmaplist.size(); i++){
				attractionsmaplist.elementAt(i).cleanJSON();
			}
			attractionsmaplist.clear();
			attractionsmaplist = null;
		}
	}

	/**
	 * Obtener las descripciones de las attracciones
	 * @return String[]
	 */
	public String[] getAttractionMapItemDescriptions() {	
		String[] urls = new String[attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			urls[i] = attractionsmaplist.elementAt(i).getDescription();
		}
		return urls;
	}

	/**
	 * Obtener las longitudes de las attracciones
	 * @return double[]
	 */
	public double[] getAttractionMapItemLongitudes() {	
		double[] longs = new double[attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			longs[i] = attractionsmaplist.elementAt(i).getLongitude();
		}
		return longs;
	}
	
	/**
	 * Obtener las latitudes de las attracciones
	 * @return double[]
	 */
	public double[] getAttractionMapItemLatitudes() {	
		double[] lats = new double[attractionsmaplist.size()];

		for(int i=0; i<attractionsmaplist.size(); i++){
			lats[i] = attractionsmaplist.elementAt(i).getLatitude();
		}
		return lats;
	}
	
	/**
	 * Obtener las descripciones cortas de las attracciones
	 * @return String[]
	 */
	public String[] getAttractionItemShortDescriptions(){	
		String[] desc = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			desc[i] = attractionslist.elementAt(i).getShortDescription();
		}
		return desc;
	}
	
	/**
	 * Obtener las urls de las primeras imÃ¡genes de las attracciones
	 * @return String[]
	 */
	public String[] getAttractionItemFirstImageUrls(){	
		String[] urls = new String[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			urls[i] = attractionslist.elementAt(i).getFirstImageUrl();
		}
		return urls;
	}
	
	/**
	 * Obtener los campos featured de las attracciones
	 * @return boolean[]
	 */
	public boolean[] getAttractionFeaturedItem(){	
		boolean[] featured = new boolean[attractionslist.size()];

		for(int i=0; i<attractionslist.size(); i++){
			featured[i] = attractionslist.elementAt(i).isFeatured();
		}
		return featured;
	}
	
}
