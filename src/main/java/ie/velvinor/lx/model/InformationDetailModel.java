/*
 * Loads the detail page for one information item. It builds the URL from a per-section detail link
 * plus the item key. The model is shared through a lazy factory. Unlike the other models, the
 * constructor is public, and fetched feeds are returned without being cached.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.information.InformationDetailFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.InformationDetailHandler;

@Deprecated
public class InformationDetailModel extends LXModel
{
	private static InformationDetailModel informationDetailModel = null;

	public InformationDetailModel(Context context) throws Exception
	{
		super(context);
		
		feedParser = new LXFeedParser();
		feedParser.setHandler(new InformationDetailHandler());
	}
	
	/**
	 * Appends "_DETAIL" to feedLinkKey to find the base URL, then appends key to it. For example,
	 * section "INFO" with key "7" fetches the URL stored under "INFO_DETAIL" followed by "7". The
	 * result is not stored in currentFeed.
	 */
	public InformationDetailFeed getFeedData(String key, String feedLinkKey, Context context) throws Exception
	{
		String infoDetailUrl = LXFeedManager.feedLinkMap.get(feedLinkKey + "_DETAIL");
		return (InformationDetailFeed) feedParser.getFeedData(infoDetailUrl + key, context);
	}
	
	/**
	 * Builds the shared instance on first use; later calls reuse it.
	 */
	public static InformationDetailModel createInformationDetailModel(Context context) throws Exception
	{
		if (informationDetailModel == null)
		{
			informationDetailModel = new InformationDetailModel(context);
		}
		
		return informationDetailModel;
	}
	
	public void reset()
	{
		// Intentionally keeps the cached model and feed.
	}

}
