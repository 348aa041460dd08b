/*
 * Holds the application's configuration flags, service keys, image-bundling mode, About Us page
 * address and an optional ThemeItem, filled through one of three constructors and then read or
 * changed through plain accessors.
 */
package com.daldetor.model;

/**
 * Common object with all the app properties
 */
public class PropertiesItem {

	// The URI of the offline "About Us" page
	public static final String URI_INFO_LIG = "file:///android_asset/web/iphone.html";

	/**
	 * Allowed values of bundleConfig; the no-argument and eight-argument constructors leave it at
	 * 0, which is NOT_BUNDLE_IMAGES.
	 */
	public static final int NOT_BUNDLE_IMAGES = 0;
	public static final int BUNDLE_ALL_IMAGES = 1;
	public static final int BUNDLE_FIRST_IMAGE = 2;

	private boolean encrypt;
	private boolean ads;
	private boolean push;
	private boolean maps;
	private String admobKey;
	private String gmapsKey;

	// 0: Not bundle Images
	// 1: Bundle all Images
	// 2: Bundle just the first image
	private int bundleConfig;
	
	// Hide downloaded content button?
	private boolean hideDownloadContent;

	private String aboutUsHtmlUrl;

	/**
	 * connMode and defConnMode are only stored and returned here; defConnMode is an int and is
	 * read back through isDefConnMode.
	 */
	private boolean connMode;
	private int defConnMode;

	/**
	 * Stays null until setThemeItem or addThemeItem is called.
	 */
	private ThemeItem themeItem;

	/**
	 * All flags start false, both keys and themeItem null, and bundleConfig 0; only aboutUsHtmlUrl
	 * gets a value, the bundled asset page.
	 */
	public PropertiesItem() {
		super();
		aboutUsHtmlUrl = URI_INFO_LIG;
	}

	/**
	 * Leaves bundleConfig at NOT_BUNDLE_IMAGES and hideDownloadContent false; the ten-argument
	 * constructor sets them as well.
	 */
	public PropertiesItem(boolean encrypt, boolean ads, boolean push,
			boolean maps, boolean connMode, int defConnMode, String admobKey,
			String gmapsKey) {
		super();
		this.encrypt = encrypt;
		this.ads = ads;
		this.push = push;
		this.maps = maps;
		this.connMode = connMode;
		this.defConnMode = defConnMode;
		this.admobKey = admobKey;
		this.gmapsKey = gmapsKey;
		aboutUsHtmlUrl = URI_INFO_LIG;
	}

	public PropertiesItem(boolean encrypt, boolean ads, boolean push,
			boolean maps, boolean connMode, int defConnMode, String admobKey,
			String gmapsKey, int bundleConfig, 
			boolean hideDownloadContent) {
		super();
		this.encrypt = encrypt;
		this.ads = ads;
		this.push = push;
		this.maps = maps;
		this.connMode = connMode;
		this.defConnMode = defConnMode;
		this.admobKey = admobKey;
		this.gmapsKey = gmapsKey;
		this.bundleConfig = bundleConfig;
		this.hideDownloadContent = hideDownloadContent;
		aboutUsHtmlUrl = URI_INFO_LIG;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public boolean isAds() {
		return ads;
	}

	public void setAds(boolean ads) {
		this.ads = ads;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isMaps() {
		return maps;
	}

	public void setMaps(boolean maps) {
		this.maps = maps;
	}

	public boolean isConnMode() {
		return connMode;
	}

	public void setConnMode(boolean connMode) {
		this.connMode = connMode;
	}

	public int isDefConnMode() {
		return defConnMode;
	}

	public void setDefConnMode(int defConnMode) {
		this.defConnMode = defConnMode;
	}

	public String getAdmobKey() {
		return admobKey;
	}

	public void setAdmobKey(String admobKey) {
		this.admobKey = admobKey;
	}

	public String getGmapsKey() {
		return gmapsKey;
	}

	public void setGmapsKey(String gmapsKey) {
		this.gmapsKey = gmapsKey;
	}

	public int getBundleConfig() {
		return bundleConfig;
	}

	/**
	 * The value is stored unchecked, so numbers outside 0 to 2 are kept as they are.
	 */
	public void setBundleConfig(int bundleConfig) {
		this.bundleConfig = bundleConfig;
	}

	public boolean isHideDownloadContent() {
		return hideDownloadContent;
	}

	public void setHideDownloadContent(boolean hideDownloadContent) {
		this.hideDownloadContent = hideDownloadContent;
	}

	public String getAboutUsHtmlUrl() {
		return aboutUsHtmlUrl;
	}

	/**
	 * Overrides the default asset page address that every constructor sets; null is stored as
	 * given.
	 */
	public void setAboutUsHtmlUrl(String aboutUsHtmlUrl) {
		this.aboutUsHtmlUrl = aboutUsHtmlUrl;
	}

	public ThemeItem getThemeItem() {
		return themeItem;
	}

	public void setThemeItem(ThemeItem themeItem) {
		this.themeItem = themeItem;
	}

	/**
	 * Replaces any existing theme with a new default ThemeItem rather than keeping the old one.
	 */
	public void addThemeItem() {
		themeItem = new ThemeItem();
	}
}
