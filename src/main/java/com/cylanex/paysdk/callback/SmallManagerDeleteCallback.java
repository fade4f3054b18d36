package com.cylanex.paysdk.callback;

import com.cylanex.paysdk.bean.SubAccountBean;

/**
 * The user wants to delete this sub-account.
 */
public interface SmallManagerDeleteCallback {

    /**
     * The whole bean is passed, so the receiver has both id and uid at hand.
     */
    void deleteSmall(SubAccountBean bean);
}
