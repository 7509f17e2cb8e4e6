/*
 * Plain data holder for a map marker: its location, overlay type and balloon-tap flag.
 */
package ie.velvinor.lx.gms;

import ie.velvinor.lx.feeds.Location;

public class OutAndAboutMarkerInfo {
	public Location location;
	public String overlayType;
	public boolean ignoreBalloonTap;
}
