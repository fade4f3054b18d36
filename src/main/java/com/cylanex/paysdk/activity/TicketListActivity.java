/*
 * Shows the user's coupons and vouchers as two tabs over one container. onCreate creates both list
 * fragments once and commits a single transaction that places the coupon list and adds the voucher
 * list hidden. It also marks the coupon tab selected. Each tab tap goes through selectTab, which
 * moves the selection mark and switches visibility without recreating either fragment. Back hides
 * AccountActivity's frame.
 */
package com.cylanex.paysdk.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.fragment.CouponListFragment;
import com.cylanex.paysdk.fragment.VoucherListFragment;

/**
 * 券: hosted inside AccountActivity's frame. Two tabs, 优惠券 (CouponListFragment) and 代金券
 * (VoucherListFragment), share one container; both are added once and then shown or hidden.
 */
public class TicketListActivity extends XTBaseActivity {

    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private TextView tvCoupon;
    private TextView tvVoucher;
    private FragmentManager manager;
    private CouponListFragment couponListFragment;
    private VoucherListFragment voucherListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_ticket_list"));
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        tvCoupon = (TextView) findViewById(getId("xt_tv_ticket_coupon"));
        tvVoucher = (TextView) findViewById(getId("xt_tv_ticket_voucher"));
        xt_tv_title.setText("我的券");

        couponListFragment = new CouponListFragment();
        voucherListFragment = new VoucherListFragment();
        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes anything already in the container before placing the coupon list. The
        // voucher list is then added next to it, so both fragments stay attached from here on.
        transaction.replace(getId("xt_fl_ticket_list"), couponListFragment).show(couponListFragment);
        transaction.add(getId("xt_fl_ticket_list"), voucherListFragment).hide(voucherListFragment);
        transaction.commit();
        // This matches the coupon fragment being the visible one at start.
        tvCoupon.setSelected(true);

        tvCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tvCoupon, couponListFragment);
            }
        });
        tvVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tvVoucher, voucherListFragment);
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.hideFrameLayout();
            }
        });
    }

    private void selectTab(TextView tab, Fragment fragment) {
        // Both tabs are cleared first, so exactly one tab ends up selected.
        tvCoupon.setSelected(false);
        tvVoucher.setSelected(false);
        tab.setSelected(true);
        // Both fragments are hidden and then the chosen one is shown in one transaction. Tapping
        // the tab already open re-shows the same fragment.
        manager.beginTransaction()
                .hide(couponListFragment)
                .hide(voucherListFragment)
                .show(fragment)
                .commit();
    }
}
