/*
 * Loads the brand feed through one shared model whose parser is set up with the brand handler. The
 * first call to createBrandModel builds the model, and getFeedData then resolves a key to a URL
 * and keeps the parsed result.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.brand.BrandFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.BrandHandler;

@Deprecated
public class BrandModel extends LXModel
{
	private static BrandModel brandModel = null;

	protected BrandModel(Context context) throws Exception
	{
		super(context);

		feedParser = new LXFeedParser();
		feedParser.setHandler(new BrandHandler());
	}

	/**
	 * Looks the key up in LXFeedManager.feedLinkMap, parses that URL and stores the result in
	 * currentFeed before casting it to BrandFeed.
	 */
	public BrandFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (BrandFeed)currentFeed;
	}

	/**
	 * Builds the model only on the first call; later calls return it and ignore their context.
	 */
	public static BrandModel createBrandModel(Context context) throws Exception
	{
		if (brandModel == null)
			brandModel = new BrandModel(context);

		return brandModel;
	}

}
