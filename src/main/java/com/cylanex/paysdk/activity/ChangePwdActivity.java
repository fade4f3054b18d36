/*
 * Lets a logged-in user change their password. The inputs are checked locally before
 * changePassword is posted with the current token. When the server accepts the change, a logout
 * request is sent with the token from the response. A successful logout clears the stored login,
 * finishes this screen and reports exit code -5 to the SDK's exit listener. A failed logout
 * reports -6.
 */
package com.cylanex.paysdk.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.open.XTApiFactory;
import com.cylanex.open.XTExitResult;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ChangePwdActivity extends XTBaseActivity {

    private static final String TAG = "ChangePwdActivity";

    private LinearLayout ll_back;
    private TextView xt_tv_title;


    private EditText xt_old_pwd;
    private EditText xt_new_pwd;
    private EditText xt_re_new_pwd;

    /**
     * Each click overwrites these fields with the current field text, so they always hold the
     * latest attempt.
     */
    private String old_pwd;
    private String new_pwd;
    private String re_new_pwd;

    private Button xt_commit_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_change_pwd"));





        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));

        xt_old_pwd = findViewById(getId("xt_old_pwd"));
        xt_new_pwd = findViewById(getId("xt_new_pwd"));
        xt_re_new_pwd = findViewById(getId("xt_re_new_pwd"));
        xt_commit_change = findViewById(getId("xt_commit_change"));



        xt_tv_title.setText("修改密码");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.hideFrameLayout();
            }
        });



        // The checks run in a fixed order and each failure stops the chain. The order is: old
        // password present, new passwords present and equal, then both passing
        // Utils.verifyPassword.
        xt_commit_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_pwd = xt_old_pwd.getText().toString();
                new_pwd = xt_new_pwd.getText().toString();
                re_new_pwd = xt_re_new_pwd.getText().toString();

                String toastMsg = "";
                if (old_pwd.isEmpty()) {
                    toastMsg = "请输入原密码";
                    ToastUtil.show(ChangePwdActivity.this, toastMsg);
                } else if (new_pwd.isEmpty() || re_new_pwd.isEmpty() || !new_pwd.equals(re_new_pwd)) {
                    toastMsg = "两次输入的新密码不一致";
                    ToastUtil.show(ChangePwdActivity.this, toastMsg);
                } else {
                    if (Utils.verifyPassword(new_pwd) && Utils.verifyPassword(re_new_pwd)) {
                        LoginUserModel loginUserModel = LoginUserModel.getInstance();
                        // With no token the click does nothing, and no toast is shown.
                        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", loginUserModel.getToken());
                            params.put("old_password", old_pwd);
                            params.put("new_password", new_pwd);
                            params.put("new_again_password", re_new_pwd);
                            // The "changePassword" request code must match the check in
                            // changePwdCallback.onSuccess, or the response is ignored.
                            HttpCom.POST(NetRequestURL.changePassword, changePwdCallback, params, "changePassword");
                        }
                    } else {
                        toastMsg = "新密码格式不正确";
                        ToastUtil.show(ChangePwdActivity.this, toastMsg);
                    }
                }
            }
        });
    }

    NetWorkCallback changePwdCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String response, String requestCode) {
            if (requestCode.equals("changePassword")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // A code of 200 starts the logout sequence. The password itself is already
                    // changed on the server at this point.
                    if (code == 200) {
                        LogUtils.i(TAG, requestCode + "修改密码成功");
                        // 请求参数
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject userInfo = data.optJSONObject("userInfo");
                        String token = userInfo.optString("token");
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {
                            @Override
                            public void onSuccess(String result, String requestCode) {
                                // The frame is hidden before local login data is cleared and the
                                // floating entry is stopped.
                                AccountActivity.hideFrameLayout();
                                Log.e(TAG, "修改密码完成注销成功");
                                XTApiFactory.getInstance().stopFloating();
                                // 清除用户信息
                                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                                // Login info is cleared only while a token is still stored, so a
                                // second clear is skipped.
                                if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                                    loginUserModel.clearUserLoginInfo(ChangePwdActivity.this);
                                }

                                // 提示重新登录
                                ToastUtil.show(ChangePwdActivity.this, "修改密码成功请重新登录");

                                // The screen finishes before the exit listener gets result code
                                // -5, which marks a logout.
                                finish();
                                // 回调接口退出账号
                                XTExitResult exitResult = new XTExitResult();
                                exitResult.mResultCode = -5; // 注销回调
                                XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);
                            }

                            @Override
                            public void onFailure(String message, String requestCode) {
                                AccountActivity.hideFrameLayout();
                                // On logout failure the frame closes and code -6 is reported. This
                                // activity is not finished and the stored login is not cleared.
                                XTExitResult exitResult = new XTExitResult();
                                exitResult.mResultCode = -6; // 异常退出
                                XTApiFactory.getInstance().getExitFromPersonInfo().onExitFinish(exitResult);

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex, String requestCode) {
                            }
                        }, params, "Logout");

                    } else {
                        String msg = jsonObject.optString("msg");
                        // Code 1001 is passed to ResponseCodeUtil for handling. Any other non-200
                        // code is logged and shown as a toast with the server's msg.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(ChangePwdActivity.this, code, msg);
                        } else {
                            LogUtils.i(TAG, requestCode + ":修改密码失败:" + msg);
                            ToastUtil.show(ChangePwdActivity.this,"修改密码失败:"+msg);

                        }

                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON only prints a stack trace, and the user
                    // gets no message.
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(String message, String requestCode) {
            // Network failures are only logged. The typed passwords stay in their fields, so the
            // user can press commit again.
            LogUtils.i(TAG, requestCode + "--->onFailure" + message);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String requestCode) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };


}
