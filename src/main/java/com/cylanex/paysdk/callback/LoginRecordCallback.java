package com.cylanex.paysdk.callback;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * The user opened the list of remembered accounts; arrow is the toggle, account and password the
 * fields a chosen record fills.
 */
public interface LoginRecordCallback {

    /**
     * The views are passed so the receiver can fill both fields and flip the arrow.
     */
    void loginRecord(ImageView arrow, EditText account, EditText password);
}
