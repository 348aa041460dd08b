/*
 * Holds no logic, only shared static values: integer ids for menu sections, paired boolean flags,
 * numeric limits, and string constants grouped under banner comments. Fields declared static final
 * with a primitive or String value are compile-time constants, so Java copies their values into
 * every class that reads them, and changing one needs those classes recompiled. The fields without
 * final are ordinary static variables, read at run time and reassignable by any code.
 */
package com.daldetor.utils;

public class BundleParams
{
	/**	************************************** MENU SECTIONS *****************************************	**/
	
	public static int ID_INDOOR_MAPS = 2;
	/**
	 * SHOW_MAN and NO_SHOW_MAN hold opposite values, letting a call site pass a named flag instead
	 * of a bare true or false.
	 */
	public static final boolean SHOW_MAN = true;
	public static final boolean NO_SHOW_MAN = false;
	
	/**
	 * Because it is final, ID_MAPS is inlined into readers and is the one id in this group usable
	 * as a case label.
	 */
	public static final int ID_MAPS = 1;
	
	public static int ID_COMMENTS = 3;
	
	public static int ID_GALLERY = 4;
	
	public static int ID_RELATED_SERVICES = 5;
	
	public static int ID_PANORAMAS = 6;
	
	public static int ID_FACEBOOK = 7;

	public static int ID_GOOGLE_PLUS = 11;
	
	public static int ID_TWITTER = 8;
	
	public static int ID_LIKE = 9;
	
	public static int ID_DISLIKE = 10;
	
	public static int ID_AUDIOS = 11;
	/**	************************************** ATTRACTIONS *****************************************	**/

	public static final boolean ATTRACTIONS_GENERAL = false;
	/**
	 * ATTRACTIONS_FEATURED is true and ATTRACTIONS_GENERAL false, the same named-flag pattern as
	 * SHOW_MAN.
	 */
	public static final boolean ATTRACTIONS_FEATURED = true;
	/**	************************************** CATEGORY ICON *****************************************	**/
	public static final String CATEGORY_DEFAULT_ICON = "category_-1.png";
	/**	************************************** INFO ACTIVITY *****************************************	**/

	public static final String LOAD_INFO_ID = "id";
	/**
	 * Several groups reuse the same strings: "id", "titulo" and "contenido" here recur in the
	 * attraction detail group, and "idsMapas", "nombre" and "name" recur further down, so an
	 * equality test on a value cannot tell which group's constant produced it.
	 */
	public static final String LOAD_INFO_TITULO = "titulo";
	public static final String LOAD_INFO_CONTENIDO = "contenido";
	public static final String LOAD_INFO_WEBPAGE = "webPage";
	public static final String LOAD_INFO_RETURN_ACTIVITY = "return_activity";
	/**	************************************** PREFERENCE SETTINGS *****************************************	**/
	public static final String LOAD_PREFERENCES_SETTINGS_INTERNET_PREFERENCES = "internetPreferences";
	/**
	 * Values in this group mix camelCase, snake_case and prefixed forms such as
	 * "ligARPreferences", so none can be derived from its constant name; match the exact string.
	 */
	public static final String LOAD_PREFERENCES_SETTINGS_ABOUT_US = "aboutUsInfo";
	public static final String LOAD_PREFERENCES_SETTINGS_LOCATION_PREFERENCES = "locationIntent";
	public static final String LOAD_PREFERENCES_SETTINGS_AR_PREFERENCES = "ligARPreferences";
	public static final String LOAD_PREFERENCES_SETTINGS_LIG_DOWNLOADER = "ligDownloaderPreferences";
	public static final String LOAD_PREFERENCES_SETTINGS_FACEBOOK_PREFERENCES = "facebookPreferences";
	public static final String LOAD_PREFERENCES_SETTINGS_TWITTER_PREFERENCES = "twitterPreferences";
	public static final String LOAD_PREFERENCES_SETTINGS_MODOS_CONEXION = "modosConexion";
	public static final String LOAD_PREFERENCES_SETTINGS_IN_APP = "in_app";
	public static final String LOAD_PREFERENCES_SETTINGS_WHATS_NEW = "whatsNewPreferences";

	/**	************************************** ATTRACTION DETAIL *****************************************	**/

	public static final String LOAD_ATTRACTION_ID = "id";
	public static final String LOAD_ATTRACTION_ICONO = "icono";
	public static final String LOAD_ATTRACTION_TITULO = "titulo";
	public static final String LOAD_ATTRACTION_DIRECCION = "direccion";
	public static final String LOAD_ATTRACTION_CONTENIDO = "contenido";
	public static final String LOAD_ATTRACTION_HORARIOS_HORAS = "horariosHoras";
	public static final String LOAD_ATTRACTION_HORARIOS_FECHAS = "horariosFechas";
	public static final String LOAD_ATTRACTION_IMAGENES = "imagenes";
	public static final String LOAD_ATTRACTION_NO_IMAGE = "no_image";
	/**
	 * The constant name and value diverge here: TELEFONO holds "phoneNumber", so look up the value
	 * rather than inferring it from the name.
	 */
	public static final String LOAD_ATTRACTION_TELEFONO = "phoneNumber";
	public static final String LOAD_ATTRACTION_URL = "url";
	public static final String LOAD_ATTRACTION_CATEGORIA = "categoria";
	public static final String LOAD_ATTRACTION_IDS_MAPAS = "idsMapas";
	public static final String LOAD_ATTRACTION_MAPA = "mapa";
	public static final String LOAD_ATTRACTION_MAPA_LOCAL = "mapaLocal";
	public static final String LOAD_ATTRACTION_LEVELS = "levels";
	public static final String LOAD_ATTRACTION_PRECIOS = "precios";
	/**	************************************** INDOOR MAPS *****************************************	**/

	
	public static final String LOAD_INDOOR_MAPS = "maps";
	public static final String LOAD_INDOOR_CURRENT_ATTRACTION = "currentAttraction";
	/**
	 * LOAD_INDOOR_TITULO and LOAD_INDOOR_IDS_MAPAS hold exactly the strings of
	 * LOAD_ATTRACTION_TITULO and LOAD_ATTRACTION_IDS_MAPAS, so changing one of a pair without the
	 * other makes them differ.
	 */
	public static final String LOAD_INDOOR_TITULO = "titulo";
	public static final String LOAD_INDOOR_IDS_MAPAS = "idsMapas";
	public static final String LOAD_INDOOR_NIVELES = "niveles";
	/**	************************************** COMMENTS *****************************************	**/
	public static final String LOAD_COMMENTS_ID = "id" ;
	/**
	 * Unlike the info and attraction groups, comments use the English "title" rather than
	 * "titulo"; both spellings exist side by side.
	 */
	public static final String LOAD_COMMENTS_TITLE = "title";
	public static final String LOAD_COMMENTS_LANGUAGE = "language";
	/**	***************************************** GOOGLE MAPS	**********************************************	**/
	public static final String LOAD_GOOGLE_MAPS_IDS_ATTRACTIONS = "idsAttractions";
	public static final String LOAD_GOOGLE_MAPS_ZOOM_LEVEL = "zoomLevel";
	public static final String LOAD_GOOGLE_MAPS_COORDENADAS = "coordenadas";
	public static final String LOAD_GOOGLE_MAPS_FOTOS = "fotos";
	public static final String LOAD_GOOGLE_MAPS_MUNECO = "muneco";
	public static final String LOAD_GOOGLE_MAPS_NAMES = "nombres";
	public static final String LOAD_GOOGLE_MAPS_LATITUDES = "latitudes";	
	public static final String LOAD_GOOGLE_MAPS_LONGITUDES = "longitudes";
	public static final String LOAD_GOOGLE_MAPS_CATEGORIES = "categorias";
	public static final String LOAD_GOOGLE_MAPS_USUARIO = "usuario";
	public static final String LOAD_GOOGLE_MAPS_SINGLE_MODE = "singleMode";
	
	/**	************************************** GALLERY *****************************************	**/
	public static final String LOAD_GALLERY_NOMBRE = "nombre";
	public static final String LOAD_GALLERY_CURRENT_IMAGE = "currentImage";
	/**
	 * LOAD_GALLERY_NOMBRE ("nombre") and this "name" are distinct strings, so they are two
	 * separate keys rather than aliases; the image detail group below repeats the same pair with
	 * the same values.
	 */
	public static final String LOAD_GALLERY_NAME = "name";
	/**	************************************** PANORAMAS *****************************************	**/
	public static final String LOAD_PANORAMA_ID = "idAtt";
	/**
	 * The panorama id above uses "idAtt" rather than the bare "id" of the info, attraction,
	 * comments and related-services groups.
	 */
	public static final String LOAD_PANORAMA_SIDES = "sides";
	/**	************************************** IMAGE DETAIL *****************************************	**/
	public static final String LOAD_IMAGE_DETAIL_NOMBRE = "nombre";
	public static final String LOAD_IMAGE_DETAIL_NAME = "name";
	/**	************************************** RELATED SERVICES *****************************************	**/
	public static final String LOAD_RELATED_SERVICES_ID =  "id";
	public static final String LOAD_RELATED_SERVICES_TITLE = "title";
	/**	************************************** MAPS *****************************************	**/
	public static final int LOAD_OSM_MIN_ZOOM = 11;
	/**
	 * Numeric zoom bounds rather than keys: 11 through 17 inclusive spans seven levels, and MIN
	 * must stay at or below MAX for that range to be non-empty.
	 */
	public static final int LOAD_OSM_MAX_ZOOM = 17;
	/**	************************************** FACEBOOK PREFERENCES *****************************************	**/
	public static final String LOAD_FACEBOOK_PREFERENCES_COMPARTIR_COMENTARIOS = "compartirComentariosFacebook";
	/**
	 * The Facebook and Twitter preference groups are parallel: each value is the same word
	 * followed by the network's name, as in compartirComentariosFacebook and
	 * compartirComentariosTwitter.
	 */
	public static final String LOAD_FACEBOOK_PREFERENCES_LOGIN_BUTTON = "loginFacebookButton";
	public static final String LOAD_FACEBOOK_PREFERENCES_RECORDAR = "recordarFacebook";
	/**	************************************** TWITTER PREFERENCES ****************************************	**/
	public static final String LOAD_TWITTER_PREFERENCES_COMPARTIR_COMENTARIOS = "compartirComentariosTwitter";
	public static final String LOAD_TWITTER_PREFERENCES_LOGIN_BUTTON = "loginTwitterButton";
	public static final String LOAD_TWITTER_PREFERENCES_RECORDAR = "recordarTwitter";
	/**	************************************ LG Downloader ***********************************************	**/
	public static final String MEDIA_DOWNLOADER_SETTINGS_FIRST_TIME = "firstTimeDownloadMedia";
	/**	************************************** NEAR_BY_ACTIVITY *****************************************	**/
	public static final String NEAR_BY_ACTIVITY_KM = "km";
	public static final String NEAR_BY_ACTIVITY_IDS_CATEGORIES = "categories";
	
/*	SETTINGS	*/
	public static final String GOOGLE_PLAY_APP = "com.google.android.apps.plus";

	/**	************************************* NEAR_BY ********************************************	**/
	public static final int NEAR_BY_TIMEOUT_SEC = 60;
	public static final int NEAR_BY_TIMEOUT_GPS_TO_WIFI_SEC = 10;
	/**	************************************** CATEGORY ACTIVITY ***********************************	**/
	public static final String CATEGORY_ACTIVITY_ID_CATEGORY = "IDCat";
	/**
	 * The sentinel -1 is the same number embedded in the file name "category_-1.png" of
	 * CATEGORY_DEFAULT_ICON, and being negative it sits apart from zero and positive ids.
	 */
	public static final int CATEGORY_ACTIVITY_ID_CATEGORY_ALL = -1;
	public static final String CATEGORY_ACTIVITY_TITLE_BAR = "title_actionbar"; 
	

	/**	************************************* PROFILE **********************************************	**/
	public static final String LOAD_PROFILE_MY_PROFILE = "myProfile";
	public static final String LOAD_PROFILE_ID_PROFILE = "idProfile";
	/**	********************************* REPLY COMMENTS *****************************************	**/
	public static final String LOAD_REPLY_ID_ATTRACTION = "idAttraction";
	/**
	 * The attraction id key in this group is "idAttraction", a different string from the "id" used
	 * by the attraction detail group.
	 */
	public static final String LOAD_REPLY_ID_COMMENT = "idComment";
	public static final String LOAD_REPLY_IS_USER_MODERATOR = "isUserModerator";
	public static final String LOAD_REPLY_COMMENT_NAME = "commentName";
	public static final String LOAD_REPLY_COMMENT_IMAGE = "commentImage";
	public static final String LOAD_REPLY_COMMENT_ICON = "commentIcon";
	public static final String LOAD_REPLY_COMMENT_TEXT = "commentText";
	public static final String LOAD_REPLY_COMMENT_TIME = "commentTime";
	public static final String LOAD_REPLY_COMMENT_LIKES = "commentLikes";
	public static final String LOAD_REPLY_COMMENT_DISLIKES = "commentDislikes";
	public static final String LOAD_REPLY_ID_USER = "idUser";
	
}
