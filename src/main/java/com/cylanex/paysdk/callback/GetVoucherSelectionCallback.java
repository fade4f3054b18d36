package com.cylanex.paysdk.callback;

import com.cylanex.paysdk.bean.pay.PcenterCouponBean;
import java.util.List;

/**
 * Result of the coupon picker dialog: a coupon was picked, or the pick was cancelled (all
 * selected flags cleared).
 */
public interface GetVoucherSelectionCallback {

    /**
     * bean is the picked element of list, with its selected flag set.
     */
    void verificationCodeCallback(List<PcenterCouponBean> list, PcenterCouponBean bean);

    /**
     * Hands back the same list with every selected flag cleared.
     */
    void verificationCodeCancel(List<PcenterCouponBean> list);
}
