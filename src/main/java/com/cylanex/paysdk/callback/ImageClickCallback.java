package com.cylanex.paysdk.callback;

/**
 * A banner image was tapped; index is its position in the banner (0 = first).
 */
public interface ImageClickCallback {

    /**
     * index is zero-based: 2 means the third image.
     */
    void imageClick(int index);
}
