package ie.velvinor.lx.parser.tags;

/**
 * Names used by the LX manager feed.
 */
public interface LXManagerTags 
{
	/**The LX tag*/
	final String LX = "lx";
	/**The tag for the application url in the feed*/
	final String URL = "url";
	/**The tag for the version number in the feed*/
	final String VERSION = "version";
	/**The tag for the application name in the feed*/
	final String APPLICATION_NAME = "appname";
	/**The tag for the application category in the feed*/
	final String CATEGORY = "category";
	/**The tag for the application link on the market*/
	final String LINK = "link";
}
