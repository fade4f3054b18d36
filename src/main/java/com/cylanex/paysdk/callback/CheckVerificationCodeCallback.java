package com.cylanex.paysdk.callback;

/**
 * The user entered the SMS code sent to this phone.
 */
public interface CheckVerificationCodeCallback {

    /**
     * phone comes with code so the receiver can verify them together.
     */
    void checkCodeCallback(String phone, String code);
}
