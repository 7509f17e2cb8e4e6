/*
 * Wraps the app's default SharedPreferences so callers read and write single keys by name. Each
 * write opens its own editor and commits it, so every put or remove is stored on its own.
 */
package ie.velvinor.lx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences, the ones the settings screen writes.
 */
public class SharedPreferenceUtil {

    private final SharedPreferences preferences;

    /**
     * The application context is used, so the wrapper never holds on to the activity that asked
     * for it.
     */
    private SharedPreferenceUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Each call builds a new wrapper; they all share the same default preferences.
     */
    public static SharedPreferenceUtil getInstance(Context context) {
        return new SharedPreferenceUtil(context);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * commit writes before it returns, so a read straight after sees the new value.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
