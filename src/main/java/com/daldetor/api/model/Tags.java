/*
 * Holds the JSON key strings shared by the model parsers, grouped by the kind of response they
 * appear in: general content, geocoding results, user profiles, app properties, menu items,
 * languages and themes. Every lookup such as getString(Tags.TAG_NAME) reads the value at run time,
 * so changing a string here changes the key for every parser that uses it.
 */
package com.daldetor.api.model;

// Nombres de los campos JSON que se usan continuamente, se hacen cte
// para minimizar el error
public class Tags {
	/**
	 * GLOBAL TAGS
	 */
	public static String TAG_ID = "id";
	/**
	 * The same uri key is read at different depths, for example on a category and on its nested
	 * categoryAttractions object.
	 */
	public static String TAG_URI = "uri";
	public static String TAG_URL = "url";
	public static String TAG_NAME = "name";
	public static String TAG_SHORT_NAME = "shortName";
	public static String TAG_DESCRIPTION = "description";
	public static String TAG_TITLE = "title";
	public static String TAG_ICON_URL = "iconUrl";
	/**
	 * Read with getInt; in the subcategory parser, a count of 0 under categoryAttractions drops
	 * the category.
	 */
	public static String TAG_COUNT = "count";
	public static String TAG_PHONE = "phone";
	/**
	 * The key differs from the constant name: the JSON field is mail.
	 */
	public static String TAG_EMAIL = "mail";
	/**
	 * Likewise, the JSON field here is videoChannel, not a URL-named key.
	 */
	public static String TAG_VIDEO_URL = "videoChannel";
	public static String TAG_NEGATIVE_VOTES = "negativeVotes";
	public static String TAG_POSITIVE_VOTES = "positiveVotes";
	public static String TAG_ADDRESS = "address";
	public static String TAG_LONGITUDE = "longitude";
	public static String TAG_LATITUDE = "latitude";
	public static String TAG_RANK = "rank";
	public static String TAG_HEIGHT = "height";
	public static String TAG_WIDTH = "width";
	public static String TAG_TYPE = "type";
	public static String TAG_PANORAMA_SIDE = "panoramaSide";
	public static String TAG_SIZE = "size";
	public static String TAG_ADMISSION = "admission";
	public static String TAG_START_DATE = "startDate";
	public static String TAG_END_DATE = "endDate";
	/**
	 * One key per weekday, listed Monday first, which is the same order in which
	 * SchedulesJSON.getDayTimes takes its day flags.
	 */
	public static String TAG_MONDAY = "monday";
	public static String TAG_TUESDAY = "tuesday";
	public static String TAG_WEDNESDAY = "wednesday";
	public static String TAG_THURSDAY = "thursday";
	public static String TAG_FRIDAY = "friday";
	public static String TAG_SATURDAY = "saturday";
	public static String TAG_SUNDAY = "sunday";
	public static String TAG_START_HOUR = "startHour";
	public static String TAG_END_HOUR = "endHour";
	public static String TAG_CATEGORY_RANK = "categoryRank";
	public static String TAG_ATTRACTION_RANK = "attractionRank";
	public static String TAG_INFOS = "infos";
	public static String TAG_CATEGORIES = "categories";
	public static String TAG_CATEGORY_ATTRACTIONS = "categoryAttractions";
	public static String TAG_ATTRACTIONS = "attractions";
	public static String TAG_MEDIAS = "medias";
	/**
	 * The schedules list is stored under scheduleLines, not schedules.
	 */
	public static String TAG_SCHEDULES = "scheduleLines";
	public static String TAG_RATES = "rates";
	public static String TAG_IMAGES = "images";
	public static String TAG_PANORAMA = "panorama";
	public static String TAG_PANORAMA_BOTTOM = "bottom";
	public static String TAG_PANORAMA_TOP = "top";
	public static String TAG_PANORAMA_BACK = "back";
	public static String TAG_PANORAMA_FRONT = "front";
	public static String TAG_PANORAMA_LEFT = "left";
	public static String TAG_PANORAMA_RIGHT = "right";
	public static String TAG_PRICE = "price";
	/**
	 * Key of the summary object whose count, iconUrl and uri the subcategory parser copies into
	 * CategoriesJSON.
	 */
	public static String TAG_BROWSE_ALL_ATTRACTIONS = "browseAllAttractions";
	public static String TAG_DISTANCE = "distance";
	/**
	 * Read with getBoolean, so the value must be a JSON boolean or a true/false string.
	 */
	public static String TAG_MENU = "menu";
	public static String TAG_FEATURED = "featured";
	
	public static String TAG_CATEGORIES_ID = "categoriesId";

	/* Googles Tags */
	public static String TAG_RESULTS = "results";
	/**
	 * administrative_area_level_3 and political are type names that appear as values inside a
	 * geocoding result's types array, not as object keys.
	 */
	public static String TAG_TYPES = "types";
	public static String TAG_AREA_3 = "administrative_area_level_3";
	public static String TAG_POLITICAL = "political";
	public static String TAG_FORMATED_ADDRESS = "formatted_address";
	
	/**
	 * PROFILE TAGS
	 */
	public static String TAG_PROFILE_ID = "id";
	/**
	 * TAG_PROFILE_ID above repeats the global id key, so both constants read the same field.
	 */
	public static String TAG_PROFILE_USER_NAME_FACEBOOK = "facebookName";
	public static String TAG_PROFILE_USER_NAME_TWITTER = "twitterName";
	public static String TAG_PROFILE_URL_ICON = "photoUrl";
	public static String TAG_PROFILE_GAME_CENTER_ID = "gameCenterId";
	public static String TAG_PROFILE_BIRTH_DATE = "birthDate";
	public static String TAG_PROFILE_GENDER = "gender";
	public static String TAG_PROFILE_LOCATION = "location";
	public static String TAG_PROFILE_LAST_SEEN = "lastSeen";
	/**
	 * Despite its name, this constant reads the creationDate field.
	 */
	public static String TAG_PROFILE_MEMBER_FOR = "creationDate";
	public static String TAG_PROFILE = "profile";
	public static String TAG_UNREAD_MENTIONS = "unreadMentions";
	public static String TAG_PROFILE_SUBSCRIBED = "subscribed";
	public static String TAG_PROFILE_MODERATOR = "moderator";
	public static String TAG_PROFILE_DEVICE = "device";
	public static String TAG_PROFILE_FOLLOWING = "following";
	public static String TAG_PROFILE_FOLLOWERS  = "followers";
	public static String TAG_USERS = "users";
	
	/**
	 * APPLICATION PROPERTIES
	 */
	public static String TAG_PROPERTIES = "appProperties";
	/**
	 * TAG_PUSH, TAG_ADS and TAG_MAPS_ENABLED hold pushEnabled, adsEnabled and mapEnabled, so
	 * search by value when matching these constants to JSON fields.
	 */
	public static String TAG_DOWNLOAD_CONTENT = "downloadContentEnabled";
	public static String TAG_SELF_CONTAINED = "selfContained";
	public static String TAG_BACKGROUND = "background";
	public static String TAG_CONNECTION_MODE = "defaultConnectionMode";
	public static String TAG_BUNDLE_IMAGE = "bundleImage";
	public static String TAG_PUSH = "pushEnabled";
	public static String TAG_ADS = "adsEnabled";
	public static String TAG_DEFAULT_LANGUAGE = "defaultLanguage";
	public static String TAG_DEFAULT_MENU_ITEMS = "usesDefaultMenuItems";
	public static String TAG_DEFAULT_LANG_MENU_ITEMS = "usesDefaultLanguageMenuItems";
	public static String TAG_MAPS_ENABLED = "mapEnabled";
	public static String TAG_THEME = "theme";
	
	/**
	 * MENU-ITEMS TAGS 
	 */
	public static String TAG_MENU_ITEMS = "menuItems";
	/**
	 * One icon URL key per density (hdpi, ldpi, mdpi and xdpi); they are separate fields, not one
	 * nested object.
	 */
	public static String TAG_HDPI_ICON = "hdpiIconUrl";
	public static String TAG_LDPI_ICON = "ldpiIconUrl";
	public static String TAG_MDPI_ICON = "mdpiIconUrl";
	public static String TAG_XDPI_ICON = "xdpiIconUrl";
	public static String TAG_LABEL = "label";
	public static String TAG_VISIBLE = "visible";
	
	/**
	 * LANGUAGES TAGS
	 */
	public static String TAG_LANGUAGES = "languages";
	public static String TAG_LANGUAGE = "language";
	public static String TAG_DESIGNATOR = "designator";
	
	public static String TAG_SUBCATEGORIES = "subcategories";
	public static String TAG_SHORT_DESCRIPTION = "shortDescription";
	
	/**
	 * THEMES TAGS
	 */
	public static String TAG_ITEM_CSS = "itemCSS";
	/**
	 * infoCSS, itemCSS, primaryTextColor and secondaryTextColor share their names with ThemeJSON's
	 * fields; the background, icon shape and first image keys have no matching field there.
	 */
	public static String TAG_INFO_CSS = "infoCSS";
	public static String TAG_BACKGROUND_COLOR = "backgroundColor";
	public static String TAG_IS_BACKGROUND_IMAGE_A_COLOR = "isBackgroundImageAColor";
	public static String TAG_PRIMARY_COLOR_TEXT = "primaryTextColor";
	public static String TAG_SECONDARY_COLOR_TEXT = "secondaryTextColor";
	public static String TAG_ICON_SHAPE = "iconShape";
	public static String TAG_FIRST_IMAGE_URL = "firstImageUrl";

	
}
