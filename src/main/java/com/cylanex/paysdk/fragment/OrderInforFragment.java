/*
 * Shows the details of one spend order, looked up by the order number given to the constructor,
 * and lets the user cancel the order or continue paying for it. onCreateView binds the views,
 * attaches the click handlers and then posts the detail request. orderDetailCallback handles that
 * reply and the cancel reply, telling them apart by request tag. A successful detail reply fills
 * orderBean, which the continue-pay button needs before it does anything. Cancelling goes through
 * a confirm dialog before orderCancel posts, and a confirmed cancel or a reported payment success
 * replaces this fragment with the order list.
 */
package com.cylanex.paysdk.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanex.open.PayCallback;
import com.cylanex.open.XTApiFactory;
import com.cylanex.paysdk.activity.XTChoosePayActivityRecharge;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.OrderInfoBean;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Both network callbacks and every click listener read the view fields and manager, so they rely
 * on initView having run first.
 */
public class OrderInforFragment extends XTBaseFragment {

    private LinearLayout llBack;
    private TextView tvCancel, tvMakeUp, order_info_states, order_name, order_amount, order_number, order_time;
    private LinearLayout llOperating, pay_type;
    private AlertDialog alertDialog;
    private Context mContext;
    private TextView dialogSubmit, dialogCancle;
    private FragmentManager manager;
    private static final String TAG = "OrderInforFragment";
    /**
     * Stays null until a detail reply with code 200 is parsed, so taps on the continue-pay button
     * before that are ignored.
     */
    private OrderInfoBean orderBean;
    /**
     * Only the one-argument constructor sets this, so after the no-argument constructor both
     * requests send a null "ordernumber", which HashMap accepts as a value.
     */
    private String ordernumber;

    public OrderInforFragment(){}

    public OrderInforFragment(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayout and getId resolve resources by name rather than through generated R constants.
        View view = inflater.inflate(getLayout("xt_fragment_order_info"), container, false);
        mContext = getActivity();
        // The order matters: initView assigns every view and manager before listeners are attached
        // and before the request whose callback writes into those views.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        LoginUserModel user = LoginUserModel.getInstance();
        // Without a logged-in user holding a non-empty token, no request is sent and only a login
        // prompt toast appears.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", user.getToken());
            map.put("ordernumber", ordernumber);
            // The tag "getSpendOrderDetail" is what routes the reply to the detail branch of
            // orderDetailCallback.
            HttpCom.POST(NetRequestURL.getSpendOrderDetail, orderDetailCallback, map, "getSpendOrderDetail");
        } else {
            ToastUtil.show(mContext, "请先登录");
        }

    }

    private void initListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelOrderDialog();
            }

        });

        tvMakeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderBean != null) {
                    // payCallback is registered before the payment activity starts, so the result
                    // of that payment comes back to this fragment; putExtra only compiles if
                    // OrderInfoBean is Serializable or Parcelable.
                    XTApiFactory.getInstance().patchOrder(payCallback);
                    startActivity(new Intent(mContext, XTChoosePayActivityRecharge.class).putExtra("orderBean", orderBean));
                }
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back builds a new OrderListFragment in the same container; it uses plain
                // commit(), while the asynchronous reply paths below use commitAllowingStateLoss.
                FragmentTransaction beginTransaction = manager.beginTransaction();
                beginTransaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
                beginTransaction.commit();
            }
        });
    }

    private void initView(View view) {
        llBack = (LinearLayout) view.findViewById(getId("ll_back"));
        llOperating = (LinearLayout) view.findViewById(getId("xt_ll_order_info_operating"));
        tvCancel = (TextView) view.findViewById(getId("xt_tv_order_info_cancel"));
        tvMakeUp = (TextView) view.findViewById(getId("xt_tv_order_info_make_up"));
        order_info_states = (TextView) view.findViewById(getId("xt_tv_order_info_states"));
        order_name = (TextView) view.findViewById(getId("xt_tv_order_name"));
        order_amount = (TextView) view.findViewById(getId("xt_tv_order_amount"));
        order_number = (TextView) view.findViewById(getId("xt_tv_order_number"));
        order_time = (TextView) view.findViewById(getId("xt_tv_order_time"));
        pay_type = (LinearLayout) view.findViewById(getId("xt_ll_pay_type"));
        // Kept so that the listeners and callbacks can swap this fragment out later.
        manager = getFragmentManager();
    }

    /**
     * One callback instance serves both requests; onSuccess picks the branch by the tag string
     * passed to HttpCom.POST, and an unknown tag does nothing.
     */
    NetWorkCallback orderDetailCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            if (tag.equals("getSpendOrderDetail")) {
                LogUtils.i(TAG, "订单详情数据：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when "code" is missing or not numeric, so such replies fall
                    // through to the "no order details" toast.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 200) {
                        // getJSONObject throws when "data" or "orderInfo" is absent; the catch
                        // below then only logs, and every view keeps its layout text.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject orderInfo = data.getJSONObject("orderInfo");
                        orderBean = new OrderInfoBean();
                        orderBean.setOrdernumber(orderInfo.optString("ordernumber"));
                        orderBean.setGame_name(orderInfo.optString("game_name"));
                        orderBean.setOrderamount(orderInfo.optString("orderamount"));
                        // A missing status reads as 0, which the switch below shows as awaiting
                        // payment.
                        orderBean.setStatus(orderInfo.optInt("status"));
                        orderBean.setCreatetime(orderInfo.optString("createtime"));
                        orderBean.setPayamount(orderInfo.optString("payamount"));
                        orderBean.setNickname(orderInfo.optString("nickname"));

                        // optJSONArray returns null for an absent or non-array field, in which
                        // case the bean's goods list is never set and stays as the bean created
                        // it.
                        JSONArray orderGoods = orderInfo.optJSONArray("order_goods");
                        if (orderGoods != null && orderGoods.length() > 0) {
                            List<OrderInfoBean.OrderGoodsBean> orderGoodsBeanList = new ArrayList<>();
                            for (int i = 0; i < orderGoods.length(); i++) {
                                OrderInfoBean.OrderGoodsBean orderGoodsBean = new OrderInfoBean.OrderGoodsBean();
                                orderGoodsBean.setName(orderGoods.optJSONObject(i).optString("name"));
                                orderGoodsBean.setDetails(orderGoods.optJSONObject(i).optString("details"));
                                orderGoodsBeanList.add(orderGoodsBean);
                            }
                            orderBean.setOrder_goods(orderGoodsBeanList);
                        }

                        // Pay logs are parsed the same way as goods, with each element read as an
                        // object and its fields copied into a new bean.
                        JSONArray orderPayLogs = orderInfo.optJSONArray("order_pay_logs");
                        if (orderPayLogs != null && orderPayLogs.length() > 0) {
                            List<OrderInfoBean.OrderPayLogsBean> orderPayLogsBeanList = new ArrayList<>();
                            for (int i = 0; i < orderPayLogs.length(); i++) {
                                OrderInfoBean.OrderPayLogsBean orderPayLogsBean = new OrderInfoBean.OrderPayLogsBean();
                                orderPayLogsBean.setPaycodename(orderPayLogs.optJSONObject(i).optString("paycodename"));
                                orderPayLogsBean.setAmount(orderPayLogs.optJSONObject(i).optString("amount"));
                                orderPayLogsBean.setPaynumber(orderPayLogs.optJSONObject(i).optString("paynumber"));
                                orderPayLogsBean.setStatus(orderPayLogs.optJSONObject(i).optInt("status"));
                                orderPayLogsBean.setCreatetime(orderPayLogs.optJSONObject(i).optString("createtime"));
                                orderPayLogsBeanList.add(orderPayLogsBean);
                            }
                            orderBean.setOrder_pay_logs(orderPayLogsBeanList);
                        }

                        // Status 0 (awaiting payment) and 2 (failed) show the operation bar and
                        // use the theme colour for the amount, while 1 (success) and 4 (closed)
                        // hide the bar and grey the amount; any other value leaves the status row,
                        // button text and bar as they were inflated.
                        switch (orderBean.getStatus()) {
                            case 0:
                                // setBounds is required because setCompoundDrawables, unlike
                                // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a
                                // drawable without bounds.
                                Drawable wait = getResources().getDrawable(getDrawable("xt_order_wait"));
                                wait.setBounds(0, 0, wait.getMinimumWidth(), wait.getMinimumHeight());
                                order_info_states.setCompoundDrawables(wait, null, null, null);
                                order_info_states.setText("待支付");
                                // The button shows the amount still to pay, for example payamount
                                // "6.00" gives "￥6.00 继续支付".
                                tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                llOperating.setVisibility(View.VISIBLE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                                break;
                            case 1:
                                Drawable success = getResources().getDrawable(getDrawable("xt_order_success"));
                                success.setBounds(0, 0, success.getMinimumWidth(), success.getMinimumHeight());
                                order_info_states.setCompoundDrawables(success, null, null, null);
                                order_info_states.setText("交易成功");
                                tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                llOperating.setVisibility(View.GONE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                                break;
                            case 2:
                                Drawable fail = getResources().getDrawable(getDrawable("xt_order_fail"));
                                fail.setBounds(0, 0, fail.getMinimumWidth(), fail.getMinimumHeight());
                                order_info_states.setCompoundDrawables(fail, null, null, null);
                                order_info_states.setText("交易失败");
                                tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                llOperating.setVisibility(View.VISIBLE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
                                break;
                            case 4:
                                Drawable close = getResources().getDrawable(getDrawable("xt_order_cancel"));
                                close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
                                order_info_states.setCompoundDrawables(close, null, null, null);
                                order_info_states.setText("交易关闭");
                                tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                llOperating.setVisibility(View.GONE);
                                order_amount.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_zi_hui")));
                                break;
                        }
                        if (orderBean.getOrder_goods() != null && orderBean.getOrder_goods().size() > 0) {
                            // Only the first goods item's name goes into the title; when there are
                            // no goods the title keeps its layout text.
                            order_name.setText("购买游戏内" + orderBean.getOrder_goods().get(0).getName() + "商品");
                        }
                        // The order amount is shown as a debit, for example "30.00" becomes
                        // "-30.00".
                        order_amount.setText("-" + orderBean.getOrderamount());
                        order_number.setText(orderBean.getOrdernumber());
                        order_time.setText(orderBean.getCreatetime());
                        if (orderBean.getOrder_pay_logs() != null && orderBean.getOrder_pay_logs().size() > 0) {
                            for (int i = 0; i < orderBean.getOrder_pay_logs().size(); i++) {
                                OrderInfoBean.OrderPayLogsBean bean = orderBean.getOrder_pay_logs().get(i);
                                // Only pay logs with status 1 get a row, so failed attempts are
                                // not listed; each matching log appends one inflated row to
                                // pay_type in log order.
                                if (bean.getStatus() == 1) {
                                    View view = LayoutInflater.from(mContext).inflate(getLayout("xt_order_info_pay_type"), null);
                                    TextView tv_pay_type = (TextView) view.findViewById(getId("xt_order_info_pay_type"));
                                    TextView tv_amount = (TextView) view.findViewById(getId("xt_order_info_pay_amount"));
                                    tv_pay_type.setText(bean.getPaycodename() + "：");
                                    tv_amount.setText("￥" + bean.getAmount());
                                    pay_type.addView(view);
                                }

                            }
                        }

                    } else {
                        // Any code other than 200 lands here, including replies that have no code
                        // field.
                        ToastUtil.show(mContext, "暂无订单详情");
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged, and nothing is shown to the user.
                    e.printStackTrace();
                    LogUtils.e(TAG, tag + ":订单详情数据解析异常");
                }

            }
            // Reply to orderCancel; it is not an else-branch, but the two tags cannot both match.
            if (tag.equals("operateOrder")) {
                LogUtils.i(TAG, "取消订单：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // status==1 means success: return to the order list; an error reply without
                    // data shows its msg.
                    int status = data == null ? 0 : data.optInt("status");

                    if (status == 1) {
                        ToastUtil.show(mContext, "订单取消成功");
                        FragmentTransaction beginTransaction = manager.beginTransaction();
                        beginTransaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
                        // commitAllowingStateLoss does not throw if the reply arrives after the
                        // activity has saved its state, whereas commit() would throw
                        // IllegalStateException in that case.
                        beginTransaction.commitAllowingStateLoss();
                    } else {
                        // msg is empty when the reply has no "msg" field, so the toast can be
                        // blank.
                        ToastUtil.show(mContext, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, tag + ":取消订单数据解析异常");
                }

            }

        }

        @Override
        public void onFailure(String msg, String tag) {
            // Network failures and cancellations are only logged, so the screen stays as it is
            // with no message.
            LogUtils.i(TAG, tag + "--->onFailure" + msg);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Receives the result of the payment started from the continue-pay button: "1" means success
     * and returns to the order list, any other non-empty value shows a failure toast, and null or
     * empty is only logged.
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String data) {
            if (!TextUtils.isEmpty(data)) {
                if (data.equals("1")) {
                    FragmentTransaction beginTransaction = manager.beginTransaction();
                    beginTransaction.replace(getId("xt_activity_my_order_frame_layout"), new OrderListFragment());
                    beginTransaction.commitAllowingStateLoss();
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.w(TAG, String.valueOf(data));
            }

        }
    };

    /**
     * Builds the cancel-confirmation dialog; the network request happens only through
     * onConfirmListener.
     */
    private void showCancelOrderDialog() {
        View view = View.inflate(mContext, getLayout("xt_dialog_order_cancel_confirm"), null);

        // The dialog is built with the parent of the hosting activity as its context, not the
        // fragment's own activity.
        alertDialog = new AlertDialog.Builder(getActivity().getParent()).setView(view).create();

        // The window is sized after show(), once the dialog has created its window.
        alertDialog.show();

        Window dialogWindow = alertDialog.getWindow();

        WindowManager windowManager = dialogWindow.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // The size comes from the shorter screen side. A 1920x1080 landscape screen gives width
        // (int)(1080*0.7*1.1)=831 and height 648, and a 1080x1920 portrait screen gives 756 by
        // 648.
        if (size.x >= size.y) {
            dialogWindow.getAttributes().width = (int) (size.y * .7f * 1.1);
            dialogWindow.getAttributes().height = (int) (size.y * .6f);
        } else {
            dialogWindow.getAttributes().width = (int) (size.x * .7f);
            dialogWindow.getAttributes().height = (int) (size.x * .6f);


        }
        dialogWindow.setGravity(Gravity.CENTER);
        // The transparent window background lets the inflated layout's own background and shape
        // show without the default dialog frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        // Looked up in the dialog's own inflated view, not in the fragment layout.
        dialogSubmit = (TextView) view.findViewById(getId("xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = (TextView) view.findViewById(getId("xt_alert_dialog_tv_confirm_cancel"));

        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }


    /**
     * Uses the same login check as initData and adds order_type "spend". The reply goes to
     * orderDetailCallback under the tag "operateOrder".
     */
    private void orderCancel() {
        LoginUserModel user = LoginUserModel.getInstance();
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", user.getToken());
            map.put("ordernumber", ordernumber);
            map.put("order_type", "spend");
            HttpCom.POST(NetRequestURL.operateOrder, orderDetailCallback, map, "operateOrder");
        } else {
            ToastUtil.show(mContext, "请先登录");
        }

    }

    /**
     * Dismisses the dialog only; the order is left untouched.
     */
    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, then the cancel request is sent; without a dialog
            // there is no request, since the request is made only inside this null check.
            if (alertDialog != null) {
                alertDialog.dismiss();
                orderCancel();
            }
        }
    };
}
