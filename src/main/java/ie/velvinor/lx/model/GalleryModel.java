/*
 * Loads gallery feeds through one shared model whose parser uses the gallery handler. The factory
 * builds the model once, and getFeedData then turns a feed key into a URL and parses it.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.gallery.GalleryFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.GalleryHandler;

@Deprecated
public class GalleryModel extends LXModel
{
	private static GalleryModel galleryModel = null;

	private GalleryModel(Context context) throws Exception
	{
		super(context);
		feedParser = new LXFeedParser();
		feedParser.setHandler(new GalleryHandler());
	}

	/**
	 * Resolves the key through LXFeedManager.feedLinkMap and keeps the parsed feed in currentFeed
	 * before casting it to GalleryFeed.
	 */
	public GalleryFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (GalleryFeed) currentFeed;
	}

	/**
	 * Builds the model on the first call only; the context of later calls is not used.
	 */
	public static GalleryModel createGalleryModel(Context context) throws Exception
	{
		if (galleryModel == null)
			galleryModel = new GalleryModel(context);

		return galleryModel;
	}
}
