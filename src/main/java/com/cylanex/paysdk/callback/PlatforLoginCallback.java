package com.cylanex.paysdk.callback;

/**
 * The user logs in with account and password.
 */
public interface PlatforLoginCallback {

    /**
     * PwdLoginFragment always passes false for isSavePassword, and passwords are not remembered.
     */
    void platformLogin(String username, String password, boolean isSavePassword);
}
