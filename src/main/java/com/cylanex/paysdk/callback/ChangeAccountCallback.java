package com.cylanex.paysdk.callback;

/**
 * The user chose to log in with another account instead of the remembered one.
 */
public interface ChangeAccountCallback {

    /**
     * Carries nothing; the receiver reads any state it needs itself.
     */
    void changeAccount();
}
