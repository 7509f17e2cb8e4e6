/*
 * Loads news feeds through one shared model whose parser uses the news handler. The model is
 * created on first use and then resolves feed keys to URLs.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.news.NewsFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.NewsHandler;

@Deprecated
public class NewsModel extends LXModel
{
	private static NewsModel newsModel = null;

	private NewsModel(Context context) throws Exception
	{
		super(context);
		feedParser = new LXFeedParser();
		feedParser.setHandler(new NewsHandler());
	}

	/**
	 * Resolves the key through LXFeedManager.feedLinkMap, parses the URL and stores the feed in
	 * currentFeed before casting it.
	 */
	public NewsFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (NewsFeed) currentFeed;
	}

	/**
	 * Only the first call constructs the model; its context is the one used.
	 */
	public static NewsModel createNewsModel(Context context) throws Exception
	{
		if (newsModel == null)
			newsModel = new NewsModel(context);
		return newsModel;
	}
}
