package com.cylanex.paysdk.bean;

import java.io.Serializable;

/**
 * One voucher offered for a voucher pay method (the voucher picker, ChooserVouchertAdapter).
 * money is its face value, summed against the product price; selected is picker state.
 * Serializable because lists of it travel as the "voucherBeans"/"voucher_info" extras.
 */
public class VoucherBean implements Serializable {

    private int id;
    /**
     * Face value as a double, summed against the product price. Round before showing or comparing,
     * since 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double money;
    private String name;
    private String desc;
    private String expire;
    /**
     * Picker state only; it travels with the bean when the list is passed as an extra.
     */
    private boolean selected;

    public VoucherBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
