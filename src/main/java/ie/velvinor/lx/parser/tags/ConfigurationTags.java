/*
 * Tag names for configuration feeds: tabs, languages, locations, search criteria and coordinates.
 * Several constants share a value, so a handler that tests them in turn matches the first one it
 * checks.
 */
package ie.velvinor.lx.parser.tags;

public interface ConfigurationTags 
{

	final String CONFIG = "cf";
	final String NAME = "name";
	final String URL = "url";
	final String LANGUAGE = "ln";
	final String LANGUAGES = "lns";
	final String LOCATION = "lc";
	final String ADDR = "addr";
	final String LOCATIONS = "lcs";
	/**
	 * IM and IMAGE both map to im.
	 */
	final String IM = "im";
	final String IMAGE = "im";
	final String CX = "cx";
	final String AP = "ap";
	final String GR = "gr";
	final String BL = "bl";
	
	final String TABS = "tbs";
	final String TAB = "tb";
	final String INDEX = "ix";
	final String LABEL = "lb";
	final String MESSAGE = "ms";
	final String LAST_UPDATE = "lu";
	final String ID = "id";
	final String IS = "is";
	final String REPEAT = "re";
	
	/**
	 * SHORT_NAME and STRING both map to nm.
	 */
	final String SHORT_NAME = "nm";
	final String STRING = "nm";
	final String PROPERTY = "pt";
	
	final String SEARCH_CRITERIA = "scs";
	final String SEARCH_CRITERION = "sc";
	final String PRM = "prm";
	
	final String FORMAT = "ft";
	final String TITLE = "tl";
	/**
	 * SPECIAL and ST both map to st.
	 */
	final String SPECIAL = "st";
	
	final String LATITUDE = "la";
	final String LONGITUDE = "lo";
	
	final String TS = "ts";
	final String ST = "st";
	
}
