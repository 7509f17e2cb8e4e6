/*
 * Holds the welcome screen's title, image, app URL and contact details.
 */
package ie.velvinor.lx.feeds.welcome;

import ie.velvinor.lx.feeds.LXFeed;

public class WelcomeFeed extends LXFeed {
    public String title;
    public String image;
    public String appUrl;
    public String website;
    public String phone;
    public String email;
    public String address;
}
