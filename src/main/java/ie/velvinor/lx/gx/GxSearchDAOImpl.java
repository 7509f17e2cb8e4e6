/*
 * Reads the configuration feed, refreshes the local location table when the feed's timestamp is
 * newer than the stored one, and then answers hierarchical search queries from that database. The
 * constructor runs loadConfigurationData, which must finish before any find method is used,
 * because it creates lxDatabaseUtil and fills topLevelGxSearchCriteria. Each find method opens the
 * database, walks a Cursor row by row into GxSearchItem or Location objects, and closes both in a
 * finally block. Result columns follow the sl<N>_value naming built by getSLValue, and an item at
 * level N carries the values of levels N-1 down to 1.
 */
package ie.velvinor.lx.gx;

import android.content.Context;
import android.database.Cursor;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.GxSearchCriteria;
import ie.velvinor.lx.util.LXDatabaseUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GxSearchDAOImpl implements GxSearchDAO {
    /**
     * Timestamps from the feed and from the database are both parsed with this day-first, 24-hour
     * pattern; a string in any other layout makes parse throw ParseException.
     */
    private static final String DATE_PATTERN= "dd/MM/yyyy HH:mm:ss";

    /**
     * Created on first use by getDateFromString and then reused by every later parse on this
     * instance; SimpleDateFormat keeps mutable state, so this object should not be shared across
     * threads.
     */
    private SimpleDateFormat simpleDateFormat = null;

    private LXFeedManager lxFeedManager;
    private LXDatabaseUtil lxDatabaseUtil;

    /**
     * Public and replaced on each loadConfigurationData call; its gxSearchCriteria list is the
     * same object held in topLevelGxSearchCriteria.
     */
    public ConfigurationFeed configurationFeed;

    /**
     * Indexed from zero by getSearchCriteriaForSearchLevel and set only by loadConfigurationData.
     */
    private List<GxSearchCriteria> topLevelGxSearchCriteria;

    /**
     * Anything thrown by the feed manager or the database escapes the constructor, because loading
     * runs inside it.
     */
    public GxSearchDAOImpl(Context context) throws Exception {
        super();
    	lxFeedManager = LXFeedManager.getInstance(context);
        loadConfigurationData(context);
    }
    
    public void loadConfigurationData(Context context) throws Exception {
    	lxFeedManager.reset();
        configurationFeed = lxFeedManager.getConfiguration(false);

        // The database helper is recreated on each load and must exist before
        // locationsRequireUpdate, which opens it.
        lxDatabaseUtil = new LXDatabaseUtil(context);

		// The criteria list from the first fetch is kept aside because the refetch below replaces
		// configurationFeed; the assignment after the if block puts it back, so the criteria
		// always come from the first fetch even when locations are reloaded.
		List<GxSearchCriteria> gxSearchCriteria = configurationFeed.gxSearchCriteria;

        // Locations are refetched and written to the database only when nothing is stored yet or
        // the feed date is newer than the stored one.
        if (locationsRequireUpdate()) {
            configurationFeed = lxFeedManager.getConfiguration(true);
            insertLocations();
        }

        configurationFeed.gxSearchCriteria = gxSearchCriteria;
        topLevelGxSearchCriteria = configurationFeed.gxSearchCriteria;
    }

    /**
     * Opens the database only to read the stored timestamp and closes it in finally, even when
     * parsing throws. Example: a feed date one day later than the stored date gives true, while
     * equal dates give false because after is strict. When a stored date exists, the feed date
     * must be non-null, since after is called on it.
     */
    private boolean locationsRequireUpdate() throws ParseException {
        try {
            Date locationsFeedLastUpdate = getDateFromString(configurationFeed.locationsLastUpdate);
            lxDatabaseUtil.open();
            Date locationsDbLastUpdate = getDateFromString(lxDatabaseUtil.fetchLocationsLastUpdate());
            return locationsDbLastUpdate == null || locationsFeedLastUpdate.after(locationsDbLastUpdate);
        } finally {
            lxDatabaseUtil.close();
        }
    }
    
    /**
     * Writes configurationFeed.LXLocations together with its timestamp inside one transaction; if
     * the insert throws, setTransactionSuccessful is skipped, so endTransaction ends the
     * transaction without marking it successful.
     */
    private void insertLocations() throws Exception {
    	try {
    		lxDatabaseUtil.open();
            lxDatabaseUtil.beginTransaction();
    		lxDatabaseUtil.insertGxLocations(configurationFeed.LXLocations, configurationFeed.locationsLastUpdate);
            lxDatabaseUtil.setTransactionSuccessful();
    	} finally {
            // endTransaction runs before close so the transaction is finished while the database
            // is still open.
            lxDatabaseUtil.endTransaction();
    		lxDatabaseUtil.close();
    	}
    }

    /**
     * Applies the same timestamp rule as locationsRequireUpdate, but to languages; it neither
     * opens nor closes the database, so the caller must already have lxDatabaseUtil open.
     */
    private void insertOrIgnoreLanguages() throws ParseException {
        Date languagesFeedLastUpdate = getDateFromString(configurationFeed.languageLastUpdate);
        Date languagesDbLastUpdate = getDateFromString(lxDatabaseUtil.fetchLanguageLastUpdate());

        if (languagesDbLastUpdate == null ||
                languagesFeedLastUpdate.after(languagesDbLastUpdate)) {
            lxDatabaseUtil.insertGxLanguages(configurationFeed.languages, configurationFeed.languageLastUpdate);
        }
    }

    /**
     * Returns null for a null string instead of throwing, which the timestamp checks treat as no
     * stored date.
     */
    private Date getDateFromString(String strDate) throws ParseException {
        Date date = null;
        if(strDate != null) {
            if(simpleDateFormat == null) {
                simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
            }
            date = simpleDateFormat.parse(strDate);
        }
        return date;
    }

    /**
     * searchLevel is a zero-based index into the top-level criteria. Example with three criteria:
     * level 2 passes 3 <= 3 and returns get(2), while level 3 fails the check and returns null. A
     * negative level passes the check and makes get throw IndexOutOfBoundsException.
     */
    public GxSearchCriteria getSearchCriteriaForSearchLevel(int searchLevel) {
    	GxSearchCriteria gxSearchCriteria = null;
        if(searchLevel + 1 <= topLevelGxSearchCriteria.size()) {
        	gxSearchCriteria = topLevelGxSearchCriteria.get(searchLevel);
        }
        return gxSearchCriteria;
    }

    /**
     * Builds one list with special rows first, tagged st=1, followed by normal rows, tagged st=0,
     * both queried with the same label, level and filters. Any exception is printed and empties
     * the list, so the caller gets an empty list, never null and never a partial one.
     */
    public List<GxSearchItem> findValuesWithSpecialsWithButtonOrigLabel(String searchLevelLabel, int searchLevel, String[] filters) {
    	List<GxSearchItem> gxSearchItems = new ArrayList<GxSearchItem>();
    	
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();

	    	//specials at top, get these first
	    	resultSet = lxDatabaseUtil.fetchSpecialValuesBySearchCriteriaLabel(searchLevelLabel, searchLevel, filters);
	    	
	    	// Example: searchLevel 3 reads sl3_value as itemValue, then the loop stores sl2_value
	    	// and sl1_value in associatedValues; level 1 stores none.
	    	String slValueCol = getSLValue(searchLevel);
	    	if(resultSet.moveToFirst()) {
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol));
	    			for(int i=searchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItem.associatedValues.put("st", "1"); //is a special
	    			gxSearchItems.add(gxSearchItem);
	    			resultSet.moveToNext();
	    		}
	    	}

            // The specials cursor is closed before the variable is reused, since the finally block
            // only closes whichever cursor is held last.
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
            resultSet = null;

	    	//normals, get these second
	    	resultSet = lxDatabaseUtil.fetchNormalValuesBySearchCriteriaLabel(searchLevelLabel, searchLevel, filters);

	    	String slValueCol2 = getSLValue(searchLevel);
	    	if(resultSet.moveToFirst()) {
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol2));
	    			for(int i=searchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItem.associatedValues.put("st", "0"); //is not a special
	    			gxSearchItems.add(gxSearchItem);
	    			resultSet.moveToNext();
	    		}
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
			gxSearchItems.clear();
		} finally {
			lxDatabaseUtil.close();
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
		}

    	return gxSearchItems;
    }

    /**
     * Returns null when the query has no rows. An exception is printed and swallowed: if it
     * happens before the first row the result is null, and if it happens after, the result is the
     * list built so far.
     */
    public List<GxSearchItem> findValuesWithButtonOrigLabel(String searchLevelLabel, int searchLevel, String[] filters) {
    	List<GxSearchItem> gxSearchItems = null;
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();
	    	resultSet = lxDatabaseUtil.fetchValuesBySearchCriteriaLabel(searchLevelLabel, searchLevel, filters);
	    	String slValueCol = getSLValue(searchLevel);
	    	if(resultSet.moveToFirst()) {
	    		gxSearchItems = new ArrayList<GxSearchItem>();
	    		
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol));
	    			for(int i=searchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItems.add(gxSearchItem);
	    			resultSet.moveToNext();
	    		}
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lxDatabaseUtil.close();
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
		}
    	
    	return gxSearchItems;
    }
    
    /**
     * Builds the column name for a level; for example, 2 gives sl2_value.
     */
    private String getSLValue(int searchLevel) {
    	return "sl" + searchLevel + "_value";
    }
    
    /**
     * Uses the same row mapping as findValuesWithButtonOrigLabel but selects rows by the
     * associated values of other levels. There is no catch, so exceptions reach the caller after
     * the finally block closes the cursor and database. Returns null when nothing matches.
     */
    public List<GxSearchItem> findValuesByChangedButtonLabel(int searchLevel, Map<String, String> associatedSearchValues) {
    	List<GxSearchItem> gxSearchItems = null;
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();
	    	resultSet = lxDatabaseUtil.fetchValuesBySearchCriteriaValue(searchLevel, associatedSearchValues);
	    	
	    	String slValueCol = getSLValue(searchLevel);
	    	if(resultSet.moveToFirst()) {
	    		gxSearchItems = new ArrayList<GxSearchItem>();
	    		
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol));
	    			for(int i=searchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItems.add(gxSearchItem);
	    			resultSet.moveToNext();
	    		}
	    	}
    	} finally {
			lxDatabaseUtil.close();
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
		}
    	
    	return gxSearchItems;
    }
    
    /**
     * Rows are selected with buttonValue as the parent value plus the associated values, and items
     * are read from this searchLevel's columns. Returns null when there are no rows, and
     * exceptions propagate to the caller.
     */
    public List<GxSearchItem> findValuesForItemListSelection(String buttonValue, int searchLevel, Map<String, String> associatedSearchValues) {
    	List<GxSearchItem> gxSearchItems = null;
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();
	    	resultSet = lxDatabaseUtil.fetchAllByParentSearchCriteriaValue(buttonValue, searchLevel, associatedSearchValues);
	    	
	    	String slValueCol = getSLValue(searchLevel);
	    	if(resultSet.moveToFirst()) {
	    		gxSearchItems = new ArrayList<GxSearchItem>();
	    		
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol));
	    			for(int i=searchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItems.add(gxSearchItem);
	    			resultSet.moveToNext();
	    		}
	    	}
    	} finally {
			lxDatabaseUtil.close();
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
		}
    	
    	return gxSearchItems;
    }
    
    /**
     * Unlike the other finders, this one always returns a list, empty when neither query matches,
     * because the list is created before the first row check. Specials come first with st=1, then
     * normals with st=0, all read from parentSearchLevel's columns.
     */
    public List<GxSearchItem> findvaluesForItemListLastSelection(String buttonValue, int parentSearchLevel, Map<String, String> associatedSearchValues) {
    	List<GxSearchItem> gxSearchItems = null;
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();
	    	resultSet = lxDatabaseUtil.fetchSpecialByParentSearchCriteriaValue(buttonValue, parentSearchLevel, associatedSearchValues);

	    	String slValueCol = getSLValue(parentSearchLevel);
            gxSearchItems = new ArrayList<GxSearchItem>();

            if(resultSet.moveToFirst()) {
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol));
	    			for(int i=parentSearchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItem.associatedValues.put("st", "1"); //is a special
	    			gxSearchItems.add(gxSearchItem);
	    			resultSet.moveToNext();
	    		}
	    	}

            // Closing here releases the specials cursor before the normals query replaces the
            // reference.
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }

	    	resultSet = lxDatabaseUtil.fetchNormalByParentSearchCriteriaValue(buttonValue, parentSearchLevel, associatedSearchValues);

	    	String slValueCol2 = getSLValue(parentSearchLevel);
	    	if(resultSet.moveToFirst()) {
	    		
	    		while(!resultSet.isAfterLast()) {
					GxSearchItem gxSearchItem = new GxSearchItem();
	    			gxSearchItem.itemValue = resultSet.getString(resultSet.getColumnIndex(slValueCol2));
	    			for(int i=parentSearchLevel - 1; i > 0; i--) {
	    				String slLevelValue = getSLValue(i);
	    				gxSearchItem.associatedValues.put(slLevelValue, resultSet.getString(resultSet.getColumnIndex(slLevelValue)));
	    			}
	    			gxSearchItems.add(gxSearchItem);
	    			// Setting st after add still tags the stored item, because the list holds the
	    			// same object.
	    			gxSearchItem.associatedValues.put("st", "0"); //is not a special
	    			resultSet.moveToNext();
	    		}
	    	}
    	} finally {
			lxDatabaseUtil.close();
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
		}

    	return gxSearchItems;
    }
    
    /**
     * Returns whatever fetchApplicationId gives; the database is closed in finally even when that
     * call throws.
     */
    public String findAppIdForLocation(String buttonLabel, int searchLevel) {
    	try {
    		lxDatabaseUtil.open();
    		return lxDatabaseUtil.fetchApplicationId(buttonLabel, searchLevel);
    	} finally {
			lxDatabaseUtil.close();
		}
    }
    
    /**
     * Maps every stored location row to a Location and returns null when the table is empty. The
     * ap column goes through Integer.parseInt, so a null or non-numeric value throws
     * NumberFormatException, which propagates after the cursor and database are closed.
     */
    public List<Location> findAllLocations() {
    	List<Location> locations = null;
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();
	    	resultSet = lxDatabaseUtil.fetchAllGxLocationsData(); 
	    	if(resultSet.moveToFirst()) {
	    		locations = new ArrayList<>();
	    		while(!resultSet.isAfterLast()) {
	    			Location location = new Location();
	    			location.setAddress(resultSet.getString(resultSet.getColumnIndex("addr")));
	    			location.setTitle(resultSet.getString(resultSet.getColumnIndex("title")));
	    			location.setAppId(Integer.parseInt(resultSet.getString(resultSet.getColumnIndex("ap"))));
	    			location.setLatitude(resultSet.getString(resultSet.getColumnIndex("lat")));
	    			location.setLongitude(resultSet.getString(resultSet.getColumnIndex("long")));
	    			location.setCustomMapIcon(resultSet.getString(resultSet.getColumnIndex("im")));
	    			// The "st" flag is stored as the category.
	    			location.setCategory(resultSet.getString(resultSet.getColumnIndex("st")));
	    			
	    			locations.add(location);
	    			resultSet.moveToNext();
	    		}
	    	}
    	} finally {
            // Here the cursor is closed before the database, the reverse of the order used by the
            // search-item finders.
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
			lxDatabaseUtil.close();
		}
    	return locations;
    }
    
    /**
     * Same mapping as findAllLocations; returns null when nothing matches.
     */
    public List<Location> findAllLocationsByCriteria(String buttonLabel, int searchLevel) {
    	List<Location> locations = null;
		Cursor resultSet = null;
    	try {
    		lxDatabaseUtil.open();
	    	resultSet = lxDatabaseUtil.fetchGxLocationsDataByCriteria(buttonLabel, searchLevel); 
	    	if(resultSet.moveToFirst()) {
	    		locations = new ArrayList<>();
	    		while(!resultSet.isAfterLast()) {
	    			Location location = new Location();
					location.setAddress(resultSet.getString(resultSet.getColumnIndex("addr")));
					location.setTitle(resultSet.getString(resultSet.getColumnIndex("title")));
					// The same ap parsing rule applies here: a null or non-numeric value throws
					// NumberFormatException out of this method.
					location.setAppId(Integer.parseInt(resultSet.getString(resultSet.getColumnIndex("ap"))));
					location.setLatitude(resultSet.getString(resultSet.getColumnIndex("lat")));
					location.setLongitude(resultSet.getString(resultSet.getColumnIndex("long")));
					location.setCustomMapIcon(resultSet.getString(resultSet.getColumnIndex("im")));
					location.setCategory(resultSet.getString(resultSet.getColumnIndex("st")));
	    			locations.add(location);
	    			resultSet.moveToNext();
	    		}
	    	}
    	} finally {
            if(resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
			lxDatabaseUtil.close();
		}
    	return locations;
    }
    
    /**
     * Collects column 0 of every row into an array sized by getCount, in cursor order, and returns
     * null when the cursor has no rows. It closes the cursor it is given, so the caller must not
     * use it afterwards.
     */
    private String[] processCursorResults(Cursor resultSet) {
    	String[] strs = null;
    	try {
    		if(resultSet.moveToFirst()) {
    			int i = 0;
    			strs = new String[resultSet.getCount()];
    			while(!resultSet.isAfterLast()) {
	    			strs[i++] = resultSet.getString(0);
	    			resultSet.moveToNext();
	    		}
    		}
    	} finally {
    		if(resultSet != null && !resultSet.isClosed()) {
				resultSet.close();
	        }
    	}
    	return strs;
    }
}
