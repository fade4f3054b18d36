/*
 * Collects a mobile number and an SMS verification code, asks the server to send that code, then
 * checks it. If the check succeeds, it stores the code, the phone and the returned token in the
 * hosting SetLevel2PwdActivity and swaps SetLevel2PwdFourFragment into the container. Text
 * watchers keep the account and inputVerifyCode fields in step with the inputs, and the click
 * handlers validate them before posting through HttpCom with a tag. One shared mNetWorkCallback
 * sends each response down the branch that matches its tag. The canClick flag and a countdown
 * timer keep the send button disabled while a code is pending. Neither request is sent, and no
 * message is shown, unless LoginUserModel holds a non-empty token.
 */
package com.cylanex.paysdk.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.activity.SetLevel2PwdActivity;
import com.cylanex.paysdk.base.XTBaseFragment;
import com.cylanex.paysdk.bean.model.LoginUserModel;
import com.cylanex.paysdk.http.HttpCom;
import com.cylanex.paysdk.http.NetRequestURL;
import com.cylanex.paysdk.interfaces.NetWorkCallback;
import com.cylanex.paysdk.utils.LogUtils;
import com.cylanex.paysdk.utils.TextUtils;
import com.cylanex.paysdk.utils.ToastUtil;
import com.cylanex.paysdk.utils.Utils;
import com.cylanex.paysdk.utils.VerificationCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SetLevel2PwdFirstFragment extends XTBaseFragment {

    public static final String TAG = "SetLevel2PwdFirstFragment";

    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;

    /**
     * Trimmed copies of the two inputs, kept current by the watchers, so the click handlers read
     * values without touching the views.
     */
    private String account;
    private String inputVerifyCode;
    /**
     * Gates getYanzheng. It is cleared when a send-code request succeeds with status 1, and set
     * back when the server rejects the request or a countdown finishes.
     */
    private Boolean canClick = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_first"), container, false);

        etAccount = (EditText) rootView.findViewById(getId("xt_et_account"));
        etCode = (EditText) rootView.findViewById(getId("xt_et_code"));
        tvGetCode = (TextView) rootView.findViewById(getId("xt_tv_send"));
        tvNext = (TextView) rootView.findViewById(getId("xt_tv_next"));

        // Seeds both fields from the inputs so they are never null before the first edit, because
        // the click handler calls length() and equals() on them.
        account = etAccount.getText().toString().trim();
        inputVerifyCode = etCode.getText().toString().trim();

        // afterTextChanged runs after every edit, so inputVerifyCode always holds the latest
        // trimmed code.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                inputVerifyCode = etCode.getText().toString().trim();
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                account = etAccount.getText().toString().trim();
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached, trimmed account rather than reading the view again.
                getYanzheng(account);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "tvNext:" + account);
                LogUtils.e(TAG, "输入验证码长度：" + inputVerifyCode.length());

                // Checks run in order: empty phone, phone format via Utils.isMobileNO, then empty
                // code. For example, "123" is not empty but fails the format check and gets the
                // format toast, so checkCode is never posted.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                } else if (Utils.isMobileNO(account)) {
                    if (inputVerifyCode.equals("")){
                        ToastUtil.show(getActivity(), "请输入验证码");
                    }else {
                        checkCode(account, inputVerifyCode);
                    }
                } else {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                }
            }
        });
        return rootView;
    }

    /**
     * Serves both requests. The tag given to HttpCom.POST ("SendCode" or "modPaycode") picks the
     * branch, and failures and cancellations are only logged with no toast.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String responseString, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + responseString);
            if (tag.equals("SendCode")) {
                analyzeSendCodeResponse(responseString);
            }
            if (tag.equals("modPaycode")) {
                try {
                    JSONObject mJson = new JSONObject(responseString);
                    int code = mJson.optInt("code");
                    // Only code 200 counts as verified. Any other code shows the server's msg and
                    // keeps the user on this step.
                    if (code == 200) {
                        ToastUtil.show(getActivity(), mJson.optString("msg"));
                        // A response with no "data" object throws a JSONException, caught below.
                        JSONObject mJsonData = mJson.getJSONObject("data");
                        String tokens = mJsonData.optString("token");
                        // The cast assumes the host is SetLevel2PwdActivity. The values stored
                        // here are what SetLevel2PwdFourFragment reads back through getCode,
                        // getPhone and getTokens.
                        SetLevel2PwdActivity setActivity = (SetLevel2PwdActivity) getActivity();
                        setActivity.setCode(inputVerifyCode);
                        setActivity.setPhone(account);
                        setActivity.setTokens(tokens);
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFourFragment());
                        // commitAllowingStateLoss lets the swap go ahead even if the response
                        // arrives after the activity has saved its state. In that case the
                        // transaction may be lost on restore instead of throwing.
                        mTransaction.commitAllowingStateLoss();

                    } else {
                        ToastUtil.show(getActivity(), mJson.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(String error, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + error);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };


    /**
     * A top-level code of 200 with data.status 1 starts the countdown and shows a success toast. A
     * code of 200 with any other status shows nothing. A non-200 code shows the server msg, and a
     * body with no data object is only logged.
     */
    private void analyzeSendCodeResponse(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            int code = json.optInt("code");

            if (code == 200) {

                JSONObject mJsonData = json.getJSONObject("data");
                int status = mJsonData.optInt("status");
                if (status == 1) {
                    // Cleared before the timer starts, so taps during the countdown are ignored by
                    // getYanzheng.
                    canClick = false;
                    if (downTimer == null) {
                        initCountDownTimerl();
                    }
                    downTimer.timerStart(canClick);
                    ToastUtil.show(getActivity(), "发送验证成功");

                }
                initCountDownTimerl();
            }else {
                // Resetting the flag lets the user request a code again straight after a
                // rejection.
                canClick = true;
                ToastUtil.show(getActivity(), json.optString("msg"));
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * Posts the mobile, the SMS code and the login token with the "modPaycode" tag. It returns
     * silently when no user is logged in.
     */
    private void checkCode(String account, String code) {
        LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
        if (mLoginUserModel == null || TextUtils.isEmpty(mLoginUserModel.getToken())) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", account);
        map.put("sms_code", code);
        map.put("token", mLoginUserModel.getToken());
        HttpCom.POST(NetRequestURL.modPaycode, mNetWorkCallback, map, "modPaycode");

    }

    /**
     * Posts the mobile, the username and type "modPaycode" to manySendCode under the "SendCode"
     * tag. It returns without a request when there is no login token.
     */
    private void sendCode(String account) {
        LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
        if (mLoginUserModel == null || TextUtils.isEmpty(mLoginUserModel.getToken())) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", account);
        map.put("username", mLoginUserModel.getUsername());
        map.put("type", "modPaycode");
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, map, "SendCode");
    }

    /**
     * While canClick is false this does nothing at all, not even a toast, so taps during a
     * countdown are silent.
     */
    public void getYanzheng(String mobilePhone) {
        LogUtils.e(TAG, "getYanzheng:" + mobilePhone);
        if (canClick) {
            if ("".equals(mobilePhone)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else if (Utils.isMobileNO(mobilePhone)) {
                // 获取验证码
                sendCode(mobilePhone);

            } else {
                ToastUtil.show(getActivity(), "手机号码格式不正确");
            }
        }

    }

    /**
     * Replaced by each call to initCountDownTimerl and setCountDownTimer, and cancelled in
     * onDestroy.
     */
    private VerificationCountDownTimer downTimer;

    /**
     * Relies on static VerificationCountDownTimer state, FLAG_FIRST_IN and curMillis, which all
     * instances share. If this is not the first entry and the last start was less than 60000 ms
     * ago, the timer starts at once. Otherwise a fresh timer is only prepared.
     */
    public void initCountDownTimerl() {
        downTimer = new VerificationCountDownTimer(60000, 1000);
        //判断 时间
        if (!VerificationCountDownTimer.FLAG_FIRST_IN
                && (VerificationCountDownTimer.curMillis + 60000) > System.currentTimeMillis()) {
            long millis = (VerificationCountDownTimer.curMillis + 6000)
                    - System.currentTimeMillis();
            setCountDownTimer(millis);
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60000);
        }
    }

    /**
     * Cancelling stops ticks from updating the button after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        if (null != downTimer)
            downTimer.cancel();
    }

    /**
     * Builds a 60000 ms timer that ticks every 1000 ms and drives the send button: disabled with a
     * countdown label while running, then re-enabled when it finishes.
     */
    public void setCountDownTimer(final long millis) {
        downTimer = new VerificationCountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // The null check and the catch keep a late tick from crashing if the view or
                    // its resources are gone.
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Integer division truncates, so 59999 ms left shows as "59s".
                        tvGetCode.setText(millisUntilFinished / 1000 + "s");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("重新获取");
                        // Re-arms getYanzheng so the user can ask for a new code.
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (millis != 6000) {
                    setCountDownTimer(6000);
                }
            }
        };
    }

}
