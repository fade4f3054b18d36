/*
 * Coupon data kept as received. The money fields stay Strings, and the int flags default to 0
 * until set.
 */
package com.cylanex.paysdk.bean;

/**
 * One coupon on offer in the claim list (DiscountAdapter). amount and threshold are money strings
 * with two decimals ("50.00"); is_receive 0 = not yet claimed.
 */
public class DiscountBean {

    /**
     * Defaults to 0 until set, so a bean that was never filled carries id 0.
     */
    private int id;
    /**
     * Text, not a number: string order puts "100.00" before "50.00", so compare amounts only after
     * parsing.
     */
    private String amount;
    /**
     * Defaults to 0, which reads as not yet claimed when the reply never set it.
     */
    private int is_receive;
    /**
     * Same form as amount; checking whether the threshold is met needs both parsed, e.g. 100.00 ≥
     * 50.00.
     */
    private String threshold;
    private String name;
    private String range;
    private String expire;

    public DiscountBean() {
    }

    public int getId() {
        return id;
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

    public int getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }
}
