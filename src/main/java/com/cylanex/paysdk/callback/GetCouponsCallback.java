package com.cylanex.paysdk.callback;

import com.cylanex.paysdk.bean.DiscountBean;

/**
 * The user wants to claim this coupon.
 */
public interface GetCouponsCallback {

    /**
     * The whole bean is passed, and the receiver picks what the claim needs.
     */
    void getCoupons(DiscountBean bean);
}
