package com.cylanex.open;

/**
 * The game's callback for XTApiFactory.init.
 */
public interface XTSDKInitObsv {

    /**
     * Check result.mInitErrCode; only 1 means the SDK is initialised.
     */
    void onInitFinish(XTSDKInitResult result);
}
