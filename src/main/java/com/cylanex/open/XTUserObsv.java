package com.cylanex.open;

/**
 * The game's login callback (XTApiFactory.startLogin).
 */
public interface XTUserObsv {

    /**
     * Called on failure too. Check getmErrCode before using uid or token.
     */
    void onFinish(XTUserResult result);
}
