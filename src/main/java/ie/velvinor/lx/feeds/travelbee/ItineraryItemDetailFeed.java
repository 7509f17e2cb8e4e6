/*
 * Holds one itinerary item's detail: its id, conditions, category and image, and a list of
 * labelled properties that each carry a value, link and image.
 */
package ie.velvinor.lx.feeds.travelbee;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.ArrayList;
import java.util.List;

public class ItineraryItemDetailFeed extends LXFeed {
    public String id;
    public List<String> conditions = new ArrayList<String>();
    public String category;
    public String categoryImage;
    public List<Prop> props = new ArrayList<Prop>();

    public class Prop {
        public String label;
        public String value;
        public String url;
        public String image;
    }

    /**
     * Returns the first property whose label equals the given one ignoring case, or null when none
     * matches; label must not be null.
     */
    public Prop getPropBylabel(String label) {
        Prop theProp = null;
        Prop prop;

        for (int i = 0; i < props.size(); i++) {
            prop = props.get(i);
            if (label.equalsIgnoreCase(prop.label)) {
                theProp = prop;
                break;
            }
        }

        return theProp;

    }

}
