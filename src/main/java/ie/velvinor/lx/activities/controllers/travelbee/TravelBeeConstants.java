/*
 * Shared string constants for the travel screens: keys for extras and preferences, display labels,
 * prefixes and the requested Facebook permission names. As interface fields, they are all
 * implicitly public static final.
 */
package ie.velvinor.lx.activities.controllers.travelbee;

public interface TravelBeeConstants {
	
	String CHECKED = "checked";
	String ZERO = "0";


	/**
	 * Only the array reference is final; its elements can still be reassigned by any code that
	 * reads it.
	 */
	String[] FACEBOOK_PERMISSIONS = new String[] { "email", "offline_access", "publish_stream" };
	
	
	String FILTER_PREFIX = "filter_";
	String CATEGORY_PREFIX = "category_";
	String ITINERARY_NAME = "itineraryName";
	String TB_TOKEN = "tb_token";
	String PLACE_ID = "place_id";
	String ITINERARY_ITEM_TITLE = "itinerary_item_title";
	String DETAIL_NOTE = "detail_note";
	String DETAILS = "details";
	String TITLE = "title";
	String RATING = "Rating";
	String NOTES = "Notes";
	String WEBSITE = "Website";
	String SOURCES = "Sources";
	String CATEGORIES = "Categories";
	String IMAGE = "Image";
	String SOURCE = "Source";
	String BRANDCODE = "brandcode";
	String IID = "iid";
	String TRAVELBEE_FACEBOOKAPPID = "travelbee.facebookappid";
	/**
	 * Display text, not a key, unlike most entries here.
	 */
	String NOT_RATED = "Not Rated";
	String DETAIL_URL = "detail_url";
	String CATEGORY_DESELECTED_COUNT = "CATEGORY_DESELECTED_COUNT";
	String FILTER_DESELECTED_COUNT = "FILTER_DESELECTED_COUNT";
	String TB_ALLOW_LOCATION = "TB_ALLOW_LOCATION";
	String TB_ASKED_PERMISSION = "TB_ASKED_PERMISSION";
	String FB_FRIENDS_LIST = "fb_friends_list";
	String WAS_FACEBOOK_LOGIN = "WAS_FACEBOOK_LOGIN";
}
