/*
 * Holds a configuration URL and a brand code as strings.
 */
package ie.velvinor.lx.feeds.travelbee;

import ie.velvinor.lx.feeds.LXFeed;

public class TravelBeeConfigFeed extends LXFeed {
    public String url;
    public String brandCode;
}
