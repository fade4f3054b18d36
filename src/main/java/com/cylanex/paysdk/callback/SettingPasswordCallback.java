package com.cylanex.paysdk.callback;

/**
 * The user entered a password to set.
 */
public interface SettingPasswordCallback {

    /**
     * password is a single entry, with no repeated copy alongside.
     */
    void settingPassword(String password);
}
