/*
 * Holds one coupon for the coupon lists and picker. The fields are set one at a time, and only
 * name, amount, startfee, range, expire, desc and selected can be read back. selected is the one
 * field meant to change after filling, toggled through setSelected.
 */
package com.cylanex.paysdk.bean.pay;

/**
 * One coupon (优惠券) of the user, filled by hand in the Coupon* fragments. amount and startfee are
 * money strings with two decimals; selected is picker state.
 */
public class PcenterCouponBean {

    private String game_name;
    private int game_id;
    private String name;
    private int coupon_id;
    /**
     * amount and startfee stay text; comparing either with a price means parsing it first, e.g.
     * "5.00" parses to 5.0.
     */
    private String amount;
    private String startfee;
    private String starttime;
    private String endtime;
    /**
     * status defaults to 0 until setStatus is called.
     */
    private int status;
    private String condition;
    private String reasons;
    private String range;
    private String expire;
    private String desc;
    /**
     * selected is false for a new bean and changes only through setSelected, so clearing an
     * earlier choice in a list is up to the caller.
     */
    private boolean selected;

    /**
     * The no-argument constructor leaves the strings null, the ints 0 and selected false.
     */
    public PcenterCouponBean() {
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStartfee() {
        return startfee;
    }

    public void setStartfee(String startfee) {
        this.startfee = startfee;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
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

    public String getDesc() {
        return desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
