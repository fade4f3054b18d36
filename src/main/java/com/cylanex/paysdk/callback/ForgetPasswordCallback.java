package com.cylanex.paysdk.callback;

/**
 * The user entered a new password (pwd1) and its repetition (pwd2) for account, after the SMS check
 * of mobile with code; token is the one the check returned.
 */
public interface ForgetPasswordCallback {

    /**
     * Both passwords are passed so the receiver can check that they match.
     */
    void forgetPassword(String pwd1, String pwd2, String mobile, String code, String account, String token);
}
