package com.cylanex.paysdk.callback;

/**
 * The user entered the security (pay) password.
 */
public interface InputPasswordCallback {

    /**
     * pas is the security password exactly as the user typed it.
     */
    void inptuPassword(String pas);
}
