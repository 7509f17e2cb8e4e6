/*
 * Base feed for offers, holding a base location string, booking engine settings, an exclusive
 * offer and a Location, each with a plain getter and setter. The fields are protected, so
 * subclasses such as CompetitionFeed can read and set them directly.
 */
package ie.velvinor.lx.feeds.offer;

import ie.velvinor.lx.feeds.LXFeed;
import ie.velvinor.lx.feeds.Location;

public class OfferFeed extends LXFeed {
		
	protected String baseLocation;
	protected BookingEngine bookingEngine;
	protected ExclusiveOffer exclusiveOffer;
	protected Location location;

	public String getBaseLocation() {
		return baseLocation;
	}

	public void setBaseLocation(String baseLocation) {
		this.baseLocation = baseLocation;
	}
	
	

	public ExclusiveOffer getExclusiveOffer() {
		return exclusiveOffer;
	}

	public void setExclusiveOffer(ExclusiveOffer exclusiveOffer) {
		this.exclusiveOffer = exclusiveOffer;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public BookingEngine getBookingEngine() {
		return bookingEngine;
	}

	public void setBookingEngine(BookingEngine bookingEngine) {
		this.bookingEngine = bookingEngine;
	}
	
}
