/*
 * Runs a phone-and-SMS-code check screen: the user enters a phone number, asks for a code, then
 * submits both. Two text watchers keep the account and inputVerifyCode fields in step with the
 * inputs, and both click handlers read those fields. Both requests share mNetWorkCallback, which
 * routes each reply by its tag string, "SendCode" or "modPaycode". A good send starts a 60-second
 * countdown on the send button and blocks further sends through canClick until it ends. A good
 * check stores the code, phone and returned token on SetLevel2PwdActivity and swaps in
 * SetLevel2PwdFourFragment.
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

public class SetLevel2PwdThreeFragment extends XTBaseFragment {
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    private String account;
    private String inputVerifyCode;
    public static final String TAG = "SetLevel2PwdFirstFragment";
    /**
     * Gate read by getYanzheng; it is set false after a successful send and back to true only in
     * the countdown's onFinish.
     */
    private Boolean canClick = true;
    /**
     * Replaced each time initCountDownTimerl or setCountDownTimer runs, so onDestroy only cancels
     * the latest instance.
     */
    private VerificationCountDownTimer downTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_three"), container, false);

        etAccount = (EditText) view.findViewById(getId("xt_et_account"));
        etCode = (EditText) view.findViewById(getId("xt_et_code"));
        tvGetCode = (TextView) view.findViewById(getId("xt_tv_send"));
        tvNext = (TextView) view.findViewById(getId("xt_tv_next"));
        // Seeds both fields from the freshly inflated inputs so the click handlers never read null
        // before the first edit; the watchers below keep them current and trimmed.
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
                // The value has already been trimmed by the watcher; validation and the canClick
                // gate happen in getYanzheng.
                getYanzheng(account);
            }
        });
        //下一步按钮
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.e(TAG, "tvNext:" + account);
                LogUtils.e(TAG, " 输入验证码：" + inputVerifyCode);
                // Checks run in order and only the first problem is shown: empty phone, then a
                // format rejected by Utils.isMobileNO, then an empty code.
                if ("".equals(account)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                } else if (!Utils.isMobileNO(account)) {
                    ToastUtil.show(getActivity(), "手机号码格式不正确");
                } else if (inputVerifyCode.equals("")) {
                    ToastUtil.show(getActivity(), "请输入验证码");
                } else {
                    checkCode(account, inputVerifyCode);
                }
            }
        });
        return view;
    }

    //验证账号和验证码
    private void checkCode(String account, String inputVerifyCode) {
        // Without a logged-in token the request is skipped and the user sees no message.
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mobile", account);
            map.put("sms_code", inputVerifyCode);
            map.put("token", userModel.getToken());
            // The tag "modPaycode" is what onSuccess matches to route this reply.
            HttpCom.POST(NetRequestURL.modPaycode, mNetWorkCallback, map, "modPaycode");
        }
    }

    //调取获取验证码接口
    public void getYanzheng(String account) {
        LogUtils.e(TAG, "getYanzheng:" + account);
        // While canClick is false, as during a countdown, a tap does nothing at all, not even a
        // toast.
        if (canClick) {
            if ("".equals(account)) {
                ToastUtil.show(getActivity(), "请输入手机号");
            } else if (!Utils.isMobileNO(account)) {
                ToastUtil.show(getActivity(), "手机号码格式不正确");
            } else {
                sendCode(account);
            }
        }
    }

    private void sendCode(String account) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mobile", account);
            map.put("username", userModel.getUsername());
            // The type value names the action the SMS code is for; the reply returns under tag
            // "SendCode".
            map.put("type", "modPaycode");
            HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, map, "SendCode");
        }
    }

    private void analyzeSendCodeResponse(String response) {
        try {
            // Only code 200 counts as success; any other code shows the server's msg.
            // getJSONObject throws when data is missing, which lands in the catch and is only
            // logged.
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                // The toast, timer start and button lock happen only when data.status is 1. With
                // any other status under code 200, the button stays usable.
                int status = data.optInt("status");
                if (status == 1) {
                    // Creates the timer on the first success so that timerStart has an instance to
                    // call.
                    if (downTimer == null) {
                        initCountDownTimerl();
                    }
                    downTimer.timerStart(canClick);
                    ToastUtil.show(getActivity(), "发送验证成功");
                    canClick = false;
                }

                // Runs on every 200 reply, whatever the status, replacing downTimer with a freshly
                // built one.
                initCountDownTimerl();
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
     * 发送验证码和验证手机号的回调
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
        }

        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            // The two tag checks are independent; a tag matching neither is only logged.
            if (tag.equals("SendCode")) {
                analyzeSendCodeResponse(result);
            }
            if (tag.equals("modPaycode")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // The server's msg is shown on success too, before moving to the next
                        // step.
                        ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                        //跳转第四个界面
                        JSONObject data = jsonObject.getJSONObject("data");
                        String token = data.optString("token");
                        //保存验证码、手机号和token到SetLevel2PwdActivity
                        SetLevel2PwdActivity setActivity = (SetLevel2PwdActivity) getActivity();
                        // These values are kept on the host activity so later steps can read them.
                        // SetLevel2PwdFourFragment reads the code through getCode and the phone
                        // through getPhone.
                        setActivity.setCode(inputVerifyCode);
                        // The stored phone and code are the current field values, read when the
                        // reply arrives.
                        setActivity.setPhone(account);
                        setActivity.setTokens(token);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFourFragment());
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state, at the cost that the swap may not survive a state
                        // restore.
                        transaction.commitAllowingStateLoss();
                    } else {
                        ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        if (downTimer != null) {
            // Stops further ticks from touching tvGetCode after the fragment is gone.
            downTimer.cancel();
        }
    }

    public void initCountDownTimerl() {
        // Both branches below call setCountDownTimer, which replaces this instance, so only the
        // subclass built there stays in downTimer.
        downTimer = new VerificationCountDownTimer(60 * 1000, 1000);
        // The resume branch needs FLAG_FIRST_IN false and curMillis under 60 s old: with curMillis
        // 20 s in the past, curMillis + 60 000 lies 40 s ahead of now, so the timer is rebuilt and
        // started at once with timerStart(false).
        if ((!VerificationCountDownTimer.FLAG_FIRST_IN) && (VerificationCountDownTimer.curMillis + 60 * 1000) > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 100 * 60 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60 * 1000);
        }
    }


    /**
     * Builds, without starting, a timer with a fixed 60 s span and 1 s ticks; millisInFuture only
     * decides in onFinish whether another timer is built.
     */
    public void setCountDownTimer(long millisInFuture) {
        downTimer = new VerificationCountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (tvGetCode != null) {
                        tvGetCode.setEnabled(false);
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg_e1"));
                        // Shows whole seconds left, e.g. 42 700 ms remaining gives 42700 / 1000 =
                        // 42 and the label "42s".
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
                        // Reopens the gate checked by getYanzheng, allowing another send.
                        canClick = true;
                        tvGetCode.setBackgroundResource(getDrawable("xt_btn_down_bg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A timer built with 6000 does not build another, so this chain stops after one
                // extra, unstarted timer.
                if (millisInFuture != 100 * 60)
                    setCountDownTimer(100 * 60);
            }

        };
    }

}
