/*
 * Builds a WelcomeFeed from SAX events: the cnt element's attributes supply the app URL, title,
 * email, website, image and phone, and the text read for an ad element becomes the address.
 * startDocument creates a fresh feed, and endDocument hands it to currentFeed.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.welcome.WelcomeFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WelcomeHandler extends LXSAXHandler
{
	private WelcomeFeed currentWelcomeFeed;
	
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		builder = new StringBuilder();
		currentWelcomeFeed = new WelcomeFeed();
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		if (name.equalsIgnoreCase("cnt") || localName.equalsIgnoreCase("cnt"))
		{
			currentWelcomeFeed.appUrl = attributes.getValue("appurl");
			currentWelcomeFeed.title = attributes.getValue("tl");
			currentWelcomeFeed.email = attributes.getValue("em");
			currentWelcomeFeed.website = attributes.getValue("ws");
			currentWelcomeFeed.image = attributes.getValue("im");
			currentWelcomeFeed.phone = attributes.getValue("ph");
		}
		// Emptying builder at every start tag means the ad end tag reads only text added after the
		// most recent start tag.
		builder.setLength(0);
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		if (name.equalsIgnoreCase("ad") || localName.equalsIgnoreCase("ad"))
		{
			// If several ad elements appear, the last one closed sets the address.
			currentWelcomeFeed.address = builder.toString();
		}
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		currentFeed = currentWelcomeFeed;
	}
}
