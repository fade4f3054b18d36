package com.cylanex.paysdk.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an SDK activity; each extra is a {key, value} pair put as a String extra.
 */
public class ActivityUtils {

    public static void startActivity(Activity from, Class<?> cls, String[]... extras) {
        Intent intent = new Intent(from, cls);
        for (String[] extra : extras) {
            // Each pair needs at least two elements: a shorter array throws
            // ArrayIndexOutOfBoundsException, and elements after the second are ignored.
            intent.putExtra(extra[0], extra[1]);
        }
        from.startActivity(intent);
    }
}
