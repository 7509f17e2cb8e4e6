/*
 * Loads the in-app browser feed through one shared model whose parser uses the in-app browser
 * handler. Callers obtain the model from getInAppBrowserModel, which creates it on first use, then
 * call getFeedData with a feed key.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.inappbrowser.InAppBrowserFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.InAppBrowserHandler;

@Deprecated
public class InAppBrowserModel extends LXModel
{
	private static InAppBrowserModel inAppBrowserModel = null;

	private InAppBrowserModel(Context context) throws Exception
	{
		super(context);
		feedParser = new LXFeedParser();
		feedParser.setHandler(new InAppBrowserHandler());
	}

	/**
	 * Resolves the key to a URL through LXFeedManager.feedLinkMap, parses it and caches the result
	 * in currentFeed before the cast.
	 */
	public InAppBrowserFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (InAppBrowserFeed) currentFeed;
	}

	/**
	 * Creates the model on the first call only and returns that instance afterwards, whatever
	 * context is passed.
	 */
	public static InAppBrowserModel getInAppBrowserModel(Context context) throws Exception
	{
		if (inAppBrowserModel == null)
			inAppBrowserModel = new InAppBrowserModel(context);

		return inAppBrowserModel;
	}
}
