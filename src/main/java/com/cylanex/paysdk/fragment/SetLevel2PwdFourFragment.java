/*
 * Final step of setting the pay password. The user types the new password twice, and after local
 * checks it is posted to modPayPasswordNew together with the SMS code, phone and tokens that the
 * first fragment stored in SetLevel2PwdActivity, plus the login token. The response callback,
 * matched by the "SetLevel2Pwd" tag, handles three cases. On success it resets the host, hides its
 * frame layout, clears the inputs and fires the global success callback. Code 1001 goes to
 * ResponseCodeUtil, and any other error shows a toast and hides the layout.
 */
package com.cylanex.paysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.paysdk.activity.SetLevel2PwdActivity;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SetLevel2PwdFourFragment extends XTBaseFragment {

    public static final String TAG = "BindPhoneTwoFragment";

    private EditText etLevel2Pwd;
    private EditText etLevel2RePwd;
    private TextView tvSetLevel2PwdConfirm;

    /**
     * Start empty and are kept in step by the watchers. They are not trimmed, so spaces count
     * toward the length and the comparison.
     */
    private String pwd = "";
    private String rePwd = "";

    /**
     * Read once from the host in onCreateView, so a code changed in the activity later is not
     * picked up.
     */
    private String code ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_four"), container, false);

        etLevel2Pwd = (EditText) rootView.findViewById(getId("xt_et_level2_pwd"));
        etLevel2RePwd = (EditText) rootView.findViewById(getId("xt_et_level2_repwd"));
        tvSetLevel2PwdConfirm = (TextView) rootView.findViewById(getId("xt_tv_set_level2_pwd_confirm"));

        pwd = etLevel2Pwd.getText().toString();
        rePwd = etLevel2RePwd.getText().toString();
        // The cast assumes the host is SetLevel2PwdActivity. The click listener also captures
        // setActivity and reads the phone and tokens only when it is clicked.
        SetLevel2PwdActivity setActivity = (SetLevel2PwdActivity) getActivity();
        code = setActivity.getCode();
        LogUtils.e(TAG, "验证码为空:" + TextUtils.isEmpty(code));
        etLevel2Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd = etLevel2Pwd.getText().toString();
            }
        });

        etLevel2RePwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                rePwd = etLevel2RePwd.getText().toString();
            }
        });

        tvSetLevel2PwdConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before any toast so the message is not covered.
                closeInputMethod(etLevel2Pwd);
                closeInputMethod(etLevel2RePwd);

                // Order matters: empty password, empty confirmation, mismatch, then length. For
                // example, "12345" typed twice passes the equality check but fails the length
                // check below 6.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getActivity(), "请输入安全密码");
                } else if (TextUtils.isEmpty(rePwd)) {
                    ToastUtil.show(getActivity(), "请再次输入安全密码");
                } else if (!pwd.equals(rePwd)) {
                    ToastUtil.show(getActivity(), "两次输入的密码不一致");
                } else if(!(pwd.length()>=6 && rePwd.length()>=6)){
                    ToastUtil.show(getActivity(), "安全密码必须为6位数字");
                } else {
                    LoginUserModel mLoginUserModel = LoginUserModel.getInstance();
                    // No login token means a silent return: no request and no message.
                    if (mLoginUserModel == null || TextUtils.isEmpty(mLoginUserModel.getToken())) {
                        return;
                    }

                    HashMap<String, String> pwdMap = new HashMap<>();
                    pwdMap.put("pay_password", pwd);
                    //发送短信产生的验证码
                    pwdMap.put("sms_code", code);
                    pwdMap.put("token", mLoginUserModel.getToken());
                    pwdMap.put("mobile", setActivity.getPhone());
                    pwdMap.put("tokens", setActivity.getTokens());
                    HttpCom.POST(NetRequestURL.modPayPasswordNew, mNetWorkCallback, pwdMap, "SetLevel2Pwd");
                }
            }
        });
        return rootView;
    }


    /**
     * Network failures and cancellations are only logged, so the user gets no feedback in those
     * cases.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String responseString, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + responseString);
            if (tag.equals("SetLevel2Pwd")) {
                try {
                    JSONObject mJson = new JSONObject(responseString);
                    JSONObject mJsonData = mJson.optJSONObject("data");
                    int code = mJson.optInt("code");
                    // Code 200 resets the host with setNumberPages(1), hides its frame layout,
                    // clears both inputs and then calls the success callback held by CallbackUtil.
                    if (code == 200) {
                        SetLevel2PwdActivity setActivity = (SetLevel2PwdActivity) getActivity();
                        setActivity.setNumberPages(1);
                        ToastUtil.show(getActivity(), "设置成功");
                        setActivity.accountContext.hideFrameLayout();
                        etLevel2Pwd.setText("");
                        etLevel2RePwd.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    } else {
                        String msg = mJson.optString("msg");
                        // Code 1001 is handed to ResponseCodeUtil along with the server msg.
                        // Unlike the other error path, it leaves the inputs and the frame layout
                        // untouched.
                        if (code == 1001) {
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        } else {
                            SetLevel2PwdActivity setActivity = (SetLevel2PwdActivity) getActivity();
                            ToastUtil.show(getActivity(), "设置失败:" + msg);
                            setActivity.accountContext.hideFrameLayout();
                            etLevel2Pwd.setText("");
                            etLevel2RePwd.setText("");
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed, so no toast or UI change
                    // follows.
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
     * 隐藏软键盘
     */
    private void closeInputMethod(EditText v) {
        // Asks the system input method service to hide the keyboard for the given field's window,
        // only while the service reports itself active, using HIDE_NOT_ALWAYS.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
