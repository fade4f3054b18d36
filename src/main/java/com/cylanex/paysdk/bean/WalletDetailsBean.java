/*
 * Data holder for one wallet record, filled field by field through its setters; only amount,
 * createtime, type_cate and type_name can be read back, while the other fields have setters only.
 */
package com.cylanex.paysdk.bean;

/**
 * One wallet record, filled by hand in WalletActivity (and the welfare-coin page).
 */
public class WalletDetailsBean {

    private int id;
    /**
     * amount is stored as the string it was set to, so its sign and decimal format are whatever
     * the filling code passed in.
     */
    private String amount;
    private int user_id;
    private String type;
    private String transaction_money_records_type;
    private int transaction_money_records_id;
    private String createtime;
    private String title;
    /**
     * type_cate and type_name are set separately from type; nothing in this class keeps the three
     * consistent with each other.
     */
    private String type_cate;
    private String type_name;

    public WalletDetailsBean() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTransaction_money_records_type(String transaction_money_records_type) {
        this.transaction_money_records_type = transaction_money_records_type;
    }

    public void setTransaction_money_records_id(int transaction_money_records_id) {
        this.transaction_money_records_id = transaction_money_records_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType_cate() {
        return type_cate;
    }

    public void setType_cate(String type_cate) {
        this.type_cate = type_cate;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
