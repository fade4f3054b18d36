package com.cylanex.paysdk.callback;

/**
 * An account setting (phone bound, real name verified, security password set) was saved; the
 * personal centre refreshes its account data.
 */
public interface AccountSetSuccessCallback {

    /**
     * Called only after the save succeeded. It carries no data, so receivers reload what they
     * show.
     */
    void setOnSuccessCallback();
}
