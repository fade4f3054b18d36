package com.cylanex.paysdk.activity;

import android.os.Bundle;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.fragment.OrderListFragment;

/**
 * My orders: a sub-page embedded in AccountActivity's frame. It hosts OrderListFragment and
 * OrderInforFragment, which swap each other in xt_activity_my_order_frame_layout.
 */
public class MyOrderListdActivity extends XTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_my_order_list"));
        // Every onCreate commits a new OrderListFragment. replace removes any fragment already in
        // the container, so two lists never stack.
        getFragmentManager().beginTransaction()
                .replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment())
                .commit();
    }

    /**
     * Back from the order list. The page is an embedded activity, so it only hides the host's
     * frame; finish() would close the host as well.
     */
    public void closeOrderActivity() {
        AccountActivity.hideFrameLayout();
    }
}
