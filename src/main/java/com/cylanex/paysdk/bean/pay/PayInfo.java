package com.cylanex.paysdk.bean.pay;

import java.io.Serializable;

/**
 * One pay method of a payOrder reply that is not done yet: name and result (its pay-page address).
 * Serializable because a list of it travels as the "payUrlList" Bundle entry.
 */
public class PayInfo implements Serializable {

    private String name;
    /**
     * Address of this method's pay page, not a status.
     */
    private String result;

    public PayInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
