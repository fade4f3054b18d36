package com.cylanex.paysdk.utils;

import com.cylanex.paysdk.callback.AccountSetSuccessCallback;

/**
 * Holds the personal centre's callback that account pages (bind phone, real name, pay password)
 * call after a successful change.
 */
public class CallbackUtil {

    private static CallbackUtil instance;
    /**
     * One slot, and the last setSuccessCallback wins. Until the first set, getSuccessCallback
     * returns null.
     */
    private AccountSetSuccessCallback successCallback;

    public static CallbackUtil getInstance() {
        if (instance == null) {
            instance = new CallbackUtil();
        }
        return instance;
    }

    public void setSuccessCallback(AccountSetSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public AccountSetSuccessCallback getSuccessCallback() {
        return successCallback;
    }
}
