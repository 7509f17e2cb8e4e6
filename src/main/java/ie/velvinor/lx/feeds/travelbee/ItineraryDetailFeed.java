package ie.velvinor.lx.feeds.travelbee;

import ie.velvinor.lx.feeds.LXFeed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class ItineraryDetailFeed extends LXFeed {

    private static final String UNSCHEDULED = "Unscheduled";

    public String name;
    public String iid;
    public String biu;
    /**
     * Each title keeps the first code it was added with, because addToCategories never overwrites
     * an existing key.
     */
    public Map<String, String> categories = new HashMap<String, String>(); //key is the title--value is the code
    /**
     * Each title maps to its codes in insertion order, with no duplicates within one title.
     */
    public Map<String, List<String>> filters = new HashMap<String, List<String>>(); //key is the title--value is the list of codes
    public List<Place> places = new ArrayList<Place>();

    /**
     * The three sorted caches below are built on first call and never rebuilt, so entries added
     * afterwards do not appear in them.
     */
    private List<String> sortedDateList;
    private List<String> sortedFilterTypeList;
    private List<String> sortedCategoryTypesList;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");


    /**
     * only add types that haven't already been set.
     *
     * @param item
     * @param itemCode
     */
    public void addToCategories(String item, String itemCode) {
        if (!categories.containsKey(item)) {
            categories.put(item, itemCode);
        }
    }

    /**
     * filters are Maps containing titles and a List of codes belonging to the titles.
     *
     * @param item
     * @param itemCode
     */
    public void addToFilters(String item, String itemCode) {
        List<String> filterValues;
        if (filters.containsKey(item)) {
            filterValues = filters.get(item);
        } else {
            filterValues = new ArrayList<String>();
        }

        // A code already listed under this title is ignored, so adding the same pair twice leaves
        // one entry.
        if (!filterValues.contains(itemCode)) {
            filterValues.add(itemCode);
        }

        filters.put(item, filterValues);
    }


    /**
     * Returns places whose category equals the title's code, ignoring case, in title order; an
     * unknown title gives a null code and a NullPointerException.
     */
    public List<Place> getPlacesMatchingCategory(String category) {

        // Sorts places by title once, so the matches come out in title order.
        getSortedPlaces();

        String categoryCode = categories.get(category);

        List<Place> matchingPlaces = new ArrayList<Place>();

        for (int i = 0; i < places.size(); i++) {
            Place place = places.get(i);
            if (categoryCode.equalsIgnoreCase(place.category)) {
                matchingPlaces.add(place);
            }
        }

        return matchingPlaces;
    }

    /**
     * Returns places carrying any code listed under the filter title, each place once, sorted by
     * title; an unknown title throws a NullPointerException.
     */
    public List<Place> getPlacesMatchingPreference(String filter) {
        getSortedPlaces();

        List<String> preferences = filters.get(filter);


        Set<Place> matchingPlaces = new HashSet<Place>();//using Set as it prevents places being added twice

        for (int i = 0; i < preferences.size(); i++) {
            String preference = preferences.get(i);

            for (int j = 0; j < places.size(); j++) {
                Place place = places.get(j);
                // Places given no filter string keep a null list and never match.
                if (place.filters != null) {
                    if (place.filters.contains(preference)) {
                        matchingPlaces.add(place);
                    }
                }
            }
        }

        ArrayList<Place> matchingPlacesList = new ArrayList<Place>(matchingPlaces);
        // A HashSet has no order, so the result is sorted again by title.
        Collections.sort(matchingPlacesList);

        return matchingPlacesList;

    }

    /**
     * "Unscheduled" in any case matches places with a null or empty date; any other value must
     * equal the place's date string exactly.
     */
    public List<Place> getPlacesMatchingDate(String date) {
        getSortedPlaces();

        List<Place> matchingPlaces = new ArrayList<Place>();

        for (int i = 0; i < places.size(); i++) {
            Place place = places.get(i);
            if ((UNSCHEDULED.equalsIgnoreCase(date) && ((place.date == null) || (place.date.length() == 0)))
                    || date.equals(place.date)) {
                matchingPlaces.add(place);
            }
        }

        return matchingPlaces;
    }

    /**
     * this method returns a list containing dates. values are taken from each place's date, and are collected in to a set (to stop duplications)
     * the set is copied to a List, and sorted
     * then each date is added to a sorted list, the simple date format is used to format it in to a String
     * <p/>
     * finally, if any places did not appear to have a date set, 'UNSCHEDULED' is appended to the list,
     * this will allow the user to see which places have not been given a date (and so should not be included in the daily itineraries)
     *
     * @return a List of Strings that contains all itinerary dates an itinerary has. It may also contain 'UNSCHEDULED'
     */
    public List<String> getItineraryDates() {

        // Computed only on the first call; later calls return the cached list and this flag is
        // unused.
        boolean hasUnschduledItineraryItems = false;

        if (sortedDateList == null) {
            Set<Date> dates = new HashSet<Date>();
            int i;
            for (i = 0; i < places.size(); i++) {
                Place place = places.get(i);
                // A null or empty date counts as unscheduled, as in getPlacesMatchingDate; an
                // unparsable date is logged and dropped, so it appears under no date.
                if (place.date != null && place.date.length() > 0) {
                    try {
                        Date date = simpleDateFormat.parse(place.date);
                        dates.add(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    hasUnschduledItineraryItems = true;
                }
            }

            // Sorting Date values gives calendar order: "02/01/2014" comes before "01/02/2014",
            // which plain string sorting would reverse.
            List<Date> dateList = new ArrayList<Date>(dates);
            Collections.sort(dateList);
            sortedDateList = new ArrayList<String>(dateList.size());
            for (i = 0; i < dateList.size(); i++) {
                Date date = dateList.get(i);
                // Formatting back through the same pattern gives strings that
                // getPlacesMatchingDate can compare with place.date.
                sortedDateList.add(simpleDateFormat.format(date));
            }


            // Added last so it follows every real date.
            if (hasUnschduledItineraryItems) {
                sortedDateList.add(UNSCHEDULED);
            }

        }

        return sortedDateList;
    }

    public List<String> getSortedFilterTypes() {
        if (sortedFilterTypeList == null) {
            sortedFilterTypeList = new ArrayList<String>(filters.keySet());
            Collections.sort(sortedFilterTypeList);
        }

        return sortedFilterTypeList;
    }

    public List<String> getSortedCategoryTypes() {
        if (sortedCategoryTypesList == null) {
            sortedCategoryTypesList = new ArrayList<String>(categories.keySet());
            Collections.sort(sortedCategoryTypesList);
        }

        return sortedCategoryTypesList;
    }

    /**
     * Set once and never cleared, so places added after the first sort stay unsorted.
     */
    private boolean placesSorted = false;

    public List<Place> getSortedPlaces() {

        if (!placesSorted) {
            // Sorts the public list in place by title; a place with a null title throws a
            // NullPointerException.
            Collections.sort(places);
            placesSorted = true;
        }

        return places;
    }

    @Override
    public String toString() {
        return "ItineraryDetailFeed{" +
                "name='" + name + '\'' +
                ", iid='" + iid + '\'' +
                ", biu='" + biu + '\'' +
                ", categories=" + categories +
                ", filters=" + filters +
                ", places=" + places +
                '}';
    }

    /**
     * Inner class, so each Place belongs to one ItineraryDetailFeed.
     */
    public class Place implements Comparable<Place> {

        public String latitude;
        public String longitude;
        public String title;
        public String placeId;
        public String icon;
        public String date;
        public String time;
        public String category;
        public String address;
        public String note;
        public String detailUrl;
        public String timeAllocated;
        public String distance;

        public List<String> filters = null;


        /**
         * A null argument leaves the current list unchanged; otherwise the list is replaced.
         */
        public void setFilters(String filter) {
            filters = setStringList(filters, filter);
        }

        private List setStringList(List<String> list, String expression) {
            if (expression != null) {
                list = new ArrayList<String>();
                if (expression.contains(",")) {
                    // "a,b" gives ["a", "b"] with no trimming, so "a, b" gives ["a", " b"].
                    list.addAll(Arrays.asList(expression.split(",")));
                } else {
                    list.add(expression);
                }
            }

            return list;
        }

        @Override
        public String toString() {
            return "Place{" +
                    "latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", title='" + title + '\'' +
                    ", placeId='" + placeId + '\'' +
                    ", icon='" + icon + '\'' +
                    ", address='" + address + '\'' +
                    ", note='" + note + '\'' +
                    ", filters='" + filters + '\'' +
                    ", categories='" + categories + '\'' +
                    ", detailUrl='" + detailUrl + '\'' +
                    '}';
        }

        public int compareTo(Place otherPlace) {
            // Ordering by title only, case-sensitive; equals and hashCode are not overridden, so
            // the Set used above treats places as distinct objects.
            return title.compareTo(otherPlace.title);
        }
    }
}
