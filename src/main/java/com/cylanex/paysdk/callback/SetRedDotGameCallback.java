package com.cylanex.paysdk.callback;

/**
 * Listener of SetRedDotCallbackGameManager: the red dots may have changed and should be queried
 * again.
 */
public interface SetRedDotGameCallback {

    /**
     * Carries no data; each listener queries the red-dot state again itself.
     */
    void setOnUpateGameRefresh();
}
