package ie.velvinor.lx.parser.handlers.travelbee;

import ie.velvinor.lx.feeds.travelbee.ItineraryDetailFeed;
import ie.velvinor.lx.parser.handlers.LXSAXHandler;
import ie.velvinor.lx.parser.tags.ItineraryDetailTags;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
<? xml version = "1.0" encoding = "utf-8" ?>
<Response>
    <it nm="Garden Tour" biu="" iid="62e35cf0-23fb-49a0-ba7c-7ae37c5cc00a">
        <cts> <ct cn="IRISHNESS" cc="4" /> <ct cn="GARDENS INFO" cc="3" /> <ct cn="ENTERTAINMENT/RELAXATION" cc="5" /> <ct cn="ENTHALPY" cc="1" /> <ct cn="HAVEN" cc="3" /> </cts>
        <fts> <ft fn="ADDRESS" fc="3" /> <ft fn="MAP BY ADDRESS" fc="4" /> <ft fn="ARCANE ROOT" fc="3" /> </fts>
        <pl du="#C68E-BC9E-38E8-AE27" la="-3.419100386936334" lo="16.64320658366938" tl="Muir Woods" pid="1c961ebb-2b45-4f6e-8ecd-c9eadc56d696" ic="" ad="" no="Event filling on Jan 21 2012 at 7:00" ft="" ct="IRISHNESS" dt="" tm="" ta="" />
        <pl du="#B384-407A-4A39-9AF8" la="-22.19393903241139" lo="105.8893872111615" tl="IsarCzar" pid="fd568abc-638d-4197-827c-e9e1971612fb" ic="" ad="" no="I'm blushing" ft="" ct="GARDENS INFO" dt="" tm="" ta="" />
        <pl du="#35E4-F1FF-6778-0025" la="50.710779393611655" lo="90.00315078976475" tl="St. Dymphna" pid="2d38e8d8-321e-4ea6-a931-c955638725fa" ic="" ad="" no="We&apos;re sorry" ft="" ct="ENTERTAINMENT/RELAXATION" dt="" tm="" ta="" />
        <pl du="#165C-4AEB-28C9-D8BD" la="28.33509107634264" lo="10.876471805977556" tl="St. Wistnaugh" pid="dc18b081-6123-437d-8414-56374588a9a7" ic="" ad="" no="Event filling on Jan 21 2012 at 7:00" ft="" ct="ENTHALPY" dt="" tm="" ta="" />
        <pl du="#2747-FC2A-2C8F-FBBB" la="28.157970796579643" lo="-162.6123456977799" tl="LanPort (V1)" pid="e4b12027-9c37-4fe0-bfa4-5e5221c082e7" ic="" ad="Some␏Address" no="Event filling on Jan 21 2012 at 7:00" ft="ADDRESS,MAP BY ADDRESS" ct="HAVEN" dt="" tm="" ta="" />
    </it>
</Response>
 *
 */
public class ItineraryDetailHandler extends LXSAXHandler {

    /**
     * Built fresh in startDocument, so a reused handler starts each parse with an empty feed
     * rather than adding to the previous one.
     */
    private ItineraryDetailFeed currentItineraryDetailFeed;


	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		builder = new StringBuilder();
		// Must be set before the first startElement, which writes into this feed for every it, ct,
		// ft and pl element.
		currentItineraryDetailFeed = new ItineraryDetailFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// Tag names are matched case-insensitively on localName, so "IT" and "it" are treated
		// alike; this relies on the parser reporting local names.
		if (localName.equalsIgnoreCase(ItineraryDetailTags.IT)) {
			// getValue returns null for an absent attribute, so name, iid and biu stay null when
			// the it element omits them.
			currentItineraryDetailFeed.name = attributes.getValue(ItineraryDetailTags.NM);
			currentItineraryDetailFeed.iid = attributes.getValue(ItineraryDetailTags.IID);
			currentItineraryDetailFeed.biu = attributes.getValue(ItineraryDetailTags.BIU);
		} else if (localName.equalsIgnoreCase(ItineraryDetailTags.CT)) {
			// Each ct element adds one category pair, in document order; duplicate names are
			// passed on as they come.
			currentItineraryDetailFeed.addToCategories(attributes.getValue(ItineraryDetailTags.CN), attributes.getValue(ItineraryDetailTags.CC));
		} else if (localName.equalsIgnoreCase(ItineraryDetailTags.FT)) {
			currentItineraryDetailFeed.addToFilters(attributes.getValue(ItineraryDetailTags.FN), attributes.getValue(ItineraryDetailTags.FC));
		} else if (localName.equalsIgnoreCase(ItineraryDetailTags.PL)) {

			// Place is an inner class, so it is created through the feed instance it belongs to.
			ItineraryDetailFeed.Place place = currentItineraryDetailFeed.new Place();
			
			place.latitude = attributes.getValue(ItineraryDetailTags.LA);
			place.longitude = attributes.getValue(ItineraryDetailTags.LO);
			place.title = attributes.getValue(ItineraryDetailTags.TL);
			place.placeId = attributes.getValue(ItineraryDetailTags.PID);
			place.icon = attributes.getValue(ItineraryDetailTags.IC);
			place.address = attributes.getValue(ItineraryDetailTags.AD);
			place.detailUrl = attributes.getValue(ItineraryDetailTags.DU);
			place.note = attributes.getValue(ItineraryDetailTags.NO);
			// The ft attribute holds a comma-separated list, e.g. "ADDRESS,MAP BY ADDRESS", and is
			// handed to setFilters whole.
			place.setFilters(attributes.getValue(ItineraryDetailTags.FT));
			place.category = attributes.getValue(ItineraryDetailTags.CT);
			place.date = attributes.getValue(ItineraryDetailTags.DT);
			place.time = attributes.getValue(ItineraryDetailTags.TM);
			place.timeAllocated = attributes.getValue(ItineraryDetailTags.TA);
			
			// Places are kept in document order, one per pl element.
			currentItineraryDetailFeed.places.add(place);
		}

		// Clears any collected text so that text from a previous element does not leak into the
		// next one.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
	}

	@Override
	public void endDocument() throws SAXException {
		// The feed is published only when the document ends, so currentFeed is not set by this
		// handler before parsing completes.
		super.endDocument();
		
		//this is the only element so make it the current one 
		currentFeed = currentItineraryDetailFeed;
		
	}

}
