package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.welcome.WelcomeFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.WelcomeHandler;

@Deprecated
public class WelcomeModel extends LXModel
{
	private static WelcomeModel welcomeModel = null;

	private WelcomeModel(Context context) throws Exception
	{
		super(context);
		feedParser = new LXFeedParser();
		feedParser.setHandler(new WelcomeHandler());
	}

	/**
	 * The key must exist in the feed link map; the parsed feed replaces the current feed.
	 */
	public WelcomeFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (WelcomeFeed) currentFeed;
	}

	/**
	 * Lazily creates one shared instance; not synchronized.
	 */
	public static WelcomeModel createWelcomeModel(Context context) throws Exception
	{
		if (welcomeModel == null)
			welcomeModel = new WelcomeModel(context);

		return welcomeModel;
	}
}
