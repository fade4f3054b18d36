/*
 * Collects a new password twice and submits it along with the SMS code and phone number kept on
 * SetLevel2PwdActivity. Two watchers mirror the inputs into pwd and rePwd, the confirm button
 * validates them, and one callback handles the reply tagged "SetLevel2Pwd". The code is read from
 * the activity once, when the view is created, so it has to be stored there before this fragment
 * is shown; the phone is read at click time.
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

public class SetLevel2PwdTwoFragment extends XTBaseFragment {

    private EditText etLevel2Pwd;
    private EditText etLevel2RePwd;
    private TextView tvSetLevel2PwdConfirm;
    private String pwd ="";
    private String rePwd = "";
    private String code = "";
    public static final String TAG = "BindPhoneTwoFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_set_level2_pwd_two"), container, false);

        etLevel2Pwd = (EditText) view.findViewById(getId("xt_et_level2_pwd"));
        etLevel2RePwd = (EditText) view.findViewById(getId("xt_et_level2_repwd"));
        tvSetLevel2PwdConfirm = (TextView) view.findViewById(getId("xt_tv_set_level2_pwd_confirm"));

        // These values are not trimmed, so spaces count toward the length check and the match.
        pwd = etLevel2Pwd.getText().toString();
        rePwd = etLevel2RePwd.getText().toString();

        final SetLevel2PwdActivity pwdContext = (SetLevel2PwdActivity) getActivity();
        //取出验证码
        code = pwdContext.getCode();
        LogUtils.e(TAG, "验证码:" + code);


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
                // Only the first failing check is shown. The length check sets only a minimum:
                // "12345" entered twice fails at length 5, while "1234567" entered twice passes
                // and is sent.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getActivity(), "请输入安全密码");
                } else if (TextUtils.isEmpty(rePwd)) {
                    ToastUtil.show(getActivity(), "请再次输入安全密码");
                } else if (!pwd.equals(rePwd)) {
                    ToastUtil.show(getActivity(), "两次输入的密码不一直");
                } else if ((pwd.length() < 6) || (rePwd.length() < 6)) {
                    ToastUtil.show(getActivity(),"安全密码必须为6位数字");
                }
                else {
                    LoginUserModel userModel = LoginUserModel.getInstance();
                    // Without a login token nothing is sent and the user sees no message.
                    if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("pay_password", pwd);
                        map.put("sms_code", code);
                        map.put("token", userModel.getToken());
                        map.put("type", "modPayPassword");
                        // The phone is read from the host activity at click time, unlike the code,
                        // which was read in onCreateView.
                        map.put("mobile", pwdContext.getPhone());
                        HttpCom.POST(NetRequestURL.modPayPassword, mNetWorkCallback, map, "SetLevel2Pwd");
                    }
                }
            }
        });

        return view;
    }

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

            if (tag.equals("SetLevel2Pwd")){

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // optInt yields 0 when code is absent, so such a reply takes the non-200 path,
                    // and optString then gives an empty msg.
                    int code = jsonObject.optInt("code");
                    if (code == 200){
                        SetLevel2PwdActivity pwdContext = (SetLevel2PwdActivity) getActivity();
                        // On success the page counter is reset to 1, the frame holding this flow
                        // is hidden through accountContext, both inputs are cleared, and the
                        // shared success callback fires.
                        pwdContext.setNumberPages(1);
                        ToastUtil.show(getActivity(),"设置成功");
                        pwdContext.accountContext.hideFrameLayout();
                        etLevel2Pwd.setText("");
                        etLevel2RePwd.setText("");
                        CallbackUtil.getInstance().getSuccessCallback().setOnSuccessCallback();
                    }else{
                        String msg = jsonObject.optString("msg");
                        // Code 1001 goes to ResponseCodeUtil and leaves the frame and inputs as
                        // they are. Any other error shows msg and closes the flow like a success,
                        // but without firing the success callback.
                        if (code == 1001){
                            ResponseCodeUtil.getInstance().responseDealWith(getActivity(), code, msg);
                        }else{
                            SetLevel2PwdActivity pwdContext = (SetLevel2PwdActivity) getActivity();
                            ToastUtil.show(getActivity(),msg);
                            pwdContext.accountContext.hideFrameLayout();
                            etLevel2Pwd.setText("");
                            etLevel2RePwd.setText("");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
