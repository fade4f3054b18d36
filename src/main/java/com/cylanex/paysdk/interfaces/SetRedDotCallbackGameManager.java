package com.cylanex.paysdk.interfaces;

import com.cylanex.paysdk.callback.SetRedDotGameCallback;

/**
 * Relays "red dots may have changed" from the pages (gifts claimed, records read) to the one
 * registered listener (the personal centre while it is open).
 */
public class SetRedDotCallbackGameManager {

    private static SetRedDotCallbackGameManager instance;
    /**
     * Single slot: a new setSetRedDotCallback replaces the previous listener, which then gets no
     * more refreshes.
     */
    private SetRedDotGameCallback callback;

    public static SetRedDotCallbackGameManager getInstance() {
        if (instance == null) {
            instance = new SetRedDotCallbackGameManager();
        }
        return instance;
    }

    public void setSetRedDotCallback(SetRedDotGameCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the listener only if it is the one registered.
     */
    public void removeSetRedDotCallback(SetRedDotGameCallback callback) {
        // Compared by reference, so a page that closes late cannot remove a listener registered
        // after it.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    /**
     * With no listener registered this does nothing and the refresh is dropped.
     */
    public void OnUpateGameRefresh() {
        if (callback != null) {
            callback.setOnUpateGameRefresh();
        }
    }
}
