package com.cylanex.open;

/**
 * The game's exit / logout callback.
 */
public interface XTExitObsv {

    /**
     * Gets both exit and logout results; tell them apart by mResultCode.
     */
    void onExitFinish(XTExitResult result);
}
