/*
 * Refresh handler; the three names pick the string resources for pulling, release-to-refresh and
 * refreshing.
 */
package com.cylanex.paysdk.view.spring;

import android.content.Context;

/**
 * SpringView's pull-to-refresh header.
 */
public class SimpleHeader extends SpringView.DragHandler {

    public SimpleHeader(Context context) {
        super(context, "xt_spring_pull_to_refresh", "xt_spring_release_to_refresh", "xt_spring_refreshing");
    }
}
