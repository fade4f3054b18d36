package com.cylanex.open;

/**
 * Result of XTApiFactory.init handed to the game: mInitErrCode 1 = initialised.
 */
public class XTSDKInitResult {

    /**
     * Defaults to 0, so an unset result reads as not initialised.
     */
    public int mInitErrCode;

    public XTSDKInitResult() {
    }

    public int getmInitErrCode() {
        return mInitErrCode;
    }
}
