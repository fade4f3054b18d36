package com.cylanex.paysdk.callback;

/**
 * A coupon was picked: list is the adapter's whole list of PcenterCouponBean, pcenterCouponBean
 * the picked one.
 */
public interface ChooseCouponCallback1 {

    /**
     * Both are Object; pcenterCouponBean is one element of list, and each needs a cast.
     */
    void chooseCoupon(Object list, Object pcenterCouponBean);
}
