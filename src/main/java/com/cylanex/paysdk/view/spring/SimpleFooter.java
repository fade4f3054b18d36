/*
 * Load-more handler; the three names pick the string resources for pulling, release-to-load and
 * loading.
 */
package com.cylanex.paysdk.view.spring;

import android.content.Context;

/**
 * SpringView's load-more footer.
 */
public class SimpleFooter extends SpringView.DragHandler {

    public SimpleFooter(Context context) {
        super(context, "xt_spring_pull_to_load", "xt_spring_release_to_load", "xt_spring_loading");
    }
}
