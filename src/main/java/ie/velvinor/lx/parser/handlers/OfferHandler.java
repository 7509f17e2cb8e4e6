/*
 * Reads offer XML into one OfferFeed carrying a single ExclusiveOffer, a single Location and an
 * optional BookingEngine. The offer and location are created once in startDocument and filled in
 * place, so repeated "eo" or "lo" elements overwrite fields on the same objects rather than adding
 * new ones. Attributes are read at start tags, while the "ms", "ad" and "ds" end tags store the
 * text read since the latest start tag. endDocument attaches the offer and location, filled or
 * not, and publishes the feed.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.offer.BookingEngine;
import ie.velvinor.lx.feeds.offer.ExclusiveOffer;
import ie.velvinor.lx.feeds.offer.OfferFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OfferHandler extends LXSAXHandler {

    private Location currentLocation;
    private OfferFeed currentOfferFeed;
    private ExclusiveOffer currentExclusiveOffer;
    private BookingEngine currentBookingEngine;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentOfferFeed = (OfferFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.PROMOTION);
        currentExclusiveOffer = new ExclusiveOffer();
        // Both exist before any tag is read, so "ms", "ad" and "ds" end tags can store text even
        // when no "eo" or "lo" element appeared.
        currentLocation = new Location();
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase("of") || localName.equalsIgnoreCase("of")) {
            currentOfferFeed.setBaseLocation(attributes.getValue("bl"));
        } else if (name.equalsIgnoreCase("eo") || localName.equalsIgnoreCase("eo")) {
            currentExclusiveOffer.setBannerImage(attributes.getValue("bi"));
            currentExclusiveOffer.setOfferImage(attributes.getValue("oi"));
            currentExclusiveOffer.setTitle(attributes.getValue("tl"));
            currentExclusiveOffer.setCode(attributes.getValue("cd"));
            currentExclusiveOffer.setCardMessage(attributes.getValue("cm"));
            currentExclusiveOffer.setEmailAddress(attributes.getValue("em"));
            currentExclusiveOffer.setPhoneNumber(attributes.getValue("pn"));
        } else if (name.equalsIgnoreCase("lo") || localName.equalsIgnoreCase("lo")) {
            // On a location "bl" fills the base URL, while on "of" it fills the feed's base
            // location, and the location's "lo" attribute is its longitude.
            currentLocation.setBaseUrl(attributes.getValue("bl"));
            currentLocation.setCategory(attributes.getValue("ca"));
            currentLocation.setTitle(attributes.getValue("tl"));
            currentLocation.setLatitude(attributes.getValue("la"));
            currentLocation.setLongitude(attributes.getValue("lo"));
            currentLocation.setEmailAddress(attributes.getValue("em"));
            currentLocation.setWebSiteAddress(attributes.getValue("ws"));
            currentLocation.setPhoneNumber(attributes.getValue("ph"));
            currentLocation.setDefaultImage(attributes.getValue("dp"));
            currentLocation.setDetailsImage(attributes.getValue("di"));
            currentLocation.setCustomImage(attributes.getValue("pi"));
            currentLocation.setDefaultDetailImage(attributes.getValue("dd"));
            currentLocation.setCE(attributes.getValue("ce"));
            currentLocation.setReviews(attributes.getValue("rv"));
        } else if (name.equalsIgnoreCase("be") || localName.equalsIgnoreCase("be")) {
            // Each "be" makes a new engine and sets it at once, so the last one in the document
            // wins.
            currentBookingEngine = new BookingEngine();
            currentBookingEngine.setUrl(attributes.getValue("url"));
            currentBookingEngine.setHotelIdentifierParam(attributes.getValue("IdP"));
            currentBookingEngine.setHotelIdentifierValue(attributes.getValue("IdV"));
            currentBookingEngine.setUsePromoCode(attributes.getValue("UC"));
            currentBookingEngine.setCouponCodeParam(attributes.getValue("CdP"));
            currentOfferFeed.setBookingEngine(currentBookingEngine);
        }
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // These text tags are handled only at their end and by tag name alone, whatever element
        // encloses them.
        if (name.equalsIgnoreCase("ms") || localName.equalsIgnoreCase("ms")) {
            currentExclusiveOffer.setMessage(builder.toString());
        } else if (name.equalsIgnoreCase("ad") || localName.equalsIgnoreCase("ad")) {
            currentLocation.setAddress(builder.toString());
        } else if (name.equalsIgnoreCase("ds") || localName.equalsIgnoreCase("ds")) {
            currentLocation.setDescription(builder.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Attached only here, after the whole parse, so the feed holds the final state of both
        // objects even if no "eo" or "lo" appeared.
        currentOfferFeed.setExclusiveOffer(currentExclusiveOffer);
        currentOfferFeed.setLocation(currentLocation);
        currentFeed = currentOfferFeed;
    }

}
