package com.cylanex.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static flags of the SDK (e.g. whether the floating window's shake hint was shown). Usable after
 * initSharedPreferences, which XTApiFactory.init calls.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "xt_sdk_shared";
    private static SharedPreferences preferences;

    public static void initSharedPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanDate(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void setBooleanDate(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
