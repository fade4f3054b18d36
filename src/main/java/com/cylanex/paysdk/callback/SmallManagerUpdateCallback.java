package com.cylanex.paysdk.callback;

import com.cylanex.paysdk.bean.SubAccountBean;

/**
 * A sub-account row was acted on: updateSmall for a tap (or the row's edit icon), doubleClick for
 * a second tap on the same list within a short interval.
 */
public interface SmallManagerUpdateCallback {

    void updateSmall(SubAccountBean bean);

    /**
     * Fired for a second tap on the same list soon after the first; single taps and the edit icon
     * go to updateSmall.
     */
    void doubleClick(SubAccountBean bean);
}
