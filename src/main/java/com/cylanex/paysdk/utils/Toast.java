package com.cylanex.paysdk.utils;

import android.content.Context;

/**
 * Toast with a choice of duration.
 */
public class Toast {

    public static void show(Context context, String msg, boolean longDuration) {
        android.widget.Toast.makeText(context, msg,
                longDuration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }
}
