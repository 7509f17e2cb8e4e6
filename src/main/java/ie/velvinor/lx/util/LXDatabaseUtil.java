/*
 * Stores and queries the app's locations, languages and messages in a local SQLite database. A
 * caller constructs it, calls open() before anything else because every query goes through the db
 * field set there, and calls close() when done. Each location row carries up to four search levels
 * as label/value column pairs, and the fetch methods build SELECT DISTINCT queries that return one
 * level's values, usually with its parent levels' values, narrowed by label, parent value, special
 * flag or caller-given values. Methods returning a Cursor leave closing it to the caller; those
 * returning plain values close their cursor in finally.
 */
package ie.velvinor.lx.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ie.velvinor.lx.feeds.config.GxSearchCriteria;
import ie.velvinor.lx.feeds.config.LXLanguage;
import ie.velvinor.lx.feeds.config.LXLocation;
import ie.velvinor.lx.feeds.config.LXMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static ie.velvinor.lx.util.LXDatabaseConstants.*;

public class LXDatabaseUtil{



	/**
	 * One row per location; ap holds the location's numeric id and st its special flag, which the
	 * fetch methods compare with '1' or '0'. The sl columns are nullable, so a location with fewer
	 * than four search levels leaves the later pairs null.
	 */
	private static final String LOCATIONS_TABLE_CREATE =
		    "create table " + LOCATIONS_TABLE_NAME
		    + " (" +
					KEY_ID + " integer primary key autoincrement, "+
		            KEY_LASTUPDATE + " text not null, "+
		            KEY_TITLE+" text not null, "+
		            KEY_LATITUDE+" text not null, "+
		            KEY_LONGITUDE+" text not null, "+
		            KEY_AP+" integer not null, "+
		            KEY_ADDR+" text not null, "+
					KEY_IM+" text, "+
					KEY_SPECIAL+" text, "+
					SL1_LABEL+" text, "+
					SL1_VALUE+" text, "+
					SL2_LABEL+" text, "+
					SL2_VALUE+" text, "+
					SL3_LABEL+" text, "+
					SL3_VALUE+" text, "+
					SL4_LABEL+" text, "+
					SL4_VALUE+" text"+
		             " );";

	private static final String LANGUAGE_TABLE_CREATE =
		    "create table " + LANGUAGE_TABLE_NAME
		    + " (" +
			KEY_ID + " integer primary key autoincrement, "+
			KEY_LASTUPDATE + " text not null, "+
			KEY_LOCALE+" text not null, "+
			KEY_LABEL+" text not null);";

	/**
	 * msg_id has no unique constraint, so inserting the same message twice gives two rows and the
	 * single-row lookups read whichever comes first; count stays null until
	 * incrementMessageViewCount writes it.
	 */
	private static final String MESSAGES_TABLE_CREATE =
		    "create table " + MESSAGES_TABLE_NAME
		    + " (" +
			KEY_ID + " integer primary key autoincrement, "+
			KEY_MSG_ID+" text not null, "+
			KEY_REPEAT+" integer not null, "+
			KEY_TEXT+" text not null, "+
			KEY_TITLE+" text not null,"+
			KEY_COUNT+" integer);";

    private final Context context;
	private final DatabaseHelper dbHelper;
    /**
     * Null until open() runs; calling any query or insert before then throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;


    public LXDatabaseUtil(Context context){
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }

    public void open(){
        // On first use this creates the file and runs onCreate; if the stored version is below
        // DATABASE_VERSION it runs onUpgrade instead.
        db = dbHelper.getWritableDatabase();
    }

    public void close(){
        // Closes the helper's database while db still refers to it, so open() must be called again
        // before further use.
        dbHelper.close();
    }

	/**
	 * Use as beginTransaction, then the writes, then setTransactionSuccessful, then endTransaction
	 * in a finally; endTransaction commits only when setTransactionSuccessful was called since the
	 * begin, otherwise it rolls everything back.
	 */
	public void beginTransaction(){
		db.beginTransaction();
	}

	public void endTransaction(){
		db.endTransaction();
	}

	public void setTransactionSuccessful(){
		db.setTransactionSuccessful();
	}
	/**
	 * Replaces the whole table: deletes all rows, then inserts one per location with the given
	 * lastUpdate stamp. It opens no transaction of its own, so a caller wanting the delete and
	 * inserts to succeed or fail together wraps it in the transaction methods above.
	 */
	public void insertGxLocations( List<LXLocation> LXLocations, String lastUpdate){
		//Delete all old records
		deleteAllLocations();
		//Bulk insert all new records
		ContentValues values = new ContentValues();
		for(int i=0;i<LXLocations.size();i++){
			LXLocation LXLocation = LXLocations.get(i);
			// The same ContentValues is reused for every row, so clearing it keeps a previous
			// location's deeper sl columns from leaking into a location with fewer levels.
			values.clear();
			values.put(KEY_LASTUPDATE, lastUpdate);
			// Text fields are trimmed and nulls kept as null; a null title, latitude, longitude or
			// address breaks a not-null column, and SQLiteDatabase.insert then skips that row and
			// returns -1 instead of throwing.
			values.put(KEY_TITLE, LXLocation.title!=null?LXLocation.title.trim():null);
			values.put(KEY_LATITUDE, LXLocation.latitude!=null?LXLocation.latitude.trim():null);
			values.put(KEY_LONGITUDE, LXLocation.longitude!=null?LXLocation.longitude.trim():null);
			values.put(KEY_AP, LXLocation.id);
			values.put(KEY_ADDR, LXLocation.address!=null?LXLocation.address.trim():null);
			values.put(KEY_IM, LXLocation.image!=null?LXLocation.image.trim():null);
			values.put(KEY_SPECIAL, LXLocation.special);
			List<GxSearchCriteria> gxSearchCriteria =  LXLocation.gxSearchCriteria;
			// Criterion index j fills level j + 1, so index 0 goes to sl1_label/sl1_value, with
			// the criterion's name stored as the value. A fifth criterion would name an sl5 column
			// the table lacks, and that row's insert fails.
			for(int j = 0;j<gxSearchCriteria.size();j++){
				GxSearchCriteria searchCriteria = gxSearchCriteria.get(j);
                values.put(getSLLabel(j + 1), searchCriteria.label!=null?searchCriteria.label.trim():null);
                values.put(getSLValue(j + 1), searchCriteria.name!=null?searchCriteria.name.trim():null);
			}
			db.insert(LOCATIONS_TABLE_NAME, null, values);
		}
	}


	/**
	 * Replaces the language table the same way, storing each language's id in the locale column.
	 */
	public void insertGxLanguages(List<LXLanguage> LXLanguages, String lastUpdate){
		//Delete all old records
		deleteAllLanguages();
		//Bulk insert all new records
		ContentValues values = new ContentValues();
		for(int i=0;i<LXLanguages.size();i++){
			LXLanguage LXLanguage = LXLanguages.get(i);
			values.clear();
			values.put(KEY_LASTUPDATE, lastUpdate);
			values.put(KEY_LOCALE, LXLanguage.id);
			values.put(KEY_LABEL, LXLanguage.label);
			db.insert(LANGUAGE_TABLE_NAME, null, values);
		}
	}

	public void insertLXMessage( LXMessage LXMessage){
		ContentValues values = new ContentValues();
		values.put(KEY_MSG_ID, LXMessage.id);
		values.put(KEY_REPEAT, LXMessage.repeat);
		values.put(KEY_TEXT, LXMessage.text);
		values.put(KEY_TITLE,LXMessage.title);
		db.insert(MESSAGES_TABLE_NAME, null, values);
	}

	/**
	 * Sets count to the given value rather than adding to the stored one, on every row with this
	 * msg_id; a msg_id with no row updates nothing.
	 */
	public void incrementMessageViewCount(String msgId, int count){
		ContentValues values = new ContentValues();
		values.put(KEY_COUNT, count);
		db.update(MESSAGES_TABLE_NAME,values,LXDatabaseConstants.KEY_MSG_ID+" = ?",
				new String[]{msgId});

        int viewCount = getMessageViewCount(msgId);
        Log.i("View Count", "View " + viewCount);
    }

    /**
     * Returns -1 when no row has this msg_id, otherwise the count of the first matching row.
     */
    public int getMessageViewCount(String msgId){
        Cursor resultCursor = null;
        int viewCount = -1;
        try{
            resultCursor = db.rawQuery("SELECT count FROM " +
                    MESSAGES_TABLE_NAME+ " WHERE msg_id = ?",new String[]{msgId});
            if(resultCursor!=null&&resultCursor.moveToFirst()){
                viewCount = resultCursor.getInt(0);
            }
        }finally{
            if(resultCursor!=null&&!resultCursor.isClosed()){
                resultCursor.close();
            }
        }
        return viewCount;
    }

    public String[] getMessageText(String msgId) {
        Cursor resultCursor = null;
        String[] message;
        try{
            resultCursor = db.rawQuery("SELECT text, title FROM " +
                    MESSAGES_TABLE_NAME+ " WHERE msg_id = ?",new String[]{msgId});
            // Always a two-element array of {text, title}; both entries stay null when no row
            // matches, so callers get an array rather than null.
            message = new String[2];
            if(resultCursor!=null&&resultCursor.moveToFirst()){
                message[0] = resultCursor.getString(0);
                message[1] = resultCursor.getString(1);
            }
        }finally{
            if(resultCursor!=null&&!resultCursor.isClosed()){
                resultCursor.close();
            }
        }
        return message;
    }

	/**
	 * Builds a column name from a level, e.g. 2 gives "sl2_label"; there is no range check, so
	 * levels outside 1 to 4 name columns that do not exist.
	 */
	private static String getSLLabel(int searchLevel){
		StringBuilder temp = new StringBuilder();
		temp.append("sl").append(searchLevel).append("_label");
		return temp.toString();
	}

	private static String getSLValue(int searchLevel){
		StringBuilder temp = new StringBuilder();
		temp.append("sl").append(searchLevel).append("_value");
		return temp.toString();
	}

	private static String getParentSLValue(int searchLevel){
		StringBuilder temp = new StringBuilder();
		int newSearchLevel = searchLevel>1?searchLevel-1:searchLevel;
		temp.append("sl").append(newSearchLevel).append("_value");
		return temp.toString();
	}

	//Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns distinct special (st = '1') values of one level whose label matches, plus all
	 * parent-level values. For level 3 with filters {"A", null} it runs SELECT DISTINCT
	 * sl2_value,sl1_value,sl3_value FROM locations WHERE sl3_label = ? AND st='1' AND sl1_value =
	 * 'A' ORDER BY sl3_value ASC, so parent columns come first in descending level order and the
	 * current level is the last cursor column.
	 */
	public Cursor fetchSpecialValuesBySearchCriteriaLabel(String searchCriteriaLabel, int searchLevel, String[] filters){
        String currentSearchLevelLabelCol = getSLLabel(searchLevel);
        StringBuilder otherCols = null;
		// Counts down from the parent level, appending each column with a trailing comma; at level
		// 1 the loop does not run and only the current column is selected.
		for(int i=searchLevel-1;i>0;i--){
            if(otherCols==null){
                otherCols = new StringBuilder();
            }
			otherCols.append(getSLValue(i)).append(",");
		}
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ")
		.append(otherCols!=null ? otherCols.toString():"")
        .append(getSLValue(searchLevel)).append(" ")
        .append(" FROM ").append(LOCATIONS_TABLE_NAME)
        .append(" WHERE ").append(currentSearchLevelLabelCol).append(" = ? ")
		.append("AND ").append(KEY_SPECIAL).append("='1'")
		.append(buildFilterQuery(filters))
		.append(" ORDER BY ").append(getSLValue(searchLevel)).append(" ASC");

		return db.rawQuery(query.toString(),new String[]{searchCriteriaLabel} );
	}
	
	/**
	 * Same query as fetchSpecialValuesBySearchCriteriaLabel but with st = '0'; a row whose st is
	 * null matches neither, since SQL comparisons with null are never true.
	 */
	public Cursor fetchNormalValuesBySearchCriteriaLabel(String searchCriteriaLabel, int searchLevel, String[] filters){
        String currentSearchLevelLabelCol = getSLLabel(searchLevel);
        StringBuilder otherCols = null;
		for(int i=searchLevel-1;i>0;i--){
            if(otherCols==null){
                otherCols = new StringBuilder();
            }
            otherCols.append(getSLValue(i)).append(",");
		}
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ")
		.append(otherCols!=null ? otherCols.toString():"")
        .append(getSLValue(searchLevel)).append(" ")
        .append(" FROM ").append(LOCATIONS_TABLE_NAME)
        .append(" WHERE ").append(currentSearchLevelLabelCol).append(" = ? ")
        .append("AND ").append(KEY_SPECIAL).append("='0'")
        .append(buildFilterQuery(filters))
		.append(" ORDER BY ").append(getSLValue(searchLevel)).append(" ASC");

		return db.rawQuery(query.toString(),new String[]{searchCriteriaLabel} );
	}


	/**
	 * Returns the distinct values of the given search level whose label matches,
	 * together with the values of all parent levels.
	 */
	public Cursor fetchValuesBySearchCriteriaLabel(String searchCriteriaLabel, int searchLevel, String[] filters){
        // Adds no st condition, so special and normal rows both appear; at level 1 with no filters
        // it is SELECT DISTINCT sl1_value FROM locations WHERE sl1_label = ? ORDER BY sl1_value
        // ASC.
        String currentSearchLevelLabelCol = getSLLabel(searchLevel);
        StringBuilder otherCols = null;
		for(int i=searchLevel-1;i>0;i--){
            if(otherCols==null){
                otherCols = new StringBuilder();
            }
            otherCols.append(getSLValue(i)).append(",");
		}
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ")
		.append(otherCols!=null ? otherCols.toString():"")
        .append(getSLValue(searchLevel)).append(" ")
        .append(" FROM ").append(LOCATIONS_TABLE_NAME)
        .append(" WHERE ").append(currentSearchLevelLabelCol).append(" = ? ")
		.append(buildFilterQuery(filters))
			.append(" ORDER BY ").append(getSLValue(searchLevel)).append(" ASC");

		return db.rawQuery(query.toString(),new String[]{searchCriteriaLabel} );
	}

	/**
	 * Unlike the label queries, the current level comes first and parents follow in descending
	 * order: level 3 selects sl3_value ,sl2_value,sl1_value. Map keys are used as column names
	 * directly, so they must be sl column names such as "sl1_value", and each value is escaped and
	 * quoted into the WHERE clause.
	 */
	public Cursor fetchValuesBySearchCriteriaValue(int searchLevel, Map<String, String> associatedValues){
        StringBuilder columns = null;
		for(int i=searchLevel-1;i>0;i--){
            if(columns==null){
                columns = new StringBuilder();
            }
			columns.append(",").append(getSLValue(i));
		}
		Cursor cursor = null;
		//If we are working on first level fetch all distinct rows of sl1_values
		if(searchLevel==1){
			// At level 1 associatedValues is not read at all and no ORDER BY is added, so row
			// order is whatever SQLite returns.
			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT ")
			.append(getSLValue(searchLevel)).append(" ")
			.append(columns!=null ? columns.toString():"")
			.append(" from ").append(LOCATIONS_TABLE_NAME);
			cursor = db.rawQuery(query.toString(),null);
		}else{
			String currentSearchLevelLabel = getSLValue(searchLevel);
			 StringBuilder whereClause =new StringBuilder();
		   Set<String> keys = associatedValues.keySet();
           boolean haveAddedCaluse = false;
		   for(String key:keys){
			   // An entry for the current level's own column is skipped; if no other entry
			   // remains, no WHERE clause is added and every row counts.
			   if(!key.equals(currentSearchLevelLabel)){
				   if(!haveAddedCaluse){
					   whereClause.append(" WHERE ");
				   }else{
					   whereClause.append(" AND ");
				   }
               whereClause.append(key).append(" = '").append(escapeSql(associatedValues.get(key))).append("' ");
               haveAddedCaluse = true;
   				}
   			}
   		
   		StringBuilder query = new StringBuilder();
   		query.append("SELECT DISTINCT ")
   		.append(currentSearchLevelLabel)
   		.append(" ")
   		.append(columns!=null ? columns.toString():"")
   		.append(" FROM ").append(LOCATIONS_TABLE_NAME)
   		.append(whereClause.toString())
			.append(" ORDER BY ").append(currentSearchLevelLabel).append(" ASC");

		cursor =   db.rawQuery(query.toString(),null );
		}
		return cursor;
	}



	/**
	 * Returns distinct values of one level among rows where another level equals the given value,
	 * e.g. (2, 1, "X") runs SELECT DISTINCT sl2_value FROM locations WHERE sl1_value = ?, with no
	 * ordering.
	 */
	public Cursor fetchValueForSearchLevel(int searchLevel,int filterSearchLevel, String filterSLValue){
		String column = getSLValue(searchLevel);
		String filterColumn = getSLValue(filterSearchLevel);
		String query = "SELECT DISTINCT " + column + " FROM " + LOCATIONS_TABLE_NAME + " WHERE " + filterColumn + " = ?";
		return db.rawQuery(query ,new String[]{filterSLValue});
	}

	/**
	 * Array position i filters level i + 1 and null entries are skipped, so {null, "B"} gives "
	 * AND sl2_value = 'B'"; a null or empty array gives an empty string. The result starts with
	 * AND, so it must follow an existing WHERE condition.
	 */
	private String buildFilterQuery(String[] filters){
		StringBuilder filterQuery = new StringBuilder("");
		if(filters!=null)for(int i=0;i<filters.length;i++){
			String filter = filters[i];
			if( filter != null){
				filterQuery.append(" AND ");
				filterQuery.append(getSLValue(i+1)).append(" = '").append(escapeSql(filter)).append("'");
			}
		}
		return filterQuery.toString();
	}

	/**
	 * Returns the distinct values of the given search level whose parent level
	 * has the given value, together with the values of all parent levels.
	 */
	public Cursor fetchAllByParentSearchCriteriaValue(String searchCriteriaLabel, int searchLevel, Map<String, String> associatedValues){
		// The parent is the level above, except that level 1 uses its own column, so there the
		// given value filters sl1_value itself; searchCriteriaLabel is compared with this value
		// column.
		String parentSLValueCol = getSLValue(searchLevel==1?searchLevel:searchLevel-1);
		String currentSearchLevelLabelCol = getSLValue(searchLevel);
        StringBuilder otherCols = null;
		for(int i=searchLevel-1;i>0;i--){
            if(otherCols==null){
                otherCols = new StringBuilder();
            }
			otherCols.append(",").append(getSLValue(i));
		}

		StringBuilder whereClause = new StringBuilder();
        Set<String> keys = associatedValues.keySet();
        // The parent column's entry is skipped because the bound parameter already fixes it; other
        // entries, including one for the current level, each add an AND condition. For level 2
        // with map {sl1_value: X, sl3_value: Y} the query becomes SELECT DISTINCT sl2_value
        // ,sl1_value FROM locations WHERE sl1_value = ? AND sl3_value = 'Y' ORDER BY sl2_value
        // ASC.
        for(String key:keys){
            if(!key.equals(parentSLValueCol)){
                whereClause.append(" AND ").append(key).append(" = '").append(escapeSql(associatedValues.get(key))).append("' ");
            }
        }
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ")
		.append(currentSearchLevelLabelCol)
		.append(" ")
		.append(otherCols!=null ? otherCols.toString():"")
		.append(" FROM ").append(LOCATIONS_TABLE_NAME)
        .append(" WHERE ").append(parentSLValueCol).append(" = ? ")
        .append(whereClause.toString())
		.append(" ORDER BY ").append(currentSearchLevelLabelCol).append(" ASC");

        return db.rawQuery(query.toString(),new String[]{searchCriteriaLabel});
	}

	/**
	 * Same as fetchAllByParentSearchCriteriaValue, restricted to rows with st = '1'.
	 */
	public Cursor fetchSpecialByParentSearchCriteriaValue(String searchCriteriaLabel, int searchLevel, Map<String, String> associatedValues){
		String parentSLValueCol = getSLValue(searchLevel==1?searchLevel:searchLevel-1);
		String currentSearchLevelLabelCol = getSLValue(searchLevel);
        StringBuilder otherCols = null;
		for(int i=searchLevel-1;i>0;i--){
            if(otherCols==null){
                otherCols = new StringBuilder();
            }
			otherCols.append(",").append(getSLValue(i));
		}

		StringBuilder whereClause = new StringBuilder();
        Set<String> keys = associatedValues.keySet();
        for(String key:keys){
            if(!key.equals(parentSLValueCol)){
                whereClause.append(" AND ").append(key).append(" = '").append(escapeSql(associatedValues.get(key))).append("' ");
			}
		}

		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT ")
		.append(currentSearchLevelLabelCol)
		.append(" ")
		.append(otherCols!=null ? otherCols.toString():"")
		.append(" FROM ").append(LOCATIONS_TABLE_NAME)
        .append(" WHERE ").append(parentSLValueCol).append(" = ? ")
        .append("AND ").append(KEY_SPECIAL).append("='1'")
        .append(whereClause.toString())
		.append(" ORDER BY ").append(currentSearchLevelLabelCol).append(" ASC");

		return db.rawQuery(query.toString(),new String[]{searchCriteriaLabel} );
	}
	
		/**
		 * Same as fetchAllByParentSearchCriteriaValue, restricted to rows with st = '0'; rows with
		 * a null st appear in neither this nor the special variant.
		 */
		public Cursor fetchNormalByParentSearchCriteriaValue(String searchCriteriaLabel, int searchLevel, Map<String, String> associatedValues){
			String parentSLValueCol = getSLValue(searchLevel==1?searchLevel:searchLevel-1);
			String currentSearchLevelLabelCol = getSLValue(searchLevel);
            StringBuilder otherCols = null;
			for(int i=searchLevel-1;i>0;i--){
                if(otherCols==null){
                    otherCols = new StringBuilder();
                }
				otherCols.append(",").append(getSLValue(i));
			}

			StringBuilder whereClause = new StringBuilder();
            Set<String> keys = associatedValues.keySet();
            for(String key:keys){
                if(!key.equals(parentSLValueCol)){
                    whereClause.append(" AND ").append(key).append(" = '").append(escapeSql(associatedValues.get(key))).append("' ");
                }
            }

			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT ")
			.append(currentSearchLevelLabelCol)
			.append(" ")
			.append(otherCols!=null ? otherCols.toString():"")
			.append(" FROM ").append(LOCATIONS_TABLE_NAME)
            .append(" WHERE ").append(parentSLValueCol).append(" = ? ")
            .append("AND ").append(KEY_SPECIAL).append("='0' ")
            .append(whereClause.toString())
			.append(" ORDER BY ").append(currentSearchLevelLabelCol).append(" ASC");

			return db.rawQuery(query.toString(),new String[]{searchCriteriaLabel} );
		}

    /**
     * Returns the ap of the first row whose level column equals the value, read as text, or null
     * when none matches. With several locations sharing that value and no ORDER BY, which ap comes
     * first is not fixed.
     */
    public String fetchApplicationId(String currentSearchLevelLabelValue, int searchLevel){
        String currentSearchLevelLabelCol = getSLValue(searchLevel);
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ")
                .append(KEY_AP)
                .append(" FROM ").append(LOCATIONS_TABLE_NAME)
                .append(" WHERE ").append(currentSearchLevelLabelCol).append(" = ?");
        String applicationId = null;
        Cursor cursor = null;
        try{
            cursor =  db.rawQuery(query.toString(),new String[]{currentSearchLevelLabelValue});
            if(cursor.moveToFirst()){
                applicationId = cursor.getString(0);
            }
        }finally{
            if(cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
        }
        return applicationId;
    }

    public Cursor fetchAllGxLocationsData(){
		return db.rawQuery("SELECT * FROM "+LOCATIONS_TABLE_NAME,null);
	}

	public Cursor fetchGxLocationsDataByCriteria(String currentSearchLevelLabelValue, int searchLevel){
		String currentSearchLevelLabelCol = getSLValue(searchLevel);
		String query = "SELECT * FROM "+LOCATIONS_TABLE_NAME+" WHERE "+currentSearchLevelLabelCol+" = ?"	;
		return db.rawQuery(query ,new String[]{currentSearchLevelLabelValue});
	}

	public String fetchLocationsLastUpdate(){
		return fetchLastUpdate(LOCATIONS_TABLE_NAME);
	}

	public String fetchLanguageLastUpdate(){
		return fetchLastUpdate(LANGUAGE_TABLE_NAME);
	}

	/**
	 * Each insert method stamps all rows with one lastUpdate and replaces the whole table, so the
	 * first distinct value is that stamp; an empty table gives null.
	 */
	private String fetchLastUpdate(String tableName){
			String lastUpdate = null;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery( "SELECT DISTINCT " +
					KEY_LASTUPDATE + " FROM "+tableName,null);
			if(cursor.moveToFirst()){
				lastUpdate = cursor.getString(0);
			}
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return lastUpdate;

	}

	public void deleteAllLocations(){
		db.execSQL("DELETE FROM "+LOCATIONS_TABLE_NAME);
	}

	public void deleteAllLanguages(){
		db.execSQL("DELETE FROM "+LANGUAGE_TABLE_NAME);
	}

	/**
	 * Drop and create are meant as a pair: after a drop, queries on the table fail until
	 * createLocationsTable runs, and the create statement has no IF NOT EXISTS, so running it
	 * while the table exists throws.
	 */
	public void dropLocationsTable(){
		db.execSQL("DROP TABLE IF EXISTS "+ LOCATIONS_TABLE_NAME);
	}

	public void dropLanguageTable(){
		db.execSQL("DROP TABLE IF EXISTS "+ LANGUAGE_TABLE_NAME);
	}

	public void createLocationsTable(){
		db.execSQL(LOCATIONS_TABLE_CREATE);
	}

	public void createLanguageTable(){
		db.execSQL(LANGUAGE_TABLE_CREATE);
	}

    private class DatabaseHelper extends SQLiteOpenHelper{
        DatabaseHelper(Context context){
            super(context, DB_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL(LOCATIONS_TABLE_CREATE);
            db.execSQL(LANGUAGE_TABLE_CREATE);
            db.execSQL(MESSAGES_TABLE_CREATE);
        }

        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion){
            Log.v("DBUTIL", "Upgrading database from version " + oldVersion
                    + " to "
						+ newVersion + ", which will destroy all old data");
			// Drops all three tables, then onCreate rebuilds them empty; stored messages and
			// counts are lost, and locations and languages return only when their insert methods
			// run again.
			db.execSQL("DROP TABLE IF EXISTS "+ LOCATIONS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+ LANGUAGE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+ MESSAGES_TABLE_NAME);
			onCreate(db);
		}
	}
}
