/*
 * Validates the amount typed, posts it with the login token to NetRequestURL.balanceRecharge, and
 * acts on the reply. The page lives in WalletActivity's frame, so closing it means
 * WalletActivity.hideFrameLayout() rather than finish(), and the payment page is opened from the
 * host activity, getParent(). A credited top-up also reaches the wallet through the static
 * walletContext, and other screens through an EventBus post.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.paysdk.base.XTBaseActivity;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 余额充值: hosted inside WalletActivity's frame, with the current balance in the "money" extra.
 * The server makes a top-up order for the amount entered; its "result" is "true" when the balance
 * is already credited, otherwise the address of the page on which the user pays, as with payOrder.
 */
public class BalanceRechargeActivity extends XTBaseActivity {

    private static final String TAG = "BalanceRechargeActivity";
    /**
     * Handed over by WalletActivity before this activity is started; used to reload the wallet after
     * a credited top-up.
     */
    private static WalletActivity walletContext;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private TextView tvOver;
    private EditText etMoney;
    private TextView tvSubmit;

    public static void setContext(WalletActivity context) {
        walletContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_balance_recharge"));
        ll_back = (LinearLayout) findViewById(getId("ll_back"));
        xt_tv_title = (TextView) findViewById(getId("xt_tv_title"));
        tvOver = (TextView) findViewById(getId("xt_tv_over"));
        etMoney = (EditText) findViewById(getId("xt_et_recharge_money"));
        tvSubmit = (TextView) findViewById(getId("xt_tv_recharge_submit"));
        xt_tv_title.setText("余额充值");
        // The balance is shown exactly as the extra's text, with no formatting.
        tvOver.setText(getIntent().getStringExtra("money"));

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge(etMoney.getText().toString().trim());
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides the host's frame instead of finishing, since this page is embedded in
                // WalletActivity.
                WalletActivity.hideFrameLayout();
            }
        });
    }

    private void recharge(String money) {
        double amount;
        try {
            // Empty or non-numeric text such as abc throws NumberFormatException, so only the
            // prompt toast shows.
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            ToastUtil.show(this, "请输入充值金额");
            return;
        }
        // Zero and negative amounts such as 0 or -5 are refused before any request.
        if (amount <= 0) {
            ToastUtil.show(this, "充值金额必须大于0");
            return;
        }
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", userModel.getToken());
        // The trimmed text is sent, not the parsed number, so 6.50 reaches the server as 6.50 and
        // 1e2 as 1e2.
        params.put("money", money);
        HttpCom.POST(NetRequestURL.balanceRecharge, mNetWorkCallback, params, "balanceRecharge");
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // With code 200 the field is cleared first. A result of true means credited at
                // once; any other non-empty result is the address of the pay page. An empty result
                // shows msg and returns, so only that case leaves the frame open.
                if (code == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String result = data == null ? "" : data.optString("result");
                    etMoney.setText("");
                    if (result.equals("true")) {
                        ToastUtil.show(BalanceRechargeActivity.this, "充值成功");
                        if (walletContext != null) {
                            // Asks the wallet to load its data again; this happens only when
                            // WalletActivity has registered itself through setContext.
                            walletContext.initData();
                        }
                        // AccountActivity reloads its totals on this event.
                        EventBus.getDefault().post("支付成功了");
                    } else if (!TextUtils.isEmpty(result)) {
                        ToastUtil.show(BalanceRechargeActivity.this, "请在打开的页面完成支付");
                        // getParent() is the hosting WalletActivity, so the page is opened from it
                        // rather than from this embedded activity.
                        Utils.openApp(getParent(), result);
                    } else {
                        ToastUtil.show(BalanceRechargeActivity.this, msg);
                        return;
                    }
                    // Reached after both the credited and the pay-page cases, closing the frame.
                    WalletActivity.hideFrameLayout();
                } else if (code == 1001) {
                    // Code 1001 is left to ResponseCodeUtil; any other code just shows the
                    // server's msg and keeps the frame open.
                    ResponseCodeUtil.getInstance().responseDealWith(BalanceRechargeActivity.this, code, msg);
                } else {
                    ToastUtil.show(BalanceRechargeActivity.this, msg);
                }
            } catch (JSONException e) {
                // A malformed reply is only printed to the log; the user sees nothing and can try
                // again.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + message);
            ToastUtil.show(BalanceRechargeActivity.this, "网络异常");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
