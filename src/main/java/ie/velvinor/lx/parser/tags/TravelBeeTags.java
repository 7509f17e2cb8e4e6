/*
 * Tag names shared by itinerary list parsing.
 */
package ie.velvinor.lx.parser.tags;

public interface TravelBeeTags
{
	final String TB = "tb";
	final String NAME = "nm";
	final String TAB = "tab";

	final String LIST_ITEM = "li";
	final String IID = "iid";
	final String CFN = "cfn";
	final String CLN = "cln";

	/**
	 * These two are mixed case; ItineraryListHandler compares element names ignoring case.
	 */
	final String RESPONSE_CODE = "ResponseCode";
	final String MESSAGE = "Message";
	
}
