package com.cylanex.paysdk.bean;

/**
 * Header part ("<json header>@@@<encoded body>") of the update-check response; resultCode "0"
 * means the body is the encoded answer.
 */
public class NetWorkResponse {

    /**
     * resultCode is a String, so check it against "0" with equals.
     */
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
