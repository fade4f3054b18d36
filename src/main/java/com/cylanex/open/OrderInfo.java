/*
 * Plain mutable holder with no checks: each setter stores its argument as given, and the price is
 * a double in whatever unit the game passes (ExampleGameActivity sets 6 for its 6-yuan button).
 */
package com.cylanex.open;

/**
 * Order the game hands to XTApiFactory.startPay. The game fills the product fields and its own
 * order number (cpNumber); the SDK fills in the game and channel fields.
 */
public class OrderInfo {

    /**
     * Stays 0.0 until setProductPrice is called.
     */
    private double productPrice;
    private String productName;
    private String productDesc;
    /**
     * The game's own order number; ExampleGameActivity builds it from the current millisecond
     * count, so its presses in different milliseconds never share one.
     */
    private String cpNumber;
    private String gameID;
    private String gameName;
    private String channelID;
    private String channelName;

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
