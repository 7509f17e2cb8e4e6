/*
 * Tag names for welcome screen feeds.
 */
package ie.velvinor.lx.parser.tags;

public interface WelcomeTags 
{
	final String TITLE = "tl";
	final String IMAGE = "im";
	final String PHONE = "ph";
	final String EMAIL = "em";
	final String WEBSITE = "ws";
	final String CLIENT = "cnt";
	final String ADDRESS = "ad";
	final String APPURL = "appurl";
}
