/*
 * Top-level configuration feed holding a message, languages, locations with their tabs, search
 * criteria and last-update strings, with two lookups over the location list.
 */
package ie.velvinor.lx.feeds.config;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationFeed extends LXFeed {

	public LXMessage LXMessage;
	public final List<LXLanguage> languages;
	public String languageLastUpdate;
	public final List<LXLocation> LXLocations;
	public String locationsLastUpdate;
	public String initialSearch;
	public String locationsImage;
	public List<GxSearchCriteria> gxSearchCriteria;
	public String groupTitle;
	
	/**
	 * The three lists are created here, so the lookups can iterate without null checks; languages
	 * and LXLocations are final, so they can only be filled, never replaced.
	 */
	public ConfigurationFeed() {
		super();
		languages = new ArrayList<LXLanguage>();
		gxSearchCriteria = new ArrayList<GxSearchCriteria>();
		LXLocations = new ArrayList<LXLocation>();
	}

	/**
	 * Returns the first location whatever id is passed, or null when there are no locations.
	 */
	public LXLocation getSelectedLocation(int selectedLocationId) {
		LXLocation selectedLocation = null;
		if ((LXLocations != null) && (LXLocations.size() > 0)) {
			selectedLocation = LXLocations.get(0);
		}
		return selectedLocation;
	}
	
	/**
	 * The break leaves only the inner loop, so the first matching tab within the last location
	 * that has one wins; tabs with a null id are skipped, and the result is null if nothing
	 * matches.
	 */
	public Tab getTabMatchingId(String id) {
		Tab matchingTab = null;
		for(int i = 0; i < LXLocations.size(); i++) {
			LXLocation lxLocation = LXLocations.get(i);
			for(int j = 0; j < lxLocation.tabs.size(); j++) {
				Tab tab = lxLocation.tabs.get(j);
				if ((tab.id != null) && tab.id.equals(id)) {
					matchingTab = tab;
					break;
				}
			}
		}
		return matchingTab;
	}
}
