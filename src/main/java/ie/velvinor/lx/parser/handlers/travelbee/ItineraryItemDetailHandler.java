/*
 * Parses one item-detail response with SAX into a single ItineraryItemDetailFeed, filled only from
 * attributes in startElement. startDocument must run first, because it creates both the feed and
 * the text buffer that startElement clears. The item element sets the id, and each prop appends a
 * Prop. The ct element sets the category image, and each ft appends its fi value to conditions.
 * endDocument then publishes the feed as currentFeed; this class never reads the buffered text.
 */
package ie.velvinor.lx.parser.handlers.travelbee;

import ie.velvinor.lx.feeds.travelbee.ItineraryItemDetailFeed;
import ie.velvinor.lx.parser.handlers.LXSAXHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
<? xml version = "1.0" encoding = "utf-8" ?>
<Response>
    <item id="2b40805a-67bc-4c86-ac63-180133be0eb6">
        <prop label="Admin" value="" />
        <prop label="Phone" url="" />
        <prop label="Web" url="http://www.example.com" />
        <ct ci="" />
        <ft fi="ADDRESS" />
        <ft fi="PHONE" />
        <ft fi="WEB SITE" />
        <ft fi="MAP BY ADDRESS" />
    </item>
</Response>
 *
 */
public class ItineraryItemDetailHandler extends LXSAXHandler {
	
    /**
     * Element names are matched against localName ignoring case, while Attributes.getValue looks
     * attribute names up exactly as written.
     */
    private static final String ITEM = "item";
    private static final String ID = "id";
    private static final String PROP = "prop";
    private static final String LABEL = "label";
    private static final String VALUE = "value";
    private static final String URL = "url";
    private static final String IMAGE = "image";
    private static final String CT = "ct";
    private static final String COMMA = ",";
    private static final String CI = "ci";
    private static final String FT = "ft";
    private static final String FI = "fi";
	
    private ItineraryItemDetailFeed currentItineraryItemDetailFeed;
    
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		builder = new StringBuilder();
		currentItineraryItemDetailFeed = new ItineraryItemDetailFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
    	if (localName.equalsIgnoreCase(ITEM)) {
    		currentItineraryItemDetailFeed.id = attributes.getValue(ID); 
    	} else if (localName.equalsIgnoreCase(PROP)) {
    		ItineraryItemDetailFeed.Prop prop = currentItineraryItemDetailFeed.new Prop();
    		
    		prop.label = attributes.getValue(LABEL);
    		// getValue returns null for an attribute the element lacks. In the sample, the Phone
    		// prop gets value null and url as an empty string.
    		prop.value = attributes.getValue(VALUE);
    		prop.url = attributes.getValue(URL);
    		prop.image = attributes.getValue(IMAGE);
    		
    		currentItineraryItemDetailFeed.props.add(prop);
    	} else if (localName.equalsIgnoreCase(CT)) {
    		// Each ct overwrites categoryImage, so when several ct elements appear the last one
    		// wins.
    		currentItineraryItemDetailFeed.categoryImage = attributes.getValue(CI);
    	} else if(localName.equalsIgnoreCase(FT)) {
    		// ft values are added in document order; an ft without fi adds null.
    		currentItineraryItemDetailFeed.conditions.add(attributes.getValue(FI));
    	}

		// Clearing on every start tag keeps text from an earlier element out of the next one.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		//this is the only element so make it the current one 
		currentFeed = currentItineraryItemDetailFeed;
		
	}






}
