package com.cylanex.paysdk.callback;

/**
 * The coupon or voucher picker changed its selection; list is the adapter's whole list
 * (PcenterCouponBean or PcenterVoucherBean items) with the selected flags set.
 */
public interface ChooseCouponCallback {

    /**
     * list is typed Object; cast it to a List of the adapter's bean type.
     */
    void chooseCoupon(Object list);
}
