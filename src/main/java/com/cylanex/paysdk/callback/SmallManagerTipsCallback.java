package com.cylanex.paysdk.callback;

/**
 * Listener slot of SmallDialogAdapter; nothing calls a method on it.
 */
public interface SmallManagerTipsCallback {
}
