/*
 * Data holder for one trade listing: a new instance has every field null or 0, the fields are
 * filled one at a time through the setters, and the getters read them back for display.
 */
package com.cylanex.paysdk.bean;

/**
 * One account-trade listing (交易) of getTransactionBannerDetil, filled by hand in TransactionActivity.
 */
public class TransactionBean {

    private String game_name;
    private String icon;
    /**
     * price and payamount stay strings exactly as they were set, so no parsing or rounding happens
     * here; any arithmetic on them means parsing them first.
     */
    private String price;
    private String payamount;
    private String title;
    private String createtime;
    private String ordernumber;
    /**
     * id is the only numeric field and defaults to 0, so a listing whose id was never set cannot
     * be told apart from one with id 0.
     */
    private int id;
    private String game_server;
    private String features;

    /**
     * The no-argument constructor sets nothing, so the listing is filled field by field after
     * construction.
     */
    public TransactionBean() {
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayamount() {
        return payamount;
    }

    public void setPayamount(String payamount) {
        this.payamount = payamount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGame_server() {
        return game_server;
    }

    public void setGame_server(String game_server) {
        this.game_server = game_server;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }
}
