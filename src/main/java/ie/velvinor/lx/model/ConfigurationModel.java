/*
 * Fetches and parses the configuration feed as soon as the model is built and exposes the result
 * through getFeedData. Each call to the factory builds and loads a new instance. reset clears both
 * the shared instance and the cached feed.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.ConfigurationHandler;

public class ConfigurationModel extends LXModel
{
	private static ConfigurationModel configurationModel = null;
	/**
	 * This field is static, so it hides the per-instance parser that LXModel's constructor sets.
	 * loadFeedData uses this shared parser, set up with the configuration handler.
	 */
	private static LXFeedParser feedParser = null;

	private ConfigurationModel(String url, Context context) throws Exception
	{
		super(context);

		feedParser = new LXFeedParser();
		feedParser.setHandler(new ConfigurationHandler());
		loadFeedData(url, context);
	}

	/**
	 * Passes whether a network is connected or connecting, as reported by LXModel.online, along
	 * with the URL.
	 */
	private void loadFeedData(String url, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(url, online(context), context);
	}

	/**
	 * Returns null after reset until a new model is created.
	 */
	public ConfigurationFeed getFeedData()
	{
		return (ConfigurationFeed) currentFeed;
	}

	public static synchronized ConfigurationModel createConfigurationModel(String url, Context context) throws Exception
	{
		// A new model is built on every call, so the configuration is always reloaded.
		configurationModel = new ConfigurationModel(url, context);
		return configurationModel;
	}
	
	/**
	 * Clearing the static instance as well as the feed means the stored model is dropped.
	 */
	public void reset()
	{
		configurationModel = null;
		currentFeed = null;
	}

}
