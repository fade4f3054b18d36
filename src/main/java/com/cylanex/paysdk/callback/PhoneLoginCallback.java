package com.cylanex.paysdk.callback;

/**
 * The user logs in with phone and SMS code.
 */
public interface PhoneLoginCallback {

    /**
     * phone and code come straight from the form; checks belong to the receiver.
     */
    void phoneLoglin(String phone, String code);
}
