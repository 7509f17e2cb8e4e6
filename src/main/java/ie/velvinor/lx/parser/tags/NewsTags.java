/*
 * Tag names for news feeds.
 */
package ie.velvinor.lx.parser.tags;

public interface NewsTags extends LXXmlTags 
{
	final String FEED_DATE = "dt";
	final String SOURCE = "src";
	final String NEWS_FEED = "nf";
	final String NEWS_FEEDS = "nfs";
	final String TYPE = "typ";
	/**
	 * GROUP and FEED_ID share the value id.
	 */
	final String GROUP = "id";
	final String IMAGE = "im";
	final String CONFIG = "cfg";
	final String FEED_ID = "id";
	final String NEWS = "nw";
	
}
