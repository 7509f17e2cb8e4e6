package ie.velvinor.lx.parser.handlers.travelbee;

import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeConstants;
import ie.velvinor.lx.feeds.travelbee.TravelBeeConfigFeed;
import ie.velvinor.lx.parser.handlers.LXSAXHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds the TravelBeeConfigFeed from the TravelBee tab's feed. The feed gives the
 * create-account page and the brand code as the attributes "url" and "brandcode" of one element:
 * <pre>
 * &lt;travelbee url="http://host/Account/Register" brandcode="VELV01"/&gt;
 * </pre>
 * The element may be the root or sit inside another (e.g. a Response element); the attributes
 * are read from whichever element carries them. A value missing from the feed stays null.
 */
public class TravelBeeConfigHandler extends LXSAXHandler {

	public static final String URL = "url";
	public static final String BRANDCODE = TravelBeeConstants.BRANDCODE;

	private TravelBeeConfigFeed currentTravelBeeConfigFeed;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		builder = new StringBuilder();
		currentTravelBeeConfigFeed = new TravelBeeConfigFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// Each element carrying url overwrites the value, so the last one wins.
		// InAppBrowserHandler instead keeps the first.
		if (attributes.getValue(URL) != null) {
			currentTravelBeeConfigFeed.url = attributes.getValue(URL);
		}
		// Read independently of url, so the two attributes may come from different elements.
		if (attributes.getValue(BRANDCODE) != null) {
			currentTravelBeeConfigFeed.brandCode = attributes.getValue(BRANDCODE);
		}

		// Only attributes are read; the collected text is cleared at every element.
		builder.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// A feed without either attribute still produces a feed, with both values null.
		currentFeed = currentTravelBeeConfigFeed;
	}
}
