package com.cylanex.paysdk.callback;

/**
 * The user switched to the sub-account with this uid.
 */
public interface SwitchTrumpetCallBack {

    /**
     * uid is the sub-account's String uid, as SubAccountBean.getUid gives it.
     */
    void getUID(String uid);
}
