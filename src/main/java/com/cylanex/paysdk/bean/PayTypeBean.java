package com.cylanex.paysdk.bean;

import java.io.Serializable;

/**
 * One pay method of an order, filled by hand from createSpendOrder's payList in
 * XTChoosePayActivityOrder. has_choose "1" = voucher method (several picks), "0" = third-party
 * method (single choice). strSelect, pay_amount, secondaryPwd and enabled are screen state.
 *
 * It is used as a map key by identity, so equals/hashCode stay Object's. enabled starts true:
 * a row is usable until the vouchers cover the whole price. pay_amount starts empty: voucher rows
 * never get one, and it is sent as text in payList.
 * Serializable because it travels as the "payTypeBean" Intent extra.
 */
public class PayTypeBean implements Serializable {

    /**
     * A bean read back from an Intent extra is a new object. With Object's equals, it never
     * matches a key of the map that held the original.
     */
    private String pay_code;
    private String pay_code_name;
    private String pay_type;
    private String must_pwd;
    /**
     * This is compared as text, "1" or "0", not as a boolean. Any other value fits neither kind.
     */
    private String has_choose;
    private String max_choose_num;
    private String icon;
    private int total;
    /**
     * None of the screen-state fields is transient, so strSelect, pay_amount, secondaryPwd and
     * enabled all travel with the bean in an extra.
     */
    private String strSelect;
    private String pay_amount = "";
    private String secondaryPwd;
    private boolean enabled = true;

    public PayTypeBean() {
    }

    public String getPay_code() {
        return pay_code;
    }

    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }

    public String getPay_code_name() {
        return pay_code_name;
    }

    public void setPay_code_name(String pay_code_name) {
        this.pay_code_name = pay_code_name;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setMust_pwd(String must_pwd) {
        this.must_pwd = must_pwd;
    }

    public String getHas_choose() {
        return has_choose;
    }

    public void setHas_choose(String has_choose) {
        this.has_choose = has_choose;
    }

    public String getMax_choose_num() {
        return max_choose_num;
    }

    public void setMax_choose_num(String max_choose_num) {
        this.max_choose_num = max_choose_num;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getStrSelect() {
        return strSelect;
    }

    public void setStrSelect(String strSelect) {
        this.strSelect = strSelect;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    /**
     * The setter accepts null as it is. Only the field default guarantees that pay_amount starts
     * as "".
     */
    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getSecondaryPwd() {
        return secondaryPwd;
    }

    public void setSecondaryPwd(String secondaryPwd) {
        this.secondaryPwd = secondaryPwd;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
