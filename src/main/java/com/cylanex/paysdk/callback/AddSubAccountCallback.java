package com.cylanex.paysdk.callback;

/**
 * The user asked for a new sub-account with this nickname.
 */
public interface AddSubAccountCallback {

    /**
     * nickName is the text as entered; checking it is up to the receiver.
     */
    void addSubAccountCallback(String nickName);
}
