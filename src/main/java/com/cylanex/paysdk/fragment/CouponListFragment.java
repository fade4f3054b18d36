/*
 * Shows a user's coupons in three tabs (unused, used and expired) that share one container, and
 * fills a count badge on each tab from the server. onCreateView inflates the layout, builds the
 * tab headers and the three child fragments, attaches the click listeners, and then posts a count
 * request with the stored login token. A tab click restyles all three headers through
 * setTextSizeAndSelect and makes only the matching child visible through showFragment. The count
 * reply comes back to onSuccess under the tag "getMyCouponNumber", which sets each badge's text or
 * hides it.
 */
package com.cylanex.paysdk.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CouponListFragment extends XTBaseFragment implements NetWorkCallback {

    private LinearLayout xt_ll_expired;
    private LinearLayout xt_ll_unused;
    private LinearLayout xt_ll_used;
    private TextView tvUnused, tvUsed, tvExpired,tvUnusedCount,tvUsedCount,tvExpiredCount;
    /**
     * Child fragment manager set in initView and reused by showFragment, so showFragment works
     * only after initView has run.
     */
    private FragmentManager manager;
    private CouponUnusedFragment couponUnusedFragment;
    private CouponUsedFragment couponUsedFragment;
    private CouponExpiredFragment couponExpiredFragment;
    private static String TAG = CouponListFragment.class.getSimpleName();

    public CouponListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(getLayout("xt_fragment_coupon_list"), container, false);
        // initView must run first: the listeners reference the tab views and child fragments it
        // creates, and the badge views must exist before the count response can arrive.
        initView(inflate);
        initListener();
        initData();
        return inflate;
    }

    private void initView(View inflate) {
        xt_ll_expired = inflate.findViewById(getId("xt_ll_expired"));
        xt_ll_used = inflate.findViewById(getId("xt_ll_used"));
        xt_ll_unused = inflate.findViewById(getId("xt_ll_unused"));
        tvUnused = inflate.findViewById(getId("xt_tv_unused"));
        tvUsed = inflate.findViewById(getId("xt_tv_used"));
        tvExpired = inflate.findViewById(getId("xt_tv_expired"));
        tvUnusedCount = inflate.findViewById(getId("xt_tv_unused_count"));
        tvUsedCount =  inflate.findViewById(getId("xt_tv_used_count"));
        tvExpiredCount = inflate.findViewById(getId("xt_tv_expired_count"));

        // The first tab is highlighted before any click so the header matches the child shown by
        // the transaction below.
        setTextSizeAndSelect(tvUnused, xt_ll_unused,tvUnusedCount);
        couponUnusedFragment = new CouponUnusedFragment();
        couponUsedFragment = new CouponUsedFragment();
        couponExpiredFragment = new CouponExpiredFragment();
        // A child manager ties the three tab fragments to this fragment, so they are removed along
        // with it.
        manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // All three fragments are added once in a single transaction and then only shown or
        // hidden. Each one keeps its loaded list and scroll state when tabs switch. The first is
        // a replace, which drops tabs a re-created view restored.
        transaction.replace(getId("xt_coupon_ll"), couponUnusedFragment).show(couponUnusedFragment);
        transaction.add(getId("xt_coupon_ll"), couponUsedFragment).hide(couponUsedFragment);
        transaction.add(getId("xt_coupon_ll"), couponExpiredFragment).hide(couponExpiredFragment);
        // commit only schedules the transaction; the children are attached after initView returns.
        transaction.commit();
    }

    private void initData() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Without a token no request is sent; the user sees a "please log in first" toast and the
        // badges keep their layout defaults.
        if(loginUserModel !=null && !TextUtils.isEmpty(loginUserModel.getToken())){
            Map<String,String> map = new HashMap<>();
            map.put("token",loginUserModel.getToken());
            // The tag passed here is what onSuccess compares against to recognise the count reply.
            HttpCom.POST(NetRequestURL.getMyCouponNumber,this,map,"getMyCouponNumber");
        }else ToastUtil.show(getActivity(), "请先登录");

    }

    private void initListener() {
        tvUnused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener passes its own header, background layout and badge, so only that
                // tab's three views get the highlight.
                setTextSizeAndSelect(tvUnused, xt_ll_unused,tvUnusedCount);
                showFragment(couponUnusedFragment);
            }
        });
        tvUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(tvUsed, xt_ll_used, tvUsedCount);
                showFragment(couponUsedFragment);
            }
        });
        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(tvExpired, xt_ll_expired, tvExpiredCount);
                showFragment(couponExpiredFragment);
            }
        });
    }
    /**
     * 重置所有标签的颜色和背景，再高亮选中的标签
     */
    private void setTextSizeAndSelect(TextView tabText, LinearLayout selectLayout,TextView countTV) {

        // First every tab is reset to the grey unselected style, so a tab that was highlighted
        // before loses its look without tracking which one it was.
        tvUnused.setTextColor(Color.parseColor("#D0D0D0"));
        tvUsed.setTextColor(Color.parseColor("#D0D0D0"));
        tvExpired.setTextColor(Color.parseColor("#D0D0D0"));

        tvUnusedCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvUsedCount.setTextColor(Color.parseColor("#D0D0D0"));
        tvExpiredCount.setTextColor(Color.parseColor("#D0D0D0"));

        tvUnusedCount.setBackgroundResource(getDrawable("xt_bg_1af9f9f9_2_shape"));
        tvUsedCount.setBackgroundResource(getDrawable("xt_bg_1af9f9f9_2_shape"));
        tvExpiredCount.setBackgroundResource(getDrawable("xt_bg_1af9f9f9_2_shape"));

        xt_ll_unused.setBackgroundResource(getDrawable("xt_bg_1af9f9f9_2_shape"));
        xt_ll_used.setBackgroundResource(getDrawable("xt_bg_1af9f9f9_2_shape"));
        xt_ll_expired.setBackgroundResource(getDrawable("xt_bg_1af9f9f9_2_shape"));

        tvUnused.setSelected(false);
        tvUsed.setSelected(false);
        tvExpired.setSelected(false);

        // Because all three were reset above, exactly one tab ends up highlighted and selected
        // after each call.
        tabText.setTextColor(Color.parseColor("#0FC8C8"));
        countTV.setTextColor(Color.parseColor("#0FC8C8"));
        countTV.setBackgroundResource(getDrawable("xt_bg_330fc8c8_2_shape"));
        selectLayout.setBackgroundResource(getDrawable("xt_bg_330fc8c8_2_shape"));
        tabText.setSelected(true);
    }

    private void showFragment(Fragment fragment){
        // Hiding all three and then showing one avoids remembering the previous tab; hiding an
        // already hidden fragment leaves it hidden.
        manager.beginTransaction()
                .hide(couponUnusedFragment)
                .hide(couponUsedFragment)
                .hide(couponExpiredFragment)
                .show(fragment)
                .commit();
    }

    @Override
    public void onSuccess(String response, String tag) {
        // Replies under any other tag are ignored.
        if(tag.equals("getMyCouponNumber")){
            LogUtils.logerI(TAG,"优惠券数量："+response);
            try {
                JSONObject  dataObj = new JSONObject(response);
                // A code other than 200 leaves the badges as they were, with no message to the
                // user.
                if (dataObj.optInt("code") == 200) {
                    // data is assumed present whenever the code is 200. A missing object throws a
                    // JSONException, caught below.
                    JSONObject data = dataObj.getJSONObject("data");
                    // optInt gives 0 for a missing or non-numeric field, so that badge is hidden;
                    // e.g. not_total 3 shows "3", while 0 or absent sets the badge to GONE.
                    int not_total = data.optInt("not_total");
                    if(not_total > 0){
                        tvUnusedCount.setVisibility(View.VISIBLE);
                        tvUnusedCount.setText(""+not_total);
                    }else {
                        tvUnusedCount.setVisibility(View.GONE);
                    }
                    int use_total = data.optInt("use_total");
                    if(use_total > 0){
                        tvUsedCount.setVisibility(View.VISIBLE);
                        tvUsedCount.setText(""+use_total);
                    }else {
                        tvUsedCount.setVisibility(View.GONE);
                    }
                    int expire_total = data.optInt("expire_total");
                    if(expire_total > 0){
                        tvExpiredCount.setVisibility(View.VISIBLE);
                        tvExpiredCount.setText(""+expire_total);
                    }else {
                        tvExpiredCount.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");

            }
        }
    }

    /**
     * A failed or cancelled count request changes nothing on screen.
     */
    @Override
    public void onFailure(String response, String tag) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {

    }
}
