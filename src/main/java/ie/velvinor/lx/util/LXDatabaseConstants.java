/*
 * Holds the database file name, schema version, table names and column names shared by the SQLite
 * code, as interface fields that are implicitly public, static and final.
 */
package ie.velvinor.lx.util;

public interface LXDatabaseConstants {
        static final String DB_NAME = "lx.db";
        /**
         * Raising this makes the open helper's onUpgrade drop and recreate every table, discarding
         * stored rows.
         */
        static final int DATABASE_VERSION = 1;
        static final String MESSAGES_TABLE_NAME = "messages";
        static final String LOCATIONS_TABLE_NAME = "locations";
        static final String LANGUAGE_TABLE_NAME = "language";
        static final String KEY_ID = "_id";
        static final String KEY_MSG_ID = "msg_id";
        static final String KEY_REPEAT = "re";
        static final String KEY_TEXT = "text";
        static final String KEY_TITLE = "title";
        static final String KEY_COUNT = "count";
        static final String KEY_LATITUDE = "lat";
        static final String KEY_LONGITUDE = "long";
        static final String KEY_ADDR = "addr";
        static final String KEY_IM = "im";
        static final String KEY_SPECIAL = "st";
        static final String KEY_AP = "ap";
        static final String KEY_LABEL = "label";
        static final String KEY_LASTUPDATE = "last_update";
        static final String KEY_LOCALE = "locale";
        /**
         * Search-level column names are also built at run time as "sl" + level + "_label" or
         * "_value", so these must keep that pattern; only levels 1 to 4 exist.
         */
        static final String SL1_LABEL = "sl1_label";
        static final String SL1_VALUE = "sl1_value";
        static final String SL2_LABEL = "sl2_label";
        static final String SL2_VALUE = "sl2_value";
        static final String SL3_LABEL = "sl3_label";
        static final String SL3_VALUE = "sl3_value";
        static final String SL4_LABEL = "sl4_label";
        static final String SL4_VALUE = "sl4_value";

}
