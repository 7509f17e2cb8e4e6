/*
 * Tag names for Out and About listings: base location, coordinates, pin and detail images, contact
 * details, categories, zoom, distance metric and reviews. OutAndAboutAdvancedTags inherits them.
 */
package ie.velvinor.lx.parser.tags;

public interface OutAndAboutTags extends LXXmlTags 
{
	/**
	 * the out and about xml tag
	 */
	final String OUT_AND_ABOUT  = "ao";
	final String BASE_LOCATION  = "bl";
	final String LOCATION  = "lo";
	final String LATITUDE  = "la";
	/**
	 * LOCATION and LONGITUDE share lo, so a handler cannot tell the two apart by name alone.
	 */
	final String LONGITUDE  = "lo";
	final String CUSTOM_PIN_IMAGE  = "ci";
	final String PIN_IMAGE  = "im";
	final String DEFAULT_IMAGE  = "dp";
	final String MAP_ICON_IMAGE  = "mp";
	final String CUSTOM_IMAGE  = "pi";
	final String B_LOCATION  = "blo";
	final String WEB_SITE  = "ws";
	final String PHONE_NUMBER  = "ph";
	final String EMAIL_ADDRESS  = "em";
	final String DESCRIPTION  = "ds";
	final String ADDRESS  = "ad";
	final String ZOOM  = "zm";
	final String TITLE  = "tl";
	final String SUB_CATEGORY  = "sc";
	final String DISTANCE_METRIC  = "mt";
	final String DEFAULT_DETAIL  = "dd";
	final String CATEGORY  = "ca";
	final String CATEGORY_LABEL  = "cl";
	final String CE  = "ce";
	final String DETAILS_IMAGE  = "di";
	final String REVIEWS  = "rv";
	final String OA_REVIEWS  = "srv";


}
