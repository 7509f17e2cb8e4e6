package ie.velvinor.lx.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import ie.velvinor.lx.activities.ActivityController;
import ie.velvinor.lx.feeds.LXFeed;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.LXHandler;
import ie.velvinor.lx.parser.handlers.SimpleXmlHandler;

import java.io.InputStream;

public class LXModel
{
	public static final String CONFIG = "Config";
	
	/**
	 * Shared by every model and set only by the first constructor to run.
	 */
	protected static LXFeedManager lxFeedManager;
	protected LXFeedParser feedParser;
	protected LXFeed currentFeed;

	public LXModel(Context context) throws Exception
	{
		// create the LX feed manager, a singleton class to manage the content feeds.
		if (lxFeedManager == null) lxFeedManager = LXFeedManager.getInstance(context);
		// Subclasses assign their own parser after this runs, replacing this default.
		if(feedParser == null)
			feedParser = new LXFeedParser();
	}

	public InputStream getResourceAsStream(String url) throws Exception
	{
		return feedParser.getResourceAsStream(url);
	}

	public void reset()
	{
		this.currentFeed = null;
	}

	/**
	 * Returns false when there is no active network; otherwise true only while connected or
	 * connecting.
	 */
	public static boolean online(Context context)
	{
		boolean isOnline = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null)
		{
			if (cm.getActiveNetworkInfo().isConnectedOrConnecting())
				isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}

		return isOnline;
	}
	
	/**
	 * Default get by key and format 
	 * @param feedLinkKey
	 * @param context
	 * @param format
	 * @return
	 */
	public LXFeed getFeedData(String feedLinkKey, Context context, FormatEnum format) throws Exception
	{
		// Catch for null feedlinkkey
		if (feedLinkKey == null)
		{
			Log.i("LXModel", "FeedLinkKey is null. Reloading application and retrieving stored feedlinkkey");
			feedLinkKey = ActivityController.getCurrentStoredActivityTitle(context);
			LXFeedManager.getInstance(context).reloadApplication(false);
			Log.i("LXModel", "Retrieved stored activity title " + feedLinkKey);
		}
		
		return getFeedData(feedLinkKey, context, format, false);
	}
	
	/**
	 * Default get by key and class 
	 * @param feedLinkKey
	 * @param context
	 * @param feedClazz
	 * @return
	 */
	public LXFeed getFeedData(String feedLinkKey, Context context, Class<?> feedClazz) throws Exception
	{
		// Catch for null feedlinkkey
		if (feedLinkKey == null)
		{
			Log.i("LXModel", "FeedLinkKey is null. Reloading application and retrieving stored feedlinkkey");
			feedLinkKey = ActivityController.getCurrentStoredActivityTitle(context);
			LXFeedManager.getInstance(context).reloadApplication(false);
			Log.i("LXModel", "Retrieved stored activity title " + feedLinkKey);
		}
		
		return getFeedData(feedLinkKey, context, feedClazz, false);
	}

	/**
	 * Overloaded get by key and class, covering the config case.
	 * 
	 * @param feedLinkKey
	 * @param context
	 * @param feedClazz
	 * @param isConfig
	 * @return
	 */
	public LXFeed getFeedData(String feedLinkKey, Context context, Class<?> feedClazz, boolean isConfig) throws Exception
	{
		LXFeed feedData = null;
		Log.i("LXModel", "Getting Feed Data for " + feedLinkKey + " with url " +
				LXFeedManager.feedLinkMap.get(feedLinkKey));
		
		SimpleXmlHandler simpleXmlHandler = new SimpleXmlHandler();
		if(isConfig)
			feedData = simpleXmlHandler.getFeed(feedClazz, LXFeedManager.feedLinkMap.get(CONFIG), context);
		else
			feedData = simpleXmlHandler.getFeed(feedClazz, LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		
		
		if (feedData == null)
		{
			Log.w("LXModel", "LXFeed is null " + feedClazz + ", feedLinkKey " + feedLinkKey + " isConfig " +
					isConfig);
		}
		else
		{
			// Records which key produced the feed so callers can trace it back.
			feedData.feedLink = feedLinkKey;
		}
		
		return feedData;
	}
	
	/**
	 * Overloaded get by key and format, covering the config case.
	 * 
	 * @param feedLinkKey
	 * @param context
	 * @param format
	 * @param isConfig
	 * @return
	 */
	public LXFeed getFeedData(String feedLinkKey, Context context, FormatEnum format,
			boolean isConfig) throws Exception
	{
		LXFeed feedData = null;
		Log.i("LXModel", "Getting Feed Data for " + feedLinkKey + " with url " +
				LXFeedManager.feedLinkMap.get(feedLinkKey));
		
		feedParser.setHandler(getFormatSaxHandler(format));
		if(isConfig)
			feedData = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(CONFIG), online(context), context);
		else
			feedData = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), online(context), context);
		
		if (feedData == null)
		{
			Log.w("LXModel", "LXFeed is null " + format + ", feedLinkKey " + feedLinkKey + " isConfig " +
					isConfig);
		}
		else
		{
			feedData.feedLink = feedLinkKey;
		}
		
		return feedData;
	}
	
	/**
	 * Gets the feed from the web using the format's handler.
	 * @param feedLinkKey
	 * @param context
	 * @param format
	 * @return
	 */
	public LXFeed getFeedDataFromWeb(String feedLinkKey, Context context,
			FormatEnum format) throws Exception
	{
		feedParser.setHandler(getFormatSaxHandler(format));
		return feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), true, context);
	}
	
	/**
	 * Gets the feed with the given handler class, from the web when online.
	 * @param feedLinkKey
	 * @param context
	 * @param handlerClazz
	 * @return
	 */
	public LXFeed getFeedDataFromWeb(String feedLinkKey, Context context,
			Class<?> handlerClazz) throws Exception
	{
		feedParser.setHandler(getFormatSaxHandler(handlerClazz));
		return feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), online(context), context);
	}
	
	/**
	 * Returns null if reflection fails; the error is printed and not rethrown.
	 */
	private LXHandler getFormatSaxHandler(FormatEnum format)
	{
		LXHandler formatSaxHandler = null;
		
		try {
			formatSaxHandler = (LXHandler) Class.forName(format.saxHandlerClazz.getCanonicalName()).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return formatSaxHandler;
	}
	
	/**
	 * Needs a public no-argument constructor; on failure it prints the error and returns null.
	 */
	private LXHandler getFormatSaxHandler(Class<?> handlerClazz)
	{
		LXHandler formatSaxHandler = null;
		
		try {
			formatSaxHandler = (LXHandler) Class.forName(handlerClazz.getCanonicalName()).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return formatSaxHandler;
	}
}
