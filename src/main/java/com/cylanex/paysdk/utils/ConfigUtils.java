package com.cylanex.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * The SDK's persistent key/value store. Every instance works on the same preferences file, so a
 * value put through one instance is read through any other.
 */
public class ConfigUtils {

    private static final String FILE_NAME = "xt_sdk_config";
    private SharedPreferences preferences;

    /**
     * @param context may be null (a fragment built without one); xUtils' application is used then
     */
    public ConfigUtils(Context context) {
        // With a null context this falls back to the application registered with xUtils.
        Context ctx = context != null ? context : x.app();
        preferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is visible at once, so a
        // get right after put sees it.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * A key must keep one type: reading a key stored as a String with getInt throws
     * ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
