/*
 * Builds an OutAndAboutAdvancedFeed from SAX events. startDocument resets all state, startElement
 * copies the attributes of ao, lo, blo, ftr, ct and sct into the feed or into the location or
 * category being built, and endElement fills addresses and descriptions from builder and attaches
 * finished locations and categories. Each lo and blo copies the feed's base URL when it starts, so
 * ao must come before them. endDocument hands the finished feed to currentFeed.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.outandabout.OutAndAboutAdvancedFeed;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutCategory;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeature;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutLocation;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutSubCategory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OutAndAboutAdvancedHandler extends LXSAXHandler
{
	private OutAndAboutAdvancedFeed currentOutAndAboutAdvancedFeed;
	private OutAndAboutCategory currentOutAndAboutCategory;
	/**
	 * Location opened by the most recent lo; endElement writes ad and ds text into it and adds it
	 * to the feed when that lo closes.
	 */
	private OutAndAboutLocation currentLocation;
	private OutAndAboutLocation primaryLocation;
	/**
	 * Becomes true once the first ad of the document has gone to primaryLocation, after which
	 * every ad goes to currentLocation; primaryLocDescSet does the same for ds.
	 */
	private boolean primaryLocAddrSet;
	private boolean primaryLocDescSet;

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// A fresh builder and feed, together with cleared locations and flags, let one handler
		// instance parse several documents without carrying state from one to the next.
		builder = new StringBuilder();
		currentOutAndAboutAdvancedFeed = new OutAndAboutAdvancedFeed();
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
			// The base URL stored here is copied into each lo and blo that starts later.
			currentOutAndAboutAdvancedFeed.setBaseUrl(attributes.getValue("bl"));
			currentOutAndAboutAdvancedFeed.setZoom(attributes.getValue("zm"));
			currentOutAndAboutAdvancedFeed.setDistanceMetric(attributes.getValue("mt"));
			currentOutAndAboutAdvancedFeed.setReviews(attributes.getValue("srv"));
			currentOutAndAboutAdvancedFeed.imageCacheUrl = attributes.getValue("imc");
			currentOutAndAboutAdvancedFeed.defaultView = attributes.getValue("vw");
		}
		else if (name.equalsIgnoreCase("lo") || localName.equalsIgnoreCase("lo"))
		{
			currentLocation = new OutAndAboutLocation();
			// Advanced locations read their category from cid and their subcategory from scid.
			currentLocation.setCategory(attributes.getValue("cid"));			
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
			currentLocation.setSubCategory(attributes.getValue("scid"));			
			currentLocation.setBaseUrl(currentOutAndAboutAdvancedFeed.getBaseUrl());
			readFeaturesIfAny(attributes, currentLocation);
		}
		else if (name.equalsIgnoreCase("blo") || localName.equalsIgnoreCase("blo"))
		{
			primaryLocation = new OutAndAboutLocation();
			primaryLocation.setBaseUrl(currentOutAndAboutAdvancedFeed.getBaseUrl());
			primaryLocation.setCategory(attributes.getValue("cid"));			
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
			primaryLocation.setSubCategory(attributes.getValue("scid"));
			readFeaturesIfAny(attributes, primaryLocation);
			currentOutAndAboutAdvancedFeed.setBaseLocation(primaryLocation);
		}
		else if (name.equalsIgnoreCase("ftr") || localName.equalsIgnoreCase("ftr"))
		{
			OutAndAboutFeature feature = new OutAndAboutFeature();
			feature.id = attributes.getValue("id");
			feature.name = attributes.getValue("nm");
			feature.image = attributes.getValue("im");
			// Features are collected as one feed-wide list, in document order.
			currentOutAndAboutAdvancedFeed.outAndAboutFeatures.add(feature);
		}
		else if (localName.equalsIgnoreCase("ct"))
		{
			// The category stays current until its ct end tag adds it to the feed, so each sct met
			// in between becomes one of its subcategories.
			currentOutAndAboutCategory = new OutAndAboutCategory();
			currentOutAndAboutCategory.id = attributes.getValue("id");
			currentOutAndAboutCategory.title = attributes.getValue("tl");
			currentOutAndAboutCategory.mapImage = attributes.getValue("pi");
			currentOutAndAboutCategory.image = attributes.getValue("di");
		}
		else if (localName.equalsIgnoreCase("sct"))
		{
			OutAndAboutSubCategory subcat = new OutAndAboutSubCategory();
			subcat.id = attributes.getValue("id");
			subcat.title = attributes.getValue("tl");
			// Adds to the category opened by the most recent ct, which must already have started.
			currentOutAndAboutCategory.outAndAboutSubCategories.add(subcat);
		}
		
		// Emptying builder at every start tag means an end tag such as ad or ds reads only what
		// was added after the most recent start tag.
		builder.setLength(0);
	}
	
	private void readFeaturesIfAny(Attributes attributes, OutAndAboutLocation loc)
	{
		// The ftrs value is split on commas, so "3,7,12" gives {"3","7","12"}; String.split drops
		// trailing empty strings, so "3,7," gives {"3","7"}. With no ftrs attribute, setFeatures
		// is not called.
		String features = attributes.getValue("ftrs");
		if (features != null)
		{
			loc.setFeatures(features.split(","));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name); 
		if (name.equalsIgnoreCase("ad") || localName.equalsIgnoreCase("ad"))
		{
			// The first ad closed in the document becomes the primary location's address, whatever
			// element encloses it: a blo with its own ad followed by two lo with one ad each gives
			// the blo one address and each lo its own.
			if (!primaryLocAddrSet)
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
			// Same first-one rule as for ad, tracked by its own flag, so the description and the
			// address are handed out independently.
			if (!primaryLocDescSet)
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
			// The location joins the feed only when lo closes, after its ad and ds children have
			// been applied.
			currentOutAndAboutAdvancedFeed.addLocation(currentLocation);
		}
		else if (localName.equalsIgnoreCase("ct"))
		{
			currentOutAndAboutAdvancedFeed.outAndAboutCategories.add(currentOutAndAboutCategory);
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		// Publishes the feed through the inherited currentFeed field once parsing ends.
		currentFeed = currentOutAndAboutAdvancedFeed;
	}
}
