/*
 * Builds an OutAndAboutFeed, created through FeedFactory, from SAX events using plain Location
 * objects, with no features or categories. startElement copies the ao attributes into the feed and
 * each lo or blo into a new Location; endElement routes ad and ds text from builder and adds each
 * closed lo to the feed. The bl attribute of ao is stored as the feed's base location and copied
 * into every later location as its base URL. endDocument hands the feed to currentFeed.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OutAndAboutHandler extends LXSAXHandler
{
	private OutAndAboutFeed currentOutAndAboutFeed;
	private Location currentLocation;
	private Location primaryLocation;
	private boolean primaryLocAddrSet;
	private boolean primaryLocDescSet;

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		builder = new StringBuilder();
		// The factory result is cast, so anything it returns for OUTANDABOUT that is not an
		// OutAndAboutFeed throws ClassCastException here.
		currentOutAndAboutFeed = (OutAndAboutFeed)FeedFactory.getInstance().createFeedInstance(FeedEnum.OUTANDABOUT);
		currentLocation = null;
		primaryLocation = null;
		primaryLocAddrSet = false;
		primaryLocDescSet = false;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		if (name.equalsIgnoreCase("ao") || localName.equalsIgnoreCase("ao"))
		{
			// bl is kept as the feed's base location, which every later lo and blo copies with
			// setBaseUrl, so ao must come before them.
			currentOutAndAboutFeed.setBaseLocation(attributes.getValue("bl"));
			currentOutAndAboutFeed.setZoom(attributes.getValue("zm"));
			currentOutAndAboutFeed.setDistanceMetric(attributes.getValue("mt"));
			currentOutAndAboutFeed.setReviews(attributes.getValue("srv"));
		}
		else if (name.equalsIgnoreCase("lo") || localName.equalsIgnoreCase("lo"))
		{
			currentLocation = new Location();
			// Category, category label and subcategory come from ca, cl and sc in this feed.
			currentLocation.setCategory(attributes.getValue("ca"));			
			currentLocation.setCategoryLabel(attributes.getValue("cl"));
			currentLocation.setTitle(attributes.getValue("tl"));
			currentLocation.setLatitude(attributes.getValue("la"));
			currentLocation.setLongitude(attributes.getValue("lo"));
			currentLocation.setEmailAddress(attributes.getValue("em"));
			currentLocation.setWebSiteAddress(attributes.getValue("ws"));
			currentLocation.setPhoneNumber(attributes.getValue("ph"));
			currentLocation.setCustomDetailImage(attributes.getValue("di"));
			currentLocation.setCustomImage(attributes.getValue("pi"));
			currentLocation.setDefaultImage(attributes.getValue("dp"));
			currentLocation.setDefaultDetailImage(attributes.getValue("dd"));
			currentLocation.setCE(attributes.getValue("ce"));
			currentLocation.setReviews(attributes.getValue("rv"));
			currentLocation.setSubCategory(attributes.getValue("sc"));			
			currentLocation.setBaseUrl(currentOutAndAboutFeed.getBaseLocation());
		}
		else if (name.equalsIgnoreCase("blo") || localName.equalsIgnoreCase("blo"))
		{
			primaryLocation = new Location();
			primaryLocation.setBaseUrl(currentOutAndAboutFeed.getBaseLocation());
			primaryLocation.setCategory(attributes.getValue("ca"));			
			primaryLocation.setCategoryLabel(attributes.getValue("cl"));
			primaryLocation.setTitle(attributes.getValue("tl"));
			primaryLocation.setLatitude(attributes.getValue("la"));
			primaryLocation.setLongitude(attributes.getValue("lo"));
			primaryLocation.setEmailAddress(attributes.getValue("em"));
			primaryLocation.setWebSiteAddress(attributes.getValue("ws"));
			primaryLocation.setPhoneNumber(attributes.getValue("ph"));
			primaryLocation.setCustomDetailImage(attributes.getValue("di"));
			primaryLocation.setCustomImage(attributes.getValue("pi"));
			primaryLocation.setDefaultImage(attributes.getValue("dp"));
			primaryLocation.setDefaultDetailImage(attributes.getValue("dd"));
			primaryLocation.setDetailsImage(attributes.getValue("di"));
			primaryLocation.setCE(attributes.getValue("ce"));
			primaryLocation.setReviews(attributes.getValue("rv"));
			primaryLocation.setSubCategory(attributes.getValue("sc"));
			// The primary location is registered with the feed as soon as blo starts; its address
			// and description are filled in later by the first ad and ds.
			currentOutAndAboutFeed.setPrimaryLocation(primaryLocation);
		}
		// Emptying builder at every start tag means an ad or ds end tag reads only what was added
		// after the most recent start tag.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name); 
		if (name.equalsIgnoreCase("ad") || localName.equalsIgnoreCase("ad"))
		{
			// The first ad seen once blo has started goes to the primary location; before that, or
			// in a feed without blo, each ad goes to its lo.
			if (!primaryLocAddrSet && primaryLocation != null)
			{
				primaryLocation.setAddress(builder.toString());
				primaryLocAddrSet = true;
			}
			else
			{
				currentLocation.setAddress(builder.toString());
			}
		}
		else if (name.equalsIgnoreCase("ds") || localName.equalsIgnoreCase("ds"))
		{
			// Same rule as for ad but with its own flag: a blo with an ad and no ds lets the first
			// ds of a later lo become the primary location's description.
			if (!primaryLocDescSet && primaryLocation != null)
			{
				primaryLocation.setDescription(builder.toString());
				primaryLocDescSet = true;
			}
			else
			{
				currentLocation.setDescription(builder.toString());
			}
		}
		else if (name.equalsIgnoreCase("lo") || localName.equalsIgnoreCase("lo"))
		{
			// Each location is added only when its lo closes, after its ad and ds have been
			// applied.
			currentOutAndAboutFeed.addLocation(currentLocation);
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		// Publishes the finished feed through the inherited currentFeed field.
		currentFeed = currentOutAndAboutFeed;
	}
}
