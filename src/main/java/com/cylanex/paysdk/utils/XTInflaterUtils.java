package com.cylanex.paysdk.utils;

import android.content.Context;

/**
 * Turns resource names into ids. The SDK's resources are merged into the host app, so every
 * lookup goes through the host's package name; 0 means no resource of that name and type.
 */
public class XTInflaterUtils {

    private static final String TAG = "XTInflaterUtils";

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Looks the name up in the host's package. A misspelt name, or one that exists only under
        // another type, yields 0.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // Only logs; the 0 is still returned and the caller decides what a missing resource
            // means.
            LogUtils.e(TAG, "no " + type + " resource named " + name);
        }
        return id;
    }
}
