/*
 * Location type for the advanced feed's lists, adding nothing to Location.
 */
package ie.velvinor.lx.feeds.outandabout;

import ie.velvinor.lx.feeds.Location;

public class OutAndAboutLocation extends Location {

}
