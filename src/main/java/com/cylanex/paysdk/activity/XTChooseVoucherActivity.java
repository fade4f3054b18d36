/*
 * Reads the order, pay method, limit and earlier picks from the launching intent, binds views and
 * listeners, then posts one request for the order's vouchers. The reply comes back through the
 * shared callback, which routes it by tag to the parser. The parser refills the single voucher
 * list, marks ids found among the earlier picks as selected, and attaches a fresh adapter over
 * that list. Taps flip each bean's selected flag within the limit, and both the limit check and
 * the confirm result are computed from those flags through getChosen.
 */
package com.cylanex.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.paysdk.adapter.ChooserVouchertAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.VoucherBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Voucher picker for one voucher pay method of an order. It lists the vouchers the server offers
 * for the order and the method, keeps the row's earlier picks selected, and returns the picks with
 * result code 1, "position" (the row it was opened for) and "voucher_info".
 */
public class XTChooseVoucherActivity extends XTBaseActivity {

    private static final String TAG = "XTChooseVoucherActivity";
    /**
     * Back sets no result, so the caller then gets the platform default, RESULT_CANCELED, which is
     * 0.
     */
    private static final int RESULT_CHOOSE_VOUCHER = 1;

    private TextView tvBack, tvNoData, tvConfirm;
    private ListView voucherListView;
    private ChooserVouchertAdapter voucherAdapter;
    /**
     * The adapter is handed this same list object, and analyzeVoucher clears and refills it in
     * place; the selected flags on its beans are the only record of the current picks.
     */
    private List<VoucherBean> voucherList = new ArrayList<>();

    /**
     * Is -1 when the caller passed no position; it is only echoed back on confirm.
     */
    private int position;
    private String orderNumber;
    private String subType;
    /**
     * Upper bound on selected beans; 0 blocks every new pick, though beans preselected from
     * earlier picks can still be unticked.
     */
    private int maxChooseNum;
    /**
     * Is null when the caller sent no earlier picks, which wasChosen treats as nothing picked.
     */
    private List<VoucherBean> chosenBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_choose_voucher"));
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        orderNumber = intent.getStringExtra("orderNumber");
        subType = intent.getStringExtra("sub_type");
        chosenBeans = (List<VoucherBean>) intent.getSerializableExtra("voucherBeans");
        // A limit that is not a number allows no pick at all.
        try {
            // parseInt also throws NumberFormatException on null, so a missing extra lands in the
            // catch too: "3" gives 3, while "" or no extra gives 0.
            maxChooseNum = Integer.parseInt(intent.getStringExtra("max_choose_num"));
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "max_choose_num:" + intent.getStringExtra("max_choose_num"));
            maxChooseNum = 0;
        }
        // The listeners need the views from initView, and initData runs last so that the reply
        // finds the views bound.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tvBack = (TextView) findViewById(getId("xt_choose_voucher_tv_back"));
        tvNoData = (TextView) findViewById(getId("xt_choose_voucher_tv_no_data"));
        tvConfirm = (TextView) findViewById(getId("xt_choose_voucher_tv_confirm"));
        voucherListView = (ListView) findViewById(getId("xt_choose_voucher_list_view"));
    }

    private void initListener() {
        // Back keeps the row's earlier picks: no result is set.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // i indexes voucherList directly, which holds because the adapter is built over
                // this same list.
                VoucherBean bean = voucherList.get(i);
                if (bean.isSelected()) {
                    bean.setSelected(false);
                } else if (getChosen().size() >= maxChooseNum) {
                    ToastUtil.show(XTChooseVoucherActivity.this, "最多可选" + maxChooseNum + "张");
                    return;
                } else {
                    bean.setSelected(true);
                }
                // The adapter holds the same beans, so a redraw shows the new state.
                voucherAdapter.notifyDataSetChanged();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("position", position);
                // getChosen builds a new ArrayList of the selected beans in list order; an empty
                // list means every pick was removed.
                data.putExtra("voucher_info", getChosen());
                setResult(RESULT_CHOOSE_VOUCHER, data);
                finish();
            }
        });
    }

    private void initData() {
        // Without a token no request is sent, so no adapter is ever set and confirm returns an
        // empty list.
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "用户未登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("ordernumber", orderNumber);
        map.put("sub_type", subType);
        // This tag must match the one tested in mNetWorkCallback, or the reply is only logged.
        HttpCom.POST(NetRequestURL.getOrderVoucher, mNetWorkCallback, map, "GetOrderVoucher");
    }

    /**
     * Scans the whole list on each call, so the count used for the limit check reflects the
     * current flags.
     */
    private ArrayList<VoucherBean> getChosen() {
        ArrayList<VoucherBean> chosen = new ArrayList<>();
        for (VoucherBean bean : voucherList) {
            if (bean.isSelected()) {
                chosen.add(bean);
            }
        }
        return chosen;
    }

    /**
     * The earlier picks arrive as copies, so they are matched by id.
     */
    private boolean wasChosen(int id) {
        if (chosenBeans != null) {
            for (VoucherBean bean : chosenBeans) {
                if (bean.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A code other than 200 leaves the previous list and adapter as they were and hands the code
     * and message to ResponseCodeUtil; a body that is not JSON is only logged, and a missing data
     * or voucherList yields an empty list with the no-data text.
     */
    private void analyzeVoucher(String rdata) {
        try {
            JSONObject json = new JSONObject(rdata);
            int code = json.optInt("code");
            if (code == 200) {
                JSONObject data = json.optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("voucherList");
                voucherList.clear();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        VoucherBean bean = new VoucherBean();
                        // optInt gives 0 when id is absent, so such vouchers all share id 0 when
                        // matched against the earlier picks.
                        bean.setId(object.optInt("id"));
                        bean.setMoney(object.optDouble("money", 0));
                        bean.setName(object.optString("name"));
                        bean.setDesc(object.optString("desc"));
                        bean.setExpire(object.optString("expire"));
                        // Restoring earlier picks does not check maxChooseNum, so more beans than
                        // the limit can start selected; after that only unticking works until the
                        // count drops below the limit.
                        bean.setSelected(wasChosen(bean.getId()));
                        voucherList.add(bean);
                    }
                }
                // A new adapter is built on each successful reply; because it shares voucherList,
                // later taps only need notifyDataSetChanged.
                voucherAdapter = new ChooserVouchertAdapter(this, voucherList);
                voucherListView.setAdapter(voucherAdapter);
                if (voucherList.isEmpty()) {
                    tvNoData.setText("暂无可用代金券");
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }
            } else {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "代金券数据解析异常");
        }
    }

    /**
     * A field initializer runs at construction, before onCreate, so the callback exists by the
     * time initData passes it.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            // Replies with any other tag are only logged.
            if (tag.equals("GetOrderVoucher")) {
                analyzeVoucher(result);
            }
        }

        @Override
        public void onFailure(String msg, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:" + msg);
            if (tag.equals("GetOrderVoucher")) {
                ToastUtil.show(XTChooseVoucherActivity.this, "网络异常");
                // The failure text reuses the empty-state view, and the list keeps whatever it
                // held.
                tvNoData.setText("网络异常");
                tvNoData.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // A cancelled request changes nothing on screen.
            LogUtils.i(TAG, tag + "--->onCancelled");
        }
    };
}
