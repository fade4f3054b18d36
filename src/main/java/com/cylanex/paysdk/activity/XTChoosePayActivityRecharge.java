/*
 * Lets the user choose how to pay an order that already exists, and submits the payment. onCreate
 * reads the order, fills the header and requests the order's pay methods. Choices are kept in two
 * maps. Voucher methods (has_choose 1) map to the vouchers returned by XTChooseVoucherActivity.
 * Single-choice third-party methods (has_choose 0) map to empty lists. Picking vouchers recomputes
 * payPrice, the remainder the third-party methods must cover. The pay tap validates the choice,
 * then either checks the user's phone and password state before asking for the security password,
 * or posts payOrder directly. The payOrder reply either reports success or opens XTPayActivity for
 * the methods still pending.
 */
package com.cylanex.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylanex.paysdk.adapter.PayTypeListAdapter;
import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.OrderInfoBean;
import com.cylanex.paysdk.bean.PayTypeBean;
import com.cylanex.paysdk.bean.VoucherBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.bean.pay.PayInfo;
import com.cylanex.paysdk.bean.pay.XTPayModel;
import com.cylanex.paysdk.callback.InputPasswordCallback;
import com.cylanex.paysdk.dialog.ConfirmDialog;
import com.cylanex.paysdk.dialog.InputPasswordDialog;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ProgressUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Pays an order that already exists (the "orderBean" extra, from the order detail's "继续支付").
 * The pay methods for that order come from getOrderPayList; choosing them, vouchers, the security
 * password and payOrder work as on the pay screen of a new order (XTChoosePayActivityOrder). The
 * result goes to the callback registered in XTPayModel: "1" paid, "0" not paid or left.
 */
public class XTChoosePayActivityRecharge extends XTBaseActivity {

    private static final String TAG = "XTChoosePayActivityRecharge";

    /**
     * These request codes tell the voucher picker's result apart from the pay page's result in
     * onActivityResult.
     */
    private static final int START_ACTIVITY_CODE = 100;
    private static final int START_PAY_ACTIVITY_CODE = 200;

    private ProgressUtils progressUtils;
    private InputPasswordDialog inputPasswordDialog;
    private ConfirmDialog confirmDialog;

    private TextView tvBack, tvOrderId, tvCommodityId, tvPrice, tvGameName, tvPay;
    private ListView payTypeListView;
    private PayTypeListAdapter payTypeAdapter;
    /**
     * Filled from the server in analyzePayList. Its positions match the list rows and are used as
     * indices in onItemClick and onActivityResult.
     */
    private List<PayTypeBean> payTypeBeans = new ArrayList<>();

    private OrderInfoBean orderBean;
    private String orderNumber = "";
    /**
     * orderPrice is the amount due on the order. payPrice is what the chosen vouchers leave of it,
     * never below 0.
     */
    private double orderPrice;
    private double payPrice;

    //已选支付方式：第三方支付、抵用券
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucherforthird = new ConcurrentHashMap<>();
    private ConcurrentHashMap<PayTypeBean, List<VoucherBean>> mapVoucherforcoupon = new ConcurrentHashMap<>();

    /**
     * The time in milliseconds of the last pay tap that was accepted.
     */
    private long lastTiem = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_choose_pay_order"));
        progressUtils = new ProgressUtils(this);
        orderBean = (OrderInfoBean) getIntent().getSerializableExtra("orderBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tvBack = (TextView) findViewById(getId("xt_order_tv_back"));
        tvOrderId = (TextView) findViewById(getId("xt_order_tv_order_id"));
        tvCommodityId = (TextView) findViewById(getId("xt_order_tv_commodity_id"));
        tvPrice = (TextView) findViewById(getId("xt_order_tv_price"));
        tvGameName = (TextView) findViewById(getId("xt_order_tv_game_name"));
        payTypeListView = (ListView) findViewById(getId("xt_order_list_view"));
        tvPay = (TextView) findViewById(getId("xt_order_tv_pay"));

        // The activity must be started with the "orderBean" extra, because the bean is used here
        // without a null check.
        orderNumber = orderBean.getOrdernumber();
        // payamount is what is still to be paid on the order, as the detail's button shows it.
        try {
            orderPrice = Double.parseDouble(orderBean.getPayamount());
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "payamount:" + orderBean.getPayamount());
            // An amount that cannot be parsed counts as 0. payPrice then starts at 0, and
            // third-party rows refuse selection.
            orderPrice = 0;
        }
        payPrice = orderPrice;
        tvOrderId.setText("订单号：" + orderNumber);
        if (orderBean.getOrder_goods() != null && orderBean.getOrder_goods().size() > 0) {
            tvCommodityId.setText(orderBean.getOrder_goods().get(0).getName());
        }
        tvPrice.setText("￥" + orderBean.getPayamount());
        tvGameName.setText(orderBean.getGame_name());
        // payPrice is a double and prints in Java's form, so 6 shows as "￥6.0去支付".
        tvPay.setText("￥" + payPrice + "去支付");
    }

    private void initListener() {
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap are dropped, so one order is not
                // paid twice.
                if ((System.currentTimeMillis() - lastTiem) > 1000) {
                    lastTiem = System.currentTimeMillis();
                } else {
                    return;
                }
                // The union of both maps. If the same bean were in both, the third-party entry
                // would win because it is put last.
                Map<PayTypeBean, List<VoucherBean>> chosen = chosenMap();
                if (chosen.isEmpty()) {
                    ToastUtil.show(XTChoosePayActivityRecharge.this, "请选择至少一种支付方式");
                    return;
                }
                // What the vouchers leave unpaid needs a third-party method.
                if (payPrice > 0 && mapVoucherforthird.isEmpty()) {
                    ToastUtil.show(XTChoosePayActivityRecharge.this, "抵用券金额不足,请选择第三方支付");
                    return;
                }
                // Rejects two chosen methods that share a pay_type, across both maps.
                if (!checkPayType(chosen)) {
                    return;
                }
                // Vouchers are paid only with the security password, after the bound phone and
                // the password state are checked.
                if (!mapVoucherforcoupon.isEmpty()) {
                    getUserInfo();
                } else {
                    payProcess();
                }
            }
        });

        payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view carries its PayTypeListHolder as its tag, so the checkbox can be
                // changed directly.
                PayTypeListAdapter.PayTypeListHolder holder = (PayTypeListAdapter.PayTypeListHolder) view.getTag();
                PayTypeBean payTypeBean = payTypeBeans.get(position);
                int has_choose = Integer.parseInt(payTypeBean.getHas_choose());//0表示只能选一个，1表示可以选多个
                if (has_choose == 1) {
                    // The method's current vouchers go along to the picker. Its answer returns
                    // through onActivityResult with START_ACTIVITY_CODE and this position.
                    startActivityForResult(new Intent(XTChoosePayActivityRecharge.this, XTChooseVoucherActivity.class)
                                    .putExtra("position", position)
                                    .putExtra("orderNumber", orderNumber)
                                    .putExtra("payTypeBean", payTypeBean)
                                    .putExtra("max_choose_num", payTypeBean.getMax_choose_num())
                                    .putExtra("voucherBeans", (Serializable) mapVoucherforcoupon.get(payTypeBean))
                                    .putExtra("sub_type", payTypeBean.getPay_code())
                            , START_ACTIVITY_CODE);
                } else if (has_choose == 0) {
                    // payPrice is recomputed in onActivityResult. While it is 0, tapping a
                    // third-party row unticks and disables it instead of selecting it.
                    if (payPrice <= 0) {
                        // The vouchers cover the order: no third-party method is needed.
                        mapVoucherforthird.remove(payTypeBean);
                        holder.cbPayTypeCheckBox.setChecked(false);
                        holder.cbPayTypeCheckBox.setEnabled(false);
                        return;
                    }
                    holder.cbPayTypeCheckBox.setEnabled(true);
                    // A tap on a row that is already chosen unselects it.
                    if (mapVoucherforthird.containsKey(payTypeBean)) {
                        mapVoucherforthird.remove(payTypeBean);
                        holder.cbPayTypeCheckBox.setChecked(false);
                    } else {
                        // Only one selected third-party method per pay_type is allowed. The first
                        // must be unticked before another of the same type can be chosen.
                        for (PayTypeBean other : mapVoucherforthird.keySet()) {
                            if (payTypeBean.getPay_type().equals(other.getPay_type())) {
                                ToastUtil.show(XTChoosePayActivityRecharge.this, "请先取消同类型的支付方式");
                                return;
                            }
                        }
                        // The whole current remainder is assigned to this method.
                        payTypeBean.setPay_amount("" + payPrice);
                        mapVoucherforthird.put(payTypeBean, new ArrayList<VoucherBean>());
                        holder.cbPayTypeCheckBox.setChecked(true);
                    }
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes, and the caller is told "0".
                finish();
                failCallback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key also reports "0" before the screen closes.
        failCallback();
        super.onBackPressed();
    }

    private void initData() {
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "用户未登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("ordernumber", orderNumber);
        map.put("order_type", "spend");
        // The reply is parsed by analyzePayList, which builds the rows.
        HttpCom.POST(NetRequestURL.getOrderPayList, mNetWorkCallback, map, "GetOrderPayList");
    }

    /**
     * A new HashMap is built on each call, so callers work on a snapshot of both maps.
     */
    private Map<PayTypeBean, List<VoucherBean>> chosenMap() {
        Map<PayTypeBean, List<VoucherBean>> map = new HashMap<>();
        map.putAll(mapVoucherforcoupon);
        map.putAll(mapVoucherforthird);
        return map;
    }

    /**
     * 相同类型支付只能选一个
     */
    private boolean checkPayType(Map<PayTypeBean, List<VoucherBean>> map) {
        // If two chosen methods both have the same pay_type, the second one found causes the
        // toast, and false is returned.
        List<String> payTypeList = new ArrayList<>();
        for (PayTypeBean payTypeBean : map.keySet()) {
            if (payTypeList.contains(payTypeBean.getPay_type())) {
                ToastUtil.show(this, "同一类型支付方式只能选一种");
                return false;
            }
            payTypeList.add(payTypeBean.getPay_type());
        }
        return true;
    }

    private void getUserInfo() {
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "用户未登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The reply is handled by analyzeUserInfor, which decides whether the password dialog
        // opens.
        HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "GetUserInfo");
    }

    /**
     * 订单支付
     */
    private void payProcess() {
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "用户未登录");
            return;
        }
        Map<String, String> parmMap = new HashMap<>();
        parmMap.put("ordernumber", orderNumber);
        parmMap.put("token", token);
        parmMap.put("order_type", "spend");
        List<Map<String, String>> list = new ArrayList<>();
        Map<PayTypeBean, List<VoucherBean>> chosen = chosenMap();
        for (PayTypeBean bean : chosen.keySet()) {
            // The password was copied onto every voucher method by showInpurSecondaryPwd. When
            // several voucher methods are chosen, the one iterated last supplies pay_password.
            if (Integer.parseInt(bean.getHas_choose()) == 1) {
                parmMap.put("pay_password", bean.getSecondaryPwd());
            }
            // Voucher ids joined with commas, e.g. "12,15"; "" for a method without vouchers.
            String strVoucher = "";
            List<VoucherBean> voucherBeans = chosen.get(bean);
            if (voucherBeans != null) {
                for (int i = 0; i < voucherBeans.size(); i++) {
                    strVoucher += (i == 0 ? "" : ",") + voucherBeans.get(i).getId();
                }
            }
            Map<String, String> payListMap = new HashMap<>();
            payListMap.put("pay_code", bean.getPay_code());
            payListMap.put("pay_amount", "" + bean.getPay_amount());
            payListMap.put("pay_extend_id", strVoucher);
            list.add(payListMap);
        }
        // payList is sent as a JSON array string, for example
        // [{"pay_code":"a","pay_amount":"6.0","pay_extend_id":""}].
        parmMap.put("payList", new Gson().toJson(list));
        HttpCom.POST(NetRequestURL.payOrder, mNetWorkCallback, parmMap, "PayOrder");
        // The progress dialog is closed in mNetWorkCallback when the PayOrder reply or failure
        // arrives.
        progressUtils.showProgressDialog();
    }

    private void analyzePayList(String rdata) {
        try {
            JSONObject json = new JSONObject(rdata);
            int code = json.optInt("code");
            if (code == 200) {
                JSONObject dataJson = json.optJSONObject("data");
                JSONArray payList = dataJson == null ? null : dataJson.optJSONArray("payList");
                if (payList != null && payList.length() > 0) {
                    // The old rows are cleared only when a non-empty list arrives, so an empty
                    // reply keeps whatever was shown.
                    payTypeBeans.clear();
                    for (int i = 0; i < payList.length(); i++) {
                        JSONObject object = payList.optJSONObject(i);
                        PayTypeBean bean = new PayTypeBean();
                        bean.setPay_code(object.optString("pay_code"));
                        bean.setPay_code_name(object.optString("pay_code_name"));
                        bean.setPay_type(object.optString("pay_type"));
                        bean.setMust_pwd(object.optString("must_pwd"));
                        bean.setHas_choose(object.optString("has_choose"));
                        bean.setMax_choose_num(object.optString("max_choose_num"));
                        bean.setIcon(object.optString("icon"));
                        bean.setTotal(object.optInt("total"));
                        // The row's label starts as the usable-voucher count; for example, total 3
                        // gives "3张可使用劵". onActivityResult sets it back to this when the vouchers
                        // are deselected.
                        bean.setStrSelect(bean.getTotal() + "张可使用劵");
                        payTypeBeans.add(bean);
                    }
                    // A new adapter is created on each load and is bound to the current rows and
                    // order number.
                    payTypeAdapter = new PayTypeListAdapter(this, payTypeBeans, orderNumber);
                    payTypeListView.setAdapter(payTypeAdapter);
                } else {
                    ToastUtil.show(this, "没有可用支付方式");
                }
            } else {
                // Every code other than 200 is passed to ResponseCodeUtil together with the msg.
                ResponseCodeUtil.getInstance().responseDealWith(this, code, json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "支付方式数据解析异常");
        }
    }

    private void analyzeUserInfor(String rdata) {
        try {
            JSONObject json = new JSONObject(rdata);
            int code = json.optInt("code");
            if (code == 200) {
                // The reply must contain data.userInfo, because both are read here without a
                // check.
                JSONObject info = json.optJSONObject("data").optJSONObject("userInfo");
                // The phone is checked first. Only a user with a bound phone and has_password 1
                // reaches the password dialog.
                if (TextUtils.isEmpty(info.optString("mobile"))) {//未绑定手机
                    showConfirmDialog("还未绑定手机号，现在去绑定？");
                } else if (info.optInt("has_password") == 1) {//设置过安全密码
                    showInpurSecondaryPwd();
                } else {//未设置安全密码
                    showConfirmDialog("还未设置安全密码，现在去设置？");
                }
            } else {
                String msg = json.optString("msg");
                if (code == 1001) {
                    // Only 1001 is forwarded to ResponseCodeUtil. Other codes are logged without
                    // telling the user.
                    ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
                }
                LogUtils.e(TAG, "个人信息获取失败" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "个人信息获取异常");
        }
    }

    private void analyzePayOrder(String rdata) {
        try {
            JSONObject json = new JSONObject(rdata);
            int code = json.optInt("code");
            JSONArray data = json.optJSONArray("data");
            // Success needs code 200 and a non-empty data array. Anything else reports "0" and
            // shows the server's msg.
            if (code == 200 && data != null && data.length() > 0) {
                // Methods whose result is not "true" still wait for the user on their pay page.
                List<PayInfo> payInfoList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (object != null && !object.optString("result").equals("true")) {
                        PayInfo payInfo = new PayInfo();
                        payInfo.setName(object.optString("name"));
                        payInfo.setResult(object.optString("result"));
                        payInfoList.add(payInfo);
                    }
                }
                // When every method returned "true", the order is paid: success is reported and
                // the screen closes.
                if (payInfoList.isEmpty()) {
                    successCallback();
                    finish();
                } else {
                    Intent intent = new Intent(this, XTPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("payUrlList", (Serializable) payInfoList);
                    intent.putExtras(bundle);
                    // XTPayActivity reports back with result code 666, which is handled in
                    // onActivityResult.
                    startActivityForResult(intent, START_PAY_ACTIVITY_CODE);
                }
            } else {
                // The caller hears "0", but the screen stays open so the user can try again.
                failCallback();
                ToastUtil.show(this, json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "支付结果解析异常");
        }
    }

    private void showInpurSecondaryPwd() {
        inputPasswordDialog = new InputPasswordDialog.Builder()
                .setInputPasswordCallback(new InputPasswordCallback() {
                    @Override
                    public void inptuPassword(String pas) {
                        // At least 6 characters are required. The password is then set on every
                        // voucher method before payProcess reads it.
                        if (!TextUtils.isEmpty(pas) && pas.length() >= 6) {
                            for (PayTypeBean bean : mapVoucherforcoupon.keySet()) {
                                bean.setSecondaryPwd(pas);
                            }
                            payProcess();
                            if (inputPasswordDialog != null) {
                                // The dialog closes only after the pay request has been sent. A
                                // rejected format keeps it open.
                                inputPasswordDialog.dismiss();
                            }
                        } else {
                            ToastUtil.show(XTChoosePayActivityRecharge.this, "安全密码格式错误");
                        }
                    }
                }).show(this, getFragmentManager());
    }

    private void showConfirmDialog(String content) {
        confirmDialog = new ConfirmDialog.Builder()
                .setContent(content)
                .setTtile("提示")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone and the password are set in the personal centre.
                        Intent intent = new Intent(XTChoosePayActivityRecharge.this, MenuActivity.class);
                        // finish() here does not pass through onBackPressed, so no result is
                        // reported to XTPayModel's callback on this path.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .show(this, getFragmentManager());
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String rdata, String requestName) {
            LogUtils.i(TAG, requestName + ":请求成功:" + rdata);
            if (requestName.equals("GetOrderPayList")) {
                analyzePayList(rdata);
            }
            if (requestName.equals("GetUserInfo")) {
                analyzeUserInfor(rdata);
            }
            if (requestName.equals("PayOrder")) {
                // The progress dialog opened by payProcess is closed before the reply is parsed.
                progressUtils.closeProgressDialog();
                analyzePayOrder(rdata);
            }
        }

        @Override
        public void onFailure(String rdata, String requestName) {
            LogUtils.i(TAG, requestName + "--->onFailure:" + rdata);
            if (requestName.equals("PayOrder")) {
                progressUtils.closeProgressDialog();
            }
            // Every failed request shows the same toast. Only PayOrder had a progress dialog to
            // close.
            ToastUtil.show(XTChoosePayActivityRecharge.this, "网络异常");
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String requestName) {
            // A cancelled request is only logged.
            LogUtils.i(TAG, requestName + "---onCancelled");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The voucher picker answers with result code 1 and returns the row position that was sent
        // to it.
        if (requestCode == START_ACTIVITY_CODE && resultCode == 1 && data != null) {
            int position = data.getIntExtra("position", -1);
            ArrayList<VoucherBean> voucherBeanList = (ArrayList<VoucherBean>) data.getSerializableExtra("voucher_info");
            // The position indexes payTypeBeans, which were the list's rows when the picker was
            // opened.
            PayTypeBean payTypeBean = payTypeBeans.get(position);
            if (voucherBeanList != null && voucherBeanList.size() > 0) {
                payTypeBean.setStrSelect("选中" + voucherBeanList.size() + "张劵");
                mapVoucherforcoupon.put(payTypeBean, voucherBeanList);
            } else {
                payTypeBean.setStrSelect(payTypeBean.getTotal() + "张可使用劵");
                mapVoucherforcoupon.remove(payTypeBean);
            }

            // What the vouchers leave is paid by the third-party methods; when they cover the
            // whole order, the third-party methods are turned off.
            double total = 0.0;
            for (List<VoucherBean> list : mapVoucherforcoupon.values()) {
                for (VoucherBean voucherBean : list) {
                    total += voucherBean.getMoney();
                }
            }
            // Utils.getFormat is applied to the difference, and anything at or below zero becomes
            // 0. For example, orderPrice 10 with vouchers 3.5 and 2 gives 4.5; vouchers totalling
            // 12 give 0.
            payPrice = Utils.getFormat(orderPrice - total) > 0 ? Utils.getFormat(orderPrice - total) : 0;
            for (PayTypeBean bean : payTypeBeans) {
                // Every single-choice (third-party) method gets the new remainder as its
                // pay_amount. When nothing is left, it is disabled and dropped from the chosen
                // set.
                if (Integer.parseInt(bean.getHas_choose()) <= 0) {
                    bean.setEnabled(payPrice > 0);
                    bean.setPay_amount("" + payPrice);
                    if (payPrice <= 0) {
                        mapVoucherforthird.remove(bean);
                    }
                }
            }
            tvPay.setText("￥" + payPrice + "去支付");
            // The adapter exists here because the picker can only be opened from a row that was
            // already built.
            payTypeAdapter.refreshData(payTypeBeans);
        } else if (requestCode == START_PAY_ACTIVITY_CODE && resultCode == 666 && data != null) {
            // The pay page's own word decides; otherwise the caller hears "0" and the order stays open
            // for another try.
            if ("1".equals(data.getStringExtra("pay_result"))) {
                successCallback();
                finish();
            } else {
                failCallback();
            }
        }
    }

    private void successCallback() {
        // The personal centre refreshes the balance on this message.
        EventBus.getDefault().post("支付成功了");
        // The callback in XTPayModel is optional; when none is registered, only the EventBus
        // message is sent.
        if (XTPayModel.Instance().getPck() != null) {
            XTPayModel.Instance().getPck().callback("1");
        }
    }

    private void failCallback() {
        // With no registered callback, a failure is not reported anywhere.
        if (XTPayModel.Instance().getPck() != null) {
            XTPayModel.Instance().getPck().callback("0");
        }
    }
}
