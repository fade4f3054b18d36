package com.cylanex.paysdk.interfaces;

import org.xutils.common.Callback;

/**
 * Callback of HttpCom.POST. Every method runs on the main thread and gets back the tag passed to
 * POST unchanged.
 */
public interface NetWorkCallback {

    /**
     * @param result raw response body (JSON text); the caller checks its code itself
     */
    void onSuccess(String result, String tag);

    /**
     * @param message readable text of the transport or HTTP error
     */
    void onFailure(String message, String tag);

    /**
     * HttpCom passes the xUtils cancel exception through as it is.
     */
    void onCancelled(Callback.CancelledException cex, String tag);
}
