/*
 * Parses an itinerary list response with SAX into one TravelBeeItineraryListFeed. The il element
 * sets the token. Each tb opens a listing by saving its name, tab and label plus a fresh item
 * list, and each li appends an ItineraryItem to that list. When tb ends, the listing is handed to
 * the feed. ResponseCode and Message are read from the buffered text at their end tags.
 * endDocument then publishes the feed as currentFeed.
 */
package ie.velvinor.lx.parser.handlers.travelbee;

import android.util.Log;

import ie.velvinor.lx.feeds.travelbee.ItineraryItem;
import ie.velvinor.lx.feeds.travelbee.TBResponse;
import ie.velvinor.lx.feeds.travelbee.TravelBeeItineraryListFeed;
import ie.velvinor.lx.parser.handlers.LXSAXHandler;
import ie.velvinor.lx.parser.tags.TravelBeeTags;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItineraryListHandler extends LXSAXHandler {
	
	private static final String TAG = "ItineraryListHandler";
	
	/**
	 * Public element and attribute names. TravelBeeTags holds the shared ones.
	 */
	public static final String IL = "il";
	public static final String TK = "tk";
	public static final String DE = "de";
	public static final String DS = "ds";
	private static final String LABEL = "label";

	/**
	 * State of the open tb element, valid between its start and end tags. li elements are expected
	 * inside a tb, since currentItineraryItems is only created at a tb start.
	 */
	private String currentListingTab;
	private String currentListingName;
	private String currentListingLabel;
	private List<ItineraryItem> currentItineraryItems;

	private TravelBeeItineraryListFeed currentTravelBeeItineraryListFeed;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		builder = new StringBuilder();
		currentTravelBeeItineraryListFeed = new TravelBeeItineraryListFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase(IL)) {
			currentTravelBeeItineraryListFeed.token = attributes.getValue(TK);
		} else if (localName.equalsIgnoreCase(TravelBeeTags.TB)) {
			currentListingName = attributes.getValue(TravelBeeTags.NAME);
			currentListingTab = attributes.getValue(TravelBeeTags.TAB);
			currentListingLabel = attributes.getValue(LABEL);
			
			// Each tb gets a new list, so every listing keeps its own items rather than sharing
			// one.
			currentItineraryItems = new ArrayList<ItineraryItem>();
		} else if (localName.equalsIgnoreCase(TravelBeeTags.LIST_ITEM)) {
			ItineraryItem itineraryItem = new ItineraryItem();
			
			itineraryItem.name = attributes.getValue(TravelBeeTags.NAME);
			itineraryItem.iid = attributes.getValue(TravelBeeTags.IID);
			itineraryItem.cfn = attributes.getValue(TravelBeeTags.CFN);
			itineraryItem.cln = attributes.getValue(TravelBeeTags.CLN);
			itineraryItem.ds = attributes.getValue(DS);
			itineraryItem.de = attributes.getValue(DE);
			currentItineraryItems.add(itineraryItem);
		} 

		// Clearing here means that at an end tag the buffer holds only the text read since the
		// last start tag, which is the full text for leaf elements such as ResponseCode.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		
        if (localName.equalsIgnoreCase(TravelBeeTags.TB)) {
        	// Passes the list built since this tb started; the next tb replaces the field with a
        	// new list, so this one is not touched again.
        	currentTravelBeeItineraryListFeed.addItineraryListing(currentListingTab, currentListingName, currentListingLabel, currentItineraryItems);
        } else if (localName.equalsIgnoreCase(TravelBeeTags.RESPONSE_CODE)) {
        	String responseCode = builder.toString();
        	// The comparison ignores case, so "OK" or "ok" leaves tbResponse null; any other code,
        	// including an empty one, is recorded.
        	if (!"ok".equalsIgnoreCase(responseCode)) {
        		currentTravelBeeItineraryListFeed.tbResponse = new TBResponse();
        		currentTravelBeeItineraryListFeed.tbResponse.responseCode = builder.toString();
        	}
        } else if (localName.equalsIgnoreCase(TravelBeeTags.MESSAGE)) {
        	// Message is kept only after a non-ok ResponseCode has created tbResponse. A Message
        	// that arrives before its ResponseCode, or after an ok one, is dropped.
        	if (currentTravelBeeItineraryListFeed.tbResponse != null) {
        		currentTravelBeeItineraryListFeed.tbResponse.message = builder.toString();
        	}
			
		} 
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// just make the only feed child obj the current one
		currentFeed = currentTravelBeeItineraryListFeed;
	}

	
	
	/**
	 * Looks up a public field named localName on clazz through reflection. It logs and rethrows
	 * NoSuchFieldException, and prints and rethrows SecurityException.
	 */
	private Field getField(String localName, Class clazz) throws NoSuchFieldException {
		Field field = null;
		
		Log.i(TAG, "Looking for Field matching localName " + localName);
		try {
			field = clazz.getField(localName);
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "Cannot find field " + localName + " in class " + clazz);
			throw e;
		} catch (SecurityException e) {
			e.printStackTrace();
			throw e;
		}
		
		return field;
	}





}
