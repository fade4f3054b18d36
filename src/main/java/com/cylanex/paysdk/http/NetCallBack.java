package com.cylanex.paysdk.http;

/**
 * Callback of the update check (HttpCom.POST with this type): onSuccess gets the raw response
 * text ("<json header>@@@<encoded body>"), onFailed is called on any failure or cancel.
 */
public interface NetCallBack {

    void onSuccess(String result);

    /**
     * No reason is passed, so a transport error and a cancel look the same to the caller.
     */
    void onFailed();
}
