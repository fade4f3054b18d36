package com.cylanex.paysdk.callback;

/**
 * The user wants to copy this gift code.
 */
public interface GiftReceiverCallback {

    /**
     * code is the gift-code text the receiver copies.
     */
    void onCopyGiftCode(String code);
}
