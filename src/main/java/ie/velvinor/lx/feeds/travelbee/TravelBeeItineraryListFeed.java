/*
 * Groups itinerary bookings into tabs: each tab identifier maps to an insertion-ordered map from
 * itinerary name to its booking list, with a separate display label per tab. addItineraryListing
 * fills both maps, and the getters read them back.
 */
package ie.velvinor.lx.feeds.travelbee;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TravelBeeItineraryListFeed extends LXFeed {
    public String token;
    public String faceBookFriendList;
    public TBResponse tbResponse;

    public HashMap<String, LinkedHashMap> feedListings = new HashMap<String, LinkedHashMap>();

    public HashMap<String, String> tabTabLabelMap = new HashMap<String, String>();

    public void addItineraryListing(String tabIdentifier, String itineraryName, String tabLabel, List<ItineraryItem> theBookings) {
        LinkedHashMap tabContents;

        if (feedListings.containsKey(tabIdentifier)) {
            tabContents = feedListings.get(tabIdentifier);
            // A repeated itinerary name in the same tab replaces its bookings but keeps its
            // original position in the LinkedHashMap.
            tabContents.put(itineraryName, theBookings);
        } else {
            tabContents = new LinkedHashMap();
            tabContents.put(itineraryName, theBookings);

            // The label is recorded only when a tab is first created, so labels passed for an
            // existing tab are ignored.
            if (!tabTabLabelMap.containsKey(tabIdentifier)) {
                tabTabLabelMap.put(tabIdentifier, tabLabel);
            }
            feedListings.put(tabIdentifier, tabContents);
        }
    }

    public Set<String> getTabs() {
        // Tabs come back in HashMap order, not the order they were added.
        return feedListings.keySet();
    }

    public LinkedHashMap<String, List<ItineraryItem>> getItineraryItemsByTab(String theTab) {
        return feedListings.get(theTab);

    }

    public String getTabLabel(String theTab) {
        return tabTabLabelMap.get(theTab);

    }

}
