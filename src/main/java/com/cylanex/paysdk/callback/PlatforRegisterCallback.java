package com.cylanex.paysdk.callback;

/**
 * The user registers with this account and password.
 */
public interface PlatforRegisterCallback {

    /**
     * account and password arrive as typed; validating them is the receiver's job.
     */
    void platforRegister(String account, String password);
}
