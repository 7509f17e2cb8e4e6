/*
 * Turns competition XML into one CompetitionFeed holding a single ExclusiveOffer and an optional
 * BookingEngine. The "cp" start tag fills the feed and a new offer from its attributes, and its
 * end tag sets the offer's message. A "be" tag replaces the booking engine. The offer is attached
 * only in endDocument, after the whole parse.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.offer.BookingEngine;
import ie.velvinor.lx.feeds.offer.CompetitionFeed;
import ie.velvinor.lx.feeds.offer.ExclusiveOffer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompetitionHandler extends LXSAXHandler {

    private CompetitionFeed competitionFeed;
    private ExclusiveOffer exclusiveOffer;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        competitionFeed = new CompetitionFeed();
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("cp")) {
            competitionFeed.setBaseLocation(attributes.getValue("bl"));
            competitionFeed.setRedemption(attributes.getValue("rdp"));
            // A later "cp" element replaces this offer, so only the last one reaches the feed.
            exclusiveOffer = new ExclusiveOffer();
            exclusiveOffer.setBannerImage(attributes.getValue("bi"));
            exclusiveOffer.setUseFullScreenImage(attributes.getValue("ib"));
            exclusiveOffer.setOfferImage(attributes.getValue("qri"));
            exclusiveOffer.setAutomaticQRImage(attributes.getValue("aqri"));
            exclusiveOffer.setTitle(attributes.getValue("tl"));
            exclusiveOffer.setCode(attributes.getValue("cd"));
            exclusiveOffer.setCardMessage(attributes.getValue("cm"));
            exclusiveOffer.setEmailAddress(attributes.getValue("em"));
            exclusiveOffer.setPhoneNumber(attributes.getValue("pn"));
        } else if (localName.equalsIgnoreCase("be")) {
            BookingEngine bookingEngine = new BookingEngine();
            bookingEngine.setUrl(attributes.getValue("url"));
            bookingEngine.setHotelIdentifierParam(attributes.getValue("IdP"));
            bookingEngine.setHotelIdentifierValue(attributes.getValue("IdV"));
            bookingEngine.setUsePromoCode(attributes.getValue("UC"));
            bookingEngine.setCouponCodeParam(attributes.getValue("CdP"));
            competitionFeed.setBookingEngine(bookingEngine);
        }
        // Clearing here means the message read at the "cp" end tag holds only text seen after the
        // latest start tag, so text before a nested "be" does not reach it.
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("cp")) {
            exclusiveOffer.setMessage(builder.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // If no "cp" element appeared, the offer set here is null.
        competitionFeed.setExclusiveOffer(exclusiveOffer);
        currentFeed = competitionFeed;
    }

}
