/*
 * Runs the first bind-a-phone screen: the user types a mobile number, asks for an SMS code, then
 * submits the number and code to bind them to the logged-in account. Text watchers keep account
 * and inputVerifyCode in step with the two fields, and both buttons read those cached strings
 * rather than the views. The send-code and bind requests share mNetWorkCallback, which tells the
 * replies apart by the tag string given to HttpCom.POST. A 200 send-code reply stores the verify
 * type and, when its status is 1, starts the countdown built by setCountDownTimer. A successful
 * bind hands that verify type to the host BindPhoneActivity.
 */
package com.cylanex.paysdk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.activity.AccountActivity;
import com.cylanex.paysdk.activity.BindPhoneActivity;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.CallbackUtil;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.ResponseCodeUtil;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.VerificationCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 绑定手机号 第一步
 */
public class BindPhoneFirstFragment extends XTBaseFragment {

    public static final String TAG = "BindPhoneFirstFragment";
    private EditText etAccount;//账号
    private String inputVerifyCode;//输入的验证码
    private String account;
    private EditText etCode;

    private TextView tvGetCode,tvNext;
    private VerificationCountDownTimer downTimer;

    /**
     * Holds data.verify from the last 200 send-code reply; it is passed to
     * BindPhoneActivity.setYanZheng after a successful bind and stays 0 until then.
     */
    private int verificationCode;//验证码类型

    /**
     * getYanzheng does nothing while this is false; the countdown's onFinish and each 200
     * send-code reply set it back to true.
     */
    private Boolean canClick=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(getLayout("xt_fragment_bind_phone_first"), container, false);

        etAccount = (EditText) view.findViewById(getId("xt_et_account"));
        etCode = (EditText) view.findViewById(getId("xt_et_code"));
        tvGetCode = (TextView) view.findViewById(getId("xt_tv_send"));
        tvNext = (TextView) view.findViewById(getId("xt_tv_next"));
        // Reads the starting text once so account and inputVerifyCode are never null before the
        // watchers below first fire.
        account = etAccount.getText().toString().trim();
        inputVerifyCode = etCode.getText().toString().trim();
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputVerifyCode = etCode.getText().toString().trim();
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    account = etAccount.getText().toString().trim();
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached number; all checks on it happen in getYanzheng.
                getYanzheng(account);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "tvNext:" + account);
                // Checks run in order: empty number, number format, then empty code; each failure
                // ends with a toast and no request.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                } else {
                    if (Utils.isMobileNO(account)) {
                        if (inputVerifyCode.equals("")) {
                            ToastUtil.show(getActivity(), "请输入验证码");
                            return;
                        } else {
                            LoginUserModel loginUserModel = LoginUserModel.getInstance();
                            // With no stored login token nothing is sent and no message is shown.
                            if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                                Map<String, String> map = new HashMap<>();
                                map.put("mobile", account);
                                map.put("sms_code", inputVerifyCode);
                                map.put("token", loginUserModel.getToken());
                                map.put("type", "");
                                // The reply comes back to mNetWorkCallback under the tag
                                // bindPhone.
                                HttpCom.POST(NetRequestURL.bindPhone, mNetWorkCallback, map, "bindPhone");
                            }
                        }
                    } else {
                        ToastUtil.show(getActivity(), "手机号码格式不正确");
                    }
                }
            }
        });
        return view;
    }


    /**
     * 收取验证码
     */
    public void getYanzheng(String account) {
        LogUtils.e(TAG, "getYanzheng:" + account);
        // While canClick is false the tap is ignored entirely, with no toast.
        if(canClick) {
            if ("".equals(account)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else {
                if (Utils.isMobileNO(account)) {
                    // The countdown is prepared before the request goes out, but it only starts
                    // when analyzeSendCodeResponse sees status 1.
                    initCountDownTimerl();
                    sendCode(account);
                } else {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                }
            }
        }
    }

    /**
     * Builds a 60-second timer that ticks each second, then setCountDownTimer replaces it with one
     * that also updates the send button, so downTimer ends up holding the second timer.
     */
    public void initCountDownTimerl() {
        downTimer = new VerificationCountDownTimer(60000, 1000);
        setCountDownTimer(60000);

    }



    /**
     * Shared by both requests; the tag given to HttpCom.POST picks the branch, and a reply with
     * any other tag is only logged.
     */
    NetWorkCallback mNetWorkCallback=new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + response);

            if (tag.equals("SendCode")) {
                analyzeSendCodeResponse(response);
            }
            if (tag.equals("bindPhone")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // Casts the host to BindPhoneActivity and gives it the bound number, the
                        // stored verify type and page 1.
                        BindPhoneActivity bindPhoneActivity =   ((BindPhoneActivity) getActivity());
                        bindPhoneActivity.setAccount(account);
                        bindPhoneActivity.setYanZheng(verificationCode);
                        bindPhoneActivity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "绑定成功");
                        // After the account frame is hidden, the inputs are cleared and the
                        // registered success callback is fired.
                        AccountActivity.hideFrameLayout();
                        etAccount.setText("");
                        etCode.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else {
                        String msg = jsonObject.optString("msg");
                        // Code 1001 goes to ResponseCodeUtil together with its message; any other
                        // non-200 code only shows the server message.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        } else {
                            ToastUtil.show(getActivity(), msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

        @Override
        public void onFailure(String response, String tag) {
            // Failures and cancellations are only logged, so the user sees no message and canClick
            // is left as it is.
            LogUtils.i(TAG, tag + "--->onFailure:  " + response);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");

        }
    };

    /**
     * On a 200 reply, canClick becomes true and the verify type is stored whatever the status is.
     * The countdown start and the success toast happen only when data.status is 1. Other codes
     * show the server's msg, and text that does not parse is only logged.
     */
    private void analyzeSendCodeResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                int status = dataObj.optInt("status");
                int type = dataObj.optInt("verify");
                if (status == 1) {
                    downTimer.timerStart(canClick);
                    ToastUtil.show(getActivity(), "发送验证码成功");
                }
                canClick=true;
                verificationCode = type;
            } else {
                String msg = jsonObject.optString("msg");
                ToastUtil.show(getActivity(), msg);

            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * Sends the number with type bindMobile; the reply comes back to mNetWorkCallback tagged
     * SendCode.
     */
    private void sendCode(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("type", "bindMobile");
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, map, "SendCode");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // Stops the countdown so its callbacks no longer touch the send button once the screen is
        // gone.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }


    /**
     * The timer always runs 60000 ms with 1000 ms ticks; timeout only decides whether onFinish
     * builds a replacement. Called with 60000, onFinish builds one with timeout 6000, whose own
     * onFinish builds none, so the chain ends after one replacement. Nothing here starts the
     * replacement.
     */
    public void setCountDownTimer(final long timeout) {
        downTimer = new VerificationCountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                try {
                    // Skips the update if the button has not been bound yet.
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("重新获取");
                        canClick = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (timeout != 6000) {
                    setCountDownTimer(6000);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        // Shows whole seconds left, e.g. 59000 ms remaining gives "59s", and keeps
                        // the button disabled while the timer ticks.
                        tvGetCode.setText((millisUntilFinished / 1000) + "s");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

}
