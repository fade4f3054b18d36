package com.cylanex.paysdk.callback;

/**
 * The user submitted this feedback text.
 */
public interface FeedBackSubmitCallback {

    /**
     * content is the text as entered; rejecting empty text is the receiver's job.
     */
    void onFeedBackSubmitCallback(String content);
}
