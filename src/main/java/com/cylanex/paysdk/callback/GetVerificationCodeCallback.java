package com.cylanex.paysdk.callback;

import android.widget.TextView;

/**
 * The user asked for an SMS code for phone; code is the "send code" view that shows the countdown,
 * type the purpose of the code.
 */
public interface GetVerificationCodeCallback {

    /**
     * code is a view, so the countdown on it must run on the main thread.
     */
    void verificationCodeCallback(String account, String phone, TextView code, String type);
}
