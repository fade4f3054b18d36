package com.cylanex.paysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The account page's scroll container; it adds nothing to ScrollView that the SDK uses.
 */
public class NotifyingScrollView extends ScrollView {

    /**
     * Only the two-argument constructor used by layout inflation is defined.
     */
    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
