/*
 * Holds an itinerary's name, id and four further string fields.
 */
package ie.velvinor.lx.feeds.travelbee;

public class ItineraryItem {
    public String name;
    public String iid;
    public String ds;
    public String de;
    public String cfn;
    public String cln;
}
