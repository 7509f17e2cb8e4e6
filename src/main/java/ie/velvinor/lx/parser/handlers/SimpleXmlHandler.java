/*
 * Reads a feed with the Simple XML library instead of SAX: getFeed fetches the raw feed through
 * getRawFeed and deserializes its data into the requested class, casting the result to LXFeed. The
 * two overridden entry points return null.
 */
package ie.velvinor.lx.parser.handlers;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeed;
import ie.velvinor.lx.parser.BaseFeedParser;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlHandler extends BaseFeedParser
{
	@Override
	public Object getResourceAsStream(String urlString) throws Exception
	{
		return null;
	}
	
	public LXFeed getFeed(Class<?> feedClazz, String urlString, Context context) throws Exception
	{
		Serializer serializer = new Persister();
		return (LXFeed)serializer.read(feedClazz, getRawFeed(urlString, context).getData());
	}
	
	@Override
	public LXFeed getFeedData(String urlString, Context context) throws Exception
	{
		return null;
	}
}
