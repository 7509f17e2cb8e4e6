/*
 * Holds a map feed's locations, categories and features, plus a nested FilterController that
 * tracks selected filter ids and which locations match them. Each add or remove of a selected id
 * recomputes the stored match indexes and count, and getLocationsMatchingSelectedFilters maps
 * those indexes back into locations. isCategoriesFeed picks the matching rule and which filter
 * list image lookups search. Matches are computed only when a selection changes, so locations
 * added afterwards are not matched until the next change. The remaining methods are linear
 * searches over the categories or over a caller-supplied list of locations in view.
 */
package ie.velvinor.lx.feeds.outandabout;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OutAndAboutAdvancedFeed extends LXFeed {

	/**
	 * Filters searched for images when isCategoriesFeed is false.
	 */
	public List<OutAndAboutFeature> outAndAboutFeatures = new ArrayList<OutAndAboutFeature>();

	/**
	 * Searched by id for pins, sub-categories and selected categories, and for images when
	 * isCategoriesFeed is true.
	 */
	public List<OutAndAboutCategory> outAndAboutCategories = new ArrayList<OutAndAboutCategory>();

	private String baseUrl;

	private String zoom;

	private String distanceMetric;

	private String reviews;

	public OutAndAboutLocation baseLocation;

	public String defaultView;
	
	/**
	 * getFilterImageUrlMatchingId appends "&im=" and the filter's image name to this value.
	 */
	public String imageCacheUrl;
	
	/**
	 * FilterController stores positions in this list, so reordering or removing entries after a
	 * selection makes stored indexes point at other locations.
	 */
	public List<OutAndAboutLocation> locations = new ArrayList<OutAndAboutLocation>();

	public FilterController filterController = new FilterController();

	/**
	 * True: a location matches if its category is any selected id; false: its features must
	 * contain every selected id.
	 */
	public boolean isCategoriesFeed = false;

	
public List<OutAndAboutFeature> getOutAndAboutFeatures() {
		return outAndAboutFeatures;
	}

	public List<OutAndAboutCategory> getOutAndAboutCategories() {
		return outAndAboutCategories;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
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

	public OutAndAboutLocation getBaseLocation() {
		return baseLocation;
	}

	public void setBaseLocation(OutAndAboutLocation baseLocation) {
		this.baseLocation = baseLocation;
	}
	
	public void addLocation(OutAndAboutLocation outAndAboutLocation){
		locations.add(outAndAboutLocation);
	}
	
	/**
	 * When nothing matches, this returns the locations list itself rather than a copy.
	 */
	public List<OutAndAboutLocation> getLocationsMatchingSelectedFilters() {
		return filterController.getLocationsMatchingSelectedFilters();
	}
	
	public void addToSelectedFilterList(String id){
		filterController.addToSelectedFilterList(id);
	}
	
	public void removeFromSelectedFilterList(String filterId) {
		filterController.removeFromSelectedFilterList(filterId);
	}

	/**
	 * A count as text, such as "3".
	 */
	public CharSequence getMatchingResults() {
		return filterController.getMatchingResults();
	}

	public String getFilterImageUrlMatchingId(String filterId) {
		return filterController.getFilterImageUrlMatchingId(filterId);
	}

	/**
	 * The set is created non-null, so in practice this is an emptiness test.
	 */
	public boolean noFiltersSelected() {
		if (filterController.selectedFilterIds == null
				|| filterController.selectedFilterIds.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Case-insensitive id match; null when no category matches, and a null categoryId throws.
	 */
	public String getPinImageForCategory(String categoryId) {
		String pinImage = null;
		
		for (int i = 0; i < outAndAboutCategories.size(); i++) {
			OutAndAboutCategory outAndAboutCategory = outAndAboutCategories.get(i);
			if(categoryId.equalsIgnoreCase(outAndAboutCategory.id)){
				pinImage = outAndAboutCategory.mapImage;
				
				break;
			}
		}
		return pinImage;
	}

	/**
	 * Case-sensitive match, unlike getPinImageForCategory; an unknown id gives false.
	 */
	public boolean hasSubCategories(String categoryId) {
		boolean hasSubCategories = false;
		
		for (int i = 0; i < outAndAboutCategories.size(); i++) {
			OutAndAboutCategory outAndAboutCategory = outAndAboutCategories.get(i);
			
			if(outAndAboutCategory.id.equals(categoryId)){
				if(!outAndAboutCategory.outAndAboutSubCategories.isEmpty()){
					hasSubCategories = true;
				} else {
					hasSubCategories = false;
				}
				
				break;
			}
		}
		
		
		return hasSubCategories;
	}

	public List<OutAndAboutLocation> getCategoryLocations(String categoryId,
			List<OutAndAboutLocation> locationsInView) {
		
		List<OutAndAboutLocation> matchingLocations = new ArrayList<OutAndAboutLocation>();
		
		for (int i = 0; i < locationsInView.size(); i++) {
			OutAndAboutLocation outAndAboutLocation = locationsInView.get(i);
			
			// A location with a null category throws here.
			if(outAndAboutLocation.getCategory().equals(categoryId)){
				matchingLocations.add(outAndAboutLocation);
			}
		}
		
		return matchingLocations;
	}

	public OutAndAboutCategory getCategoryById(String id) {
		OutAndAboutCategory category = null;
		
		for (int i = 0; i < outAndAboutCategories.size(); i++) {
			category = outAndAboutCategories.get(i);
			
			// The first category whose id equals the argument is returned.
			if(category.id.equals(id)){
				return category;
			}
				
		}
		
		return null;
	}

	/**
	 * A location in view with no sub-category matches no id.
	 */
	public List<OutAndAboutLocation> getLocationsMatchingSubCategory(
			String subCategoryId, List<OutAndAboutLocation> locationsInView) {
		List<OutAndAboutLocation> matchingLocations = new ArrayList<OutAndAboutLocation>();
		
		for (int i = 0; i < locationsInView.size(); i++) {
			OutAndAboutLocation outAndAboutLocation = locationsInView.get(i);
			
			// Comparing from the argument's side means a null sub-category gives false instead of
			// throwing.
			if(subCategoryId.equals(outAndAboutLocation.getSubCategory())){
				matchingLocations.add(outAndAboutLocation);
			}
				
		}
		
		return matchingLocations;
	}

	/**
	 * A null or "0" sub-category both count as none; the loop stops at the first such location.
	 */
	public boolean hasLocationsWithoutSubCategory(List<OutAndAboutLocation> locationsInView) {
		boolean hasLocationsWithoutSubCategory = false;
		
		for (int i = 0; i < locationsInView.size(); i++) {
			OutAndAboutLocation outAndAboutLocation = locationsInView.get(i);
			
			if(null == outAndAboutLocation.getSubCategory() || "0".equals(outAndAboutLocation.getSubCategory())){
				hasLocationsWithoutSubCategory = true;
				break;
			}
				
		}
		
		return hasLocationsWithoutSubCategory;
	}

	public List<OutAndAboutLocation> getLocationsWithoutSubCategory(String parentCategory, List<OutAndAboutLocation> locationsInView) {
		List<OutAndAboutLocation> matchingLocations = new ArrayList<OutAndAboutLocation>();
		
		for (int i = 0; i < locationsInView.size(); i++) {
			OutAndAboutLocation outAndAboutLocation = locationsInView.get(i);
			
			// Same "0" or null rule as hasLocationsWithoutSubCategory, limited to one parent
			// category.
			if(parentCategory.equals(outAndAboutLocation.getCategory())){
				if("0".equals(outAndAboutLocation.getSubCategory()) ||
						null == outAndAboutLocation.getSubCategory()){
					matchingLocations.add(outAndAboutLocation);
				} 		
			}
				
		}
		
		return matchingLocations;
	}


	/**
	 * With no selection, the categories list itself is returned; otherwise categories follow the
	 * set's iteration order, and ids naming no category are skipped.
	 */
	public List<OutAndAboutCategory> getSelectedOutAndAboutCategories(
			List<OutAndAboutLocation> locationsInView) {
		
		List<OutAndAboutCategory> matchingCategories = new ArrayList<OutAndAboutCategory>();
		
		if(filterController.selectedFilterIds == null || filterController.selectedFilterIds.isEmpty()){
			//return all
			matchingCategories = outAndAboutCategories;
		} else {
			Iterator<String> iterator = filterController.selectedFilterIds.iterator();
			
			while(iterator.hasNext()){
				String categoryId = iterator.next();
				
				for (int i = 0; i < outAndAboutCategories.size(); i++) {
					OutAndAboutCategory outAndAboutCategory = outAndAboutCategories.get(i);
					
					if(outAndAboutCategory.id.equals(categoryId)){
						matchingCategories.add(outAndAboutCategory);
						
						break;
					}
				}
			}
		}
		
		return matchingCategories;
	}
	
	/**
	 * Inner (non-static) class, so it reads the enclosing feed's locations, filter lists,
	 * isCategoriesFeed and imageCacheUrl.
	 */
	class FilterController {
		
		/**
		 * Indexes into the outer locations list, refilled by
		 * calculateNumberOfLocationsMatchingSelectedFilters.
		 */
		private Set<Integer> locationsMatchingSelectedFilters = new HashSet<Integer>();
		private Set<String> selectedFilterIds = new HashSet<String>();
		/**
		 * Starts at "0" until a selection change or getMatchingResults sets it.
		 */
		private String matchingResults = "0";
		
		public List<OutAndAboutLocation> getLocationsMatchingSelectedFilters(){
			List<OutAndAboutLocation> filteredList = new ArrayList<OutAndAboutLocation>();
			
			// An empty match set, whether from no selection or from a selection nothing matches,
			// yields the full list.
			if(locationsMatchingSelectedFilters != null && locationsMatchingSelectedFilters.size() > 0) {
				Iterator<Integer> iterator = locationsMatchingSelectedFilters.iterator();
				
				while(iterator.hasNext()){
					Integer locationIdx = iterator.next();
					
					// E.g. indexes {0, 2} give locations 0 and 2, in HashSet order rather than
					// list order.
					filteredList.add(locations.get(locationIdx));
				}
			} else {
				return locations;
			}
			
			return filteredList;
		}
		
		private void calculateNumberOfLocationsMatchingSelectedFilters() {
			// Cleared first, so each call rebuilds from scratch against the current selection.
			locationsMatchingSelectedFilters.clear();
			
			if(selectedFilterIds != null && selectedFilterIds.size() > 0){
				for (Integer i = 0; i < locations.size(); i++) {
					OutAndAboutLocation location = locations.get(i);
					
					if(isCategoriesFeed){
						// E.g. selected {"5"} matches every location whose category is "5".
						if(selectedFilterIds.contains(location.getCategory())){
							locationsMatchingSelectedFilters.add(i);
						} else {
							locationsMatchingSelectedFilters.remove(i);
						}
					} else {
						if(location.getFeatures() != null){
							// E.g. selected {a, b} matches features [a, b, c] but not [a];
							// locations with null features are skipped.
							if(location.getFeatures().containsAll(selectedFilterIds)){
								locationsMatchingSelectedFilters.add(i);
							} else {
								locationsMatchingSelectedFilters.remove(i);
							}
						}
					}
					
				}
				
				// Count of matched indexes, e.g. 2 of 10 locations gives "2".
				matchingResults = String.valueOf(locationsMatchingSelectedFilters.size());
			} else {
				//no selected filters. Just use all locations
				matchingResults = String.valueOf(locations.size());
			}
		}

		public void addToSelectedFilterList(String id) {
			// The set ignores a duplicate id, but the count is still recomputed.
			selectedFilterIds.add(id);
			
			calculateNumberOfLocationsMatchingSelectedFilters();
		}

		public void removeFromSelectedFilterList(String id) {
			// Removing an id that is not selected still triggers a recompute.
			selectedFilterIds.remove(id);
			
			calculateNumberOfLocationsMatchingSelectedFilters();
		}

		public String getMatchingResults() {
			// Refreshed on read so locations added since the last selection change are counted.
			if(selectedFilterIds == null || selectedFilterIds.size() == 0){
				matchingResults = String.valueOf(locations.size());
			}
			return matchingResults;
		}

		public String getFilterImageUrlMatchingId(String id) {
			String filtersImageUrl = null;
			
			List workingFilters;
			
			if(isCategoriesFeed){
				// Raw list type lets either list be cast element by element to the shared base
				// type.
				workingFilters = outAndAboutCategories;
			} else {
				workingFilters = outAndAboutFeatures;
			}
			
			for (int i = 0; i < workingFilters.size(); i++) {
				AbstractOutAndAboutFilter outAndAboutFilter = (AbstractOutAndAboutFilter) workingFilters.get(i);
				
				if(outAndAboutFilter.id.equalsIgnoreCase(id)){
					// E.g. imageCacheUrl "X" and image "pin.png" give "X&im=pin.png"; null is
					// returned when no id matches.
					filtersImageUrl = imageCacheUrl + "&im=" + outAndAboutFilter.image;
					
					break;
				}
			}
			
			return filtersImageUrl;
		}
		
	}

}
