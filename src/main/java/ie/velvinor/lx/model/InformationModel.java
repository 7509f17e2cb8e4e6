/*
 * Loads the information list feed through one shared model whose parser uses the information
 * handler. createInformationModel builds the model once, and getFeedData resolves a key to its
 * URL.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.information.InformationFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.InformationHandler;

@Deprecated
public class InformationModel extends LXModel
{
	private static InformationModel informationModel = null;

	private InformationModel(Context context) throws Exception
	{
		super(context);
		feedParser = new LXFeedParser();
		feedParser.setHandler(new InformationHandler());
	}

	/**
	 * Looks the URL up in LXFeedManager.feedLinkMap by key, parses it with the information handler
	 * and keeps the result in currentFeed.
	 */
	public InformationFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (InformationFeed) currentFeed;
	}

	/**
	 * Creates the model on the first call only; any context passed later is ignored.
	 */
	public static InformationModel createInformationModel(Context context) throws Exception
	{
		if (informationModel == null)
			informationModel = new InformationModel(context);

		return informationModel;
	}
}
