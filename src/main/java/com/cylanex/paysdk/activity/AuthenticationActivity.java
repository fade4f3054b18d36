/*
 * Reads the canback extra to choose between the optional and compulsory modes, then wires the back
 * and submit views. submit() checks the two fields locally, takes the token from LoginUserModel
 * and posts the three values to NetRequestURL.userVerified. The shared callback then decides by
 * the response code whether the page closes; it finishes the page only on codes 200 and 102. So in
 * compulsory mode any other outcome keeps the player on the form.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 实名认证: stand-alone real-name form started over the game after login. With the "canback" extra
 * (the optional prompt) the player may go back or close it; without it (compulsory) back does
 * nothing and the page stays until the verification succeeds.
 */
public class AuthenticationActivity extends XTBaseActivity {

    public static final String TAG = "AuthenticationActivity";
    private EditText etRealName, etIdCard;
    private boolean canBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_authentication"));
        // Only the presence of the extra counts: any value at all makes the form optional.
        canBack = getIntent().getStringExtra("canback") != null;

        etRealName = (EditText) findViewById(getId("xt_et_real_name"));
        etIdCard = (EditText) findViewById(getId("xt_et_id_card"));
        TextView tvBack = (TextView) findViewById(getId("xt_tv_back"));
        TextView tvSubmit = (TextView) findViewById(getId("xt_tv_submit"));

        // In compulsory mode the back view is hidden and onBackPressed ignores the key, so neither
        // way out exists.
        tvBack.setVisibility(canBack ? View.VISIBLE : View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passes the key on to the superclass only in optional mode.
        if (canBack) {
            super.onBackPressed();
        }
    }

    private void submit() {
        // Both values are trimmed, so input of only spaces counts as empty.
        String realName = etRealName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            ToastUtil.show(this, "请填写身份信息");
            return;
        }
        // Either check failing gives the same mismatch toast, and nothing is sent.
        if (!Utils.isLegalName(realName) || !Utils.isLegalId(idCard)) {
            ToastUtil.show(this, "姓名和身份证号码不匹配");
            return;
        }
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("realname", realName);
        params.put("idcard", idCard);
        params.put("token", token);
        // The version sent with this request is fixed at 131.
        params.put("version", "131");
        // The tag verified comes back to the callback and is used only in its log lines.
        HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, params, "verified");
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // Code 200 closes the form. 102 closes it first and then has XTApiFactory show its
                // refuse-login dialog. 1001 goes to ResponseCodeUtil. Any other code shows the
                // server's msg and leaves the form open for another try.
                if (code == 200) {
                    ToastUtil.show(AuthenticationActivity.this, "认证成功");
                    finish();
                } else if (code == 102) {
                    LogUtils.i(TAG, tag + "未满18岁 拒绝登录");
                    finish();
                    XTApiFactory.getInstance().showRefuseLoginDialog();
                } else if (code == 1001) {
                    ResponseCodeUtil.getInstance().responseDealWith(AuthenticationActivity.this, code, msg);
                } else {
                    ToastUtil.show(AuthenticationActivity.this, "认证失败:" + msg);
                }
            } catch (JSONException e) {
                // An unparsable reply is only logged; the form stays open.
                e.printStackTrace();
                LogUtils.e(TAG, "verified 数据解析异常");
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + error);
            // A network failure leaves the form open, so the player can submit again.
            ToastUtil.show(AuthenticationActivity.this, "网络异常");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
}
