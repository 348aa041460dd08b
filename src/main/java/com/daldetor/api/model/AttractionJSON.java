/*
 * Plain holder: every field starts null, zero or false, and only the constructors and setters
 * change it. Besides the scalar fields it holds nested medias, panorama, rates and schedules
 * objects, which cleanJSON cleans before dropping them. The category ids are kept twice, as the
 * String array given and as an int array parsed from it, and setCategoriesId keeps the two in
 * step.
 */
package com.daldetor.api.model;

/**
 * One attraction as the web service and the guide database give it. The category ids come in two
 * forms, the String ids of the featured list and the int ids of the detail; each setter fills both.
 */
public class AttractionJSON {

	private int id = 0;
	private String name = null;
	private String uri = null;
	private String url = null;
	/**
	 * Categories as one string, kept apart from the id arrays; setting it changes neither
	 * categoriesId nor catsIds.
	 */
	private String categories = null;
	private String iconUrl = null;
	/**
	 * Stays 0 when no constructor or setter gives a position.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private boolean featured = false;
	private int positiveVotes = 0;
	private int negativeVotes = 0;
	private String address = null;
	private String description = null;
	private String shortDescription = null;
	private String phone = null;
	private String email = null;
	private String videoUrl = null;
	private String firstImageUrl = null;
	/**
	 * Ids as strings. Only setCategoriesId and setCategoriesIds set it, and both also rebuild
	 * catsIds.
	 */
	private String[] categoriesId = null;
	/**
	 * Parsed copy of categoriesId, with the same length and order, and null when categoriesId is
	 * null. It has no setter of its own.
	 */
	private int[] catsIds = null;
	private MediasJSON medias = null;
	private PanoramaJSON panorama = null;
	private RatesJSON rates = null;
	private SchedulesJSON schedules = null;

	public AttractionJSON() {
		super();
	}

	/**
	 * Latitude comes before longitude here.
	 */
	public AttractionJSON(int id, String name, String iconUrl, String categories, double latitude, double longitude) {
		// Votes, texts, the featured flag, the category id arrays and the nested objects keep
		// their defaults.
		super();
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.categories = categories;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Longitude comes before latitude here, as in AttractionsJSON.addAttractionItem.
	 */
	public AttractionJSON(String phone, int positiveVotes, int negativeVotes, String iconUrl, String uri, String url, int id, String address, String description, String name, double longitude, double latitude, String categories, boolean featured, String email, String videoUrl, String shortDescription, String firstImageUrl) {
		// Fills every scalar field; the category id arrays and the nested objects stay null until
		// their setters run.
		super();
		this.phone = phone;
		this.positiveVotes = positiveVotes;
		this.negativeVotes = negativeVotes;
		this.iconUrl = iconUrl;
		this.uri = uri;
		this.url = url;
		this.id = id;
		this.address = address;
		this.description = description;
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.categories = categories;
		this.featured = featured;
		this.email = email;
		this.videoUrl = videoUrl;
		this.shortDescription = shortDescription;
		this.firstImageUrl = firstImageUrl;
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

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public int getPositiveVotes() {
		return positiveVotes;
	}

	public void setPositiveVotes(int positiveVotes) {
		this.positiveVotes = positiveVotes;
	}

	public int getNegativeVotes() {
		return negativeVotes;
	}

	public void setNegativeVotes(int negativeVotes) {
		this.negativeVotes = negativeVotes;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getFirstImageUrl() {
		return firstImageUrl;
	}

	public void setFirstImageUrl(String firstImageUrl) {
		this.firstImageUrl = firstImageUrl;
	}

	public String[] getCategoriesId() {
		return categoriesId;
	}

	/**
	 * Rebuilds catsIds by trimming and parsing each string: {" 3", "7 "} gives {3, 7}. A
	 * non-numeric or empty entry throws NumberFormatException, and a null entry throws
	 * NullPointerException. Either leaves categoriesId already replaced and catsIds partly filled.
	 */
	public void setCategoriesId(String[] categoriesId) {
		this.categoriesId = categoriesId;
		// Cleared first, so a null argument leaves no stale ints behind.
		this.catsIds = null;
		if (categoriesId != null) {
			this.catsIds = new int[categoriesId.length];
			for (int i = 0; i < categoriesId.length; i++) {
				this.catsIds[i] = Integer.parseInt(categoriesId[i].trim());
			}
		}
	}

	/**
	 * Takes the ids as the detail sends them, comma separated ("3,7").
	 */
	public void setCategoriesIds(String categoriesIds) {
		// A null or blank string clears both arrays.
		if (categoriesIds == null || categoriesIds.trim().length() == 0) {
			setCategoriesId(null);
		} else {
			// Example: "3, 7" splits into {"3", " 7"}, which the trim then turns into {3, 7}. A
			// trailing comma adds no entry because split drops trailing empty strings, but "3,,7"
			// fails on the empty middle entry.
			setCategoriesId(categoriesIds.split(","));
		}
	}

	/**
	 * Returns the array this object holds, so changing it changes the ids this object reports.
	 */
	public int[] getCatsIds() {
		return catsIds;
	}

	public MediasJSON getMedias() {
		return medias;
	}

	public void setMedias(MediasJSON medias) {
		this.medias = medias;
	}

	public PanoramaJSON getPanorama() {
		return panorama;
	}

	public void setPanorama(PanoramaJSON panorama) {
		this.panorama = panorama;
	}

	public RatesJSON getRates() {
		return rates;
	}

	public void setRates(RatesJSON rates) {
		this.rates = rates;
	}

	public SchedulesJSON getSchedules() {
		return schedules;
	}

	public void setSchedules(SchedulesJSON schedules) {
		this.schedules = schedules;
	}

	/**
	 * Limpiar recursos
	 */
	public void cleanJSON() {
		// Releases every reference field. id, coordinates, votes and featured keep their values.
		name = null;
		uri = null;
		url = null;
		categories = null;
		iconUrl = null;
		address = null;
		description = null;
		shortDescription = null;
		phone = null;
		email = null;
		videoUrl = null;
		firstImageUrl = null;
		categoriesId = null;
		catsIds = null;
		// Each nested object has its own clean method called before the link is dropped, so
		// anything else still holding that object sees it cleaned.
		if (medias != null) {
			medias.cleanList();
			medias = null;
		}
		if (rates != null) {
			rates.cleanList();
			rates = null;
		}
		if (schedules != null) {
			schedules.cleanList();
			schedules = null;
		}
		if (panorama != null) {
			panorama.cleanJSON();
			panorama = null;
		}
	}
}
