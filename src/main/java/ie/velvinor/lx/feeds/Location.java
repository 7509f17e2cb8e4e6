/*
 * A mutable bean with a getter and setter for each field; callers fill it and read it back with no
 * checks. The features list is public and also returned live by getFeatures, so a caller that
 * changes it changes the location. setFeatures replaces the list instead of adding to it.
 */
package ie.velvinor.lx.feeds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A place shown by the Out and About screens, the offers and the GX search: title, address,
 * coordinates, contact details and image names (relative to baseUrl). Latitude and longitude are
 * kept as the feed's strings. Every field is null until set, except features, which starts empty.
 */
public class Location {

	private String title;
	
	private String address;
	
	private String description;
	
	private String latitude;
	
	private String longitude;
	
	private String category;
	
	private String categoryLabel;
	
	private String subCategory;
	
	private String emailAddress;
	
	private String webSiteAddress;
	
	private String phoneNumber;
	
	private String customImage;
	
	private String defaultImage;
	
	private String customDetailImage;
	
	private String defaultDetailImage;
	
	private String detailsImage;
	
	/**
	 * The value is set only through setCE and is held as given.
	 */
	private String ce;
	
	/**
	 * Prefix for the image names kept in the image fields.
	 */
	private String baseUrl;
	
	private String reviews;
	
	private String customMapIcon;
	
	/**
	 * Zero until setAppId is called, because an int field cannot be null.
	 */
	private int appId;
	
	/**
	 * Null until setDistance is called, so callers that sort or show distance must allow for null.
	 */
	private BigDecimal distance;
	
	/**
	 * Feature ids of this location, read directly by the features list.
	 */
	public List<String> features = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryLabel() {
		return categoryLabel;
	}

	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getWebSiteAddress() {
		return webSiteAddress;
	}

	public void setWebSiteAddress(String webSiteAddress) {
		this.webSiteAddress = webSiteAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCustomImage() {
		return customImage;
	}

	public void setCustomImage(String customImage) {
		this.customImage = customImage;
	}

	public String getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(String defaultImage) {
		this.defaultImage = defaultImage;
	}

	public String getCustomDetailImage() {
		return customDetailImage;
	}

	public void setCustomDetailImage(String customDetailImage) {
		this.customDetailImage = customDetailImage;
	}

	public String getDefaultDetailImage() {
		return defaultDetailImage;
	}

	public void setDefaultDetailImage(String defaultDetailImage) {
		this.defaultDetailImage = defaultDetailImage;
	}

	/**
	 * The value is stored as given; only the setter exists.
	 */
	public void setDetailsImage(String detailsImage) {
		this.detailsImage = detailsImage;
	}

	public void setCE(String ce) {
		this.ce = ce;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getReviews() {
		return reviews;
	}

	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public String getCustomMapIcon() {
		return customMapIcon;
	}

	public void setCustomMapIcon(String customMapIcon) {
		this.customMapIcon = customMapIcon;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public BigDecimal getDistance() {
		return distance;
	}

	public void setDistance(BigDecimal distance) {
		this.distance = distance;
	}

	/**
	 * Returns the list itself, not a copy, so adding to or removing from it changes this location.
	 */
	public List<String> getFeatures() {
		return features;
	}

	/**
	 * Copies the array into a new ArrayList, so the list can grow and later changes to the array
	 * are not reflected; a null array throws a NullPointerException.
	 */
	public void setFeatures(String[] features) {
		this.features = new ArrayList<String>(Arrays.asList(features));
	}
	
}
