/*
 * Describes one location: contact details, coordinates kept as strings, images and links, plus its
 * search criteria and the tabs it offers, with a lookup from tab label to format.
 */
package ie.velvinor.lx.feeds.config;

import java.util.ArrayList;
import java.util.List;

public class LXLocation {
			
	public int id;
	public String title;
	public String name;
	public String phone;
	public String email;
	public String address;
    public String latitude;
    public String longitude;
	public String image;
	public String baseLocation;
	public String contextId;
	public String appLink;
	public String special;
	public List<GxSearchCriteria> gxSearchCriteria;
	public final List<Tab> tabs;
	
	
	/**
	 * Both lists start empty here; tabs is final, so it is only ever filled.
	 */
	public LXLocation() {
		gxSearchCriteria = new ArrayList<GxSearchCriteria>();
		tabs = new ArrayList<Tab>();
	}

	/**
	 * Matches labels ignoring case, and the first tab in list order wins; the result is null when
	 * no tab matches. Each tab's label must be non-null, because equalsIgnoreCase is called on it.
	 */
	public FormatEnum getFormatEnumForLabel(String label) {
		FormatEnum theFormatEnum = null;
		for(int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			if (tab.label.equalsIgnoreCase(label)) {
				theFormatEnum = tab.formatEnum;
				break;
			}
		}
		return theFormatEnum;
	}
}
