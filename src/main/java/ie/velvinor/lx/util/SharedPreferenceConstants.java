/*
 * String keys and one default language value for SharedPreferences entries. AppCompanionPreference
 * reads, writes and clears the last four keys.
 */
package ie.velvinor.lx.util;

/**
 * Constants for stored SharePreferences
 *
 */
public interface SharedPreferenceConstants {
	
	public static final String LX_PREFS = "LX_PREFS";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String DEFAULT_LANG_ENG = "en";
	
	public static final String ACTIVE_NEWS_FILTER = "ACTIVE_NEWS_FILTER";
	public static final String ALL_NEWS_SOURCE = "ALL_NEWS_SOURCE";
	public static final String TWITTER_NEWS_SOURCE = "TWITTER_NEWS_SOURCE";
	public static final String RSS_NEWS_SOURCE = "RSS_NEWS_SOURCE";
	public static final String HOTEL_NEWS_SOURCE = "HOTEL_NEWS_SOURCE";
	
	/**
	 * ALT_APP_ID is stored as an int parsed from the client id, which AC_CLIENTID keeps as text.
	 * The reset button removes all four together.
	 */
	public static final String ALT_APP_ID = "ALT_APP_ID";
	public static final String AC_CLIENTID = "ac.clientid" ;
	public static final String AC_USERNAME = "ac.username" ;
	public static final String AC_PASSWORD = "ac.password" ;
}
