package com.cylanex.paysdk.callback;

/**
 * The user entered a new nickname.
 */
public interface ChangeNicknameCallback {

    /**
     * nickname is raw input; length and empty checks belong to the receiver.
     */
    void addChangeNicknameCallback(String nickname);
}
