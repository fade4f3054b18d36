package com.cylanex.open;

/**
 * The game's pay result callback: data "1" = paid, "0" = failed or cancelled.
 */
public interface PayCallback {

    /**
     * data is a string: compare it with "1" or "0" rather than parsing it.
     */
    void callback(String data);
}
