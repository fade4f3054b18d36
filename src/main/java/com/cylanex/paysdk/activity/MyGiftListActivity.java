/*
 * Shows the gift list page as two tabs, usable and expired, over one shared container. onCreate
 * adds both fragments once, with only the usable one visible. Each tab's click listener calls
 * selectTab, which moves the selected state and shows one fragment while hiding the other. Back
 * hides the hosting AccountActivity's frame instead of finishing.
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
import com.cylanex.paysdk.fragment.MyGiftBeUsedFragment;
import com.cylanex.paysdk.fragment.MyGiftExpiredFragment;

/**
 * 领取的礼包: hosted inside AccountActivity's frame. Two tabs, 可用 (MyGiftBeUsedFragment) and
 * 已过期 (MyGiftExpiredFragment), share one container; both are added once and then shown or
 * hidden.
 */
public class MyGiftListActivity extends XTBaseActivity {

    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private TextView tvBeUsed;
    private TextView tvExpired;
    private FragmentManager manager;
    private MyGiftBeUsedFragment beUsedFragment;
    private MyGiftExpiredFragment expiredFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_my_gift_list"));
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        tvBeUsed = (TextView) findViewById(getId("xt_tv_gift_be_used"));
        tvExpired = (TextView) findViewById(getId("xt_tv_gift_expired"));
        xt_tv_title.setText("我的礼包");

        beUsedFragment = new MyGiftBeUsedFragment();
        expiredFragment = new MyGiftExpiredFragment();
        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace clears whatever the container held, then the usable fragment goes in visible;
        // the expired one is added beside it but hidden, so switching tabs never builds a new
        // fragment.
        transaction.replace(getId("xt_fl_my_gift_list"), beUsedFragment).show(beUsedFragment);
        transaction.add(getId("xt_fl_my_gift_list"), expiredFragment).hide(expiredFragment);
        transaction.commit();
        // Marks the tab that matches the fragment left visible above; selectTab keeps this
        // pairing.
        tvBeUsed.setSelected(true);

        tvBeUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tvBeUsed, beUsedFragment);
            }
        });
        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tvExpired, expiredFragment);
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page runs inside AccountActivity's frame, so Back only hides that frame and
                // never calls finish().
                AccountActivity.hideFrameLayout();
            }
        });
    }

    /**
     * Clears both tabs before marking the chosen one, and hides both fragments before showing the
     * target. This gives the same result whichever tab was showing, including a repeat click on
     * the current tab.
     */
    private void selectTab(TextView tab, Fragment fragment) {
        tvBeUsed.setSelected(false);
        tvExpired.setSelected(false);
        tab.setSelected(true);
        manager.beginTransaction()
                .hide(beUsedFragment)
                .hide(expiredFragment)
                .show(fragment)
                .commit();
    }
}
