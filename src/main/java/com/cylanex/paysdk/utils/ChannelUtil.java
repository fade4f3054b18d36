/*
 * Reads the channel string from the host app's manifest metadata, and returns the caller's default
 * when the value is absent or empty or the package lookup fails.
 */
package com.cylanex.paysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号，形如 "<id>_promote" 或 "<id>_mp"，写在宿主应用 manifest 的
 * <meta-data android:name="channel" android:value="..."/> 中
 */
public class ChannelUtil {
    private static final String TAG = "ChannelUtil";
    private static final String CHANNEL_KEY = "channel";

    /**
     * 没有渠道号时返回 defaultValue
     */
    public static String getChannelId(Context context, String defaultValue) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application.
            if (appInfo.metaData != null) {
                Object value = appInfo.metaData.get(CHANNEL_KEY);
                // A numeric android:value comes back as a number rather than a String, so toString
                // is applied before the emptiness check.
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "package name not found: " + e.getMessage());
        }
        return defaultValue;
    }
}
