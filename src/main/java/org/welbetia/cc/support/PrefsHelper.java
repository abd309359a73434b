package org.welbetia.cc.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.welbetia.cc.config.PrefKey;

/**
 * Generic methods to access global preferences easily.
 */
public class PrefsHelper {
    
    /**
     * Saves an integer to the shared preference list given a key and value
     * @param context
     * @param key
     * @param value
     */
    public static void setPrefInt(Context context, PrefKey key, int value) {
        // A null context makes every setter a no-op and every getter return the given default.
        if (hasContext(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(key.getValue(), value);
            // commit writes synchronously, so the value is stored before this returns.
            editor.commit();
        }
    }
    
    /**
     * Loads an integer from the shared preference list given a key and default value
     * @param context
     * @param key
     * @return the default (or referenced) integer from shared preferences
     */
    public static int getPrefInt(Context context, PrefKey key, int value) {
        if (hasContext(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // The given value comes back when the key is missing.
            value = sharedPref.getInt(key.getValue(), value);
        }
        return value;
    }
    
    /**
     * Saves text to the shared preference list given a key and value
     * @param context
     * @param key
     * @param value
     */
    public static void setPrefString(Context context, PrefKey key, String value) {
        if (hasContext(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key.getValue(), value);
            editor.commit();
        }
    }
    
    /**
     * Loads text from the shared preference list given a key and value
     * @param context
     * @param key
     * @return the referenced string or default value if no match found
     */
    public static String getPrefString(Context context, PrefKey key, String value) {
        if (hasContext(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            value = sharedPref.getString(key.getValue(), value);
        }
        return value;
    }
    
    /**
     * Saves a boolean to the shared preference list given a key and value
     * @param context
     * @param key
     * @param value
     */
    public static void setPrefBoolean(Context context, PrefKey key, boolean value) {
        if (hasContext(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key.getValue(), value);
            editor.commit();
        }
    }
    
    /**
     * Loads a boolean from the shared preference list given a key and value
     * @param context
     * @param key
     * @return the referenced boolean (or default) value if no match found
     */
    public static boolean getPrefBoolean(Context context, PrefKey key, boolean value) {
        if (hasContext(context)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            value = sharedPref.getBoolean(key.getValue(), value);
        }
        return value;
    }
    
    /**
     * Returns TRUE if a valid context exists
     * @param context
     * @return boolean
     */
    private static boolean hasContext(Context context) {
        return (null != context);
    }
    
}
