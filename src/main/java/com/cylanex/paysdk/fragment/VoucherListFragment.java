/*
 * Builds a three-tab voucher screen. The tvUnused, tvUsed and tvExpired labels switch which of
 * three child fragments is visible in one shared container. A request to getMyVoucherNumber fills
 * the count shown beside tvUnused. initView creates the children and the fragment manager, and
 * initListener wires each label to setTextSizeAndSelect and showFragment. initData starts the
 * count request, whose reply comes back to this fragment as its NetWorkCallback. The child
 * fragments are created anew each time the view is built, and the tab clicks reuse those
 * instances.
 */
package com.cylanex.paysdk.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class VoucherListFragment extends XTBaseFragment implements NetWorkCallback {
    private static String TAG = "VoucherListFragment";
    private TextView tvUnused, tvUsed, tvExpired;
    private TextView tvUnusedCount, tvUsedCount, tvExpiredCount;
    /**
     * This is the child fragment manager, so the tab fragments are owned by this fragment and not
     * by the activity.
     */
    private FragmentManager manager;
    private VoucherUnusedFragment voucherUnusedFragment;
    private VoucherUsedFragment voucherUsedFragment;
    private VoucherExpiredFragment voucherExpiredFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_voucher_list"), container, false);
        // initView runs first so that the labels and child fragments exist before initListener
        // refers to them and before the count reply updates the labels.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Without a login token no count request is sent, and the count labels keep the text the
        // layout gives them.
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", userModel.getToken());
            HttpCom.POST(NetRequestURL.getMyVoucherNumber, VoucherListFragment.this, params, "getMyVoucherNumber");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

    private void initListener() {
        tvUnused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(tvUnused);
                showFragment(voucherUnusedFragment);

            }
        });

        tvUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(tvUsed);
                showFragment(voucherUsedFragment);
            }
        });

        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSizeAndSelect(tvExpired);
                showFragment(voucherExpiredFragment);
            }
        });
    }

    private void initView(View view) {
        tvUnused = (TextView) view.findViewById(getId("xt_tv_unused"));
        // Only the selection state is set for the starting tab; text sizes change only after a
        // label is tapped.
        tvUnused.setSelected(true);
        tvUsed = (TextView) view.findViewById(getId("xt_tv_used"));
        tvExpired = (TextView) view.findViewById(getId("xt_tv_expired"));
        tvUnusedCount = (TextView) view.findViewById(getId("xt_tv_unused_count"));
        tvUsedCount = (TextView) view.findViewById(getId("xt_tv_used_count"));
        tvExpiredCount = (TextView) view.findViewById(getId("xt_tv_expired_count"));
        voucherUnusedFragment = new VoucherUnusedFragment();
        voucherUsedFragment = new VoucherUsedFragment();
        voucherExpiredFragment = new VoucherExpiredFragment();
        manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // All three are added to one container at once; only unused starts visible, so the others
        // load their data while hidden. replace first drops tabs a re-created view restored.
        transaction.replace(getId("xt_voucher_ll"), voucherUnusedFragment).show(voucherUnusedFragment);
        transaction.add(getId("xt_voucher_ll"), voucherUsedFragment).hide(voucherUsedFragment);
        transaction.add(getId("xt_voucher_ll"), voucherExpiredFragment).hide(voucherExpiredFragment);
        transaction.commit();
    }

    /**
     * Failure and cancellation of the count request are ignored, so the count labels keep their
     * current text.
     */
    @Override
    public void onFailure(String error, String tag) {

    }

    @Override
    public void onSuccess(String result, String tag) {
        if (tag.equals("getMyVoucherNumber")) {
            LogUtils.logerI(TAG, "代金券数量：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // A non-200 code leaves all three count labels untouched.
                if (code == 200) {
                    // getJSONObject throws a JSONException, caught below, if data is missing.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    int not_total = dataObject.optInt("not_total");
                    // A zero, negative or missing not_total clears the label; a not_total of 3,
                    // for example, shows "(3)".
                    if (not_total > 0)
                        tvUnusedCount.setText("(" + not_total + ")");
                    else
                        tvUnusedCount.setText("");

                    // The used and expired counts are cleared on every successful reply; only the
                    // unused count is filled from the response.
                    tvUsedCount.setText("");

                    tvExpiredCount.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {

    }

    /**
     * Resets all three labels to unselected at 12sp, then marks the tapped label selected at 16sp,
     * so exactly one label is enlarged after any tap.
     */
    private void setTextSizeAndSelect(TextView tvSelect) {
        tvUnused.setSelected(false);
        tvUnused.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvUsed.setSelected(false);
        tvUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvExpired.setSelected(false);
        tvExpired.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvSelect.setSelected(true);
        tvSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * The tapped fragment is also in the hide list, so its show must come after the three hides in
     * the same transaction for it to end up visible. The other two fragments stay added and are
     * only hidden.
     */
    private void showFragment(Fragment fragment) {
        manager.beginTransaction()
                .hide(voucherUnusedFragment)
                .hide(voucherUsedFragment)
                .hide(voucherExpiredFragment)
                .show(fragment)
                .commit();
    }
}
