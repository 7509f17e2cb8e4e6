/*
 * Loads the offers and locations feed through one shared model whose parser uses the offer
 * handler. The model keeps the last parsed feed, so screens can read it again without another
 * fetch.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.offer.OfferFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.OfferHandler;

@Deprecated
public class OfferAndLocationModel extends LXModel
{
	private static OfferAndLocationModel offerAndLocationModel = null;

	private OfferAndLocationModel(Context context) throws Exception
	{
		super(context);
		feedParser = new LXFeedParser();
		feedParser.setHandler(new OfferHandler());
	}

	/**
	 * Resolves the key to a URL through LXFeedManager.feedLinkMap, parses it and caches the result
	 * in currentFeed.
	 */
	public OfferFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (OfferFeed) currentFeed;
	}

	/**
	 * Returns the feed cached by the last load without fetching. It is null before the first load
	 * and after the inherited reset.
	 */
	public OfferFeed getFeedData() throws Exception
	{
		return (OfferFeed) currentFeed;
	}

	/**
	 * Builds the model on the first call only and returns it afterwards.
	 */
	public static OfferAndLocationModel createOfferAndLocationModel(Context context) throws Exception
	{
		if (offerAndLocationModel == null)
			offerAndLocationModel = new OfferAndLocationModel(context);

		return offerAndLocationModel;
	}
}
