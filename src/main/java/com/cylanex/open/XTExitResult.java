package com.cylanex.open;

/**
 * Exit / logout result handed to the game: -2 exit confirmed, -3 exit cancelled, -5 logged out,
 * -6 logout request failed, -7 switched sub-account.
 */
public class XTExitResult {

    /**
     * Defaults to 0, which is none of the listed codes.
     */
    public int mResultCode;

    public XTExitResult() {
    }

    public int getmResultCode() {
        return mResultCode;
    }
}
