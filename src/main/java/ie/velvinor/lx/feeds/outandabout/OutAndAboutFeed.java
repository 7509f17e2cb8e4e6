package ie.velvinor.lx.feeds.outandabout;

import ie.velvinor.lx.feeds.CategoryEnum;
import ie.velvinor.lx.feeds.LXFeed;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.SubCategoryEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Groups locations per category name, then per sub-category name, for listing by category and
 * sub-category.
 */
public class OutAndAboutFeed extends LXFeed {

	/**
	 * Main locations list. Every location passed to addLocation is also stored here.
	 */
	protected List<Location> locations = new ArrayList<Location>(); 

	/**
	 * Keyed by CategoryEnum name; every enum value gets an inner map in the constructor, so
	 * lookups by enum never return null.
	 */
	private final HashMap<String, HashMap<String, List<Location>>> categorySpecificLocations;
	
	/**
	 * May hold a category many times, once per location added with a sub-category.
	 */
	private final List<String> hasSubCategoriesList;

	private Location primaryLocation;
    
	private String baseLocation;
	
	private String zoom;
	
	private String distanceMetric;
	
	private String reviews;
	
	public OutAndAboutFeed()
	{
		CategoryEnum[] categoryEnums = CategoryEnum.values();
		categorySpecificLocations = new HashMap<String, HashMap<String,List<Location>>>(categoryEnums.length);
		
		for (int i = 0; i < categoryEnums.length; i++) {
			CategoryEnum categoryEnum = categoryEnums[i];
			categorySpecificLocations.put(categoryEnum.name(), new HashMap<String, List<Location>>());
		}
		
		hasSubCategoriesList = new ArrayList<String>();
	}
	
	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * Replaces only the main list; the category map still holds locations added earlier.
	 */
	public void setLocations(List<Location> location) {
		this.locations = location;
	}

	/**
	 * The location's category must be a CategoryEnum name, otherwise the map lookup is null and
	 * the put throws.
	 */
	public void addLocation(Location location) {
		this.locations.add(location);

		String category = location.getCategory();
		HashMap<String, List<Location>> locationSubCategories = categorySpecificLocations.get(category);
		String subCategory = location.getSubCategory();
		//If subcategory is null or empty,  group under Other, as we have no subcategory for this general category
		if(subCategory == null || subCategory.length() == 0){
			// Locations with no sub-category go under the Other key, so they never mark the
			// category as having sub-categories.
			subCategory = SubCategoryEnum.Other.name() ;
		} else {
			hasSubCategoriesList.add(category);
		}
		
		//check if subcategory is present in subcategory map list
		if(locationSubCategories.containsKey(subCategory)){
			List<Location> locationList = locationSubCategories.get(subCategory);
			locationList.add(location);
		} else {
			List<Location> locationList = new ArrayList<Location>();
			locationList.add(location);
			
			locationSubCategories.put(subCategory, locationList);
		}
	}
	
	/**
	 * Order follows HashMap key order, not insertion order.
	 */
	public List<Location> getDefaultCategorySpecificLocations(CategoryEnum category){
		HashMap<String, List<Location>> categorySubCatLocationMap = categorySpecificLocations.get(category.name());
		List<Location> locations = new ArrayList<Location>();
		
		//Get locations for all subcategories of a particular category
		Set<String> keySet = categorySubCatLocationMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		String subCategory;
		while(iterator.hasNext()){
			subCategory = iterator.next();
			
			locations.addAll(categorySubCatLocationMap.get(subCategory)) ;
		}
		
		return locations;
	}
	
	/**
	 * Check if a given category has locations associated with it.
	 * 
	 * @param category
	 * @return boolean: TRUE if locations are available for the given 'category'
	 */
	public boolean hasLocations(CategoryEnum category){
		HashMap<String, List<Location>> locationMap = categorySpecificLocations.get(category.name());
		boolean hasLocations = false;
		
		// True once any location of the category has been added, because inner maps start empty.
		if(null != locationMap && !locationMap.isEmpty()){
			hasLocations = true;
		}
		
		return hasLocations;
	}
	
	/**
	 * Returns only subcategory keys for the given 'category' from the subcategory map
	 * 
	 * @param category
	 * @return sorted subcategory keys, led by 'Show All' and followed by 'Other' if any location has no subcategory
	 */
	public List<String> getCategorySubCategoryKeys(CategoryEnum category){
		// get names from subcategory map for 'category'
		List<String> orderedSubCategoryKeyList = new LinkedList<String>(categorySpecificLocations.get(category.name()).keySet());
		
		// remove Other subcategory name(key) as we want this key last in the list, after we sort this list.
		// also 'Other' key need not be visible to user
		orderedSubCategoryKeyList.remove(SubCategoryEnum.Other.name());
		
		//sort the key names
		Collections.sort(orderedSubCategoryKeyList);
		
		//We add 'Show All' category as the first element in the list and not sorted with the other locations
		orderedSubCategoryKeyList.add(0, SubCategoryEnum.SHOW_ALL.displayName);
		
		//check if any location matched 'Other'. If so, then add it to the subcategory list.
		List<Location> otherLocations = categorySpecificLocations.get(category.name()).get(SubCategoryEnum.Other.name());
		if(otherLocations != null && !otherLocations.isEmpty()){
			// Adds the display name while the map key is the enum name, so callers receive a mix
			// of key names and display names.
			orderedSubCategoryKeyList.add(SubCategoryEnum.Other.displayName);
		}
		
		return orderedSubCategoryKeyList;
	}
	
	/**
	 * Show All is matched case-insensitively and merges every sub-category; any other name is an
	 * exact key lookup and may return null.
	 */
	public List<Location> getSubCategorySpecificLocations(CategoryEnum category, String subCategory){
		List<Location> list;
		if(SubCategoryEnum.SHOW_ALL.displayName.equalsIgnoreCase(subCategory)){
			Collection<List<Location>> allLocationsCollection = categorySpecificLocations.get(category.name()).values();
			list = new ArrayList<Location>();
			
			for(List<Location> categoryList : allLocationsCollection){
				for (int i = 0; i < categoryList.size(); i++) {
					list.add(categoryList.get(i));
				}
			}
		} else {
			// Returns the stored list itself, so changes by the caller alter the feed.
			list = categorySpecificLocations.get(category.name()).get(subCategory);
		}
		
		
		return list;
	}

	public String getBaseLocation() {
		return baseLocation;
	}
	
	public void setBaseLocation(String baseLocation) {
		this.baseLocation = baseLocation;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public String getDistanceMetric() {
		return distanceMetric;
	}

	public void setDistanceMetric(String distanceMetric) {
		this.distanceMetric = distanceMetric;
	}

	public String getReviews() {
		return reviews;
	}

	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public boolean hasSubCategories(String category) {
		boolean hasSubCategory = false;
		
		if(hasSubCategoriesList.contains(category)){
			hasSubCategory = true;
		}
		
		return hasSubCategory;
	}
	
	public Location getPrimaryLocation() {
		return primaryLocation;
	}

	public void setPrimaryLocation(Location primaryLocation) {
		this.primaryLocation = primaryLocation;
	}

}
